/*
 * Tests login, registration, password reset, companion-app login and the session APIs by tapping
 * dialogs found by view-id name and checking what ExampleGameActivity reports. Each test first
 * sets whether the companion app is present, with companionAppMissing or companionAppWithAccount
 * from the base. Most tests then register or log in as a visitor, with register, phoneLogin and
 * logout as shared steps. Blocking SDK calls go through sync, so they run off the main thread
 * while the test thread waits.
 */
package com.zaldenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaldenix.example.ExampleGameActivity;
import com.zaldenix.game.api.DydGameApi;
import com.zaldenix.game.entity.DydPlayer;
import com.zaldenix.game.entity.constant.LogoutFinishType;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class LoginTest extends SdkTestBase {
    private static final String MOBILE = "13912345678";
    private static final String PASSWORD = "secret123";
    private static final String NICK = "Hero5678";

    @Test
    public void visitorLoginWithoutCompanionApp() {
        companionAppMissing();
        visitorLogin();
        // A visitor login reports VISITOR_LOGIN followed by the generated id and name.
        assertTrue(lastReport(), lastReport().startsWith("login VISITOR_LOGIN"));
    }

    @Test
    public void registerByPhoneWithSmsCode() {
        companionAppMissing();
        register();
        assertEquals("login NORMAL_LOGIN " + player().getUserId() + " " + NICK, lastReport());
        // A new account then gets the real-name prompt with btn_goregist.
        assertNotNull(awaitShown("btn_goregist")); // a new account is asked for its real-name check
    }

    @Test
    public void phoneLoginRefusesWrongPasswordThenLogsIn() {
        companionAppMissing();
        register();
        String userId = player().getUserId();
        logout();
        // Clearing reports lets the isEmpty check after the wrong password prove that nothing was
        // reported.
        game.reports.clear();
        game.login();
        Dialog login = phoneLogin(MOBILE, "wrong-pass");
        awaitToast("密码错误"); // the server's message
        assertTrue(game.reports.isEmpty());
        // The same dialog stays open, and the fields are typed again.
        phoneLogin(MOBILE, PASSWORD);
        awaitReport("login NORMAL_LOGIN " + userId);
        assertFalse(login.isShowing());
    }

    @Test
    public void savedVisitorSeesNoticeAndItsButtons() {
        companionAppMissing();
        visitorLogin();
        String first = lastReport();
        game.login();
        Dialog notice = awaitShown("tv_tourist_name");
        assertEquals(player().getNickName(), text(notice, "tv_tourist_name"));
        tap(notice, "tv_login");
        await("second visitor login", () -> game.reports.size() == 2);
        // An identical report line means the same user id and nickname, so no new visitor was
        // created.
        assertEquals(first, lastReport()); // the same visitor account
        assertFalse(notice.isShowing());

        game.login();
        tap(awaitShown("tv_tourist_name"), "tv_upgrade");
        Dialog bind = awaitShown("et_name"); // bind a phone: no visitor login there
        assertEquals(View.GONE, view(bind, "rl_other_function_container").getVisibility());
        tap(bind, "iv_close");
        // Closing the bind dialog ends this login with CANCEL.
        assertEquals("login CANCEL", lastReport());

        game.login();
        tap(awaitShown("tv_tourist_name"), "tv_change");
        Dialog login = awaitShown("tv_tourist_login");
        assertEquals(View.VISIBLE, view(login, "rl_other_function_container").getVisibility());
        // Tapping change forgets the saved visitor, so no player is current.
        assertNull(game.dydGameApi.getCurrentPlayerInfo()); // the saved visitor is forgotten
    }

    @Test
    public void resetPasswordThenLoginWithTheNewOne() {
        companionAppMissing();
        register();
        String userId = player().getUserId();
        logout();
        game.reports.clear();
        game.login();
        tap(awaitShown("tv_tourist_login"), "tv_find_password");
        Dialog find = awaitShown("et_codes");
        type(find, "et_phone", MOBILE);
        // Clears earlier toasts before the code is requested.
        ShadowToast.reset();
        tap(find, "tv_get_codes");
        awaitToast("短信已发送");
        // The code is the one the test server generated for this number.
        type(find, "et_codes", server.lastSmsCode(MOBILE));
        type(find, "et_password", "newpass99");
        tap(find, "submit");
        awaitToast("密码修改成功!");
        // A successful reset also logs the player in.
        awaitReport("login NORMAL_LOGIN " + userId);

        logout();
        game.login();
        phoneLogin(MOBILE, PASSWORD);
        // The old password is now refused.
        awaitToast("密码错误");
        phoneLogin(MOBILE, "newpass99");
        // The reports were cleared before the reset, so the reset login is the first report and
        // this login is the second.
        await("login with the new password", () -> game.reports.size() == 2);
        assertEquals("login NORMAL_LOGIN " + userId + " " + NICK, lastReport());
    }

    @Test
    public void savedPlayerIsWelcomedBackWithoutLoginDialog() {
        companionAppMissing();
        register();
        String userId = player().getUserId();
        game.reports.clear();
        game.login();
        Dialog welcome = awaitShown("tv_welcome_text");
        assertTrue(text(welcome, "tv_welcome_text").endsWith(NICK));
        assertNull(shown("tv_tourist_login"));
        assertTrue(game.reports.isEmpty());
        // The welcome dialog finishes by itself: after 3 s of looper time the login is reported
        // and the dialog has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("login NORMAL_LOGIN " + userId + " " + NICK, lastReport());
        assertFalse(welcome.isShowing());
    }

    @Test
    public void companionAppAccountLogsInWithGeneratedToken() throws Exception {
        // With empty account fields and type 0 the companion app has no account, so registration
        // goes through the dialogs.
        companionAppWithAccount("", "", "", 0);
        register(); // not bound: the companion app has no account, so the login dialog shows
        String userId = player().getUserId();
        // getToken blocks, hence sync; the 30 is passed through unchanged.
        String token = sync(() -> game.dydGameApi.getToken(30));
        logout();
        // The companion app now holds this user and token, with type 111, which leads to a direct
        // login.
        companionAppWithAccount(userId, NICK, token, 111);
        game.reports.clear();
        game.login();
        Dialog detect = awaitShown("tv_text1");
        tap(detect, "tv_submit");
        awaitReport("login NORMAL_LOGIN " + userId);
        assertFalse(detect.isShowing());
    }

    @Test
    public void companionAccountBindsPhoneThroughCompanionApp() {
        companionAppWithAccount("", "", "", 0);
        visitorLogin();
        DydPlayer visitor = player();
        logout();
        // With type 110, submitting gives the not-verified toast and no login.
        companionAppWithAccount(visitor.getUserId(), visitor.getNickName(), visitor.getToken(), 110);
        game.login();
        tap(awaitShown("tv_text1"), "tv_submit");
        awaitToast("账号未验证，请大大先去第一弹验证账号哦~");
        tap(awaitShown("tv_text1"), "iv_close");

        companionAppWithAccount(visitor.getUserId(), visitor.getNickName(), visitor.getToken(), 101);
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.zaldenix";
        shadowOf(game.getPackageManager()).installPackage(companion);
        game.reports.clear();
        game.login();
        tap(awaitShown("tv_text1"), "tv_submit");
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.zaldenix.activity.BindPhoneNumActivity", started.intent.getComponent().getClassName());
        // With type 101 and the app installed, the bind activity is started for result with
        // request code 10133.
        assertEquals(10133, started.requestCode);
        // An OK result carrying the account and userType 111 completes the login as the visitor's
        // user id.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("userAccount", MOBILE).putExtra("userType", 111));
        awaitReport("login NORMAL_LOGIN " + visitor.getUserId());
    }

    @Test
    public void minorOutsideAllowedHoursGetsTipAndLoginStartsAgain() {
        companionAppMissing();
        register();
        // An empty listener takes the place of the activity's one.
        game.dydGameApi.setAuthSuccessListener(idNumber -> { });
        tap(awaitShown("btn_goregist"), "btn_goregist");
        Dialog auth = awaitShown("et_idcard");
        type(auth, "et_name", "张小明");
        type(auth, "et_idcard", idNumberBornYearsAgo(10));
        tap(auth, "btn_confirm");
        awaitToast("实名认证成功");
        // Minor hours of 0 to 0 leave no allowed hour.
        server.setMinorHours(0, 0); // no hour allowed
        game.login(); // the saved player: the server answers 408
        // Closing the tip logs out and shows the login dialog again.
        tap(awaitShown("tv_content"), "iv_close"); // logs out and logs in again
        Dialog login = awaitShown("tv_tourist_login");
        tap(login, "iv_close");

        // The same for an SDK built with Builder.create(InitListener)
        DydGameApi[] built = new DydGameApi[1];
        new DydGameApi.Builder(game, ExampleGameActivity.APP_KEY, ExampleGameActivity.SECRET_KEY)
                .create(new DydGameApi.Builder.InitListener() {
                    public void initComplete(DydGameApi api) { built[0] = api; }
                    public void initError(String message) { }
                });
        await("init", () -> built[0] != null);
        built[0].init(game, "示例游戏");
        built[0].onCreate(game);
        built[0].login((type, player) -> { });
        // The saved mobile and password are already filled in, so a tap on login is enough.
        Dialog own = awaitShown("tv_tourist_login"); // the saved mobile and password
        tap(own, "tv_login");
        tap(awaitShown("tv_content"), "iv_close");
        await("its own login dialog again", own::isShowing);
        // Only the second instance's dialog reopens; the first instance's login dialog stays
        // closed.
        assertFalse(login.isShowing());
    }

    @Test
    public void logoutEndsTheServerSession() throws Exception {
        companionAppMissing();
        visitorLogin();
        DydGameApi api = game.dydGameApi;
        String host = "http://localhost:" + server.port() + "/";
        String session = CookieManager.getInstance().getCookie(host);
        List<LogoutFinishType> heard = new ArrayList<>();
        api.logout(heard::add);
        await("logout", () -> !heard.isEmpty());
        assertEquals(LogoutFinishType.LOGOUT_SUCCESS, heard.get(0));
        List<Boolean> checked = new ArrayList<>();
        api.isUserLoggedIn(checked::add);
        assertEquals(List.of(false), checked);
        // Putting the old session cookie back is refused by the server, and getToken then returns
        // an empty string.
        CookieManager.getInstance().setCookie(host, session); // the old session is refused: 403
        assertEquals("", sync(() -> api.getToken(1)));
    }

    @Test
    public void loginChecksAndTokenVerification() throws Exception {
        companionAppMissing();
        visitorLogin();
        DydGameApi api = game.dydGameApi;
        String userId = player().getUserId();
        // The blocking overload of isUserLoggedIn goes through sync, and the callback overload is
        // checked just after it.
        assertTrue(sync(api::isUserLoggedIn));
        List<Boolean> checked = new ArrayList<>();
        api.isUserLoggedIn(checked::add);
        await("login check", () -> !checked.isEmpty());
        assertEquals(List.of(true), checked);
        String token = sync(() -> api.getToken(7));
        assertFalse(token.isEmpty());
        assertTrue(sync(() -> api.verifyToken(userId, token)));
        assertFalse(sync(() -> api.verifyToken(userId, "not-a-token")));
        logout();
        assertFalse(sync(api::isUserLoggedIn));
        assertFalse(sync(() -> api.verifyToken(userId, token)));
    }

    @Test
    public void loginDialogChecksItsFields() {
        companionAppMissing();
        game.login();
        Dialog login = awaitShown("tv_tourist_login");
        // Each case is mobile, password, expected toast. "12345678901" is refused as illegal, and
        // "12345" has 5 characters, below the 6 to 18 range.
        String[][] cases = {{"", PASSWORD, "手机号不能为空哦~"}, {"12345678901", PASSWORD, "手机号不合法~"},
                {MOBILE, "", "密码不能为空哦~"}, {MOBILE, "12345", "密码6-18位哦~"}};
        for (String[] c : cases) {
            phoneLogin(c[0], c[1]);
            awaitToast(c[2]);
        }
        assertTrue(login.isShowing());
        assertTrue(game.reports.isEmpty());
    }

    @Test
    public void registerDialogsCheckTheirFields() {
        companionAppMissing();
        game.login();
        tap(awaitShown("tv_tourist_login"), "tv_register");
        Dialog phone = awaitShown("tv_submit");
        tap(phone, "tv_submit");
        awaitToast(string("phone_empty_text"));
        type(phone, "et_phone", "1391234");
        tap(phone, "tv_submit");
        awaitToast(string("phone_illegal_text"));
        type(phone, "et_phone", MOBILE);
        tap(phone, "tv_submit");
        Dialog form = awaitShown("et_codes");
        // Each case is code, nickname, password and the string resource name of the expected
        // toast.
        String[][] cases = {{"", NICK, PASSWORD, "phone_codes_empty_text"}, {"123456", "", PASSWORD, "nick_name_empty_text"},
                {"123456", NICK, "12345", "password_length_illegal"}};
        for (String[] c : cases) {
            fillRegisterForm(form, c[0], c[1], c[2]);
            awaitToast(string(c[3]));
        }
        ((CheckBox) view(form, "check_box")).setChecked(false);
        fillRegisterForm(form, "123456", NICK, PASSWORD);
        awaitToast(string("agreement_not_check_text"));
        assertTrue(form.isShowing());
        assertTrue(game.reports.isEmpty());
    }

    /** Registers MOBILE through the login, phone and register dialogs. */
    private void register() {
        game.login();
        registerThroughDialogs(MOBILE, NICK, PASSWORD);
        awaitReport("login NORMAL_LOGIN");
    }

    private void fillRegisterForm(Dialog form, String code, String nick, String password) {
        type(form, "et_codes", code);
        type(form, "et_nick_name", nick);
        type(form, "et_password", password);
        tap(form, "submit");
    }

    private Dialog phoneLogin(String mobile, String password) {
        Dialog login = awaitShown("tv_tourist_login");
        type(login, "et_name", mobile);
        type(login, "et_password", password);
        tap(login, "tv_login");
        return login;
    }

    private void logout() {
        List<LogoutFinishType> heard = new ArrayList<>();
        game.dydGameApi.logout(heard::add);
        await("logout", () -> !heard.isEmpty());
    }

    private DydPlayer player() {
        return game.dydGameApi.getCurrentPlayerInfo();
    }

    private String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    /** The latest dialog showing that holds the view, or null. */
    private Dialog shown(String idName) {
        // Searches newest first, so the latest dialog wins when an older one holding the same id
        // still shows.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id(idName)) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private Dialog awaitShown(String idName) {
        await("dialog with " + idName, () -> shown(idName) != null);
        return shown(idName);
    }

    /** Runs a blocking SDK call on another thread while the main looper delivers the replies. */
    private <T> T sync(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // The call may block until replies arrive on the main looper, so it runs on its own
        // thread. task.get rethrows its failure wrapped in ExecutionException.
        new Thread(task).start();
        await("blocking call", task::isDone);
        return task.get();
    }

    /** A valid mainland ID number of someone born that many years ago today. */
    private static String idNumberBornYearsAgo(int years) {
        // A 6-digit prefix, the birth date as yyyyMMdd and "001" make 17 digits.
        String id = "110101" + LocalDate.now().minusYears(years).format(DateTimeFormatter.BASIC_ISO_DATE) + "001";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Each of the 17 digits is multiplied by its weight and the products are summed. sum % 11
        // indexes the check string, e.g. remainder 0 gives '1' and remainder 2 gives 'X'.
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return id + "10X98765432".charAt(sum % 11);
    }
}
