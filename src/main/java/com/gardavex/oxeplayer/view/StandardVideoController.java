/*
 * A player overlay for live and on-demand video that turns gestures, button taps and player state
 * changes into view updates and JSON events. initView caches the child views. The caller must then
 * run addDefaultControlComponent, which stores the action listener and current item and attaches
 * the prepare, DLNA, title, gesture and either live or bottom components. Player and play state
 * callbacks then show or hide the center, lock, shot and replay controls. Each callback reports to
 * the listener as a JSON object whose numeric "code" names the event. The showLock, showShot and
 * showKipe flags, set beforehand, decide which optional buttons may reappear.
 */
package com.gardavex.oxeplayer.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.upnp.manager.OxDlnaManager;
import com.gardavex.oxeplayer.upnp.upnp.Device;
import com.gardavex.oxeplayer.util.AssetUtil;
import com.gardavex.oxeplayer.util.HttpTask;
import com.gardavex.oxeplayer.util.HttpsTask;
import com.gardavex.oxeplayer.util.ImageSaveTask;
import com.gardavex.oxeplayer.view.component.BottomView;
import com.gardavex.oxeplayer.view.component.DlnaControlView;
import com.gardavex.oxeplayer.view.component.GestureView;
import com.gardavex.oxeplayer.view.component.LiveControlView;
import com.gardavex.oxeplayer.view.component.PrepareView;
import com.gardavex.oxeplayer.view.component.TitleView;
import com.ox.player.exo.GestureVideoController;
import com.ox.player.exo.player.L;
import com.ox.player.exo.player.PlayerUtils;
import com.ox.player.exo.player.VideoInfoModel;
import com.ox.player.exo.player.VideoView;
import com.ox.widget.SmartImageView;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播/点播界面
 */
public class StandardVideoController extends GestureVideoController implements View.OnClickListener {

    /**
     * Null until addDefaultControlComponent assigns them. onVisibilityChanged checks for null, but
     * onSingleTapConfirmed calls mTitleView directly, so taps assume that setup has run.
     */
    private TitleView mTitleView;
    private BottomView mBottomView;
    private ProgressBar mLoadingProgress;
    private LinearLayout errorLayout;
    private ImageView shotImage;
    private LinearLayout speed_layout;
    public TextView speed_text;
    private SmartImageView mLockButton;
    private SmartImageView mShotButton;
    private RelativeLayout center_container;
    private SmartImageView replayBtn;
    private ImageView iv_backup;
    private ImageView iv_forward;
    private ImageView iv_play;
    private TextView errorText;
    /**
     * Stored by showLock, showShot and showKipe. They are read again on each visibility or player
     * state change to decide whether the lock, screenshot and skip buttons may come back.
     */
    private boolean showLock;
    private boolean showShot;
    private boolean showKipe;
    private VideoView.OnActionListener listener;
    /**
     * The playback rate restored when a long press ends. It changes only through setSpeed, so the
     * temporary 2x rate of a long press never overwrites it.
     */
    public float speed = 1f;
    /**
     * True from onLongPress until the next ACTION_UP or ACTION_CANCEL. It makes onTouchEvent undo
     * the 2x rate once per press.
     */
    public boolean isLongPress = false;
    private DlnaControlView dlnaView;
    /**
     * Bound to the main looper so setShotStyle can move the HttpTask result onto the UI thread
     * before touching the button.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The current item. Its vid, uid and url are copied into outgoing events from the live and
     * bottom bars and from the prepared and completed states.
     */
    private VideoInfoModel bean;

