/*
 * Reply model extending BaseModel with two lists, players and friends, exposed through plain
 * getters and setters. Either list may be null when nothing has set it, and the private size()
 * counts only the player list.
 */
package com.zaldenix.game.network.model;

import com.zaldenix.game.entity.impl.DydPlayerModel;
import com.zaldenix.game.util.Utils;

import java.util.List;

public class ListJsonDataModel extends BaseModel {
    private static final long serialVersionUID = 4037399126099105967L;

    private List<DydPlayerModel> userList;

    public List<DydPlayerModel> getUserList() {
        return userList;
    }

    public void setUserList(List<DydPlayerModel> userList) {
        this.userList = userList;
    }

    /**
     * Returns 0 rather than failing when userList is null or Utils.isListEmpty reports it empty;
     * friendList is never counted.
     */
    private int size() {
        int len = 0;

        if (!Utils.isListEmpty(userList)) {
            len += userList.size();
        }
        return len;
    }

    private List<FriendModel> friendList;

    public List<FriendModel> getFriendList() {
        return friendList;
    }

    public void setFriendList(List<FriendModel> friendList) {
        this.friendList = friendList;
    }
}
