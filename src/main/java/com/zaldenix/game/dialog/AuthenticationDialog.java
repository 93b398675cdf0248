/*
 * Shows a non-cancelable form that asks for a name and an ID number, checks the input locally and
 * sends it for real-name verification. A confirm click first rejects empty fields. Next, the
 * number must pass IDVerify or equal one of a few literal numbers that are accepted as they stand.
 * The inner NetworkCallbackImpl then sends both strings through UserNetwork2. When the reply code
 * is CODE_SUCCESS, the callback stores birth-date digits in DydGameApi.birthday, notifies
 * DydGameApi.authSuccessListener with the ID number and closes the dialog.
 */
package com.zaldenix.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaldenix.game.api.DydGameApi;
import com.zaldenix.game.common.Constants;
import com.zaldenix.game.network.INetworkHandler;
import com.zaldenix.game.network.UserNetwork2;
import com.zaldenix.game.network.model.JsonData;
import com.zaldenix.game.network.model.ListJsonDataModel;
import com.zaldenix.game.util.IDVerify;
import com.zaldenix.game.util.Utils;
import com.zaldenix.game.widget.DydToast;

public class AuthenticationDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView iv_close;

    private Button btn_confirm;
    private EditText et_name,et_idcard;

    public AuthenticationDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Runs each time the dialog is shown. It dims the content behind to half strength, centers the
     * window and clears decor padding and background, so only the layout's own drawing is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.5f;
        windowParams.gravity = Gravity.CENTER;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setAttributes(windowParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Utils.getLayoutId(context, "authenticationdialog"));
        // The back key cannot close the form; within this class, only the close icon or a
        // successful verification calls dismiss.
        setCancelable(false);
        initView();

        getWindow().setWindowAnimations(Utils.getStyleId(context, "dialog_animation"));

    }

    private void initView() {
        iv_close = (ImageView) findViewById(Utils.getViewId(context, "iv_close"));

        btn_confirm = (Button) findViewById(Utils.getViewId(context, "btn_confirm"));
        et_name = (EditText) findViewById(Utils.getViewId(context, "et_name"));
        et_idcard = (EditText) findViewById(Utils.getViewId(context, "et_idcard"));

        iv_close.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        // Clicks on the two text fields reach onClick but match neither branch, so they do nothing
        // beyond the field's normal behaviour.
        et_name.setOnClickListener(this);
        et_idcard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == Utils.getViewId(context, "iv_close")) {
            dismiss();
        } else if (viewId == Utils.getViewId(context, "btn_confirm")){
            // Only zero-length input counts as empty; a field holding spaces passes this check and
            // goes on to ID validation.
            if(TextUtils.isEmpty(et_name.getText()) || TextUtils.isEmpty(et_idcard.getText())){
                DydToast.toastShort(context,"输入信息不能为空");
            } else {
                // 证件号校验失败且不在放行名单中时提示无效
                if(!IDVerify.validate_effective(et_idcard.getText().toString()) && !TextUtils.equals(et_idcard.getText(),"000000200001010001") && !TextUtils.equals(et_idcard.getText(),"000000200001010002")
                        && !TextUtils.equals(et_idcard.getText(),"000000200001010002") && !TextUtils.equals(et_idcard.getText(),"000000199001010003")){
                    DydToast.toastShort(context, "无效身份证号");
                } else {
                    // The request is asynchronous. The dialog stays open until networkCallback
                    // reports success, and each confirm click sends a new request through a new
                    // UserNetwork2.
                    mNetworkCallbackImpl.verifyId(context, et_name.getText().toString(), et_idcard.getText().toString());
                }
            }

        }
    }

    /**
     * Created along with the dialog, this one handler serves every verification request the dialog
     * sends.
     */
    private NetworkCallbackImpl mNetworkCallbackImpl = new NetworkCallbackImpl();

    private class NetworkCallbackImpl implements INetworkHandler {

        /**
         * Request code handed to UserNetwork2 and returned as reqCode; identity verification is
         * the only request this handler sends.
         */
        private static final int REQUEST_POST_REAL_IDCARD = 121;

        public void verifyId(Context context, String name, String idcard) {
            UserNetwork2 userNetwork2 = new UserNetwork2(context, this, REQUEST_POST_REAL_IDCARD);

            userNetwork2.verifyId(name, idcard);

        }

        @Override
        public void networkCallback(Object result, int code, int reqCode) {

            // The result must be a JsonData or this cast throws ClassCastException. The server
            // message is shown whether or not the code signals success.
            JsonData<ListJsonDataModel> jsonData = (JsonData<ListJsonDataModel>)result;
            DydToast.toastShort(context,jsonData.getMessage());
            if(jsonData.getCode() == Constants.CODE_SUCCESS){
                // Takes the birth date, the eight characters at indices 6 to 13 of the field's
                // current text. A number shorter than 14 characters throws
                // StringIndexOutOfBoundsException.
                DydGameApi.birthday = et_idcard.getText().toString().substring(6,14);
                // The field is read again when the reply arrives, so text edited after submitting
                // is what gets reported. authSuccessListener must be set before then, or this call
                // throws NullPointerException.
                DydGameApi.authSuccessListener.onSucess(et_idcard.getText().toString());
                dismiss();
            }

        }
    }
}
