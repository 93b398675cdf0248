package com.zaldenix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.synono.sdk.DYDSDK;
import com.zaldenix.game.SdkTestBase;
import com.zaldenix.game.activity.DydPaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Runs the example against the stand-in server and prints what the SDK reports:
 * mvn -B -ntp test -Dtest=ExampleRunTest
 */
public class ExampleRunTest extends SdkTestBase {
    private static final String MOBILE = "13800138000";

    /** The game: registers by phone, passes the real-name check, tries to pay and closes the payment page, opens the personal center. */
    @Test
    public void gamePart() {
        companionAppMissing();
        game.login();
        registerThroughDialogs(MOBILE, "Example Player", "secret12");
        awaitReport("login NORMAL_LOGIN");
        passRealNameCheck(awaitDialogWith("btn_goregist"), "440304199001010011");
        awaitReport("real-name verified");

        game.pay("example-order-1", 600); // verified: straight to the payment page
        DydPaymentActivity payment = Robolectric.buildActivity(DydPaymentActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        payment.findViewById(id("iv_close_toolbar")).performClick();
        awaitReport("pay fail example-order-1");

        game.openPersonalCenter();
        Dialog center = awaitDialogWith("tv_player_name");
        assertEquals("Example Player", ((TextView) view(center, "tv_player_name")).getText().toString());
    }

    /** The aggregator host: loads the plug-in, logs in as a visitor through its dialog. */
    @Test
    public void hostPart() {
        companionAppMissing();
        DYDSDK.getInstance().getEvents().clear();
        ExampleHost.run(game);
        tap(awaitDialogWith("tv_tourist_login"), "tv_tourist_login");
        await("host login", () -> !DYDSDK.getInstance().getEvents().isEmpty());
        ExampleHost.printEvents();
        String login = DYDSDK.getInstance().getEvents().get(0);
        assertTrue(login, login.startsWith("login {") && login.contains("\"accountType\":1"));
    }
}
