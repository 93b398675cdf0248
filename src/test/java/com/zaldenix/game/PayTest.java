/*
 * Drives the payment flow end to end under Robolectric. The game logs in or registers through the
 * SDK's dialogs and calls pay; the test builds the DydPaymentActivity that this starts, taps a
 * channel, and feeds back the result of whatever the page starts for a result. The local server
 * from SdkTestBase answers charges and result queries, and tests steer it with setMinorLimits and
 * markPaid. Outcomes are read from game.reports, dialogs, toasts and broadcasts. The page posts
 * delayed work and rejects taps closer than 500 ms apart, so the helpers wait with await, advance
 * the main looper, and space taps by wall-clock time.
 */
package com.zaldenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zaldenix.game.activity.DydPaymentActivity;
import com.zaldenix.game.activity.WebViewActivity;
import com.zaldenix.game.api.DydGameApi;
import com.zaldenix.game.dialog.ChildrenPayTipDialog;
import com.zaldenix.game.dialog.UpgradeAccountDialog;
import com.zaldenix.game.dialog.requestTipsDialog;
import com.zaldenix.game.entity.impl.PayResultModel;
import com.zaldenix.game.pay.DydPay;
import com.zaldenix.game.pay.PaymentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

public class PayTest extends SdkTestBase {
    /**
     * The ID number of an adult born 1990-05-17; traced through idNumber, it is 11010119900517123
     * followed by the check digit 8.
     */
    private static final String ADULT = idNumber(LocalDate.of(1990, 5, 17));
    /**
     * The extra key under which the payment intent carries the charge JSON.
     */
    private static final String CHARGE = "com.zaldenix.game.pay.PaymentActivity.CHARGE";
    /**
     * The ID numbers passed to the auth success listener, in the order the real-name checks pass.
     */
    private final List<String> verified = new ArrayList<>();
    /**
     * Wall-clock time of the last tapOn, used to keep taps apart.
     */
    private long lastTap;

    @Before
    public void noCompanionApp() {
        // Each test starts with the companion app absent; tests that need the wallet install it
        // themselves.
        companionAppMissing();
        // Records the ID number that each successful real-name check reports.
        game.dydGameApi.setAuthSuccessListener(verified::add);
    }

    @Test
    public void realNameCheckThenMinorTipOnNextLogin() {
        // An adult and a child about ten years old, both registered by phone in the loop below.
        String[] ids = {ADULT, idNumber(LocalDate.now().minusYears(10).minusDays(3))};
        for (int i = 0; i < 2; i++) {
            // A distinct mobile number for each pass: 13800000000, then 13800000001.
            String mobile = "1380000000" + i;
            // Closing the prompt after registering leaves the account unverified for the login
            // below.
            tap(register(mobile), "iv_close");
            Dialog prompt = phoneLogin(mobile);
            assertTrue(prompt instanceof UpgradeAccountDialog && prompt.isShowing());
            passRealNameCheck(prompt, ids[i]);
            assertEquals(ids[i], verified.get(i));
            // The birthday is the yyyyMMdd part of the ID, characters 6 to 13, for example
            // 19900517 for ADULT.
            assertEquals(ids[i].substring(6, 14), DydGameApi.birthday);
            Dialog next = phoneLogin(mobile);
            // On the next login only the minor (i == 1) gets the children's pay tip; the adult
            // gets neither the tip nor the upgrade prompt.
            assertEquals(i == 1, next instanceof ChildrenPayTipDialog && next.isShowing());
            assertFalse(next instanceof UpgradeAccountDialog && next.isShowing());
        }
    }

