/*
 * Shows the player's account panel in a BaseDialog that opens filling from the bottom. findViews
 * binds the views, sets the float-ball switch from DydPreferenceManager and routes clicks and
 * switch changes to this object. Most actions go to an OnDialogListener, but exit, close and
 * customer service are handled here: exit swaps this dialog for a QuitGameDialog, and customer
 * service opens WebViewActivity on a per-channel page. setUserInfo fills in the name and login
 * number and loads the avatar through Volley. checkStatus tracks the last reported switch state,
 * so onChanged only reports real changes.
 */
package com.zaldenix.game.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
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

public class PersonalCenterDialog implements View.OnClickListener, WiperSwitch.OnChangedListener {

	private ImageView mIvSwitchAccont, mIvAvatar, mIvModifyPW, mIvViewFriends, mIvExitGame, mIvClose;
	private TextView mTvPalyerName, mTvLoginNumber;
	/**
	 * The switch state last accepted: it is set from preferences in findViews and updated in
	 * onChanged, which compares incoming states against it.
	 */
	private boolean checkStatus;
	private LinearLayout llViewFirendsContainer, mLlModifyPassword, mLlCustomerService, mLlChangeAccount;

	private WiperSwitch mWiperSwitch;
	private TextView mTvSwichStatus, mTvChangePhone;

	BaseDialog dialog;
	private Context mContext;

	private OnDialogListener onDialogListener;

	public PersonalCenterDialog(Context context) {
		dialog = new BaseDialog(context);
		mContext = context;
		// The layout must contain every id looked up in findViews, because a missing view comes
		// back null and setting its listener throws.
		View view = View.inflate(context, Utils.getLayoutId(mContext, "activity_personal_center"), null);
		findViews(view);
		dialog.setContentView(view);
	}

