/*
 * Builds a two-tab dialog over a ViewPager. Page 0 is the friends list (TYPE_FRIENDS adapter) and
 * page 1 the fans list (TYPE_FOLLOWS). Each page is a ListView whose own FriendsListAdapter loads
 * more rows when scrolling stops at the last row. Create it with getDialog, attach a listener,
 * then call showDialog; the close icon only notifies the listener, so the caller must dismiss
 * through dismissDialog. Once BaseDialog reports creation, a layout listener sizes the tab
 * indicator and stores animPercent, which startAnimator uses to slide the indicator between tabs.
 */
package com.zaldenix.game.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.game.activity.FriendsListAdapter;
import com.zaldenix.game.activity.FriendsPageApdater;
import com.zaldenix.game.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ViewFriendsDialog implements View.OnClickListener, BaseDialog.OnDialogCreateListener {
    private Context mContext;
    BaseDialog dialog;
    private ViewPager viewPager;
    private List<View> mPageList;
    private ListView mFriendsListView;
    private ListView mFansListView;
    private FriendsListAdapter mFriendsAdapter;
    private FriendsListAdapter mFansAdapter;
    private PagerAdapter adapter;
    private ImageView ivClose;
    private TextView mTvMyFans;
    private TextView mTvFollowEach;
    private LinearLayout mLlTabContainer;
    private View viewTab;

    private OnDialogListener mOnDialogListener;

    private View view;

    /**
     * Slide distance of the tab indicator as a fraction of its parent's width. It stays 0 until
     * the first layout pass, so an earlier animation does not move the indicator.
     */
    private float animPercent;

    /**
     * Private, so instances come only from getDialog. Back key and outside touch are disabled,
     * which leaves the close icon's listener as the only user-driven way out.
     */
    private ViewFriendsDialog(Context context){
        dialog = new BaseDialog(context);
        mContext = context;
        mPageList = new ArrayList<>();

        view = View.inflate(context, Utils.getLayoutId(mContext,"dialog_view_friends"),null);
        dialog.setContentView(view);
        dialog.setOnDialogCreateListener(this);

        viewPager = view.findViewById(Utils.getViewId(mContext,"view_pager"));
        viewTab = view.findViewById(Utils.getViewId(mContext,"view_tab"));
        ivClose = view.findViewById(Utils.getViewId(mContext,"iv_close"));
        mTvFollowEach = view.findViewById(Utils.getViewId(mContext,"tv_follow_each"));
        mTvMyFans = view.findViewById(Utils.getViewId(mContext,"tv_my_fans"));
        mLlTabContainer = view.findViewById(Utils.getViewId(mContext, "tab_container"));

        ivClose.setOnClickListener(this);
        mTvFollowEach.setOnClickListener(this);
        mTvMyFans.setOnClickListener(this);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        initViewPager();
    }

    /**
     * Page order matters: index 0 is friends and index 1 is fans, matching the tab clicks in
     * onClick and position 1 in startAnimator.
     */
    private void initViewPager(){
        mFriendsListView = new ListView(mContext);
        mFansListView = new ListView(mContext);
        mFriendsAdapter = new FriendsListAdapter(mContext, FriendsListAdapter.TYPE_FRIENDS);
        mFansAdapter = new FriendsListAdapter(mContext, FriendsListAdapter.TYPE_FOLLOWS);

        mFriendsListView.setDividerHeight(0);
        mFansListView.setDividerHeight(0);
        mFriendsListView.setAdapter(mFriendsAdapter);
        mFansListView.setAdapter(mFansAdapter);

        mPageList.add(mFriendsListView);
        mPageList.add(mFansListView);

        adapter = new FriendsPageApdater(mContext,mPageList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new DydOnPageChangeListener(this,mTvFollowEach,mTvMyFans));

        mFriendsListView.setVerticalScrollBarEnabled(false);
        mFansListView.setVerticalScrollBarEnabled(false);

        mFriendsListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mFansListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // onScroll sets a flag when the last row is visible, and the next page is requested only
        // once scrolling goes idle with that flag set, so one fling to the bottom asks for one
        // page. The flag clears only when a load is actually requested.
        mFriendsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
                    if(!mFriendsAdapter.isLoadAll()) {
                        mFriendsAdapter.loadData();
                        isLastRow = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first 5 plus visible 5 equals total 10, so the end is reached;
                // totalItemCount > 0 keeps an empty list from counting as being at its last row.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });

        // Same paging logic for the fans list, with its own flag and adapter.
        mFansListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
                    if(!mFansAdapter.isLoadAll()) {
                        mFansAdapter.loadData();
                        isLastRow = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });
    }

    public static ViewFriendsDialog getDialog(Context context){
        return new ViewFriendsDialog(context);
    }

    public void dismissDialog(){
        dialog.dismiss();
    }

    public void showDialog(){
        dialog.showAllFillBottom();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // IDs are resolved by name on each click, as in the constructor. Closing only notifies the
        // listener and leaves the dialog showing.
        if(viewId == Utils.getViewId(mContext,"iv_close")){
            if(mOnDialogListener != null){
                mOnDialogListener.onClose();
            }
        }else if(viewId == Utils.getViewId(mContext,"tv_follow_each")){
            viewPager.setCurrentItem(0,true);
        }else if(viewId == Utils.getViewId(mContext,"tv_my_fans")){
            viewPager.setCurrentItem(1,true);
        }
    }

    /**
     * BaseDialog calls this after creation. View widths are only valid after layout, hence the
     * global layout listener.
     */
    @Override
    public void onDialogCreate() {
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // 界面渲染完毕时候回调(在这里获得到的view初始化方法属性为完成时的大小)
                //获得width
                int width = mTvFollowEach.getWidth() + Utils.dip2px(mContext,20f);
                // Indicator width is the follow-tab label plus 20dp, and animPercent is the
                // leftover container space as a fraction: a 100px label plus 60px gives 160px, and
                // an 800px container gives (800 - 160) / 800 = 0.8. The listener is never removed,
                // so this reruns on every layout pass.
                ViewGroup.LayoutParams layoutParams = viewTab.getLayoutParams();
                layoutParams.width = width;
                viewTab.setLayoutParams(layoutParams);
                float pWidth = mLlTabContainer.getWidth();
                animPercent = (pWidth - width)/ pWidth;
            }
        });
    }

    /**
     * Position 1 slides the indicator right by animPercent of its parent's width, and any other
     * position slides it back to 0, each over 300 ms. Fill-after holds the end point because a
     * view animation does not move the view's real layout.
     */
    public void startAnimator(int position){
        if(position == 1){
            TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,
                    Animation.RELATIVE_TO_PARENT,animPercent,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT, 0f);
            translate.setDuration(300);
            translate.setFillAfter(true);
            viewTab.startAnimation(translate);
        }else{
            TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,animPercent,
                    Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT, 0f);
            translate.setDuration(300);
            translate.setFillAfter(true);
            viewTab.startAnimation(translate);
        }
    }

    public ViewFriendsDialog setOnDialogListener(OnDialogListener onDialogListener){
        this.mOnDialogListener = onDialogListener;
        return this;
    }

    public interface OnDialogListener{
        void onClose();
    }
}
