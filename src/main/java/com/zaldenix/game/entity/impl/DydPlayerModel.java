/*
 * Holds one player's profile fields and login token as a serializable value object, and classifies
 * the player by an integer user-type code. Getters implement DydPlayer, and setters let callers
 * fill fields after the no-argument constructor. The status predicates compare userType against
 * the private code constants, and two of them also require a non-null token.
 */
package com.zaldenix.game.entity.impl;

import com.zaldenix.game.entity.DydPlayer;

import java.io.Serializable;

public class DydPlayerModel implements DydPlayer, Serializable {

    private static final long serialVersionUID = -9186211592908300028L;

    private String userId;
    private String nickName;
    private String avatar;
    private String token;
    private String account;
    private String birthday;

    //用户信息状态标识符
    private int userType = USER_TYPE_UNKNOWN;
    /**
     * -1 is the starting value of userType, so a model built with the no-argument constructor
     * reports isUserInfoEmpty() true until a constructor or setUserType supplies another code.
     */
    private static final int USER_TYPE_UNKNOWN = -1;
    private static final int USER_TYPE_VISITOR = 101;
    private static final int USER_TYPE_MOBILE_REGISTERED = 111;
    private static final int USER_TYPE_MOBILE_PASS_UNCOMPLETE = 110;
    private static final int USER_TYPE_MOBILE_PASS_COMPLETE = 113;
    private static final int USER_TYPE_ADMIN = 200;
    /**
     * Alias of the registered code 111, so the check against it in isNeedBindPhone is the same as
     * a check against USER_TYPE_MOBILE_REGISTERED.
     */
    private static final int USER_TYPE_MOBILE_PASS = USER_TYPE_MOBILE_REGISTERED;


    public DydPlayerModel() {
    }

    public DydPlayerModel(String userId, String nickName, String avatar,
                          String token, int userType) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.token = token;
        this.userType = userType;
    }

    public DydPlayerModel(String userId, String nickName, String avatar,
                          String token, int userType, String birthday) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.token = token;
        this.userType = userType;
        this.birthday = birthday;
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getAccount() {
        return account;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * True only when a token is present and the code is exactly 111; a user with code 111 but a
     * null token counts as not registered.
     */
    public boolean isUserMobileRegistered() {
        return token != null && userType == USER_TYPE_MOBILE_REGISTERED;
    }

    public boolean isUserVisitor() {
        return token != null && USER_TYPE_VISITOR == userType;
    }

    /**
     * Looks only at the code and not at the token or any other field, so any code other than -1
     * counts as filled, including one outside the declared constants.
     */
    public boolean isUserInfoEmpty() {
        return USER_TYPE_UNKNOWN == userType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * True for every code except 113, 111, 110 and 200. The visitor code 101, the unknown default
     * -1 and any unlisted code all need a phone bound.
     */
    public boolean isNeedBindPhone() {
        return userType != USER_TYPE_MOBILE_PASS_COMPLETE &&
                userType != USER_TYPE_MOBILE_PASS &&
                userType != USER_TYPE_MOBILE_PASS_UNCOMPLETE &&
                userType != USER_TYPE_ADMIN;
    }

    /**
     * False only for code 110; every other code passes, including -1 and 101.
     */
    public boolean isAVerifyUser(){
        return userType != USER_TYPE_MOBILE_PASS_UNCOMPLETE;
    }
}