	private void findViews(View view) {
		mIvAvatar = view.findViewById(Utils.getViewId(mContext, "iv_avatar"));
		mIvModifyPW = view.findViewById(Utils.getViewId(mContext, "iv_modify_password"));
		mIvViewFriends = view.findViewById(Utils.getViewId(mContext, "iv_view_friends"));
		mIvSwitchAccont = view.findViewById(Utils.getViewId(mContext, "iv_switch_account"));
		mIvExitGame = view.findViewById(Utils.getViewId(mContext, "iv_exit_game"));

		mTvPalyerName = view.findViewById(Utils.getViewId(mContext, "tv_player_name"));
		mTvLoginNumber = view.findViewById(Utils.getViewId(mContext, "tv_login_number"));

		llViewFirendsContainer = view.findViewById(Utils.getViewId(mContext, "ll_view_friends_container"));
		mIvClose = view.findViewById(Utils.getViewId(mContext, "iv_close"));

		mWiperSwitch = view.findViewById(Utils.getViewId(mContext, "is_show_float_ball"));
		mTvSwichStatus = view.findViewById(Utils.getViewId(mContext, "tv_switch_status"));

		mLlModifyPassword = view.findViewById(Utils.getViewId(mContext, "ll_modify_password_container"));
		mLlChangeAccount = view.findViewById(Utils.getViewId(mContext, "ll_change_account_container"));
		mLlCustomerService = view.findViewById(Utils.getViewId(mContext, "ll_contact_customer_service"));

		mTvChangePhone = view.findViewById(Utils.getViewId(mContext, "tv_change_phone"));
		SpannableString ss = new SpannableString("换绑");
		// The span runs from index 0 to 2, which covers both characters of the label, so the whole
		// text is underlined.
		ss.setSpan(new UnderlineSpan(), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
		mTvChangePhone.setText(ss);
		
		mIvClose.setOnClickListener(this);
		mIvModifyPW.setOnClickListener(this);
		mIvViewFriends.setOnClickListener(this);
		mIvSwitchAccont.setOnClickListener(this);
		mIvExitGame.setOnClickListener(this);
		mWiperSwitch.setOnChangedListener(this);
		mLlCustomerService.setOnClickListener(this);
		mTvChangePhone.setOnClickListener(this);

		// checkStatus is set together with the switch so the two start out equal, and a later
		// onChanged carrying the same state is then ignored.
		if (DydPreferenceManager.getInstance(mContext).isFloatViewVisible()){
			checkStatus = true;
			mWiperSwitch.setChecked(true);
			mTvSwichStatus.setText(mContext.getString(Utils.getStringlId(mContext, "option_open"))); //打开
		}else {
			checkStatus = false;
			mWiperSwitch.setChecked(false);
			mTvSwichStatus.setText(mContext.getString(Utils.getStringlId(mContext, "option_close"))); //关闭
		}
	}

	/**
	 * GONE removes the modify-password row from the layout entirely; the null check skips layouts
	 * that lack the row.
	 */
	public PersonalCenterDialog setUserAbleToModifyPassword(boolean isAble) {
		if (mLlModifyPassword != null) {
			mLlModifyPassword.setVisibility(isAble ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public static PersonalCenterDialog getDialog(Context context) {
		return new PersonalCenterDialog(context);
	}

	/**
	 * 接受玩家的信息
	 */
	public PersonalCenterDialog setUserInfo(DydPlayerModel dydPlayerModel) {
		// A null model leaves all views unchanged.
		if (dydPlayerModel != null) {
			mTvPalyerName.setText(dydPlayerModel.getNickName());
			mTvLoginNumber.setText("登录号: " + dydPlayerModel.getAccount());
			mTvPalyerName.setText(dydPlayerModel.getNickName());

			// The avatar is only requested when there is a URL and the network is connected, at a
			// square size of imgSize pixels taken from the "personal_center_avatar" dimension;
			// otherwise the image view keeps its layout default.
			if (dydPlayerModel.getAvatar() != null) {
				int imgSize = mContext.getResources()
						.getDimensionPixelSize(Utils.getDimenId(mContext, "personal_center_avatar"));
				if (Utils.isNetworkConnected(mContext)) {
					VolleySingleton.getInstance(mContext).getImageLoader().get(dydPlayerModel.getAvatar(),
							new AvatarImageListener(mIvAvatar), imgSize, imgSize);
				}
			}
		}

		return this;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, every click is ignored, including close, exit and customer
		// service.
		if (onDialogListener != null) {

			int id = v.getId();
			if (id == Utils.getViewId(mContext, "iv_modify_password")) { // 修改密码
				onDialogListener.onModifyPassword();
			} else if (id == Utils.getViewId(mContext, "iv_view_friends")) { // 查看好友
				onDialogListener.onViewFriends();
			}else if (id == Utils.getViewId(mContext, "iv_switch_account")) { // 切换账号
				onDialogListener.onSwitchAccount();
			}else if (id == Utils.getViewId(mContext, "iv_exit_game")) { // 退出游戏
                // Exit is handled here without calling the listener: this dialog is dismissed
                // before the QuitGameDialog is shown.
                dismissDialog();
                QuitGameDialog quitGameDialog = new QuitGameDialog(mContext);
                quitGameDialog.show();
			} else if (id == Utils.getViewId(mContext, "iv_close")) { // 关闭
				dismissDialog();
			} else if(id == Utils.getViewId(mContext, "ll_contact_customer_service")) { //联系客服
				// The page address ends with the channel returned by Utils.getAppChannel, so each
				// channel opens its own support page, and the dialog is dismissed before the
				// activity starts.
				String url = "http://support.example/kefu/" + Utils.getAppChannel(mContext);
				Intent intent = new Intent(mContext , WebViewActivity.class);
				intent.putExtra("url", url);
				dismissDialog();
				mContext.startActivity(intent);
			} else if (id == Utils.getViewId(mContext, "tv_change_phone")){ //手机号换绑
                onDialogListener.onChangeBind();
            }
		}
	}

    public boolean isShowing() {
        return dialog.isShowing();
    }

	public void dismissDialog() {
		dialog.dismiss();
	}

	public void showDialog() {
		// Shows the panel through BaseDialog's bottom-filling mode rather than a plain show.
		dialog.showAllFillBottom();
	}

	public PersonalCenterDialog setOnDialogListener(OnDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
		return this;
	}

	/**
	 * 初始化滑动按钮的状态
	 */
	public void setWiperSwitch(boolean isChecked) {
		mWiperSwitch.setChecked(isChecked);
		
		if (isChecked) {
			mTvSwichStatus.setText(mContext.getString(Utils.getStringlId(mContext, "option_open"))); //打开
		} else {
			mTvSwichStatus.setText(mContext.getString(Utils.getStringlId(mContext, "option_close"))); //关闭
		}
	}

	@Override
	public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {

		// With no listener set, neither the label nor checkStatus is updated.
		if (onDialogListener != null) {
			// For example, with checkStatus true, switching off gives false, which differs, so the
			// label changes to close and the listener gets false; a repeated false then returns
			// here with no callback.
			if(checkStatus == checkState) return ; //状态未变化时，不需要回调
			checkStatus = checkState;
			if (checkState) {
				mTvSwichStatus.setText(mContext.getString(Utils.getStringlId(mContext, "option_open"))); //打开
			} else {
				mTvSwichStatus.setText(mContext.getString(Utils.getStringlId(mContext, "option_close"))); //关闭
			}

			onDialogListener.onChangeFloatViewVisibility(checkState);
		}
	}
	
	/**
	 * A single flag controls both the back key and a touch outside the window.
	 */
	public PersonalCenterDialog isCancelable(boolean cancel){
        dialog.setCanceledOnTouchOutside(cancel);
        dialog.setCancelable(cancel);
        return this ;
    }

	/**
	 * onChangeFloatViewVisibility receives the new switch state only when it differs from the last
	 * reported one.
	 */
	public interface OnDialogListener {
		public void onModifyPassword();

		public void onViewFriends();

		public void onSwitchAccount();

		public void onExitGame();

		public void onChangeFloatViewVisibility(boolean isVisible);

        public void onChangeBind();
	}
}
