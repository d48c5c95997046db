/*
 * Holds the user identity that Gson fills from the whoami JSON, with one public field per JSON
 * key. The getters never return null: a missing string reads as an empty string and a missing
 * group list as a fresh empty list. equals and hashCode, by contrast, work on the raw fields, so a
 * null field and an empty one count as different.
 */
package com.melvonor.melvonor.endpoint.header.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * User identity returned by the whoami call.
 */
public class HeaderWhoamiResponse implements Serializable {
    @Expose
    @SerializedName("firstname")
    public String firstname;

    @Expose
    @SerializedName("lastname")
    public String lastname;

    @Expose
    @SerializedName("program")
    public String program;

    @Expose
    @SerializedName("promotion")
    public String promotion;

    @Expose
    @SerializedName("picture")
    public String picture;

    /**
     * Stored under the JSON key id_token; setIdToken is the only setter that returns this, so it
     * can be chained.
     */
    @Expose
    @SerializedName("id_token")
    public String idToken;

    /**
     * Null when the JSON has no groups key; read it through getGroups to get an empty list
     * instead.
     */
    @Expose
    @SerializedName(value = "groups")
    public List<String> groups;

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means a subclass instance is never equal to a
        // HeaderWhoamiResponse, even with the same field values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final HeaderWhoamiResponse that = (HeaderWhoamiResponse) o;
        // Objects.equals treats two nulls as equal, so two responses with no fields set are equal.
        return Objects.equals(firstname, that.firstname) &&
                Objects.equals(lastname, that.lastname) &&
                Objects.equals(program, that.program) &&
                Objects.equals(promotion, that.promotion) &&
                Objects.equals(picture, that.picture) &&
                Objects.equals(idToken, that.idToken) &&
                Objects.equals(groups, that.groups);
    }

    public String getFirstname() {
        return (firstname == null) ? "" : firstname;
    }

    public List<String> getGroups() {
        // A null list yields a new empty list on each call, so items added to it are not kept on
        // this object; call setGroups first to share a list.
        return (groups == null) ? new ArrayList<>() : groups;
    }

    public String getIdToken() {
        return (idToken == null) ? "" : idToken;
    }

    public String getLastname() {
        return (lastname == null) ? "" : lastname;
    }

    public String getPicture() {
        return (picture == null) ? "" : picture;
    }

    public String getProgram() {
        return (program == null) ? "" : program;
    }

    public String getPromotion() {
        return (promotion == null) ? "" : promotion;
    }

    @Override
    public int hashCode() {
        // idToken is left out of the hash although equals checks it; equal objects still hash
        // alike, and objects that differ only in token just share a hash.
        return Objects.hash(
                firstname,
                lastname,
                program,
                promotion,
                picture,
                groups);
    }

    public void setFirstname(final String firstname) {
        this.firstname = firstname;
    }

    public void setGroups(final List<String> groups) {
        this.groups = groups;
    }

    /**
     * Returning this allows new HeaderWhoamiResponse().setIdToken(token) in one expression.
     */
    public HeaderWhoamiResponse setIdToken(final String idToken) {
        this.idToken = idToken;
        return this;
    }

    public void setLastname(final String lastname) {
        this.lastname = lastname;
    }

    public void setPicture(final String picture) {
        this.picture = picture;
    }

    public void setProgram(final String program) {
        this.program = program;
    }

    public void setPromotion(final String promotion) {
        this.promotion = promotion;
    }

    @Override
    public String toString() {
        return "HeaderWhoamiResponse{" +
                "firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", program='" + program + '\'' +
                ", promotion='" + promotion + '\'' +
                ", picture='" + picture + '\'' +
                ", idToken='" + idToken + '\'' +
                ", groups=" + groups +
                '}';
    }
}
