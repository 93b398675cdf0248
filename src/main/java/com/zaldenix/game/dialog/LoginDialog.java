/*
 * Builds a phone-and-password login panel inside a separately held BaseDialog, looking up its
 * layout, views and drawables by resource name through Utils at runtime. findViews binds the
 * views, sends every click to onClick and watches the name field to show or hide the clear button.
 * onClick matches the clicked id against resource names and forwards to an OnDialogListener,
 * checking the login input first, and does nothing until setDialogListener has been called.
 * Chainable setters adjust texts and visibility, and showDialog then shows the window, sizes it,
 * hides the third-party row and refills both fields from DydPreferenceManager.
 */
package com.zaldenix.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldenix.game.common.DydPreferenceManager;
import com.zaldenix.game.util.Utils;
import com.zaldenix.game.widget.DydToast;

public class LoginDialog extends Dialog implements View.OnClickListener {

    /**
     * True while the password is shown as plain text; it starts false so the field begins masked,
     * and each eye click flips it.
     */
    private boolean mIsEyeOpen = false;
    /**
     * The window that is really shown and dismissed: showDialog, dismissDialog and isCancelable
     * all act on this BaseDialog, not on the inherited Dialog methods.
     */
    private BaseDialog dialog;
    private Context mContext;

    private ImageView mIvClearInput , mIvIsOpenEyes , mIvCloseDialog ;
    private EditText mEtName , mEtPassword ;
    private TextView mTvLogin , mTvRegister ,mTvTouristLogin, mTvFindPassword  ;
    private LinearLayout  mRlThirdPartyLoginContainer ;
    private ImageView mIvQQLogin , mIvWxLogin , mIvWbLogin ;
    private TextView mTvTitle ;
    private LinearLayout mRlTouristContainner ;
    private TextView mTvLoginOtherWay ;

    /**
     * Receives every action; while it is null, onClick ignores all clicks, including close and
     * clear.
     */
    private OnDialogListener mOnDilaoglistener ;

    /**
     * Reached only through getDialog and inflates the layout named "newdialog".
     */
    private LoginDialog (Context context) {
        super(context);
        dialog = new BaseDialog(context);
        mContext = context;

        // The layout must contain every id findViews looks up, because a missing view comes back
        // null and the setOnClickListener calls then throw NullPointerException.
        View view = View.inflate(context, Utils.getLayoutId(context, "newdialog"), null);
        findViews(view);
        dialog.setContentView(view);
    }
    /**
     * Inflates the layout named "dialog_login" and is otherwise set up the same way as the private
     * constructor.
     */
    public LoginDialog (Context context, String x) {
        super(context);
        dialog = new BaseDialog(context);
        mContext = context;

        View view = View.inflate(context, Utils.getLayoutId(context, "dialog_login"), null);
        findViews(view);
        dialog.setContentView(view);
    }


