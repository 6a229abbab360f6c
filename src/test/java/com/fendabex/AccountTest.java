/*
 * Robolectric tests of the member's account screens: the profile and its notification switch, the
 * points history and its refresh, payments handled by MpesaTranaction, and how a new token reaches
 * the server. Each test either signs a member in through Fixtures or leaves none. It opens screens
 * with Host and then checks screen text, stored preferences, toasts, started services or the
 * database. Where a service works in the background, the test waits for its result.
 */
package com.fendabex;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fendabex.data.DatabaseHelper;
import com.fendabex.prefs.PreferenceStore;
import com.fendabex.service.LoadBusiness;
import com.fendabex.service.LoadHistory;
import com.fendabex.service.MpesaTranaction;
import com.fendabex.service.UpdateFCM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Mobile number of the member that the payment and token tests sign in.
     */
    private static final String CYNTHIA = "0733555777";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static PreferenceStore prefs() {
        return Fixtures.preferences();
    }

    /**
     * Stored points of the business with this id, read from the first matching row; fails if no
     * row is stored.
     */
    private static String points(String businessId) {
        return new DatabaseHelper(app()).loadBusinesses(businessId).get(0).getPoint();
    }

    @Test
    public void profileShowsTheMemberAndItsSwitchStoresTheNotificationChoice() {
        Fixtures.signIn(Fixtures.MEMBER);
        Profile profile = Host.open(Profile.class);
        String screen = Host.screenText(profile);
        assertTrue(screen, screen.contains("Name\nMember 0712345678\nEmail\n0712345678@example.com\nPhone\n0712345678\nNotifications\nOn\n"));

        ((SwitchCompat) profile.findViewById(R.id.switchNotification)).performClick();
        // The switch starts on for a newly signed-in member, so one click turns it off and stores
        // that choice.
        assertFalse(prefs().isNotificationEnabled());
        assertEquals("Off", ((TextView) profile.findViewById(R.id.textViewNotification)).getText().toString());
        assertEquals("Notification are turned Off", ShadowToast.getTextOfLatestToast());

        // Cleared so the final assertNull shows that turning notifications back on raises no
        // toast.
        ShadowToast.reset();
        // A freshly opened profile reads the stored choice, so it starts unchecked and shows Off.
        Profile again = Host.open(Profile.class);
        SwitchCompat on = again.findViewById(R.id.switchNotification);
        assertFalse(on.isChecked());
        assertTrue(Host.screenText(again).contains("Notifications\nOff\n"));
        on.performClick();
        assertTrue(prefs().isNotificationEnabled());
        assertEquals("On", ((TextView) again.findViewById(R.id.textViewNotification)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyNeedsAMember_refreshShowsTheEntriesAndStoresTheBalances() {
        Fixtures.launch();
        // Takes the launch's own next screen off the queue, so the check below sees the screen
        // that history starts.
        Host.nextStartedActivity(); // the intro is left unopened
        // Without a member, history closes at once and sends the user to Signup.
        assertTrue(Host.<HistoryActivity>open(HistoryActivity.class).isFinishing());
        assertEquals(Signup.class.getName(), Host.nextStartedActivity().getComponent().getClassName());

        Fixtures.signIn(Fixtures.MEMBER);
        HistoryActivity history = Host.open(HistoryActivity.class);
        assertTrue(Host.screenText(history).contains("No transactions yet"));
        // Before any refresh the list is empty and business 1 holds 0 points.
        assertEquals("0", points("1"));

        // The refresh menu item starts LoadHistory; the settle gives it time to store and show
        // three entries.
        shadowOf(history).clickMenuItem(R.id.action_update);
        assertEquals(LoadHistory.class.getName(), shadowOf(app()).peekNextStartedService().getComponent().getClassName());
        Host.settle(10500);
        String screen = Host.screenText(history);
        for (String row : new String[]{"Kahawa Corner\nKimathi Street, Nairobi CBD\n20 Nov, 2026\n+50\n",
                "Kahawa Corner\nKimathi Street, Nairobi CBD\n01 Dec, 2026\n-30\n",
                "Savanna Threads\nWestgate Mall, Westlands\n05 Dec, 2026\n+40\n"}) {
            assertTrue(screen, screen.contains(row));
        }
        assertFalse(screen, screen.contains("No transactions yet"));
        // Refreshed balances: 120 for business 1 and 40 for business 2.
        assertEquals("120", points("1"));
        assertEquals("40", points("2"));

        // Count after the first refresh, compared after a second refresh to show that no entry is
        // stored twice.
        int stored = new DatabaseHelper(app()).loadHistory().size();
        shadowOf(history).clickMenuItem(R.id.action_update);
        Host.settle(10500);
        assertEquals("a second refresh stores no entry twice", stored, new DatabaseHelper(app()).loadHistory().size());
    }

    /**
     * Builds the payment intent for the signed-in number, carrying a transaction code, an amount
     * written with a thousands comma and the establishment name.
     */
    private static Intent mpesa(String code, String amount, String establishment) {
        return new Intent(app(), MpesaTranaction.class).putExtra("mobile", CYNTHIA).putExtra("fcmID", "token-mpesa")
                .putExtra("transactionCode", code).putExtra("amountPaid", amount).putExtra("establishmentName", establishment);
    }

    @Test
    public void mpesaPaymentShowsTheServersMessageAndRaisesTheBalance() {
        Fixtures.signIn(CYNTHIA);
        Fixtures.launch();
        final int before = Integer.parseInt(points("1"));

        // An unknown establishment: the toast carries the server's message naming it.
        app().startService(mpesa("QX1", "1,250", "Nowhere Cafe"));
        assertTrue(Host.waitFor(() -> "Unknown establishment: Nowhere Cafe".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // A known establishment: an amount of 1,250 is expected to earn 12 points, and the message
        // names the transaction code.
        app().startService(mpesa("QX2", "1,250", "Kahawa Corner"));
        assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("You have earned 12 points at Kahawa Corner for transaction QX2"), 10000));

        // The stored balance is read after LoadBusiness runs; the wait passes once business 1
        // holds before + 12.
        app().startService(new Intent(app(), LoadBusiness.class));
        assertTrue(Host.waitFor(() -> points("1").equals(String.valueOf(before + 12)), 10000));
    }

    @Test
    public void newTokenIsStoredAndSentForTheSignedInMember() {
        // This list is searched below for an update_fcm request.
        List<String> sent = SignupTest.posts();
        SignupTest.home("token-refresh-1");
        // The new token is stored even though no member is signed in.
        assertEquals("token-refresh-1", prefs().getFcmId());
        Host.settle(500);
        assertFalse("no member, no token update", sent.toString().contains("update_fcm"));

        Fixtures.signIn(CYNTHIA);
        // Setting up MainActivity with a member present is expected to start UpdateFCM with that
        // member's number and the stored token.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent update = null;
        // Keeps the last UpdateFCM intent among all started services, or null if there is none.
        for (Intent i : shadowOf(app()).getAllStartedServices()) {
            update = UpdateFCM.class.getName().equals(i.getComponent().getClassName()) ? i : update;
        }
        assertNotNull("OffersFragment started UpdateFCM", update);
        assertEquals(CYNTHIA, update.getStringExtra("mobile"));
        assertEquals("token-refresh-1", update.getStringExtra("fcmID"));
        // Passes once UpdateFCM logs a reply containing "error":false.
        assertTrue(Host.waitFor(() -> ShadowLog.getLogsForTag("UpdateFCM").stream().anyMatch(l -> l.msg.contains("\"error\":false")), 10000));
    }
}
