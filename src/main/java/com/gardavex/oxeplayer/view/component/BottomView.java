/*
 * Bottom control bar of a video player. It wires play, fullscreen, next-episode, episode-grid,
 * speed-grid, definition-popup, danmaku-toggle, VIP-overlay and text-input controls, and reports
 * user actions outward through its listener interfaces. Most actions reach OnActionListener as a
 * JSONObject with a numeric "code". The episode list given to setData, and the inherited
 * mCurIndex, are shared by the next button and the episode grid. Four overlay containers
 * (auto-hidden and fixed, each in small and full variants) are switched by onPlayerStateChanged
 * and onVisibilityChanged, and are filled with JSON-described buttons through setStyles and
 * addComponent. setPlayStyle and setFullStyle build icons that depend on the selected states set
 * in onPlayStateChanged and onPlayerStateChanged.
 */
package com.gardavex.oxeplayer.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.adapter.SelectAdapter;
import com.gardavex.oxeplayer.adapter.SpeedAdapter;
import com.gardavex.oxeplayer.bean.SpeedBean;
import com.gardavex.oxeplayer.edit.FloatingInputBoxDialog;
import com.gardavex.oxeplayer.edit.callback.DefaultEditorCallback;
import com.gardavex.oxeplayer.upnp.manager.OxDlnaManager;
import com.gardavex.oxeplayer.util.AnimationUtil;
import com.gardavex.oxeplayer.util.AssetUtil;
import com.gardavex.oxeplayer.util.HttpsTask;
import com.gardavex.oxeplayer.util.UZUtility;
import com.gardavex.oxeplayer.widget.ImageTextButton;
import com.gardavex.oxeplayer.widget.PopupMenuView;
import com.ox.player.exo.player.VideoInfoModel;
import com.ox.player.exo.player.VideoView;
import com.ox.widget.SmartImageView;

import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部控制栏，播放暂停，时间，进度条，全屏切换
 */
public class BottomView extends VodControlView {
    /**
     * Last object passed to showDumas. onVisibilityChanged reads its "full" flag again each time
     * the bar appears in fullscreen, so the danmaku button keeps the visibility that object asked
     * for.
     */
    private JSONObject showDunmaku;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private TextView mDefinitionBtn;//清晰度选择按钮
    private TextView mSelectBtn;//选集按钮
    private TextView mSpeedBtn;//倍速按钮
    private SmartImageView mNext, mFullScreen1, mPlayButton1;//下一集按钮 全屏 播放
    private LinearLayout mSelectLayout;//选集区域布局
    private GridView mSelectGridView;//选集列表
    private RelativeLayout mSpeedLayout;//倍速区域
    private GridView mSpeedGridView;//倍速列表
    private ImageView dunmakuBtn;//弹幕开关;
    private OnNextListener mOnNextListener;
    private OnRateSwitchListener mOnRateSwitchListener;
    private OnSpeedListener mOnSpeedListener;
    /**
     * Receives JSON events from the VIP button (code 4), the next button (code 18), the input box
     * (code 10), the definition popup (code 27) and every custom button made by addComponent.
     */
    private OnActionListener listener;
    /**
     * The auto pair and the fixed pair each hold one container for small screen and one for
     * fullscreen. addComponent places custom buttons into one of these four by "autoHidden" and
     * "type".
     */
    private RelativeLayout vip, autofullLayout, autosmallLayout, fullLayout, smallLayout;
    private LinearLayout bottomNormal;
    private RelativeLayout mControllerLayout;

    private Button bt_input;
    private Button vipLogin;
    private DanmakuListener dunListener;

