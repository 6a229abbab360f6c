/*
 * Shows one business's detail screen. onCreate binds the views, reads the place id from the
 * launching intent, wires the click handlers and the floating action menu, and registers the
 * activity as the app bar's offset listener. Each onResume reloads the recent redeemed offers for
 * that place into the reward list. It also reads the business row from the local database, filling
 * the text views and the shared fields (title, phone, website, coordinates, image, favourite) that
 * the handlers, the options menu and the navigation methods read later. Scrolling the collapsing
 * app bar drives scaleAvatar and scaleTitle, and most actions hand the place id on to another
 * screen or service.
 */
package com.fendabex;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fendabex.adapter.RewardAdapter;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.image.ImageLoader;
import com.fendabex.model.Business;
import com.fendabex.model.Offer;
import com.fendabex.notification.Logger;
import com.fendabex.service.FavouriteService;
import com.pkmmte.view.CircularImageView;

import floating.buttons.FloatingActionMenu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SingleBusiness extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Assigned to the running screen in onCreate so other code can reach it statically; nothing in
     * this class resets it.
     */
    public static SingleBusiness instance = null;
    /**
     * Stays empty until onResume finds a business row; the share texts, the title view and
     * directions read it.
     */
    private String title = "";
    private TextView locationText;
    private TextView placeText;
    private TextView titleText;
    private TextView pointsText;
    private TextView openHoursText;
    private TextView detailsText;
    private AppBarLayout appBar;
    private LinearLayout titleLayout;
    private LinearLayout messageLayout;
    private LinearLayout sliderLayout;
    private CircularImageView avatar, avatarSmall;
    private Button moreButton;
    private Toolbar toolbar;
    /**
     * True while the large avatar and title layout are visible, meaning the bar is less than 40%
     * collapsed; scaleAvatar flips it so each fade runs once per crossing.
     */
    private boolean hideLogo = true;
    /**
     * True once the bar is at least 90% collapsed and the toolbar title has been faded in.
     */
    private boolean showTitle = false;
    /**
     * phone, website and image are overwritten from the business row in onResume; the call and web
     * handlers read phone and website at tap time.
     */
    private String phone = "";
    private String website = "";
    private String image = "";
    double latitude;
    double longitude;
    private ImageView shareFacebook;
    private ImageView shareTwitter;
    private ImageView shareWhatsapp;
    private ImageView callImage;
    private ImageView webImage;
    private DatabaseHelper store;
    private Tracker tracker;
    private RecyclerView recyclerView;
    private RewardAdapter adapter;
    private List<Offer> rewards;
    /**
     * Id of the place being shown, taken from the "place_id" extra; every query and every outgoing
     * intent is keyed on it.
     */
    private String placeId = "";
    /**
     * The value "1" makes onCreateOptionsMenu show the active favourite item; any other value
     * shows the inactive one.
     */
    private String favourite = "";
    private MenuItem inActive;
    private MenuItem active;
    /**
     * Reset and filled by loadRewards; null afterwards means no offers were found.
     */
    private String currentBusinessId = null;
    private String tag = SingleBusiness.class.getSimpleName();


    /**
     * Form-encodes text for a URL query string, so spaces become "+" and a newline becomes "%0A".
     * Java platforms must support UTF-8, so the catch branch returning an empty string should not
     * be reached.
     */
    private String utfEncode(String unencoded) {
        try {
            return URLEncoder.encode(unencoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf("UTF Issue", "UTF-8 should always be supported", e);
            return "";
        }
    }

    /**
     * Offset is the collapsed fraction from onOffsetChanged. At 0.4 or more the title layout fades
     * out and the small avatar replaces the large one; below 0.4 the reverse happens. Checking
     * hideLogo first stops the fade from restarting on every scroll event within the same band.
     */
    private void scaleAvatar(float offset) {
        if (offset >= .4f) {
            if (hideLogo) {
                fade(titleLayout, 200, View.INVISIBLE);
                hideLogo = false;
                avatar.setVisibility(View.GONE);
                avatarSmall.setVisibility(View.VISIBLE);
            }
        } else if (!hideLogo) {
            fade(titleLayout, 200, View.VISIBLE);
            hideLogo = true;
            avatar.setVisibility(View.VISIBLE);
            avatarSmall.setVisibility(View.GONE);
        }
    }

    /**
     * A visibility of View.VISIBLE fades the view in; any other value fades it out.
     * setFillAfter keeps the final alpha after the animation ends, but the view's visibility
     * property itself is never changed.
     */
    public static void fade(View view, long duration, int visibility) {
        AlphaAnimation animation;

        if (visibility == View.VISIBLE) {
            animation = new AlphaAnimation(0, 1);
        } else {
            animation = new AlphaAnimation(1, 0);
        }

        animation.setDuration(duration);
        animation.setFillAfter(true);

        view.startAnimation(animation);
    }

    /**
     * At 0.9 or more collapse the toolbar title fades in and the toolbar turns the primary colour;
     * below that the title fades out and the toolbar goes back to white. showTitle guards against
     * repeating the swap.
     */
    private void scaleTitle(float offset) {
        if (offset >= .9f) {
            if (!showTitle) {
                fade(titleText, 200, View.VISIBLE);
                showTitle = true;
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        } else if (showTitle) {
            fade(titleText, 200, View.INVISIBLE);
            showTitle = false;
            toolbar.setBackgroundColor(getResources().getColor(R.color.white));

        }
    }

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout;
     * onCreate calls it straight after.
     */
    private void bindActivity() {
        appBar = findViewById(R.id.appbar);
        titleLayout = findViewById(R.id.linearlayout_title);
        messageLayout = findViewById(R.id.LayoutMessage);
        sliderLayout = findViewById(R.id.slider);
        toolbar = findViewById(R.id.toolbar);
        locationText = findViewById(R.id.textViewLocation);
        placeText = findViewById(R.id.textViewPlace);
        titleText = findViewById(R.id.textview_title);
        pointsText = findViewById(R.id.textViewPoints);
        openHoursText = findViewById(R.id.textViewOpenHours);
        detailsText = findViewById(R.id.textViewDetails);
        avatar = findViewById(R.id.avatar);
        avatarSmall = findViewById(R.id.avatar_small);
        callImage = findViewById(R.id.imageViewCall);
        webImage = findViewById(R.id.imageViewWeb);
        recyclerView = findViewById(R.id.my_recycler_view);
        moreButton = findViewById(R.id.buttonMore);


    }

    /**
     * Called from onResume, so the list and adapter are rebuilt from scratch each time the screen
     * returns and earlier offers are not appended twice.
     */
    private void loadRewards() {

        rewards = new ArrayList<>();
        currentBusinessId = null;
        adapter = new RewardAdapter(SingleBusiness.this, rewards);
        recyclerView.setAdapter(adapter);
        // Reads the recent redeemed offers stored for this place id.
        List<Offer> offers = store.loadRecentRedeems(placeId);

        for (Offer offer : offers) {
            // After the loop this holds the place id of the last offer. It stays null only when
            // there are no offers, and that is what hides the reward sections.
            currentBusinessId = offer.getPlaceId();
            Logger.debug(tag, "@showBusiness ID: " + offer.getPlaceId());
            Logger.debug(tag, "@showBusiness: " + offer);

            rewards.add(offer);
            // A fresh adapter wraps the same growing list on each pass, so after the last pass the
            // recycler shows every loaded offer.
            adapter = new RewardAdapter(SingleBusiness.this, rewards);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        Logger.debug(tag, "@showBusinessCheck: " + currentBusinessId + " ok ");

        // The more button, message and slider sections are only visible when at least one offer
        // was loaded.
        if (currentBusinessId != null) {
            moreButton.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.VISIBLE);
            sliderLayout.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
            sliderLayout.setVisibility(View.GONE);
        }


    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Example: a scroll range of 500 and an offset of -250 give 0.5, which swaps to the small
        // avatar but keeps the title hidden; -460 gives 0.92 and shows the title as well. With a
        // range of 0 the float division gives NaN, both threshold checks fail, and the expanded
        // state is kept.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        scaleAvatar(percentage);
        scaleTitle(percentage);
    }

    /**
     * Hands the place id, title and coordinates loaded in onResume to the map screen.
     */
    public void directions(View view) {
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        Bundle extras = new Bundle();
        extras.putString("place_id", placeId);
        extras.putString("title", title);
        extras.putDouble("latitude", latitude);
        extras.putDouble("longitude", longitude);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Opens the place's reward screen and finishes this one, so going back from it does not return
     * here; the more button's listener in onCreate does the same.
     */
    public void more(View view) {

        Intent moreActivity = new Intent(getApplicationContext(), PlaceReward.class);
        moreActivity.putExtra("place_id", placeId);
        startActivity(moreActivity);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_view);

        // The cast holds only if the manifest's application class is MyApplication; its tracker
        // records this screen view again on every onResume.
        MyApplication application = (MyApplication) getApplication();
        tracker = application.getTracker();
        instance = this;
        tracker.setScreenName("Single_Business");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        bindActivity();
        store = new DatabaseHelper(this);

        final AppCompatActivity activity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the line above, which enables the up
        // arrow handled as android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Button btnCollect = findViewById(R.id.buttonCollect);
        btnCollect.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, and then placeId becomes null.
            placeId = intent.getStringExtra("place_id");
        }

        // Gives the recycler an empty adapter at once; loadRewards in onResume swaps in the real
        // data.
        rewards = new ArrayList<>();
        adapter = new RewardAdapter(this, rewards);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);


         /****MORE BUTTON****/
        moreButton.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {

                             Intent moreActivity = new Intent(getApplicationContext(), PlaceReward.class);
                             moreActivity.putExtra("place_id", placeId);
                             startActivity(moreActivity);
                             finish();
                         }
                     }

        );
         /****WEB IMAGE****/
        webImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (website != null && !website.isEmpty()) {
                    if (!website.startsWith("http://") && !website.startsWith("https://")) {
                        website = "http://" + website;
                    }
                    Logger.debug(tag, "@showBusiness Website: " + website);

                    Intent weblinkActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                    startActivity(weblinkActivity);
                } else {
                    Toast.makeText(SingleBusiness.this, "Sorry, there is no website available", Toast.LENGTH_LONG).show();
                }
            }
        });
         /****IMAGE CALL****/
        callImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phone != null) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    phoneIntent.setData(Uri.parse("tel:" + phone));
                    startActivity(phoneIntent);
                } else {
                    Toast.makeText(SingleBusiness.this, "Sorry, there is no number available", Toast.LENGTH_LONG).show();
                }
            }
        });


        toolbar.setTitle("");
        // title is still empty at this point; onResume sets the real name on this view.
        titleText.setText(title);
        appBar.addOnOffsetChangedListener(this);
        setSupportActionBar(toolbar);
        // A zero-length fade-out hides the toolbar title from the start, matching showTitle being
        // false.
        fade(titleText, 0, View.INVISIBLE);

        FloatingActionMenu fam = findViewById(R.id.fab_menu);
        fam.setOnMenuItemClickListener(new FloatingActionMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(FloatingActionMenu menu, final int index, final FloatingActionButton button) {

                Intent intent;

                // Index 0 opens the share dialog, 1 the place's offers and 2 its events; any other
                // index does nothing.
                switch (index) {
                    case 0:
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        LayoutInflater inflater = getLayoutInflater();
                        // Inflated with no parent because the AlertDialog supplies its own
                        // container once setView is called.
                        View dialogView = inflater.inflate(R.layout.dialog, null);
                        dialog.setMessage("Share ?");


                        shareFacebook = dialogView.findViewById(R.id.imageViewFacebook);
                        shareTwitter = dialogView.findViewById(R.id.imageViewTwitter);
                        shareWhatsapp = dialogView.findViewById(R.id.imageViewWhatsapp);


                        shareFacebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String facebookPost = "Get Offers from " + title + ". \n For more details download Loyalty Club on Google PlayStore";
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, facebookPost);

// See if official Facebook app is found
                                boolean facebookAppFound = false;
                                // Lists every activity that accepts a plain-text ACTION_SEND; the
                                // loop below picks the first one from the Facebook package.
                                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                                for (ResolveInfo info : matches) {
                                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                                        // Restricting the intent to that package sends the text
                                        // straight to the Facebook app with no chooser.
                                        intent.setPackage(info.activityInfo.packageName);
                                        facebookAppFound = true;
                                        break;
                                    }
                                }

// As fallback, launch sharer.php in a browser
                                if (!facebookAppFound) {
                                    Toast.makeText(getApplicationContext(), "Application not found, opening browser", Toast.LENGTH_LONG).show();
                                    // The share text is appended to the URL as it is, without
                                    // utfEncode.
                                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + facebookPost;
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                                }

                                startActivity(intent);


                            }
                        });

                        shareTwitter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                String shareText = "Get Offers from " + title + ". \n For more details download Loyalty Club on Google PlayStore";
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                                intent.setType("text/plain");

                                boolean success = false;
