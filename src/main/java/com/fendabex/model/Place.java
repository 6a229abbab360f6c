/*
 * Data holder reused for events. Fields keep place-style names while holding event values. Getters
 * with event-style names return the same fields as the place-named ones, so one setter changes
 * both. The details arrive two ways: the constructor stores them in info, while loads call
 * setPhone. getInfo and getInformation can therefore differ on the same object. info and distance
 * have no setters, so only the constructor fills them.
 */
package com.fendabex.model;

/**
 * An event, stored in place fields: placeId is the event id, branchId the business, branchName
 * the event name, title the category, address the date, phone2 the time, hours the location,
 * description the charge and distance the timestamp. The details go in as info and come back
 * from the database in phone.
 */
public class Place {

    /**
     * Holds the event id.
     */
    private String placeId;
    private String branchId;
    private String branchName;
    private String title;
    private String address;
    /**
     * Filled only by setPhone. The constructor leaves it null, so getInformation returns null
     * until a load sets it.
     */
    private String phone;
    private String phone2;
    private String hours;
    private String image;
    private String description;
    /**
     * Filled only by the constructor, since there is no setter.
     */
    private String info;
    private double lat;
    private double lng;
    /**
     * Filled only by the constructor. It holds the event timestamp as text, not a distance.
     */
    private String distance;

    /**
     * Leaves all text fields null and the coordinates at 0.0. info and distance can never be
     * filled on an object built this way.
     */
    public Place() {
    }

    /**
     * An event as a push or a load delivers it; the comments name the event field each argument
     * carries.
     */
    public Place(String placeId, String branchId, String branchName, String title, String address,
                 String phone2, String hours, String image, String description, String info,
                 double lat, double lng, String distance) {
        this.placeId = placeId;         // event id
        this.branchId = branchId;       // business id
        this.branchName = branchName;   // event name
        this.title = title;             // category
        this.address = address;         // date
        this.phone2 = phone2;           // time
        this.hours = hours;             // location
        this.image = image;             // image
        this.description = description; // charge
        this.info = info;               // details
        this.lat = lat;
        this.lng = lng;
        this.distance = distance;       // timestamp
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    /**
     * Same value as getPlaceId.
     */
    public String getId() {
        return placeId;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    /**
     * Same value as getBranchName: the event name.
     */
    public String getName() {
        // Returns the same branchName field, so setBranchName also renames the event.
        return branchName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Same value as getAddress: the event date.
     */
    public String getDate() {
        return address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * What setPhone stored: the event details read from the database.
     */
    public String getInformation() {
        return phone;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    /**
     * Same value as getPhone2: the event time.
     */
    public String getTime() {
        // Returns the same phone2 field, so setPhone2 changes the event time.
        return phone2;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    /**
     * Same value as getHours: the event location.
     */
    public String getLocation() {
        // Returns the same hours field, so setHours changes the event location.
        return hours;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Same value as getDescription: the event charge.
     */
    public String getCharge() {
        // Returns the same description field, so setDescription changes the charge.
        return description;
    }

    /**
     * The details as given to the constructor.
     */
    public String getInfo() {
        return info;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * Same value as getLat.
     */
    public double getLatitude() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Same value as getLng.
     */
    public double getLongitude() {
        return lng;
    }

    /**
     * The event timestamp (epoch seconds as text).
     */
    public String getDistance() {
        return distance;
    }

    @Override
    public String toString() {
        // Leaves out the image, charge, details, phone and coordinates.
        return "Place{placeId=" + placeId + ", branchId=" + branchId + ", name=" + branchName
                + ", category=" + title + ", date=" + address + ", time=" + phone2
                + ", location=" + hours + ", timestamp=" + distance + "}";
    }
}
