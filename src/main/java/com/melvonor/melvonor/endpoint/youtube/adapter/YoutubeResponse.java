/*
 * Holds one YouTube entry as Gson parses it from the server's JSON, and YoutubeAdapter reads it
 * when binding a row. Gson fills the public fields by the names in @SerializedName, so a key
 * missing from the JSON leaves its field null. Every getter turns null into an empty string, which
 * lets the adapter call isEmpty or setText without a null check. The setters and toString work on
 * the raw fields instead.
 */
package com.melvonor.melvonor.endpoint.youtube.adapter;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Json entry with the youtube information.
 * Data transfer object from the server via HTTP Client
 */
public class YoutubeResponse implements Serializable {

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

    @SerializedName("viewcount")
    @Expose
    public String viewcount;

    /**
     * Stores each argument as given, null included; nulls are only replaced by the getters.
     */
    public YoutubeResponse(final String title,
                           final String type,
                           final String start,
                           final String picture,
                           final String content,
                           final String url,
                           final String viewcount) {
        this.title = title;
        this.type = type;
        this.start = start;
        this.picture = picture;
        this.content = content;
        this.url = url;
        this.viewcount = viewcount;
    }

    /**
     * Two entries are equal when all seven fields match, where two nulls count as equal and null
     * never equals a string. For example, entries that differ only in viewcount, null against "",
     * are not equal, even though getViewcount returns "" for both.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final YoutubeResponse that = (YoutubeResponse) obj;
        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }

        if (type != null ? !type.equals(that.type) : that.type != null) {
            return false;
        }

        if (start != null ? !start.equals(that.start) : that.start != null) {
            return false;
        }

        if (picture != null ? !picture.equals(that.picture) : that.picture != null) {
            return false;
        }

        if (content != null ? !content.equals(that.content) : that.content != null) {
            return false;
        }

        if (url != null ? !url.equals(that.url) : that.url != null) {
            return false;
        }

        return viewcount != null ? viewcount.equals(that.viewcount) : that.viewcount == null;
    }

    @NonNull
    public String getContent() {
        return content == null ? "" : content;
    }

    @NonNull
    public String getPicture() {
        return picture == null ? "" : picture;
    }

    @NonNull
    public String getStart() {
        return start == null ? "" : start;
    }

    @NonNull
    public String getTitle() {
        return title == null ? "" : title;
    }

    @NonNull
    public String getType() {
        return type == null ? "" : type;
    }

    @NonNull
    public String getUrl() {
        return url == null ? "" : url;
    }

    @NonNull
    public String getViewcount() {
        return viewcount == null ? "" : viewcount;
    }

    /**
     * Setters accept null; a later getter call then returns "" for that field.
     */
    public void setContent(final String content) {
        this.content = content;
    }

    public void setPicture(final String picture) {
        this.picture = picture;
    }

    public void setStart(final String start) {
        this.start = start;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setViewcount(final String viewcount) {
        this.viewcount = viewcount;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so unlike the getters it shows a missing value as null.
        return "YoutubeResponse{" +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", start='" + start + '\'' +
                ", picture='" + picture + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", viewcount='" + viewcount + '\'' +
                '}';
    }

}
