/*
 * Shows an account center for guest players, with a float-ball switch and bind-phone,
 * switch-account, exit and customer-service entries. On construction the switch and its label are
 * set from the float-view flag in DydPreferenceManager, and checkStatus records that state.
 * setUserInfo fills the player name and asks the Volley image loader for the avatar, but only when
 * a network connection is reported. Taps and real switch changes go to an OnDialogListener. Close
 * and customer service act on their own, though they too only work once a listener is set.
 */
package com.zaldenix.game.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldenix.game.activity.WebViewActivity;
import com.zaldenix.game.common.DydPreferenceManager;
import com.zaldenix.game.entity.impl.DydPlayerModel;
import com.zaldenix.game.network.util.VolleySingleton;
import com.zaldenix.game.util.Utils;
import com.zaldenix.game.widget.WiperSwitch;

/**
 * 游客登录后的信息中心
 */
public class TouristCenterDialog implements View.OnClickListener, WiperSwitch.OnChangedListener {
    private TouristCenterDialog.OnDialogListener onDialogListener;
    private TextView mTvPalyerName;
    BaseDialog dialog;
    private Context mContext;
    private ImageView mIvAvatar, mIvBindPhone, mIvSwitchAccont, mIvExitGame, mIvClose;
    private WiperSwitch mWiperSwitch;
    private TextView mTvSwichStatus;
    private LinearLayout mLlBindPhoneContainer, mLlChangeAccount, mLlCustomerService;
    /**
     * Last switch state seen by this dialog. onChanged compares against it so that repeated
     * reports of the same state are ignored.
     */
    private boolean checkStatus;// 开关按钮的状态

    public TouristCenterDialog(Context context) {
        dialog = new BaseDialog(context);
        mContext = context;
        View view = View.inflate(context, Utils.getLayoutId(mContext, "dialog_tourist_center"), null);
        findViews(view);
        dialog.setContentView(view);
    }

    private void findViews(View view) {
        mIvAvatar = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_avatar"));
        mIvBindPhone = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_bind_phone"));
        mIvSwitchAccont = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_switch_account"));
        mIvExitGame = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_exit_game"));
        mTvPalyerName = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_player_name"));
        mIvClose = (ImageView) view.findViewById(Utils.getViewId(mContext, "iv_close"));
        mWiperSwitch = (WiperSwitch) view.findViewById(Utils.getViewId(mContext, "is_show_float_ball"));
        mTvSwichStatus = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_switch_status"));
        mLlBindPhoneContainer = (LinearLayout) view.findViewById(Utils.getViewId(mContext, "ll_bind_phone_container"));
        mLlChangeAccount = (LinearLayout) view.findViewById(Utils.getViewId(mContext, "ll_change_account_container"));
        mLlCustomerService = (LinearLayout) view.findViewById(Utils.getViewId(mContext, "ll_contact_customer_service"));
        mIvClose.setOnClickListener(this);
        mIvBindPhone.setOnClickListener(this);
        mIvSwitchAccont.setOnClickListener(this);
        mIvExitGame.setOnClickListener(this);
        mWiperSwitch.setOnChangedListener(this);
        mLlCustomerService.setOnClickListener(this);
        // The stored preference sets the starting switch position, the label and checkStatus
        // together, so the first onChanged has a matching value to compare against.
        if (DydPreferenceManager.getInstance(mContext).isFloatViewVisible()) {// 浮窗显示
            checkStatus = true;
            mWiperSwitch.setChecked(true);
            mTvSwichStatus.setText(mContext.getString(Utils.getStringlId(mContext, "option_open")));
        } else {
            checkStatus = false;
            mWiperSwitch.setChecked(false);
            mTvSwichStatus.setText(mContext.getString(Utils.getStringlId(mContext, "option_close")));
        }
    }

    public static TouristCenterDialog getDialog(Context context) {
        return new TouristCenterDialog(context);
    }

