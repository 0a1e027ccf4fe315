/*
 * Wraps an ExoVideoView as a playlist player driven by one JSON configuration object. setData
 * stores that object, and fixPlay builds the playlist, wires the bottom bar, the title bar, the
 * danmaku layer and the controller, and then starts the item at "index". When next, prev,
 * playIndex or the bottom-bar listeners switch items, they run release() and
 * removeAllControlComponent(), then call either playStart, which may show a pre-roll video ad
 * first, or start, which rebuilds the overlays and sets the URL. mCurPos is shared by the
 * navigation methods and holds the selected item's index plus one. Player and ad events go to the
 * inherited listener as JSON objects tagged with a numeric "code".
 */
package com.gardavex.oxeplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Toast;

import com.gardavex.oxeplayer.util.AssetUtil;
import com.gardavex.oxeplayer.util.ModuleUtil;
import com.gardavex.oxeplayer.view.component.AdImageView;
import com.gardavex.oxeplayer.view.component.AdVideoView;
import com.gardavex.oxeplayer.view.component.BottomView;
import com.gardavex.oxeplayer.view.component.MDanmakuView;
import com.gardavex.oxeplayer.view.component.TitleView;
import com.ox.player.exo.player.ExoVideoView;
import com.ox.player.exo.player.User;
import com.ox.player.exo.player.VideoInfoModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clips its children to a rounded rectangle. While a pre-roll ad player exists, start, pause and
 * skip are routed to it instead of the video.
 */
public class FixdPlayView extends ExoVideoView {

    /**
     * When true, picking an item in the bottom bar (select list or next button) releases the
     * current video and starts the picked one at once; when false, only mCurPos moves.
     */
    private boolean selectAutoPlay;
    private StandardVideoController mController;
    /**
     * Read from "forceDeviceOrientation" (default true). The bottom bar receives the negated
     * value, both at setup and in enterFullScreen and exitFullScreen.
     */
    private boolean forceDeviceOrientation;
    private Context mContext;
    /**
     * Whole configuration object from setData. fixPlay, playStart and start keep reading keys from
     * it, so setData must run before any of them.
     */
    private JSONObject uzContext;
    private BottomView bottomView;
    /**
     * Playlist built by fixPlay; updateAll replaces it by reference and updateData replaces single
     * entries.
     */
    private List<VideoInfoModel> mBeans;
    private MDanmakuView danmakuView;
    /**
     * Index of the selected item plus one, which makes it the index of the following item for
     * next(). Example: starting at "index" 2 leaves 3; prev then plays item 1 and leaves 2.
     */
    private int mCurPos;
    /**
     * Item last passed to start(bean); the progress listener reports its vid, uid and url.
     */
    private VideoInfoModel mPlaying;
    private boolean openCache;
    private JSONArray mStyles;
    /**
     * Corner radius used by dispatchDraw; 0 gives a plain rectangular clip.
     */
    private int radius = 0;
    /**
     * Rebuilt on every start(bean) and null until the first item starts, hence the null checks in
     * the title-bar delegates.
     */
    private TitleView titleView;
    /**
     * Value returned by getSpeed; updated by setSpeed and by the bottom bar's speed picker.
     */
    private float currentSpeed = 1.0f;

    /**
     * Each constructor builds the controller, bottom bar and danmaku layer up front. These three
     * are reused for every item, while the title bar is recreated per item.
     */
    public FixdPlayView(Context context) {
        super(context);
        mController = new StandardVideoController(getContext());
        bottomView = new BottomView(getContext());
        danmakuView = new MDanmakuView(getContext());
    }


