/*
 * Shows a non-cancellable notice built from a named layout, which only its confirm button can
 * close.
 */
package com.zaldenix.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaldenix.game.util.Utils;

/**
 * Tells a minor the pay limits. The texts come from the layout; the button closes the dialog.
 */
public class ChildrenPayTipDialog extends Dialog {

    private Context mContext;

    public ChildrenPayTipDialog(Context context) {
        // The BaseDialog style is looked up by name in the context's package; a name with no match
        // yields id 0.
        super(context, Utils.getStyleId(context, "BaseDialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(mContext, "dialog_childrenpaytip"));
        // Neither the back key nor a tap outside can dismiss it, so the user must press confirm.
        setCancelable(false);

        findViewById(Utils.getViewId(mContext, "btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
