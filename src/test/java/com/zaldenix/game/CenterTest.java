/*
 * Exercises the personal center, the friends dialog, the float ball, the switch widget and the
 * toast limiter through the game activity in Robolectric, against the test server from
 * SdkTestBase. followsFile supplies the friends data as a temporary TSV and starts a local HTTP
 * server that answers every path with one PNG, and stopAvatars stops that server after each test.
 * Most tests log in first, either by phone registration or as a visitor, then open the center and
 * tap views found by resource-id name. Server-side effects are read by reflection from the
 * server's reports list.
 */
package com.zaldenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zaldenix.game.activity.FriendsListAdapter;
import com.zaldenix.game.activity.WebViewActivity;
import com.zaldenix.game.api.DydGameApi;
import com.zaldenix.game.util.Utils;
import com.zaldenix.game.widget.DydToast;
import com.zaldenix.game.widget.FloatView;
import com.zaldenix.game.widget.WiperSwitch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

public class CenterTest extends SdkTestBase {
    private static final String MOBILE = "13912345678";
    /**
     * Set in followsFile; stopAvatars relies on it having been set before each test ends.
     */
    private HttpServer avatars;

    /** 12 friends and 11 followers of MOBILE: more than one page of 10 each. Friend1 has an avatar. */
    @Override
    protected String followsFile() {
        try {
            // Port 0 lets the OS choose a free port, which is read back below to build the avatar
            // URL.
            avatars = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            avatars.createContext("/", ex -> {
                // Every request gets the same drawable bytes whatever its path, so "/f1.png" only
                // has to form a reachable URL.
                byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/male_icon.png"));
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
                ex.close();
            });
            avatars.start();
            // Only Friend1's row gets this gender-plus-avatar suffix; the other rows end at the
            // gender column.
            String avatar = "\tmale\thttp://127.0.0.1:" + avatars.getAddress().getPort() + "/f1.png";
            StringBuilder sb = new StringBuilder("# owner\ttype\tuserId\tnickName\tgender\tavatar\n");
            // The loop builds f1..f12 as 12 friends, and the follower line is skipped for i = 12,
            // giving g1..g11 as 11 followers. Both counts are over a first page of 10.
            for (int i = 1; i <= 12; i++) {
                sb.append(MOBILE + "\tfriends\tf" + i + "\tFriend" + i + (i == 1 ? avatar : "\tmale") + "\n");
                sb.append(i > 11 ? "" : MOBILE + "\tfollower\tg" + i + "\tFan" + i + "\tfemale\n");
            }
            File file = File.createTempFile("follows", ".tsv");
            // The file is removed when the JVM exits, not after each test.
            file.deleteOnExit();
            Files.write(file.toPath(), sb.toString().getBytes("UTF-8"));
            return file.getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopAvatars() {
        avatars.stop(0);
    }

    @Test
    public void personalCenterButtons() {
        registerPhoneUser();
        // modify password opens the find-password dialog titled for changing it
        Dialog center = openCenter("iv_modify_password");
        tap(center, "iv_modify_password");
        Dialog pw = awaitDialogWith("et_codes");
        // The title is identified by the drawable resource its background was created from.
        assertEquals(drawable("icon_text_change_pass"), shadowOf(view(pw, "tv_title").getBackground()).getCreatedFromResId());
        pw.dismiss();
        // change bind: without the companion app a toast and its download page, with it its bind activity
        openCenter("tv_change_phone");
        tap(center, "tv_change_phone");
        assertEquals(string("install_dyd_app_toast"), lastToast());
        assertEquals(WebViewActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // A package with this name in the shadow package manager is what makes the same tap start
        // the bind activity instead of the download page.
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.zaldenix";
        shadowOf(game.getPackageManager()).installPackage(companion);
        tap(center, "tv_change_phone");
        Intent bind = shadowOf(game).getNextStartedActivity();
        assertEquals("com.zaldenix.activity.BindPhoneNumActivity", bind.getComponent().getClassName());
        assertEquals(MOBILE, bind.getStringExtra("phoneNum"));
        // float switch after enterServer: confirm, then the ball hides and the label says closed
        game.dydGameApi.postGameInfo("enterServer", "r1", "Hero", 1, 0, 1, "Zone", 0, 0, "");
        toggle(center);
        tap(awaitDialogWith("btn_confirm_ok"), "btn_confirm_ok");
        assertEquals(View.GONE, floatView().getVisibility());
        assertEquals(string("option_close"), ((TextView) view(center, "tv_switch_status")).getText().toString());
        exitThenSwitchAccount(center, "iv_modify_password");
    }

    @Test
    public void visitorCenterButtons() {
        loginVisitor();
        // bind phone: the login dialog in bind mode (bind button, no visitor entry)
        Dialog center = openCenter("iv_bind_phone");
        tap(center, "iv_bind_phone");
        Dialog bind = awaitDialogWith("tv_login");
        // Opening the bind dialog closes the center.
        assertFalse(center.isShowing());
        assertEquals(drawable("icon_bind_account_menu"), shadowOf(view(bind, "tv_login").getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, view(bind, "rl_other_function_container").getVisibility());
        bind.dismiss();
        // float switch after enterServer: cancelling the confirm turns the switch back on, ball stays
        game.dydGameApi.postGameInfo("enterServer", "r1", "Hero", 1, 0, 1, "Zone", 0, 0, "");
        openCenter("iv_bind_phone");
        toggle(center);
        // The label already reads closed before the confirm is answered; cancelling puts it back
        // to open.
        assertEquals(string("option_close"), ((TextView) view(center, "tv_switch_status")).getText().toString());
        tap(awaitDialogWith("btn_confirm_cancel"), "btn_confirm_cancel");
        assertEquals(string("option_open"), ((TextView) view(center, "tv_switch_status")).getText().toString());
        assertEquals(View.VISIBLE, floatView().getVisibility());
        exitThenSwitchAccount(center, "iv_bind_phone");
        // After the account switch logs out, the ball is hidden.
        assertEquals(View.GONE, floatView().getVisibility());
    }

    @Test
    public void friendsAndFollowersWithPagingAndInvite() {
        registerPhoneUser();
        // a recycled row drops its earlier avatar load: Friend1's avatar, coming late, stays off Friend2's row
        FriendsListAdapter adapter = new FriendsListAdapter(game, FriendsListAdapter.TYPE_FRIENDS);
        await("friends", () -> adapter.getCount() == 10);
        // The row for position 0 (Friend1) starts an avatar load and is then reused for position
        // 1. A fresh row for position 0 loads the avatar again, and once that arrives the reused
        // row must still show logo_dyd.
        View recycled = adapter.getView(0, null, null);
        adapter.getView(1, recycled, null);
        ImageView fresh = adapter.getView(0, null, null).findViewById(id("iv_avatar"));
        awaitFrames("avatar", () -> shadowOf(fresh.getDrawable()).getCreatedFromResId() != drawable("logo_dyd"));
        ImageView reused = recycled.findViewById(id("iv_avatar"));
        assertEquals(drawable("logo_dyd"), shadowOf(reused.getDrawable()).getCreatedFromResId());
        // frames come every 16 ms as on a device (the dialog asks for a new layout on every pass)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        tap(openCenter("iv_view_friends"), "iv_view_friends");
        Dialog dialog = awaitDialogWith("view_pager");
        ViewPager pager = view(dialog, "view_pager");
        // 50 ms, about three frames, lets the pager lay out its child lists before list() looks
        // them up.
        frames(50);
        ListView friends = list(pager, FriendsListAdapter.TYPE_FRIENDS);
        ListView fans = list(pager, FriendsListAdapter.TYPE_FOLLOWS);
        awaitFrames("first pages", () -> friends.getAdapter().getCount() == 10 && fans.getAdapter().getCount() == 10);
        // dragging to the end of the list loads the next page
        drag(friends);
        awaitFrames("second page", () -> friends.getAdapter().getCount() == 12);
        assertEquals("Friend12", row(friends, 11, "tv_title").getText().toString());
        // the followers tab shows the followers
        tap(dialog, "tv_my_fans");
        // The followers tab selects pager page index 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Fan1", row(fans, 0, "tv_title").getText().toString());
        // invite: the row turns into "invited"
        assertEquals(View.VISIBLE, row(friends, 0, "tv_invite").getVisibility());
        row(friends, 0, "tv_invite").performClick();
        // The invite result is read from the game-zone field, whose text becomes "已邀请".
        awaitFrames("invited", () -> "已邀请".equals(row(friends, 0, "tv_game_zone").getText().toString()));
        // The invite button becomes INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, row(friends, 0, "tv_invite").getVisibility());
    }

    @Test
    public void floatBallFollowsLoginAndSavedChoice() {
        assertEquals(View.GONE, floatView().getVisibility());
        loginVisitor();
        FloatView ball = floatView();
        assertEquals(View.VISIBLE, ball.getVisibility());
        ball.performClick();
        Dialog center = awaitDialogWith("iv_bind_phone");
        // switched off before entering a server: saved, no confirm, the ball still shows
        toggle(center);
        // No confirm dialog appeared, because the center is still the latest dialog.
        assertEquals(center, lastDialog());
        assertEquals(View.VISIBLE, ball.getVisibility());
        tap(center, "iv_close");
        // entering a server applies the saved choice
        game.dydGameApi.postGameInfo("enterServer", "r1", "Hero", 1, 0, 1, "Zone", 0, 0, "");
        assertEquals(View.GONE, ball.getVisibility());
        // once the player is gone a tap asks to log in first
        game.dydGameApi.exit(game, exits, false);
        ball.performClick();
        assertEquals(string("login_first_toast"), lastToast());
    }

    @Test
    public void gameAndBattleInfoReachTheServer() {
        loginVisitor();
        game.dydGameApi.postGameInfo("levelUp", "r9", "Hero", 12, 3400, 7, "Zone7", 88, 2, "Guild");
        game.dydGameApi.postGameBattleInfo("r9", 7, "Zone7", "pve", "1-3", "b42", "3", true, 150, "gold");
        // Both posts are asynchronous, so this waits until the server has recorded exactly two
        // reports.
        await("reports", () -> serverReports().size() == 2);
        // Fields are compared in the listed key order and joined with "|". Numbers and booleans
        // arrive as text, e.g. isSuccess true gives "true".
        assertEquals("levelUp|r9|Hero|12|3400|7|Zone7|88|2|Guild",
                form("POST users/role", "scene roleId roleName roleLevel roleExp zoneId zoneName balance vipLevel partyName"));
        assertEquals("r9|7|Zone7|pve|1-3|b42|3|true|150|gold",
                form("POST users/battle", "roleId zoneId zoneName mode stage battleNo starNumber isSuccess exp gains"));
    }

    @Test
    public void exitGameOrRole() {
        loginVisitor();
        // Passing true only calls onGameExit and keeps the player. Passing false calls onRoleExit
        // and logs the player out.
        game.dydGameApi.exit(game, exits, true);
        assertEquals("[game]", exitCalls.toString());
        assertTrue(game.dydGameApi.getCurrentPlayerInfo() != null);
        game.dydGameApi.exit(game, exits, false);
        assertEquals("[game, role]", exitCalls.toString());
        assertTrue(game.dydGameApi.getCurrentPlayerInfo() == null);
        // the saved visitor is gone: the next login asks again instead of welcoming back
        game.login();
        awaitDialogWith("tv_tourist_login");
    }

    @Test
    public void wiperSwitchStatesAndListener() {
        WiperSwitch sw = new WiperSwitch(game);
        List<Boolean> states = new ArrayList<>();
        sw.setOnChangedListener((s, on) -> states.add(on));
        // The switch reports its state from onDraw, so each draw adds one entry. The first draw
        // adds false, the draw after setChecked adds true, and each tap flips it, giving false
        // then true.
        draw(sw); // a new switch is off
        sw.setChecked(true);
        draw(sw);
        tapSwitch(sw);
        tapSwitch(sw);
        assertEquals("[false, true, false, true]", states.toString());
        // a press outside the switch is not taken
        long t = SystemClock.uptimeMillis();
        // A down event at x = 5000 is not consumed, so dispatchTouchEvent returns false.
        assertFalse(sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5000, 1, 0)));
    }

    @Test
    public void toastFrequencyLimit() {
        // nanoTime makes the text differ from any message shown earlier in this JVM.
        String msg = "limited " + System.nanoTime();
        int shown = ShadowToast.shownToastCount();
        DydToast.toastWithFrequencyLimited(game, msg);
        assertEquals(msg, lastToast());
        // The same text again right away is suppressed, so the count rises by one only.
        DydToast.toastWithFrequencyLimited(game, msg);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        // A different text shows at once, which makes shown + 2.
        DydToast.toastWithFrequencyLimited(game, msg + "!");
        assertEquals(msg + "!", lastToast());
        DydToast.toastWithFrequencyLimited(game, " ");
        DydToast.toastShort(game, msg);
        // Between the blank limited toast and toastShort, the count rises by one, to shown + 3.
        assertEquals(shown + 3, ShadowToast.shownToastCount());
    }

    /**
     * JUnit makes a new test instance per test, so this list starts empty in each test and records
     * the order of the exit callbacks.
     */
    private final List<String> exitCalls = new ArrayList<>();
    private final DydGameApi.ExitCallback exits = new DydGameApi.ExitCallback() {
        @Override
        public void onRoleExit() {
            exitCalls.add("role");
        }

        @Override
        public void onGameExit() {
            exitCalls.add("game");
        }
    };

    /**
     * Reads the server's private reports field by reflection and copies it while holding the
     * server's monitor, so callers work on a snapshot.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> serverReports() {
        try {
            Field f = server.getClass().getDeclaredField("reports");
            f.setAccessible(true);
            synchronized (server) {
                return new ArrayList<>((List<Map<String, Object>>) f.get(server));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The given fields of the server's report from that call, joined with "|". */
    @SuppressWarnings("unchecked")
    private String form(String call, String keys) {
        // Takes the first report whose call matches, e.g. "POST users/role". get() throws
        // NoSuchElementException when there is none.
        Map<String, String> form = (Map<String, String>) serverReports().stream()
                .filter(r -> r.get("call").equals(call)).findFirst().get().get("form");
        // A key absent from the form joins as the text "null".
        return Arrays.stream(keys.split(" ")).map(form::get).collect(Collectors.joining("|"));
    }

    /**
     * The pager's children are not indexed by page, so each list is found by its adapter's type.
     * An AssertionError is thrown when no list matches.
     */
    private ListView list(ViewPager pager, int type) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (v instanceof ListView && ((FriendsListAdapter) ((ListView) v).getAdapter()).getType() == type) {
                return (ListView) v;
            }
        }
        throw new AssertionError("no list " + type);
    }

