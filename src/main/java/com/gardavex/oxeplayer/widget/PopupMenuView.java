package com.gardavex.oxeplayer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;

/** A popup list of names, each with an icon where one is given (0 for none); a tap closes it. */
public class PopupMenuView extends PopupWindow {
    private OnMenuItemClickListener mListener;

    public interface OnMenuItemClickListener {
        void onClickItem(int position);
    }

    public PopupMenuView(Context context, String[] names, int[] icons) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < names.length; i++) {
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_text, list, false);
            item.setText(names[i]);
            item.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
            int position = i;
            item.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClickItem(position);
                }
                dismiss();
            });
            list.addView(item);
        }
        setContentView(list);
        setBackgroundDrawable(context.getDrawable(R.drawable.ox_popup_bg));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }
}
