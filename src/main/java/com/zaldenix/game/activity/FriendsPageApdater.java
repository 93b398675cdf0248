/*
 * Serves a fixed list of views as pager pages: the view at a position is added to the container
 * when the pager asks for it and removed again when the pager drops it.
 */
package com.zaldenix.game.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a fixed list of views, one view per page.
 */
public class FriendsPageApdater extends PagerAdapter {

    private List<View> mPages;

    public FriendsPageApdater(Context context, List<View> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view itself is the page key returned by instantiateItem, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
