/*
 * Gson-mapped record of one content item. Each exposed field binds the JSON key named in its
 * @SerializedName to a String property with a plain getter and setter. Every value, including nid,
 * created and term_node_tid, is kept as a String, so any numeric or date parsing is left to
 * callers. Keys absent from the JSON leave their field null.
 */
package com.calteMex.ntvuganda.model.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Node_ {

    @SerializedName("nid")
    @Expose
    private String nid;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("field_synopsis")
    @Expose
    private String fieldSynopsis;
    /**
     * The annotation, not the Java name, decides the JSON key, so renaming this field does not
     * change how it is parsed.
     */
    @SerializedName("field_video_video_url")
    @Expose
    private String fieldVideoVideoUrl;
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("path")
    @Expose
    private String path;
    @SerializedName("term_node_tid")
    @Expose
    private String termNodeTid;
    @SerializedName("field_video")
    @Expose
    private String fieldVideo;
    /**
     * Kept exactly as received, with no conversion to a timestamp, unlike Category's long
     * dateCreated.
     */
    @SerializedName("created")
    @Expose
    private String created;
    @SerializedName("major_category")
    @Expose
    private String majorCategory;

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFieldSynopsis() {
        return fieldSynopsis;
    }

    public void setFieldSynopsis(String fieldSynopsis) {
        this.fieldSynopsis = fieldSynopsis;
    }

    public String getFieldVideoVideoUrl() {
        return fieldVideoVideoUrl;
    }

    public void setFieldVideoVideoUrl(String fieldVideoVideoUrl) {
        this.fieldVideoVideoUrl = fieldVideoVideoUrl;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTermNodeTid() {
        return termNodeTid;
    }

    public void setTermNodeTid(String termNodeTid) {
        this.termNodeTid = termNodeTid;
    }

    public String getFieldVideo() {
        return fieldVideo;
    }

    public void setFieldVideo(String fieldVideo) {
        this.fieldVideo = fieldVideo;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getMajorCategory() {
        return majorCategory;
    }

    public void setMajorCategory(String majorCategory) {
        this.majorCategory = majorCategory;
    }

}
