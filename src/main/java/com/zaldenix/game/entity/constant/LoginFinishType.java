package com.zaldenix.game.entity.constant;

/* 枚举类型：
 * CANCEL：在还没请求接口的时候就退出界面
 * VISITOR_LOGIN: 请求游客登录接口成功并将结果返回界面退出
 * NORMAL_LOGIN: 请求登录接口成功并将结果返回界面退出
 */
public enum LoginFinishType {
    /**
     * Neither login value reports a failed request. CANCEL means no request was sent.
     */
    CANCEL, VISITOR_LOGIN, NORMAL_LOGIN
}
