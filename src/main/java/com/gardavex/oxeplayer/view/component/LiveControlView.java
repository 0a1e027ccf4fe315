/*
 * Drives a video player's control overlay through the player framework's IControlComponent
 * callbacks: attach hands it the ControlWrapper, and later visibility, play-state, player-state
 * and lock callbacks show, hide and restyle its views. Four containers hold the controls. The two
 * auto containers follow the overlay's own show/hide cycle, while the small and full containers
 * are switched only when the player enters or leaves fullscreen. Clicks on the built-in buttons
 * call into the ControlWrapper, whereas the back button and the JSON-described buttons added by
 * addComponent report to a single OnActionListener as JSON objects. The style setters swap button
 * images taken from local assets or from http sources, and attach must come before any callback or
 * click because mControlWrapper is used without a null check.
 */
package com.gardavex.oxeplayer.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.util.AnimationUtil;
import com.gardavex.oxeplayer.util.AssetUtil;
import com.gardavex.oxeplayer.util.HttpTask;
import com.gardavex.oxeplayer.util.HttpsTask;
import com.gardavex.oxeplayer.util.UZUtility;
import com.gardavex.oxeplayer.widget.ImageTextButton;
import com.ox.player.exo.ControlWrapper;
import com.ox.player.exo.IControlComponent;
import com.ox.player.exo.player.PlayerUtils;
import com.ox.player.exo.player.VideoView;
import com.ox.widget.SmartImageView;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点播/直播播放器控制器
 */
public class LiveControlView extends FrameLayout implements IControlComponent, View.OnClickListener {

    /**
     * Single receiver for back-button and custom-button events; while it is null those events are
     * dropped.
     */
    private OnActionListener listener;
    /**
     * Remembered choice from showBack, reapplied whenever the player returns to normal mode, since
     * fullscreen always hides the back button.
     */
    private boolean showBack;

    /**
     * Receives each event as a JSONObject: the back button sends text and code, and custom buttons
     * also get a data entry.
     */
    public interface OnActionListener{
        void onClick(JSONObject result);
    }

    /**
     * Set by attach and null until then; every click handler and state callback dereferences it.
     */
    private ControlWrapper mControlWrapper;

    /**
     * Bound to the main looper so that setStartStyle can hand its downloaded image back to the UI
     * thread before touching mStartPlay.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Bottom bar whose side margins and cutout padding are changed in onPlayerStateChanged.
     */
    private LinearLayout mBottomContainer;
    private SmartImageView mPlayButton;
    private SmartImageView mFullScreen;
    /**
     * Start overlay button that toggles playback; it is shown on pause only outside fullscreen and
     * hidden while playing.
     */
    private SmartImageView mStartPlay;

    /**
     * Containers for controls that hide and reappear with the overlay; onVisibilityChanged shows
     * at most one of them, the one matching the current screen mode.
     */
    private RelativeLayout autofullLayout;
    private RelativeLayout autosmallLayout;
    /**
     * Containers that onVisibilityChanged leaves alone; only onPlayerStateChanged swaps them by
     * screen mode.
     */
    private RelativeLayout smallLayout,fullLayout;

    /**
     * Back button, hidden in fullscreen and otherwise shown according to showBack.
     */
    private ImageView tv_back;

