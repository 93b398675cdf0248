/*
 * Puts the SDK facade into an Android activity. onCreate builds it from APP_KEY and SECRET_KEY,
 * sets the real-name callback, then calls init and the SDK's onCreate, and each later lifecycle
 * callback and activity result goes to the same instance. login, pay and openPersonalCenter are
 * public so tests can drive them. Every SDK callback goes through report, so a test reads outcomes
 * from reports in the order the SDK called back.
 */
package com.zaldenix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaldenix.game.api.DydGameApi;
import com.zaldenix.game.callback.AuthSuccessListener;
import com.zaldenix.game.callback.OnLoginFinishedListener;
import com.zaldenix.game.callback.OnPayFinishedListener;
import com.zaldenix.game.entity.DydPlayer;
import com.zaldenix.game.entity.PayResult;
import com.zaldenix.game.entity.constant.LoginFinishType;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part, as the README shows it: build the SDK with the app key and secret, set the
 * real-name listener, init it, forward the lifecycle and activity results, then log in, pay and
 * open the personal center.
 * Everything the SDK reports to the game is printed and kept in {@link #reports}.
 */
public class ExampleGameActivity extends Activity {
    public static final long APP_KEY = 10001;
    public static final String SECRET_KEY = "dyd-demo-secret";

    /**
     * Null until onCreate has run, so login, pay and openPersonalCenter must only be called after
     * it.
     */
    public DydGameApi dydGameApi;
    /**
     * Plain list with no locking; a line is appended on whatever thread the SDK uses for its
     * callback.
     */
    public final List<String> reports = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dydGameApi = new DydGameApi.Builder(this, APP_KEY, SECRET_KEY).create();
        dydGameApi.setAuthSuccessListener(new AuthSuccessListener() {
            @Override
            public void onSucess(String idCard) {
                report("real-name verified");
            }
        });
        dydGameApi.init(this, "示例游戏");
        dydGameApi.onCreate(this);
    }

    public void login() {
        dydGameApi.login(new OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(LoginFinishType type, DydPlayer player) {
                // player may be null, and then only the type is written, e.g. "login CANCEL".
                // Tests match prefixes such as "login NORMAL_LOGIN " followed by the user id.
                report("login " + type + (player == null ? "" : " " + player.getUserId() + " " + player.getNickName()));
            }
        });
    }

    public void pay(String tradeNo, long priceInCent) {
        // The same priceInCent goes into both amount positions, with 1 between them, so pay("o1",
        // 600) passes 600 twice.
        dydGameApi.pay(this, tradeNo, "钻石", priceInCent, 1, priceInCent, "", new OnPayFinishedListener() {
            @Override
            public void onPaySuccess(PayResult result) {
                report("pay success " + result.getTradeNo());
            }

            @Override
            public void onPayFail(PayResult result) {
                report("pay fail " + result.getTradeNo());
            }
        });
    }

    public void openPersonalCenter() {
        dydGameApi.startPersonalCenter();
    }

    private void report(String line) {
        System.out.println("[game] " + line);
        reports.add(line);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dydGameApi.onResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK hears onPause, onStop and onDestroy before the superclass runs, but hears
        // onResume and onRestart after it.
        dydGameApi.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        dydGameApi.onStop(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dydGameApi.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        dydGameApi.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dydGameApi.onActivityResult(this, requestCode, resultCode, data);
    }
}
