/*
 * Shows custom-layout toasts near the bottom of the screen, short or long, and can suppress
 * repeats of the same text. Each path ends in toast, which inflates the view, shows it and
 * schedules its own cancel. toastWithFrequencyLimited first checks a static map of when each
 * message was last shown.
 */
package com.zaldenix.game.widget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenix.game.util.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DydToast {
    // 短吐司显示时长
    private static final long SHORT_TOAST_LENGTH_IN_MILL = 1000;

    // 长吐司显示时长
    private static final long LONG_TOAST_LENGTH_IN_MILL = 4000;

    // 相同提醒的最大允许的时间间隔
    private static final long MAX_SPAN_TIME_FOR_SAME_TOAST = 15 * 1000;

    /**
     * 用于控制多次提醒不间断的时候，尽量少的弹出吐司；如多次意外的网络异常不断的弹出网络异常
     */
    private static Map<String, Long> mToastTimeStampMap = new HashMap<String, Long>();


	/**
	 * 短 Toast
	 */
	public static void toastShort(Context context, String message) {
		toast(context, message, SHORT_TOAST_LENGTH_IN_MILL);
	}
	
	/**
	 * 长 Toast
	 */
	public static void toastLong(Context context, String message) {
		toast(context, message, LONG_TOAST_LENGTH_IN_MILL);
	}

	/**
	 * 短吐司，限制弹出频率
	 * @param context
	 * @param message
	 */
	public static void toastWithFrequencyLimited(Context context, String message) {
		if (shouldThisToastBeShown(message)) {
			toast(context, message, SHORT_TOAST_LENGTH_IN_MILL);
		}
	}
	
	/**
	 * Toast
	 */
	private static void toast(Context context, String message, long timeInMills) {
		// Does nothing for a null context or for a message that Utils.isNull rejects.
		if (context == null || Utils.isNull(message)) {
			return ;
		}

		final Toast toast = new Toast(context);
		// Anchored at the bottom center, raised 60 dp from the bottom edge.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                Utils.dip2px(context, 60));
		View view = getToastView(context, message);
		toast.setView(view);
		// Only the exact long constant maps to LENGTH_LONG; any other duration is shown as
		// LENGTH_SHORT.
		toast.setDuration(timeInMills == LONG_TOAST_LENGTH_IN_MILL ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
		// The toast is cancelled after timeInMills: 1000 ms short; a long one keeps the system's
		// long duration, cut at 4000 ms. new Handler() binds to the calling thread's Looper, so
		// this must run on a Looper thread.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
			}
		}, timeInMills);
	}

    private static View getToastView(Context context, String message) {
        LayoutInflater inflater = ((LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // Layout and view ids are looked up by resource name. If the text view is absent, the
        // inflated view is still returned without text.
        View mToastView = inflater.inflate(Utils.getLayoutId(context, "toast_layout"), null);
        TextView mToastTv = (TextView) mToastView.findViewById(Utils.getViewId(context, "toast_text"));
        if (mToastTv != null) {
            // Caps the text width at 180 dp so long messages wrap instead of widening the toast.
            mToastTv.setMaxWidth(Utils.dip2px(context, 180));
            mToastTv.setText(message);
        }
        return mToastView;
    }

    /**
     * 用于控制时间轴上一定时间内相同的吐司的显示
     * 对于短时间内多次触发的同一个吐司不显示，避免短时间内频繁提示已引发不好的体验
     *
     * @return true 当前吐司应该显示，反之不应该
     */
    private static boolean shouldThisToastBeShown(String message) {
        if (Utils.isNull(message)) {
            return false;
        }

        long curTimeStamp = Calendar.getInstance().getTimeInMillis();

        // A message is dropped if it was last shown within 15000 ms. The stored time moves only
        // when a toast is actually shown. With a show at 0 ms, a repeat at 10000 ms is dropped,
        // while one at 16000 ms is shown and becomes the new reference. Entries are never removed.
        if (mToastTimeStampMap.containsKey(message) && (curTimeStamp - mToastTimeStampMap.get(message) <= MAX_SPAN_TIME_FOR_SAME_TOAST)) {
            return false;
        }

        mToastTimeStampMap.put(message, curTimeStamp);

        return true;
    }
}
