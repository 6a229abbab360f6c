/*
 * Shared test setup. launch() starts the local server, opens the splash screen and blocks until
 * the app's services have filled the database with businesses, offers, upcoming events and
 * business 1's redeems. signIn() writes the same preference entries a finished sign-up writes.
 * Tests call launch() before reading stored data, and signIn() before screens that need a mobile
 * number.
 */
package com.fendabex;

import android.app.Activity;

import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.prefs.PreferenceStore;

import org.robolectric.RuntimeEnvironment;

import host.Host;

import static org.junit.Assert.assertTrue;

/**
 * What the tests share: the app started as the launcher starts it, with the merchant stand-in's
 * data loaded, and a member signed in as a finished sign-up leaves them.
 */
public final class Fixtures {
    /** A member seeded in stubs/merchant-data.json: 120 points at business 1, 40 at 2. */
    public static final String MEMBER = "0712345678";

    private Fixtures() {
    }

    public static PreferenceStore preferences() {
        return MyApplication.getInstance().getPreferences();
    }

    /** Signs a member in the way HttpService does after a verified code. */
    public static void signIn(String mobile) {
        preferences().setMobileNumber(mobile);
        preferences().saveUser("Member " + mobile, mobile + "@example.com", mobile);
    }

    /** Launches the app from SplashScreen and lets its services fill the database. */
    public static Activity launch() {
        Host.startServer();
        Activity splash = Host.open(SplashScreen.class);
        // A separate helper on the same database the services write, polled until every table the
        // tests read has rows; the 20000 ms limit fails the test instead of hanging it.
        final DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertTrue("the services loaded the merchant's data", Host.waitFor(() ->
                !database.loadBusinesses("").isEmpty() && !database.loadOffers("").isEmpty()
                        && !database.loadUpcomingEvents().isEmpty() && !database.loadRedeemsByBusiness("1").isEmpty(), 20000));
        return splash;
    }
}