    @Test
    public void payRefusesVisitorAndPromptsUnverifiedPlayer() {
        game.login();
        // Visitor path: tap the tourist-login button, then wait for its login report.
        tap(awaitDialogWith("tv_tourist_login"), "tv_tourist_login");
        awaitReport("login VISITOR_LOGIN");
        // A visitor's pay shows a tip with the visitor_paytip text and starts no activity.
        game.pay("T1", 100);
        assertTrue(lastDialog() instanceof requestTipsDialog);
        assertEquals(string("visitor_paytip"), text(view(lastDialog(), "tv_content")));
        assertNull(shadowOf(game).getNextStartedActivity());

        // A registered but unverified player gets the upgrade prompt first; the payment page
        // starts only after the prompt is closed.
        tap(register("13900000002"), "iv_close");
        game.pay("T2", 100);
        Dialog prompt = lastDialog();
        assertTrue(prompt instanceof UpgradeAccountDialog && prompt.isShowing());
        assertNull(shadowOf(game).getNextStartedActivity());
        tap(prompt, "iv_close");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(DydPaymentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("T2", started.getStringExtra("tradeNo"));
        // The page receives the game's trade number and its amount in cents unchanged.
        assertEquals(100, started.getLongExtra("totalMoneyInCent", 0));
    }

    @Test
    public void adultGetsDiscountAndEachChannelAnswers() throws Exception {
        // A verified adult, so the page offers the discount.
        passRealNameCheck(register("13900000003"), ADULT);
        DydPaymentActivity page = openPayment("T3").get();
        assertEquals(View.VISIBLE, page.findViewById(id("rl_discount_container")).getVisibility());
        // Shows the 100 cents as 1.00 and the discounted 90 cents as 0.90.
        assertEquals("1.00元   0.90元", text(page.findViewById(id("tv_payment_account"))));
        // QQ is not installed: PaymentActivity reports it and the page tells the player.
        Intent qq = tapChannel(page, "rl_payment_qq");
        JSONObject qqCharge = new JSONObject(qq.getStringExtra(CHARGE));
        assertEquals("qpay", qqCharge.getString("channel"));
        assertEquals(90, qqCharge.getLong("amount")); // the server took the discount off
        // PaymentActivity runs with the QQ charge, and its result goes back to the page, which
        // shows the toast.
        payThrough(page, qq);
        assertEquals("未检测到QQ客户端", lastToast());
        // A WeChat app charge goes to the host's WXPayEntryActivity (a PaymentActivity): no app.
        DydPay.createPayment(page, "{\"channel\":\"wx\",\"credential\":{\"wx\":{\"appid\":\"wx1\"}}}");
        Intent wx = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(game.getPackageName() + ".wxapi.WXPayEntryActivity", wx.getComponent().getClassName());
        // Runs PaymentActivity with the extras the page put on the WXPayEntryActivity intent;
        // without WeChat it reports invalid and wx_app_not_installed.
        Intent wxResult = runPayment(new Intent(page, PaymentActivity.class).putExtras(wx));
        assertEquals("invalid", wxResult.getStringExtra("pay_result"));
        assertEquals("wx_app_not_installed", wxResult.getStringExtra("error_msg"));
        // WeChat H5 on a phone without WeChat: the pay link opens no app, and the page says so.
        Intent h5 = tapChannel(page, "rl_payment_wechat");
        PaymentActivity h5Pay = Robolectric.buildActivity(PaymentActivity.class, h5).setup().get();
        // PaymentActivity loads the H5 charge in a WebView, which is the first child of its
        // content view.
        WebView web = (WebView) ((ViewGroup) h5Pay.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1");
        // Checking is turned off again so the page's later starts in this test are not refused.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // PaymentActivity's result intent is handed to the page as if the activity had returned.
        shadowOf(page).receiveResult(h5, Activity.RESULT_OK, shadowOf(h5Pay).getResultIntent());
        assertEquals("未检测到微信客户端", lastToast());
        // Without the companion app the wallet opens its download page.
        shadowOf(page).clearNextStartedActivities();
        // With no wallet app installed, the wallet tap opens WebViewActivity.
        tapOn(page, "rl_payment_dyd_wallet");
        assertEquals(WebViewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Alipay's stand-in never pays: cancelled, and closing the page tells the game.
        Intent ali = tapChannel(page, "rl_payment_alipay");
        // A second charge on the same page still carries 90 cents.
        assertEquals(90, new JSONObject(ali.getStringExtra(CHARGE)).getLong("amount")); // the discount still holds
        payThrough(page, ali);
        assertEquals("支付已取消", lastToast());
        // Closing the page after the cancelled charge reports a failure for T3 and finishes the
        // page.
        page.findViewById(id("iv_close_toolbar")).performClick();
        awaitReport("pay fail T3");
        await("page closed", page::isFinishing);
    }

    @Test
    public void minorPastLimitsSeesServerMessage() {
        passRealNameCheck(register("13900000005"), idNumber(LocalDate.now().minusYears(10).minusDays(3)));
        // The first limit, 50 cents, is below the 100-cent charge, so the page is refused with a
        // message naming 0.50.
        server.setMinorLimits(50, 20000);
        DydPaymentActivity page = openPayment("T5a").get();
        assertEquals("未成年人单笔充值不得超过0.50元", refusal(page));
        // Now the second limit is 50 cents while the first allows 5000, so the refusal comes from
        // the second limit instead.
        server.setMinorLimits(5000, 50);
        assertEquals("未成年人每月充值累计不得超过0.50元", refusal(openPayment("T5b").get()));
        // The refused page takes another tap; closed unpaid, the game hears a cancel.
        server.setMinorLimits(5000, 20000);
        tapChannel(page, "rl_payment_alipay");
        page.findViewById(id("iv_close_toolbar")).performClick();
        awaitReport("pay fail T5a");
        // The payment callback broadcast carries a PayResultModel whose status is cancel.
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "action.dydgame.payment.callback".equals(i.getAction())).findFirst().get();
        assertEquals("cancel", ((PayResultModel) result.getSerializableExtra("payResult")).getStatus());
    }

    @Test
    public void paymentResultReachesGame() throws Exception {
        passRealNameCheck(register("13900000004"), ADULT);
        // With the wallet package installed, the wallet channel starts the app for a result
        // instead of opening the download page.
        installWalletApp();
        // The wallet app reports success; the result query finds the order paid, or unpaid.
        for (String tradeNo : new String[] {"T4a", "T4b"}) {
            DydPaymentActivity page = openPayment(tradeNo).get();
            Intent wallet = tapChannel(page, "rl_payment_dyd_wallet");
            if (tradeNo.equals("T4a")) {
                // Only T4a is marked paid on the server; T4b stays unpaid even though the wallet
                // claims success.
                server.markPaid(wallet.getStringExtra("orderNo"));
            }
            // The wallet reports isSuccess; the page then queries the result and reports to the
            // game.
            shadowOf(page).receiveResult(wallet, Activity.RESULT_OK, new Intent().putExtra("isSuccess", true));
            // Ticks the looper, because the result query is posted as delayed work.
            awaitTicking("result", () -> game.reports.size() > 0 && lastReport().endsWith(tradeNo));
        }
        // Report 0 is the login; the two payments follow it in order.
        assertEquals(List.of("pay success T4a", "pay fail T4b"), game.reports.subList(1, 3));
        // WeChat H5: paid while away, checked when the page comes back.
        ActivityController<DydPaymentActivity> h5 = openPayment("T4c");
        Intent charge = tapChannel(h5.get(), "rl_payment_wechat");
        JSONObject json = new JSONObject(charge.getStringExtra(CHARGE));
        // An H5 charge carries the wx_mweb_url that PaymentActivity opens.
        assertTrue(json.getJSONObject("credential").has("wx_mweb_url"));
        // The H5 PaymentActivity stays open while the player is away paying.
        assertFalse(Robolectric.buildActivity(PaymentActivity.class, charge).setup().get().isFinishing());
        server.markPaid(json.getString("order_no"));
        // Pausing and resuming the page triggers the result check, which now finds T4c paid.
        h5.pause().resume();
        awaitTicking("H5 result", () -> lastReport().endsWith("T4c"));
        assertEquals("pay success T4c", lastReport());
    }

    @Test
    public void networkErrorsFreeButtonsAndResultQueryIsRetried() throws Exception {
        passRealNameCheck(register("13900000006"), ADULT);
        installWalletApp();
        AtomicInteger hits = new AtomicInteger();
        // A server on a free port that counts each request and answers 500 with no body.
        HttpServer down = HttpServer.create(new InetSocketAddress(0), 0);
        down.createContext("/", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        down.start();
        try {
            DydPaymentActivity page = openPayment("T6").get();
            // Kept so the test can switch between the dead and live hosts.
            String live = System.getProperty("dyd.host");
            String dead = "http://localhost:" + down.getAddress().getPort() + "/";
            System.setProperty("dyd.host", dead);
            // A failed charge request frees the buttons: the second tap sends again.
            for (int i = 1; i <= 2; i++) {
                tapOn(page, "rl_payment_alipay");
                int sent = i;
                // Waits for the i-th request to reach the dead host and for the dialog to close;
                // the second pass shows that the buttons were freed.
                await("charge failure " + i, () -> hits.get() == sent && !lastDialog().isShowing());
            }
            System.setProperty("dyd.host", live);
            // The wallet charge itself goes to the live host, so it is not counted in hits.
            Intent wallet = tapChannel(page, "rl_payment_dyd_wallet");
            // The result query fails: retried MAX_PAYMENT_RETRY_COUNT (3) times, then the game hears a failure.
            System.setProperty("dyd.host", dead);
            shadowOf(page).receiveResult(wallet, Activity.RESULT_OK, new Intent().putExtra("isSuccess", true));
            awaitTicking("failure", () -> "pay fail T6".equals(lastReport()));
            // Six hits: two failed charges, the first result query, and its three retries.
            assertEquals(2 + 1 + 3, hits.get());
        } finally {
            down.stop(0);
        }
    }

    // ---- helpers ----

    /** A valid mainland ID number for that birth date (check digit per ISO 7064 MOD 11-2). */
    private static String idNumber(LocalDate birth) {
        // Fixed region 110101, the yyyyMMdd date and sequence 123 make the 17 digits that are
        // weighted below.
        String s = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        // The weighted sum mod 11 indexes the check character. For 1990-05-17 the sum is 202, and
        // 202 % 11 = 4; index 4 of the table is 8.
        return s + "10X98765432".charAt(sum % 11);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private void tick(long millis) {
        // Runs main-looper tasks that fall due within the given time, advancing the looper's
        // clock.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Like await, but lets the main looper's clock run (the page posts delayed work). */
    private void awaitTicking(String what, BooleanSupplier condition) {
        await(what, () -> {
            tick(100);
            return condition.getAsBoolean();
        });
    }

    private void logout() {
        boolean[] done = {false};
        // Waits for the logout callback so that the next login starts from a logged-out state.
        game.dydGameApi.logout(type -> done[0] = true);
        await("logout", () -> done[0]);
    }

    /** Registers through the login dialog; returns the latest dialog after the login report. */
    private Dialog register(String mobile) {
        logout();
        // The report count before login, so that loggedIn waits for a new report rather than an
        // old one.
        int reports = game.reports.size();
        game.login();
        // The nickname is n plus the mobile's last four digits, for example n0002 for 13900000002.
        registerThroughDialogs(mobile, "n" + mobile.substring(7), "secret1");
        return loggedIn(reports);
    }

    private Dialog phoneLogin(String mobile) {
        logout();
        int reports = game.reports.size();
        game.login();
        Dialog login = awaitDialogWith("tv_login");
        type(login, "et_name", mobile);
        type(login, "et_password", "secret1");
        tap(login, "tv_login");
        return loggedIn(reports);
    }

    private Dialog loggedIn(int reports) {
        // Waits for a report beyond the count taken before login, and that report must be a normal
        // login.
        await("login", () -> game.reports.size() > reports);
        assertTrue(lastReport(), lastReport().startsWith("login NORMAL_LOGIN"));
        // The latest dialog is whatever the SDK showed after login, such as the upgrade prompt or
        // the children's tip.
        return lastDialog();
    }

    private void installWalletApp() {
        PackageInfo app = new PackageInfo();
        // Installing this package is what makes the wallet channel start the app rather than the
        // download page.
        app.packageName = "com.zaldenix";
        shadowOf(game.getPackageManager()).installPackage(app);
    }

    /** The game pays 100 cents; the page it starts is built and waits for the discount. */
    private ActivityController<DydPaymentActivity> openPayment(String tradeNo) {
        game.pay(tradeNo, 100);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // setup() runs create, start and resume, so the page makes its discount request.
        ActivityController<DydPaymentActivity> page = Robolectric.buildActivity(DydPaymentActivity.class, intent).setup();
        View desc = page.get().findViewById(id("tv_discount_description"));
        // Waits until the discount description is shown, meaning the server's discount reply has
        // arrived.
        await("discount", () -> "九折优惠".equals(text(desc)));
        return page;
    }

    /** The page ignores taps less than 500 ms (wall clock) apart. */
    private void tapOn(Activity page, String idName) {
        // 510 ms leaves a margin over the page's 500 ms tap interval.
        await("tap interval", () -> System.currentTimeMillis() > lastTap + 510);
        page.findViewById(id(idName)).performClick();
        lastTap = System.currentTimeMillis();
    }

    /** Taps a channel and returns what the page starts for a result once the charge is back. */
    private Intent tapChannel(Activity page, String idName) {
        // Clears earlier starts so the await below sees only the one this tap causes.
        shadowOf(page).clearNextStartedActivities();
        tapOn(page, idName);
        ShadowActivity.IntentForResult[] started = {null};
        // The page starts its payment activity for a result only after the charge reply arrives,
        // so this polls until the start appears.
        await("charge " + idName, () -> (started[0] = shadowOf(page).getNextStartedActivityForResult()) != null);
        return started[0].intent;
    }

    private Intent runPayment(Intent intent) {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // PaymentActivity finishes once it has a result; the result intent is then read from its
        // shadow.
        await("payment result", payment::isFinishing);
        return shadowOf(payment).getResultIntent();
    }

    private void payThrough(Activity page, Intent intent) {
        // Feeds PaymentActivity's result back to the page as RESULT_OK.
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, runPayment(intent));
    }

    /** The charge refusal text shown on the payment page. */
    private String refusal(DydPaymentActivity page) {
        tapOn(page, "rl_payment_alipay");
        // The page shows its refusal in a requestTipsDialog titled with the rechargefail string,
        // checked below.
        await("refusal", () -> lastDialog() instanceof requestTipsDialog && lastDialog().isShowing());
        Dialog tip = lastDialog();
        assertEquals(string("rechargefail"), text(view(tip, "tv_title")));
        return text(view(tip, "tv_content"));
    }
}
