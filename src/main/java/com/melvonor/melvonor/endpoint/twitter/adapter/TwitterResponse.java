/*
 * Holds one feed entry as mapped by Gson, with JSON keys bound through SerializedName. The getters
 * turn null strings into "" and null counts into 0, so the adapter can call isEmpty and
 * String.valueOf without null checks. equals, hashCode and toString work on the raw fields
 * instead, where null and "" differ.
 */
package com.melvonor.melvonor.endpoint.twitter.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class TwitterResponse implements Serializable {

    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("start")
    @Expose
    public String start;
    @SerializedName("picture")
    @Expose
    public String picture;
    @SerializedName("content")
    @Expose
    public String content;
    @SerializedName("url")
    @Expose
    public String url;
    /**
     * A boxed Integer, so a missing or null retweet_count in the JSON stays null rather than
     * becoming 0.
     */
    @SerializedName("retweet_count")
    @Expose
    public Integer retweetCount;
    @SerializedName("favorite_count")
    @Expose
    public Integer favoriteCount;
    @SerializedName("entity_url")
    @Expose
    public String entityUrl;

    /**
     * Stores every argument as is, nulls included; the getters supply the empty or zero fallbacks
     * at read time.
     */
    public TwitterResponse(String title, String type, String start, String picture, String content, String url, Integer retweetCount, Integer favoriteCount, String entityUrl) {
        this.title = title;
        this.type = type;
        this.start = start;
        this.picture = picture;
        this.content = content;
        this.url = url;
        this.retweetCount = retweetCount;
        this.favoriteCount = favoriteCount;
        this.entityUrl = entityUrl;
    }

    public String getTitle() {
        // Null becomes "", which the adapter relies on for its isEmpty checks and for hiding the
        // title view.
        return title == null ? "" : title;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public String getStart() {
        // An empty result here makes the adapter's date parse fail, which hides the date view.
        return start == null ? "" : start;
    }

    public String getPicture() {
        // "" marks a row with no picture; the adapter hides the image view for it.
        return picture == null ? "" : picture;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public Integer getRetweetCount() {
        // Falls back to 0 so the count view shows "0" instead of "null".
        return retweetCount != null ? retweetCount : 0;
    }

    public Integer getFavoriteCount() {
        return favoriteCount != null ? favoriteCount : 0;
    }

    public String getEntityUrl() {
        // "" hides the entity link row in the adapter.
        return entityUrl == null ? "" : entityUrl;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public void setTitle(String title) {
        // Accepts null; getTitle still reports "" afterwards.
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRetweetCount(Integer retweetCount) {
        this.retweetCount = retweetCount;
    }

    public void setFavoriteCount(Integer favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setEntityUrl(String entityUrl) {
        this.entityUrl = entityUrl;
    }


    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // The exact getClass check means a subclass instance never equals a TwitterResponse.
        if (o == null || TwitterResponse.class != o.getClass()) return false;

        TwitterResponse that = (TwitterResponse) o;

        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (start != null ? !start.equals(that.start) : that.start != null) return false;
        if (picture != null ? !picture.equals(that.picture) : that.picture != null) return false;
        if (content != null ? !content.equals(that.content) : that.content != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (retweetCount != null ? !retweetCount.equals(that.retweetCount) : that.retweetCount != null)
            return false;
        if (favoriteCount != null ? !favoriteCount.equals(that.favoriteCount) : that.favoriteCount != null)
            return false;
        return entityUrl != null ? entityUrl.equals(that.entityUrl) : that.entityUrl == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same nine raw fields that equals compares, so equal entries give equal
        // hashes; Objects.hash accepts nulls.
        return Objects.hash(title, type, start, picture, content, url, retweetCount, favoriteCount, entityUrl);
    }

    @Override
    public String toString() {
        // Prints raw field values, so unset fields appear as null, not as the getter fallbacks.
        return "TwitterResponse{" +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", start='" + start + '\'' +
                ", picture='" + picture + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", retweetCount=" + retweetCount +
                ", favoriteCount=" + favoriteCount +
                ", entityUrl='" + entityUrl + '\'' +
                '}';
    }
}
