package com.melvonor.melvonor.endpoint.facebook.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one feed entry; every field may be null after parsing, and the getters turn that
 * null into "" or -1.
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

    @SerializedName("like_count")
    @Expose
    public Integer likeCount;

    @SerializedName("share_count")
    @Expose
    public Integer shareCount;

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
     * No hashCode override, so equal instances can still hash differently in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
      // Not symmetric: when this.title is null and that.title is not, the chain falls through to
      // later fields.
      if (this == o) return true;
      if (o == null || FacebookResponse.class != o.getClass()) return false;
      FacebookResponse that = (FacebookResponse) o;
      // the first non-null field decides the result
      if (title!=null){
        return title.equals(that.title);
      }
      // Each later step runs only when the previous field of the other object is null, so a
      // non-null field on that side alone does not decide the result.
      if (that.title==null && type!=null){
        return type.equals(that.type);
      }
      if (that.type==null && start!=null){
        return start.equals(that.start);
      }
      if (that.start==null && picture!=null){
        return picture.equals(that.picture);
      }
      if (that.picture==null && content!=null){
        return content.equals(that.content);
      }
      if (that.content==null && url!=null){
        return url.equals(that.url);
      }
      if (that.url==null && externalLink!=null){
        return externalLink.equals(that.externalLink);
      }
      if (that.externalLink==null && likeCount!=null){
        return likeCount.equals(that.likeCount);
      }
      if (that.likeCount==null && shareCount!=null){
        return shareCount.equals(that.shareCount);
      }
      // Reached when every field of this is null; true if that.shareCount is null, whatever its
      // other fields hold.
      return that.shareCount == null;
    }

    public String getContent() {
        return this.content == null ? "" : this.content;
    }

    public String getExternalLink() {
        return externalLink == null ? "" : externalLink;
    }

    /**
     * -1 stands for a missing count and is shown as the text "-1" by the adapter.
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
