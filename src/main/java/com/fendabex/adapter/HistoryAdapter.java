/*
 * Lists points-history entries stored in Category objects, each with a signed point amount, a
 * reformatted date and a logo. getImage() carries the entry type, getTitle() the point amount,
 * getName() and getColor() the title and location texts, getDescription() the date and getIcon()
 * the logo URL. Tapping a card only sends an analytics event and opens no screen.
 */
package com.fendabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fendabex.R;
import com.fendabex.app.MyApplication;
import com.fendabex.image.ImageLoader;
import com.fendabex.model.Category;
import com.fendabex.notification.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private Context context;
    /**
     * Held by reference, and RecyclerView positions index straight into it.
     */
    private List<Category> history;

    private ImageLoader imageLoader;

    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView, locationView, pointsView, dateView;
        public ImageView logoView;

        public HistoryViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            titleView = view.findViewById(R.id.textViewTitle);
            locationView = view.findViewById(R.id.textViewLocation);
            pointsView = view.findViewById(R.id.textViewPoints);
            dateView = view.findViewById(R.id.textViewDate);
            logoView = view.findViewById(R.id.logo);
        }

        @Override
        public void onClick(View view) {
            Category category = history.get(getAdapterPosition());
            // selected category

            //Analytics
            MyApplication application = (MyApplication) context.getApplicationContext();
            Tracker tracker = application.getTracker();
            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
            hitBuilder.setCategory("History");
            hitBuilder.setAction("Views");
            // The analytics label is getTitle(), which this adapter also uses as the point amount.
            hitBuilder.setLabel(category.getTitle());
            tracker.send(hitBuilder.build());
        }
    }

    public HistoryAdapter(Context context, List<Category> history) {
        this.context = context;
        this.history = history;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    @SuppressWarnings("deprecation")
    public String formatDate(String input) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = inputFormat.parse(input);

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM, yyyy");

        return outputFormat.format(date);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        final Category category = history.get(position);
        String points = "";
        String type = category.getImage();
        // Only a type of exactly "redeem" gets a minus sign, and every other type gets a plus.
        // Example: with a title of "50", type "redeem" shows "-50" and any other type shows "+50".
        if (type.matches("redeem")) {
            points = "-" + category.getTitle();
        } else {
            points = "+" + category.getTitle();
        }
        holder.titleView.setText(category.getName());
        holder.locationView.setText(category.getColor());
        holder.pointsView.setText(points);

        // parse the date
        String date = null;

        try {
            date = formatDate(category.getDescription());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.dateView.setText(date);

        try {
            // Image errors are logged and swallowed so the bind still completes.
            imageLoader.displayImage(category.getIcon(), holder.logoView);
        } catch (Exception ex) {
            Logger.error("Error ", ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_history, parent, false);

        return new HistoryViewHolder(v);
    }
}
