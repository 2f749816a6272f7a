package com.calteMex.ntvuganda.model;

/**
 * An active advert as DatabaseHandler.getAdverts reads it from the advert table. The lists and the
 * detail pages show its image; the detail page also shows its description.
 */
public class Advert {
    private int id;
    private String type;
    private String placement;
    private String imageURL;
    private String owner;
    private String description;
    private int duration;
    private int numViews;
    private long createdTime;
    private long modifiedTime;
    private String fromDate;
    private String expiryTime;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Seconds the advert stays up after its start.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setNumViews(int numViews) {
        this.numViews = numViews;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    /**
     * The day it was stored for, "yyyy-M-d".
     */
    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    /**
     * The time of day it expires, "H:mm".
     */
    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }
}
