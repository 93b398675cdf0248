/*
 * Shows a welcome-back dialog with the player's nickname and avatar that closes on its own after
 * three seconds and then reports onDialogNormalFinish; a tap on switch account reports
 * onSwitchAccount instead. Create it with getDialog, chain setDialogListener, setUserInfo and
 * isCancelable, then call showDialog.
 */
package com.zaldenix.game.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zaldenix.game.network.util.VolleySingleton;
import com.zaldenix.game.util.Utils;

public class WelcomeBackDialog implements View.OnClickListener {
    private BaseDialog dialog;
    private Context mContext;
    private TextView mWelcomeTv;
    private TextView mSwitchAccountTv;
    private ImageView mAvatarIv;

    private OnDialogListener mOnDilaoglistener;

    private WelcomeBackDialog(Context context){
        dialog = new BaseDialog(context, Utils.getStyleId(context,"DialogTopInOutStyle"));
        this.mContext = context;

        View contentView = View.inflate(context, Utils.getLayoutId(context,"dialog_welcome_back"),null);
        findViews(contentView);

        dialog.setContentView(contentView);
    }

    private void findViews(View contentView){
        mWelcomeTv = contentView.findViewById(Utils.getViewId(mContext,"tv_welcome_text"));
        mSwitchAccountTv = contentView.findViewById(Utils.getViewId(mContext, "tv_switch_account"));
        mAvatarIv = contentView.findViewById(Utils.getViewId(mContext,"iv_welcome_avatar"));

        mSwitchAccountTv.setOnClickListener(this);
    }

    public static WelcomeBackDialog getDialog(Context context){
        return new WelcomeBackDialog(context);
    }

    public void dismissDialog(){
        dialog.dismiss();
    }

    /**
     * The Handler binds to the calling thread's looper, so showDialog must run on a thread that
     * has one, normally the main thread. After 3000 ms it dismisses and reports only if the dialog
     * is still showing, so a dialog closed earlier gets no finish callback; exceptions are
     * swallowed.
     */
    public void showDialog(){
        dialog.showFillScreenWidth();

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                        if(mOnDilaoglistener != null){
                            mOnDilaoglistener.onDialogNormalFinish();
                        }
                    }
                }catch(Exception e){

                }
            }
        }, 3000);
    }

    public WelcomeBackDialog isCancelable(boolean cancelable){
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when no listener is set. Switching accounts does not dismiss the
        // dialog, so unless the listener does, the timer still fires onDialogNormalFinish later.
        if(mOnDilaoglistener != null) {
            int id = v.getId();
            if (id == Utils.getViewId(mContext, "tv_switch_account")) {    //切换账号
                mOnDilaoglistener.onSwitchAccount();
            }
        }
    }

    public WelcomeBackDialog setDialogListener(OnDialogListener onDialogListener){
        this.mOnDilaoglistener = onDialogListener;
        return this;
    }

    /**
     * The text becomes the localized welcome string, a full-width comma and the nickname. The
     * avatar is fetched with the ImageLoader from VolleySingleton, capped at the avatar dimension,
     * only when the URL passes Utils.isNull and the network is connected; otherwise the image view
     * is left as it is.
     */
    public WelcomeBackDialog setUserInfo(String url,String nickname){
        if(mContext != null && mWelcomeTv != null){
            String welcomeText = mContext.getResources().getString(Utils.getStringlId(mContext,"welcome_back_text"))
                    + "，" + nickname;
            mWelcomeTv.setText(welcomeText);
        }

        if(mContext != null && mAvatarIv != null){
            int avatarSize = mContext.getResources().getDimensionPixelSize(Utils.getDimenId(mContext,"welcome_back_avatar_height"));
            if(!Utils.isNull(url) && Utils.isNetworkConnected(mContext)){
                ImageLoader loader = VolleySingleton.getInstance(mContext).getImageLoader();
                loader.get(url, new AvatarImageListener(mAvatarIv), avatarSize, avatarSize);
            }
        }

        return this;
    }

    public interface OnDialogListener{
        void onDialogNormalFinish();
        void onSwitchAccount();
    }
}
