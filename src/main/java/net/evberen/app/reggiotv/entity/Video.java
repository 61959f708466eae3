/*
 * Plain data holder that Gson fills from the backend's JSON by field name. It is Serializable, so
 * VideoPreviewFragment can carry it in its arguments.
 */
package net.evberen.app.reggiotv.entity;

import java.io.Serializable;

/**
 * One video as the backend sends it; videoUrl is its stream.
 */
public class Video implements Serializable {

    private String title;
    private String publishAt;
    private String categoryName;
    private String categoryColor;
    private String imageUrl;
    private String videoUrl;

    public String getTitle() {
        return title;
    }

    public String getPublishAt() {
        return publishAt;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * The preview parses this with Color.parseColor, so a value that method cannot parse throws
     * there.
     */
    public String getCategoryColor() {
        return categoryColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
