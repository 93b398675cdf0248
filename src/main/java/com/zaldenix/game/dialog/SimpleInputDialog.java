/*
 * Shows a single phone-number input in a BaseDialog and reports taps to an OnDialogListener. The
 * back view reports onBack and then dismisses. Submit hands the trimmed input text to onSubmit and
 * leaves the dialog open, so the caller decides when to close it. Without a listener set, neither
 * tap does anything.
 */
package com.zaldenix.game.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenix.game.util.Utils;

/**
 * 单独的输入手机号的界面
 */
public class SimpleInputDialog implements View.OnClickListener {

    private OnDialogListener mOnDilaoglistener;
    private BaseDialog dialog;
    private ImageView mIvCloseDialog;
    private TextView mTvSubmit, mTvTitle;

    private EditText mEtPhone;
    private Context mContext;

    private SimpleInputDialog(Context context) {
        dialog = new BaseDialog(context);
        mContext = context;
        View view = View.inflate(context, Utils.getLayoutId(context, "dialog_register_accout"), null);
        findViews(view);
        dialog.setContentView(view);
    }

    private void findViews(View view) {

        // The field named for closing is bound to the iv_back view, and onClick matches it by that
        // same id.
        mIvCloseDialog = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_back"));
        mTvSubmit = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_submit"));

        mTvTitle = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_title"));
        mEtPhone = (EditText) view.findViewById(Utils.getViewId(mContext, "et_phone"));

        mIvCloseDialog.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
    }

    /**
     * 获得SimpleInputDialog实例
     *
     * @param context 上下文
     * @return
     */
    public static SimpleInputDialog getDialog(Context context) {
        return new SimpleInputDialog(context);
    }

    /**
     * 关闭SimpleInputDialog
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    /***
     * 展示SimpleInputDialog Dialog
     */
    public void showDialog() {
        // Size is applied after show(), using the same two dimension keys as RegisterDialog.
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = Utils.getDimen(mContext, "y980");
        p.height = Utils.getDimen(mContext, "y581");
        dialog.getWindow().setAttributes(p);
    }

    /**
     * Controls cancelling by both outside touch and the back key. Returns this for chaining.
     */
    public SimpleInputDialog isCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (mOnDilaoglistener != null) {
            int id = v.getId();
            if (id == Utils.getViewId(mContext, "iv_back")) {
                mOnDilaoglistener.onBack();
                dismissDialog();
            } else if (id == Utils.getViewId(mContext, "tv_submit")) {
                // Input is trimmed but not checked here, so an empty field is passed on as an
                // empty string.
                mOnDilaoglistener.onSubmit(mEtPhone.getText().toString().trim());
            }
        }
    }

    public SimpleInputDialog setDialogListener(OnDialogListener onDialogListener) {
        mOnDilaoglistener = onDialogListener;
        return this;
    }

    public interface OnDialogListener {
        /**
         * @param phoneNum 手机号
         */
        public void onSubmit(String phoneNum);                // 立即提交


        public void onBack(); // 返回按钮

    }

    public SimpleInputDialog setTitle(String title) {

        return this;
    }


    public SimpleInputDialog setSubmitText(String text) {

        return this;
    }
}
