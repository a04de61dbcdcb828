/*
 * Drives the login screen through its form and checks where each attempt ends. enter fills both
 * fields, taps the enter button and lets the looper run. logIn also waits until either an activity
 * start or a toast appears, then takes the started Intent, which is null when the login was
 * refused. Before each test, Screens.fresh() runs and a newly launched LoginActivity becomes the
 * screen under test.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.content.Context;
import android.content.Intent;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Replaced before every test; enter and logIn act on this screen's fields and shadow.
     */
    private LoginActivity login;

    @Before
    public void startFromLauncher() throws Exception {
        Screens.fresh();
        login = (LoginActivity) Screens.launch();
    }

    /** Fills the form and taps enter. */
    private void enter(String name, String password) {
        login.etName.setText(name);
        login.etPassword.setText(password);
        login.findViewById(R.id.enter).performClick();
        // Tests that only call enter read Screens.alert() right after, so the click's effects must
        // have run by then.
        Screens.idle();
    }

    private Intent logIn(String name, String password) throws InterruptedException {
        enter(name, password);
        // A refused login starts no activity, so the toast is the condition that ends the wait in
        // that case.
        Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || Screens.toast() != null);
        // getNextStartedActivity consumes the Intent and gives null when nothing started, which
        // the refusal tests assert.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void activeUserOpensMainAndIsRemembered() throws Exception {
        Intent next = logIn("110101198001010011", "secret");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // For this account the id stored under user_id in the config preferences is "1".
        assertEquals("1", login.getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_id", null));

        // A second launch fills the name field from the remembered account.
        LoginActivity again = (LoginActivity) Screens.launch();
        assertEquals("110101198001010011", again.etName.getText().toString());
    }

    @Test
    public void emptyNameShowsItsDialogAndSendsNothing() throws Exception {
        enter("", "secret");
        assertEquals(login.getString(R.string.name_not_null), Screens.alert());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unknownUserShowsTheServersMessage() throws Exception {
        // The expected text is the server's own message, not an app string resource as in the
        // other refusals.
        assertNull(logIn("nobody", "secret"));
        assertEquals("用户名或密码错误", Screens.toast());
    }

    @Test
    public void emptyPasswordOrUnreachableServerIsRefused() throws Exception {
        enter("110101198001010011", "");
        // An empty password brings up the same dialog string as an empty name.
        assertEquals(login.getString(R.string.name_not_null), Screens.alert());

        Screens.unreachable(true);
        try {
            assertNull(logIn("110101198001010011", "secret"));
        } finally {
            Screens.unreachable(false);
        }
        assertEquals(login.getString(R.string.login_failure), Screens.toast());
    }

    @Test
    public void disabledAccountIsRefused() throws Exception {
        // This account's credentials are accepted, but no screen starts and the app's
        // disabled-account string is toasted.
        assertNull(logIn("110101198202020022", "secret"));
        assertEquals(login.getString(R.string.accounts_disable), Screens.toast());
    }
}
