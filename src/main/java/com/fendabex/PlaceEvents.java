/*
 * Reuses PlaceOffers's whole screen setup, swapping in the event query, title and empty message
 * through its three overridable hooks.
 */
package com.fendabex;

import androidx.recyclerview.widget.RecyclerView;

import com.fendabex.adapter.EventAdapter;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Place;

import java.util.List;

/**
 * Lists the upcoming events of the place named by the "place_id" extra, as PlaceOffers does its
 * offers.
 */
public class PlaceEvents extends PlaceOffers {

    @Override
    protected String screenName() {
        return "Place Events";
    }

    @Override
    protected String emptyMessage() {
        return "There are no upcoming events at this place";
    }

    @Override
    protected RecyclerView.Adapter<?> loadItems(DatabaseHelper database) {
        // placeId has already been read by the parent's onCreate before it calls loadItems.
        List<Place> events = database.loadEventsByBusiness(placeId);
        return events.isEmpty() ? null : new EventAdapter(this, events);
    }
}
