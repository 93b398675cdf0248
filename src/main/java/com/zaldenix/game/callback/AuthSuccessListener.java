/*
 * Callback that receives the ID number after real-name verification succeeds.
 */
package com.zaldenix.game.callback;

public interface AuthSuccessListener {

    /**
     * 实名认证成功回调
     * @param idcard
     */
    public void onSucess(String idcard);

}
