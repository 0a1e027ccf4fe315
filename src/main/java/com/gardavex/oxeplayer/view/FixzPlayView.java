/*
 * Turns the IjkVideoView player into a playlist player driven by one JSON configuration object.
 * setData stores the options and calls fixPlay, which builds the playlist, sets up the controller,
 * bottom bar and danmaku overlay, and plays the item at "index". Playback then goes through
 * playStart, which may run a video pre-roll first, and start, which adds the per-item controls and
 * sets the URL. User actions and ad events reach the inherited listener as JSONObjects with a
 * numeric "code", such as 1 for progress, 11 for a list pick and 20 for playback start. mCurPos
 * holds one past the index of the chosen item, and next, prev, playIndex, replay and
 * getCurrentItem all rely on that. While a pre-roll is held in adVideoView, start, pause and skip
 * act on the ad rather than the item.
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

import com.gardavex.oxeplayer.ijk.IjkVideoView;
import com.gardavex.oxeplayer.util.AssetUtil;
import com.gardavex.oxeplayer.util.ModuleUtil;
import com.gardavex.oxeplayer.view.component.AdImageView;
import com.gardavex.oxeplayer.view.component.AdVideoView;
import com.gardavex.oxeplayer.view.component.BottomView;
import com.gardavex.oxeplayer.view.component.MDanmakuView;
import com.gardavex.oxeplayer.view.component.TitleView;
import com.ox.player.exo.player.User;
import com.ox.player.exo.player.VideoInfoModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each of the three constructors builds the same controller, bottom bar and danmaku view once. The
 * view keeps those instances and adds them to the controller again each time start sets up an
 * item.
 */
public class FixzPlayView extends IjkVideoView {
    private BottomView bottomView;
    /**
     * Corner radius in pixels that dispatchDraw clips to. It stays 0, which gives square corners,
     * until setData supplies a value.
     */
    private int radius = 0;
    private StandardVideoController mController;
    private Context mContext;
    private MDanmakuView danmakuView;
    /**
     * The "styles" array from the configuration, passed unchanged to the bottom bar.
     */
    private JSONArray mStyles;
    /**
     * When true, a pick from the bottom bar's list or its next control releases the current item
     * and starts the picked one at once.
     */
    private boolean selectAutoPlay;
    /**
     * Read from "forceDeviceOrientation" (default true). The bottom bar receives the inverted
     * value, both during setup and on every full-screen toggle.
     */
    private boolean forceDeviceOrientation;
    /**
     * Configuration given to setData. fixPlay, playStart and start read their options from it on
     * each call, so it must be set before any of them runs.
     */
    private JSONObject uzContext;
    private boolean openCache;
    /**
     * The active video pre-roll, or null. While it is non-null, start, pause and skip act on the
     * ad instead of the item.
     */
    private AdVideoView adVideoView;
    /**
     * Speed reported by getSpeed. It is updated by setSpeed and by the bottom bar's speed
     * listener, which sets the controller's speed directly instead of calling setSpeed.
     */
    private float currentSpeed = 1f;



    public FixzPlayView(Context context) {
        super(context);
        mController = new StandardVideoController(getContext());
        bottomView = new BottomView(getContext());
        danmakuView = new MDanmakuView(getContext());
    }

