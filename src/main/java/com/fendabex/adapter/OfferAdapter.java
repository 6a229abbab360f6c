/*
 * Shows offer cards with title and price, business or branch name, discount, expiry date, points,
 * redeem count, a logo and a banner. Each bind looks up the offer's branch rows in the local
 * database with DatabaseHelper.loadBranches and uses them to override the place label. Tapping a
 * card sends an analytics event and opens SingleOffer with the offer id. clearItems empties the
 * caller's list and reports the removed range to RecyclerView.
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fendabex.R;
import com.fendabex.SingleOffer;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.image.ImageLoader;
import com.fendabex.model.Business;
import com.fendabex.model.Offer;
import com.fendabex.notification.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

    private Context context;
    private List<Offer> offers;

    private ImageLoader imageLoader;

    /**
     * Reassigned on every bind rather than once in the constructor; only onBindViewHolder uses it.
     */
    private DatabaseHelper branchStore;

    public class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView, discountView, placeView, expireDateView, pointsView, redeemsView;
        ImageView logoView, bannerView;

        public OfferViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            titleView = view.findViewById(R.id.textViewTitle);
            discountView = view.findViewById(R.id.textViewDiscount);
            placeView = view.findViewById(R.id.textViewPlace);
            expireDateView = view.findViewById(R.id.textViewExpireDate);
            pointsView = view.findViewById(R.id.textViewPoints);
            redeemsView = view.findViewById(R.id.textViewRedeems);
            logoView = view.findViewById(R.id.logo);
            bannerView = view.findViewById(R.id.banner);
        }

        @Override
        public void onClick(View view) {
            Offer offer = offers.get(getAdapterPosition());
            // selected offer

            //Analytics
            MyApplication application = (MyApplication) context.getApplicationContext();
            Tracker tracker = application.getTracker();
            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
            hitBuilder.setCategory("Offer");
            hitBuilder.setAction("Views");
            hitBuilder.setLabel(offer.getOfferTitle());
            tracker.send(hitBuilder.build());

            Intent intent = new Intent(view.getContext(), SingleOffer.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
            // Activity, such as the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // SingleOffer reads the id under the "offer_id" key.
            intent.putExtra("offer_id", offer.getOfferId());
            context.startActivity(intent);
        }
    }

    public OfferAdapter(Context context, List<Offer> offers) {
        this.context = context;
        this.offers = offers;
        this.imageLoader = new ImageLoader(context);
    }

    public void clearItems() {
        // Captured before clear(), after which size() is 0 and the notice would cover no rows.
        int count = offers.size();
        offers.clear();
        notifyItemRangeRemoved(0, count);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    @SuppressWarnings("deprecation")
    public String formatDate(String input) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMMM, yyyy");
        Date date = inputFormat.parse(input);

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM, yyyy");

        return outputFormat.format(date);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        // A new DatabaseHelper on the application context is built on each bind.
        this.branchStore = new DatabaseHelper(context.getApplicationContext());

        final Offer offer = offers.get(position);
        String redeemCount = offer.getRedeemCount();
        Log.d("Offer Redeems ", redeemCount + "");

        // Example: a title "Lunch" and a price "500" give "Lunch for 500 Ksh.".
        holder.titleView.setText(offer.getOfferTitle() + " for " + offer.getPrice() + " Ksh.");

        // The business name is only a default, because the branch loop below overwrites it.
        holder.placeView.setText(offer.getBusinessName());
        holder.discountView.setText("Discount : " + offer.getDiscount());
        // This raw value is replaced further down by the reformatted date, or by null when parsing
        // fails.
        holder.expireDateView.setText(offer.getExpireDate());
        holder.pointsView.setText(offer.getPoints());

        holder.redeemsView.setText("Redeems : " + redeemCount);

        String branchId = offer.getBranchId();
        Log.d("Offer Branch ", branchId + "");

        // Each branch found replaces the place text in turn. With several branches the last one in
        // the returned list is shown, and with none the business name stays.
        List<Business> branches = this.branchStore.loadBranches(branchId);
        for (Business branch : branches) {
            Log.d("Branch Title", branch.getBusinessName() + "");
            Log.d("Branch Location", branch.getLocation() + "");
            Log.d("Branch Information", branch.getInfo() + "");
            Log.d("Branch Number", branch.getPhonenumber() + "");

            Log.d("Branch Information", branch.getInfo() + "");
            Log.d("Branch Number", branch.getPhonenumber() + "");

            holder.placeView.setText(branch.getBusinessName());
        }

        // Left null on a parse failure, and a TextView shows null as empty, so an unparsable
        // expiry date leaves the label blank.
        String date = null;
        try {
            date = formatDate(offer.getExpireDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.expireDateView.setText(date);

        // Both images share one try block: if loading the logo throws, the banner is not requested
        // on this bind.
        try {
            imageLoader.displayImage(offer.getPlaceLogo(), holder.logoView);
            imageLoader.displayImage(offer.getImage(), holder.bannerView);
        } catch (Exception ex) {
            Logger.error("Error ", ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_offer, parent, false);

        return new OfferViewHolder(v);
    }
}
