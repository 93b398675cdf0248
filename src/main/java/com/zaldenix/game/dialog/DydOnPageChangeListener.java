/*
 * Forwards each page selection of a ViewPager to ViewFriendsDialog.startAnimator with the new page
 * index. The scroll callbacks have empty bodies, and the two title views passed to the constructor
 * are only stored.
 */
package com.zaldenix.game.dialog;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

public class DydOnPageChangeListener implements ViewPager.OnPageChangeListener {

	TextView title1;
	TextView title2;
	ViewFriendsDialog viewFriendsDialog;

	public DydOnPageChangeListener(ViewFriendsDialog viewFriendsDialog,TextView title1,TextView title2) {
		this.viewFriendsDialog = viewFriendsDialog;
		this.title1 = title1;
		this.title2 = title2;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		viewFriendsDialog.startAnimator(index);
	}

}
