/*
 * Renders event cards from Place objects. A stored date string is split into separate day and
 * month labels, and a banner image is loaded. onBindViewHolder fills card_view_event. Tapping a
 * card sends an analytics event labelled with the place title and opens SingleEvent with the place
 * id. clearItems empties the shared list and tells RecyclerView how many rows were removed.
 */
package com.fendabex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fendabex.R;
import com.fendabex.SingleEvent;
import com.fendabex.app.MyApplication;
import com.fendabex.image.ImageLoader;
import com.fendabex.model.Place;
import com.fendabex.notification.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Binds Place items as event cards. The date comes from getAddress(), the time from getPhone2(),
 * the venue from getHours() and the event name from getBranchName().
 */
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {

    private Context context;
    /**
     * This is the caller's list itself, not a copy, so clearItems empties it for the caller as
     * well.
     */
    private List<Place> events;

    private ImageLoader imageLoader;

    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView dayView, monthView, timeView, locationView, eventView;
        ImageView bannerView;

        public EventViewHolder(View view) {
            super(view);
            // The whole card is clickable, and the holder handles its own click.
            view.setOnClickListener(this);

            dayView = view.findViewById(R.id.textViewDay);
            monthView = view.findViewById(R.id.textViewMonth);
            timeView = view.findViewById(R.id.textViewTime);
            locationView = view.findViewById(R.id.textViewLocation);
            eventView = view.findViewById(R.id.textViewEvent);
            bannerView = view.findViewById(R.id.banner);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so the id matches the row's current place in the
            // list rather than where it was when bound.
            Place place = events.get(getAdapterPosition());
            // selected event

            //Analytics
            MyApplication application = (MyApplication) context.getApplicationContext();
            Tracker tracker = application.getTracker();
            HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
            hitBuilder.setCategory("Event");
            hitBuilder.setAction("Views");
            hitBuilder.setLabel(place.getTitle());
            tracker.send(hitBuilder.build());

            Intent intent = new Intent(view.getContext(), SingleEvent.class);
            // SingleEvent reads the id under the "event_id" key.
            intent.putExtra("event_id", place.getPlaceId());
            context.startActivity(intent);
        }
    }

    public EventAdapter(Context context, List<Place> events) {
        this.context = context;
        this.events = events;
        this.imageLoader = new ImageLoader(context);
    }

    public void clearItems() {
        // The size must be captured before clear(), because afterwards it is 0 and the removal
        // notice would cover no rows.
        int count = events.size();
        events.clear();
        notifyItemRangeRemoved(0, count);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @SuppressWarnings("deprecation")

    public String formatDay(String input) throws ParseException {
        // Input must match "dd MMMM, yyyy": a two-digit day, a full month name read in the default
        // locale, a comma, then the year. Only the day of the month comes back, as two digits.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMMM, yyyy");
        Date date = inputFormat.parse(input);

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd");

        return outputFormat.format(date);
    }

    /**
     * Uses the same input pattern as formatDay but returns the short month name in the default
     * locale.
     */
    public String formatMonth(String input) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMMM, yyyy");
        Date date = inputFormat.parse(input);

        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM");

        return outputFormat.format(date);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        final Place place = events.get(position);
        // The date string is parsed twice, once per field. If it fails to parse, both the day and
        // month views are emptied.
        try {
            String day = formatDay(place.getAddress());
            String month = formatMonth(place.getAddress());
            holder.dayView.setText(day);
            holder.monthView.setText(month);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.dayView.setText("");
            holder.monthView.setText("");
        }

        // Time, venue and name are set outside the date try block, so they are filled in even when
        // the date fails to parse.
        holder.timeView.setText(place.getPhone2());
        holder.locationView.setText(place.getHours());
        holder.eventView.setText(place.getBranchName());

        // Image errors are only logged, and the text fields above are already set.
        try {
            imageLoader.displayImage(place.getImage(), holder.bannerView);
        } catch (Exception ex) {
            Logger.error("Error ", ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_event, parent, false);

        return new EventViewHolder(v);
    }
}
