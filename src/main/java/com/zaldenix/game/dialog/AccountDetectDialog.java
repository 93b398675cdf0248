/*
 * Builds a small prompt with a close icon, a submit button, an optional second action and two
 * centered text lines, and it wraps a BaseDialog rather than extending Dialog. Callers get an
 * instance from getDialog, chain the setters, attach an OnDialogListener and then call showDialog.
 * Every click is routed back through that listener. Only the close icon dismisses the prompt by
 * itself, so the submit and other-action handlers must call dismissDialog when the prompt should
 * close.
 */
package com.zaldenix.game.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenix.game.util.Utils;

public class AccountDetectDialog implements View.OnClickListener {

    private BaseDialog dialog;
    private ImageView mIvCloseDialog;
    private TextView mTvSubmit;
    private TextView mTvText1;
    private TextView mTvText2;
    private TextView mTvTitle;
    private TextView mTvOtherAction;
    private Context mContext;
    private OnDialogListener mOnDilaoglistener;

    /**
     * Views are bound from the inflated layout before setContentView, so every setter works right
     * after getDialog, even before the prompt is shown.
     */
    private AccountDetectDialog(Context context) {
        dialog = new BaseDialog(context);
        this.mContext = context;
        View view = View.inflate(context, Utils.getLayoutId(context, "dialog_detect_account"), null);

        findViews(view);
        dialog.setContentView(view);
    }

    private void findViews(View view) {
        this.mIvCloseDialog = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_close"));
        this.mTvSubmit = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_submit"));
        this.mTvText1 = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_text1"));
        this.mTvText2 = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_text2"));
        this.mTvTitle = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_title"));
        this.mTvOtherAction = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_other_action"));

        this.mIvCloseDialog.setOnClickListener(this);
        this.mTvSubmit.setOnClickListener(this);
        this.mTvOtherAction.setOnClickListener(this);
    }

    /**
     * Creates a new instance on each call; nothing is cached or reused.
     */
    public static AccountDetectDialog getDialog(Context context) {
        return new AccountDetectDialog(context);
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * One flag drives both touch-outside and back-key cancelling, so false keeps the prompt up
     * until code dismisses it.
     */
    public AccountDetectDialog isCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener attached, every click is ignored, including the close icon, so the
        // prompt cannot be closed through its own views.
        if (mOnDilaoglistener != null) {
            int viewId = v.getId();
            // Resource ids are looked up by name on every click and compared with the id of the
            // clicked view.
            if (viewId == Utils.getViewId(mContext, "iv_close")) {
                mOnDilaoglistener.onClose();
                // The listener runs before dismissal, so onClose still sees the dialog showing.
                dismissDialog();
            } else if (viewId == Utils.getViewId(mContext, "tv_submit")) {
                // Submit does not dismiss; the listener decides whether to call dismissDialog.
                mOnDilaoglistener.onSubmit();
            } else if (viewId == Utils.getViewId(mContext, "tv_other_action")) {
                // Keeps a hidden other-action view from firing its callback.
                if (mTvOtherAction.getVisibility() != View.GONE) {
                    mOnDilaoglistener.onOtherAction();
                }
            }
        }
    }

    public AccountDetectDialog setDialogListener(OnDialogListener onDialogListener) {
        this.mOnDilaoglistener = onDialogListener;
        return this;
    }

    /**
     * Each text setter makes its line visible and centered, whatever state the layout starts in.
     */
    public AccountDetectDialog setMidCenterText(String text1) {
        mTvText1.setVisibility(View.VISIBLE);
        mTvText1.setText(text1);
        mTvText1.setGravity(Gravity.CENTER);
        return this;
    }

    public AccountDetectDialog setContentText(String text2) {
        mTvText2.setVisibility(View.VISIBLE);
        mTvText2.setGravity(Gravity.CENTER);
        mTvText2.setText(text2);
        return this;
    }

    public AccountDetectDialog setSubmitBtnText(String text){
        mTvSubmit.setText(text);
        return this;
    }

    public AccountDetectDialog setTitle(String title) {
        return this;
    }

    /**
     * Once the view is gone, its clicks are also filtered out in onClick.
     */
    public AccountDetectDialog setOtherActionGone() {
        mTvOtherAction.setVisibility(View.GONE);
        return this;
    }



    /**
     * One method per clickable view: the close icon, the submit button and the other-action text.
     */
    public interface OnDialogListener {
        void onClose();

        void onSubmit();

        void onOtherAction();

    }
}
