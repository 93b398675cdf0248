/*
 * Pages through the user's friend and follower lists with GET and posts friend invitations, each
 * reply parsed as ListJsonDataModel for the handler under this instance's tag.
 */
package com.zaldenix.game.network;

import android.content.Context;

import com.android.volley.Request;
import com.zaldenix.game.network.model.ListJsonDataModel;

import java.util.HashMap;
import java.util.Map;

public class FriendsNetwork extends BaseNetwork2<ListJsonDataModel> {

    /**
     * Every list request asks for this many entries, so pageId 3 yields the query
     * page=3&perPage=10.
     */
    private static final int PER_PAGE = 10;

    public FriendsNetwork(Context context, INetworkHandler callbackHandler, int requestTag) {
        super(context, callbackHandler, requestTag);
        initSuccessListener(ListJsonDataModel.class);
        initErrorListener();
    }

    /**
     * pageId goes into the query as given, with no range check.
     */
    public void getFriendsList(int pageId){
        String url = "https://gameapi.example/g0.3/users/friends?type=friends&page=" + pageId + "&perPage=" + PER_PAGE;
        addRequestToQueue(Request.Method.GET, url, null, mSuccessListener, mErrorListener);
    }

    public void getFollowsList(int pageId){
        String url = "https://gameapi.example/g0.3/users/friends?type=follower&page=" + pageId + "&perPage=" + PER_PAGE;
        addRequestToQueue(Request.Method.GET, url, null, mSuccessListener, mErrorListener);
    }

    /**
     * The invitation reply is parsed as ListJsonDataModel too, because the class has only one
     * success listener.
     */
    public void inviteFriend(String userId){
        Map<String, String> params = new HashMap<>();
        params.put("inviteUserId", userId);
        addRequestToQueue(Request.Method.POST, "https://gameapi.example/g0.3/users/friends", params, mSuccessListener, mErrorListener);
    }
}
