/*
 * Gson-mapped holder for a map URL, read from the JSON key url. Equality and hashing go through
 * getUrl, which returns an empty string for a missing URL, so an unset PlanMap equals one built
 * with an empty URL. toString prints the raw field.
 */
package com.melvonor.melvonor.endpoint.appschomap.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlanMap implements Serializable {

    @SerializedName("url")
    @Expose
    public String url;

    /**
     * Used by Gson and as the empty value returned by Plan.getMap.
     */
    public PlanMap() {
    }

    public PlanMap(final String url) {
        this.url = url;
    }

    @Override
    public boolean equals(final Object object) {
        boolean equals = true;

        if (this == object) {
            return true;
        }

        if (object == null || PlanMap.class != object.getClass()) {
            equals = false;
        } else {
            PlanMap planMap = (PlanMap) object;

            if (getUrl() != null) {
                equals = getUrl().equals(planMap.getUrl());
            } else if (planMap.getUrl() != null) {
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
        return "PlanMap{url=\'" + url + "\'}";
    }

}
