/*
 * Plain serializable holder for one friend: identity, nickname and avatar, profile text, the game
 * and zone they play in, and whether they have been invited. Every field has a plain getter and
 * setter, and nothing is validated.
 */
package com.zaldenix.game.network.model;

import java.io.Serializable;

public class FriendModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 3861372487206537741L;

    private String userId;
    private String nickName;
    private String avatar;
    /**
     * "male" or "female".
     */
    private String gender;
    private String statement;
    private String gameName;
    private String gameZone;
    /**
     * Boolean fields default to false, so a friend built without this value counts as not invited.
     */
    private boolean hasInvited;

    public FriendModel() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameZone() {
        return gameZone;
    }

    public void setGameZone(String gameZone) {
        this.gameZone = gameZone;
    }

    public boolean isHasInvited() {
        return hasInvited;
    }

    public void setHasInvited(boolean hasInvited) {
        this.hasInvited = hasInvited;
    }
}
