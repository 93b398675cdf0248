package com.zaldenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenix.asyntask.DydGameService;
import com.zaldenix.example.ExampleGameActivity;
import com.zaldenix.game.util.Utils;
import com.zaldenix.stubserver.GameApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server, points the SDK at it and opens the example game's activity, whose
 * DydGameApi the tests drive as the game would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String AIDL_ACTION = "com.zaldenix.asyntask.DydGameService";

    protected GameApiServer server;
    protected ActivityController<ExampleGameActivity> controller;
    protected ExampleGameActivity game;

    @Before
    public void startServerAndGame() throws Exception {
        server = GameApiServer.start(0, followsFile());
        server.addApp(ExampleGameActivity.APP_KEY, ExampleGameActivity.SECRET_KEY);
        server.setMinorHours(0, 24);
        System.setProperty("dyd.host", "http://localhost:" + server.port() + "/");
        System.setProperty("dyd.httpdns", "http://127.0.0.1:" + server.port() + "/d?dn=");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        game = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
        // Requests still queued fail on this machine; none reaches the addresses the code names.
        System.setProperty("dyd.host", "http://127.0.0.1:1/");
        System.setProperty("dyd.httpdns", "http://127.0.0.1:1/d?dn=");
    }

    /** The follows data file for the server, or null. */
    protected String followsFile() {
        return null;
    }

    /** The companion app is not installed: binding fails and the login dialog shows. */
    protected void companionAppMissing() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(AIDL_ACTION);
    }

    /** The companion app is installed and reports this account (blank fields: none). */
    protected void companionAppWithAccount(String userId, String nickName, String token, int userType) {
        DydGameService.setAccount(userId, nickName, "", token, userType);
        DydGameService service = Robolectric.setupService(DydGameService.class);
        Intent intent = new Intent(AIDL_ACTION).setPackage("com.zaldenix");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.zaldenix", AIDL_ACTION), service.onBind(intent));
    }

    /** Runs the main looper until the condition holds: replies from the server arrive there. */
    protected void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void awaitReport(String prefix) {
        await("report " + prefix, () -> game.reports.stream().anyMatch(r -> r.startsWith(prefix)));
    }

    protected String lastReport() {
        return game.reports.isEmpty() ? null : game.reports.get(game.reports.size() - 1);
    }

    protected void awaitToast(String text) {
        await("toast " + text, () -> text.equals(lastToast()));
    }

    /** The text of the SDK's latest toast (DydToast puts it in toast_layout's toast_text). */
    protected String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(id("toast_text"))).getText().toString();
    }

    protected Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the latest dialog showing holds the view with that id name. */
    protected Dialog awaitDialogWith(String idName) {
        await("dialog with " + idName, () -> lastDialog() != null && lastDialog().isShowing()
                && lastDialog().findViewById(id(idName)) != null);
        return lastDialog();
    }

    /** Logs in as a visitor through the login dialog. */
    protected void visitorLogin() {
        game.login();
        tap(awaitDialogWith("tv_tourist_login"), "tv_tourist_login");
        awaitReport("login VISITOR_LOGIN");
    }

    /** Registers through the login dialog now showing: phone, the server's SMS code, nickname, password. */
    protected void registerThroughDialogs(String mobile, String nickName, String password) {
        tap(awaitDialogWith("tv_register"), "tv_register");
        Dialog phone = awaitDialogWith("tv_submit");
        type(phone, "et_phone", mobile);
        tap(phone, "tv_submit");
        Dialog form = awaitDialogWith("et_codes");
        type(form, "et_codes", server.lastSmsCode(mobile));
        type(form, "et_nick_name", nickName);
        type(form, "et_password", password);
        tap(form, "submit");
    }

    /** From the real-name prompt to AuthenticationDialog, answered by the server. */
    protected void passRealNameCheck(Dialog prompt, String idNumber) {
        tap(prompt, "btn_goregist");
        Dialog auth = awaitDialogWith("et_idcard");
        type(auth, "et_name", "李明");
        type(auth, "et_idcard", idNumber);
        tap(auth, "btn_confirm");
        await("verified", () -> !auth.isShowing());
        assertEquals("实名认证成功", lastToast());
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Dialog dialog, String idName) {
        return (T) dialog.findViewById(id(idName));
    }

    protected void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    protected void tap(Dialog dialog, String idName) {
        View v = view(dialog, idName);
        if (v == null) {
            fail("no view " + idName);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected int id(String name) {
        return Utils.getViewId(game, name);
    }

    protected String string(String name) {
        return game.getString(Utils.getStringlId(game, name));
    }
}
