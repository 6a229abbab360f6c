/*
 * Shows one event read from the local database by the id passed in the launching intent, and lets
 * the user open a map or share the event. onCreate binds the views, loads the matching rows,
 * copies the row's name, date, location, coordinates and image URL into fields, and fills the text
 * views. Those fields later feed directions and the three share handlers. The floating button
 * sends users who aren't logged in to Signup, and otherwise opens a dialog whose icons share the
 * event through Facebook, Twitter or WhatsApp, each reacting in its own way when that app is
 * missing. An analytics screen-view hit is sent on creation and again on each resume.
 */
package com.fendabex;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.core.view.ViewCompat;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fendabex.app.MyApplication;
import com.fendabex.prefs.PreferenceStore;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.image.ImageLoader;
import com.fendabex.model.Place;
import com.fendabex.notification.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SingleEvent extends AppCompatActivity {
    private TextView locationView;
    private TextView dateView, detailsView, chargeView, timeView;
    private DatabaseHelper database;
    /**
     * title, location, date, latitude, longitude and imageUrl are set in onCreate from the loaded
     * row and read later by the click handlers; with no matching row they keep null or 0.0.
     */
    String title;
    double latitude,longitude;
    String location,date;
    PreferenceStore sessionManager;
    String imageUrl,eventId;
    /**
     * Reassigned each time the share dialog is built, so they always refer to the icons of the
     * newest dialog.
     */
    ImageView facebookIcon,whatsappIcon,twitterIcon;
    private CollapsingToolbarLayout collapsingToolbar;
    /*** Tracker*/
    private Tracker tracker;
    /*** URL-encode a string */
    private String encodeUrl(String text) {
        // Encodes with java.net.URLEncoder form rules: a space becomes '+' and ':' becomes '%3A',
        // so "Event:A b" gives "Event%3AA+b".
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch runs only if
            // that guarantee fails; the caller then builds its URL with empty text.
            Log.wtf("UTF Issue", "UTF-8 should always be supported", e);
            return "";
        }
    }
    /*** Initialize views*/
    private void bindViews(){
        // Must run after setContentView, because findViewById searches the layout currently set;
        // onCreate fills these views once the row is loaded.
        detailsView      = findViewById(R.id.textViewDetails);
        locationView    = findViewById(R.id.textViewLocation);
        dateView   = findViewById(R.id.textViewDate);
        chargeView = findViewById(R.id.textViewCharge);
        timeView = findViewById(R.id.textViewTime);
    }
    /*** transition effect*/
    private void setupWindowTransition() {
        // Slide and window transitions exist only from API 21, so older devices skip the
        // animation; excluding the status-bar background keeps it from sliding with the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slide);
            getWindow().setReturnTransition(slide);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // A NullPointerException raised during normal touch dispatch is caught here and the event
        // is reported as unhandled instead of ending the activity.
        try {
            return super.dispatchTouchEvent(ev);
        }catch (NullPointerException e){
            return false;
        }
    }
    /*** redirect to google maps activity */
    public void directions(View view){
        // Passes the event id, title and coordinates to MapsActivity as extras; the coordinates
        // are 0.0 when no row was loaded.
        Intent intent = new Intent(getApplicationContext(),MapsActivity.class);
        /*** Bundle parameters so that we can get them in next Activity*/
        Bundle bundle = new Bundle();
        //Passing value
        bundle.putString("event_id", eventId);
        bundle.putString("title", title);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        this.setupWindowTransition();
        setContentView(R.layout.event_view);
        /** Tracker */
        MyApplication application = (MyApplication) getApplication();
        // The tracker is taken from the application object; this hit records the first display,
        // and onResume sends another each time the screen returns.
        tracker = application.getTracker();
        tracker.setScreenName("Single_Event");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        this.bindViews();
        Button directionsButton = findViewById(R.id.buttonDirection);
        directionsButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // Starts any postponed enter transition now that the content view is set and its target
        // views exist.
        this.supportStartPostponedEnterTransition();

        // Installing the toolbar as the action bar first gives getSupportActionBar something on
        // which to enable the up arrow, which onOptionsItemSelected handles.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        this.setSupportActionBar(toolbar);
        // Enable the Up Button
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Receive data from the calling activity
        String id = "0";
        Intent intent = this.getIntent();
        // Recieving event id from the parentActivity
        if(intent != null){
            // id stays "0" only when there is no intent; if the intent lacks the "event_id" extra,
            // getStringExtra returns null and that null is what loadEventById receives.
            id = intent.getStringExtra("event_id");
        }
        // Allows for a check of the session
        this.sessionManager = new PreferenceStore(this);
        // Both helpers take this activity as their Context; the session store is read later, at
        // each tap of the share button.
        this.database       = new DatabaseHelper(this);
        List<Place> events = this.database.loadEventById(id);

        // Iterate through the resulting array of Event
        for (Place e : events ) {
            //get the value to a string and then show that string to the textview
            Log.d("Event Name", "" + e.getName());
            // Each row overwrites the same fields and views, so with several rows the last one is
            // shown; with none, the fields keep their defaults and the views keep their layout
            // text.
            Log.d("Event Location", "" + e.getLocation());
            Log.d("Event Information", "" + e.getInformation());
            Log.d("Event Date", "" + e.getDate());
            Log.d("Event Charge", "" + e.getCharge());
            e.getId();
            // Get event image
            this.imageUrl  = e.getImage();
            // Get Event data
            this.title     = e.getName();
            // These fields outlive onCreate: directions and the share listeners read them only
            // when clicked, so they hold whatever the last row set.
            this.date      = e.getDate();
            this.location  = e.getLocation();
            this.latitude  = e.getLatitude();
            this.longitude = e.getLongitude();
            // Set event data on UI views
            locationView.setText(e.getLocation());
            detailsView.setText(e.getInformation());
            dateView.setText(e.getDate());
            timeView.setText(e.getTime());
            chargeView.setText(e.getCharge());
        }
        // Set the transition name of the app bar, once the record has given the image URL
        ViewCompat.setTransitionName(findViewById(R.id.app_bar_layout), imageUrl);
        // The expanded title colour is transparent, so the title shows only once the bar
        // collapses, while textViewTitle shows it in the body.
        this.collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        this.collapsingToolbar.setTitle(this.title);
        this.collapsingToolbar.setExpandedTitleColor(this.getResources().getColor(android.R.color.transparent));
        // Load event image
        ImageView imageEvent = findViewById(R.id.imageViewEvent);
        // Any exception from the image loader is logged and swallowed, so a bad or null image URL
        // doesn't stop the rest of the screen from setting up.
        try {
            ImageLoader imageLoader = new ImageLoader(this);
            imageLoader.displayImage(this.imageUrl, imageEvent);
        }catch (Exception e){
            Logger.error("Error ",e.getMessage());
            e.printStackTrace();
        }
        TextView eventTitle = findViewById(R.id.textViewTitle);
        eventTitle.setText(this.title);
        /** share icon*/
        FloatingActionButton fab  = findViewById(R.id.fab);

        // Each tap checks the session anew: logged-out users are sent to Signup, logged-in users
        // get a freshly built dialog with new listeners.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Verify user login state
                if(!sessionManager.isLoggedIn()){
                    Intent intent = new Intent(getApplicationContext(),Signup.class);
                    // Redirect to login page
                    startActivity(intent);
                }else{
                    // Build Alert dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(SingleEvent.this);
                    // LayoutInflater for dialog
                    LayoutInflater inflater         = getLayoutInflater();
                    // Inflate dialog xml file
                    View dialoglayout = inflater.inflate(R.layout.dialog, null);
                    // Inflate alert message
                    builder.setMessage("You have RSVP'd for this Event, share ?");
                    // The icons are looked up in the inflated dialog layout rather than the
                    // activity, since they exist only inside that view.
                    facebookIcon    = dialoglayout.findViewById(R.id.imageViewFacebook);
                    twitterIcon     = dialoglayout.findViewById(R.id.imageViewTwitter);
                    whatsappIcon    = dialoglayout.findViewById(R.id.imageViewWhatsapp);
                    //initiallize Button clicks in Event view
                    facebookIcon.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v){
                            // The text is built at click time from the fields; with no loaded row,
                            // Java concatenation gives "Event:null at null on null...".
                            String textToShare = "Event:"+title+ " at "+location+" on "+date+". \n For more details download Loyalty Club on Google PlayStore";
                            /** Create the URL.*/
                            String facebookUrl = "https://www.facebook.com/sharer/sharer.php?u=" + textToShare;
                            Intent sharer = new Intent(Intent.ACTION_SEND);
                            sharer.setType("text/plain");
                            sharer.putExtra(Intent.EXTRA_TEXT, textToShare);
                            // Initiallize boolean to track whether Facebook app is installed
                            boolean facebookAppFound    = false;
                            // List the activities that can handle the share intent
                            List<ResolveInfo> matches   = getPackageManager().queryIntentActivities(sharer, 0);
                            for (ResolveInfo info : matches) {
                                if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                                    sharer.setPackage(info.activityInfo.packageName);
                                    facebookAppFound = true;
                                    break;
                                }
                            }
                            // Fall back to the browser when the Facebook app is missing
                            if (!facebookAppFound) {
                                // Without the app, a new ACTION_VIEW intent replaces the send
                                // intent and opens the sharer URL in whatever handles web links.
                                Toast.makeText(getApplicationContext(), "Application not found, opening browser", Toast.LENGTH_LONG).show();
                                sharer = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                            }
                            startActivity(sharer);
                        }
                    });
                    // Share on Twitter
                    twitterIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tweetText = "Event:"+title+ " at "+location+" on "+date+". \n For more details download Loyalty Club on Google PlayStore";
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.putExtra(Intent.EXTRA_TEXT, tweetText);
                            i.setType("text/plain");
                            final PackageManager pm = getPackageManager();
                            // List the apps that can share text
                            final List<ResolveInfo> activityList = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                            /** Check if Twitter app is installed on this device*/
                            boolean found = false;
                            for (final ResolveInfo info : activityList) {
                                if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                                    i.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                                    found = true;
                                    break; /** Found.*/
                                }
                            }
                            /** We found the activity now start the activity.*/
                            if (found) {
                                startActivity(i);
                            } else {
                                /** When Twitter app is not found, we open a web intent
                                 and let Twitter handle the url*/
                                Intent intent = new Intent();
                                // In the fallback the tweet text travels in the URL's text query
                                // parameter, encoded by encodeUrl, so spaces arrive as '+'.
                                String message = "Event:"+title+ " at "+location+" on "+date+". \n For more details download Loyalty Club on Google PlayStore";
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                                intent.setAction(Intent.ACTION_VIEW);
                                String tweetUrl = "https://twitter.com/intent/tweet?text=" + encodeUrl(message);
                                Uri uri = Uri.parse(tweetUrl);
                                intent.setData(uri);
                                startActivity(intent);
                                Toast.makeText(getApplicationContext(), "Twitter app isn't found", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    /**Share through whatsapp event variable*/
                    whatsappIcon.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            final PackageManager pm = getPackageManager();
                            // getPackageInfo throws NameNotFoundException when WhatsApp isn't
                            // installed, so the catch doubles as the install check; otherwise
                            // setPackage sends the text straight to that app.
                            try {
                                Intent waIntent = new Intent(Intent.ACTION_SEND);
                                waIntent.setType("text/plain");
                                String message = "Event:"+title+ " at "+location+" on "+date+". \n For more details download Loyalty Club on Google PlayStore";
                                //Check if package exists or not. If not then code
                                //in catch block will be called
                                pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                                waIntent.setPackage("com.whatsapp");
                                waIntent.putExtra(Intent.EXTRA_TEXT, message);
                                startActivity(waIntent);
                            }catch (PackageManager.NameNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Set the View to the AlertDialog
                    builder.setView(dialoglayout);
                    // Button that dismisses the dialog
                    builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                        // The dialog's only button, labelled "No", just closes it; sharing happens
                        // through the icons.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    // Create the AlertDialog
                    final AlertDialog dialog = builder.create();
                    // AlertDialog.getButton returns the button only once the dialog is shown, so
                    // its text colour is changed inside the show listener.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            positiveButton.setTextColor(Color.BLACK);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow runs back navigation and then finish; every menu item, matched or not,
        // returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                this.finish();
        }
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate and on every return to this screen, each time
        // setting the screen name and sending a view hit.
        tracker.setScreenName("Single_Event");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
