/*
 * Builds the title-bar overlay of a video player's control layer: the title, back buttons, battery
 * icon and system time, plus three slide-in panels for a "more" menu (scale and loop toggles), a
 * DLNA device picker and a user list. The player hands it a ControlWrapper through attach, and
 * many handlers and mode updates read that wrapper, so attach must run before clicks or state
 * events arrive. Mode changes flow from onPlayerStateChanged and onVisibilityChanged into
 * syncWithScreenMode, which applies the showBack flag and the showDlna/showMore settings. Clicks
 * leave through listener interfaces, some as JSONObjects with a text and a numeric code, and a
 * battery receiver is registered only while the view is attached to a window.
 */
package com.gardavex.oxeplayer.view.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.adapter.DlnaAdapter;
import com.gardavex.oxeplayer.adapter.UserAdapter;
import com.gardavex.oxeplayer.upnp.manager.OxDlnaManager;
import com.gardavex.oxeplayer.upnp.upnp.Device;
import com.gardavex.oxeplayer.widget.LineGridView;
import com.gardavex.oxeplayer.widget.MarqueeTextView;
import com.ox.player.exo.ControlWrapper;
import com.ox.player.exo.IControlComponent;
import com.ox.player.exo.player.PlayerUtils;
import com.ox.player.exo.player.User;
import com.ox.player.exo.player.VideoView;
import com.ox.widget.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IControlComponent lets the player's control layer attach this view and forward
 * visibility, player-mode and lock events to it. The play-state and progress callbacks are left
 * empty here.
 */
public class TitleView extends FrameLayout implements IControlComponent {
    private ImageView back;
    private ControlWrapper mControlWrapper;
    protected boolean forceDeviceOrientation;
    /**
     * Records whether mBatteryReceiver is currently registered, so repeated attach or detach
     * callbacks register or unregister it only once.
     */
    private boolean mIsRegister;
    private BatteryReceiver mBatteryReceiver;
    private MarqueeTextView mTitle;
    private RelativeLayout mTitleTopContainer, dlnaLayout, dlnaSearchLayout, mMoreLayout,mTimeLayout,userLayout;
    private LinearLayout mTitleContainer;
    private ImageView mClose;
    private ImageView mSkip;
    private ImageView moreBtn,dlan,btnNumber;
    private Button dlnaNot;
    private CircleImageView avatar;
    private ProgressBar dlnaLoading;
    private UserAdapter mUserAdapter;
    private TextView tvTime,tvKll,dlnaLoadingInfo,userNum,userName;
    private DlnaAdapter mDlnaAdapter;
    private TextView mSysTime;
    private RelativeLayout batteryLayout;
    private ImageView dlnaBack;
    private OnSkipListener skipListener;
    private ImageView loop;
    private ImageView screen;
    private DlnaListener mDlnaListener;
    private LoopListener loopListener;
    private OnActionListener listener;
    /**
     * Set to true by showTime(). onPlayerStateChanged reads it to decide whether the time layout
     * appears on entering full screen.
     */
    private boolean showTime=false;
    private LineGridView dlnaGridView,mUserGridView;
    /**
     * Decides whether tv_back and dlnaBack show outside full screen. It is read by
     * syncWithScreenMode and exitTinyWindow.
     */
    private boolean showBack;
    private ImageView tv_back;
    /**
     * Each holds boolean "full" and "small" keys that choose, per screen mode, whether the DLNA or
     * more button shows. While null or empty, syncWithScreenMode leaves that button as it is.
     */
    private JSONObject showDlna,showMore;

    public TitleView(Context context) {
        this(context, null);
    }

