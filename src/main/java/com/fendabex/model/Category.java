/*
 * Generic holder of seven text fields, reused for point history entries. The four-argument
 * constructor fills the history fields, and the setters add the business details afterwards.
 * Nothing is parsed or checked, so points and date stay as the text they arrived as.
 */
package com.fendabex.model;

/**
 * A point history entry, stored in category fields: id is the business (or, once loaded, the
 * history row), title the points, image the type (award, redeem, reward) and description the
 * date. Loads add the business logo as icon, its name as name and its location as color.
 */
public class Category {

    private String id;
    private String title;
    private String image;
    private String description;
    private String icon;
    private String name;
    private String color;

    /**
     * Leaves every field null until the setters run.
     */
    public Category() {
    }

    /**
     * Argument order is id, points, type, date. All four are Strings, so a swapped pair still
     * compiles.
     */
    public Category(String id, String title, String image, String description) {
        this.id = id;                   // business id
        this.title = title;             // points
        this.image = image;             // type
        this.description = description; // date
    }

    /**
     * Keeps the history row id as this entry's id.
     */
    public void setId(String id) {
        // After this call, getId returns the row id, and the business id is no longer held
        // anywhere in the entry.
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
