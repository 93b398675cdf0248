/*
 * Read-only view of a signed-in player's account and profile data.
 */
package com.zaldenix.game.entity;

public interface DydPlayer {	
	String getAccount();
	String getAvatar();	
	String getBirthday();
	String getNickName();
	String getUserId();
	String getToken();
}
