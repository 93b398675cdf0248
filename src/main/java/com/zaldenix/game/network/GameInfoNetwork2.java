/*
 * Reports two kinds of game data to the server as form POSTs: a player's role state and a battle's
 * result. Both calls use the 30-second variant of the base queueing method, and replies are parsed
 * as plain BaseModel for the handler under this instance's tag.
 */
package com.zaldenix.game.network;

import android.content.Context;

import com.android.volley.Request;
import com.zaldenix.game.network.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

public class GameInfoNetwork2 extends BaseNetwork2<BaseModel> {

    public GameInfoNetwork2(Context context, INetworkHandler callbackHandler, int requestTag) {
        super(context, callbackHandler, requestTag);
        initSuccessListener(BaseModel.class);
        initErrorListener();
    }

    public void postPlayerActivityToServer(String scene, String roleId, String roleName,
                                           long roleLevel, long roleExp, long zoneId, String zoneName,
                                           long balance, long vipLevel, String partyName) {
        // Every value is stringified, so longs go as decimal text, roleLevel 45 becoming "45", and
        // null strings go as "null".
        Map<String, String> params = new HashMap<>();
        params.put("scene", scene + "");
        params.put("roleId", roleId + "");
        params.put("roleName", roleName + "");
        params.put("roleLevel", roleLevel + "");
        params.put("roleExp", roleExp + "");
        params.put("zoneId", zoneId + "");
        params.put("zoneName", zoneName + "");
        params.put("balance", balance + "");
        params.put("vipLevel", vipLevel + "");
        params.put("partyName", partyName + "");
        addRequestToQueueWithLongRetry(Request.Method.POST, "https://gameapi.example/g0.3/users/role", params, mSuccessListener, mErrorListener);
    }

    /**
     * starNumber and gains arrive as strings and are sent unchanged; isSuccess is sent as "true"
     * or "false".
     */
    public void postGameBattleInfoToServer(String roleId, long zoneId, String zoneName, String mode,
                                           String stage, String battleNo,
                                           String starNumber, boolean isSuccess, long exp, String gains) {
        Map<String, String> params = new HashMap<>();
        params.put("roleId", roleId + "");
        params.put("zoneId", zoneId + "");
        params.put("zoneName", zoneName + "");
        params.put("mode", mode + "");
        params.put("stage", stage + "");
        params.put("battleNo", battleNo + "");
        params.put("starNumber", starNumber + "");
        params.put("isSuccess", isSuccess + "");
        params.put("exp", exp + "");
        params.put("gains", gains + "");
        // This report shares the 30-second timeout of the role report, with no retries.
        addRequestToQueueWithLongRetry(Request.Method.POST, "https://gameapi.example/g0.3/users/battle", params, mSuccessListener, mErrorListener);
    }
}
