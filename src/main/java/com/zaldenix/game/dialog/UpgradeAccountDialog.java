/*
 * Shows an upgrade prompt as a Dialog subclass that the user cannot cancel, with a half-dimmed,
 * padding-free transparent window set up in onStart. The isPay flag can only be set through the
 * constructor and is read in onCreate. In pay mode both layout buttons are hidden and a centered
 * copy of the register button is added instead. Either register button dismisses this dialog and
 * opens an AuthenticationDialog. Close dismisses and then calls upgradeListen.dismissOnclick.
 */
package com.zaldenix.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldenix.game.util.Utils;

import java.util.HashMap;

public class UpgradeAccountDialog extends Dialog implements View.OnClickListener {
	
	private HashMap<String, Integer> mResIdMap = new HashMap<String, Integer>();
	/**
	 * Per-instance counter for ids handed out by GetDynamicResId. The first id it produces is
	 * 70001.
	 */
	private int mResIdCounter = 70000;
	
	private ImageView iv_close;
	private Button btn_upgradesh;
	private Button btn_regist;
	private Button btn_copyregist;
	private upgradeListen upgradeListen;
	
	private Context context;
	private boolean isPay = false;

	public UpgradeAccountDialog(Context context) {
		super(context);
		this.context = context;
	}

	public UpgradeAccountDialog(Context context, boolean ispay) {
		super(context);
		this.context = context;
		this.isPay = ispay;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window win = getWindow();
		WindowManager.LayoutParams param = win.getAttributes();
		param.dimAmount = 0.5f;
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		win.setAttributes(param);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout, the cancel setting and the views are all set up here, so isPay must already hold
		// its final value before the dialog is first shown.
		setContentView(Utils.getLayoutId(context, "goverifylayout"));
		setCancelable(false);
		initView();
		getWindow().setWindowAnimations(Utils.getStyleId(context, "dialog_animation"));
	}

	private void initView() {
		iv_close = (ImageView) findViewById(Utils.getViewId(context, "iv_close"));
		btn_upgradesh = (Button) findViewById(Utils.getViewId(context, "btn_upgradesh"));
		btn_regist = (Button) findViewById(Utils.getViewId(context, "btn_goregist"));
		RelativeLayout rl_btn = (RelativeLayout) findViewById(Utils.getViewId(context, "rl_btn"));
		
		iv_close.setOnClickListener(this);
		btn_upgradesh.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		
		
		// 支付场景下用居中的注册按钮副本替换原有按钮
		btn_copyregist = new Button(context);
		// The copy is created and given an id in every mode, so onClick can read
		// btn_copyregist.getId() even when the copy was never added. It reuses the original
		// register button's background drawable.
		btn_copyregist.setId(GetDynamicResId("btn_copyregist"));
		btn_copyregist.setBackground(btn_regist.getBackground());
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btn_copyregist.setLayoutParams(params);
		btn_copyregist.setOnClickListener(this);
		
		if(isPay){
			btn_upgradesh.setVisibility(View.GONE);
			btn_regist.setVisibility(View.GONE);
			rl_btn.addView(btn_copyregist);
		}
		
	}
	
	 /**
	  * Returns the same id for the same name within one dialog. The first call for
	  * "btn_copyregist" raises the counter from 70000 to 70001 and stores it, and later calls
	  * return 70001. A new dialog has its own map and counter, so it gets 70001 again.
	  */
	 public int GetDynamicResId(String resName){
		   if(mResIdMap.get(resName)==null)
		   {
			    mResIdCounter++;
			    mResIdMap.put(resName, mResIdCounter);
		   }
		    	return mResIdMap.get(resName);
		}

	public UpgradeAccountDialog setListen(upgradeListen listen) {
		this.upgradeListen = listen;
		return this;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == Utils.getViewId(context, "iv_close")) {
			dismiss();
			if (upgradeListen != null) {
				// Called after dismiss(), and only for the close view.
				upgradeListen.dismissOnclick();
			}
		} else if (id == Utils.getViewId(context, "btn_upgradesh")) {
			// The upgrade button only dismisses and reports nothing to the listener.
			dismiss();
		} else if (id == Utils.getViewId(context, "btn_goregist")) {
			dismiss();
			AuthenticationDialog dialog = new AuthenticationDialog(context);
			dialog.show();
		} else if (id == btn_copyregist.getId()) {
			dismiss();
			AuthenticationDialog dialog = new AuthenticationDialog(context);
			dialog.show();
		}
	}
	/**
	 * 点击关闭按钮并关闭对话框后的回调
	 * 
	 */
	public interface upgradeListen {
		public void dismissOnclick();
	}

}
