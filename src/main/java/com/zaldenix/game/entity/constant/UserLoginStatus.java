/*
 * Three-state login flag, where UNKNOWN means a server check is still needed.
 */
package com.zaldenix.game.entity.constant;

public enum UserLoginStatus {
    UNKNOWN,        //不知道是否登录，需要调一次接口判断是否已经登录
    ALREADY_LOGIN,  //已经登录
    NOT_LOGIN       //没有登录
}
