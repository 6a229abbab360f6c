/*
 * Robolectric tests of a single business's screen and the screens it opens. They cover its details
 * and newest rewards, the floating menu's share, offers and events items, the favourite toggle in
 * the toolbar, the web, call and collect buttons, and the place's rewards list. Each expected next
 * screen is taken from the started-activity queue by started, which also checks the place_id it
 * carries. assertQrCode builds on started to check the extras of a QR code screen for place 3.
 */
package com.fendabex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Offer;
import com.fendabex.service.FavouriteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A taller screen lets the lists lay out more rows, since BusinessesTest.card only finds rows that
 * exist as child views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class BusinessDetailTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app started; the splash's own next screen is left unopened. */
    private static void launch() {
        Fixtures.launch();
        // Removing the splash's next screen leaves the queue holding only the screens that the
        // test itself causes.
        Host.nextStartedActivity();
    }

    private SingleBusiness open(String placeId) {
        return Host.open(new Intent(app, SingleBusiness.class).putExtra("place_id", placeId));
    }

    /**
     * Pops the next started activity, so calls must follow the order in which screens were
     * started. It returns the intent for further checks or for opening it.
     */
    private static <T extends Activity> Intent started(Class<T> screen, String placeId) {
        Intent intent = Host.nextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(placeId, intent.getStringExtra("place_id"));
        return intent;
    }

    private static void assertQrCode(String offerId, String points, String pushType) {
        // Place 3 is the only place whose QR codes are checked here.
        Intent qr = started(QRCode.class, "3");
        assertEquals(offerId, qr.getStringExtra("offer_id"));
        assertEquals(points, qr.getStringExtra("points"));
        assertEquals(pushType, qr.getStringExtra("push_type"));
    }

    @Test
    public void tappedCardOpensTheBusinessWithItsTwoNewestRewards_moreOpensItsRewards() {
        Fixtures.signIn("0722000111");
        launch();
        DatabaseHelper database = new DatabaseHelper(app);
        // Two rewards for place 3 are stored before the home screen opens. The detail screen is
        // expected to show these two, and not the Gym day pass that PlaceReward lists for the same
        // place.
        database.insertRedeem(new Offer("10", "Smoothie voucher", "Sports", "3", "Any flavour.", "20", "reward-a"));
        database.insertRedeem(new Offer("11", "Climbing session", "Sports", "3", "One hour on the wall.", "40", "reward-b"));
        MainActivity main = Host.open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Waits for place 3's card to be loaded and laid out before clicking it.
        assertTrue(Host.waitFor(() -> BusinessesTest.card(main, "Summit Fitness") != null, 15000));
        BusinessesTest.card(main, "Summit Fitness").performClick();
        // The card is expected to open SingleBusiness for place 3.
        SingleBusiness business = Host.open(started(SingleBusiness.class, "3"));

        String screen = Host.screenText(business);
        for (String text : new String[]{"Summit Fitness", "Ngong Road, Kilimani", "Mon - Sun, 5:30 am - 9:30 pm",
                "Gym with group classes, personal training and a climbing wall.", "75", "Climbing session", "Smoothie voucher"}) {
            assertTrue(text, screen.contains(text));
        }
        assertFalse(screen.contains("Gym day pass"));
        // The title that fades in on the collapsed bar names the business.
        assertEquals("Summit Fitness", ((TextView) business.findViewById(R.id.textview_title)).getText().toString());
        View more = business.findViewById(R.id.buttonMore);
        // More is shown here, and it opens PlaceReward for the same place.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        started(PlaceReward.class, "3");
    }

    @Test
    public void fabMenuSharesAndOpensThePlacesOffersOfTodayAndUpcomingEvents() {
        launch();
        SingleBusiness business = open("3");
        // Each item tap closes the menu, so the toggle is tapped again before every item.
        business.findViewById(R.id.fab_toggle).performClick();
        business.findViewById(R.id.fab_share).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Share ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The share dialog offers all three networks.
        for (int icon : new int[]{R.id.imageViewFacebook, R.id.imageViewTwitter, R.id.imageViewWhatsapp}) {
            assertEquals(View.VISIBLE, dialog.findViewById(icon).getVisibility());
        }
        dialog.dismiss();

        business.findViewById(R.id.fab_toggle).performClick();
        business.findViewById(R.id.fab_offers).performClick();
        // Place 3's offers screen lists the starter pack but not the spin class taster.
        String offers = Host.screenText(Host.open(started(PlaceOffers.class, "3")));
        assertTrue(offers.contains("Personal training starter pack"));
        assertFalse(offers.contains("Spin class taster"));

        business.findViewById(R.id.fab_toggle).performClick();
        business.findViewById(R.id.fab_events).performClick();
        String events = Host.screenText(Host.open(started(PlaceEvents.class, "3")));
        // The event's own name and venue, not those of the business it is joined with.
        assertTrue(events, events.contains("Karura 10K fun run\nKarura Forest, Limuru Road\n7:00 am\n"));

        // Place 9 has no offers, so the empty message shows.
        PlaceOffers none = Host.open(new Intent(app, PlaceOffers.class).putExtra("place_id", "9"));
        assertTrue(Host.screenText(none).contains("There are no offers from this place today"));
    }

    @Test
    public void favouriteMenuItemsSwapAndStartFavouriteService() {
        Fixtures.signIn("0722000111");
        launch();
        SingleBusiness business = open("3");
        Menu menu = ((Toolbar) business.findViewById(R.id.toolbar)).getMenu();
        // For this member place 3 starts as a favourite, so only the active item shows.
        assertTrue(menu.findItem(R.id.action_fav_active).isVisible());
        assertFalse(menu.findItem(R.id.action_fav_inactive).isVisible());
        // Round i taps taps[i] and expects statuses[i]. Tapping the active item sends status 0 and
        // swaps to the inactive item; tapping that one sends status 1 and swaps back.
        String[] statuses = {"0", "1"};
        int[] taps = {R.id.action_fav_active, R.id.action_fav_inactive};
        for (int i = 0; i < 2; i++) {
            shadowOf(business).clickMenuItem(taps[i]);
            // Pops the service that this round's tap started, so each round sees only its own.
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(FavouriteService.class.getName(), service.getComponent().getClassName());
            assertEquals(statuses[i], service.getStringExtra("status"));
            assertEquals("3", service.getStringExtra("business_id"));
            assertTrue(service.getBooleanExtra("isSingleBusiness", false));
            assertFalse(menu.findItem(taps[i]).isVisible());
            assertTrue(menu.findItem(taps[1 - i]).isVisible());
        }
    }

    @Test
    public void webCallAndPointsOpenTheBrowserDialerAndQrCode() {
        launch();
        SingleBusiness business = open("3");
        business.findViewById(R.id.imageViewWeb).performClick();
        Intent web = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Web and call use the business's stored site and phone number.
        assertEquals("https://summit-fitness.example", web.getDataString());
        business.findViewById(R.id.imageViewCall).performClick();
        Intent dial = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0711000003", dial.getDataString());
        // Collecting from the detail screen passes offer 0, 0 points and push type 1. Redeeming a
        // reward below passes that reward's offer id, its points and push type 2.
        business.findViewById(R.id.buttonCollect).performClick();
        assertQrCode("0", "0", "1");
    }

    @Test
    public void placeRewardsOpenQrCodeOnlyForAnAffordableReward() {
        Fixtures.signIn("0722000111");
        launch();
        PlaceReward summit = Host.open(new Intent(app, PlaceReward.class).putExtra("place_id", "3"));
        // This member can afford the 60-point reward, so the QR code opens with offer 3.
        BusinessesTest.card(summit, "Gym day pass").performClick();
        assertQrCode("3", "60", "2");

        PlaceReward lakeside = Host.open(new Intent(app, PlaceReward.class).putExtra("place_id", "4"));
        // This reward at place 4 costs more than the member holds, so a message shows and no
        // screen starts.
        BusinessesTest.card(lakeside, "Concert ticket").performClick();
        Host.settle(100);
        assertTrue(Host.screenText(lakeside).contains(app.getString(R.string.no_enough_points)));
        assertNull(Host.nextStartedActivity());

        // Place 9 has nothing to redeem.
        PlaceReward none = Host.open(new Intent(app, PlaceReward.class).putExtra("place_id", "9"));
        assertTrue(Host.screenText(none).contains("There are no offers to redeem"));
    }
}
