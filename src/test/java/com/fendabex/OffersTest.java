/*
 * Drives the offers screens end to end under Robolectric. The home page's list is filled by
 * pull-to-refresh and filtered by category menu items, and a card opens the offer detail, whose
 * buttons start dialer, business, map and QR intents. The detail's category link lists related
 * offers, and its header collapses its logo into the toolbar. The helpers at the bottom read what
 * a user would see: texts() flattens visible TextView texts depth-first, one per line, and cards()
 * and card() scroll a RecyclerView position by position so each holder is bound before it is read.
 */
package com.fendabex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.data.DatabaseHelper;
import com.fendabex.offers.OffersFragment;
import com.fendabex.service.LoadBusiness;
import com.google.android.material.appbar.AppBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pullToRefreshFillsTheList_categoriesShowOnlyTodaysLiveOffers() {
        Fixtures.launch();
        DatabaseHelper store = new DatabaseHelper(app);
        // Emptied before home opens, so the page starts with the pull-to-refresh prompt and only
        // the refresh below can fill it.
        store.clearOffers();
        MainActivity main = Host.open(MainActivity.class);
        assertTrue(Host.screenText(main).contains(main.getString(R.string.offers_pull_to_refresh)));

        OffersFragment page = page(main);
        RecyclerView list = page.getView().findViewById(R.id.my_recycler_view);
        // Calls the refresh callback directly instead of a swipe; the 4000 ms settle gives the
        // reload time to store and bind the nine offers.
        page.onRefresh();
        Host.settle(4000);
        List<String> cards = cards(list);
        assertEquals(9, cards.size());
        // Read back from the store because the card shows the stored expiry; the regex shortens
        // the first word that follows a space and ends in a comma to three letters, so " March,"
        // becomes " Mar,".
        String expire = store.loadOfferById("1").get(0).getExpireDate();
        // Offer 1: price 600, discount 300; the card names its branch, not the business.
        assertTrue(cards.toString(), cards.contains("Two cappuccinos for the price of one for 300 Ksh.\nKahawa Corner CBD\n"
                + "Discount : 50 % Off\n" + expire.replaceFirst(" (\\w{3})\\w*,", " $1,") + "\nRedeems : 100\n50\npoints\n"));
        assertFalse(Host.screenText(main).contains(main.getString(R.string.offers_pull_to_refresh)));

        shadowOf(main).clickMenuItem(R.id.menu_food);
        cards = cards(list);
        assertEquals(2, cards.size());
        assertTrue(cards.get(0).startsWith("Breakfast platter deal for 200 Ksh."));
        assertTrue(cards.get(1).startsWith("Two cappuccinos for the price of one for 300 Ksh."));

        // Sports holds offer 5 and the expired offer 9.
        shadowOf(main).clickMenuItem(R.id.menu_sports);
        cards = cards(list);
        assertEquals(1, cards.size());
        assertTrue(cards.get(0).startsWith("Personal training starter pack for 1500 Ksh."));

        // Offer 5 not valid today: the category is empty.
        store.getWritableDatabase().execSQL("UPDATE offers SET " + store.currentDayName() + "='0' WHERE offer_id=5");
        // The UPDATE above zeroes the column named by currentDayName(), so offer 5 fails today's
        // check; clicking the item again reloads the list from the changed row.
        shadowOf(main).clickMenuItem(R.id.menu_sports);
        Host.settle(100);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(Host.screenText(main).contains("Sorry, no offers under this category"));

        shadowOf(main).clickMenuItem(R.id.menu_all);
        assertEquals(9, cards(list).size());
        assertFalse(Host.screenText(main).contains("Sorry, no offers under this category"));

        // A reload that finds the store emptied by a refresh shows no offers and asks for a pull.
        store.clearOffers();
        shadowOf(main).clickMenuItem(R.id.menu_all);
        Host.settle(100);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(Host.screenText(main).contains(main.getString(R.string.offers_pull_to_refresh)));
    }

    @Test
    public void offerCardOpensItsDetail_whoseButtonsCallShowMapCashAndRedeem() {
        // Uses the local launch() so the intro start is consumed, and Host.nextStartedActivity()
        // below returns only the intents the offer buttons fire.
        launch();
        MainActivity main = Host.open(MainActivity.class);
        Fixtures.signIn(Fixtures.MEMBER);
        // Started by hand after signIn so the service fetches this member's balances; the wait
        // ends once business 1's stored points are no longer "0".
        app.startService(new Intent(app, LoadBusiness.class));
        final DatabaseHelper store = new DatabaseHelper(app);
        assertTrue(Host.waitFor(() -> !"0".equals(store.loadBusinessById("1").get(0).getPoint()), 10000));
        // Kept to check that the detail shows the member's current balance at the offer's
        // business.
        String balance = store.loadBusinessById("1").get(0).getPoint();

        // Offer 2 as LoadOffers stored it: price 950, discount 200 -> "78% Off", 40 points.
        card(page(main).getView().findViewById(R.id.my_recycler_view), "Breakfast platter deal for 200 Ksh.").performClick();
        SingleOffer offer = Host.follow();
        String screen = texts(offer.getWindow().getDecorView());
        for (String seen : new String[]{"Breakfast platter deal", "Kahawa Corner", "78% Off", "Ksh 200", "40", balance,
                "Kimathi Street, Nairobi CBD", "Eggs, sausages, toast and coffee at a special price."}) {
            // Appending the newline ties each string to the end of one view's text, since texts()
            // writes a newline after every view.
            assertTrue(seen + " in " + screen, screen.contains(seen + "\n"));
        }

        // find() needs an exact text match, so "Call" cannot hit a longer label that contains it.
        find(offer, "Call").performClick();
        Intent dial = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0711000001", dial.getDataString());

        find(offer, "Business").performClick();
        Intent business = Host.nextStartedActivity();
        assertEquals(SingleBusiness.class.getName(), business.getComponent().getClassName());
        assertEquals("1", business.getStringExtra("place_id"));

        find(offer, "Directions").performClick();
        Intent map = Host.nextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Breakfast platter deal", map.getStringExtra("title"));
        // The coordinates arrive as double extras and are compared with a 1e-9 tolerance.
        assertEquals(-1.2841, map.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(36.8233, map.getDoubleExtra("longitude", 0), 1e-9);

        // Collect and redeem both open the QR screen for offer 2 at place 1; collect sends
        // push_type "1" with the 200 shown as Ksh 200, and redeem sends "0" with the offer's 40
        // points.
        offer.findViewById(R.id.buttonCollect).performClick();
        assertQr(Host.nextStartedActivity(), "1", "200");
        offer.findViewById(R.id.buttonRedeem).performClick();
        assertQr(Host.nextStartedActivity(), "0", "40");

        // Offer 5 is at business 3, where the member has no points: redeem does nothing.
        SingleOffer noPoints = Host.open(new Intent(app, SingleOffer.class).putExtra("offer_id", "5"));
        noPoints.findViewById(R.id.buttonRedeem).performClick();
        assertNull(Host.nextStartedActivity());
    }

    @Test
    public void moreOffersLikeThisListsTheCategory_andUpReturnsToTheOffer() {
        launch();
        SingleOffer offer = Host.open(new Intent(app, SingleOffer.class).putExtra("offer_id", "1"));
        find(offer, "More offers like this").performClick();
        Intent intent = Host.nextStartedActivity();
        assertEquals("Food & Drinks", intent.getStringExtra("category"));
        assertEquals("1", intent.getStringExtra("offer_id"));

        // Opening the very intent the link fired shows that the category name it carries is enough
        // to list the food offers.
        CategoryOffers category = Host.open(intent);
        List<String> cards = cards(category.findViewById(R.id.my_recycler_view));
        assertEquals(2, cards.size());
        assertTrue(cards.get(0).startsWith("Breakfast platter deal for 200 Ksh."));
        assertTrue(cards.get(1).startsWith("Two cappuccinos for the price of one for 300 Ksh."));

        // Up restarts SingleOffer with the offer_id the category screen was given, which is why
        // the link passes it along.
        shadowOf(category).clickMenuItem(android.R.id.home);
        Intent up = Host.nextStartedActivity();
        assertEquals(SingleOffer.class.getName(), up.getComponent().getClassName());
        assertEquals("1", up.getStringExtra("offer_id"));
    }

    @Test
    public void offerLogoShrinksIntoTheBarBesideTheUpArrowAsTheHeaderCollapses_andGrowsBack() {
        launch();
        SingleOffer offer = Host.open(new Intent(app, SingleOffer.class).putExtra("offer_id", "1"));
        AppBarLayout header = offer.findViewById(R.id.app_bar_layout);
        ViewGroup bar = offer.findViewById(R.id.toolbar);
        View logo = offer.findViewById(R.id.small_logo);
        ImageButton up = null;
        // Keeps the last ImageButton among the toolbar's children, and that button is taken as the
        // up arrow.
        for (int i = 0; i < bar.getChildCount(); i++) {
            up = bar.getChildAt(i) instanceof ImageButton ? (ImageButton) bar.getChildAt(i) : up;
        }
        // Settles layout so the expanded positions can be recorded and compared after the round
        // trip.
        Host.settle(500);
        float x = logo.getX();
        float y = logo.getY();
        int width = logo.getWidth();
        // Full size over the header, below where the collapsed bar will be.
        assertTrue(width >= app.getResources().getDimensionPixelSize(R.dimen.image_width));
        assertTrue(y > bar.getHeight() && y + logo.getHeight() <= header.getBottom());

        header.setExpanded(false, true);
        Host.settle(1000);
        // A toolbar at y 0 shows the header fully collapsed after the animated setExpanded and the
        // 1000 ms settle.
        assertEquals(0, bar.getY(), 0);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.image_small_width), logo.getWidth());
        // The next check puts the icon's left edge at the button's left plus half its unused
        // width: a 56 px button with a 24 px icon puts the icon 16 px in, and the logo must end
        // before that.
        assertTrue(logo.getY() >= 0 && logo.getY() + logo.getHeight() <= bar.getHeight());
        // Before the up arrow's icon, not over it.
        assertTrue(logo.getX() + logo.getWidth() <= up.getLeft() + (up.getWidth() - up.getDrawable().getIntrinsicWidth()) / 2);

        // Expanding again must bring the width back exactly and the position back to within half a
        // pixel of the values taken before collapsing.
        header.setExpanded(true, true);
        Host.settle(1000);
        assertEquals(width, logo.getWidth());
        assertEquals(x, logo.getX(), 0.5);
        assertEquals(y, logo.getY(), 0.5);
    }

    /** Launches the app and drops the intro the splash started: several pending starts come back oldest first. */
    private static void launch() {
        Fixtures.launch();
        Host.nextStartedActivity();
    }

    /**
     * Both QR buttons must target offer 2 at place 1; only push_type and points tell collect from
     * redeem.
     */
    private static void assertQr(Intent qr, String pushType, String points) {
        assertEquals(QRCode.class.getName(), qr.getComponent().getClassName());
        assertEquals(pushType, qr.getStringExtra("push_type"));
        assertEquals(points, qr.getStringExtra("points"));
        assertEquals("2", qr.getStringExtra("offer_id"));
        assertEquals("1", qr.getStringExtra("place_id"));
    }

    /**
     * Finds the offers page among home's attached fragments and fails the test when none is
     * attached.
     */
    private static OffersFragment page(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OffersFragment) {
                return (OffersFragment) fragment;
            }
        }
        throw new AssertionError("no offers page");
    }

    /** The texts of each card, scrolling the list through as a person would. */
    static List<String> cards(RecyclerView list) {
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and a 50 ms settle let the list bind the holder for position i; the lookup
            // expects it to be laid out by then.
            list.scrollToPosition(i);
            Host.settle(50);
            cards.add(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return cards;
    }

    static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.settle(50);
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            // Returns the first card whose flattened text contains the string, a substring match,
            // unlike find().
            if (texts(card).contains(text)) {
                return card;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    static String texts(View view) {
        // GONE and INVISIBLE views, and everything under them, add nothing, so hidden labels never
        // match.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // Empty texts are skipped so blank labels add no lone newlines; buttons count because they
        // are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    static View find(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches substrings regardless of case, so the loop keeps only a view
        // whose whole text equals the string; each match is cast to TextView.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        throw new AssertionError(text + " not on screen");
    }
}
