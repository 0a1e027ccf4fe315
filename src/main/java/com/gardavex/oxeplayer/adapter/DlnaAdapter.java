/*
 * Lists the found DLNA devices by friendly name in the text item layout. A tap first makes the
 * device the manager's selected device, then passes it to the listener.
 */
package com.gardavex.oxeplayer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.upnp.manager.OxDlnaManager;
import com.gardavex.oxeplayer.upnp.upnp.Device;

import java.util.List;

/** The DLNA devices found; a tap makes the device the one to cast to. */
public class DlnaAdapter extends ItemAdapter<Device> {
    private onDlnaListener mListener;

    public interface onDlnaListener {
        void onClick(Device device);
    }

    public DlnaAdapter(Context context) {
        super(context, R.layout.item_text);
    }

    public void setDevices(List<Device> devices) {
        // The list is used as given; nothing is refreshed until the caller notifies the adapter.
        mItems = devices;
    }

    public void setOnDlnaListener(onDlnaListener listener) {
        mListener = listener;
    }

    @Override
    void bind(View view, Device item, int position) {
        ((TextView) view).setText(item.getFriendlyName());
    }

    @Override
    void onItemClick(Device item, int position) {
        // The selection is set before the listener runs, so the listener can start a push to this
        // device right away.
        OxDlnaManager.getInstance().setSelectedDevice(item);
        if (mListener != null) {
            mListener.onClick(item);
        }
    }
}
