/*
 * Outcome codes reported when the account upgrade screen closes.
 */
package com.zaldenix.game.entity.constant;

public enum AccountUpgradeFinishType {
    CANCEL, 			//在还没请求接口的时候就退出界面     
    SUCCESS, 			//请求接口成功并将结果返回界面退出    
    FAILURE          	//请求接口失败或者取消登陆
    
}
