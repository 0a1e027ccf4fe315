/*
 * Offers six fixed speeds, built in the constructor. Each label is the float's string plus X: 0.5f
 * gives "0.5X" and 1.0f gives "1.0X". The row whose speed equals the current one is marked.
 */
package com.gardavex.oxeplayer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.bean.SpeedBean;

/** The speed list, 0.5X to 2.0X; the current speed is marked. */
public class SpeedAdapter extends ItemAdapter<SpeedBean> {
    /**
     * The default of 1.0 marks the "1.0X" row.
     */
    private float mCurSpeed = 1.0f;
    private onSelectListener mListener;

    public interface onSelectListener {
        void onClick(SpeedBean speedBean, int position);
    }

    public SpeedAdapter(Context context) {
        super(context, R.layout.item_text);
        for (float speed : new float[]{0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f}) {
            mItems.add(new SpeedBean(speed + "X", speed));
        }
    }

    public void setCurSpeed(float curSpeed) {
        mCurSpeed = curSpeed;
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    @Override
    void bind(View view, SpeedBean item, int position) {
        ((TextView) view).setText(item.getName());
        // The floats are compared exactly, so a row is marked only when one of the listed values
        // is set. For example, 1.25f marks a row but 1.2f marks none.
        view.setSelected(item.getSpeed() == mCurSpeed);
    }

    @Override
    void onItemClick(SpeedBean item, int position) {
        if (mListener != null) {
            mListener.onClick(item, position);
        }
    }
}
