/*
 * Shows users in the user layout, with an avatar loaded from the user's url and the name. addUser
 * appends and updataUsers replaces the list. A tap passes the User to the listener.
 */
package com.gardavex.oxeplayer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.ox.player.exo.player.User;
import com.ox.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/** The title bar's user list: avatar and name. */
public class UserAdapter extends ItemAdapter<User> {
    private onUserListener mListener;

    public interface onUserListener {
        void onClick(User user);
    }

    public UserAdapter(Context context) {
        super(context, R.layout.item_user);
    }

    public void addUser(User user) {
        // Appends to the current list. After updataUsers that list is the adapter's own copy, not
        // the caller's.
        mItems.add(user);
    }

    /** Replaces the list. */
    public void updataUsers(List<User> users) {
        // The copy keeps later changes to the caller's list out of the adapter. A null list throws
        // NullPointerException.
        mItems = new ArrayList<>(users);
    }

    public void setOnUserListener(onUserListener listener) {
        mListener = listener;
    }

    @Override
    void bind(View view, User item, int position) {
        ((CircleImageView) view.findViewById(R.id.user_avatar)).setImageUrl(item.getAvatar());
        ((TextView) view.findViewById(R.id.user_name)).setText(item.getName());
    }

    @Override
    void onItemClick(User item, int position) {
        if (mListener != null) {
            mListener.onClick(item);
        }
    }
}
