/*
 * Supplies a styled Dialog whose show variants size and place the window once it is visible:
 * centered and sized from the screen's shorter side, pinned to the bottom at full width, pinned to
 * the top at full width without dimming, or full screen. Every show variant first installs the
 * stored MyOnDismissListener, so a listener passed to setOnDismissListener takes effect from the
 * next show call. A creation hook lets callers run code when onCreate fires.
 */
package com.zaldenix.game.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.zaldenix.game.util.Utils;

public class BaseDialog extends Dialog {

	Window window;
	MyOnDismissListener myOnDismissListener;
	private Context mContext;
	private OnDialogCreateListener onDialogCreateListener;
	@SuppressWarnings("FieldCanBeLocal")
	private boolean isPauseClose = true;

	public BaseDialog(Context context) {
		super(context, Utils.getStyleId(context, "BaseDialog"));
		mContext = context;
		// The one-argument constructor uses the dyd_translucent style as the window animation; the
		// two-argument form accepts any animation style id.
		init(Utils.getStyleId(context, "dyd_translucent"));
	}

	public BaseDialog(Context context, int anim) {
		super(context, Utils.getStyleId(context, "BaseDialog"));
		mContext = context;
		init(anim);
	}

	private void init(int anim) {
		// Placeholder with an empty body, so every show call has a non-null listener to install.
		myOnDismissListener = new MyOnDismissListener() {

			@Override
			public void onDismiss() {

			}
		};
		window = this.getWindow();
		window.setWindowAnimations(anim);    //style id
	}

	@Override
	public void show() {
		super.setOnDismissListener(myOnDismissListener);
		super.show();
		/**
		 * 宽度为屏幕较短边减去边距，要设置在show的后面
		 */
		Activity activity = (Activity) mContext;
		// mContext must be an Activity, or the cast just before this throws ClassCastException.
		Display display = activity.getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams lp = window.getAttributes();
		// Using the shorter side gives the same width in portrait and landscape; on a 1080×1920
		// display the window is 1080 pixels minus 10 dp converted to pixels.
		int width = Math.min(display.getWidth(), display.getHeight());

		lp.width = width - Utils.dip2px(mContext, 10);

		getWindow().setAttributes(lp);
	}

	/**
	 * 填充布局到最底部
	 */
	public void showAllFillBottom() {
		super.setOnDismissListener(myOnDismissListener);
		super.show();
		//设置窗口大小
		Window window = this.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		Activity activity = (Activity) mContext;
		activity.getWindowManager().getDefaultDisplay();

		//屏幕底部
		wlp.gravity = Gravity.BOTTOM;
		//宽度填充
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wlp);
	}

	/**
	 * 填充屏幕宽度
	 */
	public void showFillScreenWidth() {
		super.setOnDismissListener(myOnDismissListener);
		super.show();
		//设置窗口大小
		Window window = this.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		//屏幕顶部
		wlp.gravity = Gravity.TOP;
		//宽度填充
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Clears the dim flag so the content behind stays at full brightness.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
	}

	public void showFillScreen() {
		super.setOnDismissListener(myOnDismissListener);
		super.show();
		/**
		 * 设置宽高全屏，要设置在show的后面
		 */
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		// The listener is stored but not installed, and it applies from the next show call. Any
		// OnDismissListener that does not extend MyOnDismissListener makes this cast throw
		// ClassCastException.
		myOnDismissListener = (MyOnDismissListener) listener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void setOnDialogCreateListener(
			OnDialogCreateListener onDialogCreateListener) {
		this.onDialogCreateListener = onDialogCreateListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs the creation hook, if one has been set, when the dialog is created.
		if (onDialogCreateListener != null) {
			onDialogCreateListener.onDialogCreate();
		}
	}

	/**
	 * Adapter that lets subclasses implement a no-argument onDismiss; the DialogInterface argument
	 * is dropped.
	 */
	public abstract static class MyOnDismissListener implements OnDismissListener {

		public abstract void onDismiss();

		@Override
		public void onDismiss(DialogInterface dialog) {
			onDismiss();
		}
	}

	public interface OnDialogCreateListener {
		void onDialogCreate();
	}

}
