package com.gardavex.oxeplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ox.widget.SmartImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A custom style button: its states are the entries of "pics" (a local path or url each) and
 * "texts"; a tap moves to the next state and reports the style id and that state.
 */
public class ImageTextButton extends LinearLayout {
    private final SmartImageView mImage;
    private final TextView mText;
    private final GradientDrawable mBackground = new GradientDrawable();
    private JSONArray mPics = new JSONArray();
    private JSONArray mTexts = new JSONArray();
    private int mState;
    private int mStyleId;
    private int mStrokeWidth;
    private int mStrokeColor = Color.TRANSPARENT;
    private OnActionListener mListener;

    public interface OnActionListener {
        void onClick(JSONObject result);
    }

    public ImageTextButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mImage = new SmartImageView(context);
        addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        addView(mText);
        setOnClickListener(v -> {
            mState = (mState + 1) % Math.max(1, Math.max(mPics.length(), mTexts.length()));
            showPic();
            showText();
            try {
                JSONObject result = new JSONObject();
                result.put("text", "自定义按钮点击事件");
                result.put("code", mStyleId);
                result.put("state", mState);
                if (mListener != null) {
                    mListener.onClick(result);
                }
            } catch (JSONException e) {
            }
        });
    }

    public void setImageView(JSONArray pics) {
        mPics = pics == null ? new JSONArray() : pics;
        showPic();
    }

    public void setTextView(JSONArray texts) {
        mTexts = texts == null ? new JSONArray() : texts;
        showText();
    }

    /** A colour "#RRGGBB" or "#AARRGGBB", the background's alpha (0..1), and the id the taps report. */
    public void setBackgrundColor(String color, float alpha, int styleId) {
        mStyleId = styleId;
        mBackground.setColor(Color.parseColor(color));
        mBackground.setAlpha((int) (alpha * 255));
        setBackground(mBackground);
    }

    public void setRadius(int radius) {
        mBackground.setCornerRadius(radius);
    }

    public void setStrokeWidth(int width) {
        mBackground.setStroke(width, mStrokeColor);
        mStrokeWidth = width;
    }

    public void setStrokeColor(int color) {
        mBackground.setStroke(mStrokeWidth, color);
        mStrokeColor = color;
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    private void showPic() {
        String pic = mPics.optString(mState);
        mImage.setVisibility(pic.isEmpty() ? View.GONE : View.VISIBLE);
        if (!pic.isEmpty()) {
            mImage.setGifImage(pic);
        }
    }

    private void showText() {
        String text = mTexts.optString(mState);
        mText.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        mText.setText(text);
    }
}