    public FixdPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mController = new StandardVideoController(getContext());
        bottomView = new BottomView(getContext());
        danmakuView = new MDanmakuView(getContext());
    }

    public FixdPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mController = new StandardVideoController(getContext());
        bottomView = new BottomView(getContext());
        danmakuView = new MDanmakuView(getContext());
    }


    /**
     * Clips every child, including the video surface and overlays, to a rounded rectangle of the
     * measured size before they draw. From Android P the one-argument clipPath intersects the
     * clip; below P the Region.Op.REPLACE overload is used, which the platform still accepts
     * there.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 创建圆角
        Path path = new Path();
        RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        // 设置背景圆角
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        super.dispatchDraw(canvas);
    }


    /**
     * Entry point. Stores the radius, the cache flag and the configuration, then builds everything
     * through fixPlay; openCache must be set first because fixPlay reads it. mContext is taken
     * here, so ad views created later use this view's own context.
     */
    @Override
    public void setData(JSONObject json, boolean isLocal, boolean openCache, int radius) {
        this.radius = radius;
        this.openCache = openCache;
        this.uzContext = json;
        this.mContext = getContext();
        mStyles = uzContext.optJSONArray("styles");
        fixPlay(isLocal);
    }

    /**
     * Reads each option with its default, for example looping off and bars, gestures and buttons
     * on. Precondition: "data" must yield a list that contains "index" (default 0), because
     * mBeans.get throws otherwise. Listeners set here on bottomView and mController stay for the
     * life of the view, since those objects are never recreated.
     */
    public void fixPlay(boolean isLocal) {
        setCacheEnabled(openCache);
        forceDeviceOrientation = uzContext.optBoolean("forceDeviceOrientation", true);
        boolean showBottomProcess = uzContext.optBoolean("showBottomProcess", true);
        boolean showSelect = uzContext.optBoolean("showSelect", true);
        boolean showSpeed = uzContext.optBoolean("showSpeed", true);
        boolean smallGestureSlide = uzContext.optBoolean("smallGestureSlide", true);
        boolean fullGestureSlide = uzContext.optBoolean("fullGestureSlide", true);
        boolean isDrag = uzContext.optBoolean("isDrag", true);
        boolean loop = uzContext.optBoolean("loop", false);
        JSONObject seekbarStyle = uzContext.optJSONObject("seekbarStyle");
        JSONObject fullSmallIcon = uzContext.optJSONObject("fullSmallIcon");
        JSONObject playIcon = uzContext.optJSONObject("playIcon");
        JSONObject lockIcon = uzContext.optJSONObject("lockIcon");
        String shotIcon = uzContext.optString("shotIcon", "");
        String nextIcon = uzContext.optString("nextIcon", "");

        int scaleMode = uzContext.optInt("scaleMode", 0);
        // The scale mode is stored through AssetUtil.getInstance() rather than on this view.
        AssetUtil.getInstance().setScaleMode(scaleMode);


        selectAutoPlay = uzContext.optBoolean("selectAutoPlay", true);
        boolean showShot = uzContext.optBoolean("showShot", true);
        boolean showLock = uzContext.optBoolean("showLock", true);
        String failText = uzContext.optString("failText", "");
        setLooping(loop);//循环播放
        // The list is built once here; isLocal is passed on to ModuleUtil.getfixdList together
        // with the "data" array.
        mBeans = ModuleUtil.getfixdList(uzContext.optJSONArray("data"), isLocal);
        setVideoController(mController);
        mCurPos = uzContext.optInt("index", 0);
        // Picked before mCurPos is advanced at the end. The action listener below captures this
        // item, so its vid and uid stay those of the first item even after others play.
        VideoInfoModel bean = mBeans.get(mCurPos);
        bottomView.mIsShowBottomProgress = showBottomProcess;
        bottomView.setData(mBeans, mCurPos);
        bottomView.setStyles(mStyles);
        bottomView.showSelect(showSelect);
        bottomView.showSpeed(showSpeed);
        bottomView.setIsDrag(isDrag);
        // Negated, matching the value passed to toggleFullScreen later.
        bottomView.setForceDeviceOrientation(!forceDeviceOrientation);
        mController.setLockStyle(lockIcon);
        mController.setShotStyle(shotIcon);
        mController.showShot(showShot);
        mController.showLock(showLock);
        mController.setFailText(failText);
        bottomView.setProgressStyle(seekbarStyle);
        bottomView.setFullStyle(fullSmallIcon);
        bottomView.setPlayStyle(playIcon);
        bottomView.setNextStyle(nextIcon);
        // The bottom bar's picker applies the speed through the controller and records it, so
        // getSpeed returns the same value.
        bottomView.setOnSpeedListener(new BottomView.OnSpeedListener() {
            @Override
            public void onSpeedChange(float speed) {
                currentSpeed = speed;
                mController.setSpeed(speed);
            }
        });

        mController.setEnableInFull(fullGestureSlide);
        mController.setEnableInNormal(smallGestureSlide);
        // Code 1 events carry the playback position under "position". JSON errors are dropped
        // silently, so a failed event does not disturb playback.
        mController.setOnProcessListener(new StandardVideoController.OnProcessListener() {
            @Override
            public void onProcessChanged(int current) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Progress names the item that start(item) last began, whose video plays.
                    jsonObject.put("vid", mPlaying.getVid());
                    jsonObject.put("uid", mPlaying.getUid());
                    jsonObject.put("url", mPlaying.getUrl());
                    jsonObject.put("position", current);
                    jsonObject.put("code", 1);
                    if (listener != null) {
                        listener.onClick(jsonObject);
                    }
                } catch (JSONException e) {
                }
            }
        });
        // Selecting from the list sends a code 11 event with the chosen index. With selectAutoPlay
        // set, it then plays the item through start, which skips the "vad" pre-roll. mCurPos is
        // updated first in both cases, so next() continues after the chosen item even when nothing
        // restarted.
        bottomView.setOnRateSwitchListener(new BottomView.OnRateSwitchListener() {
            @Override
            public void onRateChange(VideoInfoModel bean, int index) {
                mCurPos = index + 1;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("vid", bean.getVid());
                    jsonObject.put("uid", bean.getUid());
                    jsonObject.put("url", bean.getUrl());
                    jsonObject.put("index", index);
                    jsonObject.put("code", 11);
                    if (listener != null) {
                        listener.onClick(jsonObject);
                    }
                } catch (JSONException e) {
                }

                if (selectAutoPlay) {
                    release();
                    mController.removeAllControlComponent();
                    start(bean);
                }
            }
        });
        // Works like list selection, including the mCurPos update, but sends no event.
        bottomView.setOnNextListener(new BottomView.OnNextListener() {
            @Override
            public void onNextChange(VideoInfoModel bean, int index) {
                mCurPos = index + 1;
                if (selectAutoPlay) {
                    release();
                    mController.removeAllControlComponent();
                    start(bean);
                }

            }
        });

        // Bottom-bar action events get the captured item's vid and uid added, then are forwarded.
        bottomView.setOnActionListener(new BottomView.OnActionListener() {
            @Override
            public void onClick(JSONObject json) {
                try {
                    json.put("vid", bean.getVid());
                    json.put("uid", bean.getUid());
                    if (listener != null) {
                        listener.onClick(json);
                    }
                } catch (JSONException e) {
                }
            }
        });
        // Turns the 0-based start index into the index-plus-one form that the navigation methods
        // expect; for example, index 0 becomes 1.
        mCurPos++;
        playStart(bean);
    }

    private AdVideoView adVideoView;

    // 有视频广告时先播放广告，否则直接播放正片
    private void playStart(final VideoInfoModel bean) {
        // The ad plays only when "vad" is non-empty, has "isShow" true and has a non-empty "url";
        // every other case goes straight to start(bean). Defaults are: skip button shown, type
        // "video", duration 10.
        JSONObject adVideo = uzContext.optJSONObject("vad");
        if (adVideo != null && adVideo.length() > 0) {
            boolean isShow = adVideo.optBoolean("isShow", false);
            boolean isShowSkip = adVideo.optBoolean("isShowSkip", true);
            String type = adVideo.optString("type", "video");
            int duration = adVideo.optInt("duration", 10);

            if (isShow) {
                // Any ad view left from an earlier item is released before a new one replaces the
                // field.
                releaseAd();
            }

            if (isShow) {
                String url = adVideo.optString("url", "");
                if (url != null && url.length() > 0) {
                    // Needs mContext from setData, so playStart cannot run before setData.
                    adVideoView = new AdVideoView(mContext);
                    boolean showBack = uzContext.optBoolean("showBack", true);
                    if(showBack){
                        adVideoView.showBack();
                    }
                    // Every path that ends the ad (skip button, completion, onSkip) releases the
                    // player, clears all controller components including this ad view, and calls
                    // start(bean). start's releaseAd then nulls adVideoView, so start() and
                    // pause() reach the item again. Event codes are: 2 click, 14 skip button, 16
                    // complete, 0 back, 12 details, 15 timer; the click, skip and timer events
                    // carry "vad" under "ad1".
                    adVideoView.setListener(new AdVideoView.AdVideoListener() {

                        @Override
                        public void onAdClick() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ad1", adVideo);
                                jsonObject.put("vid", bean.getVid());
                                jsonObject.put("uid", bean.getUid());
                                jsonObject.put("text", "vad点击返回");
                                jsonObject.put("code", 2);

                                if (listener != null) {
                                    listener.onClick(jsonObject);
                                }
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onSkipAd() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ad1", adVideo);
                                jsonObject.put("vid", bean.getVid());
                                jsonObject.put("uid", bean.getUid());
                                jsonObject.put("text", "Skip点击返回");
                                jsonObject.put("code", 14);

                                if (listener != null) {
                                    listener.onClick(jsonObject);
                                }
                            } catch (JSONException e) {
                            }
                            release();
                            mController.removeAllControlComponent();
                            start(bean);
                        }

                        @Override
                        public void onComplete() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("text", "广告播放完成事件");
                                jsonObject.put("code", 16);

                                if (listener != null) {
                                    listener.onClick(jsonObject);
                                }
                            } catch (JSONException e) {
                            }
                            release();
                            mController.removeAllControlComponent();
                            start(bean);
                        }

                        @Override
                        public void onBack() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("text", "返回按钮点击");
                                jsonObject.put("code", 0);

                                if (listener != null) {
                                    listener.onClick(jsonObject);
                                }
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void detail() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("text", "广告详情按钮点击");
                                jsonObject.put("code", 12);

                                if (listener != null) {
                                    listener.onClick(jsonObject);
                                }
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onSkip() {
                            // Ends the ad and starts the item without sending any event.
                            release();
                            mController.removeAllControlComponent();
                            start(bean);
                        }

                        @Override
                        public void onTimeClick() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ad1", adVideo);
                                jsonObject.put("vid", bean.getVid());
                                jsonObject.put("uid", bean.getUid());
                                jsonObject.put("text", "Skip点击返回");
                                jsonObject.put("code", 15);

                                if (listener != null) {
                                    listener.onClick(jsonObject);
                                }
                            } catch (JSONException e) {
                            }
                        }

                    });
                    // The ad view joins the controller as an overlay; removeAllControlComponent in
                    // the end callbacks takes it off again.
                    mController.addControlComponent(adVideoView);
                    adVideoView.play(url, isShowSkip, type, duration);
                } else {
                    start(bean);
                }
            } else {
                start(bean);
            }
        } else {
            start(bean);
        }
    }


    @Override
    public void next() {
        // With several items, plays mBeans.get(mCurPos), the item after the selected one, through
        // playStart so the pre-roll ad can run again. Example with 3 items and mCurPos 2: item 2
        // plays and mCurPos becomes 3; the next call finds 3 > 2 and only shows a toast. A
        // single-item list restarts item 0 and leaves mCurPos unchanged.
        if (mBeans.size() > 1) {
            if (mCurPos <= mBeans.size() - 1) {
                VideoInfoModel bean = mBeans.get(mCurPos);
                // The bottom bar gets the plain 0-based index because mCurPos has not moved yet.
                bottomView.setData(mBeans, mCurPos);
                mCurPos++;
                release();
                mController.removeAllControlComponent();
                playStart(bean);
            } else {
                Toast.makeText(getContext(), "没有下一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            VideoInfoModel bean = mBeans.get(0);
            bottomView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            playStart(bean);
        }
    }

    @Override
    public void prev() {
        // Plays index mCurPos - 2, the item before the selected one, and requires mCurPos of at
        // least 2, so the first item has no predecessor. Example: mCurPos 3 plays item 1 and
        // leaves 2. It calls start directly, so unlike next no "vad" pre-roll is shown.
        if (mBeans.size() > 1) {
            if (mCurPos <= mBeans.size() && mCurPos >= 2) {
                VideoInfoModel bean = mBeans.get(mCurPos - 2);
                bottomView.setData(mBeans, mCurPos - 2);
                mCurPos--;
                release();
                mController.removeAllControlComponent();
                start(bean);
            } else {
                Toast.makeText(getContext(), "没有上一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            VideoInfoModel bean = mBeans.get(0);
            bottomView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            start(bean);
        }
    }


    @Override
    public void playIndex(int index) {
        // In a multi-item list, out-of-range indices are ignored without a toast. A valid index
        // sets mCurPos to index + 1; for example, index 0 gives 1. With one item, index is ignored
        // and item 0 restarts.
        if (mBeans.size() > 1) {
            if (mCurPos <= mBeans.size() && index >= 0 && index < mBeans.size()) {
                VideoInfoModel bean = mBeans.get(index);
                bottomView.setData(mBeans, index);
                mCurPos = index + 1;
                release();
                mController.removeAllControlComponent();
                playStart(bean);
            }
        } else {
            VideoInfoModel bean = mBeans.get(0);
            bottomView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            playStart(bean);
        }
    }

    /** Releases the ad player and forgets it, so start() and pause() reach the item alone. */
    private void releaseAd() {
        if (adVideoView != null) {
            adVideoView.release();
            adVideoView = null;
        }
    }

    /**
     * 设置默认配置
     *
     * @param bean 当前播放的视频
     */
    private void start(final VideoInfoModel bean) {
        // The ad is over once the item is set up.
        releaseAd();
        mPlaying = bean;
        // Overlays are added in this order: optional image ad, danmaku layer, then the title and
        // bottom bars through addDefaultControlComponent. This method only adds components, so
        // callers that switch items remove the previous ones first.
        boolean autoPlay = uzContext.optBoolean("autoPlay", true);
        boolean showKipe = uzContext.optBoolean("showKipe", false);

        JSONObject adImage = uzContext.optJSONObject("ad");
        // An "ad" object with "isShow" true adds a clickable image overlay; a click sends code 3
        // with the object under "ad".
        if (adImage != null && adImage.length() > 0) {
            if (adImage.optBoolean("isShow", false)) {
                AdImageView adImageView = new AdImageView(mContext);
                adImageView.setAdImage(adImage);
                adImageView.setListener(new AdImageView.AdImageListener() {
                    @Override
                    public void onAdClick() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("text", " 点击返回");
                            jsonObject.put("vid", bean.getVid());
                            jsonObject.put("uid", bean.getUid());
                            jsonObject.put("ad", adImage);
                            jsonObject.put("code", 3);

                            if (listener != null) {
                                listener.onClick(jsonObject);
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
                mController.addControlComponent(adImageView);
            }
        }

        final String title = bean.getTitle();
        final boolean islive = bean.isLive();
        String path = bean.getUrl();
        //头部View
        titleView = new TitleView(getContext());
        titleView.setTitle(title);
        // Close and skip clicks are forwarded to the inherited skipListener only when one is set.
        titleView.setOnSkipListener(new TitleView.OnSkipListener() {
            @Override
            public void onCloseClick() {
                if (skipListener != null) {
                    skipListener.onCloseClick();

                }
            }

            @Override
            public void onSkipClick() {
                if (skipListener != null) {
                    skipListener.onSkipClick();
                }
            }
        });

        titleView.setLoopState(mIsLooping);
        titleView.setScreenType(mCurrentScreenScaleType);
        titleView.setLoopListener(new TitleView.LoopListener() {
            @Override
            public void onClick(boolean isLoop) {
                // The title bar's loop toggle changes looping on this player directly.
                setLooping(isLoop);
            }
        });

        //底部按钮
        bottomView.setDunListener(new BottomView.DanmakuListener() {
            @Override
            public void onClick(boolean isOpen) {
                // This listener is replaced on every start, so the code 5 event reports the item
                // now playing. Opening shows both the danmaku layer and the bottom bar's panel;
                // closing hides both.
                if (isOpen) {
                    danmakuView.show();
                    bottomView.showPan();
                } else {
                    danmakuView.hide();
                    bottomView.hidePan();
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("text", "弹幕开启状态");
                    jsonObject.put("vid", bean.getVid());
                    jsonObject.put("uid", bean.getUid());
                    jsonObject.put("isOpen", isOpen);
                    jsonObject.put("code", 5);

                    if (listener != null) {
                        listener.onClick(jsonObject);
                    }
                } catch (JSONException e) {
                }
            }
        });
        mController.showKipe(showKipe);
        mController.addControlComponent(danmakuView);

        // The configuration, the item and the event listener are passed on, so the controller can
        // read options and send events itself.
        mController.addDefaultControlComponent(titleView, islive, bottomView, uzContext, bean, listener);
        boolean hideControl = uzContext.optBoolean("hideControl", false);
        // The two bars are removed only after being added, which leaves the ads and the danmaku
        // layer in place.
        if (hideControl) {
            mController.removeControlComponent(bottomView);
            mController.removeControlComponent(titleView);
        }

        // Headers from the item, when present, are sent with the URL.
        if (bean.getHeaders() != null) {
            setUrl(path, bean.getHeaders());
        } else {
            setUrl(path);
        }

        // With "autoPlay" false, the URL is only set and playback waits for start(). releaseAd at
        // the top has already nulled adVideoView, so start() here reaches super.start().
        if (autoPlay) {
            start();
        }
    }


    @Override
    public void openDanmaku() {
        // Goes through the bottom bar's toggle rather than calling danmakuView directly.
        bottomView.dunmakuClick(true);
    }

    @Override
    public void closeDanmaku() {
        bottomView.dunmakuClick(false);
    }

    /**
     * 添加弹幕
     */
    @Override
    public void addDanmaku(String text, boolean isSelf) {
        if (danmakuView != null) {
            danmakuView.addDanmaku(text, isSelf);
        }
    }

    // 增加多个弹幕
    @Override
    public void addDanmakus(JSONArray danmuArr) {
        if (danmakuView != null) {
            danmakuView.addDanmakus(danmuArr);
        }
    }

    @Override
    public void addVipView() {
        bottomView.showVipView();
    }

    @Override
    public void removeVipView() {
        bottomView.hideVipView();

    }


    @Override
    public void enterFullScreen() {
        // Acts only when not already in full screen, and passes the same negated orientation flag
        // as at setup.
        if (bottomView != null && !isFullScreen()) {
            bottomView.toggleFullScreen(!forceDeviceOrientation);
        }
    }

    @Override
    public void exitFullScreen() {
        if (bottomView != null && isFullScreen()) {
            bottomView.toggleFullScreen(!forceDeviceOrientation);
        }
    }

    @Override
    public void pause() {
        // Pauses both the item and any pre-roll ad still held.
        super.pause();
        if (adVideoView != null) {
            adVideoView.pause();
        }
    }

    @Override
    public void start() {
        // During the pre-roll ad only the ad resumes; the item starts when the ad ends.
        if (adVideoView != null) {
            adVideoView.start();
        } else {
            super.start();
        }
    }

    @Override
    public void skip() {
        // Only affects a pre-roll ad; without an ad view it does nothing.
        if (adVideoView != null) {
            adVideoView.skip();
        }
    }


    @Override
    public void clean() {
        // Everything is released, including the ad view. adVideoView itself is left set, so
        // later start() and pause() calls still reach it.
        if (adVideoView != null) {
            adVideoView.release();
        }
        if (bottomView != null) {
            bottomView.release();
        }
        // The order is: release the ad and bottom bar, pause (which still reaches the released ad
        // view), then release the player.
        pause();
        release();
    }

    @Override
    public void updateData(int index, VideoInfoModel model) {
        // Replaces in place and ignores indices past the end. Example: with 3 items, index 3 gives
        // 2 >= 3, which is false, so nothing changes.
        if (mBeans.size() - 1 >= index) {
            mBeans.set(index, model);
        }
    }

    @Override
    public void updateAll(List<VideoInfoModel> datas) {
        // The list is replaced by reference, and mCurPos is left unchanged. The bottom bar takes
        // it too, marking the playing index, or the last entry when the list is now shorter.
        this.mBeans = datas;
        // Example: mCurPos 5 with a new 3-item list marks index 2.
        bottomView.setData(mBeans, Math.min(mCurPos, mBeans.size()) - 1);
    }

    @Override
    public void addComponent(JSONObject com) {
        if (bottomView != null) {
            try {
                // JSON errors raised by the bottom bar are dropped silently.
                bottomView.addComponent(com);
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public boolean isLock() {
        if (mController != null) {
            // Reports the controller's lock state.
            return mController.isLocked();
        }
        return false;
    }

    @Override
    public void showSelectView() {
        if (bottomView != null) {
            bottomView.showSelectView();
        }
    }

    @Override
    public void showDlnaView() {
        if (titleView != null) {
            titleView.showDlnaView();
        }
    }

    @Override
    public void showSpeedView() {
        if (bottomView != null) {
            bottomView.showSpeedView();
        }
    }

    @Override
    public void showDlnaControlView() {
        if (mController != null) {
            mController.showDlnaControlView();
        }
    }

    @Override
    public void showUserLabel() {
        if (titleView != null) {
            titleView.showUserLabel();
        }
    }

    @Override
    public void hideUserLabel() {
        if (titleView != null) {
            titleView.hideUserLabel();
        }
    }

    @Override
    public void addUser(User user) {
        if (titleView != null) {
            titleView.addUser(user);
        }
    }

    @Override
    public void updateUsers(List<User> user) {
        if (titleView != null) {
            titleView.updateUsers(user);
        }
    }

    @Override
    public void updateMine(String name, String icon) {
        if (titleView != null) {
            titleView.updateMine(name, icon);
        }
    }

    @Override
    public void showTime() {
        if (titleView != null) {
            titleView.showTime();
        }
    }

    @Override
    public void updateTime(String time, String kll) {
        // Both values go to the title bar, the time and the second string separately.
        if (titleView != null) {
            titleView.updateTime(time);
            titleView.updateKLL(kll);
        }
    }

    @Override
    public void clearDanmaku() {
        if (danmakuView != null) {
            danmakuView.removeAllDanmakus(true);
        }
    }

    @Override
    public JSONObject getCurrentItem() {
        // Reads mCurPos - 1 as the selected index; for example, mCurPos 3 gives "currentIndex" 2.
        // After a selection made without selectAutoPlay, this reports the selected item rather
        // than the playing one.
        JSONObject jsonObject = new JSONObject();
        try {
            VideoInfoModel bean = mBeans.get(mCurPos - 1);
            jsonObject.put("currentIndex", mCurPos - 1);
            jsonObject.put("vid", bean.getVid());
            jsonObject.put("url", bean.getUrl());
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public void replay() {
        // Restarts the selected item through playIndex, so the "vad" pre-roll plays again; in a
        // single-item list, item 0 restarts.
        playIndex(mCurPos - 1);
    }

    @Override
    public void dlnaStop() {
        if (mController != null) {
            mController.dlnaStop();
        }
    }

    @Override
    public void enterTinyWindow() {
        if (titleView != null) {
            titleView.enterTinyWindow();
        }
        if (bottomView != null) {
            // The tiny window drops the bottom bar completely; exitTinyWindow makes it visible
            // again.
            bottomView.setVisibility(GONE);
        }
    }

    @Override
    public void exitTinyWindow() {
        if (titleView != null) {
            titleView.exitTinyWindow();
        }
        if (bottomView != null) {
            bottomView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setSpeed(float speed) {
        // Keeps currentSpeed in step with what was applied, because getSpeed returns this cached
        // value instead of asking the player.
        super.setSpeed(speed);
        currentSpeed = speed;
    }

    @Override
    public float getSpeed() {
        return currentSpeed;
    }
}
