/*
 * Wraps the platform MediaPlayer in a FrameLayout whose inner container holds a TextureView, sized
 * to the video and the chosen scale type, with the controller view on top. setUrl only records
 * what to play; start builds a player, prepares it asynchronously and plays it once prepared.
 * Every transition goes through setPlayState, which keeps the screen awake while playing or
 * buffering and forwards the state to the controller. The container, not this view, moves into the
 * activity's content for full screen or the tiny window, and the kept SurfaceTexture lets the
 * picture survive that move. With caching on, an http(s) url that is not an HLS playlist is copied
 * to the cache directory in the background and played from that copy on a later start.
 */
package com.ox.player.exo.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ox.player.exo.BaseVideoController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Plays one url at a time through the platform's MediaPlayer on a TextureView, and tells its
 * controller (and through it every component) each change of play state and player state.
 */
public class VideoView extends FrameLayout {

    /**
     * Play states sent to the controller through setPlayState; START_ABORT marks a start with no
     * url and, like IDLE, lets a later start try again.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;
    public static final int STATE_START_ABORT = 8;

    /**
     * Layout states; movePlayer sets them and forwards each one to the controller.
     */
    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;
    public static final int PLAYER_TINY_SCREEN = 12;

    /** Fits the whole frame in the view, keeping its aspect. */
    public static final int SCREEN_SCALE_DEFAULT = 0;
    /** Stretches the frame over the view. */
    public static final int SCREEN_SCALE_MATCH_PARENT = 3;
    /** Covers the view, keeping the aspect; the overflow is cut off. */
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    /** Urls whose copy is being stored, so that one url is fetched once at a time. */
    private static final Set<String> sCaching = Collections.synchronizedSet(new HashSet<>());

    protected MediaPlayer mMediaPlayer;
    protected BaseVideoController mVideoController;
    /**
     * The last state given to setPlayState; isInPlaybackState reads it to decide whether a call
     * may reach mMediaPlayer.
     */
    protected int mCurrentPlayState = STATE_IDLE;
    protected int mCurrentPlayerState = PLAYER_NORMAL;
    protected boolean mIsLooping;
    protected int mCurrentScreenScaleType = SCREEN_SCALE_DEFAULT;
    protected OnActionListener listener;
    protected OnSkipListener skipListener;

    /** Holds the picture and the controller; full screen and tiny window move it out and back. */
    private final FrameLayout mPlayerContainer;
    private final TextureView mTextureView;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private String mUrl;
    private Map<String, String> mHeaders;
    /**
     * Read only when startPlay builds the data source, so a change takes effect at the next start
     * or replay.
     */
    private boolean mCacheEnabled;
    /**
     * Whether onPrepared begins playing: startPlay sets it, a start during PREPARING sets it
     * again, and a pause during PREPARING clears it.
     */
    private boolean mStartOnPrepared;
    private float mSpeed = 1f;
    /**
     * Last known position in ms: refreshed by getCurrentPosition in a playback state, reset by
     * setUrl and on completion, and sought to by onPrepared.
     */
    private long mCurrentPosition;
    /**
     * Written by setVideoSize and read by the texture view's onMeasure; getVideoSize hands out
     * this same array.
     */
    private final int[] mVideoSize = {0, 0};

    /** Every user action and player event, as JSON with a numeric "code". */
    public interface OnActionListener {
        void onClick(JSONObject json);
    }

    /** The close and skip buttons of the tiny window's title bar. */
    public interface OnSkipListener {
        void onCloseClick();

