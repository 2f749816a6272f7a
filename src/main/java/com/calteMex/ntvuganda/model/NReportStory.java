package com.calteMex.ntvuganda.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A citizen report saved on the device, with its attachments. The status is "Pending" until it is
 * sent ("Sent"); the story type ("Template" or "Custom") picks its editor. Serializable, so the
 * report list can hand it to the editor as an Intent extra.
 */
public class NReportStory implements Serializable {
    private static final long serialVersionUID = 1L;

    private long storyID;
    private String mTitle;
    private String mContent;
    private String mCategory;
    private String mLocation;
    private String mOwnerEmail;
    private String mStatus;
    private String mStoryType;
    private long dateCreated;
    private ArrayList<Attachment> attachments = new ArrayList<>();

    public long getStoryID() {
        return storyID;
    }

    public void setStoryID(long storyID) {
        this.storyID = storyID;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String getmCategory() {
        return mCategory;
    }

    public void setmCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public void setmOwnerEmail(String mOwnerEmail) {
        this.mOwnerEmail = mOwnerEmail;
    }

    public String getmStatus() {
        return mStatus;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getmStoryType() {
        return mStoryType;
    }

    public void setmStoryType(String mStoryType) {
        this.mStoryType = mStoryType;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }
}
