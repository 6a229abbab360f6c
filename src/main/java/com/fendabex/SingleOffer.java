/*
 * Shows one offer loaded from the local database by the "offer_id" extra and routes the user to
 * the place, map, dialer, category list or QRCode screen. onCreate copies the matching row into
 * fields such as place id, phone, category, coordinates, points, price and points available, and
 * fills the views; the click methods read those fields when tapped. Redeeming depends on points
 * available: a null or zero count gives the redeem button an inactive look, and redeem starts
 * QRCode only for a positive count. An analytics screen-view hit is sent on creation and on each
 * resume.
 */
package com.fendabex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.core.view.ViewCompat;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.image.ImageLoader;
import com.fendabex.model.Offer;
import com.fendabex.notification.Logger;
import com.pkmmte.view.CircularImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SingleOffer extends AppCompatActivity implements View.OnClickListener{
    // Declaration of Layout
    private LinearLayout locationLayout;
    private TextView locationView, detailsView, priceView, discountView,subTitleView,
            pointsView, pointsAvailableView, expireDateView, placeView;
    /**
     * pointsAvailable starts at "0", so redeem does nothing when no row loads; offerId is replaced
     * in onCreate from the intent and then from the row.
     */
    private String pointsAvailable = "0",offerId,pointsRequired,points;
    String title;double latitude,longitude;
    String placeId, category;
    String phone;
    private String logoUrl,imageUrl;
    /*** Logging */
    private String tag      = SingleOffer.class.getSimpleName();
    /*** Tracker*/
    private Tracker tracker;
    /*** Initialize views*/
    private void bindViews(){
        // Must run after setContentView; locationLayout's clicks are routed to this activity's
        // onClick, which opens the map.
        discountView     = findViewById(R.id.textViewDiscount);
        expireDateView   = findViewById(R.id.textViewExpireDate);
        placeView        = findViewById(R.id.textViewPlace);
        locationView     = findViewById(R.id.textViewLocation);
        pointsView       = findViewById(R.id.textViewPoints);
        detailsView      = findViewById(R.id.textViewDetails);
        priceView        = findViewById(R.id.textViewPrice);
        locationLayout   = findViewById(R.id.locationLayout);
        pointsAvailableView = findViewById(R.id.textViewPointsAvailable);
        subTitleView     = findViewById(R.id.textViewSubTitle);
        // Using onClickListener and own method
        locationLayout.setOnClickListener(this);
    }
    public String formatDate(String inputDate) throws ParseException{
        // Turns a full month name into the abbreviated one, using the default locale for both
        // formats; text that can't be parsed with "dd MMMM, yyyy" throws ParseException to the
        // caller.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy");
        Date date = sdf.parse(inputDate);
        SimpleDateFormat sdfOutpout = new SimpleDateFormat("dd MMM, yyyy");
        return sdfOutpout.format(date);
    }
    /*** Redirect to place activity*/
    public void business(View view){
        Intent intent = new Intent(this,SingleBusiness.class);
        intent.putExtra("place_id", placeId);
        startActivity(intent);
    }
    /*** Make call from this offer*/
    public void call(View view){
        // With no phone number the tap does nothing; otherwise the dialer opens prefilled, and
        // ACTION_DIAL needs no call permission.
        if(phone !=null){
            Intent intent =  new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+phone));
            startActivity(intent);
        }
    }
    /*** Cash in offer*/
    public void cash(View view){
        // Sends the price as "points" with push type "1", while redeem sends the offer's points
        // with push type "0", so QRCode gets different values depending on the button used.
        Intent intent = new Intent(getApplicationContext(),QRCode.class);
        //Passing value
        intent.putExtra("place_id", placeId);
        intent.putExtra("offer_id", offerId);
        intent.putExtra("points", pointsRequired);
        intent.putExtra("push_type","1");
        startActivity(intent);
    }
    /*** Open the offers of this offer's category*/
    public void category(View view){
        Intent intent = new Intent(this, CategoryOffers.class);
        intent.putExtra("category", category);
        intent.putExtra("offer_id", offerId);
        startActivity(intent);
    }
    /*** redirect to google maps activity */
    public void directions(View view){
        // Unlike onClick for the location row, this passes only the title and coordinates, without
        // place_id.
        Intent intent = new Intent(getApplicationContext(),MapsActivity.class);
        /*** Bundle parameters so that we can get them in next Activity*/
        Bundle bundle = new Bundle();
        //Passing value
        bundle.putString("title", title);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        try {
            // A NullPointerException raised during normal touch dispatch is caught and the event
            // reported as unhandled instead of ending the activity.
            return super.dispatchTouchEvent(ev);
        }catch (NullPointerException e){
            return false;
        }
    }
    // Open the map for the offer's location
    @Override
    public void onClick(View view) {
        // bindViews registers this listener only on locationLayout, so the id check passes for
        // that row alone.
        if (view.getId() == R.id.locationLayout) {
            Intent intent = new Intent(getApplicationContext(),MapsActivity.class);
            /*** Bundle parameters so that we can get them in next Activity*/
            Bundle bundle = new Bundle();
            //Passing value
            bundle.putString("place_id", placeId);
            bundle.putString("title", title);
            bundle.putDouble("latitude", latitude);
            bundle.putDouble("longitude", longitude);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    @Override
    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.single_offer_view);
        /** Tracker */
        MyApplication application = (MyApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Single_Offer");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Initialise views
        this.bindViews();
        DatabaseHelper db = new DatabaseHelper(this);
        this.supportStartPostponedEnterTransition();
        // Initiallize view
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Use toolbar to set toolbar
        this.setSupportActionBar(toolbar);
        // Display up button
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Button collectButton    = findViewById(R.id.buttonCollect);
        collectButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        TextView redeemButton     = findViewById(R.id.buttonRedeem);
        // default offer id
        offerId = "0";
        // Fetcch information from previous activity
        Intent intentData = this.getIntent();
        if(intentData != null){
            // offerId stays "0" only without an intent; a missing extra makes it null for the
            // database query.
            offerId = intentData.getStringExtra("offer_id");
        }
        List<Offer> offers = db.loadOfferById(offerId);
        Logger.debug(tag,"@singleOffer data: "+offers.toString());
        // Iterate through the resulting array
        for(Offer e: offers){
            Logger.debug(tag,"@singleOffer Title" +e.getTitle());
            Logger.debug(tag,"@singleOffer Location" +e.getLocation());
            Logger.debug(tag,"@singleOffer Information" +e.getInformation());
            Logger.debug(tag,"@singleOffer Expire Date" +e.getExpireDate());
            Logger.debug(tag,"@singleOffer Business" +e.getBusiness());
            Logger.debug(tag, "@singleOffer points" + e.getPoints());
            Logger.debug(tag, "@singleOffer Image" + e.getImage());
            Logger.debug(tag,"@singleOffer Business Logo" +e.getBusinessLogo());
            Logger.debug(tag,"@singleOffer Business Number" +e.getBusinessNumber());
            Logger.debug(tag,"@singleOffer Business Website" +e.getBusinessWebsite());
            Logger.debug(tag,"@singleOffer Category " +e.getCategory());
            Logger.debug(tag, "@singleOffer toString() " + e.toString());
            // Set images
            imageUrl             = e.getImage();
            this.title  = e.getTitle();
            this.logoUrl    = e.getBusinessLogo();
            this.points = e.getPoints();
            e.getBusiness();
            this.placeId    = e.getPlaceId();
            // offerId is replaced by the row's own id, which the cash, category and redeem intents
            // later send.
            this.offerId    = e.getOfferId();
            this.phone      = e.getBusinessNumber();
            this.category = e.getCategory();
            this.latitude = e.getLat();
            this.longitude = e.getLng();
            // The price is shown as "Ksh " plus its value and is kept as pointsRequired for cash.
            pointsRequired  = e.getPrice();
            String formattedDate = null;
            try {
                // On ParseException the stack trace is printed and formattedDate stays null when
                // set on the expiry view.
                formattedDate = formatDate(e.getExpireDate());
            }catch (ParseException er){
                er.printStackTrace();
            }
            // Setting dynamic Values
            expireDateView.setText(formattedDate);
            // Removes the space before a percent sign, e.g. "20 %" becomes "20%"; as a regex, " %"
            // matches literally.
            discountView.setText(e.getDiscount().replaceAll(" %", "%"));
            placeView.setText(e.getTitle());
            subTitleView.setText(e.getBusiness());
            locationView.setText(e.getLocation());
            detailsView.setText(e.getInformation());
            pointsView.setText(e.getPoints());
            priceView.setText("Ksh "+e.getPrice());
            pointsAvailableView.setText(e.getPointsAvailable());
            pointsAvailable = e.getPointsAvailable();
            // A null count or one parsing to 0 swaps in the inactive drawable, though the button
            // stays tappable and redeem repeats the check; a non-numeric count makes
            // Integer.parseInt throw NumberFormatException.
            if(e.getPointsAvailable() == null || Integer.parseInt(e.getPointsAvailable()) == 0){
                redeemButton.setBackground(getResources().getDrawable(R.drawable.inactive_button));
            }
        }
        // Set the transition name of the app bar, once the record has given the image URL
        ViewCompat.setTransitionName(findViewById(R.id.app_bar_layout), imageUrl);
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(this.title);
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        ImageView imageOffer = findViewById(R.id.imageViewOffer);
        CircularImageView logo = findViewById(R.id.small_logo);
        // Both images load inside one try, so an exception from the offer image also skips the
        // logo.
        try {
            // Load offer image and business logo
            ImageLoader imageLoader = new ImageLoader(this);
            imageLoader.displayImage(this.imageUrl, imageOffer);
            imageLoader.displayImage(this.logoUrl,logo);
        }catch (Exception e){
            Logger.error("Error ",e.getMessage());
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return, re-sending the screen name and a view hit.
        tracker.setScreenName("Single_Offer");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    // Intent for redeem activity
    public void redeem(View view){
        // Only a positive count launches QRCode: "3" sends the offer's points with push type "0",
        // while "0" or null does nothing.
        if(pointsAvailable != null && Integer.parseInt(pointsAvailable) > 0){
            Intent intent = new Intent(getApplicationContext(),QRCode.class);
            intent.putExtra("place_id",this.placeId);
            intent.putExtra("offer_id",this.offerId);
            intent.putExtra("points",this.points);
            intent.putExtra("push_type","0");
            startActivity(intent);
        }
    }
}
