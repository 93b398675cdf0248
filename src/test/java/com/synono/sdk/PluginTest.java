/*
 * Robolectric tests that drive the SDK through an example host the way a game would. Each test
 * starts the host fresh on the test activity, calls login, logout, switch, anti-addiction queries,
 * extra-data submission or exit, taps the SDK's dialogs by view name, and checks the event strings
 * the SDK records. Events are matched by prefix and compared by position in the list.
 */
package com.synono.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;

import com.zaldenix.example.ExampleHost;
import com.zaldenix.game.SdkTestBase;
import com.zaldenix.game.common.DydPreferenceManager;
import com.zaldenix.game.entity.impl.DydPlayerModel;
import com.zaldenix.game.widget.FloatView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.time.Year;
import java.util.List;

/** The aggregator plug-in as the host calls it; DydRealSDK is a singleton, so each test re-inits it. */
public class PluginTest extends SdkTestBase {
    private static final String MOBILE = "13912345678";
    private DydRealUser user;

    @Before
    public void loadPlugIn() {
        companionAppMissing();
        // Events are cleared before the host starts, so positions such as subList(1, 3) count from
        // this test's first event.
        events().clear();
        user = ExampleHost.start(game);
    }

    @Test
    public void visitorLoginReportsPlayerThenLogoutReportsBoth() throws Exception {
        user.login();
        tap(awaitDialogWith("tv_tourist_login"), "tv_tourist_login");
        // substring(6) drops the six characters of "login " and leaves the player JSON.
        JSONObject player = new JSONObject(awaitEvent("login ").substring(6));
        DydPlayerModel saved = DydPreferenceManager.getInstance(game).getUserInfo();
        assertEquals(saved.getUserId(), player.getString("userId"));
        assertEquals(saved.getToken(), player.getString("token"));
        assertEquals(saved.getNickName(), player.getString("nickname"));
        // Visitor logins report accountType 1, while the registered login below reports 2.
        assertEquals(1, player.getInt("accountType"));
        user.queryAntiAddiction(); // no real-name check: age 0
        assertEquals("result 29 0", last());
        user.logout();
        awaitEvent("logout");
        // The logout result and then the logout event must be the last two events.
        assertEquals(List.of("result 8 logout success", "logout"), events().subList(events().size() - 2, events().size()));
    }

    @Test
    public void switchLoginShowsLoginDialogAfterLogout() {
        user.login();
        tap(awaitDialogWith("tv_tourist_login"), "tv_tourist_login");
        awaitEvent("login ");
        user.switchLogin();
        tap(awaitDialogWith("tv_tourist_login"), "tv_tourist_login");
        // The second login is awaited by counting login events, because awaitEvent would return
        // the first one.
        await("second login", () -> events().stream().filter(e -> e.startsWith("login ")).count() == 2);
        // Index 0 is the first login, so the logout pair must come directly after it and before
        // the second login.
        assertEquals(List.of("result 8 logout success", "logout"), events().subList(1, 3));
    }

    @Test
    public void registeredLoginThenRealNameCheckReportsAge() throws Exception {
        user.login();
        registerThroughDialogs(MOBILE, "Host Player", "secret12");
        JSONObject player = new JSONObject(awaitEvent("login ").substring(6));
        assertEquals(2, player.getInt("accountType"));
        assertEquals(MOBILE, player.getString("account"));
        assertEquals("Host Player", player.getString("nickname"));
        passRealNameCheck(awaitDialogWith("btn_goregist"), "440304199001010011"); // the prompt that follows registering
        // The ID number must not appear in any log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("440304199001010011")));
        user.queryAntiAddiction();
        // The expected age uses only the birth year in the ID, ignoring its month and day.
        assertEquals("result 29 " + (Year.now().getValue() - 1990), last());
    }

    @Test
    public void enterServerAppliesSavedFloatBallChoiceAndOtherTypesAreIgnored() {
        user.login();
        tap(awaitDialogWith("tv_tourist_login"), "tv_tourist_login");
        awaitEvent("login ");
        assertEquals(1, visibleFloatBalls());
        DydPreferenceManager.getInstance(game).saveFloatViewVisibility(false);
        user.submitExtraData(extraData(4, "12")); // levelUp is only posted
        assertEquals(1, visibleFloatBalls());
        user.submitExtraData(extraData(3, "12")); // enterServer: the ball follows the saved choice
        assertEquals(0, visibleFloatBalls());
        // A non-numeric level with type 1 must not throw, which is all this call checks.
        user.submitExtraData(extraData(1, "not a number")); // other types: nothing read
    }

    @Test
    public void cancelledLoginSupportedMethodsAndExit() {
        user.login();
        tap(awaitDialogWith("tv_tourist_login"), "iv_close");
        awaitEvent("result 5");
        assertEquals("result 5 login cancel", last());
        assertTrue(user.isSupportMethod("queryAntiAddiction"));
        assertTrue(user.isSupportMethod("switchLogin"));
        assertFalse(user.isSupportMethod("pay"));
        // exit ends the game: the activity finishes, then the process exits with status 0
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so installing this manager does not break the
            // test itself.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turning the exit into an exception keeps the JVM running and lets the test read
                // the status.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            user.exit();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally, so later tests run without this manager.
            System.setSecurityManager(null);
        }
        assertTrue(game.isFinishing());
    }

    private List<String> events() {
        return DYDSDK.getInstance().getEvents();
    }

    private String last() {
        return events().get(events().size() - 1);
    }

    /**
     * Waits until some event starts with the prefix, then returns the earliest one that does.
     */
    private String awaitEvent(String prefix) {
        await("event " + prefix, () -> events().stream().anyMatch(e -> e.startsWith(prefix)));
        return events().stream().filter(e -> e.startsWith(prefix)).findFirst().get();
    }

    private UserExtraData extraData(int type, String level) {
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setRoleID("role-1");
        data.setRoleName("Knight");
        data.setRoleLevel(level);
        data.setServerID(3);
        data.setServerName("S3");
        return data;
    }

    /**
     * Counts visible FloatView children directly on the decor view, where the float ball is added.
     */
    private int visibleFloatBalls() {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            count += child instanceof FloatView && child.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }
}
