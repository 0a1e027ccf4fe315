/*
 * Shows the casting control bar that replaces the local player's controls while media is pushed to
 * a remote renderer through the OxDlnaManager singleton. The view starts hidden; dlnaShow pauses
 * and hides local playback, registers a player listener, starts the push and registers the
 * manager's receiver, while stop followed by dlnaHide undoes those steps and resumes local
 * playback. Remote callbacks update the play button, the seek bar and the time text, and they are
 * forwarded to the OnActionListener as JSON objects that carry a numeric code. Seeking reads the
 * duration from the ControlWrapper stored by attach, seeks locally and sends the position to the
 * manager in seconds.
 */
package com.gardavex.oxeplayer.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.upnp.manager.OxDlnaManager;
import com.ox.player.exo.ControlWrapper;
import com.ox.player.exo.IControlComponent;
import com.ox.player.exo.player.PlayerUtils;
import com.ox.player.exo.player.VideoInfoModel;
import com.ox.player.exo.player.VideoView;
import com.ox.widget.VodSeekBar;

import org.json.JSONException;
import org.json.JSONObject;

public class DlnaControlView extends FrameLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    protected ControlWrapper mControlWrapper;
    private ImageView back;
    private TextView mName;
    private ImageView mFullScreen;
    private RelativeLayout mBottomContainer;
    private VodSeekBar mVideoProgress;
    private TextView mTotalTime, mCurrTime;
    private ImageView mPlayButton;
    private Button mPower;
    private AudioManager audioManager;
    /**
     * True between touch start and release on the seek bar; while set, setProgress and remote
     * progress updates leave the bar and time text alone.
     */
    private boolean mIsDragging;
    /**
     * Last remote position from onProgressUpdated; it is multiplied by 1000 before formatting, so
     * it is treated as seconds, and it gates the completion report.
     */
    private int currentPosition = 0;
    /**
     * Remote media length reported by onGetMediaDuration, in the same unit as currentPosition; it
     * is zero until that callback arrives.
     */
    private int totalDuration = 0;

    /**
     * The single channel for every event this view reports; each JSONObject has a code key plus
     * either text or duration and position.
     */
    public interface OnActionListener {

        void onClick(JSONObject jsonObject);
    }

    /**
     * May be null; every report checks it before calling.
     */
    private OnActionListener listener;

    /**
     * Starts GONE so the bar appears only after dlnaShow, then inflates, binds each clickable view
     * to this class's onClick and the seek bar to the drag callbacks.
     */
    public DlnaControlView(@NonNull Context context) {
        super(context);
        setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        back = findViewById(R.id.tv_back);
        back.setOnClickListener(this);
        mName = findViewById(R.id.tv_select_name);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.bottom_container);
        mVideoProgress = findViewById(R.id.seekBar);
        mVideoProgress.setOnSeekBarChangeListener(this);
        mTotalTime = findViewById(R.id.total_time);
        mCurrTime = findViewById(R.id.curr_time);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mPower = findViewById(R.id.iv_power);
        mPower.setOnClickListener(this);
        // On API 21 and lower the seek bar's layout height is forced to WRAP_CONTENT, replacing
        // the value from the layout.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            mVideoProgress.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * Same setup as the one-argument constructor, with attributes passed to FrameLayout; a change
     * must be repeated in all three constructors.
     */
    public DlnaControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        back = findViewById(R.id.tv_back);
        back.setOnClickListener(this);
        mName = findViewById(R.id.tv_select_name);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.bottom_container);
        mVideoProgress = findViewById(R.id.seekBar);
        mVideoProgress.setOnSeekBarChangeListener(this);
        mTotalTime = findViewById(R.id.total_time);
        mCurrTime = findViewById(R.id.curr_time);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mPower = findViewById(R.id.iv_power);
        mPower.setOnClickListener(this);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            mVideoProgress.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Same setup with a default style attribute; keep it in step with the other constructors.
     */
    public DlnaControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        back = findViewById(R.id.tv_back);
        back.setOnClickListener(this);
        mName = findViewById(R.id.tv_select_name);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.bottom_container);
        mVideoProgress = findViewById(R.id.seekBar);
        mVideoProgress.setOnSeekBarChangeListener(this);
        mTotalTime = findViewById(R.id.total_time);
        mCurrTime = findViewById(R.id.curr_time);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mPower = findViewById(R.id.iv_power);
        mPower.setOnClickListener(this);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            mVideoProgress.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

    }


    /**
     * Subclasses may return another layout, but it must contain every id looked up in the
     * constructors; because it runs during construction, an override cannot rely on its own
     * fields.
     */
    protected int getLayoutId() {
        return R.layout.layout_dlna_control_view;
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // Normal and full screen set the full screen button's selected flag: normal clears it, full
        // screen sets it.
        switch (playerState) {
            case VideoView.PLAYER_NORMAL:
                mFullScreen.setSelected(false);
                break;
            case VideoView.PLAYER_FULL_SCREEN:
                mFullScreen.setSelected(true);
                break;
        }
        // Cutout padding is handled next, and only when an Activity is found and the device
        // reports a cutout; the selected flag above is set in either case.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null || !mControlWrapper.hasCutout()) return;
        int orientation = activity.getRequestedOrientation();
        int cutoutHeight = mControlWrapper.getCutoutHeight();
        // With a cutout height of 80, landscape pads the bar 80 on the left and reverse landscape
        // pads it 80 on the right; other requested orientations leave the padding unchanged.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mBottomContainer.setPadding(0, 0, 0, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mBottomContainer.setPadding(cutoutHeight, 0, 0, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            mBottomContainer.setPadding(0, 0, cutoutHeight, 0);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {

    }

    @Override
    public void setProgress(int duration, int position) {
        // Skipped while dragging so the time the user is choosing is not overwritten; only the two
        // labels change here, and the bar itself moves in onProgressUpdated.
        if (mIsDragging) {
            return;
        }
        if (mTotalTime != null) {
            mTotalTime.setText(PlayerUtils.stringForTime(duration));
        }
        if (mCurrTime != null) {
            mCurrTime.setText(PlayerUtils.stringForTime(position));
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Forwards to onVisibilityChanged with visible set to the opposite of locked; that
        // method's body is empty here, so only an override responds.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.fullscreen) {
            toggleFullScreen();
        } else if (id == R.id.iv_play) {
            // The selected flag means remote playback is running; the button flips at once and the
            // remote onPlay or onPause later sets it again.
            if (mPlayButton.isSelected()) {
                mPlayButton.setSelected(false);
                OxDlnaManager.getInstance().pause();
            } else {
                mPlayButton.setSelected(true);
                OxDlnaManager.getInstance().resume();
            }
        } else if (id == R.id.iv_power) {
            // Ends the cast before restoring the local player, then reports code 23.
            stop();
            dlnaHide();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("text", "结束投屏事件");
                jsonObject.put("code", 23);
                if (listener != null) {
                    listener.onClick(jsonObject);
                }
            } catch (JSONException e) {
            }
        } else if (id == R.id.tv_back) {
            // In full screen, back forces portrait and leaves full screen; if no live Activity is
            // found, nothing happens.
            if (mControlWrapper.isFullScreen()) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                if (activity == null || activity.isFinishing()) return;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mControlWrapper.stopFullScreen();
            } else {
                // Outside full screen, back is left to the host and reported as code 0.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("text", "返回按钮点击事件");
                    jsonObject.put("code", 0);
                    if (listener != null) {
                        listener.onClick(jsonObject);
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * 横竖屏切换
     */
    protected void toggleFullScreen() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        mControlWrapper.toggleFullScreen(activity);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Freezes the automatic progress updates until onStopTrackingTouch clears the flag.
        mIsDragging = true;
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Maps the bar to a time: with a duration of 61500 ms, progress 500 and max 1000,
        // newPosition is 30750 ms; the long division gives 30 seconds for the remote seek, while
        // the local player seeks to 30750 ms.
        long duration = mControlWrapper.getDuration();
        long newPosition = (duration * seekBar.getProgress()) / mVideoProgress.getMax();
        double second = newPosition / 1000;
        int st = (int) second;
        mControlWrapper.seekTo((int) newPosition);
        OxDlnaManager.getInstance().seek(st);

        mIsDragging = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags preview the time; programmatic setProgress calls from the remote updates
        // return here.
        if (!fromUser) {
            return;
        }

        long duration = mControlWrapper.getDuration();
        // Shows the time under the thumb without seeking; the seek happens on release.
        long newPosition = (duration * progress) / mVideoProgress.getMax();
        if (mCurrTime != null)
            mCurrTime.setText(PlayerUtils.stringForTime((int) newPosition));

    }

    /**
     * Starts casting: local playback is paused and its controls hidden, this bar is shown on top,
     * and then the remote push begins and code 22 is reported.
     */
    public void dlnaShow() {
        bringToFront();
        mControlWrapper.pause();
        mControlWrapper.hide();
        // Marks the button as playing before the remote confirms, so the first tap pauses the
        // remote.
        mPlayButton.setSelected(true);
        setVisibility(View.VISIBLE);
        // The listener passed here receives every remote event for this cast; each one below is
        // reported as code 26, 25, 24, 29, -2, 28 or 27.
        OxDlnaManager.getInstance().startPush(new OxDlnaManager.OnPlayerListener() {
            @Override
            public void onPreparing() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("text", "初始化完成");
                    jsonObject.put("code", 26);
                    if (listener != null) {
                        listener.onClick(jsonObject);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetMediaDuration(int duration) {
                // Stored only; onProgressUpdated and onComplete use it to scale the bar and to
                // check for the end.
                totalDuration = duration;
            }

            @Override
            public void onPlay() {
                mPlayButton.setSelected(true);
                // Asks the local controller to resume its progress updates while the remote plays.
                mControlWrapper.startProgress();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("text", "播放事件");
                    jsonObject.put("code", 25);
                    if (listener != null) {
                        listener.onClick(jsonObject);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onPause() {
                mPlayButton.setSelected(false);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("text", "暂停事件");
                    jsonObject.put("code", 24);
                    if (listener != null) {
                        listener.onClick(jsonObject);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onStop() {
                // Remote stop only reports code 29; the bar stays visible and local playback is
                // not resumed here.
                System.out.println("--------------------------------onStop");

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("text", "投屏停止");
                    jsonObject.put("code", 29);
                    if (listener != null) {
                        listener.onClick(jsonObject);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onError() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("text", "投屏错误");
                    jsonObject.put("code", -2);
                    if (listener != null) {
                        listener.onClick(jsonObject);
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onProgressUpdated(int current) {
                currentPosition = current;
                // Updates are ignored while dragging and while the position is zero, so the bar
                // keeps the user's choice and stays disabled until real progress arrives.
                if (!mIsDragging && currentPosition > 0) {
                    mVideoProgress.setEnabled(true);
                    // With current 30, totalDuration 120 and max 1000, the bar is set to 0.25 ×
                    // 1000 = 250.
                    int position = (int) (currentPosition * 1.0 / totalDuration * mVideoProgress.getMax());
                    mVideoProgress.setProgress(position);
                    if (mCurrTime != null)
                        mCurrTime.setText(PlayerUtils.stringForTime(currentPosition * 1000));
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("duration", totalDuration);
                        jsonObject.put("position", currentPosition);
                        jsonObject.put("code", 28);
                        if (listener != null) {
                            listener.onClick(jsonObject);
                        }
                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void onComplete() {
                // Completion counts only within two units of the end: with totalDuration 120,
                // position 118 reports code 27, and 100 or 0 reports nothing.
                if (currentPosition > 0 && currentPosition >= (totalDuration - 2)) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("text", "投屏播放完成");
                        jsonObject.put("code", 27);
                        if (listener != null) {
                            listener.onClick(jsonObject);
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        });
        // Registered after the push starts; stop unregisters it along with stopPush.
        OxDlnaManager.getInstance().registerReceiver();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("text", "投屏事件");
            jsonObject.put("code", 22);
            if (listener != null) {
                listener.onClick(jsonObject);
            }
        } catch (JSONException e) {
        }
    }

    public void dlnaHide() {
        if (getVisibility() == View.VISIBLE) {
            // Runs only while the bar is visible, and the restore is posted so it runs after the
            // current click or callback returns: local playback resumes, its controls return, and
            // this bar hides.
            post(new Runnable() {
                @Override
                public void run() {
                    mControlWrapper.start();
                    mControlWrapper.show();
                    setVisibility(View.GONE);
                }
            });
        }
    }

    public void stop() {
        // Stops the remote push and unregisters the receiver registered in dlnaShow; the view
        // itself stays visible until dlnaHide.
        OxDlnaManager.getInstance().stopPush();
        OxDlnaManager.getInstance().unregisterReceiver();
    }

    public void setVideoBean(VideoInfoModel videoBean) {
        // Shows the title in the top bar; videoBean must be non-null.
        mName.setText(videoBean.getTitle());
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }
}