    public BottomView(Context context) {
        super(context);
        initBottomView();
    }

    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBottomView();
    }

    public BottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBottomView();
    }

    private void initBottomView() {
        autofullLayout = findViewById(R.id.auto_full_style);
        autosmallLayout = findViewById(R.id.auto_small_style);
        fullLayout = findViewById(R.id.full_style);
        smallLayout = findViewById(R.id.small_style);
        mControllerLayout = findViewById(R.id.bottom_controller);
        bottomNormal = findViewById(R.id.bottom_normal);
        dunmakuBtn = findViewById(R.id.iv_dunmaku);
        // The new state, the opposite of the current selection, goes to the listener before the
        // button toggles, so the listener and the button's next look agree.
        dunmakuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dunListener != null) {
                    dunListener.onClick(!dunmakuBtn.isSelected());
                }
                dunmakuBtn.setSelected(!dunmakuBtn.isSelected());
            }
        });
        mDefinitionBtn = findViewById(R.id.tv_definition);
        mSelectBtn = findViewById(R.id.tv_select);
        mSpeedBtn = findViewById(R.id.tv_beishu);
        mNext = findViewById(R.id.iv_next);
        mFullScreen1 = findViewById(R.id.fullscreen1);
        mFullScreen1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // forceDeviceOrientation is the inherited flag that setForceDeviceOrientation
                // sets.
                toggleFullScreen(forceDeviceOrientation);
            }
        });

        mPlayButton1 = findViewById(R.id.iv_play1);
        mPlayButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the VIP overlay from showVipView is showing. vip is read
                // only at click time, so assigning it a few lines below is early enough.
                if (vip.getVisibility() == GONE) {
                    mControlWrapper.togglePlay();
                }
            }
        });
        vip = findViewById(R.id.vip);
        vipLogin = findViewById(R.id.vip_login);
        vipLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject item = new JSONObject();
                    item.put("text", "vip按钮点击");
                    // Code 4 tells the action listener that the VIP login button was pressed. The
                    // JSONException catch can only come from put, and nothing is sent in that
                    // case.
                    item.put("code", 4);
                    if (listener != null) {
                        listener.onClick(item);
                    }
                } catch (JSONException e) {
                }

            }
        });

        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // mCurIndex is moved first and moved back if it runs past the end. With 3 episodes
                // at index 2 it becomes 3, fails the size check, returns to 2, and only the
                // completion toast shows.
                mCurIndex++;
                if (mCurIndex < mSelectAdapter.getSourceDatas().size()) {
                    VideoInfoModel videoInfoModel = mSelectAdapter.getSourceDatas().get(mCurIndex);
                    // The DLNA manager's current item is updated together with the local URL, so a
                    // cast session follows the same episode.
                    OxDlnaManager.getInstance().setCurBean(videoInfoModel);
                    setCurUrl(videoInfoModel.getUrl());
                    if (mOnNextListener != null) {
                        mOnNextListener.onNextChange(videoInfoModel, mCurIndex);
                    }
                    try {
                        JSONObject item = new JSONObject();
                        item.put("text", "下一集事件");
                        item.put("code", 18);
                        if (listener != null) {
                            listener.onClick(item);
                        }
                    } catch (JSONException e) {

                    }
                } else {
                    mCurIndex--;
                    Toast.makeText(getContext(), R.string.dkplayer_complete, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The definition, episode and speed buttons each open their own chooser. Tapping the
        // dimmed area of the episode or speed panel closes it again.
        mDefinitionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDefinitionView();
            }
        });

        mSelectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectView();
            }
        });

        mSelectLayout = findViewById(R.id.layout_select);
        mSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelectView();
            }
        });
        mSelectGridView = mSelectLayout.findViewById(R.id.select_gridView);
        // The adapter is created here and filled later by setData. The next button reads the same
        // list through getSourceDatas.
        mSelectAdapter = new SelectAdapter(getContext());
        //设置选集点击事件
        mSelectAdapter.setOnSelectListener(new SelectAdapter.onSelectListener() {
            @Override
            public void onClick(VideoInfoModel videoInfoModel, int position) {
                // Choosing an episode updates the URL and mCurIndex, so "next" continues from the
                // picked episode, and notifies the rate listener.
                mCurIndex = position;
                setCurUrl(videoInfoModel.getUrl());
                if (mOnRateSwitchListener != null) {
                    mOnRateSwitchListener.onRateChange(videoInfoModel, position);
                }
                hideSelectView();
            }
        });
        mSelectGridView.setAdapter(mSelectAdapter);


        mSpeedLayout = findViewById(R.id.layout_speed);
        mSpeedLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSpeedView();
            }
        });
        mSpeedGridView = mSpeedLayout.findViewById(R.id.speed_gridView);
        mSpeedAdapter = new SpeedAdapter(getContext());
        //设置倍速点击事件
        mSpeedAdapter.setOnSelectListener(new SpeedAdapter.onSelectListener() {
            @Override
            public void onClick(SpeedBean speedBean, int position) {
                // The button label, the player speed and the optional speed listener are all
                // updated from the same SpeedBean before the panel closes.
                mSpeedBtn.setText(speedBean.getName());
                mControlWrapper.setSpeed(speedBean.getSpeed());
                if (mOnSpeedListener != null) {
                    mOnSpeedListener.onSpeedChange(speedBean.getSpeed());
                }
                hideSpeedView();
            }
        });
        mSpeedGridView.setAdapter(mSpeedAdapter);

        mSpeedBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedView();
            }
        });
        bt_input = findViewById(R.id.bt_input);
        bt_input.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancelled input box sends nothing. Only a submitted string reaches the action
                // listener, as code 10 with the text under "content".
                FloatingInputBoxDialog.openDefaultInputBox(getContext(), new DefaultEditorCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSubmit(String content) {
                        if (listener != null) {
                            try {
                                JSONObject item = new JSONObject();
                                item.put("code", 10);
                                item.put("content", content);
                                item.put("text", "输入框内容");
                                listener.onClick(item);
                            } catch (JSONException e) {

                            }

                        }
                    }
                });
            }
        });
        //低版本系统上进度条高度改为自适应
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On API 22 and below the progress bar height is changed to wrap its content instead
            // of the layout's fixed value.
            mVideoProgress.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    public void showDumas(JSONObject result) {
        // The object is kept even when it has no "full" key. Then the JSONException below leaves
        // the button's visibility unchanged here, and onVisibilityChanged skips it the same way.
        showDunmaku = result;
        try {
            boolean full = result.getBoolean("full");
            if (full) {
                dunmakuBtn.setVisibility(VISIBLE);
            } else {
                dunmakuBtn.setVisibility(GONE);
            }
        } catch (JSONException e) {

        }


    }

    /**
     * Unlike the button's own toggle, this sets the state to exactly isOpen and notifies the
     * listener with that value.
     */
    public void dunmakuClick(boolean isOpen) {
        if (dunListener != null) {
            dunListener.onClick(isOpen);
        }
        dunmakuBtn.setSelected(isOpen);

    }

    /**
     * curPlayIndex must be a valid index into list, because the URL is read from it at the end.
     * An empty list throws at that point.
     */
    public void setData(List<VideoInfoModel> list, int curPlayIndex) {
        mSelectAdapter.setSourceDatas(list);
        mSelectAdapter.setCurIndex(curPlayIndex);
        mSelectAdapter.notifyDataSetChanged();
        // mCurIndex only follows curPlayIndex once the views exist. The adapter's own index is set
        // above regardless.
        if (mSelectBtn != null) {
            mCurIndex = curPlayIndex;
        }
        // A list of one episode hides the episode and next buttons. Nothing here shows them again
        // for a longer list.
        if (list.size() <= 1) {
            mSelectBtn.setVisibility(GONE);
            mNext.setVisibility(GONE);
        }
        setCurUrl(list.get(curPlayIndex).getUrl());
    }

    public void showSelectView() {
        // The adapter is refreshed on every opening, so the highlight follows mCurIndex changes
        // made by the next button.
        mSelectAdapter.notifyDataSetChanged();
        mSelectLayout.setVisibility(VISIBLE);
        // The bar is raised within its parent first and the panel within the bar second, so the
        // panel covers sibling views as well as the bar's own controls.
        bringToFront();
        mSelectLayout.bringToFront();
    }

    public void showSpeedView() {
        // The adapter's current speed is synced from the player before showing, so the highlight
        // matches the speed actually in use.
        mSpeedAdapter.setCurSpeed(mControlWrapper.getSpeed());
        mSpeedAdapter.notifyDataSetChanged();
        mSpeedLayout.setVisibility(VISIBLE);
        bringToFront();
        mSpeedLayout.bringToFront();
    }

    public void setSliderColor(String color) {
        // This requires the progress drawable to be a LayerDrawable with at least three layers,
        // since the color is applied to layer index 2.
        LayerDrawable layerDrawable = (LayerDrawable) mVideoProgress.getProgressDrawable();
        Drawable defaultProgress = layerDrawable.getDrawable(2);
        // Color.parseColor throws IllegalArgumentException for an unrecognized string. PorterDuff
        // SRC makes the given color replace the layer's own colors.
        defaultProgress.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC);
        mVideoProgress.invalidate();

    }

    public void hideSelectView() {
        mSelectLayout.setVisibility(GONE);
    }

    public void hideSpeedView() {
        mSpeedLayout.setVisibility(GONE);
    }

    /**
     * 显示清晰度选择框
     */
    public void showDefinitionView() {
        String[] itemName = new String[]{"超清", "高清", "标清"};
        int[] itemIcon = new int[]{0, 0, 0};
        PopupMenuView popupMenu = new PopupMenuView(getContext(), itemName, itemIcon);
        // The x offset is 186 dp converted by dip2px. The y offset is the button's own y plus 80.
        popupMenu.showAtLocation(mDefinitionBtn, Gravity.BOTTOM, dip2px(186), (int) mDefinitionBtn.getY() + 80);
        popupMenu.setOnMenuItemClickListener(new PopupMenuView.OnMenuItemClickListener() {
            @Override
            public void onClickItem(int position) {
                // Positions 0 to 2 match the order of itemName. Any other position sends an empty
                // definition and leaves the label unchanged.
                String definition = "";
                if (position == 0) {
                    mDefinitionBtn.setText("超清");
                    definition = "超清";
                } else if (position == 1) {
                    mDefinitionBtn.setText("高清");
                    definition = "高清";
                } else if (position == 2) {
                    mDefinitionBtn.setText("标清");
                    definition = "标清";
                }
                try {
                    if (listener != null) {
                        JSONObject item = new JSONObject();
                        item.put("definition", definition);
                        // Code 27 carries the chosen definition label to the action listener.
                        item.put("code", 27);
                        listener.onClick(item);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    public int dip2px(float dpValue) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.0, 186 dp gives
        // 372.5, which becomes 372.
        return (int) (dpValue * density + 0.5f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_bottom_view;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

        super.onVisibilityChanged(isVisible, anim);
        if (mControlWrapper != null) {
            // In fullscreen the small auto layer is always hidden. Only the full auto layer
            // follows isVisible, and the reverse holds on small screen.
            if (mControlWrapper.isFullScreen()) {
                autosmallLayout.setVisibility(INVISIBLE);
                if (isVisible) {
                    // The danmaku button is re-evaluated on each appearance. It shows only when
                    // the stored "full" flag is true, and the fullscreen check is repeated here.
                    if (showDunmaku != null && showDunmaku.length() > 0) {
                        try {
                            boolean full = showDunmaku.getBoolean("full");
                            if (mControlWrapper.isFullScreen() && full) {
                                dunmakuBtn.setVisibility(VISIBLE);
                            } else {
                                dunmakuBtn.setVisibility(GONE);
                            }
                        } catch (JSONException e) {

                        }
                    }
                    autofullLayout.setVisibility(VISIBLE);
                } else {
                    autofullLayout.setVisibility(INVISIBLE);
                }

            } else {
                autofullLayout.setVisibility(INVISIBLE);
                if (isVisible) {
                    autosmallLayout.setVisibility(VISIBLE);
                } else {
                    autosmallLayout.setVisibility(INVISIBLE);
                }
            }
        }

    }

    @Override
    public void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        switch (playState) {
            // A newly prepared video starts with both auto-hidden layers hidden until the
            // controller is next shown.
            case VideoView.STATE_PREPARED:
                autofullLayout.setVisibility(INVISIBLE);
                autosmallLayout.setVisibility(INVISIBLE);
                break;
            case VideoView.STATE_PLAYING:
                // The selected state drives the StateListDrawable built by setPlayStyle, so it
                // decides which icon the second play button shows.
                mPlayButton1.setSelected(true);
                break;
            case VideoView.STATE_PAUSED:
                mPlayButton1.setSelected(false);
                break;
            case VideoView.STATE_BUFFERED:
                // After buffering, the icon follows the player's actual playing state instead of a
                // fixed value.
                mPlayButton1.setSelected(mControlWrapper.isPlaying());
                break;
        }
    }


    @Override
    public void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        if (playerState == VideoView.PLAYER_FULL_SCREEN) {//全屏
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomNormal.getLayoutParams();
            // Margins are in pixels: 100 for the bottom row and 50 for the controller row in
            // fullscreen, and 10 for both otherwise.
            params.leftMargin = 100;
            params.rightMargin = 100;
            bottomNormal.setLayoutParams(params);
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mControllerLayout.getLayoutParams();
            params3.leftMargin = 50;
            params3.rightMargin = 50;
            mControllerLayout.setLayoutParams(params3);
            // Fullscreen swaps the base play and fullscreen buttons for the controller row's own
            // pair. mFullScreen1 becomes selected, which picks the smallIcon side of the drawable
            // from setFullStyle.
            mPlayButton.setVisibility(GONE);
            mFullScreen.setVisibility(GONE);
            mFullScreen1.setSelected(true);
            mControllerLayout.setVisibility(View.VISIBLE);
            autofullLayout.setVisibility(VISIBLE);
            autosmallLayout.setVisibility(INVISIBLE);
            fullLayout.setVisibility(VISIBLE);
            smallLayout.setVisibility(INVISIBLE);
        } else {
            // Leaving fullscreen closes the episode panel and hides the whole controller row. The
            // speed panel is not closed here.
            hideSelectView();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomNormal.getLayoutParams();
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            bottomNormal.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mControllerLayout.getLayoutParams();
            params2.leftMargin = 10;
            params2.rightMargin = 10;
            mControllerLayout.setLayoutParams(params2);
            mPlayButton.setVisibility(VISIBLE);
            mFullScreen.setVisibility(VISIBLE);
            mFullScreen1.setSelected(false);
            mControllerLayout.setVisibility(View.GONE);
            autofullLayout.setVisibility(INVISIBLE);
            autosmallLayout.setVisibility(VISIBLE);
            fullLayout.setVisibility(INVISIBLE);
            smallLayout.setVisibility(VISIBLE);
        }
    }

    public void setForceDeviceOrientation(boolean force) {
        // The new value takes effect on the next tap of mFullScreen1.
        forceDeviceOrientation = force;
    }

    public void setStyles(JSONArray styles) {
        if (styles != null) {
            try {
                // Each element is passed to addComponent in order. A JSONException from any
                // element ends the loop, and the elements already handled stay applied.
                for (int i = 0; i < styles.length(); i++) {
                    JSONObject json = styles.getJSONObject(i);
                    addComponent(json);
                }

            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void setIsDrag(boolean drag) {
        super.setIsDrag(drag);
    }

    public void showPan() {
        bt_input.setVisibility(VISIBLE);
    }

    public void hidePan() {
        bt_input.setVisibility(GONE);
    }

    public void addComponent(JSONObject obj) throws JSONException {
        String type = obj.optString("type", "");

        int styleId = obj.optInt("code", 0);
        // "hidden" defaults to true, so an entry without it only removes the existing button with
        // the same code and adds nothing.
        Boolean hidden = obj.optBoolean("hidden", true);
        int animation = obj.optInt("animation", 0);
        Boolean autoHidden = obj.optBoolean("autoHidden", true);
        // "autoHidden" picks the auto layers, which onVisibilityChanged shows and hides with the
        // controller. Otherwise the fixed layers are used. Any type other than "small" goes to the
        // full-screen container.
        if (autoHidden) {
            if (type.equals("small")) {
                // The integer code is the view tag, so each container holds at most one custom
                // button per code, and a repeated entry replaces the earlier one.
                View sView = autosmallLayout.findViewWithTag(styleId);
                if (sView != null) {
                    if (hidden) {
                        if (animation == 0) {
                            sView.setVisibility(GONE);
                        } else if (animation == 1) {
                            sView.setVisibility(GONE);
                            sView.setAnimation(AnimationUtils.makeOutAnimation(getContext(), false));
                        } else if (animation == 2) {
                            sView.setVisibility(GONE);
                            sView.setAnimation(AnimationUtils.makeOutAnimation(getContext(), true));
                        } else if (animation == 3) {
                            sView.setVisibility(GONE);
                            sView.setAnimation(AnimationUtil.moveToViewTop());
                        } else if (animation == 4) {
                            sView.setVisibility(GONE);
                            sView.setAnimation(AnimationUtil.moveToViewBottom());
                        }
                    }
                    // The old view is removed whether or not "hidden" was set. Animation codes 0
                    // to 4 only choose the exit animation given before removal.
                    autosmallLayout.removeView(sView);
                }
            } else {
                View fView = autofullLayout.findViewWithTag(styleId);
                if (fView != null) {
                    if (hidden) {
                        if (animation == 0) {
                            fView.setVisibility(GONE);
                        } else if (animation == 1) {
                            fView.setVisibility(GONE);
                            fView.setAnimation(AnimationUtils.makeOutAnimation(getContext(), false));
                        } else if (animation == 2) {
                            fView.setVisibility(GONE);
                            fView.setAnimation(AnimationUtils.makeOutAnimation(getContext(), true));
                        } else if (animation == 3) {
                            fView.setVisibility(GONE);
                            fView.setAnimation(AnimationUtil.moveToViewTop());
                        } else if (animation == 4) {
                            fView.setVisibility(GONE);
                            fView.setAnimation(AnimationUtil.moveToViewBottom());
                        }
                    }
                    autofullLayout.removeView(fView);
                }

            }

        } else {
            if (type.equals("small")) {
                View sView = smallLayout.findViewWithTag(styleId);
                if (sView != null) {
                    if (hidden) {
                        if (animation == 0) {
                            sView.setVisibility(GONE);
                        } else if (animation == 1) {
                            sView.setVisibility(GONE);
                            sView.setAnimation(AnimationUtils.makeOutAnimation(getContext(), false));
                        } else if (animation == 2) {
                            sView.setVisibility(GONE);
                            sView.setAnimation(AnimationUtils.makeOutAnimation(getContext(), true));
                        } else if (animation == 3) {
                            sView.setVisibility(GONE);
                            sView.setAnimation(AnimationUtil.moveToViewTop());
                        } else if (animation == 4) {
                            sView.setVisibility(GONE);
                            sView.setAnimation(AnimationUtil.moveToViewBottom());
                        }
                    }
                    smallLayout.removeView(sView);
                }
            } else {
                View fView = fullLayout.findViewWithTag(styleId);
                if (fView != null) {
                    if (hidden) {
                        if (animation == 0) {
                            fView.setVisibility(GONE);
                        } else if (animation == 1) {
                            fView.setVisibility(GONE);
                            fView.setAnimation(AnimationUtils.makeOutAnimation(getContext(), false));
                        } else if (animation == 2) {
                            fView.setVisibility(GONE);
                            fView.setAnimation(AnimationUtils.makeOutAnimation(getContext(), true));
                        } else if (animation == 3) {
                            fView.setVisibility(GONE);
                            fView.setAnimation(AnimationUtil.moveToViewTop());
                        } else if (animation == 4) {
                            fView.setVisibility(GONE);
                            fView.setAnimation(AnimationUtil.moveToViewBottom());
                        }
                    }
                    fullLayout.removeView(fView);
                }
            }

        }
        // Only a visible entry rebuilds the button, using the same container rules as the removal
        // above.
        if (!hidden) {
            // Position and size come in dp and are converted, and missing keys become 0. Border
            // width is passed without conversion.
            int x = UZUtility.dipToPix(getContext(), obj.optInt("x", 0));
            int y = UZUtility.dipToPix(getContext(), obj.optInt("y", 0));
            int w = UZUtility.dipToPix(getContext(), obj.optInt("w", 0));
            int h = UZUtility.dipToPix(getContext(), obj.optInt("h", 0));
            // Alpha is kept as a string until it is parsed for setBackgrundColor below. Its
            // default is 1.0.
            String alpha = obj.optString("alpha", "1.0");
            int radius = UZUtility.dipToPix(getContext(), obj.optInt("radius", 0));
            int border = obj.optInt("border", 0);
            String borderColor = obj.optString("borderColor", "#01000000");
            String backgroundColor = obj.optString("backgroundColor", "#01000000");
            // This is captured by the click handler. A missing "data" key is sent as an empty
            // object instead of null.
            final JSONObject data = obj.optJSONObject("data");
            // Colors not starting with "#" fall back to the default before Color.parseColor sees
            // them. A malformed value that does start with "#" still reaches parseColor.
            if (!borderColor.startsWith("#")) {
                borderColor = "#01000000";
            }
            if (!backgroundColor.startsWith("#")) {
                backgroundColor = "#01000000";
            }
            JSONArray stateArr = obj.optJSONArray("pics");
            JSONArray textArr = obj.optJSONArray("texts");
            ImageTextButton btn = new ImageTextButton(getContext());
            btn.setImageView(stateArr);
            btn.setTextView(textArr);
            btn.setBackgroundColor(Color.TRANSPARENT);
            btn.setBackgrundColor(backgroundColor, Float.parseFloat(alpha), styleId);
            btn.setRadius(radius);
            btn.setStrokeWidth(border);
            btn.setStrokeColor(Color.parseColor(borderColor));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            params.leftMargin = x;
            params.topMargin = y;
            // The tag must equal the code so a later addComponent with the same code can find and
            // remove this button.
            btn.setTag(styleId);
            // The button starts invisible and only becomes visible through the animation switch
            // below.
            btn.setVisibility(INVISIBLE);
            btn.setOnActionListener(new ImageTextButton.OnActionListener() {
                @Override
                public void onClick(JSONObject item) {
                    // Clicks are forwarded only while an action listener is set. The item from the
                    // button gets this entry's "data" added before it is sent.
                    if (BottomView.this.listener != null) {
                        try {
                            item.put("data", data == null ? new JSONObject() : data);
                            BottomView.this.listener.onClick(item);
                        } catch (JSONException e) {

                        }
                    }
                }
            });
            if (autoHidden) {
                if (type.equals("small")) {
//            小屏
                    autosmallLayout.addView(btn, params);
                } else {
                    //            大屏
                    autofullLayout.addView(btn, params);
                }
            } else {
                if (type.equals("small")) {
//            小屏
                    smallLayout.addView(btn, params);
                } else {
                    //            大屏
                    fullLayout.addView(btn, params);
                }
            }

            // Codes 0 to 4 show the button, with 1 and 2 sliding in from either side and 3 and 4
            // using the move animations in the reverse pairing from the exit. Any other code
            // leaves the button invisible.
            if (animation == 0) {
                btn.setVisibility(View.VISIBLE);
            } else if (animation == 1) {
                btn.setVisibility(View.VISIBLE);
                btn.setAnimation(AnimationUtils.makeInAnimation(getContext(), false));
            } else if (animation == 2) {
                btn.setVisibility(View.VISIBLE);
                btn.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
            } else if (animation == 3) {
                btn.setVisibility(View.VISIBLE);
                btn.setAnimation(AnimationUtil.moveToViewBottom());
            } else if (animation == 4) {
                btn.setVisibility(View.VISIBLE);
                btn.setAnimation(AnimationUtil.moveToViewTop());
            }

        }
    }


    public void showSelect(boolean show) {
        // Passing true does nothing, so a button hidden here or by setData stays hidden.
        // showDefinition and showSpeed below work the same way.
        if (!show) {
            mSelectBtn.setVisibility(GONE);
        }
    }

    public void showDefinition(boolean show) {
        if (!show) {
            mDefinitionBtn.setVisibility(GONE);
        }
    }

    public void showSpeed(boolean show) {
        if (!show) {
            mSpeedBtn.setVisibility(GONE);
        }
    }

    public void showVipView() {
        // Showing the VIP overlay pauses playback, and the second play button ignores taps until
        // hideVipView runs.
        mControlWrapper.pause();
        vip.setVisibility(VISIBLE);
    }

    public void hideVipView() {
        // Hiding the overlay resumes playback whatever the state was before showVipView.
        mControlWrapper.start();
        vip.setVisibility(GONE);
    }

    public void release() {
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void setOnRateSwitchListener(OnRateSwitchListener onRateSwitchListener) {
        mOnRateSwitchListener = onRateSwitchListener;
    }

    public void setOnNextListener(OnNextListener onNextListener) {
        mOnNextListener = onNextListener;
    }

    public void setOnSpeedListener(OnSpeedListener onSpeedListener) {
        mOnSpeedListener = onSpeedListener;
    }

    public void setDunListener(DanmakuListener listener) {
        this.dunListener = listener;
    }

    /**
     * Every event is a JSONObject with an integer "code". Some also carry "text", "content",
     * "definition" or "data".
     */
    public interface OnActionListener {
        void onClick(JSONObject result);
    }

    public interface OnRateSwitchListener {
        void onRateChange(VideoInfoModel videoInfoModel, int index);
    }

    public interface OnNextListener {
        void onNextChange(VideoInfoModel videoInfoModel, int index);
    }

    public interface OnSpeedListener {
        void onSpeedChange(float speed);
    }

    public interface DanmakuListener {
        void onClick(boolean isOpen);
    }

    @Override
    public void setFullIcon(String uriOrPath) {
        super.setFullIcon(uriOrPath);
        if (mFullScreen1 != null) {
            // The controller row's fullscreen button gets the same image as the inherited one. The
            // null check covers calls made before initBottomView has assigned it.
            mFullScreen1.setGifImage(uriOrPath);
        }
    }

    @Override
    public void setPlayIcon(String uriOrPath) {

        super.setPlayIcon(uriOrPath);
        if (mPlayButton1 != null) {
            mPlayButton1.setGifImage(uriOrPath);
        }
    }

    public void setNextIcon(String uriOrPath) {
        if (mNext != null) {
            mNext.setGifImage(uriOrPath);
        }
    }
    /**
     * Same as setNextIcon except that a null url is ignored.
     */
    public void setNextStyle(String url) {
        if (mNext != null && url != null) {
            mNext.setGifImage(url);
        }
    }

    public void setPlayStyle(JSONObject playStyle) {
        if (mPlayButton != null && mPlayButton1 != null && playStyle != null) {
            String pauseIcon = playStyle.optString("pauseIcon", "");
            String playIcon = playStyle.optString("playIcon", "");
            // Both icons are downloaded only when both start with "http". Otherwise both are
            // loaded through AssetUtil, so mixing a URL with a local path goes down the asset
            // branch.
            if (pauseIcon.startsWith("http") && playIcon.startsWith("http")) {
                new HttpsTask(pauseIcon, playIcon, new HttpsTask.ICallback() {
                    @Override
                    public void getInputStream(InputStream streamPause, InputStream streamPlay) {
                        // If either download fails, the current icons are kept instead of building
                        // a selector with one side missing.
                        if (streamPause == null || streamPlay == null) {
                            return;
                        }
                        Bitmap bitmapPause = BitmapFactory.decodeStream(streamPause);
                        Bitmap bitmapPlay = BitmapFactory.decodeStream(streamPlay);
                        // Each button gets its own StateListDrawable instance, so their selected
                        // states are tracked separately.
                        mPlayButton.setImageDrawable(initSelector(bitmapPause, bitmapPlay));
                        mPlayButton1.setImageDrawable(initSelector(bitmapPause, bitmapPlay));
                    }
                }).execute();
            } else {
                Bitmap bitmapPause = AssetUtil.getInstance().getBitmap(pauseIcon);
                Bitmap bitmapPlay = AssetUtil.getInstance().getBitmap(playIcon);
                // A missing asset for either icon leaves both buttons unchanged.
                if (bitmapPause == null || bitmapPlay == null) {
                    return;
                }
                mPlayButton.setImageDrawable(initSelector(bitmapPause, bitmapPlay));
                mPlayButton1.setImageDrawable(initSelector(bitmapPause, bitmapPlay));

            }

        }
    }

    public void setFullStyle(JSONObject fullStyle) {
        if (mFullScreen != null && mFullScreen1 != null && fullStyle != null) {
            String fullIcon = fullStyle.optString("fullIcon", "");
            String smallIcon = fullStyle.optString("smallIcon", "");
            // The fullscreen icon is the unselected state and the small-screen icon the selected
            // state, so mFullScreen1 shows smallIcon while fullscreen selects it.
            if (fullIcon.startsWith("http") && smallIcon.startsWith("http")) {
                new HttpsTask(fullIcon, smallIcon, new HttpsTask.ICallback() {
                    @Override
                    public void getInputStream(InputStream streamFull, InputStream streamSmall) {
                        if (streamFull == null || streamSmall == null) {
                            return;
                        }
                        Bitmap bitmapFull = BitmapFactory.decodeStream(streamFull);
                        Bitmap bitmapSmall = BitmapFactory.decodeStream(streamSmall);
                        // Both fullscreen buttons get separate drawables from the same pair of
                        // bitmaps, for the same reason as in setPlayStyle.
                        mFullScreen.setImageDrawable(initSelector(bitmapFull, bitmapSmall));
                        mFullScreen1.setImageDrawable(initSelector(bitmapFull, bitmapSmall));
                    }
                }).execute();
            } else {
                Bitmap bitmapFull = AssetUtil.getInstance().getBitmap(fullIcon);
                Bitmap bitmapSmall = AssetUtil.getInstance().getBitmap(smallIcon);
                if (bitmapFull == null || bitmapSmall == null) {
                    return;
                }
                mFullScreen.setImageDrawable(initSelector(bitmapFull, bitmapSmall));
                mFullScreen1.setImageDrawable(initSelector(bitmapFull, bitmapSmall));

            }

        }
    }

    /**
     * Builds a two-state drawable in which the selected bitmap shows while the view is selected and
     * the normal one shows otherwise. setPlayStyle passes the pause icon as normal and the play
     * icon as selected. Since STATE_PLAYING in onPlayStateChanged selects mPlayButton1, the
     * play-side bitmap appears on a selected button and the pause-side bitmap on an unselected one.
     */
    private StateListDrawable initSelector(Bitmap normal, Bitmap selected) {
        StateListDrawable bg = new StateListDrawable();
        Drawable selectedDrawable = new BitmapDrawable(selected);
        Drawable normalDrawable = new BitmapDrawable(normal);
        // StateListDrawable uses the first matching state set, so the selected entry must come
        // before the empty set, which matches every state.
        bg.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        bg.addState(new int[]{}, normalDrawable);
        return bg;
    }
}