    /**
     * Each id is resolved by name against mContext, so views and ids always come from the same
     * resource set that onClick later compares against.
     */
    private void findViews(View view) {

        mEtName = (EditText) view.findViewById(Utils.getViewId(mContext, "et_name"));
        mEtPassword = (EditText) view.findViewById(Utils.getViewId(mContext, "et_password"));

        mIvClearInput = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_clear_input"));
        mIvIsOpenEyes = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_is_open_eyes"));
        mIvCloseDialog = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_close"));

        mTvLogin = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_login"));
        mTvRegister = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_register"));
        mTvTouristLogin = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_tourist_login"));

        mTvFindPassword = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_find_password"));

        mRlThirdPartyLoginContainer = (LinearLayout) view.findViewById(Utils.getViewId(mContext, "rl_third_party_login_container"));

        mIvQQLogin = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_qq_login"));
        mIvWxLogin = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_wx_login"));
        mIvWbLogin = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_wb_login"));
        mTvTitle = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_title"));

        mRlTouristContainner = (LinearLayout) view.findViewById(Utils.getViewId(mContext, "rl_other_function_container"));
        mTvLoginOtherWay = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_other_way"));

        mTvLogin.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mTvTouristLogin.setOnClickListener(this);
        mTvFindPassword.setOnClickListener(this);

        mIvClearInput.setOnClickListener(this);
        mIvCloseDialog.setOnClickListener(this);
        mIvIsOpenEyes.setOnClickListener(this);

        mIvQQLogin.setOnClickListener(this);
        mIvWxLogin.setOnClickListener(this);
        mIvWbLogin.setOnClickListener(this);

        mEtName.addTextChangedListener(new TextWatcher() {

            // Holds the latest text passed to onTextChanged so that afterTextChanged can read its
            // length.
            CharSequence cs ;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                cs = s ;
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear button shows only while the name field holds at least one character:
                // typing "1" makes it visible, and deleting back to empty hides it again.
                if (cs.length()>0){
                    mIvClearInput.setVisibility(View.VISIBLE);
                }else{
                    mIvClearInput.setVisibility(View.GONE);
                }
            }
        });
    }

    public static LoginDialog getDialog(Context context){
        return new LoginDialog(context);
    }
    public void dismissDialog(){
        dialog.dismiss();
    }
    /**
     * The window is sized after show from the dimension resources "y980" and "y580", and the input
     * fields are refilled afterwards.
     */
    public void showDialog(){
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = Utils.getDimen(mContext , "y980");
        p.height = Utils.getDimen(mContext , "y580");
        dialog.getWindow().setAttributes(p);
        
        // This runs on every show, so calling setThirdPartyVisible(true) before showDialog is
        // overridden and the third-party row stays hidden.
        setThirdPartyVisible(false) ; 

        // The saved password and mobile replace whatever is in the fields, including a value set
        // earlier through setMobile.
        mEtPassword.setText(DydPreferenceManager.getInstance(mContext).getPWD());
        mEtName.setText(DydPreferenceManager.getInstance(mContext).getUserMobile());
    }
    /**
     * A single flag controls both the back key and a touch outside the window.
     */
    public LoginDialog isCancelable(boolean cancel){
        dialog.setCanceledOnTouchOutside(cancel);
        dialog.setCancelable(cancel);

        return this ;
    }

    @Override
    public void onClick(View v) {
        if(mOnDilaoglistener !=null){
            // Ids are compared against resource ids looked up by name on each click, not against
            // compiled constants.
            int id = v.getId() ;
            if (id == Utils.getViewId(mContext, "tv_login")) {        //登录
                // Checks run in order: empty name, invalid mobile, empty password, then length
                // outside 6 to 18. The first failing check shows a short toast and stops, and only
                // input that passes every check reaches onLogin trimmed. For example, a password
                // of "  abc  " trims to "abc", which has length 3, so the length toast is shown.
                if (Utils.isNull(mEtName.getText().toString().trim())) {
                    DydToast.toastShort(mContext, "手机号不能为空哦~");
                } else if(!Utils.isMobileValid(mEtName.getText().toString().trim())) {
                    DydToast.toastShort(mContext, "手机号不合法~");
                }  else if(Utils.isNull(mEtPassword.getText().toString().trim())){
                    DydToast.toastShort(mContext, "密码不能为空哦~");
                } else if(mEtPassword.getText().toString().trim().length() < 6 ||
                        mEtPassword.getText().toString().trim().length() > 18){
                    DydToast.toastShort(mContext, "密码6-18位哦~");
                } else {
                    mOnDilaoglistener.onLogin(mEtName.getText().toString().trim(), mEtPassword.getText().toString().trim());
                }
            } else if (id == Utils.getViewId(mContext, "tv_register")) {//注册
                mOnDilaoglistener.onRegister();
            }else if(id == Utils.getViewId(mContext, "tv_tourist_login")){ //游客登录
                mOnDilaoglistener.onTouristLogin();
            }else if(id == Utils.getViewId(mContext, "tv_find_password")){ //找回密码
                mOnDilaoglistener.onFindPassWord();
            } else if (id == Utils.getViewId(mContext, "iv_clear_input")) { //清理输入框按钮
                mEtName.setText("");
                // The clear button is hidden directly as well as through the text watcher.
                mIvClearInput.setVisibility(View.GONE);
            } else if (id == Utils.getViewId(mContext, "iv_close")) {//关闭
                // The window is dismissed before onClose runs, so the listener sees the dialog
                // already closed.
                dismissDialog();
                mOnDilaoglistener.onClose();
            }else if(id == Utils.getViewId(mContext, "iv_is_open_eyes")){ //打开关闭眼睛

                mIsEyeOpen = !mIsEyeOpen ;
                changeInputType(mIsEyeOpen);
            }else if(id == Utils.getViewId(mContext, "iv_qq_login")){
                mOnDilaoglistener.onQQLogin();
            }else if(id == Utils.getViewId(mContext, "iv_wx_login")){
                mOnDilaoglistener.onWeixinLogin();
            }else if(id == Utils.getViewId(mContext, "iv_wb_login")){
                mOnDilaoglistener.onWeiboLogin();
            }
        }
    }

    public LoginDialog setDialogListener(OnDialogListener li){
        this.mOnDilaoglistener = li ;
        return this ;
    }

    /**
     * The text class combined with the password variation masks the input, and the
     * visible-password variation shows it. The cursor is then moved past the last character so
     * typing continues at the end.
     */
    private void changeInputType(boolean isOpen){

        if(!isOpen){
            mIvIsOpenEyes.setImageResource(Utils.getDrawablelId(mContext, "eye_pass_invisible"));
            mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }else{
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mIvIsOpenEyes.setImageResource(Utils.getDrawablelId(mContext , "eye_pass_visible"));
        }
        mEtPassword.setSelection(mEtPassword.getText().length()) ;
    }

    /**
     * mobile must be non-null because its length is read to place the cursor at the end.
     */
    public LoginDialog setMobile(String mobile) {
        mEtName.setText(mobile) ;
        mEtName.setSelection(mobile.length());
        return this ;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
     */
    public LoginDialog setThirdPartyVisible(boolean isVisible){

        if(isVisible){

            mRlThirdPartyLoginContainer.setVisibility(View.VISIBLE);
        }else{
            mRlThirdPartyLoginContainer.setVisibility(View.GONE);
        }
        return this ;
    }

    public LoginDialog setTitle(String title){
        return  this ;
    }

    public LoginDialog setLoginText(String loginText){

        mTvLogin.setBackgroundResource(Utils.getDrawablelId(mContext, "icon_bind_account_menu"));
        return this ;
    }

    public LoginDialog setRegisterText(String registerText){

        mTvRegister.setText(registerText);
        return this ;
    }

    /**
     * Shows or removes the container looked up as "rl_other_function_container".
     */
    public LoginDialog setTouristLoginVisible(boolean visible){

        if(visible){
            mRlTouristContainner.setVisibility(View.VISIBLE);
        }else{
            mRlTouristContainner.setVisibility(View.GONE);
        }
        return this ;
    }

    public LoginDialog setLoginWayText(String loginWayText){

        mTvLoginOtherWay.setText(loginWayText);
        return this ;
    }

    /**
     * onLogin receives the trimmed and validated name and password, and every other method simply
     * reports a click on its matching view.
     */
    public interface OnDialogListener{

        public void onRegister();
        public void onTouristLogin();
        public void onFindPassWord();
        public void onClose();
        public void onLogin(String username , String password);
        public void onQQLogin();
        public void onWeixinLogin();
        public void onWeiboLogin();
    }
}
