/*
 * Robolectric tests of the events tab and the single event screen. They cover the list of event
 * cards, filtering by category from the options menu, refresh, and the detail screen's share and
 * directions. Cards are read as text with OffersTest's helpers, expected dates come from the
 * stored events through dayMonth, and page finds the events fragment among the home screen's
 * fragments.
 */
package com.fendabex;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fendabex.data.DatabaseHelper;
import com.fendabex.offers.EventsFragment;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.Host;

import static com.fendabex.OffersTest.card;
import static com.fendabex.OffersTest.cards;
import static com.fendabex.OffersTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Direct access to stored events, used to read expected dates and to change or clear rows
     * mid-test.
     */
    private final DatabaseHelper store = new DatabaseHelper(app);

    @Test
    public void eventsPageListsDayMonthNameVenueTime_filtersByCategory_andRefreshReloads() {
        Fixtures.launch();
        // Tab 2 is the events page.
        MainActivity main = Host.open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        Host.settle(200);
        EventsFragment page = page(main);
        RecyclerView list = page.getView().findViewById(R.id.my_recycler_view);
        List<String> cards = cards(list);
        // All six stored events are listed before any filter is chosen.
        assertEquals(6, cards.size());
        // The card shows the time, not the details.
        assertTrue(cards.toString(), cards.contains(dayMonth("1") + "Coffee cupping session\nKahawa Corner CBD\n10:00 am\n"));

        // The sports filter leaves only event 4.
        shadowOf(main).clickMenuItem(R.id.menu_sports);
        cards = cards(list);
        assertEquals(1, cards.size());
        // Event 4's own name and venue, not those of the business it is joined with.
        assertEquals(dayMonth("4") + "Karura 10K fun run\nKarura Forest, Limuru Road\n7:00 am\n", cards.get(0));

        // The only Food & Drinks event has passed: the category is empty.
        store.getWritableDatabase().execSQL("UPDATE events SET timestamp='1000000000' WHERE event_id=1");
        shadowOf(main).clickMenuItem(R.id.menu_food);
        Host.settle(100);
        // The empty category shows no rows and shows the message.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(Host.screenText(main).contains("Sorry, no events under this category"));

        // Refresh fetches again, restoring all six cards and hiding the message even though the
        // food filter was the last one chosen.
        page.onRefresh();
        Host.settle(6000);
        assertEquals(6, cards(list).size());
        assertFalse(Host.screenText(main).contains("Sorry, no events under this category"));

        // A reload that finds the store emptied by a refresh shows no events and the message.
        store.clearEvents();
        shadowOf(main).clickMenuItem(R.id.menu_all);
        Host.settle(100);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.textViewMessage).getVisibility());
    }

    @Test
    public void eventCardOpensItsDetail_shareNeedsSignIn_directionsOpenTheMap() {
        Fixtures.launch();
        // Taken off the queue so the next started activity checked is the event's own screen.
        Host.nextStartedActivity(); // the intro the splash started
        MainActivity main = Host.open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        Host.settle(200);
        card(page(main).getView().findViewById(R.id.my_recycler_view), "Coffee cupping session").performClick();
        // Opens the screen that the card click started.
        SingleEvent event = Host.follow();
        String screen = texts(event.getWindow().getDecorView());
        for (String seen : new String[]{"Coffee cupping session", "Kahawa Corner CBD", store.loadEventById("1").get(0).getDate(),
                "10:00 am", "500", "Taste six Kenyan coffees with our head roaster."}) {
            // Each value must end a line, so only whole lines match.
            assertTrue(seen + " in " + screen, screen.contains(seen + "\n"));
        }

        // With no member signed in, the floating button sends the user to Signup.
        event.findViewById(R.id.fab).performClick();
        assertEquals(Signup.class.getName(), Host.nextStartedActivity().getComponent().getClassName());

        Fixtures.signIn(Fixtures.MEMBER);
        event.findViewById(R.id.fab).performClick();
        // Once signed in, the same button shows the RSVP dialog with three share choices.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You have RSVP'd for this Event, share ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Facebook\nTwitter\nWhatsApp\n"));

        event.findViewById(R.id.buttonDirection).performClick();
        // Directions carry the event's title and coordinates, and the screen they start hosts a
        // map fragment.
        Intent directions = Host.nextStartedActivity();
        assertEquals("Coffee cupping session", directions.getStringExtra("title"));
        assertEquals(-1.2841, directions.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(36.8233, directions.getDoubleExtra("longitude", 0), 1e-9);
        MapsActivity map = Host.open(directions);
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
    }

    /** The card's day and month lines for the event's stored date ("dd MMMM, yyyy"). */
    private String dayMonth(String eventId) {
        // E.g. a stored "05 December, 2026" gives "05\nDec\n"; every month name is at least three
        // letters long, so the substring always fits.
        String[] date = store.loadEventById(eventId).get(0).getDate().split(" ");
        return date[0] + "\n" + date[1].substring(0, 3) + "\n";
    }

    private static EventsFragment page(MainActivity main) {
        // Fails the test when the home screen holds no events fragment.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EventsFragment) {
                return (EventsFragment) fragment;
            }
        }
        throw new AssertionError("no events page");
    }
}
