/*
 * Builds a form dialog for phone number, code, nickname and password on top of a BaseDialog.
 * Builder-style setters hide sections and pick the title and submit images before showDialog is
 * called. Taps are forwarded to an OnDialogListener, which reads the entered values back through
 * getPhoneNumber, getCodes, getNickName, getPassword and getIsChecked. startCount disables the
 * get-code view and runs a once-per-second countdown on it through a Handler, then restores the
 * view when the count runs out. The password eye toggle and the agreement check box keep their
 * state in fields of the dialog.
 */
package com.zaldenix.game.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldenix.game.activity.WebViewActivity;
import com.zaldenix.game.util.Utils;

/**
 * 升级账号
 */
public class RegisterDialog implements View.OnClickListener {

    /**
     * Countdown start value. The get-code view shows 19 down to 1 before it is restored, because
     * each message decrements before it displays.
     */
    private static final int TIME_DELYE = 20;
    private static final int GET_CODE = 1;
    private OnDialogListener mOnDilaoglistener;
    private BaseDialog dialog;
    private ImageView mIvBack, mIvIsOpenEyes;
    private TextView mTvTitle, mTvGetcode, mTvSubmit, mTvAgreement, mTvNotice;
    private ImageView mIvClose;
    private boolean mIsEyeOpen = false;
    private EditText mEtPhone, mEtCodes, mEtPassword, mEtNickName;
    private CheckBox mCheckbox;
    /**
     * Starts true, so the agreement box is checked when the dialog opens. The listener set in
     * findViews keeps this field in step with the box.
     */
    private boolean mIschecked = true;
    private Context mContext;
    /**
     * Holds the number given to setPhoneNumber. getPhoneNumber overwrites it from the input field,
     * but only while that field is shown.
     */
    private String mPhoneNUmber;
    private LinearLayout mLLAgreeContainer;
    private RelativeLayout mRlPhoneContainer, mRlNickContainer;

    private RegisterDialog(Context context) {
        dialog = new BaseDialog(context);
        mContext = context;
        View view = View.inflate(context, Utils.getLayoutId(context, "dialog_upgrade_account"), null);
        findViews(view);
        dialog.setContentView(view);
    }

