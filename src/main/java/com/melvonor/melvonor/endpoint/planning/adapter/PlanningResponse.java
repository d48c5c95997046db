/*
 * Holds one planning event as read by Gson: uid, summary, description, start, end, timezone and
 * location, all as raw strings. Getters return an empty string in place of null and setters return
 * this, so values can be chained. equals compares all seven fields null-safely, while clone copies
 * through the getters, so the copy holds empty strings where the source held null.
 */
package com.melvonor.melvonor.endpoint.planning.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable lets an event be stored in a Bundle or Intent extra.
 */
public class PlanningResponse implements Serializable {
    @SerializedName("uid")
    @Expose
    public String uid;

    @SerializedName("summary")
    @Expose
    public String summary;

    @SerializedName("description")
    @Expose
    public String description;

    /**
     * Start and end stay unparsed strings; nothing in this class reads them as dates.
     */
    @SerializedName("dtstart")
    @Expose
    public String dtstart;

    @SerializedName("dtend")
    @Expose
    public String dtend;

    @SerializedName("timezone")
    @Expose
    public String timezone;

    @SerializedName("location")
    @Expose
    public String location;

    /**
     * Two events are equal only when all seven fields match, with null equal only to null.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;

        // The exact class is compared, so a subclass instance is never equal to a
        // PlanningResponse.
        if (object == null || PlanningResponse.class != object.getClass()) return false;

        PlanningResponse record = (PlanningResponse) object;

        if (uid != null ? !uid.equals(record.uid) : record.uid != null) return false;
        if (summary != null ? !summary.equals(record.summary) : record.summary != null) return false;
        if (description != null ? !description.equals(record.description) : record.description != null)
            return false;
        if (dtstart != null ? !dtstart.equals(record.dtstart) : record.dtstart != null)
            return false;
        if (dtend != null ? !dtend.equals(record.dtend) : record.dtend != null) return false;
        if (timezone != null ? !timezone.equals(record.timezone) : record.timezone != null)
            return false;
        if (location != null ? !location.equals(record.location) : record.location != null)
            return false;

        return true;
    }

    /**
     * Returns an empty string in place of null.
     */
    public String getDescription() {
        return this.description == null ? "" : this.description;
    }

    public String getDtend() {
        return this.dtend == null ? "" : this.dtend;
    }

    public String getDtstart() {
        return this.dtstart == null ? "" : this.dtstart;
    }

    public String getLocation() {
        return this.location == null ? "" : this.location;
    }

    public String getSummary() {
        return this.summary == null ? "" : this.summary;
    }

    public String getTimezone() {
        return this.timezone == null ? "" : this.timezone;
    }

    public String getUid() {
        return this.uid == null ? "" : this.uid;
    }

    /**
     * Returns this so calls can be chained, as clone does.
     */
    public PlanningResponse setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlanningResponse setDtend(String dtend) {
        this.dtend = dtend;
        return this;
    }

    public PlanningResponse setDtstart(String dtstart) {
        this.dtstart = dtstart;
        return this;
    }

    public PlanningResponse setLocation(String location) {
        this.location = location;
        return this;
    }

    public PlanningResponse setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public PlanningResponse setTimezone(String timezone) {
        this.timezone = timezone;
        return this;
    }

    public PlanningResponse setUid(String uid) {
        this.uid = uid;
        return this;
    }

    /**
     * Prints the raw fields, so null shows as the word null, not as the empty string the getters
     * give.
     */
    @Override
    public String toString() {
        return "PlanningResponse{" +
                "uid='" + uid + '\'' +
                ", summary='" + summary + '\'' +
                ", description='" + description + '\'' +
                ", dtstart='" + dtstart + '\'' +
                ", dtend='" + dtend + '\'' +
                ", timezone='" + timezone + '\'' +
                ", location='" + location + '\'' +
                '}';
    }

    /**
     * Builds a new instance field by field through the getters, so null fields in this object
     * become empty strings in the copy.
     */
    public PlanningResponse clone() {
        return new PlanningResponse()
                .setUid(this.getUid())
                .setSummary(this.getSummary())
                .setDescription(this.getDescription())
                .setDtstart(this.getDtstart())
                .setDtend(this.getDtend())
                .setTimezone(this.getTimezone())
                .setLocation(this.getLocation());
    }
}
