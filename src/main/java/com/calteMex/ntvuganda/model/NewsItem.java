package com.calteMex.ntvuganda.model;

import java.io.Serializable;

/**
 * One story as the lists and the detail pages show it. The id is the feed's nid, pubDate is in
 * epoch milliseconds and link is the story's web address. Serializable, so a push notification can
 * hand it to ArticleDetail as an Intent extra.
 */
public class NewsItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean favorite;
    private String title;
    private String description;
    private String content;
    private long pubDate;
    private String category;
    private String videoURL;
    private String thumbnailURL;
    private int id;
    private String link;

    public NewsItem(boolean favorite, String title, String description, String content, long pubDate,
                    String category, String videoURL, String thumbnailURL, int id, String link) {
        this.favorite = favorite;
        this.title = title;
        this.description = description;
        this.content = content;
        this.pubDate = pubDate;
        this.category = category;
        this.videoURL = videoURL;
        this.thumbnailURL = thumbnailURL;
        this.id = id;
        this.link = link;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public long getPubDate() {
        return pubDate;
    }

    public String getCategory() {
        return category;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public int getId() {
        return id;
    }

    public String getLink() {
        return link;
    }
}
