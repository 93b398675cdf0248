/*
 * Shows a tourist-account notice in a BaseDialog with the tourist's name and three actions:
 * upgrade, login and change account. Instances come from getDialog, are set up with chained
 * setters and are shown with showDialog. Clicks on the three action views are forwarded to an
 * OnDialogListener and are ignored until setDialogListener has been called. setTouristName both
 * displays the name and keeps it for getTouristName.
 */
package com.zaldenix.game.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaldenix.game.util.Utils;

public class NoticeTouristDialog implements View.OnClickListener{

    private BaseDialog dialog ;
    private Context mContext ;
    /**
     * Kept apart from the TextView so that getTouristName returns exactly what was set; it stays
     * null until setTouristName is called.
     */
    private String mTouristName ;

    private TextView mTvName , mTvUpgrade , mTvLogin , mTvChange ;

    private OnDialogListener mOnDilaoglistener ;
    /**
     * Private, so instances come only from getDialog; it inflates "dialog_notice_tourist" into the
     * BaseDialog.
     */
    private NoticeTouristDialog(Context context){
        dialog = new BaseDialog(context) ;
        mContext = context ;

        View view = View.inflate(context, Utils.getLayoutId(context, "dialog_notice_tourist"),null);
        findViews(view);
        dialog.setContentView(view);
    }

    private void findViews(View view){
        mTvName = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_tourist_name"));
        mTvUpgrade = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_upgrade"));
        mTvLogin = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_login"));
        mTvChange = (TextView) view.findViewById(Utils.getViewId(mContext, "tv_change"));
        
        // Only these three views get click listeners; the name view is display-only.
        mTvUpgrade.setOnClickListener(this);
        mTvChange.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
    }

    public static NoticeTouristDialog getDialog(Context context){
        return new NoticeTouristDialog(context) ;
    }
    public void dismissDialog(){
        dialog.dismiss();
    }
    public void showDialog(){
        dialog.show();
    }
    /**
     * A single flag controls both the back key and a touch outside the window.
     */
    public NoticeTouristDialog isCancelable(boolean cancel){
        dialog.setCanceledOnTouchOutside(cancel);
        dialog.setCancelable(cancel);

        return this ;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every click is ignored and the dialog stays open.
        if(mOnDilaoglistener!=null){
            int id = v.getId() ;
            if(id == Utils.getViewId(mContext, "tv_upgrade")){ //升级
                mOnDilaoglistener.onUpgrade();
            }else if( id == Utils.getViewId(mContext, "tv_login")){ //登录
                mOnDilaoglistener.onLogin();
            }else if( id == Utils.getViewId(mContext, "tv_change")){ //切换帐号
                mOnDilaoglistener.onChange();
            }
        }
    }

    public NoticeTouristDialog setDialogListener(OnDialogListener ondialog){
        mOnDilaoglistener = ondialog ;
        return this ;
    }

    /**
     *
     * @param touristName 游客的名字
     */
    public NoticeTouristDialog setTouristName(String touristName){
        // Stores the name before displaying it, so getTouristName matches the label.
        this.mTouristName = touristName ;
        mTvName.setText(touristName);
        return this ;
    }

    /**
     * 获得游客名称
     */
    public String getTouristName(){
        return mTouristName ;
    }

    public interface OnDialogListener{
        public void onUpgrade();
        public void onLogin() ;
        public void onChange();
    }
}