    /**
     * Inflates the control layout into this view and wires the built-in buttons. The overlay
     * starts GONE so that the first onVisibilityChanged(true) counts as a transition and shows it.
     * The other two constructors repeat these steps line for line, so a change here must be copied
     * to them.
     */
    public LiveControlView(@NonNull Context context) {
        super(context);
        setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_live_control_view, this, true);
        autofullLayout = findViewById(R.id.auto_full_style);
        autosmallLayout = findViewById(R.id.auto_small_style);
        fullLayout = findViewById(R.id.full_style);
        smallLayout = findViewById(R.id.small_style);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.bottom_container);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mStartPlay = findViewById(R.id.start_play);
        // The start overlay toggles play directly rather than going through the shared onClick
        // below.
        mStartPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });
        findViewById(R.id.iv_refresh).setOnClickListener(this);
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a fixed text with code 0; if put throws JSONException, the exception is
                // swallowed and the event is not delivered.
                try{
                    JSONObject result = new JSONObject();
                    result.put("text","返回按钮点击事件");
                    result.put("code",0);
                    if(listener!=null){
                        listener.onClick(result);
                    }
                }catch (JSONException e){

                }
            }
        });
    }

    /**
     * Forwards the icon string to SmartImageView.setGifImage for the fullscreen toggle; the next
     * two setters do the same for the play and start buttons.
     */
    public void setFullIcon(String icon){
        if(mFullScreen != null){
            mFullScreen.setGifImage(icon);
        }
    }

    public void setPlayIcon(String icon){
        if(mPlayButton != null){
            mPlayButton.setGifImage(icon);
        }
    }

    public void setStartPlayIcon(String icon){
        if(mStartPlay != null){
            mStartPlay.setGifImage(icon);
        }
    }

    /**
     * Applies each JSON style in order through addComponent. The first entry that throws
     * JSONException stops the loop, so earlier entries stay applied and later ones are skipped.
     * Other exceptions from addComponent, such as a bad alpha or border color, are not caught
     * here. A null array does nothing.
     */
    public void setStyles(JSONArray styles){
        if (styles != null) {
            try{
                for(int i=0 ; i<styles.length() ; i++){
                    JSONObject style = styles.getJSONObject(i);
                    addComponent(style);
                }
            }catch (JSONException e){

            }
        }
    }

    /**
     * Same setup as the single-argument constructor, used when the view is inflated from XML.
     */
    public LiveControlView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_live_control_view, this, true);
        autofullLayout = findViewById(R.id.auto_full_style);
        autosmallLayout = findViewById(R.id.auto_small_style);
        fullLayout = findViewById(R.id.full_style);
        smallLayout = findViewById(R.id.small_style);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.bottom_container);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mStartPlay = findViewById(R.id.start_play);
        mStartPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });
        findViewById(R.id.iv_refresh).setOnClickListener(this);
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    JSONObject result = new JSONObject();
                    result.put("text","返回按钮点击事件");
                    result.put("code",0);
                    if(listener!=null){
                        listener.onClick(result);
                    }
                }catch (JSONException e){

                }
            }
        });
    }

    /**
     * Same setup again, with a default style attribute.
     */
    public LiveControlView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_live_control_view, this, true);
        autofullLayout = findViewById(R.id.auto_full_style);
        autosmallLayout = findViewById(R.id.auto_small_style);
        fullLayout = findViewById(R.id.full_style);
        smallLayout = findViewById(R.id.small_style);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.bottom_container);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mStartPlay = findViewById(R.id.start_play);
        mStartPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });
        findViewById(R.id.iv_refresh).setOnClickListener(this);
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    JSONObject result = new JSONObject();
                    result.put("text","返回按钮点击事件");
                    result.put("code",0);
                    if(listener!=null){
                        listener.onClick(result);
                    }
                }catch (JSONException e){

                }
            }
        });
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        // Only place where mControlWrapper is assigned.
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        // The overlay itself is the view handed to the player.
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // Picks the auto container for the current mode and hides the other one, so switching
        // modes while visible never leaves both shown.
        if(mControlWrapper.isFullScreen()){
            autosmallLayout.setVisibility(View.INVISIBLE);
            if(isVisible){
                autofullLayout.setVisibility(View.VISIBLE);
            }else {
                autofullLayout.setVisibility(View.INVISIBLE);
            }
        }else {
            autofullLayout.setVisibility(View.INVISIBLE);
            if(isVisible){
                autosmallLayout.setVisibility(View.VISIBLE);
            }else{
                autosmallLayout.setVisibility(View.INVISIBLE);
            }
        }
        // Changes the overlay only on a real transition, and the animation runs only then. For
        // example, isVisible true while already VISIBLE only refreshes the auto containers above.
        if (isVisible) {
            if (getVisibility() == GONE) {
                setVisibility(VISIBLE);
                if (anim != null) {
                    startAnimation(anim);
                }
            }
        } else {
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
                if (anim != null) {
                    startAnimation(anim);
                }
            }

        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // States without playable content hide the whole overlay. Playing and paused flip the play
        // button's selected state, which picks the bitmap chosen by initSelector.
        switch (playState) {
            case VideoView.STATE_ERROR:
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_PLAYBACK_COMPLETED:
            case VideoView.STATE_START_ABORT:
                setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYING:
                // Selected shows the second bitmap given to initSelector, which is the playIcon
                // from setPlayStyle.
                mPlayButton.setSelected(true);
                mStartPlay.setVisibility(View.GONE);
                break;
            case VideoView.STATE_PAUSED:
                mPlayButton.setSelected(false);
                // In fullscreen the start overlay stays hidden on pause, consistent with
                // onPlayerStateChanged hiding it on entering fullscreen.
                if(!mControlWrapper.isFullScreen()) {
                    mStartPlay.setVisibility(View.VISIBLE);
                }
                break;
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
                // During buffering the icon follows the wrapper's actual playing flag rather than
                // a fixed value.
                mPlayButton.setSelected(mControlWrapper.isPlaying());
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // Only the normal and fullscreen states are handled. Any other value skips the layout
        // switch but still runs the cutout padding below.
        switch (playerState) {
            case VideoView.PLAYER_NORMAL: // 非全屏
                autofullLayout.setVisibility(View.INVISIBLE);
                autosmallLayout.setVisibility(View.VISIBLE);
                fullLayout.setVisibility(View.INVISIBLE);
                smallLayout.setVisibility(View.VISIBLE);
                // The cast assumes the bottom bar's parent is a FrameLayout. The margins are raw
                // pixels, not dp: 10 px on each side in normal mode, against 100 left and 110
                // right in fullscreen.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mBottomContainer.getLayoutParams();
                layoutParams.leftMargin = 10;
                layoutParams.rightMargin = 10;
                mBottomContainer.setLayoutParams(layoutParams);
                mFullScreen.setSelected(false);
                // Restores the back button from the remembered showBack flag, since fullscreen hid
                // it.
                if(showBack){
                    tv_back.setVisibility(View.VISIBLE);
                }else{
                    tv_back.setVisibility(View.GONE);
                }
                break;
            case VideoView.PLAYER_FULL_SCREEN: // 全屏
                autofullLayout.setVisibility(View.VISIBLE);
                autosmallLayout.setVisibility(View.INVISIBLE);
                fullLayout.setVisibility(View.VISIBLE);
                smallLayout.setVisibility(View.INVISIBLE);
                layoutParams = (FrameLayout.LayoutParams)mBottomContainer.getLayoutParams();
                layoutParams.leftMargin = 100;
                layoutParams.rightMargin = 110;
                mBottomContainer.setLayoutParams(layoutParams);
                mFullScreen.setSelected(true);
                // Fullscreen hides both the start overlay and the back button unconditionally.
                mStartPlay.setVisibility(View.GONE);
                tv_back.setVisibility(View.GONE);
                break;
        }
        // With a display cutout, the bottom bar is padded on the cutout side: landscape pads the
        // left edge, reverse landscape pads the right edge, and portrait clears the padding. Any
        // other requested orientation leaves the previous padding in place.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null && mControlWrapper.hasCutout()) {
            int orientation = activity.getRequestedOrientation();
            int cutoutHeight = mControlWrapper.getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mBottomContainer.setPadding(0, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mBottomContainer.setPadding(cutoutHeight, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                mBottomContainer.setPadding(0, 0, cutoutHeight, 0);
            }
        }
    }

    /**
     * Stores the flag and applies it at once; onPlayerStateChanged overrides it to hidden while in
     * fullscreen.
     */
    public void showBack(boolean isShow){
        // 隐藏或显示back按钮
        showBack = isShow;
        if(showBack){
            tv_back.setVisibility(View.VISIBLE);
        }else{
            tv_back.setVisibility(View.GONE);
        }
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the overlay and unlocking shows it, with no animation; the GONE/VISIBLE
        // transition check in onVisibilityChanged still applies.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onClick(View v) {
        // Shared handler for the fullscreen, play and refresh buttons; refresh restarts playback
        // through replay(true).
        int id = v.getId();
        if (id == R.id.fullscreen) {
            toggleFullScreen();
        } else if (id == R.id.iv_play) {
            mControlWrapper.togglePlay();
        } else if (id == R.id.iv_refresh) {
            mControlWrapper.replay(true);
        }
    }

    private void toggleFullScreen() {
        // Looks up the hosting Activity from this view's context and hands it to the wrapper's
        // fullscreen toggle.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        mControlWrapper.toggleFullScreen(activity);
    }

    public void setOnActionListener(OnActionListener listener){
        this.listener = listener;
    }

    // 添加可自定义的控件
    public void addComponent(final JSONObject style) throws JSONException {
        // Adds, replaces or removes one custom button described by JSON. Any view in the target
        // container already tagged with the same code is removed first, so code works as an
        // identity. Sending the same code again replaces the button, and hidden true only removes
        // it.
        String type = style.optString("type","");
        int code = style.optInt("code",0);
        // hidden defaults to true, so a style without hidden false never adds a view. autoHidden
        // also defaults to true and selects the auto containers that follow the overlay's
        // show/hide. Any type other than small goes to a full container.
        Boolean isRemove = style.optBoolean("hidden",true);
        int animation = style.optInt("animation",0);
        Boolean autoHidden = style.optBoolean("autoHidden",true);
        if(autoHidden){
            if(type.equals("small")){
                // findViewWithTag compares with equals, so the boxed Integer code matches the tag
                // that setTag stores below.
                View view = autosmallLayout.findViewWithTag(code);
                if(view!=null){
                    if(isRemove){
                        // Exit animation codes: 0 none, 1 and 2 the platform slide-out in opposite
                        // directions, 3 moveToViewTop, 4 moveToViewBottom. The view is removed
                        // right after whether or not hidden was set, and other codes only remove
                        // it.
                        if(animation==0){
                            view.setVisibility(View.GONE);
                        }else if(animation==1){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtils.makeOutAnimation(getContext(),false);
                            view.setAnimation(anim);
                        }else if(animation==2){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtils.makeOutAnimation(getContext(),true);
                            view.setAnimation(anim);
                        }else if(animation==3){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtil.moveToViewTop();
                            view.setAnimation(anim);
                        }else if(animation==4){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtil.moveToViewBottom();
                            view.setAnimation(anim);
                        }
                    }
                    autosmallLayout.removeView(view);
                }
            }else {
                // Same lookup and exit steps as the small branch, for every type other than small.
                View view = autofullLayout.findViewWithTag(code);
                if(view!=null){
                    if(isRemove){
                        if(animation==0){
                            view.setVisibility(View.GONE);
                        }else if(animation==1){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtils.makeOutAnimation(getContext(),false);
                            view.setAnimation(anim);
                        }else if(animation==2){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtils.makeOutAnimation(getContext(),true);
                            view.setAnimation(anim);
                        }else if(animation==3){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtil.moveToViewTop();
                            view.setAnimation(anim);
                        }else if(animation==4){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtil.moveToViewBottom();
                            view.setAnimation(anim);
                        }
                    }
                    autofullLayout.removeView(view);
                }
            }
        }else{
            if(type.equals("small")){
                // Containers not tied to the overlay's show/hide use the same removal steps.
                View view = smallLayout.findViewWithTag(code);
                if(view!=null){
                    if(isRemove){
                        if(animation==0){
                            view.setVisibility(View.GONE);
                        }else if(animation==1){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtils.makeOutAnimation(getContext(),false);
                            view.setAnimation(anim);
                        }else if(animation==2){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtils.makeOutAnimation(getContext(),true);
                            view.setAnimation(anim);
                        }else if(animation==3){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtil.moveToViewTop();
                            view.setAnimation(anim);
                        }else if(animation==4){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtil.moveToViewBottom();
                            view.setAnimation(anim);
                        }
                    }
                    smallLayout.removeView(view);
                }
            }else {
                View view = fullLayout.findViewWithTag(code);
                if(view!=null){
                    if(isRemove){
                        if(animation==0){
                            view.setVisibility(View.GONE);
                        }else if(animation==1){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtils.makeOutAnimation(getContext(),false);
                            view.setAnimation(anim);
                        }else if(animation==2){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtils.makeOutAnimation(getContext(),true);
                            view.setAnimation(anim);
                        }else if(animation==3){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtil.moveToViewTop();
                            view.setAnimation(anim);
                        }else if(animation==4){
                            view.setVisibility(View.GONE);
                            Animation anim = AnimationUtil.moveToViewBottom();
                            view.setAnimation(anim);
                        }
                    }
                    fullLayout.removeView(view);
                }
            }
        }
        if(!isRemove){
            // Position, size and corner radius go through UZUtility.dipToPix, while border is
            // passed as given. A missing w or h defaults to 0, which gives a zero-sized button.
            int x = UZUtility.dipToPix(getContext(),style.optInt("x",0));
            int y = UZUtility.dipToPix(getContext(),style.optInt("y",0));
            int w = UZUtility.dipToPix(getContext(),style.optInt("w",0));
            int h = UZUtility.dipToPix(getContext(),style.optInt("h",0));
            // alpha is kept as a string and parsed with Float.parseFloat, so a non-numeric value
            // throws NumberFormatException, which setStyles does not catch.
            String alpha = style.optString("alpha","1.0");
            int radius = UZUtility.dipToPix(getContext(),style.optInt("radius",0));
            int border = style.optInt("border",0);
            String borderColor = style.optString("borderColor","#01000000");
            String backgroundColor = style.optString("backgroundColor","#01000000");
            final JSONObject data = style.optJSONObject("data");
            // A color not starting with # falls back to the default. A border color that starts
            // with # but is not a valid color still reaches Color.parseColor, which throws
            // IllegalArgumentException.
            if(!borderColor.startsWith("#")){
                borderColor = "#01000000";
            }
            if(!backgroundColor.startsWith("#")){
                backgroundColor = "#01000000";
            }

            JSONArray pics = style.optJSONArray("pics");
            JSONArray texts = style.optJSONArray("texts");

            // The platform background is made transparent before the button's own background
            // color, alpha and code are applied.
            ImageTextButton view = new ImageTextButton(getContext());
            view.setImageView(pics);
            view.setTextView(texts);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setBackgrundColor(backgroundColor,Float.parseFloat(alpha),code);
            view.setRadius(radius);
            view.setStrokeWidth(border);
            view.setStrokeColor(Color.parseColor(borderColor));
            FrameLayout.LayoutParams params = new LayoutParams(w,h);
            params.leftMargin = x;
            params.topMargin = y;
            // The tag is the code, so a later call with the same code can find and replace this
            // view.
            view.setTag(code);
            // Starts invisible and is shown only by the entry animation block; an animation value
            // outside 0 to 4 leaves it invisible.
            view.setVisibility(View.INVISIBLE);
            view.setOnActionListener(new ImageTextButton.OnActionListener() {
                @Override
                public void onClick(JSONObject result) {
                    if(listener!=null){
                        try{
                            // The button's own result is extended with the style's data object, or
                            // with an empty object when the style had none, before it reaches the
                            // listener.
                            if(data==null){
                                result.put("data",new JSONObject());
                            }else{
                                result.put("data",data);
                            }
                            listener.onClick(result);
                        }catch (JSONException e){

                        }
                    }
                }
            });
            // Placement follows the same autoHidden and type rules as the removal above.
            if(autoHidden){
                if(type.equals("small")){
                    autosmallLayout.addView(view,params);
                }else {
                    autofullLayout.addView(view,params);
                }
            }else {
                if(type.equals("small")){
                    smallLayout.addView(view,params);
                }else {
                    fullLayout.addView(view,params);
                }
            }
            // Entry codes mirror the exit ones: 1 and 2 use the platform slide-in, while 3 uses
            // moveToViewBottom and 4 uses moveToViewTop, the reverse of the exit mapping.
            if(animation==0){
                view.setVisibility(View.VISIBLE);
            }else if(animation==1){
                view.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.makeInAnimation(getContext(),false);
                view.setAnimation(anim);
            }else if(animation==2){
                view.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.makeInAnimation(getContext(),true);
                view.setAnimation(anim);
            }else if(animation==3){
                view.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtil.moveToViewBottom();
                view.setAnimation(anim);
            }else if(animation==4){
                view.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtil.moveToViewTop();
                view.setAnimation(anim);
            }
        }
    }

    // 更改开始界面
    public void setStartStyle(String startSrc){
        // A null source or a missing button leaves the start image unchanged.
        if(mStartPlay == null || startSrc == null){
            return;
        }
        // Any source beginning with http, including https, is downloaded with HttpTask; everything
        // else is read as an asset path through AssetUtil.
        if(startSrc.startsWith("http")){
            HttpTask httpTask = new HttpTask(startSrc, new HttpTask.ICallback() {
                @Override
                public void getInputStream(final InputStream inputStream) {
                    // The download callback is posted to the main handler so the bitmap is set on
                    // the UI thread; a null stream or an undecodable image keeps the old image.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(inputStream != null){
                                Bitmap startBitmap = BitmapFactory.decodeStream(inputStream);
                                if(startBitmap != null){
                                    mStartPlay.setImageBitmap(startBitmap);
                                }
                            }
                        }
                    });
                }
            });
            httpTask.execute();
        }else{
            // Local assets are applied at once; a null bitmap keeps the current image.
            Bitmap startBitmap = AssetUtil.getInstance().getBitmap(startSrc);
            if(startBitmap != null){
                mStartPlay.setImageBitmap(startBitmap);
            }
        }
    }

    // 更改播放键图标
    public void setPlayStyle(JSONObject playStyle){
        // Null input or a missing button makes this a no-op.
        if(mPlayButton == null || playStyle == null){
            return;
        }
        // Missing icons default to empty strings. Both must start with http to be downloaded; if
        // either does not, both are looked up through AssetUtil.
        String startSrc = playStyle.optString("pauseIcon","");  // 开始播放 ==> 暂停
        String stopSrc = playStyle.optString("playIcon","");  // 暂停播放 ==> 播放
        if(startSrc.startsWith("http") && stopSrc.startsWith("http")){
            // HttpsTask takes both URLs and returns both streams in one callback, and the selector
            // is built only when both streams are non-null.
            HttpsTask httpTask = new HttpsTask(startSrc, stopSrc, new HttpsTask.ICallback() {
                @Override
                public void getInputStream(InputStream start, InputStream stop) {
                    if(start != null && stop != null){
                        Bitmap startBitmap = BitmapFactory.decodeStream(start);
                        Bitmap stopBitmap = BitmapFactory.decodeStream(stop);
                        // pauseIcon becomes the unselected image and playIcon the selected one,
                        // and onPlayStateChanged selects the button while playing, so playIcon is
                        // shown during playback.
                        mPlayButton.setImageDrawable(initSelector(startBitmap, stopBitmap));
                    }
                }
            });
            httpTask.execute();
        }else{
            // Both asset bitmaps must load, otherwise the current drawable is kept.
            Bitmap startBitmap = AssetUtil.getInstance().getBitmap(startSrc);
            Bitmap stopBitmap = AssetUtil.getInstance().getBitmap(stopSrc);
            if(startBitmap != null && stopBitmap != null){
                mPlayButton.setImageDrawable(initSelector(startBitmap, stopBitmap));
            }
        }
    }

    // 更改全屏切换按钮
    public void setFullStyle(JSONObject fullStyle){
        if(mFullScreen == null || fullStyle == null){
            return;
        }
        // fullIcon is shown outside fullscreen and smallIcon in fullscreen, because
        // onPlayerStateChanged selects the button in fullscreen and initSelector maps selected to
        // its second bitmap.
        String fullSrc = fullStyle.optString("fullIcon","");  // 全屏 ==> 退出全屏
        String smallSrc = fullStyle.optString("smallIcon","");  // 退出全屏 ==> 全屏
        // Same rule as setPlayStyle: both sources must start with http to be downloaded together,
        // otherwise both come from assets.
        if(fullSrc.startsWith("http") && smallSrc.startsWith("http")){
            HttpsTask httpTask = new HttpsTask(fullSrc, smallSrc, new HttpsTask.ICallback() {
                @Override
                public void getInputStream(InputStream full, InputStream small) {
                    if(full != null && small != null){
                        Bitmap fullBitmap = BitmapFactory.decodeStream(full);
                        Bitmap smallBitmap = BitmapFactory.decodeStream(small);
                        mFullScreen.setImageDrawable(initSelector(fullBitmap, smallBitmap));
                    }
                }
            });
            httpTask.execute();
        }else{
            Bitmap fullBitmap = AssetUtil.getInstance().getBitmap(fullSrc);
            Bitmap smallBitmap = AssetUtil.getInstance().getBitmap(smallSrc);
            if(fullBitmap != null && smallBitmap != null){
                mFullScreen.setImageDrawable(initSelector(fullBitmap, smallBitmap));
            }
        }
    }

    //创建drawable
    private StateListDrawable initSelector(Bitmap normal, Bitmap pressed){
        // Builds a two-state drawable with the second bitmap for the selected state and the first
        // for all others. The selected state is added first because StateListDrawable uses the
        // first matching entry and the empty state set matches every state; in the reverse order
        // the selected image would never show.
        StateListDrawable stateListDrawable = new StateListDrawable();
        //创建一个Drawable资源
        BitmapDrawable pressedDrawable = new BitmapDrawable(pressed);
        //第一个参数为按压的状态，这里是选中
        //第二个参数为引用的drawable
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);

        //创建一个Drawable资源
        BitmapDrawable normalDrawable = new BitmapDrawable(normal);
        //第一个参数为默认的状态，这里是不写
        //第二个参数为引用的drawable
        stateListDrawable.addState(new int[]{},normalDrawable);
        //返回一个selector
        return stateListDrawable;
    }

}