    /**
     * 设置用户信息
     *
     * @param palyerModel 用户信息
     */
    public TouristCenterDialog setUserInfo(DydPlayerModel palyerModel) {
        // A null model leaves the views unchanged. A model without an avatar sets only the name.
        if (palyerModel != null) {
            mTvPalyerName.setText(palyerModel.getNickName());
            // 用户信息
            if (palyerModel != null) {
                mTvPalyerName.setText(palyerModel.getNickName());
                if (palyerModel.getAvatar() != null) {
                    // The avatar is requested at the pixel size of the personal_center_avatar
                    // dimension for both width and height. The result goes to mIvAvatar through
                    // AvatarImageListener.
                    int imgSize = mContext.getResources().getDimensionPixelSize(
                            Utils.getDimenId(mContext, "personal_center_avatar"));
                    // When offline, no request is made and the avatar view keeps its current
                    // image.
                    if (Utils.isNetworkConnected(mContext)) {
                        VolleySingleton.getInstance(mContext)
                                .getImageLoader()
                                .get(palyerModel.getAvatar(), new AvatarImageListener(mIvAvatar), imgSize, imgSize);
                    }

                }
            }
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored, including close and customer service.
        if (onDialogListener != null) {
            int id = v.getId();
            if (id == Utils.getViewId(mContext, "iv_bind_phone")) {
                onDialogListener.onBindPhone();
            } else if (id == Utils.getViewId(mContext, "iv_switch_account")) {
                onDialogListener.onSwitchAccount();
            } else if (id == Utils.getViewId(mContext, "iv_exit_game")) {
                onDialogListener.onExitGame();
            } else if (id == Utils.getViewId(mContext, "iv_close")) {
                dismissDialog();
            } else if (id == Utils.getViewId(mContext, "ll_contact_customer_service")) {
                // 获取渠道号
                String appChannel = Utils.getAppChannel(mContext);
                // The support page address ends with the app channel read from Utils, so each
                // channel opens its own page.
                String url = "http://post.example/kefu/" + appChannel;
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", url);
                // The dialog is closed before the web page activity is started.
                dismissDialog();
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * 关闭TouristCenterDialog dialog
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    /***
     * 展示dialog
     */
    public void showDialog() {
        // Shown through showAllFillBottom instead of show(), and no window size is set here.
        dialog.showAllFillBottom();

    }

    public TouristCenterDialog setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
        return this;
    }

    public interface OnDialogListener {
        // 是否显示浮窗
        void onChangeFloatViewVisibility(boolean isShow);

        /**
         * 绑定手机
         */
        void onBindPhone();

        /**
         * 切换用户
         */
        void onSwitchAccount();

        /**
         * 退出游戏
         */
        void onExitGame();

    }


    /**
     * Updates the switch and its label together. checkStatus is left as it was, so the next
     * onChanged still compares against the last state this dialog recorded.
     */
    public void setWiperSwitch(boolean isChecked) {
        mWiperSwitch.setChecked(isChecked);
        if (isChecked) {
            mTvSwichStatus.setText(mContext.getString(Utils.getStringlId(mContext, "option_open")));
        } else {
            mTvSwichStatus.setText(mContext.getString(Utils.getStringlId(mContext, "option_close")));
        }
    }

    @Override
    public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
        // Without a listener the change is dropped, and neither checkStatus nor the label is
        // updated.
        if (onDialogListener != null) {
            // Example: if checkStatus is true and true is reported, the method returns at once. If
            // false is reported, it updates checkStatus, sets the closed label and calls
            // onChangeFloatViewVisibility(false).
            if (checkStatus == checkState) {
                return;
            } else {
                checkStatus = checkState;
                if (checkStatus) {
                    mTvSwichStatus.setText(mContext.getString(Utils.getStringlId(mContext, "option_open")));
                } else {
                    mTvSwichStatus.setText(mContext.getString(Utils.getStringlId(mContext, "option_close")));
                }
                onDialogListener.onChangeFloatViewVisibility(checkState);
            }
        }
    }

    /**
     * Sets outside-touch and back-key cancelling together and returns this.
     */
    public TouristCenterDialog isCancelable(boolean isCancelable) {
        dialog.setCanceledOnTouchOutside(isCancelable);
        dialog.setCancelable(isCancelable);
        return this;
    }
}
