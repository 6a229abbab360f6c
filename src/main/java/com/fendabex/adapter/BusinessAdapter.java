/*
 * Shows Business records as cards with name, location, points, logo, a favourite toggle and the
 * distance from the device. RecyclerView calls onCreateViewHolder to inflate card_view_place and
 * onBindViewHolder to fill it in. Tapping a card sends an analytics event and opens SingleBusiness
 * for that row. Binding also reads the device position through LocationHelper, computes the
 * distance, and writes it with the device coordinates to the local database through
 * DatabaseHelper. Tapping the heart starts FavouriteService with the status to switch to, but only
 * when PreferenceStore reports a signed-in user.
 */
package com.fendabex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fendabex.R;
import com.fendabex.SingleBusiness;
import com.fendabex.app.LocationHelper;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.image.ImageLoader;
import com.fendabex.model.Business;
import com.fendabex.notification.Logger;
import com.fendabex.service.FavouriteService;
import com.fendabex.prefs.PreferenceStore;

import java.util.List;

public class BusinessAdapter extends RecyclerView.Adapter<BusinessAdapter.BusinessViewHolder> {

    /**
     * Log tag used when reporting the database update count.
     */
    private String tag = BusinessAdapter.class.getSimpleName();

    private Activity activity;
    /**
     * Held by reference from the caller, and RecyclerView positions index straight into it, so it
     * may change only together with the matching notify calls.
     */
    private List<Business> businesses;
    /**
     * Created once per adapter and reused by every bind to store the computed distances.
     */
    private DatabaseHelper database;

    private ImageLoader imageLoader;

    /**
     * Replaced with a new PreferenceStore on every bind; the favourite click handler reads
     * whichever instance is current when it is tapped.
     */
    private PreferenceStore session;

    public class BusinessViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView, locationView, distanceView, pointsView;
        public ImageView logoView, favouriteView;