    public void setOnSkipListener(OnSkipListener skipListener) {
        this.skipListener = skipListener;
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // so every findViewById below, including those in initDlnaView, can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_title_view, this, true);
        initDlnaView();
        mTitleTopContainer = findViewById(R.id.title_top_container);
        mTitleContainer = findViewById(R.id.title_container);
        batteryLayout = findViewById(R.id.rl_battery);
        // The top container holding the battery and system time starts hidden. Full-screen mode
        // and onVisibilityChanged show it.
        mTitleTopContainer.setVisibility(GONE);
        back = findViewById(R.id.back);
        tv_back = findViewById(R.id.tv_back);
        // In full screen this forces portrait and leaves full screen. Outside full screen a click
        // does nothing. It relies on attach having supplied mControlWrapper.
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null && mControlWrapper.isFullScreen()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mControlWrapper.stopFullScreen();
                }
            }
        });

        // Unlike back, this does not touch the player. It only reports an event with code 0 to the
        // OnActionListener. The catch covers put calls whose keys are fixed.
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jso = new JSONObject();
                    jso.put("text", "返回按钮点击事件");
                    jso.put("code", 0);
                    if (listener != null) {
                        listener.onClick(jso);
                    }
                } catch (JSONException e) {

                }
            }
        });
        mClose = findViewById(R.id.btn_close);
        // Close and skip only forward to skipListener, so a click does nothing while none is set.
        // The tiny-window methods decide when these buttons are visible.
        mClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipListener != null) {
                    skipListener.onCloseClick();
                }
            }
        });
        mSkip = findViewById(R.id.btn_skip);
        mSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipListener != null) {
                    skipListener.onSkipClick();
                }
            }
        });
        mTitle = findViewById(R.id.title);
        moreBtn= findViewById(R.id.iv_more);
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });

        dlan= findViewById(R.id.iv_dlna);
        dlan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlnaView();
            }
        });
        initMoreView();
        initUserView();
        mSysTime = findViewById(R.id.sys_time);
        ImageView iv_battery = findViewById(R.id.iv_battery);
        // The receiver keeps only the battery icon. Registration waits until onAttachedToWindow.
        mBatteryReceiver = new BatteryReceiver(iv_battery);
    }

    private void initMoreView(){
        mMoreLayout=findViewById(R.id.layout_more);
        // Tapping the menu's backdrop closes it. The screen and loop items also close it after
        // they act.
        mMoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMoreMenu();
            }
        });

        screen=findViewById(R.id.iv_screen);
        screen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is read before it is toggled. A selected icon switches to
                // center crop, an unselected one to the default. This is the reverse of the mapping
                // that setScreenType uses to set the icon.
                if(screen.isSelected()) {
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
                }else{
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
                }
                screen.setSelected(!screen.isSelected());
                hideMoreMenu();
            }
        });


        loop= findViewById(R.id.iv_loop);
        loop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loopListener!=null){
                    // The listener receives the new state, the negation of the current selection,
                    // before the icon flips, so the two agree afterwards. For example, an
                    // unselected icon sends true and then becomes selected.
                    loopListener.onClick(!loop.isSelected());
                }
                loop.setSelected(!loop.isSelected());
                hideMoreMenu();
            }
        });
    }

    private void initDlnaView() {
        dlnaLayout= findViewById(R.id.dlna_layout);
        dlnaBack = findViewById(R.id.dlna_back);
        dlnaBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In full screen this behaves like back. Otherwise it reports the same code-0
                // event that tv_back sends.
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity != null && mControlWrapper.isFullScreen()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mControlWrapper.stopFullScreen();
                }else{
                    try {
                        JSONObject jso = new JSONObject();
                        jso.put("text", "返回按钮点击事件");
                        jso.put("code", 0);
                        if (listener != null) {
                            listener.onClick(jso);
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        });
        dlnaGridView= findViewById(R.id.dlna_gridView);
        dlnaSearchLayout= findViewById(R.id.dnla_search_layout);
        dlnaLoadingInfo= findViewById(R.id.dlna_loading_info);
        dlnaNot= findViewById(R.id.dlna_not_find);
        dlnaLoading= findViewById(R.id.dlna_loading);

        // The not-found button is shown only after a search ends with no devices. Tapping it runs
        // a new search.
        dlnaNot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startDiscovery();
            }
        });

        // Tapping the panel's backdrop closes it through hideDlnaMenu, which also resumes
        // playback.
        dlnaLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDlnaMenu();
            }
        });
        mDlnaAdapter = new DlnaAdapter(getContext());
        mDlnaAdapter.setOnDlnaListener(new DlnaAdapter.onDlnaListener() {
            @Override
            public void onClick(Device device) {
                // The player is paused and the controls hidden before casting starts. The DLNA
                // listener then takes over the chosen device. Only the panel goes, so playback
                // stays paused while casting.
                mControlWrapper.pause();
                mControlWrapper.hide();
                dlnaLayout.setVisibility(GONE);
                if(mDlnaListener!=null){
                    mDlnaListener.onClick(device);
                }
            }
        });
        dlnaGridView.setAdapter(mDlnaAdapter);

    }

    private void initUserView() {
        //userlist
        mTimeLayout = findViewById(R.id.layout_time);
        tvTime=findViewById(R.id.tv_time);
        tvKll=findViewById(R.id.tv_kll);
        userLayout= findViewById(R.id.user_layout);
        btnNumber= findViewById(R.id.bt_number);

        // Closes the user panel with the same slide-out animation that hideUserLabel uses.
        btnNumber.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userLayout.setVisibility(GONE);
                Animation anim = AnimationUtils.makeOutAnimation(getContext(),true);
                userLayout.setAnimation(anim);
                userLayout.bringToFront();
            }
        });
        mUserGridView= findViewById(R.id.user_gridView);
        userNum=findViewById(R.id.iv_number);
        avatar=findViewById(R.id.iv_avatar);
        userName=findViewById(R.id.iv_name);

        mUserAdapter = new UserAdapter(getContext());
        // Reports a code-21 event that carries the chosen user's id, name and avatar, so the
        // receiver can tell which entry was tapped.
        mUserAdapter.setOnUserListener(new UserAdapter.onUserListener() {
            @Override
            public void onClick(User user) {
                try {
                    JSONObject jso = new JSONObject();
                    jso.put("text", "用户列表点击事件");
                    jso.put("code", 21);
                    jso.put("userId", user.getUserId());
                    jso.put("name", user.getName());
                    jso.put("avatar", user.getAvatar());
                    if (listener != null) {
                        listener.onClick(jso);
                    }
                } catch (JSONException e) {

                }
            }
        });
        mUserGridView.setAdapter(mUserAdapter);

    }

    /**
     * Outside full screen the layout is made INVISIBLE rather than GONE, so it keeps its space.
     * The flag set here lets later switches to full screen show it.
     */
    public void showTime(){
        showTime=true;
        if(mControlWrapper.isFullScreen()) {
            mTimeLayout.setVisibility(VISIBLE);
        }else {
            mTimeLayout.setVisibility(INVISIBLE);
        }

    }
    public void updateTime(String  s){
        tvTime.setText(s);

    }
    public void updateKLL(String kll){
        tvKll.setText(kll);
    }

    public void addUser(User user) {
        // The count label is read back from the adapter after each change. For example, adding a
        // third user sets the label to "3".
        mUserAdapter.addUser(user);
        mUserAdapter.notifyDataSetChanged();
        userNum.setText(""+mUserAdapter.getCount());

    }

    public void updateUsers(List<User> users) {
        // The label shows whatever count the adapter reports after taking the new list.
        mUserAdapter.updataUsers(users);
        mUserAdapter.notifyDataSetChanged();
        userNum.setText(""+mUserAdapter.getCount());
    }

    public void updateMine(String avata,String name) {
        avatar.setImageUrl(avata);
        userName.setText(name);
    }

    /**
     * Stores the visibility settings for the DLNA and more buttons. They take effect the next time
     * syncWithScreenMode runs.
     */
    public void showShotDlna(JSONObject dlna,JSONObject more) {
        showDlna=dlna;
        showMore=more;
    }

    /**
     * makeInAnimation with false slides the panel in from the right. bringToFront puts it above
     * its sibling views.
     */
    public void showUserLabel() {
        userLayout.setVisibility(VISIBLE);
        Animation anim = AnimationUtils.makeInAnimation(getContext(),false);
        userLayout.setAnimation(anim);
        userLayout.bringToFront();

    }

    public void hideUserLabel() {
        // makeOutAnimation with true slides the panel out to the right while it is set to GONE.
        userLayout.setVisibility(GONE);
        Animation anim = AnimationUtils.makeOutAnimation(getContext(),true);
        userLayout.setAnimation(anim);

    }


    private void hideDlnaMenu() {
        // Closing the device panel resumes playback and shows the controls, undoing what
        // showDlnaView did.
        mControlWrapper.start();
        mControlWrapper.show();
        dlnaLayout.setVisibility(GONE);
    }

    public void showDlnaView() {

        // Opening the picker pauses playback and hides the controls. The two bringToFront calls
        // raise this view in its parent and then the panel within this view. A new search starts
        // on every opening.
        mControlWrapper.pause();
        mControlWrapper.hide();
        dlnaLayout.setVisibility(VISIBLE);
        bringToFront();
        dlnaLayout.bringToFront();
        startDiscovery();
    }

    public void showBack(boolean b) {
        showBack=b;
        // False only records the flag and does not hide tv_back. syncWithScreenMode applies the
        // flag on the next mode change.
        if (showBack) {
            tv_back.setVisibility(VISIBLE);
        }
    }


    /**
     * A new listener is built for each search. onStarted shows the spinner and info text.
     * onFinished shows the grid when devices were found, or otherwise the not-found button.
     */
    private OxDlnaManager.DeviceChangeListener getDeviceChangeListener() {
        return new OxDlnaManager.DeviceChangeListener() {
            @Override
            public void onStarted() {
                dlnaGridView.setVisibility(INVISIBLE);
                dlnaSearchLayout.setVisibility(View.VISIBLE);
                dlnaNot.setVisibility(INVISIBLE);
                dlnaLoading.setVisibility(VISIBLE);
                dlnaLoadingInfo.setVisibility(VISIBLE);
            }

            @Override
            public void onFinished() {
                // The adapter takes the device list from the manager singleton as it stands when
                // the search finishes.
                List<Device> devices = OxDlnaManager.getInstance().getDevices();
                if (devices.size() > 0) {
                    mDlnaAdapter.setDevices(devices);
                    mDlnaAdapter.notifyDataSetChanged();

                    dlnaGridView.setVisibility(VISIBLE);
                    dlnaSearchLayout.setVisibility(INVISIBLE);
                } else {
                    dlnaGridView.setVisibility(INVISIBLE);
                    dlnaSearchLayout.setVisibility(View.VISIBLE);
                    dlnaNot.setVisibility(VISIBLE);
                    dlnaLoading.setVisibility(INVISIBLE);
                    dlnaLoadingInfo.setVisibility(INVISIBLE);
                }
            }

        };
    }

    /**
     * The listener is set before startSearch so that the search's start and finish callbacks reach
     * this view.
     */
    private void startDiscovery() {
        OxDlnaManager.getInstance().setDeviceChangeListener(getDeviceChangeListener());
        OxDlnaManager.getInstance().startSearch(null);
    }

    public void hideMoreMenu() {
        // The check stops the out-animation from replaying on a menu that is already hidden.
        if (mMoreLayout.getVisibility() == View.VISIBLE) {
            mMoreLayout.setVisibility(GONE);
            Animation anim = AnimationUtils.makeOutAnimation(getContext(),true);
            mMoreLayout.setAnimation(anim);
        }
    }

    public void showMoreMenu() {
        mMoreLayout.setVisibility(VISIBLE);
        Animation anim = AnimationUtils.makeInAnimation(getContext(),false);
        mMoreLayout.setAnimation(anim);
        bringToFront();
        mMoreLayout.bringToFront();
    }

    /**
     * Only the icon changes here. loopListener is not called, unlike on a click.
     */
    public void setLoopState(boolean state) {
        if (state) {
            loop.setSelected(true);
        } else {
            loop.setSelected(false);
        }
    }

    public void setScreenType(int scaleType) {
        // Center crop shows the icon unselected and every other type shows it selected. A click
        // then moves away from the current type: unselected leads to the default, selected leads
        // to center crop.
        if(scaleType==VideoView.SCREEN_SCALE_CENTER_CROP) {
            screen.setSelected(false);
        } else{
            screen.setSelected(true);
        }
    }

    public void setListener(DlnaListener listener) {
        mDlnaListener = listener;
    }
    public void setLoopListener(LoopListener listener) {
        loopListener = listener;
    }
    public interface DlnaListener{
        void onClick(Device  d);
    }
    public interface LoopListener{
        void onClick(boolean isLoop);
    }
    public interface OnActionListener{
        void onClick(JSONObject o);
    }

    public interface OnSkipListener {
        void onCloseClick();

        void onSkipClick();
    }



    public void setTitle(String title) {
        mTitle.setText(title);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach pairs with the registration in onAttachedToWindow, so the
        // receiver is registered only while the view is attached.
        if (mIsRegister) {
            getContext().unregisterReceiver(mBatteryReceiver);
            mIsRegister = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mIsRegister) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
            // right after registering, without waiting for the next change.
            getContext().registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            mIsRegister = true;
        }
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        // Stores the wrapper that the click handlers, showTime and the mode updates call into.
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Acts only on a real change. Showing happens when the container is GONE and refreshes the
        // time and the mode-dependent buttons. Hiding happens only when the container is VISIBLE,
        // so repeated calls do not replay the animation.
        if (isVisible) {
            if (mTitleTopContainer.getVisibility() == GONE) {
                mSysTime.setText(PlayerUtils.getCurrentSystemTime());
                mTitleTopContainer.setVisibility(VISIBLE);
                syncWithScreenMode();
                if (anim != null) {
                    mTitleTopContainer.startAnimation(anim);
                }
            }
        } else {
            if (mTitleTopContainer.getVisibility() == VISIBLE) {
                mTitleTopContainer.setVisibility(GONE);
                if (anim != null) {
                    mTitleTopContainer.startAnimation(anim);
                }
            }
        }
    }

    public void setForceDeviceOrientation(boolean forceDeviceOrientation) {
        this.forceDeviceOrientation = forceDeviceOrientation;
    }

    /**
     * In full screen the back arrow and dlnaBack show, tv_back hides and the title is opaque.
     * Otherwise the back arrow hides, tv_back and dlnaBack follow showBack, and the title drops to
     * alpha 0 but keeps its space.
     */
    private void syncWithScreenMode() {
        if (mControlWrapper.isFullScreen()) {
            back.setVisibility(VISIBLE);
            tv_back.setVisibility(GONE);
            dlnaBack.setVisibility(VISIBLE);
            mTitle.setAlpha(1f);
        } else {
            back.setVisibility(GONE);
            if (showBack) {
                dlnaBack.setVisibility(VISIBLE);
                tv_back.setVisibility(VISIBLE);
            } else {
                dlnaBack.setVisibility(GONE);
                tv_back.setVisibility(GONE);
            }
            mTitle.setAlpha(0f);
        }
        // For example, {"full":true,"small":false} shows the DLNA button only in full screen. If
        // either key is missing or not a boolean, getBoolean throws, and the catch leaves the
        // button unchanged.
        if(showDlna!=null&&showDlna.length()>0){
            try {
                boolean show_full= showDlna.getBoolean("full");
                boolean show_small= showDlna.getBoolean("small");
                if((mControlWrapper.isFullScreen()&&show_full)||(!mControlWrapper.isFullScreen()&&show_small)){
                    dlan.setVisibility(VISIBLE);
                }else{
                    dlan.setVisibility(GONE);
                }
            } catch (JSONException e) {

            }

        }
        // Applies the same full/small rule to the more button.
        if(showMore!=null&&showMore.length()>0){
            try {
                boolean show_full= showMore.getBoolean("full");
                boolean show_small= showMore.getBoolean("small");
                if((mControlWrapper.isFullScreen()&&show_full)||(!mControlWrapper.isFullScreen()&&show_small)){
                    moreBtn.setVisibility(VISIBLE);
                }else{
                    moreBtn.setVisibility(GONE);
                }
            } catch (JSONException e) {

            }

        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // Normal and full screen are handled as portrait and landscape, as marked. Any other state
        // only refreshes the buttons and the cutout padding.
        switch (playerState) {
            //竖屏
            case VideoView.PLAYER_NORMAL:
                batteryLayout.setVisibility(GONE);
                // The margins are set directly in pixels, and setLayoutParams makes the container
                // lay itself out again.
                RelativeLayout.LayoutParams n= (RelativeLayout.LayoutParams)mTitleContainer.getLayoutParams();
                n.leftMargin=100;
                n.rightMargin=10;
                mTitleContainer.setLayoutParams(n);
                mTitleTopContainer.setVisibility(GONE);
                mTitle.setNeedFocus(false);
                mTimeLayout.setVisibility(INVISIBLE);
                break;
            //横屏
            case VideoView.PLAYER_FULL_SCREEN:
                batteryLayout.setVisibility(VISIBLE);
                RelativeLayout.LayoutParams p= (RelativeLayout.LayoutParams)mTitleContainer.getLayoutParams();
                p.leftMargin=60;
                p.rightMargin=100;
                mTitleContainer.setLayoutParams(p);
                mTitleTopContainer.setVisibility(VISIBLE);
                mTitle.setNeedFocus(true);
                // The time layout appears only if showTime was called earlier. Otherwise this
                // branch leaves it as it is.
                if (showTime) {
                    mTimeLayout.setVisibility(VISIBLE);
                }
                mSysTime.setText(PlayerUtils.getCurrentSystemTime());
                break;
        }
        // The buttons are synced after the switch so that they match the mode the wrapper now
        // reports.
        syncWithScreenMode();

        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Padding is chosen by the requested orientation. For example, with a cutout height of 80,
        // landscape pads the left by 80, reverse landscape pads the right by 80, and portrait
        // clears it. Any other requested orientation leaves the padding unchanged.
        if (activity != null && mControlWrapper.hasCutout()) {
            int orientation = activity.getRequestedOrientation();
            int offset = mControlWrapper.getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mTitleContainer.setPadding(0, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mTitleContainer.setPadding(offset, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                mTitleContainer.setPadding(0, 0, offset, 0);
            }
        }
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the title bar and unlocking shows it. The time is set again here because
        // onVisibilityChanged refreshes it only when the container was GONE.
        onVisibilityChanged(!isLocked, null);
        if (!isLocked) {
            mSysTime.setText(PlayerUtils.getCurrentSystemTime());
        }
    }

    /**
     * Being static, the receiver holds no reference to TitleView, only the icon it updates.
     */
    private static class BatteryReceiver extends BroadcastReceiver {

        private final ImageView pow;

        public BatteryReceiver(ImageView pow) {
            this.pow = pow;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // A broadcast with no extras is ignored. A missing level key reads as 0.
            if (extras == null) return;
            int current = extras.getInt(BatteryManager.EXTRA_LEVEL);
            int total = extras.getInt(BatteryManager.EXTRA_SCALE);
            // Integer percent of level over scale. For example, level 37 on scale 50 gives 74,
            // which becomes the icon drawable's level.
            int percent = current * 100 / total;
            pow.getDrawable().setLevel(percent);
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener=listener;
    }

    /**
     * Tiny-window mode swaps the title bar for the close and skip buttons. exitTinyWindow reverses
     * this, showing tv_back only when showBack holds.
     */
    public void enterTinyWindow(){
        mTitleContainer.setVisibility(GONE);
        mClose.setVisibility(VISIBLE);
        mSkip.setVisibility(VISIBLE);
        tv_back.setVisibility(GONE);
    }

    public void exitTinyWindow(){
        mTitleContainer.setVisibility(VISIBLE);
        mClose.setVisibility(GONE);
        mSkip.setVisibility(GONE);
        // tv_back follows showBack again, since enterTinyWindow hid it regardless of the flag.
        tv_back.setVisibility(showBack ? VISIBLE : GONE);
    }
}
