package com.zaldenix.game.entity.constant;

/* 枚举类型：
 * CANCEL：在还没请求接口的时候就退出界面
 * LOGOUT_FAIL: 请求登出接口失败并将结果（错误代码和错误信息）返回界面退出
 * LOGOUT_SUCCESS: 请求登出接口成功并将结果（错误代码和错误信息）返回界面退出
 */
public enum LogoutFinishType {
    /**
     * Only CANCEL closes without a request. Both other values follow a logout call.
     */
    CANCEL, LOGOUT_FAIL, LOGOUT_SUCCESS
}