        public BusinessViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            titleView = view.findViewById(R.id.textViewTitle);
            locationView = view.findViewById(R.id.textViewLocation);
            distanceView = view.findViewById(R.id.textViewDistance);
            pointsView = view.findViewById(R.id.textViewPoints);
            logoView = view.findViewById(R.id.logo);
            favouriteView = view.findViewById(R.id.favourite);
        }

        @Override
        public void onClick(View view) {
            // selected business
            Business business = businesses.get(getAdapterPosition());

            //Analytics
            MyApplication application = (MyApplication) activity.getApplicationContext();
            Tracker tracker = application.getTracker();

            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
            hitBuilder.setCategory("Business");
            hitBuilder.setAction("Views");
            hitBuilder.setLabel(business.getBusinessName());
            tracker.send(hitBuilder.build());

            Intent intent = new Intent(view.getContext(), SingleBusiness.class);
            // SingleBusiness receives the business id under the "place_id" key.
            intent.putExtra("place_id", business.getBusinessId());
            activity.startActivity(intent);
        }
    }

    public BusinessAdapter(Activity activity, List<Business> businesses) {
        this.activity = activity;
        this.businesses = businesses;
        this.imageLoader = new ImageLoader(activity);
        this.database = new DatabaseHelper(activity);

    }

    @Override
    public int getItemCount() {
        return businesses.size();
    }

    @Override
    public void onBindViewHolder(BusinessViewHolder holder, int position) {
        final Business business = businesses.get(position);
        holder.titleView.setText(business.getBusinessName());
        holder.locationView.setText(business.getLocation());
        holder.pointsView.setText(business.getPoint());

        // Both drawables are looked up by name on every bind: "fav" marks a favourite and "heart"
        // a non-favourite.
        int favoriteResId = activity.getResources().getIdentifier("fav", "drawable", activity.getPackageName());
        int heartResId = activity.getResources().getIdentifier("heart", "drawable", activity.getPackageName());

        Drawable favDrawable = activity.getResources().getDrawable(favoriteResId);
        Drawable heartDrawable = activity.getResources().getDrawable(heartResId);

        String statusValue = "";

        // matches tests the whole string, so the flag must be exactly "1" or "0"; statusValue
        // holds the opposite value, which is the state a tap should switch to. Example: a flag of
        // "1" shows the fav icon and a tap sends "0".
        if (business.getFavourite().matches("1")) {
            holder.favouriteView.setImageDrawable(favDrawable);
            statusValue = "0";
        } else if (business.getFavourite().matches("0")) {
            holder.favouriteView.setImageDrawable(heartDrawable);
            statusValue = "1";
        }

        // login session
        session = new PreferenceStore(activity.getApplicationContext());
        // Copied to a final local so the anonymous listener can capture it; each bind installs a
        // fresh listener that carries its own row's status and id.
        final String finalStatusValue = statusValue;
        holder.favouriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-out user only sees a toast, and no service is started.
                if (!session.isLoggedIn()) {
                    Toast.makeText(activity.getApplicationContext(), "Please Sign In", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(activity.getApplicationContext(), FavouriteService.class);
                    intent.putExtra("status", finalStatusValue);
                    intent.putExtra("business_id", business.getBusinessId());

                    // The service gets the target status and the business id; the tap itself does
                    // not change the icon shown here.
                    activity.getApplicationContext().startService(intent);
                }
            }
        });

        // Image errors are logged and swallowed, so one bad logo does not stop the rest of the
        // bind, including the distance step.
        try {
            imageLoader.displayImage(business.getImage(), holder.logoView);
        } catch (Exception ex) {
            Logger.error("Error ", ex.getMessage());
            ex.printStackTrace();
        }

        // Both coordinates stay 0 when no location can be read; the check further down treats a
        // latitude of 0 as no location.
        double latitude = 0;
        double longitude = 0;

        LocationHelper gps = new LocationHelper(activity.getApplicationContext());

        // check if GPS enabled
        if (gps.canGetLocation) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

            Logger.debug("get location values", Double.toString(latitude) + "     " + Double.toString(longitude));
        } else {
            Logger.debug("get location values", "No location available");
        }

        Logger.debug("Business location", business.getLat() + "  " + business.getLng());

        // Location objects with an empty provider name serve only as carriers for distanceTo.
        Location currentLoc = new Location("");

        currentLoc.setLatitude(latitude);
        currentLoc.setLongitude(longitude);

        Location businessLoc = new Location("");
        businessLoc.setLatitude(business.getLat());
        businessLoc.setLongitude(business.getLng());

        // distanceTo returns metres, so dividing by 1000 gives kilometres: 2534.7 m becomes 2.5347
        // km, which the format below turns into "2.5".
        float actualDistance = ((currentLoc.distanceTo(businessLoc) / 1000));
        Logger.debug("Alternate Distance", actualDistance + " km");

        // String.format uses the default locale, so the decimal separator may be a comma; this
        // same text is both displayed and stored.
        String dist = String.format("%.1f", (actualDistance));

        Logger.debug("Current Distance", "" + dist);

        // Distance is shown and saved only when a latitude was read, and emptied otherwise. On
        // every such bind the stored row gets the device coordinates and the same rounded text
        // shown on screen.
        if (latitude != 0) {
            holder.distanceView.setVisibility(View.VISIBLE);
            holder.distanceView.setText(dist + " km");

            // countUpdate is the value returned by updateBusinessLocation and is only logged.
            int countUpdate = this.database.updateBusinessLocation(business.getBusinessId(), String.valueOf(latitude), String.valueOf(longitude), dist);
            Logger.debug(tag, "@fetch-- countUpdate: " + countUpdate);
        } else {
            holder.distanceView.setText("");
        }

    }

    @Override
    public BusinessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot set to false, because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_place, parent, false);

        return new BusinessViewHolder(view);
    }

}
