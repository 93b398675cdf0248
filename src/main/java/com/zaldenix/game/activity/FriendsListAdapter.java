/*
 * List adapter showing either friends or follows, loaded one page at a time through
 * `FriendsNetwork` with this adapter as the handler. `loadData` requests page `mPageId`, and the
 * reply arrives in `networkCallback`, where the request tag chooses between appending a page and
 * marking an invited friend. A non-empty page is appended and moves `mPageId` on; an empty page
 * sets `isLoadAll`. Each row's invite button sends its own request, and the reply flags the
 * matching `FriendModel` and refreshes the list.
 */
package com.zaldenix.game.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zaldenix.game.dialog.AvatarImageListener;
import com.zaldenix.game.network.FriendsNetwork;
import com.zaldenix.game.network.INetworkHandler;
import com.zaldenix.game.network.model.FriendModel;
import com.zaldenix.game.network.model.JsonData;
import com.zaldenix.game.network.model.ListJsonDataModel;
import com.zaldenix.game.network.util.VolleySingleton;
import com.zaldenix.game.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FriendsListAdapter extends BaseAdapter implements INetworkHandler{
	
	/**
	 * Caches a row's views and its pending avatar load, so a recycled row can cancel that load
	 * before it is reused.
	 */
	public static class FriendViewHolder {
		private ImageView ivSex;
		public ImageView ivAvatar;
		public TextView tvTitle;
		public TextView tvSubtitle;
		public TextView tvGameZone;
		public TextView tvInvite;
		private ImageLoader.ImageContainer avatarRequest;
	}
	
	/**
	 * Request tags are passed to `FriendsNetwork` and come back in `networkCallback` to route the
	 * reply. The invite tag differs from both list tags.
	 */
	private static final int REQUEST_INVITE_FRIEND = 4;
	public static final int REQUEST_FRIENDS = 2, REQUEST_FOLLOWS = 3;
	/**
	 * Any type other than `TYPE_FRIENDS` loads the follows list.
	 */
	public static final int TYPE_FRIENDS = 0, TYPE_FOLLOWS = 1;
	private List<FriendModel> mList;
	private Context mContext;
	/**
	 * Pages start at 1, and the number advances only in `appendPage` after a non-empty page
	 * arrives.
	 */
	private int mPageId = 1;
	private int mType;
	/**
	 * Set when a page comes back empty. `loadData` does not check it, so callers should read
	 * `isLoadAll()` before asking for more.
	 */
	private boolean isLoadAll;
	
	public FriendsListAdapter(Context context, int type) {
		mList = new ArrayList<FriendModel>();
		mContext = context;
		mType = type;
		
		// The first page is requested from the constructor, after `mContext` and `mType` are set,
		// because `loadData` depends on both.
		loadData();
	}
	
	/**
	 * Requests the current page. Since `mPageId` moves only when a reply arrives, calls made
	 * before then ask for the same page again.
	 */
	public void loadData() {
		if (mType == TYPE_FRIENDS) {
			new FriendsNetwork(mContext, this, REQUEST_FRIENDS).getFriendsList(mPageId);
		} else {
			new FriendsNetwork(mContext, this, REQUEST_FOLLOWS).getFollowsList(mPageId);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns `null` for every position; `getItemId` returns the position itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FriendModel friend = mList.get(position);
		FriendViewHolder holder = null;
		// Views are inflated and looked up only for a new row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(Utils.getLayoutId(mContext, "item_friend"), null);
			holder = new FriendViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(Utils.getViewId(mContext, "tv_title"));
			holder.tvSubtitle = (TextView) convertView.findViewById(Utils.getViewId(mContext, "tv_subtitle"));
			holder.tvGameZone = (TextView) convertView.findViewById(Utils.getViewId(mContext, "tv_game_zone"));
			holder.tvInvite = (TextView) convertView.findViewById(Utils.getViewId(mContext, "tv_invite"));
			holder.ivAvatar = (ImageView) convertView.findViewById(Utils.getViewId(mContext, "iv_avatar"));
			holder.ivSex = (ImageView) convertView.findViewById(Utils.getViewId(mContext, "iv_sex"));
			convertView.setTag(holder);
		}
		holder = (FriendViewHolder) convertView.getTag();
		
		// A friend with a game zone shows the game name in red with the nickname below, shows the
		// zone and hides the invite button. Otherwise the row shows the nickname, the statement
		// and the invite state.
		if (!Utils.isNull(friend.getGameZone())) {
			holder.tvTitle.setText(friend.getGameName());
			holder.tvTitle.setTextColor(Color.parseColor("#ae0e00"));
			holder.tvSubtitle.setText("弹友: "+friend.getNickName());
			holder.tvGameZone.setVisibility(View.VISIBLE);
			holder.tvGameZone.setText(friend.getGameZone());
			holder.tvInvite.setVisibility(View.INVISIBLE);
		} else {
			holder.tvTitle.setText(friend.getNickName());
			holder.tvTitle.setTextColor(Color.parseColor("#000000"));
			holder.tvSubtitle.setText(friend.getStatement());
			
			// Already-invited friends show a status text in the zone view in place of the button.
			// `INVISIBLE` keeps each view's space, so the row layout does not shift.
			if (friend.isHasInvited()) {
				holder.tvInvite.setVisibility(View.INVISIBLE);
				holder.tvGameZone.setVisibility(View.VISIBLE);
				holder.tvGameZone.setText("已邀请");
			} else {
				holder.tvInvite.setVisibility(View.VISIBLE);
				holder.tvGameZone.setVisibility(View.INVISIBLE);
			}
			
			
		}
		
		// Any gender other than exactly "male", including `null`, shows the female icon.
		if ("male".equals(friend.getGender())) {
			holder.ivSex.setImageResource(Utils.getDrawablelId(mContext, "male_icon"));
		} else {
			holder.ivSex.setImageResource(Utils.getDrawablelId(mContext, "female_icon"));
		}
			
		// Reset to the placeholder before the async load, and drop the row's earlier load, so a
		// recycled row does not show the previous avatar. With no URL or no network, the
		// placeholder stays.
		if (holder.avatarRequest != null) {
			holder.avatarRequest.cancelRequest();
			holder.avatarRequest = null;
		}
		holder.ivAvatar.setImageResource(Utils.getDrawablelId(mContext, "logo_dyd"));
		// The same pixel size is passed as both the maximum width and height of the avatar load.
		int imageSize = mContext.getResources().getDimensionPixelSize(Utils.getDimenId(mContext, "welcome_back_avatar_height"));
		if (!Utils.isNull(friend.getAvatar())) {
			if (Utils.isNetworkConnected(mContext)) {
				holder.avatarRequest = VolleySingleton.getInstance(mContext).getImageLoader()
				.get(friend.getAvatar(), new AvatarImageListener(holder.ivAvatar),
						imageSize, imageSize);
			}
		}
		
		// A new listener is set on every bind and captures this row's friend, so a recycled row
		// invites the friend it now shows.
		holder.tvInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new FriendsNetwork(mContext, FriendsListAdapter.this, REQUEST_INVITE_FRIEND)
						.inviteFriend(friend.getUserId());
			}
		});
		
		return convertView;
	}

	@Override
	public void networkCallback(Object jsonResult, int httpCode, int requestTag) {
		// A null result or a non-200 HTTP code is ignored. There is no retry, and isLoadAll stays
		// unchanged.
		if (jsonResult != null && httpCode == 200) {
			// For an invite reply, the first returned user id is flagged. For example, a reply
			// list [{userId:"42"}] marks friend "42" as invited and refreshes the list.
			if (requestTag == REQUEST_INVITE_FRIEND) {
				JsonData data = (JsonData) jsonResult;
				ListJsonDataModel listJsonDataModel = (ListJsonDataModel) data.getData();
				List<FriendModel> list = listJsonDataModel.getFriendList();
				if (!Utils.isListEmpty(list) && !Utils.isNull(list.get(0).getUserId())) {
					changeStatus(list.get(0).getUserId());
				}
			} else {
				// Both list tags take this path. The casts assume the result is a `JsonData` whose
				// data is a `ListJsonDataModel`.
				JsonData data = (JsonData) jsonResult;
				ListJsonDataModel listJsonDataModel = (ListJsonDataModel) data.getData();
				List<FriendModel> list = listJsonDataModel.getFriendList();
				appendPage(list);
			}
		}
		
	}
	
	/**
	 * Stops at the first matching user id. `notifyDataSetChanged` runs even when no friend
	 * matched.
	 */
	private void changeStatus(String userId) {
		for (FriendModel friend : mList) {
			if (userId.equals(friend.getUserId())) {
				friend.setHasInvited(true);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * For example, a first page of 20 friends makes `mList` 20 long and `mPageId` 2; a later empty
	 * page sets `isLoadAll` and leaves `mPageId` at 2.
	 */
	private void appendPage(List<FriendModel> list) {
		if (Utils.isListEmpty(list)) {
			isLoadAll = true;
		} else {
			mList.addAll(list);
			++mPageId;
			notifyDataSetChanged();
		}
	}

	public int getType() {
		return mType;
	}

	/**
	 * Changes only which list the next `loadData` requests; `mList` and `mPageId` keep their
	 * current values.
	 */
	public void setType(int type) {
		this.mType = type;
	}

	public boolean isLoadAll() {
		return isLoadAll;
	}

	/**
	 * Lets a caller clear the flag, for example after changing the type, since the adapter never
	 * resets it itself.
	 */
	public void setLoadAll(boolean isLoadAll) {
		this.isLoadAll = isLoadAll;
	}
}
