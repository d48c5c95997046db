/*
 * Carries one post's fields, mapped from JSON keys by Gson annotations, with setters for changing
 * them. The getters never return null: missing text comes back as an empty string and missing
 * counts as -1, so the adapter can call isEmpty and equals on them directly. equals, hashCode and
 * toString work on the raw fields, so they still see nulls.
 */
package com.melvonor.melvonor.endpoint.facebook.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * The fields are public, so code can read or write them directly and skip the null-replacing
 * getters.
 */
public class FacebookResponse implements Serializable {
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

    @SerializedName("external_link")
    @Expose
    public String externalLink;

    /**
     * Boxed, so a value absent from the JSON stays null; getLikeCount turns that null into -1.
     */
    @SerializedName("like_count")
    @Expose
    public Integer likeCount;

    @SerializedName("share_count")
    @Expose
    public Integer shareCount;

    /**
     * Stores every argument as given, nulls included; no defaults are applied here.
     */
    public FacebookResponse(String title, String type, String start, String picture, String content, String url, String externalLink, Integer likeCount, Integer shareCount) {
        this.title = title;
        this.type = type;
        this.start = start;
        this.picture = picture;
        this.content = content;
        this.url = url;
        this.externalLink = externalLink;
        this.likeCount = likeCount;
        this.shareCount = shareCount;
    }

    /**
     * Equal when every field is equal, nulls included; hashCode hashes the same fields.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // Uses getClass rather than instanceof, so an instance of a subclass never equals a
      // FacebookResponse.
      if (o == null || FacebookResponse.class != o.getClass()) return false;
      FacebookResponse that = (FacebookResponse) o;
      // every field must match; a null field matches only a null field
      if (title != null ? !title.equals(that.title) : that.title != null){
        return false;
      }
      if (type != null ? !type.equals(that.type) : that.type != null){
        return false;
      }
      if (start != null ? !start.equals(that.start) : that.start != null){
        return false;
      }
      if (picture != null ? !picture.equals(that.picture) : that.picture != null){
        return false;
      }
      if (content != null ? !content.equals(that.content) : that.content != null){
        return false;
      }
      if (url != null ? !url.equals(that.url) : that.url != null){
        return false;
      }
      if (externalLink != null ? !externalLink.equals(that.externalLink) : that.externalLink != null){
        return false;
      }
      if (likeCount != null ? !likeCount.equals(that.likeCount) : that.likeCount != null){
        return false;
      }
      return shareCount != null ? shareCount.equals(that.shareCount) : that.shareCount == null;
    }

    @Override
    public int hashCode() {
      // Hashes the same raw fields that equals compares, so equal objects give equal hashes;
      // Objects.hash accepts nulls.
      return Objects.hash(title, type, start, picture, content, url, externalLink, likeCount, shareCount);
    }

    /**
     * Example: one post with content null and another with content "" both return "" here, yet
     * equals treats them as different because it compares the fields.
     */
    public String getContent() {
        return this.content == null ? "" : this.content;
    }

    public String getExternalLink() {
        return externalLink == null ? "" : externalLink;
    }

    /**
     * -1 stands for an unknown count, and the adapter shows it as the text "-1".
     */
    public Integer getLikeCount() {
        return likeCount == null ? -1 : likeCount;
    }

    public String getPicture() {
        return picture == null ? "" : picture;
    }

    public Integer getShareCount() {
        return shareCount == null ? -1 : shareCount;
    }

    public String getStart() {
        return start == null ? "" : start;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExternalLink(String externalLink) {
        this.externalLink = externalLink;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setShareCount(Integer shareCount) {
        this.shareCount = shareCount;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a missing value shows as null rather than the getter's
        // default.
        return "FacebookResponse{" +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", start='" + start + '\'' +
                ", picture='" + picture + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", externalLink='" + externalLink + '\'' +
                ", likeCount=" + likeCount +
                ", shareCount=" + shareCount +
                '}';
    }
}
