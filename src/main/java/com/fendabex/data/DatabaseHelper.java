/*
 * Keeps a local SQLite cache of businesses, their branches, offers, redeemable rewards, events and
 * a points history, and converts rows to and from the Business, Offer, Place and Category models.
 * Insert methods copy model getters into ContentValues. Load methods run a raw SELECT, walk the
 * cursor from first row to last and build one model per row, often joining the business table to
 * add its name, location and logo. Offer and event queries share a startTime fixed when the helper
 * is built, and some offer queries also use the weekday column chosen by currentDayName. Most
 * methods catch exceptions into a log entry, so callers get an empty or partial list instead of an
 * error.
 */
package com.fendabex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendabex.model.Business;
import com.fendabex.model.Category;
import com.fendabex.model.Offer;
import com.fendabex.model.Place;
import com.fendabex.notification.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
* database helper class in charge of custom get, insert, update and delete methods in the Sqlite
* databases. this class extends SQLiteOpenHelper to provide database query, creation, and upgrade methods.
 */

public class DatabaseHelper extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 3;
    // Database Name
    private static final String DATABASE_NAME = "fendabex";

    /**
     * getSimpleName gives "DatabaseHelper", the tag on every debug line here; the error lines use
     * the fixed tags "error" and "problem" instead.
     */
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * The null argument selects the default cursor factory. SQLiteOpenHelper compares
     * DATABASE_VERSION with the version stored in the file on first access, and calls onCreate for
     * a new file or onUpgrade for a lower stored version.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Seconds since the epoch, fixed once when this helper is constructed; the integer division
     * drops the milliseconds, so 12,345,678 ms gives 12345. Every offer and event query that
     * filters on time reuses this value, so a helper kept alive for a long time keeps comparing
     * against its own creation moment rather than the current time.
     */
    private Long startTimeSeconds = System.currentTimeMillis() / 1000;
    /**
     * Text form of startTimeSeconds, concatenated into the SQL as a quoted literal, for example
     * timestamp > '12345'. It must stay declared after startTimeSeconds, because instance field
     * initializers run in textual order and this one reads that value.
     */
    private String startTime = startTimeSeconds.toString();



    /**
     * Rewrites the coordinates and distance of the business whose business_id matches and returns
     * the number of rows changed. Since business_id is the primary key, the result is 0 for an
     * unknown id and 1 otherwise. There is no try block, so a database error reaches the caller.
     */
    public int updateBusinessLocation(String id, String lat, String lng, String location_distance) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // lat, lng and location_distance arrive as strings but land in DOUBLE columns, where
        // SQLite's REAL affinity converts numeric text such as "2.5" to a number. That keeps the
        // later getDouble reads, and the ORDER BY location_distance in loadBusinesses, numeric.
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("location_distance", location_distance);
        Logger.debug(TAG,"@fetchUpdate "+ " lat: " + lat + " lng: " + lng + " distance: " + location_distance);
        // updating row
        return db.update("business", values, "business_id=?", new String[]{String.valueOf(id)});
    }

    // Lower-case English weekday name, matching the day columns of the offers table
    public String currentDayName() {
        // "EEEE" with Locale.ENGLISH yields the full English weekday name whatever the device
        // language is, e.g. "Tuesday", which becomes "tuesday" below. Callers splice the result
        // into SQL as a column name, so a name in another language would refer to a column that
        // does not exist.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        Date d = new Date();
        String dayOfTheWeek = sdf.format(d);
        return dayOfTheWeek.toLowerCase(Locale.ENGLISH);
    }

    /**
     * Returns every offer joined with its business, or only one business's offers when business_id
     * is non-empty; the empty string is the switch for "all". Unlike loadOffersByCategory and
     * loadOffersForBusiness, this method applies neither the startTime cut-off nor the weekday
     * flag. A null business_id throws at the equals check inside the try, which is logged, and an
     * empty list is returned.
     */
    public List<Offer> loadOffers(String business_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        List<Offer> offerList = new ArrayList<Offer>();

        try {
            String selectQuery;
            String[] selectionArgs;
            if (business_id.equals("")) {
                // favourite exists only in the business table, so offers of businesses flagged 1
                // sort ahead of the rest, and within each group the highest offer_id comes first.
                selectQuery = "SELECT * FROM offers " + "INNER JOIN business ON business.business_id=offers.business_id ORDER BY favourite DESC, offer_id DESC";
                selectionArgs = null;
            } else {
                selectQuery = "SELECT * FROM offers " + "INNER JOIN business ON business.business_id=offers.business_id WHERE offers.business_id=? ORDER BY favourite DESC, offer_id DESC";
                // The id is bound to the ? placeholder instead of being concatenated into the
                // query text.
                selectionArgs = new String[]{business_id};
            }
            Logger.debug(TAG,"@query: " +  selectQuery);
            Cursor c = db.rawQuery(selectQuery, selectionArgs);

            // looping through all rows and adding to list
            System.out.println("Count=" + c.getCount());

            // moveToFirst returns false on an empty result, so the do-while body only runs when
            // there is at least one row. It then builds one Offer per row until moveToNext moves
            // past the last row.
            if (c.moveToFirst()) {
                do {
                    Offer offer = new Offer();
                    offer.setOfferId(c.getString(c.getColumnIndex("offer_id")));
                    // business_id exists in both joined tables. The join condition makes the two
                    // copies equal, so whichever one getColumnIndex picks, the value is the
                    // offer's business.
                    offer.setPlaceId(c.getString(c.getColumnIndex("business_id")));
                    offer.setBranchId(c.getString(c.getColumnIndex("branch_id")));
                    offer.setOfferTitle(c.getString(c.getColumnIndex("title")));
                    offer.setPrice(c.getString(c.getColumnIndex("offer_price")));
                    offer.setDiscount(c.getString(c.getColumnIndex("offer_discount")));
                    offer.setMessage(c.getString(c.getColumnIndex("message")));
                    offer.setCategory(c.getString(c.getColumnIndex("offer_category")));
                    offer.setExpireDate(c.getString(c.getColumnIndex("expire")));
                    offer.setPoints(c.getString(c.getColumnIndex("offer_points")));
                    offer.setRedeemCount(c.getString(c.getColumnIndex("offers_redeemed")));
                    offer.setImage(c.getString(c.getColumnIndex("offer_image")));
                    // name, location, logo and favourite exist only in the business table, so
                    // these reads take the joined business's values rather than anything stored
                    // with the offer.
                    offer.setBusinessName(c.getString(c.getColumnIndex("name")));
                    offer.setLocation(c.getString(c.getColumnIndex("location")));
                    offer.setPlaceLogo(c.getString(c.getColumnIndex("logo")));
                    offer.setFavourite(c.getString(c.getColumnIndex("favourite")));
                    offerList.add(offer);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            // Only the exception's text is logged. The method still returns the list, which is
            // empty or holds the rows added before the failure.
            Logger.error("error", "" + e);
        }
        return offerList;
    }

    /**
     * Offers of one category that are valid today and timestamped after startTime, optionally
     * narrowed to one business. Example: with category "food", an empty business_id and a
     * Wednesday, the filter is offer_category='food' (bound), timestamp > startTime, and
     * wednesday='1'. Results run from the highest offer_id down.
     */
    public List<Offer> loadOffersByCategory(String category, String business_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        List<Offer> offerList = new ArrayList<Offer>();

        try {
            String selectQuery;
            String[] selectionArgs;
            if (business_id.equals("")) {
                // currentDayName() is inserted as a column name, so the test reads that day's flag
                // column, one of the seven written by insertOffer. A row counts as valid today
                // only when that column holds exactly '1'.
                selectQuery = "SELECT * FROM offers " + "INNER JOIN business ON business.business_id=offers.business_id WHERE offers.offer_category=? AND " + "timestamp > '" + startTime + "' AND " + currentDayName() + "='1' ORDER BY offer_id DESC, favourite ASC";
                selectionArgs = new String[]{category};
            } else {
                // There are two placeholders, so the argument array must keep this order: category
                // binds first, business_id second.
                selectQuery = "SELECT * FROM offers " + "INNER JOIN business ON business.business_id=offers.business_id WHERE offers.offer_category=? AND " + "timestamp > '" + startTime + "' AND " + currentDayName() + "='1' AND offers.business_id=? ORDER BY offer_id DESC, favourite ASC";
                selectionArgs = new String[]{category, business_id};
            }
            Logger.debug(TAG,"@query: " +  selectQuery);
            Cursor c = db.rawQuery(selectQuery, selectionArgs);

            // looping through all rows and adding to list
            System.out.println("Count=" + c.getCount());

            if (c.moveToFirst()) {
                do {
                    Offer offer = new Offer();
                    offer.setOfferId(c.getString(c.getColumnIndex("offer_id")));
                    offer.setPlaceId(c.getString(c.getColumnIndex("business_id")));
                    offer.setOfferTitle(c.getString(c.getColumnIndex("title")));
                    offer.setPrice(c.getString(c.getColumnIndex("offer_price")));
                    offer.setDiscount(c.getString(c.getColumnIndex("offer_discount")));
                    offer.setMessage(c.getString(c.getColumnIndex("message")));
                    offer.setCategory(c.getString(c.getColumnIndex("offer_category")));
                    offer.setExpireDate(c.getString(c.getColumnIndex("expire")));
                    offer.setPoints(c.getString(c.getColumnIndex("offer_points")));
                    offer.setRedeemCount(c.getString(c.getColumnIndex("offers_redeemed")));
                    offer.setImage(c.getString(c.getColumnIndex("offer_image")));
                    offer.setBusinessName(c.getString(c.getColumnIndex("name")));
                    offer.setLocation(c.getString(c.getColumnIndex("location")));
                    offer.setPlaceLogo(c.getString(c.getColumnIndex("logo")));
                    offer.setBranchId(c.getString(c.getColumnIndex("branch_id")));
                    offer.setFavourite(c.getString(c.getColumnIndex("favourite")));
                    offerList.add(offer);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            Logger.error("error", "" + e);
        }
        return offerList;
    }


    // Inserting branch
    public void insertBranch(Business branch) {
        // Copies a Business model into a branch row. The database is opened before the try, so a
        // failure to open reaches the caller, while errors in building or inserting the row are
        // logged. SQLiteDatabase.insert reports constraint failures, such as a repeated branch_id
        // or a null in a NOT NULL column, by returning -1 instead of throwing. Such rows are
        // skipped and the debug line below still prints.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // branch_id is the table's integer primary key and identifies the row; business_id
            // holds the parent business's id as text.
            values.put("branch_id", branch.getBranchId()); // Branch ID
            values.put("business_id", branch.getBusinessId()); // Business ID
            values.put("name", branch.getBusinessName()); // Name
            values.put("location", branch.getLocation()); // Location
            values.put("open_hours", branch.getOpenHours()); // OpenHours
            values.put("info", branch.getInfo()); // Info
            values.put("number", branch.getPhonenumber()); // Number
            values.put("lat", branch.getLat());
            values.put("lng", branch.getLng());


            // Inserting Row
            db.insert("branch", null, values);
            db.close(); // Closing database connection
            Logger.debug(TAG,"Branch inserted into sqlite: " + values.toString());

        } catch (Exception e) {
            Logger.error("problem", "" + e);
        }
    }

    // Inserting event
    public void insertEvent(Place event) {
        // Maps a Place onto an events row with its own field pairings: getAddress fills
        // event_date, getHours fills location, getPhone2 fills event_time, getTitle fills
        // event_category, getDescription fills charge and getDistance fills timestamp. The event
        // loaders read most of these back through the matching setters, for example setAddress
        // from event_date and setHours from location. details is written from getInfo and read
        // back into setPhone.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("event_id", event.getPlaceId()); // Event ID
            values.put("business_id", event.getBranchId()); // Business ID
            values.put("name", event.getBranchName()); // Event Name
            values.put("event_date", event.getAddress()); // Events Date
            values.put("location", event.getHours()); // Event Location
            values.put("event_time", event.getPhone2()); // Event Time
            values.put("event_category", event.getTitle()); // Event Category
            values.put("event_image", event.getImage()); // Event Image
            values.put("details", event.getInfo()); // Event Details
            values.put("charge", event.getDescription()); // Event Charge
            values.put("lat", event.getLat()); // Latitude
            values.put("lng", event.getLng()); // Longitude
            // timestamp is the column that the event queries compare with startTime, so this value
            // decides whether the event is listed at all.
            values.put("timestamp", event.getDistance()); // Timestamp


            // Inserting Row
            db.insert("events", null, values);
            db.close(); // Closing database connection
            Logger.debug(TAG,"Event inserted into sqlite: " + values.toString());

        } catch (Exception e) {
            Logger.error("problem", "" + e);
        }
    }

    // Inserting history transaction
    public void insertHistory(Category transaction) {
        // Stores one history entry taken from a Category model: getId becomes business_id,
        // getImage history_type, getTitle history_point and getDescription history_date.
        // history_id is left out, so SQLite assigns the next integer primary key. loadHistory
        // reads these columns back through the same setters.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("business_id", transaction.getId()); // Business ID
            values.put("history_type", transaction.getImage()); // History Type
            values.put("history_point", transaction.getTitle()); // History Points
            values.put("history_date", transaction.getDescription()); // History Date



            // Inserting Row
            db.insert("history", null, values);
            db.close(); // Closing database connection
            Logger.debug(TAG,"Transaction inserted into sqlite: " + values.toString());

        } catch (Exception e) {
            Logger.error("problem", "" + e);
        }
    }

    // Inserting offer
    public void insertOffer(Offer offer) {
        // Writes one offer with a validity flag in each of the seven weekday columns.
        // loadOffersByCategory and loadOffersForBusiness match today's column against '1', so they
        // list an offer only on days whose getter returned "1". The timestamp written here is what
        // those two queries compare with startTime. A repeated offer_id makes insert return -1,
        // and the existing row stays unchanged.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("offer_id", offer.getOfferId()); // SingleOffer ID
            values.put("business_id", offer.getPlaceId()); // Business ID
            values.put("branch_id", offer.getBranchId()); // Branch ID
            values.put("title", offer.getOfferTitle()); // SingleOffer Title
            values.put("message", offer.getMessage()); // Offer Details
            values.put("offer_category", offer.getCategory()); // Category
            values.put("offer_price", offer.getPrice()); // SingleOffer Price
            values.put("expire", offer.getExpireDate()); // Offer Expiring Date
            values.put("timestamp", offer.getTimestamp()); // Timestamp
            values.put("offer_points", offer.getPoints()); // Offer Points
            values.put("offers_redeemed", offer.getRedeemCount()); // Redeems
            values.put("offer_image", offer.getImage()); // SingleOffer Image
            values.put("offer_discount", offer.getDiscount()); // SingleOffer Discount
            values.put("monday", offer.getMonday()); // Valid on Monday
            values.put("tuesday", offer.getTuesday()); // Valid on Tuesday
            values.put("wednesday", offer.getWednesday()); // Valid on Wednesday
            values.put("thursday", offer.getThursday()); // Valid on Thursday
            values.put("friday", offer.getFriday()); // Valid on Friday
            values.put("saturday", offer.getSaturday()); // Valid on Saturday
            values.put("sunday", offer.getSunday()); // Valid on Sunday


            // Inserting Row
            db.insert("offers", null, values);
            db.close(); // Closing database connection
            Logger.debug(TAG,"SingleOffer inserted into sqlite: " + values.toString());

        } catch (Exception e) {
            Logger.error("problem", "" + e);
        }
    }

    // Getting Businesses
    public List<Business> loadBusinesses(String business_id) {
        // Loads all businesses, or the one matching a non-empty business_id, with the largest
        // location_distance first. Because business_id is the primary key, the filtered form
        // returns at most one element. A null id throws at equals inside the try, and an empty
        // list is returned.
        SQLiteDatabase db = this.getReadableDatabase();

        List<Business> businessList = new ArrayList<Business>();

        try {
            String selectQuery;
            String[] selectionArgs;
            if (business_id.equals("")) {
                selectQuery = "SELECT * FROM business ORDER BY location_distance DESC";
                selectionArgs = null;

            } else {
                selectQuery = "SELECT * FROM business WHERE business_id=? ORDER BY location_distance DESC";
                selectionArgs = new String[]{business_id};

            }
            Logger.debug(TAG,"@query: " +  selectQuery);
            Cursor c = db.rawQuery(selectQuery, selectionArgs);

            // looping through all rows and adding to list
            System.out.println("Count=" + c.getCount());

            if (c.moveToFirst()) {
                do {
                    Business business = new Business();
                    business.setBusinessId(c.getString(c.getColumnIndex("business_id")));
                    business.setBusinessName(c.getString(c.getColumnIndex("name")));
                    business.setLocation(c.getString(c.getColumnIndex("location")));
                    business.setOpenHours(c.getString(c.getColumnIndex("open_hours")));
                    business.setInfo(c.getString(c.getColumnIndex("info")));
                    business.setPhonenumber(c.getString(c.getColumnIndex("number")));
                    business.setWebsite(c.getString(c.getColumnIndex("website")));
                    // lat and lng are each read twice: as doubles for setLat and setLng, and again
                    // as strings for setLocationLat and setLocationLong. The model therefore
                    // carries both forms of the same column.
                    business.setLat(c.getDouble(c.getColumnIndex("lat")));
                    business.setLng(c.getDouble(c.getColumnIndex("lng")));
                    business.setImage(c.getString(c.getColumnIndex("logo")));
                    business.setFavourite(c.getString(c.getColumnIndex("favourite")));
                    business.setLocationLat(c.getString(c.getColumnIndex("lat")));
                    business.setLocationLong(c.getString(c.getColumnIndex("lng")));
                    // A business whose distance was never set holds the column default 0, so it
                    // sorts after every business with a positive distance under the descending
                    // order.
                    business.setLocationDistance(c.getString(c.getColumnIndex("location_distance")));
                    business.setPoint(c.getString(c.getColumnIndex("points")));
                    Logger.debug(TAG,"@fetchedData business" +  business.toString());
                    businessList.add(business);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            Logger.error("error", "" + e);
        }
        return businessList;
    }

    // Getting Branch
    public List<Business> loadBranches(String branch_id) {
        // Returns the branch rows with this branch_id. branch_id is the primary key, so the list
        // holds zero or one element. Website, logo, favourite and points are not read, because the
        // branch table has no such columns.
        SQLiteDatabase db = this.getReadableDatabase();

        List<Business> branchList = new ArrayList<Business>();

        try {
            String selectQuery;

            selectQuery = "SELECT * FROM branch WHERE branch_id=? ";

            Logger.debug(TAG,"@query: @query: " +  selectQuery);
            Cursor c = db.rawQuery(selectQuery, new String[]{branch_id});

            // looping through all rows and adding to list
            System.out.println("Count=" + c.getCount());

            if (c.moveToFirst()) {
                do {
                    Business branch = new Business();
                    branch.setBusinessId(c.getString(c.getColumnIndex("business_id")));
                    branch.setBusinessName(c.getString(c.getColumnIndex("name")));
                    branch.setLocation(c.getString(c.getColumnIndex("location")));
                    branch.setOpenHours(c.getString(c.getColumnIndex("open_hours")));
                    branch.setInfo(c.getString(c.getColumnIndex("info")));
                    branch.setPhonenumber(c.getString(c.getColumnIndex("number")));
                    branch.setLat(c.getDouble(c.getColumnIndex("lat")));
                    branch.setLng(c.getDouble(c.getColumnIndex("lng")));
                    branchList.add(branch);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            Logger.error("error", "" + e);
        }
        return branchList;
    }

    // Getting Favourites
    public List<Business> loadFavourites() {
        // The favourite column has integer affinity, so SQLite converts the text literal '1' to
        // the number 1 before comparing. A "1" string written by setFavourite is also stored as
        // the integer 1, so those rows match.
        SQLiteDatabase db = this.getReadableDatabase();

        List<Business> businessList = new ArrayList<Business>();

        try {
            String selectQuery;
            selectQuery = "SELECT * FROM business WHERE favourite= '1'";
            Logger.debug(TAG,"@query: " +  selectQuery);
            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            System.out.println("Count=" + c.getCount());

            if (c.moveToFirst()) {
                do {
                    Business business = new Business();
                    business.setBusinessId(c.getString(c.getColumnIndex("business_id")));
                    business.setBusinessName(c.getString(c.getColumnIndex("name")));
                    business.setLocation(c.getString(c.getColumnIndex("location")));
                    business.setOpenHours(c.getString(c.getColumnIndex("open_hours")));
                    business.setInfo(c.getString(c.getColumnIndex("info")));
                    business.setPhonenumber(c.getString(c.getColumnIndex("number")));
                    business.setWebsite(c.getString(c.getColumnIndex("website")));
                    business.setLat(c.getDouble(c.getColumnIndex("lat")));
                    business.setLng(c.getDouble(c.getColumnIndex("lng")));
                    business.setImage(c.getString(c.getColumnIndex("logo")));
                    business.setFavourite(c.getString(c.getColumnIndex("favourite")));
                    businessList.add(business);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            Logger.error("error", "" + e);
        }
        return businessList;
    }

    // Updating favourite
    public boolean setFavourite(String business_id, String favourite) {
        // Sets the favourite flag of one business and returns true only when a row changed, so
        // false means no business has that id. String.valueOf on a null id yields the text "null",
        // which matches no integer key, so the method returns false instead of throwing.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("favourite", favourite);
        return (db.update("business", values, "business_id=?", new String[]{String.valueOf(business_id)}) > 0);

    }

    // Inserting Business
    public void insertBusiness(Business business) {
        // Writes a full business row, including favourite and points taken from the model. Values
        // changed later by setFavourite or setPoints last only until clearBusinesses runs and the
        // row is inserted again from a model. A repeated business_id makes insert return -1 and
        // leaves the existing row as it was.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("business_id", business.getBusinessId()); // ID
            values.put("name", business.getBusinessName()); // Name
            values.put("location", business.getLocation()); // Location
            values.put("open_hours", business.getOpenHours()); // OpenHours
            values.put("info", business.getInfo()); // Info
            values.put("logo", business.getImage()); // Image
            values.put("number", business.getPhonenumber()); // Number
            values.put("website", business.getWebsite()); // Website
            values.put("points", business.getPoint()); // Points
            values.put("favourite", business.getFavourite()); // Favourite
            values.put("lat", business.getLat());
            values.put("lng", business.getLng());
            // getDistanceValue fills location_distance, the column that loadBusinesses sorts on
            // and that updateBusinessLocation rewrites later.
            values.put("location_distance", business.getDistanceValue());


            // Inserting Row
            db.insert("business", null, values);
            db.close(); // Closing database connection
            Logger.debug(TAG,"Business inserted into sqlite: " + values.toString());

        } catch (Exception e) {
            Logger.error("problem", "" + e);

        }
    }

    // Inserting redeem
    public void insertRedeem(Offer redeem) {
        // Stores a reward in redeems and reuses the Offer model for it: getOfferId becomes
        // reward_id, getPlaceId business_id, and getPoints redeem_points. Every column of redeems
        // is NOT NULL, so a null from any of these getters makes insert return -1 and the reward
        // is not stored.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("reward_id", redeem.getOfferId()); // Reward ID
            values.put("business_id", redeem.getPlaceId()); // Business ID
            values.put("title", redeem.getOfferTitle()); // Redeem Title
            values.put("message", redeem.getMessage()); // Redeem Message
            values.put("category", redeem.getCategory()); // Category
            values.put("redeem_points", redeem.getPoints()); // Redeem Points
            values.put("redeem_image", redeem.getImage());// Redeem Image

            // Inserting Row
            db.insert("redeems", null, values);
            db.close(); // Closing database connection
            Logger.debug(TAG,"Redeem Offer inserted into sqlite: " + values.toString());

        } catch (Exception e) {
            Logger.error("problem", "" + e);
        }
    }

    // Getting redeems for business
    public List<Offer> loadRedeemsByBusiness(String business_id) {
        // Lists one business's rewards, highest reward_id first, each joined with that business.
        // The inner join leaves out rewards whose business is not in the business table. PlaceId
        // is set from the argument, and the business row's points value fills setClientPoints.
        SQLiteDatabase db = this.getReadableDatabase();

        List<Offer> redeemList = new ArrayList<Offer>();

        try {
            String selectQuery;
            selectQuery = "SELECT * FROM redeems " + "INNER JOIN business ON business.business_id=redeems.business_id WHERE redeems.business_id=? ORDER BY reward_id DESC ";
            Logger.debug(TAG,"@query: " +  selectQuery);
            Cursor c = db.rawQuery(selectQuery, new String[]{business_id});

            // looping through all rows and adding to list
            System.out.println("Count=" + c.getCount());

            if (c.moveToFirst()) {
                do {
                    Offer redeem = new Offer();
                    redeem.setOfferId(c.getString(c.getColumnIndex("reward_id")));
                    redeem.setPlaceId(business_id);
                    redeem.setOfferTitle(c.getString(c.getColumnIndex("title")));
                    redeem.setMessage(c.getString(c.getColumnIndex("message")));
                    redeem.setPoints(c.getString(c.getColumnIndex("redeem_points")));
                    redeem.setImage(c.getString(c.getColumnIndex("redeem_image")));
                    redeem.setBusinessName(c.getString(c.getColumnIndex("name")));
                    redeem.setLocation(c.getString(c.getColumnIndex("location")));
                    redeem.setPlaceLogo(c.getString(c.getColumnIndex("logo")));
                    redeem.setClientPoints(c.getString(c.getColumnIndex("points")));
                    redeemList.add(redeem);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            Logger.error("error", "" + e);
        }
        return redeemList;
    }

    // Deleting businesses
    public void clearBusinesses() {
        // Empties the business table. Offers, rewards and events stay in their own tables, but the
        // queries that inner-join business return none of them until businesses are inserted
        // again.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM business");
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.error("problem", "" + e);
        }
    }

    // Updating points
    public boolean setPoints(String business_id, String points) {
        // Stores a new points value for one business and returns true when a row was updated.
        // loadBusinesses and loadBusinessById read this column back through setPoint;
        // loadRedeemsByBusiness, loadRecentRedeems and loadOfferById read it through
        // setClientPoints.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("points", points); // Points
        return (db.update("business", values, "business_id=?", new String[]{String.valueOf(business_id)}) > 0);

    }

    // The first column of this name: in a join's SELECT * that is the first table's, where
    // getColumnIndex answers with the last.
    private static int firstColumn(Cursor c, String name) {
        // SELECT * over events joined with business lists the thirteen events columns first
        // (indices 0 to 12), then the business columns from index 13. So firstColumn(c, "name") is
        // 2 and firstColumn(c, "location") is 6, while the business's name sits at 14. The result
        // is -1 when no column has the name.
        return Arrays.asList(c.getColumnNames()).indexOf(name);
    }

    // Getting Event for Category
    public List<Place> loadEventsByCategory(String category) {
        // Events of one category with a timestamp after startTime, highest event_id first. The
        // inner join leaves out events whose business_id has no business row.
        SQLiteDatabase db = this.getReadableDatabase();

        List<Place> eventList = new ArrayList<Place>();

        try {
            String selectQuery;
            // Both events and business have columns named name, location, lat and lng; those are
            // read from the first of each name, the events table's (see firstColumn).
            selectQuery = "SELECT * FROM events " + "INNER JOIN business ON business.business_id=events.business_id WHERE events.event_category=? AND " + "timestamp > '" + startTime + "' ORDER BY event_id DESC";

            // category is bound as an argument. startTime comes into the query text only from the
            // field above.
            Cursor c = db.rawQuery(selectQuery, new String[]{category});

            // looping through all rows and adding to list
            System.out.println(selectQuery);
            System.out.println("Count=" + c.getCount());

            if (c.moveToFirst()) {
                do {
                    Place event = new Place();
                    event.setPlaceId(c.getString(c.getColumnIndex("event_id")));
                    // business_id appears in both tables. The join condition makes the two copies
                    // equal, so plain getColumnIndex is enough here.
                    event.setBranchId(c.getString(c.getColumnIndex("business_id")));
                    event.setBranchName(c.getString(firstColumn(c, "name")));
                    // event_category is read back into setTitle, reversing insertEvent's pairing.
                    // loadEventsByBusiness, loadUpcomingEvents and loadEventById do not set the
                    // title.
                    event.setTitle(c.getString(c.getColumnIndex("event_category")));
                    event.setHours(c.getString(firstColumn(c, "location")));
                    event.setPhone2(c.getString(c.getColumnIndex("event_time")));
                    event.setPhone(c.getString(c.getColumnIndex("details")));
                    event.setAddress(c.getString(c.getColumnIndex("event_date")));
                    event.setDescription(c.getString(c.getColumnIndex("charge")));
                    event.setLat(c.getDouble(firstColumn(c, "lat")));
                    event.setLng(c.getDouble(firstColumn(c, "lng")));
                    event.setImage(c.getString(c.getColumnIndex("event_image")));
                    eventList.add(event);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            Logger.error("error", "" + e);
        }
        return eventList;
    }

    // Deleting events
    public void clearEvents() {
        // Deletes every event row but keeps the table, so later insertEvent calls work without
        // onCreate running again.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM events");
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.error("problem", "" + e);
        }
    }

    // Deleting branches
    public void clearBranches() {
        // Removes all branch rows; loadBranches then returns empty lists until insertBranch adds
        // rows again.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM branch");
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.error("problem", "" + e);
        }
    }

    // Getting Event for Business
    public List<Place> loadEventsByBusiness(String business_id) {
        // Uses the same row mapping as loadEventsByCategory, but filters on business.business_id
        // instead of the category and does not set the title. name, location, lat and lng again go
        // through firstColumn, so the event's own values are used rather than the business's.
        SQLiteDatabase db = this.getReadableDatabase();

        List<Place> placeList = new ArrayList<Place>();

        try {
            String selectQuery;
            selectQuery = "SELECT * FROM events " + "INNER JOIN business ON business.business_id=events.business_id WHERE business.business_id=? AND " + "timestamp > '" + startTime + "' ORDER BY event_id DESC";

            Cursor c = db.rawQuery(selectQuery, new String[]{business_id});

            // looping through all rows and adding to list
            System.out.println(selectQuery);
            System.out.println("Count=" + c.getCount());

            if (c.moveToFirst()) {
                do {
                    Place place = new Place();
                    place.setPlaceId(c.getString(c.getColumnIndex("event_id")));
                    place.setBranchId(c.getString(c.getColumnIndex("business_id")));
                    place.setBranchName(c.getString(firstColumn(c, "name")));
                    place.setHours(c.getString(firstColumn(c, "location")));
                    place.setPhone2(c.getString(c.getColumnIndex("event_time")));
                    place.setPhone(c.getString(c.getColumnIndex("details")));
                    place.setAddress(c.getString(c.getColumnIndex("event_date")));
                    place.setDescription(c.getString(c.getColumnIndex("charge")));
                    place.setLat(c.getDouble(firstColumn(c, "lat")));
                    place.setLng(c.getDouble(firstColumn(c, "lng")));
                    place.setImage(c.getString(c.getColumnIndex("event_image")));
                    placeList.add(place);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            Logger.error("error", "" + e);
        }
        return placeList;
    }

    // Deleting history
    public void clearHistory() {
        // Wipes all history rows. history_id has no AUTOINCREMENT, so SQLite picks one more than
        // the largest remaining id, and numbering starts again at 1 once the table is empty.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM history");
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.error("problem", "" + e);
        }
    }

    // Deleting Offers
    public void clearOffers() {
        // Removes every offer. Rewards live in their own redeems table and are cleared separately
        // by clearRedeems.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM offers");
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.error("problem", "" + e);
        }
    }

    // Getting Offers for business
    public List<Offer> loadOffersForBusiness(String business_id) {
        // Offers of one business that pass both the startTime cut-off and today's weekday flag,
        // highest offer_id first. PlaceId is set from the argument rather than read from the
        // cursor, and the favourite flag is not read.
        SQLiteDatabase db = this.getReadableDatabase();

        List<Offer> offerList = new ArrayList<Offer>();

        try {
            String selectQuery;
            selectQuery = "SELECT * FROM offers " + "INNER JOIN business ON business.business_id=offers.business_id WHERE offers.business_id=? AND " + "timestamp > '" + startTime + "' AND " + currentDayName() + "='1' ORDER BY offer_id DESC";
            Logger.debug(TAG,"@query: " +  selectQuery);
            Cursor c = db.rawQuery(selectQuery, new String[]{business_id});

            // looping through all rows and adding to list
            System.out.println("Count=" + c.getCount());

            if (c.moveToFirst()) {
                do {
                    Offer offer = new Offer();
                    offer.setOfferId(c.getString(c.getColumnIndex("offer_id")));
                    offer.setPlaceId(business_id);
                    offer.setOfferTitle(c.getString(c.getColumnIndex("title")));
                    offer.setPrice(c.getString(c.getColumnIndex("offer_price")));
                    offer.setDiscount(c.getString(c.getColumnIndex("offer_discount")));
                    offer.setMessage(c.getString(c.getColumnIndex("message")));
                    offer.setCategory(c.getString(c.getColumnIndex("offer_category")));
                    offer.setExpireDate(c.getString(c.getColumnIndex("expire")));
                    offer.setPoints(c.getString(c.getColumnIndex("offer_points")));
                    offer.setRedeemCount(c.getString(c.getColumnIndex("offers_redeemed")));
                    offer.setImage(c.getString(c.getColumnIndex("offer_image")));
                    offer.setBusinessName(c.getString(c.getColumnIndex("name")));
                    offer.setLocation(c.getString(c.getColumnIndex("location")));
                    offer.setPlaceLogo(c.getString(c.getColumnIndex("logo")));
                    offer.setBranchId(c.getString(c.getColumnIndex("branch_id")));
                    offerList.add(offer);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            Logger.error("error", "" + e);
        }
        return offerList;
    }

    // Deleting redeems
    public void clearRedeems() {
        // Deletes all rewards, so loadRedeemsByBusiness and loadRecentRedeems return empty lists
        // until insertRedeem adds more.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM redeems");
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.error("problem", "" + e);
        }
    }

    // Getting Upcoming Events
    public List<Place> loadUpcomingEvents() {
        // Reads the events table alone, with no join, so each column name is unique and plain
        // getColumnIndex is enough. Events whose business is missing are still listed. Only the
        // startTime cut-off filters the rows; BranchId and Title are left unset.
        SQLiteDatabase db = this.getReadableDatabase();

        List<Place> eventList = new ArrayList<Place>();

        try {
            String selectQuery;
            selectQuery = "SELECT * FROM events WHERE timestamp > '" + startTime + "' ORDER BY event_id DESC";

            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            System.out.println("Count=" + c.getCount());

            if (c.moveToFirst()) {
                do {
                    Place event = new Place();
                    event.setPlaceId(c.getString(c.getColumnIndex("event_id")));
                    event.setBranchName(c.getString(c.getColumnIndex("name")));
                    event.setHours(c.getString(c.getColumnIndex("location")));
                    event.setPhone2(c.getString(c.getColumnIndex("event_time")));
                    event.setPhone(c.getString(c.getColumnIndex("details")));
                    event.setAddress(c.getString(c.getColumnIndex("event_date")));
                    event.setDescription(c.getString(c.getColumnIndex("charge")));
                    event.setLat(c.getDouble(c.getColumnIndex("lat")));
                    event.setLng(c.getDouble(c.getColumnIndex("lng")));
                    event.setImage(c.getString(c.getColumnIndex("event_image")));
                    eventList.add(event);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            Logger.error("error", "" + e);
        }
        return eventList;
    }

    // Getting 2 most recent redeems
    public List<Offer> loadRecentRedeems(String business_id) {
        // Runs the same join and mapping as loadRedeemsByBusiness, limited by LIMIT 2 to the two
        // highest reward_id values. For a business with rewards numbered 1 to 5, it returns 5,
        // then 4.
        SQLiteDatabase db = this.getReadableDatabase();

        List<Offer> redeemList = new ArrayList<Offer>();

        try {
            String selectQuery;
            selectQuery = "SELECT * FROM redeems " + "INNER JOIN business ON business.business_id=redeems.business_id WHERE redeems.business_id=? ORDER BY reward_id DESC LIMIT 2";
            Logger.debug(TAG,"@query: " +  selectQuery);
            Cursor c = db.rawQuery(selectQuery, new String[]{business_id});

            // looping through all rows and adding to list
            System.out.println("Count=" + c.getCount());

            if (c.moveToFirst()) {
                do {
                    Offer redeem = new Offer();
                    redeem.setOfferId(c.getString(c.getColumnIndex("reward_id")));
                    redeem.setPlaceId(business_id);
                    redeem.setOfferTitle(c.getString(c.getColumnIndex("title")));
                    redeem.setMessage(c.getString(c.getColumnIndex("message")));
                    redeem.setPoints(c.getString(c.getColumnIndex("redeem_points")));
                    redeem.setImage(c.getString(c.getColumnIndex("redeem_image")));
                    redeem.setBusinessName(c.getString(c.getColumnIndex("name")));
                    redeem.setLocation(c.getString(c.getColumnIndex("location")));
                    redeem.setPlaceLogo(c.getString(c.getColumnIndex("logo")));
                    redeem.setClientPoints(c.getString(c.getColumnIndex("points")));
                    redeemList.add(redeem);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            Logger.error("error", "" + e);
        }
        return redeemList;
    }

    // Getting history
    public List<Category> loadHistory() {
        // The LEFT JOIN keeps every history row even when its business_id matches no business; for
        // such rows logo, name and location come back null. Entries are ordered by the stored
        // history_date text, descending.
        SQLiteDatabase db = this.getReadableDatabase();

        List<Category> transactionList = new ArrayList<Category>();

        try {

            String selectQuery = "SELECT * FROM history " + "LEFT JOIN business ON business.business_id=history.business_id ORDER BY history_date DESC";
            Logger.debug(TAG,"@query: " +  selectQuery);
            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            System.out.println("Count=" + c.getCount());

            if (c.moveToFirst()) {
                do {
                    Category transaction = new Category();
                    transaction.setId(c.getString(c.getColumnIndex("history_id")));
                    transaction.setImage(c.getString(c.getColumnIndex("history_type")));
                    transaction.setTitle(c.getString(c.getColumnIndex("history_point")));
                    transaction.setDescription(c.getString(c.getColumnIndex("history_date")));
                    transaction.setIcon(c.getString(c.getColumnIndex("logo")));
                    transaction.setName(c.getString(c.getColumnIndex("name")));
                    // setColor receives the joined business's location text.
                    transaction.setColor(c.getString(c.getColumnIndex("location")));
                    transactionList.add(transaction);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            Logger.error("error", "" + e);
        }
        return transactionList;
    }

    // Getting Event by Id
    public List<Place> loadEventById(String event_id) {
        // event_id is the primary key, so the list holds at most one element. It is empty when the
        // id is unknown or when an error was logged.
        SQLiteDatabase db = this.getReadableDatabase();

        List<Place> eventList = new ArrayList<Place>();

        try {
            String selectQuery;
            selectQuery = "SELECT * FROM events WHERE event_id=?";
            System.out.println(selectQuery);
            Cursor c = db.rawQuery(selectQuery, new String[]{event_id});

            // looping through all rows and adding to list
            System.out.println("Count=" + c.getCount());

            if (c.moveToFirst()) {
                do {
                    Place event = new Place();
                    event.setPlaceId(c.getString(c.getColumnIndex("event_id")));
                    event.setBranchName(c.getString(c.getColumnIndex("name")));
                    event.setHours(c.getString(c.getColumnIndex("location")));
                    event.setPhone2(c.getString(c.getColumnIndex("event_time")));
                    event.setPhone(c.getString(c.getColumnIndex("details")));
                    event.setAddress(c.getString(c.getColumnIndex("event_date")));
                    event.setDescription(c.getString(c.getColumnIndex("charge")));
                    event.setLat(c.getDouble(c.getColumnIndex("lat")));
                    event.setLng(c.getDouble(c.getColumnIndex("lng")));
                    event.setImage(c.getString(c.getColumnIndex("event_image")));
                    eventList.add(event);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            Logger.error("error", "" + e);
        }
        return eventList;
    }

    // Getting Offer by Id
    public List<Offer> loadOfferById(String offer_id) {
        // Looks up one offer together with its business's contact details and coordinates. lat,
        // lng, number, website and points exist only in business, so they describe the business,
        // and setClientPoints gets that business's points. Unlike loadOffers, this method does not
        // read the redeem count, branch or favourite. An unknown offer_id, or an offer whose
        // business is missing, gives an empty list.
        SQLiteDatabase db = this.getReadableDatabase();

        List<Offer> offerList = new ArrayList<Offer>();

        try {
            String selectQuery;
            // offer_id exists only in offers, so it needs no table prefix. Its integer affinity
            // converts the bound text to a number before comparing.
            selectQuery = "SELECT * FROM offers " + "INNER JOIN business ON business.business_id=offers.business_id WHERE offer_id=? ";
            Logger.debug(TAG,"@query: " +  selectQuery);
            Cursor c = db.rawQuery(selectQuery, new String[]{offer_id});

            System.out.println("Count=" + c.getCount());

            if (c.moveToFirst()) {
                do {
                    Offer offer = new Offer();
                    offer.setOfferId(c.getString(c.getColumnIndex("offer_id")));
                    offer.setPlaceId(c.getString(c.getColumnIndex("business_id")));
                    offer.setOfferTitle(c.getString(c.getColumnIndex("title")));
                    offer.setPrice(c.getString(c.getColumnIndex("offer_price")));
                    offer.setDiscount(c.getString(c.getColumnIndex("offer_discount")));
                    offer.setMessage(c.getString(c.getColumnIndex("message")));
                    offer.setCategory(c.getString(c.getColumnIndex("offer_category")));
                    offer.setExpireDate(c.getString(c.getColumnIndex("expire")));
                    offer.setPoints(c.getString(c.getColumnIndex("offer_points")));
                    offer.setImage(c.getString(c.getColumnIndex("offer_image")));
                    offer.setBusinessName(c.getString(c.getColumnIndex("name")));
                    offer.setLocation(c.getString(c.getColumnIndex("location")));
                    offer.setPlaceLogo(c.getString(c.getColumnIndex("logo")));
                    offer.setPhonenumber(c.getString(c.getColumnIndex("number")));
                    offer.setWebsite(c.getString(c.getColumnIndex("website")));
                    offer.setLat(c.getDouble(c.getColumnIndex("lat")));
                    offer.setLng(c.getDouble(c.getColumnIndex("lng")));
                    offer.setClientPoints(c.getString(c.getColumnIndex("points")));
                    offerList.add(offer);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            Logger.error("error", "" + e);
        }
        return offerList;
    }

    // Getting Business by Id
    public List<Business> loadBusinessById(String business_id) {
        // Looks up a single business. Unlike loadBusinesses, it leaves out the distance and the
        // string copies of the coordinates.
        SQLiteDatabase db = this.getReadableDatabase();

        List<Business> businessList = new ArrayList<Business>();

        try {
            String selectQuery;
            selectQuery = "SELECT * FROM business WHERE business_id=?";

            Logger.debug(TAG,"@query: @query: " +  selectQuery);
            Cursor c = db.rawQuery(selectQuery, new String[]{business_id});

            // looping through all rows and adding to list
            System.out.println("Count=" + c.getCount());

            if (c.moveToFirst()) {
                do {
                    Business business = new Business();
                    business.setBusinessId(c.getString(c.getColumnIndex("business_id")));
                    business.setBusinessName(c.getString(c.getColumnIndex("name")));
                    business.setLocation(c.getString(c.getColumnIndex("location")));
                    business.setOpenHours(c.getString(c.getColumnIndex("open_hours")));
                    business.setInfo(c.getString(c.getColumnIndex("info")));
                    business.setPhonenumber(c.getString(c.getColumnIndex("number")));
                    business.setWebsite(c.getString(c.getColumnIndex("website")));
                    business.setPoint(c.getString(c.getColumnIndex("points")));
                    business.setFavourite(c.getString(c.getColumnIndex("favourite")));
                    business.setLat(c.getDouble(c.getColumnIndex("lat")));
                    business.setLng(c.getDouble(c.getColumnIndex("lng")));
                    business.setImage(c.getString(c.getColumnIndex("logo")));
                    businessList.add(business);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

        } catch (Exception e) {
            Logger.error("error", "" + e);
        }
        return businessList;
    }


    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper calls onCreate when the database file is new. This schema already
        // contains offers_redeemed and location_distance, so a fresh install at version 3 never
        // goes through onUpgrade. business_id is INTEGER PRIMARY KEY; points, favourite and
        // location_distance default to 0 when an insert leaves them out.
        String CREATE_BUSINESS_TABLE = "CREATE TABLE IF NOT EXISTS " + "business"
                + "(" + "business_id"
                + " INTEGER PRIMARY KEY," + "name"
                + " TEXT NOT NULL ," + "location"
                + " TEXT NOT NULL ," + "open_hours"
                + " TEXT NOT NULL ," + "info"
                + " TEXT NOT NULL ," + "logo"
                + " TEXT NOT NULL ," + "number"
                + " TEXT NOT NULL ," + "website"
                + " TEXT NOT NULL ," + "points"
                + " TEXT NOT NULL DEFAULT 0 ," + "favourite"
                + " INTEGER DEFAULT 0," + "lat"
                + " DOUBLE NOT NULL ," + "lng"
                + " DOUBLE NOT NULL ," + "location_distance"
                + " DOUBLE NOT NULL DEFAULT 0 " + ");";

        // The branch table keeps its own copy of the address, hours and coordinates. business_id
        // is TEXT here, and nothing in the schema ties it to the business table.
        String CREATE_BRANCH_TABLE = "CREATE TABLE IF NOT EXISTS " + "branch"
                + "(" + "branch_id"
                + " INTEGER PRIMARY KEY," + "business_id"
                + " TEXT NOT NULL ," + "name"
                + " TEXT NOT NULL ," + "location"
                + " TEXT NOT NULL ," + "open_hours"
                + " TEXT NOT NULL ," + "info"
                + " TEXT NOT NULL ," + "number"
                + " TEXT NOT NULL ," + "lat"
                + " DOUBLE NOT NULL ," + "lng"
                + " DOUBLE NOT NULL" + ");";



        // The seven weekday columns are TEXT, compared with the text '1' by the offer queries.
        // message is the only nullable column in this table, so insertOffer fails on a null from
        // any other getter.
        String CREATE_OFFERS_TABLE = "CREATE TABLE IF NOT EXISTS " + "offers"
                + "(" + "offer_id"
                + " INTEGER PRIMARY KEY," + "business_id"
                + " TEXT NOT NULL ," +"branch_id"
                + " TEXT NOT NULL ," + "title"
                + " TEXT NOT NULL ," + "message"
                + " TEXT ," + "offer_category"
                + " TEXT NOT NULL ," + "offer_price"
                + " TEXT NOT NULL ," + "offer_discount"
                + " TEXT NOT NULL ," + "offer_points"
                + " TEXT NOT NULL ," + "offers_redeemed"
                + " TEXT NOT NULL ," + "expire"
                + " TEXT NOT NULL ," + "timestamp"
                + " TEXT NOT NULL ," + "monday"
                + " TEXT NOT NULL ," + "tuesday"
                + " TEXT NOT NULL ," + "wednesday"
                + " TEXT NOT NULL ," + "thursday"
                + " TEXT NOT NULL ," + "friday"
                + " TEXT NOT NULL ," + "saturday"
                + " TEXT NOT NULL ," + "sunday"
                + " TEXT NOT NULL ," + "offer_image"
                + " TEXT NOT NULL" + ");";


        String CREATE_REDEEMS_TABLE = "CREATE TABLE IF NOT EXISTS " + "redeems"
                + "(" + "reward_id"
                + " INTEGER PRIMARY KEY," + "business_id"
                + " TEXT NOT NULL ," + "title"
                + " TEXT NOT NULL ," + "message"
                + " TEXT NOT NULL ," + "category"
                + " TEXT NOT NULL ," + "redeem_points"
                + " TEXT NOT NULL ," + "redeem_image"
                + " TEXT NOT NULL" + ");";

        // events.business_id is INTEGER with default 0. The table holds its own name, location,
        // lat and lng, which is why the joined event queries read those columns through
        // firstColumn.
        String CREATE_EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS " + "events"
                + "(" + "event_id"
                + " INTEGER PRIMARY KEY," + "business_id"
                + " INTEGER DEFAULT 0," + "name"
                + " TEXT NOT NULL ," + "event_date"
                + " TEXT NOT NULL ," + "event_time"
                + " TEXT NOT NULL ," + "timestamp"
                + " TEXT NOT NULL ," + "location"
                + " TEXT NOT NULL ," + "event_category"
                + " TEXT NOT NULL ," + "event_image"
                + " TEXT NOT NULL ," + "details"
                + " TEXT NOT NULL ," + "charge"
                + " TEXT NOT NULL ," + "lat"
                + " DOUBLE NOT NULL ," + "lng"
                + " DOUBLE NOT NULL" + ");";

        // The history table stores only the business id, type, points and date besides its key.
        // loadHistory joins the business name, logo and location in when it reads.
        String CREATE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS " + "history"
                + "(" + "history_id"
                + " INTEGER PRIMARY KEY," + "business_id"
                + " TEXT NOT NULL ," + "history_type"
                + " TEXT NOT NULL ," + "history_point"
                + " TEXT NOT NULL ," + "history_date"
                + " TEXT NOT NULL" + ");";

        // No REFERENCES clauses link the tables, so the order of these statements does not change
        // the resulting schema. IF NOT EXISTS makes each statement do nothing for a table that
        // already exists.
        db.execSQL(CREATE_BUSINESS_TABLE);
        db.execSQL(CREATE_OFFERS_TABLE);
        db.execSQL(CREATE_REDEEMS_TABLE);
        db.execSQL(CREATE_EVENTS_TABLE);
        db.execSQL(CREATE_HISTORY_TABLE);
        db.execSQL(CREATE_BRANCH_TABLE);


    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative: a database at version 1 runs both ALTERs, and one at version 2
        // runs only the second, so both end with version 3's columns. A later schema change needs
        // its own block after these and a higher DATABASE_VERSION, because this method runs only
        // when the stored version is lower.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE offers ADD COLUMN offers_redeemed string;");
        }
        if (oldVersion < 3) {
            // Existing business rows get location_distance 0, so loadBusinesses sorts them after
            // any positive distance until updateBusinessLocation writes a value.
            db.execSQL("ALTER TABLE business ADD COLUMN location_distance DOUBLE DEFAULT 0 ;");
        }
    }

}
