/*
 * Confirms quitting: both buttons share one click handler that always dismisses the dialog, and
 * the confirm button also finishes the Activity it was built with.
 */
package com.zaldenix.game.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaldenix.game.util.Utils;

/**
 * Asks before leaving the game. Confirm finishes the game's Activity (the context, when it is
 * one); cancel only closes the dialog.
 */
public class QuitGameDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    public QuitGameDialog(Context context) {
        super(context, Utils.getStyleId(context, "BaseDialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(mContext, "dialog_quitgame"));

        findViewById(Utils.getViewId(mContext, "btn_confirm")).setOnClickListener(this);
        findViewById(Utils.getViewId(mContext, "btn_cancel")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the dialog is not left on the window of an Activity that is
        // finishing.
        dismiss();
        // The clicked id is compared with the id resolved again by name; with a context that is
        // not an Activity, confirm only closes the dialog.
        if (v.getId() == Utils.getViewId(mContext, "btn_confirm") && mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }
}
