/*
 * Plain data holder for one business or branch row, filled by setters during database loads and
 * read by screens through getters. Coordinates are kept twice: lat and lng as doubles, and
 * locationLat and locationLong as text. Points, favourite and distance are all text, so callers
 * that need numbers must parse them. toString prints the main fields for logging.
 */
package com.fendabex.model;

/**
 * One business, or one of its branches, as stored in the business and branch tables. A branch
 * uses the same fields plus branchId; website, logo, points and favourite stay unset for it.
 */
public class Business {

    private String businessId;
    private String branchId;
    private String businessName;
    private String location;
    private String openHours;
    private String info;
    private String phonenumber;
    private String website;
    private String image;
    /**
     * Text such as "120", not a number, so arithmetic needs parsing first.
     */
    private String point;
    private String favourite;
    /**
     * Stays 0.0 until setLat is called. lng is the same.
     */
    private double lat;
    private double lng;
    /**
     * The coordinates of the location_distance update, read as text from the lat and lng columns.
     */
    private String locationLat;
    private String locationLong;
    /**
     * Distance in km as text. Starts at "0", the column's default, so a business that was never
     * measured can still be inserted into the NOT NULL location_distance column.
     */
    private String locationDistance = "0";
    /**
     * Nothing in the business or branch tables fills this, so it stays null.
     */
    private String date;

    /**
     * Every field starts null except the two doubles, which start at 0.0, and locationDistance,
     * which starts at "0".
     */
    public Business() {
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOpenHours() {
        return openHours;
    }

    public void setOpenHours(String openHours) {
        this.openHours = openHours;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * The logo URL (the logo column).
     */
    public String getImage() {
        return image;
    }

    /**
     * Stores the logo URL that getImage returns.
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The member's points at this business, as text.
     */
    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    /**
     * "1" for a favourite, "0" otherwise.
     */
    public String getFavourite() {
        return favourite;
    }

    /**
     * Expects the same "1" or "0" text that getFavourite documents.
     */
    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLocationLat(String locationLat) {
        this.locationLat = locationLat;
    }

    public void setLocationLong(String locationLong) {
        this.locationLong = locationLong;
    }

    /**
     * Whatever is passed here replaces the "0" default, including the value later written to
     * location_distance.
     */
    public void setLocationDistance(String locationDistance) {
        this.locationDistance = locationDistance;
    }

    /**
     * What setLocationDistance stored, "0" until then.
     */
    public String getDistanceValue() {
        return locationDistance;
    }

    public String getDate() {
        return date;
    }

    @Override
    public String toString() {
        // Leaves out openHours, info, phonenumber, website, image, date and the two text
        // coordinates.
        return "Business{businessId=" + businessId + ", branchId=" + branchId + ", name=" + businessName
                + ", location=" + location + ", points=" + point + ", favourite=" + favourite
                + ", lat=" + lat + ", lng=" + lng + ", distance=" + locationDistance + "}";
    }
}