// check twitter app is installed or not ?
                                for (ResolveInfo app : getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY))
                                    if (app.activityInfo.packageName.startsWith("com.twitter.android")) {
                                        // setClassName targets the exact Twitter activity found,
                                        // not only its package.
                                        intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                                        success = true;
                                        break;
                                    }

                                if (success) {
                                    startActivity(intent);
                                } else {
                                    Intent i = new Intent();
                                    i.putExtra(Intent.EXTRA_TEXT, "Get Offers from " + title + ". \n For more details download Loyalty Club on Google PlayStore");
                                    i.setAction(Intent.ACTION_VIEW);
                                    // The web fallback passes the text through utfEncode, so its
                                    // spaces and newline survive as query parameters.
                                    i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + utfEncode(shareText)));
                                    startActivity(i);
                                    Toast.makeText(getApplicationContext(), "Twitter app isn't found", Toast.LENGTH_LONG).show();
                                }

                            }
                        });

                        shareWhatsapp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PackageManager packageManager = getPackageManager();
                                Intent i = new Intent(Intent.ACTION_SEND);
                                try {
                                    i.setType("text/plain");
                                    String whatsappShare = "Get Offers from " + title + ". \n For more details download Loyalty Club on Google PlayStore";
                                    // throws when WhatsApp is not installed
                                    packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                                    // Reached only when the package lookup above succeeded, so the
                                    // send goes straight to WhatsApp.
                                    i.setPackage("com.whatsapp");
                                    i.putExtra(Intent.EXTRA_TEXT, whatsappShare);
                                    startActivity(i);
                                } catch (PackageManager.NameNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });


                        dialog.setView(dialogView);

                        // The dialog's only button is the positive one, labelled "No", and it just
                        // dismisses the dialog.
                        dialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });


                        final AlertDialog alert = dialog.create();
                        alert.setOnShowListener(new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialog) {
                                // The positive button is looked up in onShow because its view
                                // exists only once the dialog is shown.
                                Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                button.setTextColor(Color.BLACK);

                            }
                        });

                        alert.show();
                        break;

                    case 1:
                        intent = new Intent(getApplicationContext(), PlaceOffers.class);
                        intent.putExtra("place_id", placeId);
                        startActivity(intent);
                        break;

                    case 2:
                        intent = new Intent(getApplicationContext(), PlaceEvents.class);
                        intent.putExtra("place_id", placeId);
                        startActivity(intent);
                        break;
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Both favourite items start hidden and exactly one is then shown, chosen by whether
        // favourite is "1".
        getMenuInflater().inflate(R.menu.menu_place, menu);

        inActive = menu.findItem(R.id.action_fav_inactive);
        active = menu.findItem(R.id.action_fav_active);

        active.setVisible(false);
        inActive.setVisible(false);

        MenuItem item;

        // matches treats "1" as a regex; the pattern has no special characters, so it succeeds
        // only when the whole string is "1".
        if (favourite.matches("1"))

            item = active;
        else
            item = inActive;

        item.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow goes back and then finishes this screen.
        if (id == android.R.id.home) {

            onBackPressed();
            finish();
            return true;
        } else if (id == R.id.action_fav_inactive) {

            // Asks FavouriteService to mark the place as a favourite (status "1"). The menu swaps
            // to the active item right away, without waiting for the service's result.
            Intent favIntent = new Intent(getBaseContext(), FavouriteService.class);
            favIntent.putExtra("status", "1");
            favIntent.putExtra("business_id", placeId);
            favIntent.putExtra("isSingleBusiness", true);
            getBaseContext().startService(favIntent);
            active.setVisible(true);
            inActive.setVisible(false);
        } else if (id == R.id.action_fav_active) {
            // Same as above with status "0", which clears the favourite and shows the inactive
            // item again.
            Intent favIntent = new Intent(getBaseContext(), FavouriteService.class);
            favIntent.putExtra("status", "0");
            favIntent.putExtra("business_id", placeId);
            favIntent.putExtra("isSingleBusiness", true);
            getBaseContext().startService(favIntent);
            active.setVisible(false);
            inActive.setVisible(true);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        tracker.setScreenName("Single_Business");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Rewards are loaded first, and then the business row supplies the header and shared
        // fields.
        loadRewards();
        List<Business> businesses = store.loadBusinessById(placeId);

        Logger.debug(tag, "@showBusiness data: " + businesses.toString());

        // Each row overwrites the shared fields, so with several rows the last one wins; with
        // none, the fields keep their earlier values.
        for (Business business : businesses) {
            Logger.debug(tag, "@showBusiness Title: " + business.getBusinessName());
            Logger.debug(tag, "@showBusiness Location: " + business.getLocation());
            Logger.debug(tag, "@showBusiness Information: " + business.getInfo());
            Logger.debug(tag, "@showBusinessExpire Date" + business.getDate());
            Logger.debug(tag, "@showBusiness Image" + business.getImage());
            Logger.debug(tag, "@showBusiness Number" + business.getPhonenumber());
            Logger.debug(tag, "@showBusiness Points" + business.getPoint());

            favourite = business.getFavourite();
            image = business.getImage();
            title = business.getBusinessName();
            latitude = business.getLat();
            longitude = business.getLng();
            phone = business.getPhonenumber();
            website = business.getWebsite();

            openHoursText.setText(business.getOpenHours());
            locationText.setText(business.getLocation());
            pointsText.setText(business.getPoint());
            placeText.setText(business.getBusinessName());
            detailsText.setText(business.getInfo());
            titleText.setText(title);
        }


        try {

            // Fills both the large and small avatars from the same image path; any exception is
            // logged and the screen carries on without a picture.
            ImageLoader imageLoader = new ImageLoader(this);

            imageLoader.displayImage(image, avatarSmall);
            imageLoader.displayImage(image, avatar);


        } catch (Exception e) {
            Logger.error("@loading Image Error ", e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Opens the QR code screen for this place with offer id "0", points "0" and push type "1".
     */
    public void points(View v) {
        Intent intent = new Intent(getApplicationContext(), QRCode.class);
        intent.putExtra("place_id", placeId);
        intent.putExtra("offer_id", "0");
        intent.putExtra("points", "0");
        intent.putExtra("push_type", "1");
        startActivity(intent);
    }

}