    public FixzPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mController = new StandardVideoController(getContext());
        bottomView = new BottomView(getContext());
        danmakuView = new MDanmakuView(getContext());
    }

    public FixzPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mController = new StandardVideoController(getContext());
        bottomView = new BottomView(getContext());
        danmakuView = new MDanmakuView(getContext());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Builds a rounded rectangle over the measured size on each draw and clips to it before
        // the children draw, so the video surface and every control share the same corners. With
        // radius 0 the clip is just the view's bounds.
        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // From API 28 the single-argument clipPath is used, which intersects with the current
        // clip. Older releases use the Region.Op.REPLACE form, which that API level deprecates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(clipPath);
        } else {
            //noinspection deprecation
            canvas.clipPath(clipPath, Region.Op.REPLACE);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void setData(JSONObject uzContext, boolean isLocal, boolean openCache, int radius) {
        setEnableAccurateSeek(true);//设置精确seek
        this.radius = radius;
        this.openCache = openCache;
        this.uzContext = uzContext;
        // mContext has to be set before fixPlay runs, because playStart builds the ad view from
        // it.
        mContext = getContext();
        mStyles = uzContext.optJSONArray("styles");
        // fixPlay reads every option from uzContext, so the assignments above must come first.
        // fixPlay also hands the first item to the player, so setCacheEnabled runs only after
        // that.
        fixPlay(isLocal);
        setCacheEnabled(openCache);
    }

    /**
     * The playlist. fixPlay builds it, updateAll replaces it and updateData swaps single entries
     * in place.
     */
    private List<VideoInfoModel> mBeans;
    /**
     * One past the index of the chosen item. For example, with "index" 2, fixPlay plays
     * mBeans.get(2) and leaves mCurPos at 3, so next then reads mBeans.get(3).
     */
    private int mCurPos;
    /**
     * The item that start last set up. It keeps that value while a video pre-roll plays ahead of
     * the next item.
     */
    private VideoInfoModel mPlaying;

    /**
     * Reads its options with defaults: most flags default to true, "loop" to false and "scaleMode"
     * to 0. It then builds the playlist, sets up the bottom bar and controller, registers their
     * listeners and finally plays the configured item.
     */
    public void fixPlay(boolean isLocal) {
        forceDeviceOrientation = uzContext.optBoolean("forceDeviceOrientation", true);
        boolean showBottomProcess = uzContext.optBoolean("showBottomProcess", true);
        boolean showSelect = uzContext.optBoolean("showSelect", true);
        boolean showSpeed = uzContext.optBoolean("showSpeed", true);
        boolean smallGestureSlide = uzContext.optBoolean("smallGestureSlide", true);
        boolean fullGestureSlide = uzContext.optBoolean("fullGestureSlide", true);
        boolean loop = uzContext.optBoolean("loop", false);
        int scaleMode = uzContext.optInt("scaleMode", 0);
        // The scale mode is stored in the shared AssetUtil instance, not on this view.
        AssetUtil.getInstance().setScaleMode(scaleMode);
        selectAutoPlay = uzContext.optBoolean("selectAutoPlay", true);
        JSONObject seekbarStyle = uzContext.optJSONObject("seekbarStyle");
        JSONObject fullSmallIcon = uzContext.optJSONObject("fullSmallIcon");
        JSONObject playIcon = uzContext.optJSONObject("playIcon");
        JSONObject lockIcon = uzContext.optJSONObject("lockIcon");
        String shotIcon = uzContext.optString("shotIcon", "");
        String nextIcon = uzContext.optString("nextIcon", "");
        boolean showShot = uzContext.optBoolean("showShot", true);
        boolean showLock = uzContext.optBoolean("showLock", true);
        String failText = uzContext.optString("failText", "");
        setLooping(loop);
        // The list returned here is the one that next(), prev(), playIndex() and the bottom bar
        // all index into. updateAll() later hands its new list to bottomView too.
        mBeans = ModuleUtil.getfixdList(uzContext.optJSONArray("data"), isLocal);
        // The controller is attached here, before start adds any component to it.
        setVideoController(mController);
        // The configured index picks the first item. The captured bean is used both by the action
        // listener below and by the first playStart.
        mCurPos = uzContext.optInt("index", 0);
        VideoInfoModel bean = mBeans.get(mCurPos);
        bottomView.mIsShowBottomProgress = showBottomProcess;
        bottomView.setData(mBeans, mCurPos);
        bottomView.setStyles(mStyles);
        bottomView.showSelect(showSelect);
        bottomView.showSpeed(showSpeed);
        mController.setEnableInFull(fullGestureSlide);
        mController.setEnableInNormal(smallGestureSlide);
        mController.setLockStyle(lockIcon);
        mController.setShotStyle(shotIcon);
        mController.showShot(showShot);
        mController.showLock(showLock);
        mController.setFailText(failText);
        bottomView.setForceDeviceOrientation(!forceDeviceOrientation);
        bottomView.setProgressStyle(seekbarStyle);
        bottomView.setFullStyle(fullSmallIcon);
        bottomView.setPlayStyle(playIcon);
        bottomView.setNextStyle(nextIcon);
        // Speed changes from the bottom bar go straight to the controller. They are also recorded
        // in currentSpeed so that getSpeed reports them.
        bottomView.setOnSpeedListener(new BottomView.OnSpeedListener() {
            @Override
            public void onSpeedChange(float speed) {
                currentSpeed = speed;
                mController.setSpeed(speed);
            }
        });
        // Each progress tick from the controller becomes a code 1 event carrying the reported
        // position.
        mController.setOnProcessListener(new StandardVideoController.OnProcessListener() {
            @Override
            public void onProcessChanged(int position) {
                try {
                    JSONObject json = new JSONObject();
                    // Progress names the item that start(item) last began, whose video plays.
                    json.put("vid", mPlaying.getVid());
                    json.put("uid", mPlaying.getUid());
                    json.put("url", mPlaying.getUrl());
                    json.put("position", position);
                    json.put("code", 1);
                    if (listener != null) {
                        listener.onClick(json);
                    }
                } catch (JSONException e) {
                }
            }
        });
        // For a list pick, mCurPos becomes position + 1 to keep the one-past rule, and a code 11
        // event is sent. The item then starts through start, so no video pre-roll plays. For
        // example, picking position 4 sets mCurPos to 5, so next reads index 5. mCurPos moves even
        // when selectAutoPlay is false.
        bottomView.setOnRateSwitchListener(new BottomView.OnRateSwitchListener() {
            @Override
            public void onRateChange(VideoInfoModel videoInfoModel, int position) {
                mCurPos = position + 1;
                try {
                    JSONObject json = new JSONObject();
                    json.put("vid", videoInfoModel.getVid());
                    json.put("uid", videoInfoModel.getUid());
                    json.put("url", videoInfoModel.getUrl());
                    json.put("index", position);
                    json.put("code", 11);
                    if (listener != null) {
                        listener.onClick(json);
                    }
                } catch (JSONException e) {
                }
                if (selectAutoPlay) {
                    release();
                    mController.removeAllControlComponent();
                    start(videoInfoModel);
                }
            }
        });
        // The bottom bar's next control supplies both the item and its index. It is handled like a
        // list pick, except that no event is reported.
        bottomView.setOnNextListener(new BottomView.OnNextListener() {
            @Override
            public void onNextChange(VideoInfoModel videoInfoModel, int position) {
                mCurPos = position + 1;
                if (selectAutoPlay) {
                    release();
                    mController.removeAllControlComponent();
                    start(videoInfoModel);
                }
            }
        });
        bottomView.setOnActionListener(new BottomView.OnActionListener() {
            @Override
            public void onClick(JSONObject json) {
                try {
                    // This uses the item captured when fixPlay ran, not the item currently
                    // playing. Any vid/uid already in `json` is overwritten.
                    json.put("vid", bean.getVid());
                    json.put("uid", bean.getUid());
                    if (listener != null) {
                        listener.onClick(json);
                    }
                } catch (JSONException e) {
                }
            }
        });
        // Moves mCurPos to one past the starting index before playback begins, which is what next,
        // prev and playIndex expect.
        mCurPos++;
        // Uses playStart rather than start, so a video pre-roll can come before the first item.
        playStart(bean);
    }

    /**
     * A pre-roll from "vad" runs only when that object is non-empty, "isShow" is true and "url" is
     * non-empty. Every other case calls start(bean) at once. The defaults given to the ad view are
     * skip shown, type "video" and duration 10.
     */
    private void playStart(VideoInfoModel bean) {
        JSONObject adVideo = uzContext.optJSONObject("vad");
        if (adVideo != null && adVideo.length() > 0) {
            boolean isShow = adVideo.optBoolean("isShow", false);
            boolean isShowSkip = adVideo.optBoolean("isShowSkip", true);
            String type = adVideo.optString("type", "video");
            int duration = adVideo.optInt("duration", 10);
            if (isShow) {
                // Drops any earlier pre-roll, so only one ad view exists and start, pause and skip
                // reach the new one.
                releaseAd();
                String url = adVideo.optString("url", "");
                if (url != null) {
                    if (url.length() > 0) {
                        adVideoView = new AdVideoView(mContext);
                        // The back button on the ad follows the top-level "showBack" flag, not a
                        // flag inside the ad object.
                        boolean showBack = uzContext.optBoolean("showBack", true);
                        if (showBack) {
                            adVideoView.showBack();
                        }
                        // Three callbacks end the ad: onSkipAd, onSkip and onComplete. Each
                        // releases the player, clears the controller's components and calls
                        // start(bean), which adds them again. The other callbacks only report
                        // events.
                        adVideoView.setListener(new AdVideoView.AdVideoListener() {
                            @Override
                            public void onAdClick() {
                                // Code 2 reports a click on the ad, carrying the whole ad
                                // configuration under "ad1" and the ids of the item that is
                                // waiting to play.
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("ad1", adVideo);
                                    json.put("vid", bean.getVid());
                                    json.put("uid", bean.getUid());
                                    json.put("text", "vad点击返回");
                                    json.put("code", 2);
                                    if (listener != null) {
                                        listener.onClick(json);
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void onSkipAd() {
                                // The code 14 event goes out before the ad is left, so the
                                // listener sees it before the item starts.
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("ad1", adVideo);
                                    json.put("vid", bean.getVid());
                                    json.put("uid", bean.getUid());
                                    json.put("text", "Skip点击返回");
                                    json.put("code", 14);
                                    if (listener != null) {
                                        listener.onClick(json);
                                    }
                                } catch (JSONException e) {
                                }
                                release();
                                mController.removeAllControlComponent();
                                start(bean);
                            }

                            @Override
                            public void onComplete() {
                                release();
                                mController.removeAllControlComponent();
                                start(bean);
                            }

                            @Override
                            public void onBack() {
                                // The back and detail events carry only text and a code (0 and
                                // 12), with no item ids.
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("text", "返回按钮点击");
                                    json.put("code", 0);
                                    if (listener != null) {
                                        listener.onClick(json);
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void detail() {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("text", "广告详情按钮点击");
                                    json.put("code", 12);
                                    if (listener != null) {
                                        listener.onClick(json);
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void onSkip() {
                                release();
                                mController.removeAllControlComponent();
                                start(bean);
                            }

                            @Override
                            public void onTimeClick() {
                                // Code 15 carries the same fields as the skip event but leaves the
                                // ad running.
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("ad1", adVideo);
                                    json.put("vid", bean.getVid());
                                    json.put("uid", bean.getUid());
                                    json.put("text", "Skip点击返回");
                                    json.put("code", 15);
                                    if (listener != null) {
                                        listener.onClick(json);
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        });
                        // The ad view is added to whatever the controller already holds. next and
                        // playIndex clear the components before calling playStart.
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
        } else {
            start(bean);
        }

    }

    /**
     * Plays the item at mCurPos, which is the one after the playing item, and then advances
     * mCurPos. For example, with five items and item 2 playing, mCurPos is 3, so item 3 plays and
     * mCurPos becomes 4. With item 4 playing, mCurPos is 5, which is above size - 1 = 4, so only a
     * toast appears. A one-item list restarts item 0 and leaves mCurPos unchanged.
     */
    @Override
    public void next() {
        if (mBeans.size() > 1) {
            if (mCurPos <= mBeans.size() - 1) {
                VideoInfoModel videoInfoModel = mBeans.get(mCurPos);
                bottomView.setData(mBeans, mCurPos);
                mCurPos = mCurPos + 1;
                release();
                mController.removeAllControlComponent();
                playStart(videoInfoModel);
            } else {
                Toast.makeText(getContext(), "没有下一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            VideoInfoModel videoInfoModel = mBeans.get(0);
            bottomView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            playStart(videoInfoModel);
        }

    }

    /**
     * Steps back one item and calls start directly, so unlike next it plays no video pre-roll. For
     * example, mCurPos 4 (item 3 playing) plays item 2 and sets mCurPos to 3. At item 0, mCurPos
     * is 1 and 1 - 2 is negative, so a toast appears instead.
     */
    @Override
    public void prev() {
        if (mBeans.size() > 1) {
            // mCurPos is one past the playing index, so the previous item is at mCurPos - 2
            if ((mCurPos <= mBeans.size()) && (mCurPos - 2 >= 0)) {
                VideoInfoModel videoInfoModel = mBeans.get(mCurPos - 2);
                bottomView.setData(mBeans, mCurPos - 2);
                mCurPos = mCurPos - 1;
                release();
                mController.removeAllControlComponent();
                start(videoInfoModel);
            } else {
                Toast.makeText(getContext(), "没有上一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            VideoInfoModel videoInfoModel = mBeans.get(0);
            bottomView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            start(videoInfoModel);
        }
    }

    /**
     * Plays the given index through playStart, so a pre-roll can run. An index outside 0 to size -
     * 1 is ignored without any message. A one-item list replays item 0 whatever index is passed.
     */
    @Override
    public void playIndex(int index) {
        if (mBeans.size() > 1) {
            if ((mCurPos <= mBeans.size()) && (index >= 0) && (index < mBeans.size())) {
                VideoInfoModel videoInfoModel = mBeans.get(index);
                bottomView.setData(mBeans, index);
                // For example, playIndex(2) sets mCurPos to 3, so a following next plays index 3.
                mCurPos = index + 1;
                release();
                mController.removeAllControlComponent();
                playStart(videoInfoModel);
            }
        } else {
            VideoInfoModel videoInfoModel = mBeans.get(0);
            bottomView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            playStart(videoInfoModel);
        }
    }

    /**
     * start builds a new title bar for each item. The title-bar methods below reach only the
     * latest one and do nothing before the first item starts.
     */
    private TitleView titleView;

    /** Releases the ad player and forgets it, so start() and pause() reach the item alone. */
    private void releaseAd() {
        if (adVideoView != null) {
            adVideoView.release();
            adVideoView = null;
        }
    }

    /**
     * Sets up one item in this order: an optional image ad from "ad", a new title bar, the danmaku
     * toggle, then the shared danmaku view, title and bottom bar. It then sets the URL and, when
     * "autoPlay" (default true) holds, starts playback and sends a code 20 event.
     */
    private void start(VideoInfoModel model) {
        // The ad is over once the item is set up.
        releaseAd();
        mPlaying = model;
        boolean autoPlay = uzContext.optBoolean("autoPlay", true);
        JSONObject adImage = uzContext.optJSONObject("ad");
        if (adImage != null && adImage.length() > 0) {
            boolean isShow = adImage.optBoolean("isShow", false);
            if (isShow) {
                // A new image ad view is created on each start. Code 3 reports its clicks, with
                // the ad configuration under "ad".
                AdImageView adView = new AdImageView(mContext);
                adView.setAdImage(adImage);
                adView.setListener(new AdImageView.AdImageListener() {
                    @Override
                    public void onAdClick() {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("text", " 点击返回");
                            json.put("vid", model.getVid());
                            json.put("uid", model.getUid());
                            json.put("ad", adImage);
                            json.put("code", 3);
                            if (listener != null) {
                                listener.onClick(json);
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
                mController.addControlComponent(adView);
            }
        }
        String title = model.getTitle();
        boolean isLive = model.isLive();
        String url = model.getUrl();
        // The new title bar takes the loop state and screen-scale type from the inherited fields,
        // so it matches the player. Its loop toggle calls setLooping directly.
        titleView = new TitleView(getContext());
        titleView.setTitle(title);
        // Close and skip clicks are passed to skipListener only when one is set.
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
                setLooping(isLoop);
            }
        });
        // The danmaku toggle is registered again for each item, so its code 5 event names the item
        // now starting. It shows or hides both the overlay and the bottom bar's panel together.
        bottomView.setDunListener(new BottomView.DanmakuListener() {
            @Override
            public void onClick(boolean state) {
                if (state) {
                    danmakuView.show();
                    bottomView.showPan();
                } else {
                    danmakuView.hide();
                    bottomView.hidePan();
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("text", "弹幕开启状态");
                    json.put("vid", model.getVid());
                    json.put("uid", model.getUid());
                    json.put("isOpen", state);
                    json.put("code", 5);
                    if (listener != null) {
                        listener.onClick(json);
                    }
                } catch (JSONException e) {
                }
            }
        });
        mController.addControlComponent(danmakuView);
        // The item, the configuration and the listener go to the controller together with the
        // title and bottom bars, after the danmaku view has been added.
        mController.addDefaultControlComponent(titleView, isLive, bottomView, uzContext, model, listener);
        // With "hideControl" true, every component just added is removed again, including any
        // image ad, which leaves the bare video.
        boolean hideControl = uzContext.optBoolean("hideControl", false);
        if (hideControl) {
            mController.removeAllControlComponent();
        }
        // The item's headers are passed to the player only when the item has them.
        if (model.getHeaders() != null) {
            setUrl(url, model.getHeaders());
        } else {
            setUrl(url);
        }
        if (autoPlay) {
            // releaseAd cleared adVideoView at the top of this method, so this start call reaches
            // the player itself and not an ad.
            start();
            try {
                JSONObject json = new JSONObject();
                json.put("text", "开始播放");
                json.put("vid", model.getVid());
                json.put("uid", model.getUid());
                json.put("code", 20);
                if (listener != null) {
                    listener.onClick(json);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Goes through the bottom bar's danmaku click handling instead of showing the overlay
     * directly. closeDanmaku does the same with false.
     */
    @Override
    public void openDanmaku() {
        bottomView.dunmakuClick(true);
    }

    @Override
    public void closeDanmaku() {
        bottomView.dunmakuClick(false);
    }

    @Override
    public void addDanmaku(String text, boolean isSelf) {
        if (danmakuView != null) {
            danmakuView.addDanmaku(text, isSelf);
        }
    }

    @Override
    public void addDanmakus(JSONArray danmakus) {
        if (danmakuView != null) {
            danmakuView.addDanmakus(danmakus);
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

    /**
     * Calls toggleFullScreen only when the view is not already full screen. exitFullScreen does so
     * only when it is, and both pass the inverted forceDeviceOrientation, as fixPlay does.
     */
    @Override
    public void enterFullScreen() {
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

    /**
     * super.pause always runs. During a pre-roll the ad is paused as well.
     */
    @Override
    public void pause() {
        super.pause();
        if (adVideoView != null) {
            adVideoView.pause();
        }
    }

    /**
     * During a pre-roll only the ad player resumes; the item starts when the ad ends.
     */
    @Override
    public void start() {
        if (adVideoView != null) {
            adVideoView.start();
        } else {
            super.start();
        }
    }

    /**
     * Does nothing when no pre-roll is active.
     */
    @Override
    public void skip() {
        if (adVideoView != null) {
            adVideoView.skip();
        }
    }

    /**
     * The ad player is released but the field is kept. A later start() or pause() still calls into
     * that released ad view until playStart replaces it or the item starts.
     */
    @Override
    public void clean() {
        if (adVideoView != null) {
            adVideoView.release();
        }
        pause();
        release();
    }

    @Override
    public void updateData(int index, VideoInfoModel bean) {
        // Only indexes up to size - 1 are replaced. The list size stays the same, so mCurPos keeps
        // its meaning.
        if (mBeans.size() - 1 >= index) {
            mBeans.set(index, bean);
        }
    }

    /**
     * The bottom bar takes the new list too, marking the playing index, or the last entry when
     * the list is now shorter.
     */
    @Override
    public void updateAll(List<VideoInfoModel> data) {
        mBeans = data;
        // For example, with mCurPos 6 and a new list of 4 items, index min(6, 4) - 1 = 3 is
        // marked, and mCurPos itself stays at 6.
        bottomView.setData(mBeans, Math.min(mCurPos, mBeans.size()) - 1);
    }

    @Override
    public void addComponent(JSONObject bean){
        if(bottomView!=null){
            // A JSON error while adding the component is caught and ignored.
            try {
                bottomView.addComponent(bean);
            } catch (JSONException e) {
            }
        }
    }
    @Override
    public boolean isLock(){
        // The lock state comes from the controller, which every constructor creates.
        if(mController!=null){
            return mController.isLocked();
        }
        return false;
    }

    @Override
    public void showSelectView(){
        if(bottomView!=null){
            bottomView.showSelectView();
        }
    }
    @Override
    public void showDlnaView(){
        if(titleView!=null){
            titleView.showDlnaView();
        }
    }
    @Override
    public void showSpeedView(){
        if(bottomView!=null){
            bottomView.showSpeedView();
        }
    }
    @Override
    public void showUserLabel(){
        if(titleView!=null){
            titleView.showUserLabel();
        }
    }
    @Override
    public void showDlnaControlView(){
        if(mController!=null){
            mController.showDlnaControlView();
        }
    }
    @Override
    public void hideUserLabel(){
        if(titleView!=null){
            titleView.hideUserLabel();
        }
    }
    @Override
    public void addUser(User user){
        if(titleView!=null){
            titleView.addUser(user);
        }
    }
    @Override
    public void updateUsers(List<User> users){
        if(titleView!=null){
            titleView.updateUsers(users);
        }
    }
    @Override
    public void updateMine(String name,String icon){
        if(titleView!=null){
            titleView.updateMine(name,icon);
        }
    }
    @Override
    public void showTime(){
        if(titleView!=null){
            titleView.showTime();
        }
    }
    @Override
    public void updateTime(String time,String kll){
        // The time text and the second value go to the title bar together, in that order.
        if(titleView!=null){
            titleView.updateTime(time);
            titleView.updateKLL(kll);
        }
    }
    @Override
    public void clearDanmaku(){
        if(danmakuView!=null){
            danmakuView.removeAllDanmakus(true);
        }
    }

    /**
     * The playing item sits at mCurPos - 1, since mCurPos is one past it.
     */
    @Override
    public JSONObject getCurrentItem(){
        JSONObject json = new JSONObject();
        try {
            // For example, with mCurPos 3 this returns index 2 with that item's vid and url. If a
            // JSON error occurs, the object is returned partly filled.
            VideoInfoModel model = mBeans.get(mCurPos - 1);
            json.put("currentIndex",mCurPos - 1);
            json.put("vid", model.getVid());
            json.put("url", model.getUrl());
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * mCurPos is one past the playing index, so the playing item is mCurPos - 1.
     */
    @Override
    public void replay() {
        // Goes through playIndex, so the item is prepared again and any configured pre-roll plays
        // again.
        playIndex(mCurPos - 1);
    }

    @Override
    public void dlnaStop() {
        if(mController!=null){
            mController.dlnaStop();
        }
    }

    @Override
    public void enterTinyWindow(){
        // Tiny-window mode tells the title bar and hides the whole bottom bar. exitTinyWindow
        // reverses both steps.
        if(titleView!=null){
            titleView.enterTinyWindow();
        }
        if(bottomView!=null){
            bottomView.setVisibility(GONE);
        }
    }
    @Override
    public void exitTinyWindow(){
        if(titleView!=null){
            titleView.exitTinyWindow();
        }
        if(bottomView!=null){
            bottomView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setSpeed(float speed){
        // currentSpeed is kept in step with the player's speed here.
        super.setSpeed(speed);
        currentSpeed = speed;
    }

    /**
     * Returns the last speed set, here or through the bottom bar (1 by default).
     */
    @Override
    public float getSpeed(){
        return currentSpeed;
    }
}
