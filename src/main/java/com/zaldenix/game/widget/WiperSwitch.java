/*
 * On/off switch drawn from three bitmaps: an on background, an off background and a sliding thumb.
 * onTouch records the gesture in nowX, onSlip, startStatus and clickTime, then invalidates. onDraw
 * reads those fields to pick the background, place the thumb, settle the state and report it to
 * the listener. A press released within 100 ms is a tap that flips the state held at touch-down; a
 * longer press settles on the half where the finger ended.
 */
package com.zaldenix.game.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaldenix.game.util.Utils;

public class WiperSwitch extends View implements View.OnTouchListener {

    private static final String TAG = "WiperSwitch";

    private Bitmap bg_on, bg_off, slipper_btn;
    private float downX, nowX;
    /**
     * True from a press inside the background until release; while true, the thumb follows the
     * finger.
     */
    private boolean onSlip = false;
    private boolean nowStatus = false;
    private Context context;
    private OnChangedListener listener;
    private long clickTime = 100;// 用来记录按下时的时间，100 使首次绘制不被当作点击
    private boolean startStatus;// 用来记录点击时的状态

    public WiperSwitch(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init() {
        bg_on = BitmapFactory.decodeResource(getResources(), Utils.getDrawablelId(context, "wiperswitch_on"));
        bg_off = BitmapFactory.decodeResource(getResources(), Utils.getDrawablelId(context, "wipeerswitch_off"));
        slipper_btn = BitmapFactory.decodeResource(getResources(), Utils.getDrawablelId(context, "wiperswitch_blank"));

        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float x = 0;
        // Centers the thumb vertically on the off background. y also serves as the left inset when
        // the thumb rests at the off end.
        float y = (float) ((bg_off.getHeight() - slipper_btn.getHeight()) / 2.0);

        // clickTime is below 100 only right after a quick release, because during a press it holds
        // a full timestamp and setChecked resets it to 100.
        if (clickTime < 100) {// 判断点击
            nowStatus = !startStatus;
        }
        if (!nowStatus) {// 根据当前的状态绘制图片
            canvas.drawBitmap(bg_off, matrix, paint);
        } else {
            canvas.drawBitmap(bg_on, matrix, paint);
        }

        // While sliding, the thumb is centered on the finger and then clamped. With a 100 px
        // background and a 40 px thumb, nowX 30 gives x 10, and nowX 120 gives 80, which is
        // clamped to 60.
        x = onSlip ? (nowX >= bg_on.getWidth() ? (bg_on.getWidth() - slipper_btn
                .getWidth() / 2) : nowX - slipper_btn.getWidth() / 2) :
                (nowStatus ? bg_on.getWidth() - slipper_btn.getWidth() : 0 + y);

        if (x < 0) {
            x = 0 + y;
        } else if (x > bg_on.getWidth() - slipper_btn.getWidth()) {
            x = bg_on.getWidth() - slipper_btn.getWidth();
        }

        // After a tap, the thumb is placed at the end for the toggled state instead of following
        // the finger.
        if (clickTime < 100) {
            x = nowStatus ? bg_on.getWidth() - slipper_btn.getWidth() : 0 + y;
        }

        canvas.drawBitmap(slipper_btn, x, y, paint);

        // Runs on every redraw, so the listener can receive the same state repeatedly.
        if (listener != null) {
            listener.onChanged(WiperSwitch.this, nowStatus);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStatus = nowStatus;
                clickTime = System.currentTimeMillis();// 1970年到现在的毫秒数

                // A press outside the background bitmap is declined before onSlip is set.
                if (event.getX() > bg_off.getWidth()
                        || event.getY() > bg_off.getHeight()) {
                    return false;
                } else {
                    onSlip = true;
                    downX = event.getX();
                    nowX = downX;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                nowX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                clickTime = System.currentTimeMillis() - clickTime;// 按下到弹起的时间差
                onSlip = false;

                // Releasing at or past half the width turns the switch on. With a 100 px width, a
                // release at 50 turns it on and moves nowX to the far end.
                if (nowX >= bg_on.getWidth() / 2) {
                    nowStatus = true;
                    nowX = bg_on.getWidth() - slipper_btn.getWidth();
                } else {
                    nowStatus = false;
                    nowX = 0;
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the state from code. Resetting clickTime to 100 keeps the next draw from being treated
     * as a tap.
     */
    public void setChecked(boolean nowStatus) {
        if (nowStatus) {
            nowX = bg_off.getWidth();
        } else {
            nowX = 0;
        }
        this.nowStatus = nowStatus;
        this.clickTime = 100;
        invalidate();
    }

    public interface OnChangedListener {
        void onChanged(WiperSwitch wiperSwitch, boolean checkState);
    }
}
