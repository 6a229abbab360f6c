/*
 * Lists redeemable rewards as cards showing title, required points, a message and an image.
 * Tapping a card compares the client's points with the points the offer requires. If the client
 * has enough, it sends an analytics event and opens QRCode with the place id, offer id, points and
 * a push type. Otherwise it shows the no_enough_points message in a Snackbar. Binding only sets
 * text and the image; all the point logic runs at click time.
 */
package com.fendabex.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.fendabex.QRCode;
import com.fendabex.R;
import com.fendabex.app.MyApplication;
import com.fendabex.app.StringUtils;
import com.fendabex.image.ImageLoader;
import com.fendabex.model.Offer;
import com.fendabex.notification.Logger;

import java.util.List;

public class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.RewardViewHolder> {

    /**
     * Tag for the debug logs in the click handler and in bind.
     */
    private String tag = RewardAdapter.class.getSimpleName();

    private Context context;
    private List<Offer> rewards;

    private ImageLoader imageLoader;

    public class RewardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView, pointsView, messageView;
        public ImageView logoView;

        public RewardViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            titleView = view.findViewById(R.id.textViewTitle);
            pointsView = view.findViewById(R.id.textViewPoints);
            messageView = view.findViewById(R.id.textViewMessage);
            logoView = view.findViewById(R.id.logo);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition drives the lookup, and the adapter position is logged next to it
            // for comparison.
            int selectedPosition = getLayoutPosition();
            Offer offer = rewards.get(selectedPosition);

            Logger.debug(tag, "@selectedPosition -> " + selectedPosition);
            Logger.debug(tag, "@selectedPosition - -> " + getAdapterPosition());
            Logger.debug(tag, "@selectedPosition offers - -> " + offer);

            // Stays 0 when StringUtils.isNullOrEmpty flags the offer's points, so an offer without
            // a points value never blocks redemption.
            int requiredPoints = 0;

            if (!StringUtils.isNullOrEmpty(offer.getPoints())){
                requiredPoints = Integer.parseInt(offer.getPoints());
            }

            // getClientPoints must be an integer string, because it is parsed with no check and
            // parseInt throws NumberFormatException otherwise. Example: client "120" against
            // points "100" opens QRCode, and against "150" it shows the Snackbar; equal values
            // pass.
            if (Integer.parseInt(offer.getClientPoints()) >= requiredPoints) {
                // selected reward

                //Analytics
                MyApplication application = (MyApplication) context.getApplicationContext();
                Tracker tracker = application.getTracker();
                HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
                hitBuilder.setCategory("Redeems");
                hitBuilder.setAction("Views");
                hitBuilder.setLabel(offer.getBusinessName());
                tracker.send(hitBuilder.build());

                Intent intent = new Intent(view.getContext(), QRCode.class);
                // NEW_TASK allows the activity to start from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("place_id", offer.getPlaceId());
                intent.putExtra("offer_id", offer.getOfferId());
                // Points are passed as the original string, not the parsed int.
                intent.putExtra("points", offer.getPoints());
                intent.putExtra("push_type", "2");
                context.startActivity(intent);
            } else {
                Snackbar snackbar = Snackbar.make(view, R.string.no_enough_points, Snackbar.LENGTH_LONG);
                // Get the Snackbar's View
                View snackbarView = snackbar.getView();

                // Set the Snackbar's background color to green
                snackbarView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.green_color));

                // Show the snackbar
                snackbar.show();
            }
        }
    }

    public RewardAdapter(Context context, List<Offer> rewards) {
        this.context = context;
        this.rewards = rewards;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        Offer offer = this.rewards.get(position);

        holder.titleView.setText(offer.getOfferTitle());

        holder.pointsView.setText(offer.getPoints());
        holder.messageView.setText(offer.getMessage());

        // Logs the Offer object itself, so the output is whatever its toString() produces.
        Log.d(tag, "@Business:: " + this.rewards.get(position));

        // Image errors are logged and swallowed, leaving the texts already set.
        try {
            imageLoader.displayImage(offer.getImage(), holder.logoView);
        } catch (Exception ex) {
            Logger.error("Error ", ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_reward, parent, false);

        return new RewardViewHolder(v);
    }
}
