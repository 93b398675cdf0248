package com.zaldenix.game.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaldenix.game.util.Utils;

/**
 * The float ball: the "float_view" layout, added to the Activity's decor view at the left edge,
 * so it stays when the game sets its content view. A tap calls the click listener.
 */
public class FloatView extends FrameLayout implements View.OnClickListener {

    private OnFloatViewClickListener mListener;

    public FloatView(Activity activity) {
        super(activity);
        inflate(activity, Utils.getLayoutId(activity, "float_view"), this);
        setOnClickListener(this);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, lp);
    }

    public void setOnFloatViewClickListener(OnFloatViewClickListener listener) {
        mListener = listener;
    }

    /**
     * Takes the float ball off the Activity.
     */
    public void removeView() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onFloatViewClick();
        }
    }

    public interface OnFloatViewClickListener {
        void onFloatViewClick();
    }
}
