/*
 * Shows episode titles and marks the row at mCurIndex as selected. A tap passes the model and its
 * position to the listener.
 */
package com.gardavex.oxeplayer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.ox.player.exo.player.VideoInfoModel;

import java.util.List;

/** The episode list; the playing episode is marked. */
public class SelectAdapter extends ItemAdapter<VideoInfoModel> {
    /**
     * Defaults to 0, so the first episode is marked until setCurIndex runs. Setting it does not
     * redraw rows already shown.
     */
    private int mCurIndex;
    private onSelectListener mListener;

    public interface onSelectListener {
        void onClick(VideoInfoModel videoInfoModel, int position);
    }

    public SelectAdapter(Context context) {
        super(context, R.layout.item_text);
    }

    public void setSourceDatas(List<VideoInfoModel> datas) {
        mItems = datas;
    }

    public List<VideoInfoModel> getSourceDatas() {
        return mItems;
    }

    public void setCurIndex(int curIndex) {
        mCurIndex = curIndex;
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    @Override
    void bind(View view, VideoInfoModel item, int position) {
        ((TextView) view).setText(item.getTitle());
        // The flag is set true or false on every bind, so a recycled row loses an old mark.
        view.setSelected(position == mCurIndex);
    }

    @Override
    void onItemClick(VideoInfoModel item, int position) {
        if (mListener != null) {
            mListener.onClick(item, position);
        }
    }
}