    private TextView row(ListView list, int position, String idName) {
        // Builds a new row with no convertView, so the result reflects the adapter's data rather
        // than an on-screen row.
        return list.getAdapter().getView(position, null, list).findViewById(id(idName));
    }

    /** Drags the list upwards by most of its height and lets go. */
    private void drag(ListView list) {
        frames(50);
        long t = SystemClock.uptimeMillis();
        // Starts 5 px above the bottom and makes 10 moves of 60 px at 100 ms steps, 600 px in all,
        // then releases at 2000 ms.
        float x = list.getWidth() / 2f, y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** Waits while 16 ms frames pass (each layout pass of the friends dialog asks for another). */
    private void awaitFrames(String what, BooleanSupplier condition) {
        await(what, () -> {
            // Each poll first advances one 16 ms frame and then checks the condition.
            frames(16);
            return condition.getAsBoolean();
        });
    }

    private void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void tapSwitch(WiperSwitch sw) {
        long t = SystemClock.uptimeMillis();
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        draw(sw);
    }

    /** Renders the switch as a frame would: the switch reports its state from onDraw. */
    private void draw(View v) {
        // A 200×100 bitmap is just a surface for onDraw. The idle that follows runs anything the
        // draw posted, such as the listener.
        v.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Exit game (the quit dialog's confirm finishes the activity), then switch account (logout). */
    private void exitThenSwitchAccount(Dialog center, String centerId) {
        // Confirming the quit dialog finishes the activity, yet the center can still be reopened
        // and used for the switch-account step.
        tap(center, "iv_exit_game");
        tap(awaitDialogWith("btn_confirm"), "btn_confirm");
        assertTrue(game.isFinishing());
        tap(openCenter(centerId), "iv_switch_account");
        tap(awaitDialogWith("btn_confirm_ok"), "btn_confirm_ok");
        await("logout", () -> game.dydGameApi.getCurrentPlayerInfo() == null);
        // The logout closes the center that was passed in.
        assertFalse(center.isShowing());
        // the saved player is gone: the next login needs the login dialog
        game.login();
        awaitDialogWith("tv_tourist_login");
    }

    private void registerPhoneUser() {
        companionAppMissing();
        game.login();
        registerThroughDialogs(MOBILE, "Tester", "secret123");
        awaitReport("login NORMAL_LOGIN");
    }

    private void loginVisitor() {
        companionAppMissing();
        visitorLogin();
    }

    private Dialog openCenter(String idName) {
        game.openPersonalCenter();
        return awaitDialogWith(idName);
    }

    private void toggle(Dialog center) {
        tapSwitch(view(center, "is_show_float_ball"));
    }

    private int drawable(String name) {
        return Utils.getDrawablelId(game, name);
    }

    private FloatView floatView() {
        // The float ball is looked for only among the decor view's direct children; null means
        // none was added.
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FloatView) {
                return (FloatView) decor.getChildAt(i);
            }
        }
        return null;
    }
}
