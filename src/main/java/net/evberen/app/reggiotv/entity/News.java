/*
 * Plain data holder with no constructor or setters. Gson fills it from the backend's JSON by field
 * name, so renaming a field breaks that mapping. It is Serializable so it can be stored in a
 * Bundle.
 */
package net.evberen.app.reggiotv.entity;

import java.io.Serializable;

/**
 * One news item as the backend sends it. A videoId of 0 means the news has no video.
 */
public class News implements Serializable {

    private String title;
    private String publishAt;
    private String categoryName;
    private String categoryColor;
    private String contentShort;
    private String content;
    private String imageUrl;
    private int videoId;
    private String video;

    public String getTitle() {
        return title;
    }

    public String getPublishAt() {
        return publishAt;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryColor() {
        return categoryColor;
    }

    public String getContentShort() {
        return contentShort;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getVideoId() {
        return videoId;
    }

    public String getVideo() {
        return video;
    }
}