    /**
     * The counter lives in the handler, so it persists between messages and is reset to TIME_DELYE
     * only when the countdown ends. Trace: startCount sends an immediate message, and count goes
     * from 20 to 19 and shows "19". Each later message, one second apart, shows one less, down to
     * "1". The next message finds count at 1 and restores the text and clickability, so the view
     * stays disabled for about 19 seconds.
     */
    private Handler handler = new Handler() {
        int count = TIME_DELYE;// 开始计数

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_CODE) {
                if (count > 1) {
                    count--;
                    if (mTvGetcode != null)
                        mTvGetcode.setText(count + "");
                    sendEmptyMessageDelayed(GET_CODE, 1000);
                } else {
                    if (mContext != null && mTvGetcode != null) {
                        mTvGetcode.setText(mContext.getResources().getString(Utils.getStringlId(mContext, "get")));
                    }
                    count = TIME_DELYE;// 重置
                    mTvGetcode.setClickable(true);
                }
            }
        }
    };

    private void findViews(View view) {
        mTvTitle = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_title"));
        mTvGetcode = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_get_codes"));
        mTvAgreement = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_agreement"));
        mTvSubmit = (TextView) view.findViewById(Utils.getViewId(mContext, "submit"));
        mIvBack = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_back"));
        mIvIsOpenEyes = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_is_open_eyes"));
        mCheckbox = (CheckBox) view.findViewById(Utils.getViewId(mContext, "check_box"));
        mEtPhone = (EditText) view.findViewById(Utils.getViewId(mContext, "et_phone"));
        mEtCodes = (EditText) view.findViewById(Utils.getViewId(mContext, "et_codes"));
        mEtNickName = (EditText) view.findViewById(Utils.getViewId(mContext, "et_nick_name"));
        mEtPassword = (EditText) view.findViewById(Utils.getViewId(mContext, "et_password"));
        mRlPhoneContainer = (RelativeLayout) view.findViewById(Utils.getViewId(mContext, "rl_phone_container"));
        mRlNickContainer = (RelativeLayout) view.findViewById(Utils.getViewId(mContext, "rl_nick_container"));
        mLLAgreeContainer = (LinearLayout) view.findViewById(Utils.getViewId(mContext, "ll_agreement_container"));
        mTvNotice = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_send_notice"));
        mIvClose = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_close"));

        // All six views share this class as their click listener, and onClick tells them apart by
        // id.
        mIvClose.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);
        mTvGetcode.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvIsOpenEyes.setOnClickListener(this);

        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIschecked = isChecked;
            }
        });
        // Called after the listener is attached, so mIschecked and the box start in the same
        // state.
        mCheckbox.setChecked(mIschecked);
    }

    /**
     * 获得RegisterDialog实例
     *
     * @param context 上下文
     * @return
     */
    public static RegisterDialog getDialog(Context context) {
        return new RegisterDialog(context);
    }

    /**
     * 关闭RegisterDialog
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    /***
     * 展示RegisterDialog Dialog
     */
    public void showDialog() {
        dialog.show();
        // Window attributes are read and written after show(). Width and height come from
        // Utils.getDimen for the two dimension keys.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = Utils.getDimen(mContext, "y980");
        p.height = Utils.getDimen(mContext, "y581");
        dialog.getWindow().setAttributes(p);
    }

    /**
     * Applies both to a touch outside the window and to the back key. Returns this for chaining.
     */
    public RegisterDialog isCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, no tap does anything, including the agreement link and the eye
        // toggle.
        if (mOnDilaoglistener != null) {
            int id = v.getId();
            if (id == Utils.getViewId(mContext, "submit")) {
                mOnDilaoglistener.onSubmit();
            } else if (id == Utils.getViewId(mContext, "tv_get_codes")) {
                mOnDilaoglistener.onGetCodes();
            } else if (id == Utils.getViewId(mContext, "tv_agreement")) {
                Intent intent = new Intent(mContext, WebViewActivity.class); // 用户协议
                intent.putExtra("url", "http://app.example/register.html");
                mContext.startActivity(intent);
            } else if (id == Utils.getViewId(mContext, "iv_back")) {
                // Back and close report to the listener first and then dismiss. Submit and
                // get-code leave the dialog open.
                mOnDilaoglistener.onBack();
                dismissDialog();
            } else if (id == Utils.getViewId(mContext, "iv_is_open_eyes")) { // 处理眼睛
                // mIsEyeOpen starts false, so the first tap shows the password in clear text.
                mIsEyeOpen = !mIsEyeOpen;
                changeInputType(mIsEyeOpen);
            } else if (id == Utils.getViewId(mContext, "iv_close")) {
                mOnDilaoglistener.onClose();
                dismissDialog();
            }
        }
    }

    public String getPhoneNumber() {
        // isShown is false once setInputPhoneGone has hidden the container. In that mode the
        // number comes from setPhoneNumber and is null if that was never called.
        if (mEtPhone.isShown())
            mPhoneNUmber = mEtPhone.getText().toString().trim();
        return mPhoneNUmber;
    }

    /**
     * Also writes the number into the notice text, which setNoticeGone can hide.
     */
    public RegisterDialog setPhoneNumber(String phoneNUmber) {
        this.mPhoneNUmber = phoneNUmber;
        mTvNotice.setText("已发送至" + mPhoneNUmber);
        return this;
    }

    public RegisterDialog setDialogListener(OnDialogListener onDialogListener) {
        mOnDilaoglistener = onDialogListener;
        return this;
    }

    public interface OnDialogListener {
        public void onSubmit();                // 立即提交

        public void onGetCodes();            // 获取随机码

        public void onBack(); // 返回按钮

        public void onClose();// 关闭dialog
    }

    /**
     * 改变输入框显示
     *
     * @param isOpen
     */
    private void changeInputType(boolean isOpen) {
        // A false flag restores the masked password input and the closed-eye image.
        if (!isOpen) {// 闭眼输入
            mIvIsOpenEyes.setBackgroundResource(Utils.getDrawablelId(mContext, "eye_pass_invisible"));
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mIvIsOpenEyes.setBackgroundResource(Utils.getDrawablelId(mContext, "eye_pass_visible"));

        }
        // Moves the cursor back to the end of the password after the input type changes.
        mEtPassword.setSelection(mEtPassword.getText().length());// 设置密码位置
    }

    public RegisterDialog setInputPhoneGone() {
        mRlPhoneContainer.setVisibility(View.GONE);
        return this;
    }

    public RegisterDialog setNoticeGone() {
        mTvNotice.setVisibility(View.GONE);
        return this;
    }

    public RegisterDialog setAgreementGone() {
        mLLAgreeContainer.setVisibility(View.GONE);
        return this;
    }

    public RegisterDialog setNickNameGone() {
        mRlNickContainer.setVisibility(View.GONE);
        return this;
    }

    public RegisterDialog setTitleText(String title) {
        int titleBg;
        // Picks a title image by exact text match. Any other text, including null, falls back to
        // the register image.
        if ("帐号注册".equals(title)) {
            titleBg = Utils.getDrawablelId(mContext, "icon_text_register");
        } else if ("找回密码".equals(title)) {
            titleBg = Utils.getDrawablelId(mContext, "icon_text_find_pass");
        } else if ("升级".equals(title)) {
            titleBg = Utils.getDrawablelId(mContext, "icon_text_upgrade_account");
        } else if ("修改密码".equals(title)) {
            titleBg = Utils.getDrawablelId(mContext, "icon_text_change_pass");
        } else {
            titleBg = Utils.getDrawablelId(mContext, "icon_text_register");
        }
        mTvTitle.setBackgroundResource(titleBg);
        return this;
    }

    public RegisterDialog setSummitText(String text) {
        int submitBg;
        // Only the exact text 注册 gets the register image. Every other value, null included, shows
        // the confirm image.
        if ("注册".equals(text)) {
            submitBg = Utils.getDrawablelId(mContext, "icon_text_register_menu");
        } else {
            submitBg = Utils.getDrawablelId(mContext, "icon_text_confirm_menu");
        }
        mTvSubmit.setBackgroundResource(submitBg);
        return this;
    }

    public String getNickName() {
        return mEtNickName.getText().toString().trim();
    }

    public String getCodes() {
        return mEtCodes.getText().toString().trim();
    }

    public boolean getIsChecked() {
        return mIschecked;
    }

    public String getPassword() {
        return mEtPassword.getText().toString().trim();
    }

    public RegisterDialog startCount() {
        // Makes the get-code view unclickable until the handler's final message restores it.
        mTvGetcode.setClickable(false);
        handler.sendEmptyMessage(GET_CODE);
        return this;
    }

    /**
     * Shows or hides the close view. While it is hidden, onClose cannot be reached from a tap.
     */
    public RegisterDialog isShowClose(boolean isShowColoes) {
        if (isShowColoes) {
            mIvClose.setVisibility(View.VISIBLE);
        } else {
            mIvClose.setVisibility(View.GONE);
        }
        return this;
    }

    public RegisterDialog isShowBack(boolean isShowBack) {
        if (isShowBack) {
            mIvBack.setVisibility(View.VISIBLE);
        } else {
            mIvBack.setVisibility(View.GONE);
        }
        return this;
    }
}
