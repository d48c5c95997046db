/*
 * Gson-mapped description of a map location: a title, coordinates stored as text, an optional
 * picture and map, a position on that map, and a nested list of sublocations of the same type that
 * forms a tree. Getters replace missing fields with empty values, and equals and hashCode are
 * built on those getters. A field left null therefore compares and hashes like its empty form, and
 * comparison recurses through the whole sublocation tree.
 */
package com.melvonor.melvonor.endpoint.appschomap.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Plan implements Serializable {

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("latitude")
    @Expose
    public String latitude;

    @SerializedName("longitude")
    @Expose
    public String longitude;

    @SerializedName("picture")
    @Expose
    public PicturePlan picture;

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("map")
    @Expose
    public PlanMap map;

    /**
     * Stays at -1 when the JSON has no map_x key, since Gson builds the object through the
     * no-argument constructor and leaves absent keys untouched.
     */
    @SerializedName("map_x")
    @Expose
    public int mapX = -1;

    /**
     * Same -1 default as mapX when map_y is absent.
     */
    @SerializedName("map_y")
    @Expose
    public int mapY = -1;

    @SerializedName("sublocations")
    @Expose
    public List<Plan> sublocations;

    /**
     * A Boolean, so an absent key stays null; getVirtual reads null as false.
     */
    @SerializedName("virtual")
    @Expose
    public Boolean virtual;


    public Plan() {
    }

    public Plan(final String title, final String latitude, final String longitude,
                final PicturePlan picture, final String description, final PlanMap map, final int mapX,
                final int mapY, final List<Plan> sublocations, final Boolean virtual) {
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.picture = picture;
        this.description = description;
        this.map = map;
        this.mapX = mapX;
        this.mapY = mapY;
        this.sublocations = sublocations;
        this.virtual = virtual;
    }

    /**
     * The getters never return null, so every field is compared, a missing one as its empty value.
     */
    @Override
    public boolean equals(final Object object) {
        boolean equals = true;

        if (this == object) {
            return true;
        }

        if (object == null || Plan.class != object.getClass()) {
            equals = false;
        } else {
            Plan plan = (Plan) object;

            // The two ints are compared first, so plans at different map positions are rejected
            // before any string or list comparison.
            if (getMapX() != plan.getMapX() || getMapY() != plan.getMapY()) {
                equals = false;
            } else {
                // List.equals calls Plan.equals on each child in order, so two trees match only
                // when they hold the same children in the same order.
                equals = getTitle().equals(plan.getTitle())
                        && getLatitude().equals(plan.getLatitude())
                        && getLongitude().equals(plan.getLongitude())
                        && getPicture().equals(plan.getPicture())
                        && getDescription().equals(plan.getDescription())
                        && getVirtual().equals(plan.getVirtual())
                        && getMap().equals(plan.getMap())
                        && getSublocations().equals(plan.getSublocations());
            }
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // Hashes the same getter values that equals compares, so equal plans get the same hash,
        // for example one with a null title and one with an empty title. The sublocations list
        // hashes each child in turn.
        return Objects.hash(getTitle(), getLatitude(), getLongitude(), getPicture(), getDescription(),
                getVirtual(), getMap(), getMapX(), getMapY(), getSublocations());
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getLatitude() {
        return latitude == null ? "" : latitude;
    }

    public String getLongitude() {
        return longitude == null ? "" : longitude;
    }

    public PlanMap getMap() {
        // A null map yields a fresh PlanMap on each call, so changes made to the returned object
        // are not kept.
        return map == null ? new PlanMap() : map;
    }

    public int getMapX() {
        return mapX;
    }

    public int getMapY() {
        return mapY;
    }

    public PicturePlan getPicture() {
        return picture == null ? new PicturePlan() : picture;
    }

    public List<Plan> getSublocations() {
        // A null list yields a new empty list that is not stored, so adding to it leaves the plan
        // unchanged; setSublocations stores a list.
        return sublocations == null ? new ArrayList<>() : sublocations;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public Boolean getVirtual() {
        return virtual != null ? virtual : false;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setLatitude(final String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(final String longitude) {
        this.longitude = longitude;
    }

    public void setMap(final PlanMap map) {
        this.map = map;
    }

    public void setMapX(final int mapX) {
        this.mapX = mapX;
    }

    public void setMapY(final int mapY) {
        this.mapY = mapY;
    }

    public void setPicture(final PicturePlan picture) {
        this.picture = picture;
    }

    public void setSublocations(final List<Plan> sublocations) {
        this.sublocations = sublocations;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so missing values show as null here even though the getters
        // return empty values.
        return "Plan{" +
                "title=\'" + title + "\'" +
                ", latitude=\'" + latitude + "\'" +
                ", longitude=\'" + longitude + "\'" +
                ", picture=" + picture +
                ", description=\'" + description + "\'" +
                ", map=" + map +
                ", mapX=" + mapX +
                ", mapY=" + mapY +
                ", sublocations=" + sublocations +
                ", virtual=" + virtual +
                '}';
    }
}