    public StandardVideoController(Context context) {
        this(context, null);
    }
    public StandardVideoController(Context context,
                                   AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * All constructors funnel into this one, so the superclass setup runs the same way however the
     * view is created.
     */
    public StandardVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected int getLayoutId() {
        // initView resolves each of its findViewById lookups against this layout, so every id used
        // there must exist in it.
        return R.layout.layout_standard_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        // Caches child views and makes this controller the click listener for lock, shot, replay,
        // retry (status_btn), play, back and forward. onClick tells them apart by view id.
        center_container = findViewById(R.id.rl_center_container);
        iv_backup = findViewById(R.id.iv_backup);
        iv_forward = findViewById(R.id.iv_forward);
        iv_play = findViewById(R.id.iv_play);
        mLockButton = findViewById(R.id.lock);
        mShotButton = findViewById(R.id.iv_shot);
        shotImage =findViewById(R.id.snapshot_image);
        mLockButton.setOnClickListener(this);
        mShotButton.setOnClickListener(this);
        mLoadingProgress = findViewById(R.id.loading);
        replayBtn = findViewById(R.id.iv_replay);
        replayBtn.setOnClickListener(this);
        errorLayout = findViewById(R.id.error_view);
        errorText = findViewById(R.id.message);
        findViewById(R.id.status_btn).setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_backup.setOnClickListener(this);
        iv_forward.setOnClickListener(this);
        // The DLNA panel is created here so the show and stop helpers work early. It only joins
        // the controller when addDefaultControlComponent adds it as a component.
        dlnaView=new DlnaControlView(getContext());
        speed_layout=findViewById(R.id.speed_layout);
        speed_text=findViewById(R.id.speed_text);
    }
    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        isLongPress=true;
        speed_layout.setVisibility(VISIBLE);
        mControlWrapper.setSpeed(2.0f);
        speed_text.setText("2X倍速中");
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Ends a long press on lift or cancel. For example, after setSpeed(1.5f), playback runs at
        // 2.0 while the press is held and returns to 1.5 on release. The event is still passed to
        // super so gesture handling sees it.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (isLongPress) {
                speed_layout.setVisibility(INVISIBLE);
                mControlWrapper.setSpeed(speed);
                isLongPress= false;
            }
        }
        return super.onTouchEvent(event);
    }
    /**
     * Hiding uses INVISIBLE. The reshow branch in onVisibilityChanged acts only on buttons that
     * are currently GONE.
     */
    public void showShot(boolean show){
              showShot=show;
              if(show){
                  mShotButton.setVisibility(VISIBLE);
              }else{
                  mShotButton.setVisibility(INVISIBLE);
              }
    }
    public void showLock(boolean show){
        showLock=show;
        if(show){
            mLockButton.setVisibility(VISIBLE);
        }else{
            mLockButton.setVisibility(INVISIBLE);
        }
    }
    /**
     * Only stores the flag. It takes effect when the center container is shown again after
     * unlocking or after the controls reappear: false then hides the back and forward skip
     * buttons.
     */
    public void showKipe(boolean show){
        showKipe=show;
    }
    public void setFailText(String failText){
        // Sets the message inside the error layout, which becomes visible on STATE_ERROR.
        errorText.setText(failText);
    }
    /**
     * 需要在外部主动调用这个方法，添加控制组件
     * @param mTitleView 标题组件
     * @param isLive  Vod=false Live=true
     * @param mBottomView 底部控制组件
     */
    public void addDefaultControlComponent(TitleView mTitleView, boolean isLive,
                                           BottomView mBottomView, JSONObject dlnaStyleJson,
                                           VideoInfoModel bean, VideoView.OnActionListener listener) {
        // dlnaStyleJson and bean are dereferenced directly, so both must be non-null. Missing
        // style keys fall back to "" for icon and holder strings, "1.0" for alpha, "#ff0000" for
        // the slider, and true for showBack and showDefinition.
        this.listener = listener;
        this.bean = bean;
        // Keeps the DLNA manager's current item the same as this controller's.
        OxDlnaManager.getInstance().setCurBean(bean);
        JSONObject showDlnaJson   = dlnaStyleJson.optJSONObject("showDlna");
        JSONObject showMoreJson   = dlnaStyleJson.optJSONObject("showMore");
        String playIconUrl  = dlnaStyleJson.optString("startIcon","");
        JSONObject showDunmaJson  = dlnaStyleJson.optJSONObject("showDunmaku");
        String backgroundHolder         = dlnaStyleJson.optString("backgroundHolder","");
        String backgroundAlpha = dlnaStyleJson.optString("backgroundAlpha", "1.0");
        String sliderColor         = dlnaStyleJson.optString("sliderColor", "#ff0000");

        // Float.parseFloat throws NumberFormatException on non-numeric text. "0.5" gives 0.5f, but
        // "half" aborts the rest of the setup before any component is added.
        float alpha = Float.parseFloat(backgroundAlpha);
        boolean showBack               = dlnaStyleJson.optBoolean("showBack",true);
        boolean isDefinition           = dlnaStyleJson.optBoolean("showDefinition", true);
        mBottomView.showDefinition(isDefinition);
        PrepareView mPrepareView = new PrepareView(getContext());//准备播放界面
        mPrepareView.setBackgroundHolder(backgroundHolder, bean.getThumb(), alpha);
        mPrepareView.setClickStart();
        mPrepareView.setStartStyle(playIconUrl);
        dlnaView.setVideoBean(bean);
        // DLNA and title actions go to the listener unchanged, without the vid or uid fields the
        // live and bottom bars add. With no listener, they are dropped.
        dlnaView.setOnActionListener(new DlnaControlView.OnActionListener() {
            @Override
            public void onClick(JSONObject json) {
                 if(listener!=null){
                     listener.onClick(json);
                 }
            }
        });
        mTitleView.showShotDlna(showDlnaJson,showMoreJson);
        mBottomView.showDumas(showDunmaJson);
        // Choosing a cast device hides the on-screen center controls and brings up the DLNA panel
        // in their place.
        mTitleView.setListener(new TitleView.DlnaListener() {
            @Override
            public void onClick(Device device) {
                center_container.setVisibility(GONE);
                dlnaView.dlnaShow();
            }
        });
        mTitleView.setOnActionListener(new TitleView.OnActionListener() {
            @Override
            public void onClick(JSONObject json) {
                if(listener!=null){
                    listener.onClick(json);
                }
            }
        });
        mTitleView.showBack(showBack);
        mBottomView.setSliderColor(sliderColor);
        // Stored here so onVisibilityChanged and onSingleTapConfirmed can reach the components
        // that were just configured.
        this.mTitleView=mTitleView;
        this.mBottomView=mBottomView;
        // When the prepare view changes visibility, the title and bottom bars follow with the same
        // animation, so all three appear and disappear together.
        mPrepareView.setOnVisibilityChanged(new PrepareView.OnVisibilityChanged() {
            @Override
            public void onClick(boolean isVisible, Animation anim) {
                mTitleView.onVisibilityChanged(isVisible,anim);
                mBottomView.onVisibilityChanged(isVisible,anim);
            }
        });
        //1.准备播放界面+封面+开始按钮
        GestureView gestureView=new GestureView(getContext());
        // These four components are added for both live and on-demand items. Only the playback bar
        // differs between the two branches below.
        addControlComponent(mPrepareView, dlnaView,this.mTitleView, gestureView);
        if (isLive) {
            // optJSONObject and optJSONArray return null for missing keys. Those nulls are handed
            // to LiveControlView as they are.
            JSONArray styleArray = dlnaStyleJson.optJSONArray("styles");
            JSONObject iconJson = dlnaStyleJson.optJSONObject("fullSmallIcon");
            JSONObject jsonObject = dlnaStyleJson.optJSONObject("playIcon");
            //2.直播控制UI
            LiveControlView liveControlView = new LiveControlView(getContext());
            liveControlView.setStyles(styleArray);
            liveControlView.showBack(showBack);
            liveControlView.setFullStyle(iconJson);
            liveControlView.setPlayStyle(jsonObject);
            liveControlView.setStartStyle(playIconUrl);
            liveControlView.setOnActionListener(new LiveControlView.OnActionListener() {
                @Override
                public void onClick(JSONObject json) {
                           try {
                               // Live events get vid and uid before forwarding. If put throws
                               // JSONException, the event is not forwarded.
                               json.put("vid", bean.getVid());
                               json.put("uid", bean.getUid());
                               if(listener!=null){
                                   listener.onClick(json);
                               }
                           } catch (JSONException e) {

                           }
                }
            });
            addControlComponent(liveControlView);
            // The bottom bar is not shown, but it reaches the player, so the view's full-screen
            // and VIP calls work on a live item too.
            mBottomView.attach(mControlWrapper);
        } else {
            mBottomView.setOnActionListener(new BottomView.OnActionListener() {
                        @Override
                        public void onClick(JSONObject json) {
                            try {
                                // On-demand bar events carry vid, uid and url. A JSONException on
                                // any put skips the forward.
                                json.put("vid", bean.getVid());
                                json.put("uid", bean.getUid());
                                json.put("url", bean.getUrl());
                                if(listener!=null){
                                    listener.onClick(json);
                                }
                            } catch (JSONException e) {
                            }
                        }
                        });
            //3.点播控制UI
            addControlComponent(mBottomView);
        }
        // Position changes are enabled only for on-demand items. A live stream keeps its position.
        setCanChangePosition(!isLive);
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Closes the title bar's more menu before the superclass handles the tap.
        mTitleView.hideMoreMenu();
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lock) {
            mControlWrapper.toggleLockState();
        }else if(id == R.id.iv_shot){
            // The screenshot appears in shotImage at once. Two seconds later, ImageSaveTask gets
            // the same bitmap and image view to save it.
            Bitmap shot = mControlWrapper.doScreenShot();
            shotImage.setImageBitmap(shot);
            shotImage.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    new ImageSaveTask(getContext(),shotImage,shot).execute();
                }}, 2000);

        }else if (id == R.id.iv_backup) {
            // Rewinds 10 seconds only if the result stays above zero. At 25000 ms it seeks to
            // 15000. At 8000 ms, 8000 - 10000 is negative, so nothing happens rather than seeking
            // to 0.
            long cp = mControlWrapper.getCurrentPosition();
            if (cp - 10 * 1000 > 0) {
                mControlWrapper.seekTo(cp - 10 * 1000);
            }
        } else if (id == R.id.iv_forward) {
            long cp = mControlWrapper.getCurrentPosition();
            // Skips 10 seconds only if the result does not pass the duration. At 95000 of 100000
            // ms, 105000 exceeds it and nothing happens. Landing exactly on the duration is
            // allowed.
            long duration = mControlWrapper.getDuration();
            if (cp + 10 * 1000 <= duration) {
                mControlWrapper.seekTo(cp + 10 * 1000);
            }
        } else if (id == R.id.iv_play) {
            mControlWrapper.togglePlay();
        } else if (id == R.id.status_btn) {
            // Retry from the error screen hides the error layout first, then replays with false.
            // The end-of-play replay button passes true.
            errorLayout.setVisibility(GONE);
            mControlWrapper.replay(false);
        } else if (id == R.id.iv_replay) {
            mControlWrapper.replay(true);
        }
    }


    @Override
    protected void onLockStateChanged(boolean isLocked) {
        if (isLocked) {
            center_container.setVisibility(GONE);
            mLockButton.setSelected(true);
            Toast.makeText(getContext(), R.string.dkplayer_locked, Toast.LENGTH_SHORT).show();
        } else {
            center_container.setVisibility(VISIBLE);
            if(!showKipe){
                iv_backup.setVisibility(GONE);
                iv_forward.setVisibility(GONE);
            }
            mLockButton.setSelected(false);
            Toast.makeText(getContext(), R.string.dkplayer_unlocked, Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        // While unlocked, the title bar, bottom bar and center controls follow visibility. Each
        // branch checks the current state, so the animation runs only on a real change. The lock
        // and shot handling below runs even when locked, so the lock button can still be reached
        // to unlock.
        if (!mControlWrapper.isLocked()) {
            if(mTitleView!=null){
                mTitleView.onVisibilityChanged(isVisible, anim);
            }
            if(mBottomView!=null){
                mBottomView.onVisibilityChanged(isVisible, anim);
            }
            if (isVisible) {
                if (center_container.getVisibility() == GONE) {
                    center_container.setVisibility(VISIBLE);
                    if(!showKipe){
                        iv_backup.setVisibility(GONE);
                        iv_forward.setVisibility(GONE);
                    }
                    if (anim != null) {
                        center_container.startAnimation(anim);
                    }
                }
            } else {
                if (center_container.getVisibility() == VISIBLE) {
                    center_container.setVisibility(GONE);
                    if (anim != null) {
                        center_container.startAnimation(anim);
                    }
                }
            }
        }
        // The lock and shot buttons appear only in full screen, and only if their show flags are
        // set. When the flags are false, the buttons are left as they are in both directions.
        if (mControlWrapper.isFullScreen()) {
            if (isVisible) {
                if(showLock) {
                    if (mLockButton.getVisibility() == GONE) {
                        mLockButton.setVisibility(VISIBLE);
                        if (anim != null) {
                            mLockButton.startAnimation(anim);
                        }
                    }
                }
                 if(showShot) {
                     if (mShotButton.getVisibility() == GONE) {
                         mShotButton.setVisibility(VISIBLE);
                         if (anim != null) {
                             mShotButton.startAnimation(anim);
                         }
                     }
                 }
            } else {
               if(showLock) {
                   mLockButton.setVisibility(GONE);
                   if (anim != null) {
                       mLockButton.startAnimation(anim);
                   }
               }
               if(showShot) {
                   mShotButton.setVisibility(GONE);
                   if (anim != null) {
                       mShotButton.startAnimation(anim);
                   }
               }
            }
        }
    }

    @Override
    protected void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        // The cast requires center_container to sit inside a FrameLayout.
        FrameLayout.LayoutParams centerLp = (FrameLayout.LayoutParams) center_container.getLayoutParams();
        switch (playerState) {
            case VideoView.PLAYER_NORMAL:
                L.e("PLAYER_NORMAL");
                // In normal mode the controller fills its parent and the lock and shot buttons are
                // always hidden, whatever their flags.
                setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mLockButton.setVisibility(GONE);
                mShotButton.setVisibility(GONE);
                try {
                    JSONObject json = new JSONObject();
                    json.put("isFull" , 0);
                    json.put("code" , 13);
                    if(listener!=null){
                        listener.onClick(json);
                    }
                }catch (JSONException e){
                }
                centerLp.leftMargin = 200;
                centerLp.rightMargin = 200;
                center_container.setLayoutParams(centerLp);
                break;
            case VideoView.PLAYER_FULL_SCREEN:
                L.e("PLAYER_FULL_SCREEN");
                // On entering full screen, the lock and shot buttons appear only if the controls
                // are currently showing and their flags allow it. Otherwise both are hidden.
                if (isShowing()) {
                    if(showLock) {
                        mLockButton.setVisibility(VISIBLE);
                    }
                    if(showShot) {
                        mShotButton.setVisibility(VISIBLE);
                    }
                } else {
                    mLockButton.setVisibility(GONE);
                    mShotButton.setVisibility(GONE);
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("isFull" , 1);
                    json.put("code" , 13);
                    if(listener!=null){
                        listener.onClick(json);
                    }
                }catch (JSONException e){

                }
                centerLp.leftMargin = 700;
                centerLp.rightMargin = 700;
                center_container.setLayoutParams(centerLp);
                break;
        }
        // On devices with a display cutout, the lock button keeps clear of it. In landscape, each
        // side margin is 24dp plus the cutout height: at density 3 with an 80 px cutout, that is
        // 72 + 80 = 152 px. Reverse landscape and portrait use 24dp alone. Other orientations keep
        // the current margins.
        if (mActivity != null && hasCutout()) {
            int orientation = mActivity.getRequestedOrientation();
            int dp = PlayerUtils.dp2px(getContext(), 24);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLockButton.getLayoutParams();
            int cutoutHeight = getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                lp.setMargins(dp + cutoutHeight, 0, dp + cutoutHeight, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                lp.setMargins(dp, 0, dp, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                lp.setMargins(dp, 0, dp, 0);
            }
        }
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        // The replay button is hidden first. Only PLAYBACK_COMPLETED shows it again. The play
        // button is selected only for PLAYING and BUFFERED. Event codes: 6 playing, 7 paused, 81
        // buffering, 8 buffered, 82 preparing, 20 prepared, 9 error, 17 completed. IDLE sends
        // nothing.
        super.onPlayStateChanged(playState);
        replayBtn.setVisibility(GONE);
        switch (playState) {
            case VideoView.STATE_IDLE:
                iv_play.setSelected(false);
                L.e("STATE_IDLE");
                mLockButton.setSelected(false);
                mLoadingProgress.setVisibility(GONE);
                errorLayout.setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYING:
                iv_play.setSelected(true);
                L.e("STATE_PLAYING");
                mLoadingProgress.setVisibility(GONE);
                // Index 0 holds the width and index 1 the height. In scale mode 0, a square video
                // counts as wide and gets the default type. Scale modes other than 0 to 3 leave the
                // scale type unchanged.
                int[] videoSize = mControlWrapper.getVideoSize();
                int width = videoSize[0];
                int height = videoSize[1];
                // In mode 0, a 1920x1080 video gets the default scale, while a 720x1280 portrait
                // video is center-cropped to fill the view.
                if (AssetUtil.getInstance().getScaleMode() == 0) { //视频舞台逻辑配置 自适应
                    if (width >= height) {
                        mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
                    } else {
                        mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
                    }
                } else if (AssetUtil.getInstance().getScaleMode() == 1) {
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
                } else if (AssetUtil.getInstance().getScaleMode() == 2) {
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_MATCH_PARENT);
                } else if (AssetUtil.getInstance().getScaleMode() == 3) {
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
                }
                // Only the listener check sits inside the try, so the event object is built only
                // when someone will receive it.
                try{
                    if(listener!=null){
                        JSONObject json = new JSONObject();
                        json.put("code", 6);
                        json.put("text", "播放");
                        listener.onClick(json);
                    }
                } catch (JSONException e){
                }
                break;
            case VideoView.STATE_PAUSED:
                iv_play.setSelected(false);
                L.e("STATE_PAUSED");
                mLoadingProgress.setVisibility(GONE);
                if(listener!=null){
                    try {
                        JSONObject json = new JSONObject();
                        json.put("code", 7);
                        json.put("text", "暂停");
                        listener.onClick(json);
                    }catch (JSONException e){
                    }
                }
                break;
            case VideoView.STATE_BUFFERING:
                iv_play.setSelected(false);
                L.e("STATE_BUFFERING");
                mLoadingProgress.setVisibility(VISIBLE);
                if(listener!=null){
                    try {
                        JSONObject json = new JSONObject();
                        json.put("code", 81);
                        json.put("text", "缓冲中");
                        listener.onClick(json);
                    }catch (JSONException e){
                    }
                }
                break;
            case VideoView.STATE_BUFFERED:
                iv_play.setSelected(true);
                L.e("STATE_BUFFERED");
                mLoadingProgress.setVisibility(GONE);
                if(listener!=null){
                    try{
                        JSONObject json = new JSONObject();
                        json.put("code", 8);
                        json.put("text", "缓冲");
                        listener.onClick(json);
                    } catch (JSONException e){
                    }
                }
                break;
            case VideoView.STATE_PREPARING:
                iv_play.setSelected(false);
                L.e("STATE_PREPARING");
                mLoadingProgress.setVisibility(VISIBLE);
                if(listener!=null){
                  try {
                      JSONObject json = new JSONObject();
                      json.put("code", 82);
                      json.put("text", "准备中");
                      listener.onClick(json);
                  }catch (JSONException e){
                  }
                }
                break;
            case VideoView.STATE_PREPARED:
                iv_play.setSelected(false);
                L.e("STATE_PREPARED");
                mLoadingProgress.setVisibility(GONE);
                // The prepared event is built even without a listener. It carries the item's ids
                // and url only when bean has been set.
                try{
                    JSONObject json = new JSONObject();
                    json.put("text", "开始播放");
                    if (bean != null) {
                            json.put("vid", bean.getVid());
                            json.put("uid", bean.getUid());
                            json.put("url", bean.getUrl());
                    }
                    json.put("code", 20);
                    if(listener!=null){
                        listener.onClick(json);
                    }
                }catch (JSONException e){
                }
                break;
            case VideoView.STATE_ERROR:
                iv_play.setSelected(false);
                L.e("STATE_ERROR");
                mLoadingProgress.setVisibility(GONE);
                errorLayout.setVisibility(VISIBLE);
                if(listener!=null){
                    try {
                        JSONObject json = new JSONObject();
                        json.put("code", 9);
                        json.put("text", "网络错误");
                        listener.onClick(json);
                    }catch (JSONException e){
                    }
                }
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                // On completion, the center, lock and shot controls are hidden so only the replay
                // button remains. The completion event carries the same item fields as the
                // prepared event.
                center_container.setVisibility(GONE);
                iv_play.setSelected(false);
                L.e("STATE_PLAYBACK_COMPLETED");
                mLoadingProgress.setVisibility(GONE);
                mLockButton.setVisibility(GONE);
                mShotButton.setVisibility(GONE);
                replayBtn.setVisibility(VISIBLE);
                try {
                    JSONObject json = new JSONObject();
                    if (bean != null) {
                        json.put("vid", bean.getVid());
                        json.put("uid", bean.getUid());
                        json.put("url", bean.getUrl());
                    }
                    json.put("text", "播放结束");
                    json.put("code", 17);
                    if(listener!=null){
                        listener.onClick(json);
                    }
                }catch (JSONException e){
                }
                break;
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        if(mOnProcessListener!=null){
            mOnProcessListener.onProcessChanged(position);
        }
    }

    public void setOnProcessListener(OnProcessListener onProcessListener) {
        this.mOnProcessListener = onProcessListener;
    }

    private OnProcessListener mOnProcessListener;

    /**
     * Receives the playback position each time setProgress runs, whenever a listener has been
     * registered.
     */
    public interface OnProcessListener {
        void onProcessChanged(int progress);
    }

    @Override
    public boolean onBackPressed() {
        if (isLocked()) {
            show();
            Toast.makeText(getContext(), R.string.dkplayer_lock_tip, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (mControlWrapper.isFullScreen()) {
            return stopFullScreen();
        }
        return super.onBackPressed();
    }


    /**
     * dlnaView is created in initView, so these guards matter only for calls made before it.
     */
    public void showDlnaControlView(){
        if(dlnaView!=null){
            dlnaView.dlnaShow();
        }
    }
    public void dlnaStop(){
        if(dlnaView!=null){
            dlnaView.stop();
        }
    }
    public void setSpeed(float speed) {
        // Only stores the rate. Current playback does not change here. The value is applied the
        // next time a long press ends.
        this.speed = speed;
    }
    public void setLockIcon(String url) {
        // The null guard covers calls made before initView has looked up the button.
        if(mLockButton!=null) {
            mLockButton.setGifImage(url);
        }
    }

    public void setShotIcon(String url) {
        if(mShotButton!=null) {
            mShotButton.setGifImage(url);
        }
    }

    public void setReplayIcon(String url) {
        if(replayBtn!=null) {
            replayBtn.setGifImage(url);
        }
    }
    public void setLockStyle(JSONObject json){
          // The icon URLs come from the "unlock" and "lock" keys. A missing key reads as "", which
          // fails the "http" test and sends both names through AssetUtil.
          if(mLockButton!=null && json!=null){
              String unlock = json.optString("unlock","");
              String lock   = json.optString("lock","");
              // The remote path is used only when both entries start with "http". If only one
              // does, both are looked up through AssetUtil. HttpsTask fetches both off the main
              // thread and calls back on it. If either download or either decode fails, the
              // button keeps its current drawable.
              if(unlock.startsWith("http") && lock.startsWith("http")){
                  new HttpsTask(unlock, lock, new HttpsTask.ICallback() {
                      @Override
                      public void getInputStream(InputStream unlockStream, InputStream lockStream) {
                      if(unlockStream!=null && lockStream!=null){
                          Bitmap unlockBitmap = BitmapFactory.decodeStream(unlockStream);
                          Bitmap lockBitmap =BitmapFactory.decodeStream(lockStream);
                          if(unlockBitmap!=null && lockBitmap!=null){
                              mLockButton.setImageDrawable(initSelector(unlockBitmap,lockBitmap));
                          }
                      }
                      }
                  }).execute();
              }else{
                  Bitmap unlockBitmap  =AssetUtil.getInstance().getBitmap(unlock);
                  Bitmap lockBitmap =AssetUtil.getInstance().getBitmap(lock);
                  if(unlockBitmap!=null && lockBitmap!=null){
                      mLockButton.setImageDrawable(initSelector(unlockBitmap,lockBitmap));
                  }
              }
          }
    }
    public void setShotStyle(String shot){
        // HttpTask's callback is posted through mMainHandler, so decoding and setting the bitmap
        // happen on the main thread. A null stream or a failed decode keeps the current icon.
        // Names that do not start with "http" are loaded through AssetUtil.
        if(mShotButton!=null && shot!=null){
            if(shot.startsWith("http")){
                new HttpTask(shot, new HttpTask.ICallback() {
                    @Override
                    public void getInputStream(InputStream input) {
                             mMainHandler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     if(input!=null){
                                         Bitmap bitmap = BitmapFactory.decodeStream(input);
                                         if(bitmap!=null){
                                             mShotButton.setImageBitmap(bitmap);
                                         }
                                     }
                                 }
                             });
                    }
                }).execute();
            }else{
                Bitmap shotBitmap  =AssetUtil.getInstance().getBitmap(shot);
                if(shotBitmap!=null){
                    mShotButton.setImageBitmap(shotBitmap);
                }
            }
        }
    }
    private StateListDrawable initSelector(Bitmap unlock, Bitmap lock) {
        // StateListDrawable uses the first entry whose states match. The selected entry must come
        // before the empty state set, because the empty set matches every state: listed first, it
        // would hide the locked image for good.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(lock));
        selector.addState(new int[]{}, new BitmapDrawable(unlock));
        return selector;
    }
}
