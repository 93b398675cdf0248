/*
 * Shows a tip whose title and text are passed to the constructor and applied in onCreate, after
 * the named layout is inflated; the single confirm button dismisses it.
 */
package com.zaldenix.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldenix.game.util.Utils;

/**
 * A tip with a title, a text and one confirm button that closes it. A blank title keeps the
 * layout's default title.
 */
public class requestTipsDialog extends Dialog {

    private Context mContext;
    private String mTitle;
    private String mContent;

    /**
     * Title and content are only stored here, because the views do not exist until onCreate.
     */
    public requestTipsDialog(Context context, String title, String content) {
        super(context, Utils.getStyleId(context, "BaseDialog"));
        mContext = context;
        mTitle = title;
        mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(mContext, "requesttips"));

        TextView titleTv = (TextView) findViewById(Utils.getViewId(mContext, "tv_title"));
        TextView contentTv = (TextView) findViewById(Utils.getViewId(mContext, "tv_content"));
        // isNull treats null and whitespace-only titles alike, e.g. "  " keeps the layout's title.
        if (!Utils.isNull(mTitle)) {
            titleTv.setText(mTitle);
        }
        // Content is set unconditionally, so null content leaves the text view empty.
        contentTv.setText(mContent);

        findViewById(Utils.getViewId(mContext, "btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