        void onSkipClick();
    }

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This container is what moves for full screen and the tiny window, so this view itself
        // keeps its place in the caller's layout.
        mPlayerContainer = new FrameLayout(context);
        mPlayerContainer.setBackgroundColor(Color.BLACK);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextureView = new TextureView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(heightMeasureSpec);
                int vw = mVideoSize[0];
                int vh = mVideoSize[1];
                // With the size unknown (0) or the match-parent scale, the texture takes the whole
                // space the parent offers.
                if (vw > 0 && vh > 0 && mCurrentScreenScaleType != SCREEN_SCALE_MATCH_PARENT) {
                    // The frame is wider than the view: fitting keeps the width, cropping the height.
                    boolean wider = (long) vw * h > (long) w * vh;
                    // Example: a 1000x1000 view and a 1920x1080 video give wider = true. With the
                    // default scale the else branch sets h = 1000*1080/1920 = 562, so the frame
                    // fits at 1000x562. With center crop, w = 1000*1920/1080 = 1777, so the frame
                    // covers the view at 1777x1000. The long casts keep the products from
                    // overflowing int.
                    if (wider == (mCurrentScreenScaleType == SCREEN_SCALE_CENTER_CROP)) {
                        w = (int) ((long) h * vw / vh);
                    } else {
                        h = (int) ((long) w * vh / vw);
                    }
                }
                setMeasuredDimension(w, h);
            }
        };
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // After a move (full screen, tiny window) the kept texture goes back in.
                if (mSurfaceTexture != null) {
                    mTextureView.setSurfaceTexture(mSurfaceTexture);
                    return;
                }
                // First texture only: it is wrapped in a Surface, and a player made before this
                // point gets it now, while later ones get it in startPlay.
                mSurfaceTexture = surface;
                mSurface = new Surface(surface);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Kept, so that the picture survives the view being moved.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // The centre gravity makes a texture measured larger than the container (center crop)
        // overflow evenly on both sides.
        mPlayerContainer.addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setUrl(String url) {
        setUrl(url, null);
    }

    /** The next url to play, with the request headers sent for it (may be null). */
    public void setUrl(String url, Map<String, String> headers) {
        // Only records the url; nothing reloads until a start from IDLE or START_ABORT, or a
        // replay, and the position resets so the new url begins at 0.
        mUrl = url;
        mHeaders = headers;
        mCurrentPosition = 0;
    }

    public void setVideoController(BaseVideoController controller) {
        // The old controller view is removed before the new one is added, so at most one
        // controller sits over the picture; null just removes it.
        if (mVideoController != null) {
            mPlayerContainer.removeView(mVideoController);
        }
        mVideoController = controller;
        if (controller != null) {
            // The controller is added after the TextureView, so it draws on top of the picture.
            controller.setMediaPlayer(this);
            mPlayerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
    }

    /** Prepares the url and plays it, or goes on after a pause. */
    public void start() {
        // IDLE and START_ABORT build a new player, and PREPARING only asks onPrepared to play. Any
        // playback state (PREPARED, PAUSED, COMPLETED, BUFFERING and so on) resumes; in ERROR
        // nothing happens, so replay is needed.
        if (mCurrentPlayState == STATE_IDLE || mCurrentPlayState == STATE_START_ABORT) {
            startPlay();
        } else if (mCurrentPlayState == STATE_PREPARING) {
            mStartOnPrepared = true;
        } else if (isInPlaybackState()) {
            resume();
        }
    }

    private void resume() {
        // The speed is applied after start because applySpeed acts only on a player that is
        // playing.
        mMediaPlayer.start();
        applySpeed();
        setPlayState(STATE_PLAYING);
    }

    private void startPlay() {
        // An empty url never creates a player; START_ABORT lets a start after a new setUrl retry.
        if (mUrl == null || mUrl.isEmpty()) {
            setPlayState(STATE_START_ABORT);
            return;
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mMediaPlayer.setOnCompletionListener(mp -> {
            // Completion resets the position, so a replay(false) afterwards starts at 0.
            mCurrentPosition = 0;
            setPlayState(STATE_PLAYBACK_COMPLETED);
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            L.e("play error " + what + "/" + extra + ": " + mUrl);
            setPlayState(STATE_ERROR);
            // Returning true marks the error handled, so the platform does not also call the
            // completion listener.
            return true;
        });
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            // Buffering start and end map to BUFFERING and BUFFERED, and setPlayState keeps the
            // screen on through both.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setPlayState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setPlayState(STATE_BUFFERED);
            }
            return true;
        });
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> setVideoSize(width, height));
        mMediaPlayer.setLooping(mIsLooping);
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        // Set before preparing so a plain start plays as soon as the player is prepared; a pause
        // during PREPARING clears it.
        mStartOnPrepared = true;
        try {
            // dataSource may begin a background copy of the url; mHeaders go with the request and
            // may be null.
            mMediaPlayer.setDataSource(getContext(), dataSource(), mHeaders);
            // PREPARING is set before prepareAsync so the state is in place before onPrepared can
            // run.
            setPlayState(STATE_PREPARING);
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            L.e("cannot open " + mUrl + ": " + e);
            setPlayState(STATE_ERROR);
        }
    }

    private void onPrepared() {
        // The size is read here as well, so onMeasure can size the texture before the first frame.
        setVideoSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
        setPlayState(STATE_PREPARED);
        // A replay(false) goes back to the last known position; PREPARED is set first because
        // seekTo acts only in a playback state.
        if (mCurrentPosition > 0) {
            seekTo(mCurrentPosition);
        }
        if (mStartOnPrepared) {
            resume();
        }
    }

    private void setVideoSize(int width, int height) {
        mVideoSize[0] = width;
        mVideoSize[1] = height;
        // The layout request makes the texture's onMeasure recompute its size from the new video
        // size.
        mTextureView.requestLayout();
    }

    /**
     * The source to play. With the cache on, an http(s) file url plays from its stored copy when
     * there is one; otherwise it plays from the network while a copy is stored for next time.
     */
    private Uri dataSource() {
        Uri uri = Uri.parse(mUrl);
        String scheme = uri.getScheme();
        // The cache is skipped when it is off, for schemes other than http(s), and for urls
        // containing .m3u8, which are HLS playlists.
        if (!mCacheEnabled || !("http".equals(scheme) || "https".equals(scheme))
                || mUrl.toLowerCase(Locale.ROOT).contains(".m3u8")) {
            return uri;
        }
        // The file name is the name-based UUID of the url's bytes, so one url always maps to one
        // file.
        File file = new File(getContext().getCacheDir(),
                "video-cache/" + UUID.nameUUIDFromBytes(mUrl.getBytes()));
        // Only a whole copy ever has this name, because storeCopy writes to .tmp and renames the
        // file only when it is complete.
        if (file.exists()) {
            return Uri.fromFile(file);
        }
        // The url and headers are copied into locals so the thread uses this start's values even
        // if setUrl changes the fields.
        String url = mUrl;
        Map<String, String> headers = mHeaders;
        // add returns false while a copy of this url is already running, so only one thread stores
        // a given url at a time.
        if (sCaching.add(url)) {
            new Thread(() -> {
                storeCopy(url, headers, file);
                sCaching.remove(url);
            }).start();
        }
        return uri;
    }

    /** Stores the body of a url whose length is known (a live stream has none), whole or not at all. */
    private static void storeCopy(String url, Map<String, String> headers, File file) {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only a 200 with a positive length is stored; another code, or an unknown length of
            // -1 as with a live stream, skips storing.
            int length = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLength() : -1;
            if (length > 0) {
                file.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // The file is renamed only when the byte count matches the declared length, so a
                // cut-off download never becomes a cached file.
                if (tmp.length() == length) {
                    tmp.renameTo(file);
                }
            }
            conn.disconnect();
        } catch (IOException e) {
            L.e("cache of " + url + " failed: " + e);
        } finally {
            // Deleting in finally removes a partial or mismatched file; after a successful rename
            // tmp no longer exists and delete just returns false.
            tmp.delete();
        }
    }

    public void pause() {
        // Pausing during PREPARING only clears mStartOnPrepared, so the player stops in PREPARED;
        // other states ignore the call.
        if (isPlaying()) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        } else if (mCurrentPlayState == STATE_PREPARING) {
            mStartOnPrepared = false;
        }
    }

    /** Stops and frees the player; the view and its controller stay, ready for the next url. */
    public void release() {
        // The SurfaceTexture and the controller are kept, so the next start can draw at once.
        releasePlayer();
        setPlayState(STATE_IDLE);
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /** Plays the url again, from the start or from where it was (after an error). */
    public void replay(boolean resetPosition) {
        // With resetPosition false, onPrepared seeks back to mCurrentPosition, the value from the
        // last getCurrentPosition read.
        if (resetPosition) {
            mCurrentPosition = 0;
        }
        releasePlayer();
        startPlay();
    }

    /**
     * True in PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED, BUFFERING and BUFFERED while a player
     * exists.
     */
    protected boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentPlayState != STATE_ERROR
                && mCurrentPlayState != STATE_IDLE && mCurrentPlayState != STATE_PREPARING
                && mCurrentPlayState != STATE_START_ABORT;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public void seekTo(long pos) {
        if (isInPlaybackState()) {
            // MediaPlayer.seekTo takes int milliseconds.
            mMediaPlayer.seekTo((int) pos);
        }
    }

    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        // Refreshed only in a playback state; otherwise the last value comes back, which is what
        // replay(false) resumes from.
        if (isInPlaybackState()) {
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
        }
        return mCurrentPosition;
    }

    public void setLooping(boolean looping) {
        // Remembered so a player that startPlay builds later gets it too.
        mIsLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    /** Kept, and applied while playing: on a paused player the platform would start it. */
    public void setSpeed(float speed) {
        mSpeed = speed;
        applySpeed();
    }

    public float getSpeed() {
        return mSpeed;
    }

    private void applySpeed() {
        // PlaybackParams needs API 23 (M); below that the speed is stored but never applied. Only
        // a playing player gets it, and resume applies it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isPlaying()) {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
        }
    }

    public void setScreenScaleType(int screenScaleType) {
        // The layout request makes onMeasure size the texture again for the new scale type.
        mCurrentScreenScaleType = screenScaleType;
        mTextureView.requestLayout();
    }

    /** The frame on screen now. */
    public Bitmap doScreenShot() {
        // TextureView.getBitmap returns null while no surface texture is available.
        return mTextureView.getBitmap();
    }

    /** {width, height} of the video, 0 before it is known. */
    public int[] getVideoSize() {
        // This is the array the view itself uses, not a copy.
        return mVideoSize;
    }

    public void setCacheEnabled(boolean enabled) {
        // Used at the next startPlay; a player already open keeps its source.
        mCacheEnabled = enabled;
    }

    public boolean isFullScreen() {
        return mCurrentPlayerState == PLAYER_FULL_SCREEN;
    }

    /** Moves the picture and its controller into the activity's content, over the whole window. */
    public void startFullScreen() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Does nothing without an Activity in the context chain or when already in full screen;
        // from the tiny window the container moves straight to full screen.
        if (activity == null || isFullScreen()) {
            return;
        }
        // Sticky immersive mode hides the status and navigation bars until the user swipes them
        // back.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // android.R.id.content is the activity's content frame, so MATCH_PARENT makes the player
        // cover the window.
        movePlayer(activity.findViewById(android.R.id.content),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), PLAYER_FULL_SCREEN);
    }

    public void stopFullScreen() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null || !isFullScreen()) {
            return;
        }
        // Shows the system bars again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Moves the container back into this view, which kept its own size in the layout.
        movePlayer(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), PLAYER_NORMAL);
    }

    /** A small window (half the screen's width, 16:9) at the bottom right of the activity. */
    public void enterTinyWindow() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Enters only from NORMAL, so full screen must be left first.
        if (activity == null || mCurrentPlayerState != PLAYER_NORMAL) {
            return;
        }
        // Example: a 1080 px wide screen gives 540 wide and 540*9/16 = 303 high.
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        movePlayer(activity.findViewById(android.R.id.content),
                new LayoutParams(width, width * 9 / 16, Gravity.BOTTOM | Gravity.END), PLAYER_TINY_SCREEN);
    }

    public void exitTinyWindow() {
        if (mCurrentPlayerState == PLAYER_TINY_SCREEN) {
            movePlayer(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), PLAYER_NORMAL);
        }
    }

    private void movePlayer(ViewGroup parent, ViewGroup.LayoutParams params, int playerState) {
        ((ViewGroup) mPlayerContainer.getParent()).removeView(mPlayerContainer);
        // The container is taken from its current parent first, since a view can have only one
        // parent. The TextureView moves with it, and the texture listener puts the kept
        // SurfaceTexture back when it attaches again.
        parent.addView(mPlayerContainer, params);
        mCurrentPlayerState = playerState;
        if (mVideoController != null) {
            // The controller learns the new layout state so it can adjust its own views.
            mVideoController.setPlayerState(playerState);
        }
    }

    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        // The screen stays on only while playing or buffering; pause, completion, error and idle
        // let it sleep.
        mPlayerContainer.setKeepScreenOn(playState == STATE_PLAYING || playState == STATE_BUFFERING
                || playState == STATE_BUFFERED);
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
    }

    /** For the activity's back key: true when the controller used it (unlock hint, leaving full screen). */
    public boolean onBackPressed() {
        // Returns false when there is no controller.
        return mVideoController != null && mVideoController.onBackPressed();
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void setOnSkipListener(OnSkipListener skipListener) {
        this.skipListener = skipListener;
    }

    // The player views' API (FixdPlayView, FixzPlayView); a bare video view has no playlist, so
    // these do nothing or the plain thing.

    public void setData(JSONObject json, boolean isLocal, boolean openCache, int radius) {
    }

    public void next() {
    }

    public void prev() {
    }

    public void playIndex(int index) {
    }

    public void replay() {
        // Plays the url again from the start.
        replay(true);
    }

    public JSONObject getCurrentItem() {
        // A new empty JSON object on each call.
        return new JSONObject();
    }

    public void updateData(int index, VideoInfoModel model) {
    }

    public void updateAll(List<VideoInfoModel> data) {
    }

    public void addComponent(JSONObject component) {
    }

    public void openDanmaku() {
    }

    public void closeDanmaku() {
    }

    public void addDanmaku(String text, boolean isSelf) {
    }

    public void addDanmakus(JSONArray danmakus) {
    }

    public void clearDanmaku() {
    }

    public void addVipView() {
    }

    public void removeVipView() {
    }

    public void enterFullScreen() {
        // Same as startFullScreen.
        startFullScreen();
    }

    public void exitFullScreen() {
        // Same as stopFullScreen.
        stopFullScreen();
    }

    public void skip() {
    }

    public void clean() {
        // Same as release.
        release();
    }

    public boolean isLock() {
        // Returns false when there is no controller.
        return mVideoController != null && mVideoController.isLocked();
    }

    public void showSelectView() {
    }

    public void showDlnaView() {
    }

    public void showSpeedView() {
    }

    public void showDlnaControlView() {
    }

    public void showUserLabel() {
    }

    public void hideUserLabel() {
    }

    public void addUser(User user) {
    }

    public void updateUsers(List<User> users) {
    }

    public void updateMine(String name, String icon) {
    }

    public void showTime() {
    }

    public void updateTime(String time, String kll) {
    }

    public void dlnaStop() {
    }
}
