/*
 * Gson-mapped holder for a picture URL, read from the JSON key url. Equality and hashing both go
 * through getUrl, which turns a missing URL into an empty string, so new PicturePlan() equals new
 * PicturePlan("") and both get the same hash. toString shows the raw field, which may print null.
 */
package com.melvonor.melvonor.endpoint.appschomap.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PicturePlan implements Serializable {

    @SerializedName("url")
    @Expose
    public String url;

    /**
     * Used by Gson and by Plan.getPicture as the empty value.
     */
    public PicturePlan() {
    }

    public PicturePlan(final String url) {
        this.url = url;
    }

    @Override
    public boolean equals(final Object object) {
        boolean equals = true;

        if (this == object) {
            return true;
        }

        if (object == null || PicturePlan.class != object.getClass()) {
            equals = false;
        } else {
            PicturePlan picturePlan = (PicturePlan) object;

            if (getUrl() != null) {
                equals = getUrl().equals(picturePlan.getUrl());
            } else if (picturePlan.getUrl() != null) {
                equals = false;
            }
        }

        return equals;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    @Override
    public int hashCode() {
        return getUrl() != null ? getUrl().hashCode() : 0;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "PicturePlan{url=\'" + url + "\'}";
    }

}
