package com.calteMex.ntvuganda.model;

import java.io.Serializable;

/**
 * A media file of a citizen report: its absolute path and its type ("image", "video" or
 * "audio"). Serializable, as it travels inside its NReportStory.
 */
public class Attachment implements Serializable {
    private static final long serialVersionUID = 1L;

    private long storyID;
    private String path;
    private String attachmentType;
    private String status;
    private long dateCreated;

    /**
     * The id of the report it belongs to.
     */
    public void setStoryID(long storyID) {
        this.storyID = storyID;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }
}
