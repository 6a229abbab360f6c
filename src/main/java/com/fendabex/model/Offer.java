/*
 * Plain text data holder for offers and rewards. It is built by one of two constructors and
 * completed by setters that add the business's details. Several getters return the same field
 * under two names, so code using either name sees one value. The timestamp and weekday flags have
 * getters only, so they are fixed at construction. The reward constructor leaves them, and
 * branchId, price, discount, expireDate and redeemCount, null.
 */
package com.fendabex.model;

/**
 * An offer of a business, or a reward (redeem) of one: rewards reuse offerId for the reward id
 * and points for the points they cost. Fields from the joined business row (name, location,
 * logo, number, website, the member's points there) are filled by the loads.
 */
public class Offer {

    /**
     * For a reward, this holds the reward id.
     */
    private String offerId;
    /**
     * The business id.
     */
    private String placeId;
    /**
     * Null for an object built by the reward constructor.
     */
    private String branchId;
    private String offerTitle;
    private String category;
    /**
     * Kept as text; nothing here parses it.
     */
    private String price;
    /**
     * Text such as "75 % Off".
     */
    private String discount;
    private String message;
    private String expireDate;
    /**
     * For a reward, this is the cost in points; the class documentation explains its use for
     * offers. Text such as "50", so it must be parsed before being compared with clientPoints.
     */
    private String points;
    /**
     * Text, set by the full constructor or by setRedeemCount.
     */
    private String redeemCount;
    private String image;
    /**
     * Epoch seconds as text.
     */
    private String timestamp;
    /**
     * "1" when the offer is valid on that weekday.
     */
    private String monday;
    /**
     * Same "1" convention as monday, as are the weekday fields that follow.
     */
    private String tuesday;
    private String wednesday;
    private String thursday;
    private String friday;
    private String saturday;
    private String sunday;
    private String businessName;
    private String location;
    private String placeLogo;
    private String favourite;
    private String phonenumber;
    private String website;
    /**
     * lat and lng stay 0.0 unless a load sets them.
     */
    private double lat;
    private double lng;
    /**
     * The member's points at the business.
     */
    private String clientPoints;

    /**
     * All text fields start null and lat and lng start at 0.0, to be filled by setters.
     */
    public Offer() {
    }

    /**
     * A full offer, as the offers load and the "offer" push build it.
     */
    public Offer(String offerId, String branchId, String offerTitle, String category, String price,
                 String discount, String placeId, String expireDate, String message, String points,
                 String image, String timestamp, String redeemCount, String monday, String tuesday,
                 String wednesday, String thursday, String friday, String saturday, String sunday) {
        // The argument order differs from the field order: placeId is the seventh argument, after
        // discount, and expireDate comes before message. Every argument is a String, so a swapped
        // pair compiles silently.
        this.offerId = offerId;
        this.branchId = branchId;
        this.offerTitle = offerTitle;
        this.category = category;
        this.price = price;
        this.discount = discount;
        this.placeId = placeId;
        this.expireDate = expireDate;
        this.message = message;
        this.points = points;
        this.image = image;
        this.timestamp = timestamp;
        this.redeemCount = redeemCount;
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.sunday = sunday;
    }

    /**
     * A reward, as the rewards load and the "redeem_offer" push build it.
     */
    public Offer(String offerId, String offerTitle, String category, String placeId, String message,
                 String points, String image) {
        // offerId receives the reward id and points the reward's cost. The weekday flags and
        // timestamp stay null.
        this.offerId = offerId;
        this.offerTitle = offerTitle;
        this.category = category;
        this.placeId = placeId;
        this.message = message;
        this.points = points;
        this.image = image;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    /**
     * Same value as getOfferTitle.
     */
    public String getTitle() {
        // Returns the same offerTitle field, as getOfferTitle does.
        return offerTitle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Same value as getMessage.
     */
    public String getInformation() {
        // Returns the same message field, so setMessage changes both getters.
        return message;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getRedeemCount() {
        return redeemCount;
    }

    public void setRedeemCount(String redeemCount) {
        this.redeemCount = redeemCount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getMonday() {
        return monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public String getFriday() {
        return friday;
    }

    public String getSaturday() {
        return saturday;
    }

    public String getSunday() {
        return sunday;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    /**
     * Same value as getBusinessName.
     */
    public String getBusiness() {
        return businessName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPlaceLogo() {
        return placeLogo;
    }

    public void setPlaceLogo(String placeLogo) {
        this.placeLogo = placeLogo;
    }

    /**
     * Same value as getPlaceLogo.
     */
    public String getBusinessLogo() {
        return placeLogo;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    /**
     * What setPhonenumber stored.
     */
    public String getBusinessNumber() {
        // Null until setPhonenumber is called, which the loads do from the joined business row.
        return phonenumber;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * What setWebsite stored.
     */
    public String getBusinessWebsite() {
        return website;
    }

    /**
     * The business's latitude (set by loadOfferById).
     */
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

    public String getClientPoints() {
        return clientPoints;
    }

    public void setClientPoints(String clientPoints) {
        this.clientPoints = clientPoints;
    }

    /**
     * Same value as getClientPoints.
     */
    public String getPointsAvailable() {
        // Returns the same clientPoints field, so setClientPoints changes both getters.
        return clientPoints;
    }

    @Override
    public String toString() {
        // Leaves out the image, message, weekday flags, location, logo, contact fields and
        // coordinates.
        return "Offer{offerId=" + offerId + ", placeId=" + placeId + ", branchId=" + branchId
                + ", title=" + offerTitle + ", category=" + category + ", price=" + price
                + ", discount=" + discount + ", points=" + points + ", expire=" + expireDate
                + ", timestamp=" + timestamp + ", business=" + businessName
                + ", clientPoints=" + clientPoints + "}";
    }
}
