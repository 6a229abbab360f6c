/*
 * Feeds push messages through Host.push and checks what the app's handler does with each type.
 * Points types (award, redeem, reward) add a history row, set the business balance and open the
 * Award_Redeem receipt. Offer, event and redeem_offer store their payload and, when the process is
 * reported in the background and notifications are on, post a notification whose tap opens the
 * matching screen. A foreground push becomes a toast. data() builds one message with every payload
 * field, and background() switches between the two paths.
 */
package com.fendabex;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Category;
import com.fendabex.model.Offer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String IMAGE = "https://merchant.rewards-sample.example/images/kahawa-corner.png";

    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);

    @Test
    public void pointsPushesRecordHistorySetPointsAndOpenTheirReceipt() throws Exception {
        Fixtures.launch();
        Host.nextStartedActivity(); // the intro the splash screen started

        Host.push(data("award", "0", "Points earned", "").toString());
        List<Category> history = db.loadHistory();
        assertEquals(1, history.size());
        // The history row reuses Category: image holds the push type, title the points and
        // description the message's outer timestamp.
        assertEquals("award", history.get(0).getImage());
        assertEquals("30", history.get(0).getTitle());
        assertEquals("2030-03-05 14:30:00", history.get(0).getDescription());
        // Business 1 now holds 150, the value the payload sends as business_points.
        assertEquals("150", db.loadBusinessById("1").get(0).getPoint());
        Award_Redeem award = Host.follow();
        String seen = Host.screenText(award);
        assertTrue(seen, seen.contains("Kahawa Corner\nKimathi Street, Nairobi CBD\nMarch 05, 2030\n"));
        // An award shows the points with a plus sign and the payload's price, 400, as the amount
        // spent.
        assertEquals("+30", text(award, R.id.textViewPoints));
        assertEquals("400", text(award, R.id.textViewAmount));
        assertTrue(seen.contains("Amount spent"));

        Host.push(data("redeem", "0", "Points redeemed", "").toString());
        Award_Redeem redeem = Host.follow();
        // A redeem flips the sign to -30 and hides the price and amount-spent rows.
        assertEquals("-30", text(redeem, R.id.textViewPoints));
        assertEquals(View.GONE, redeem.findViewById(R.id.layoutPrice).getVisibility());
        assertEquals(View.GONE, redeem.findViewById(R.id.spent).getVisibility());

        Host.push(data("reward", "0", "Points rewarded", "").toString());
        Award_Redeem reward = Host.follow();
        assertEquals("+30", text(reward, R.id.textViewPoints));
        assertEquals(View.GONE, reward.findViewById(R.id.layoutPrice).getVisibility());
        assertEquals(3, db.loadHistory().size());

        ArrayList<View> more = new ArrayList<>();
        reward.getWindow().getDecorView().findViewsWithText(more, "View business", View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
        assertTrue(reward.isFinishing());
        Intent business = Host.nextStartedActivity();
        assertEquals(SingleBusiness.class.getName(), business.getComponent().getClassName());
        assertEquals("1", business.getStringExtra("place_id"));

        // With lat missing the message is rejected before anything is written: the 999 balance
        // never lands, no history row is added and no receipt opens.
        JSONObject incomplete = data("award", "0", "Broken", "");
        incomplete.getJSONObject("payload").remove("lat");
        incomplete.getJSONObject("payload").put("business_points", "999");
        Host.push(incomplete.toString());
        assertEquals("dropped whole", 3, db.loadHistory().size());
        assertEquals("150", db.loadBusinessById("1").get(0).getPoint());
        assertNull(Host.nextStartedActivity());
    }

    @Test
    public void backgroundOfferAndEventPushesAreStoredAndNotified_rewardPushIsStored() throws Exception {
        Fixtures.launch();
        // Reported as background, so the pushes below are posted as notifications rather than
        // toasted.
        background();

        Host.push(data("offer", "50", "Happy hour", IMAGE).toString());
        assertEquals(1, notifications().size());
        Notification offerNote = notification("Happy hour");
        // Present because the message had an image URL; the event push below has none.
        assertNotNull("the picture is attached", offerNote.extras.get(Notification.EXTRA_PICTURE));
        Intent tap = shadowOf(offerNote.contentIntent).getSavedIntent();
        assertEquals(SingleOffer.class.getName(), tap.getComponent().getClassName());
        assertEquals("50", tap.getStringExtra("offer_id"));
        SingleOffer offer = Host.open(tap);
        assertEquals("Happy hour", text(offer, R.id.textViewPlace));
        assertEquals("Kahawa Corner", text(offer, R.id.textViewSubTitle));
        // The figure fits (price - discount) / price: (400 - 100) / 400 is 75%, just as offer 2's
        // 750 / 950 truncates to 78%.
        assertEquals("75% Off", text(offer, R.id.textViewDiscount));

        Host.push(data("event", "60", "Latte art class", "").toString());
        assertEquals(2, notifications().size());
        Intent eventTap = shadowOf(notification("Latte art class").contentIntent).getSavedIntent();
        assertEquals(SingleEvent.class.getName(), eventTap.getComponent().getClassName());
        SingleEvent event = Host.open(eventTap);
        assertEquals("Latte art class", text(event, R.id.textViewTitle));
        assertEquals("Kimathi Street", text(event, R.id.textViewLocation));
        assertEquals("15 March, 2030", text(event, R.id.textViewDate));
        assertEquals("6:00 pm", text(event, R.id.textViewTime));

        Host.push(data("redeem_offer", "70", "Free muffin", "").toString());
        boolean stored = false;
        for (Offer reward : db.loadRedeemsByBusiness("1")) {
            // Stored as a redeem of business 1 with the payload's 30 points; the flag looks for
            // that one row among the seeded ones.
            stored |= "Free muffin".equals(reward.getOfferTitle()) && "30".equals(reward.getPoints());
        }
        assertTrue(stored);
        // A type with no screen of its own is still notified, and opens home.
        assertEquals(3, notifications().size());
        Intent redeemTap = shadowOf(notification("Free muffin").contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), redeemTap.getComponent().getClassName());
    }

    @Test
    public void foregroundPushIsToasted_switchedOffNotificationsShowNothing() throws Exception {
        // No launch and no background(): with home open the app counts as foreground, so the push
        // becomes a toast of its message, "About " plus the title.
        Host.startServer();
        Host.open(MainActivity.class);
        Host.push(data("offer", "51", "Weekend brunch", "").toString());
        assertEquals("About Weekend brunch", ShadowToast.getTextOfLatestToast());
        assertTrue(notifications().isEmpty());

        // With notifications switched off, even a background push only stores its data.
        Fixtures.preferences().setNotificationStatus(false);
        background();
        Host.push(data("event", "61", "Quiet evening", IMAGE).toString());
        assertEquals(1, db.loadEventById("61").size());
        assertTrue(notifications().isEmpty());
    }

    private static JSONObject data(String type, String id, String title, String image) throws Exception {
        // Every field the handler reads lives in payload; the timestamp is now plus 864000
        // seconds, ten days ahead.
        JSONObject payload = new JSONObject().put("points", "30").put("business_points", "150")
                .put("push_type", type).put("business_id", "1").put("branch_id", "1").put("price", 400)
                .put("discount", 100).put("total_count", "20").put("lat", -1.2841).put("lng", 36.8233)
                .put("location", "Kimathi Street").put("time", "6:00 pm").put("id", id)
                .put("category", "Food & Drinks").put("expire_date", "15 March, 2030")
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + 864000));
        // All seven weekday flags are "1", so a stored offer is valid on whatever day the test
        // runs.
        for (String day : new String[]{"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"}) {
            payload.put(day, "1");
        }
        // The outer timestamp is what history rows and receipts show, March 05, 2030 on the award
        // receipt.
        return new JSONObject().put("title", title).put("message", "About " + title).put("is_background", false)
                .put("image", image).put("timestamp", "2030-03-05 14:30:00").put("payload", payload);
    }

    private void background() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // The shadow ActivityManager now lists only this process, at IMPORTANCE_BACKGROUND, so a
        // check of running processes sees the app as not in front.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notification(String title) {
        for (Notification posted : notifications()) {
            // Matched on EXTRA_TITLE, the push title; throws when no posted notification has it.
            if (title.equals(posted.extras.getString(Notification.EXTRA_TITLE))) {
                return posted;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
