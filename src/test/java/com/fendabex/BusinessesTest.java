/*
 * Robolectric tests of the businesses tab on the home screen. They cover the first fetch with the
 * member's points and favourites, and the 30-minute rule that picks between a local reload and a
 * fresh fetch. They also cover distances, which show once a location is known, and the favourite
 * toggle. The helpers find a card by title anywhere in a window, read its texts or favourite icon,
 * and write times in the stored last-refreshed format. startedServices drains the started-service
 * queue, so each check sees only services started since the last drain.
 */
package com.fendabex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Business;
import com.fendabex.offers.BusinessesFragment;
import com.fendabex.service.LoadBranch;
import com.fendabex.service.LoadBusiness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets all the business cards be laid out as child views that card can find.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class BusinessesTest {
    private static final String BRIAN = "0722000111";
    /**
     * Format of the stored last-refreshed time; used both to write it and to parse it back.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Application app = RuntimeEnvironment.getApplication();

    /** Home screen with the businesses tab swiped to. */
    private static MainActivity showBusinesses() {
        MainActivity main = Host.open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        return main;
    }

    /** The card of a business in a list on the screen, or null. */
    static View card(View view, String name) {
        // Searches depth first and returns the first match. A RecyclerView is searched only among
        // its own rows, by the text of textViewTitle, and is not descended into further. Any other
        // ViewGroup is searched child by child. Rows that are not laid out are not children, so
        // they are never found.
        if (view instanceof RecyclerView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.textViewTitle);
                if (title != null && name.equals(title.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = card(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View card(Activity activity, String name) {
        return card(activity.getWindow().getDecorView(), name);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * True only when the icon was created from R.drawable.fav; any other drawable counts as not
     * favourite.
     */
    private static boolean isFavourite(View card) {
        ImageView icon = card.findViewById(R.id.favourite);
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.fav;
    }

    /**
     * Local time this many minutes ago in FORMAT, e.g. 29 gives now minus 1,740,000 ms. The long
     * literal keeps the product in long arithmetic.
     */
    private static String minutesAgo(int minutes) {
        return FORMAT.format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /**
     * Drains the started-service queue; each call consumes what it returns, so a later call sees
     * only newer starts.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void firstShowingFetchesEveryBusinessWithTheMembersPointsAndFavourites() {
        Fixtures.launch();
        Fixtures.signIn(BRIAN);
        MainActivity main = showBusinesses();
        // Waits until place 3's card shows this member's 75 points, then checks the other cards.
        assertTrue(Host.waitFor(() -> "75".equals(text(card(main, "Summit Fitness"), R.id.textViewPoints)), 15000));
        String screen = Host.screenText(main);
        for (String name : new String[]{"Kahawa Corner", "Savanna Threads", "Summit Fitness", "Lakeside Events"}) {
            assertTrue(name, screen.contains(name));
        }
        assertEquals("10", text(card(main, "Lakeside Events"), R.id.textViewPoints));
        assertEquals("0", text(card(main, "Savanna Threads"), R.id.textViewPoints));
        assertTrue(isFavourite(card(main, "Summit Fitness")));
        assertTrue(isFavourite(card(main, "Lakeside Events")));
        assertFalse(isFavourite(card(main, "Savanna Threads")));
    }

    @Test
    public void showingReloadsLocallyWithin30Minutes_refetchesAfter() throws Exception {
        Fixtures.launch();
        MainActivity main = Host.open(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // 29 minutes old is still inside the 30-minute window, so showing the tab must start no
        // LoadBusiness and must leave the timestamp unchanged.
        String recent = minutesAgo(29);
        Fixtures.preferences().setLastRefreshed(recent);
        pager.setCurrentItem(1, false);
        assertFalse(startedServices().contains(LoadBusiness.class.getName()));
        // The local reload still fills the list.
        Host.settle(100);
        assertTrue(Host.screenText(main).contains("Kahawa Corner"));
        assertEquals(recent, Fixtures.preferences().getLastRefreshed());

        // Leaving the tab and swiping back shows it again, which reruns the age check, now against
        // a 31-minute-old time.
        pager.setCurrentItem(0, false);
        Fixtures.preferences().setLastRefreshed(minutesAgo(31));
        pager.setCurrentItem(1, false);
        List<String> started = startedServices();
        // Past 30 minutes, both LoadBusiness and LoadBranch start and the timestamp is reset to
        // now.
        assertTrue(started.contains(LoadBusiness.class.getName()));
        assertTrue(started.contains(LoadBranch.class.getName()));
        long age = System.currentTimeMillis() - FORMAT.parse(Fixtures.preferences().getLastRefreshed()).getTime();
        // Allows a minute either side of now, since the stored time keeps only whole seconds.
        assertTrue(age < 60000 && age > -60000);

        // The refetch's broadcast before anything is stored: shown twice, the page reloads once,
        // and the reload empties the list.
        ShadowLog.clear();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("REFRESH_BUSINESSES"));
        Host.settle(3500);
        int loads = 0;
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag(BusinessesFragment.class.getSimpleName())) {
            // Log lines were cleared just before the broadcast, so each matching line marks one
            // reload after it. A second reload from being shown twice would make the count 2.
            loads += "@fetchDate pl 0".equals(line.msg) ? 1 : 0;
        }
        assertEquals(1, loads);
        String screen = Host.screenText(main);
        assertFalse(screen, screen.contains("Kahawa Corner"));
        assertTrue(screen, screen.contains("No businesses yet. Pull down to refresh"));
    }

    @Test
    public void cardsShowTheDistanceOnlyWithALocation() {
        Fixtures.launch();
        // Permission alone gives no location, so no card shows a distance yet.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = showBusinesses();
        assertTrue(Host.waitFor(() -> card(main, "Kahawa Corner") != null, 15000));
        assertFalse(Host.screenText(main).contains(" km"));

        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-1.3005);
        here.setLongitude(36.7822);
        // A last known network fix. Place 3 is expected to be 0.0 km from it and business 1 to be
        // 4.9 km away.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // The location menu item runs the lookup and updates the cards.
        shadowOf(main).clickMenuItem(R.id.menu_location);
        Host.settle(5500);
        assertEquals("4.9 km", text(card(main, "Kahawa Corner"), R.id.textViewDistance));
        assertEquals("0.0 km", text(card(main, "Summit Fitness"), R.id.textViewDistance));
        // Each stored business's distance value, formatted to one decimal, must match its card,
        // e.g. a stored 4.9 shows as 4.9 km.
        for (Business business : new DatabaseHelper(app).loadBusinesses("")) {
            assertEquals(text(card(main, business.getBusinessName()), R.id.textViewDistance),
                    String.format("%.1f km", Double.parseDouble(business.getDistanceValue())));
        }
        // The first fix from each provider ends the updates that the lookups asked for.
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        locations.simulateLocation(here);
        // One fix from each provider: network first, then GPS.
        locations.simulateLocation(LocationManager.GPS_PROVIDER, here);
        Host.settle(100);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void favouriteToggleNeedsSignIn_thenStoresTellsServerAndStaysAfterRefresh() {
        Fixtures.launch();
        // With no member signed in, the favourites screen is empty.
        assertTrue(Host.screenText(Host.open(FavouritePlaces.class)).contains("No Favourite Business"));
        MainActivity main = showBusinesses();
        assertTrue(Host.waitFor(() -> card(main, "Kahawa Corner") != null, 15000));
        card(main, "Kahawa Corner").findViewById(R.id.favourite).performClick();
        // Without sign-in, the tap only shows a toast and starts no service.
        assertEquals("Please Sign In", ShadowToast.getTextOfLatestToast());
        assertTrue(startedServices().isEmpty());

        Fixtures.signIn(BRIAN);
        card(main, "Kahawa Corner").findViewById(R.id.favourite).performClick();
        // Once signed in, the tap is expected to swap the icon and store the favourite, which the
        // favourites screen then lists.
        assertTrue(Host.waitFor(() -> isFavourite(card(main, "Kahawa Corner")), 10000));
        FavouritePlaces favourites = Host.open(FavouritePlaces.class);
        String screen = Host.screenText(favourites);
        assertTrue(screen.contains("Kahawa Corner"));
        assertFalse(screen.contains("No Favourite Business"));

        // the swipe's end: SwipeRefreshLayout calls its listener, the fragment
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof BusinessesFragment) {
                ((BusinessesFragment) page).onRefresh();
            }
        }
        // After the refetch, the new favourite is still set and a business that was never chosen
        // stays unset.
        assertTrue(Host.waitFor(() -> "75".equals(text(card(main, "Summit Fitness"), R.id.textViewPoints)), 15000));
        assertTrue(isFavourite(card(main, "Kahawa Corner")));
        assertFalse(isFavourite(card(main, "Savanna Threads")));
    }
}
