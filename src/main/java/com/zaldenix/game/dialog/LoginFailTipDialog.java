/*
 * A tip dialog that cannot be cancelled with the back key; its only handled click is on the close
 * icon. That click dismisses the dialog, logs out through the static DydGameApi and, once the
 * logout has finished, logs in again with the static OnLoginFinishedListener. onCreate builds the
 * content and registers the click, and onStart adjusts dimming, padding and background each time
 * the dialog starts. Both static fields are shared by all instances and must be assigned before
 * the close icon is tapped.
 */
package com.zaldenix.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenix.game.api.DydGameApi;
import com.zaldenix.game.callback.OnLoginFinishedListener;
import com.zaldenix.game.callback.OnLogoutFinishedListener;
import com.zaldenix.game.entity.constant.LogoutFinishType;
import com.zaldenix.game.util.Utils;

public class LoginFailTipDialog extends Dialog implements View.OnClickListener {

    /**
     * Shared by every instance; if it is still null when close is tapped, onClick throws
     * NullPointerException.
     */
    public static DydGameApi dydGameApi;
    /**
     * Passed to login after logout finishes; it is shared by all instances.
     */
    public static OnLoginFinishedListener onLoginFinishedListener;

    private TextView tv_content, tv_title;
    private ImageView iv_close;
    private String content = "";
    private String title = "";
    private Context context;

    public LoginFailTipDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dims whatever is behind the dialog to half strength.
        windowParams.dimAmount = 0.5f; // 设置背景变暗
        // 去掉Dialog默认的padding
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // A transparent decor with zero padding lets the inflated layout draw to the window edges
        // without the default dialog frame.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // The attributes are written back so that the changed dimAmount takes effect.
        window.setAttributes(windowParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(context ,"loginfailtips"));
        // Back-key cancelling is turned off, so the close icon is the only way to dismiss the
        // dialog.
        setCancelable(false);
        initView();
        getWindow().setWindowAnimations(Utils.getStyleId(context ,"dialog_animation")); // 添加动画
    }

    private void initView()
    {
        iv_close = (ImageView) findViewById(Utils.getViewId(context ,"iv_close"));
        tv_content = (TextView) findViewById(Utils.getViewId(context ,"tv_content"));
        tv_title = (TextView) findViewById(Utils.getViewId(context ,"tv_title"));
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {

        int id = v.getId();
        if (id == Utils.getViewId(context ,"iv_close")) {
            // Dismisses first and then logs out. Login is started inside the logout callback, so
            // it only begins after logout has reported finished, whatever LogoutFinishType is
            // reported.
            this.dismiss();
            dydGameApi.logout(new OnLogoutFinishedListener() {
                @Override
                public void onLogoutFinished(LogoutFinishType logoutFinishType) {
                    // 登出完成后重新登录
                    dydGameApi.login(onLoginFinishedListener);
                }
            });

        }
    }
}
