package com.zaldenix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    @Test
    public void visitorLoginWithoutCompanionApp() {
        companionAppMissing();
        game.login();
        Dialog login = awaitDialogWith("tv_tourist_login");
        tap(login, "tv_tourist_login");
        awaitReport("login VISITOR_LOGIN");
        assertTrue(lastReport(), lastReport().startsWith("login VISITOR_LOGIN"));
    }
}
