/*
 * Builds a confirmation dialog with a title, content text, a close icon and OK and cancel buttons.
 * The layout is set and the views are looked up in onCreate, which Android runs when the dialog is
 * first shown or created. The fluent setters must therefore be called after that point; before it,
 * the view fields are still null. The activity is held through a WeakReference and preferred over
 * getContext for resolving resources by name.
 */
package com.zaldenix.game.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenix.game.util.Utils;

import java.lang.ref.WeakReference;

public class ConfirmDialog extends Dialog {

	private TextView mTitleTv;
	private TextView mContentTv;
	private ImageView mCloseIv;
	private Button mOkayBtn;
	private Button mCancelBtn;

	private WeakReference<Activity> mWeakActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = null;
		// Uses the activity while it is still reachable and falls back to the dialog's own context
		// once it has been collected.
		if (mWeakActivity != null) {
			context = mWeakActivity.get();
		}
		if (context == null) {
			context = this.getContext();
		}
		setContentView(Utils.getLayoutId(context,"dialog_confirm"));
		initLayout(context);
	}

	@Override
	public void show() {
		super.show();

		Activity activity = null;
		if (mWeakActivity != null) {
			activity = mWeakActivity.get();
		}
		if (activity == null && (this.getContext() instanceof Activity)) {
			activity = (Activity) this.getContext();
		}
		if (activity == null) {
			return;
		}
	}

	private void initLayout(Context context) {
		mTitleTv = (TextView) findViewById(Utils.getViewId(context, "tv_title"));
		mContentTv = (TextView) findViewById(Utils.getViewId(context, "tv_content"));
		mCloseIv = (ImageView) findViewById(Utils.getViewId(context, "iv_close"));
		mOkayBtn = (Button) findViewById(Utils.getViewId(context, "btn_confirm_ok"));
		mCancelBtn = (Button) findViewById(Utils.getViewId(context, "btn_confirm_cancel"));
	}

	/**
	 * The dialog style is resolved by name from the given activity.
	 */
	public ConfirmDialog(Activity activity) {
		super(activity, Utils.getStyleId(activity,"BaseDialog"));
		mWeakActivity = new WeakReference<>(activity);
	}

	public ConfirmDialog setTitle(String text) {
		// Text for which Utils.isNull returns true leaves the current title unchanged.
		if (!Utils.isNull(text)) {
			mTitleTv.setText(text);
		}
		return this;
	}

	public ConfirmDialog setContent(String text) {
		if (!Utils.isNull(text)) {
			mContentTv.setText(text);
		}
		return this;
	}

	/**
	 * Replaces any earlier OK listener; the dialog does not dismiss itself when the button is
	 * clicked.
	 */
	public ConfirmDialog setOKButtonClickListener(String text, View.OnClickListener l) {
		mOkayBtn.setOnClickListener(l);

		return this;
	}

	public ConfirmDialog setCancelButtonClickListener(String text, View.OnClickListener l) {
		// The same listener serves the cancel button and the close icon, so both are handled
		// identically.
		mCancelBtn.setOnClickListener(l);
		mCloseIv.setOnClickListener(l);
		return this;
	}
}
