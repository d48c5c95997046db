/*
 * Holds the JSON body of the login response as Gson fills it: a title, a uuid and a nested
 * response object with profile fields, tokens and group names. The getters turn a missing value
 * into an empty string, an empty list or a fresh empty LoginResponse, so callers such as
 * saveSession can chain getResponse().getGroups() without null checks. The toString methods print
 * the raw fields instead, so a missing value shows there as null.
 */
package com.melvonor.melvonor.login.endpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginModel {

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("uuid")
    @Expose
    public String uuid;

    @SerializedName("response")
    @Expose
    public LoginResponse response;

    /**
     * A non-static inner class, so each instance belongs to a LoginModel; getResponse relies on
     * this to build an empty one.
     */
    public class LoginResponse {

        @SerializedName("firstname")
        @Expose
        public String firstname;

        @SerializedName("lastname")
        @Expose
        public String lastname;

        @SerializedName("campus")
        @Expose
        public String campus;

        @SerializedName("school")
        @Expose
        public String school;

        @SerializedName("program")
        @Expose
        public String program;

        @SerializedName("picture")
        @Expose
        public String picture;

        @SerializedName("promotion")
        @Expose
        public String promotion;

        @SerializedName("token")
        @Expose
        public String token;

        @SerializedName("server_id")
        @Expose
        public String serverId;

        @SerializedName("id_token")
        @Expose
        public String idToken;

        @SerializedName("groups")
        @Expose
        public ArrayList<String> groups;

        public String getFirstname() {
            // A JSON object with no firstname, or with firstname set to null, leaves the field
            // null, and this returns "". Each String getter below does the same.
            return firstname == null ? "" : firstname;
        }

        public String getLastname() {
            return lastname == null ? "" : lastname;
        }

        public String getCampus() {
            return campus == null ? "" : campus;
        }

        public String getSchool() {
            return school == null ? "" : school;
        }

        public String getProgram() {
            return program == null ? "" : program;
        }

        public String getPicture() {
            return picture == null ? "" : picture;
        }

        public String getToken() {
            return token == null ? "" : token;
        }

        public ArrayList<String> getGroups() {
            // Returns a new empty list when groups is missing; that list is not stored, so items
            // added to it are lost on the next call.
            return groups == null ? new ArrayList<>() : groups;
        }

        public String getServerId() {
            return serverId == null ? "" : serverId;
        }

        public String getIdToken() {
            return idToken == null ? "" : idToken;
        }

        @Override
        public String toString() {
            return "LoginResponse{"
                    + "firstname='" + firstname + '\''
                    + ", lastname='" + lastname + '\''
                    + ", campus='" + campus + '\''
                    + ", school='" + school + '\''
                    + ", program='" + program + '\''
                    + ", picture='" + picture + '\''
                    + ", promotion='" + promotion + '\''
                    + ", token='" + token + '\''
                    + ", serverId='" + serverId + '\''
                    + ", idToken='" + idToken + '\''
                    + ", groups=" + groups
                    + '}';
        }

    }

    public LoginResponse getResponse() {
        // A body with no response object yields an empty LoginResponse whose getters all return
        // empty values.
        return response == null ? new LoginResponse() : response;
    }

    @Override
    public String toString() {
        return "LoginModel{"
                + "title='" + title + '\''
                + ", uuid='" + uuid + '\''
                + ", response=" + response
                + '}';
    }

}
