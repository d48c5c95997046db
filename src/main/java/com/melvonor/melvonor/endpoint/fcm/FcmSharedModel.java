/*
 * Holds a message type, a numeric id and a JSON response body as one Serializable value. The
 * setters return the instance so calls can be chained, for example new FcmSharedModel("read", 0,
 * null).setId(3).
 */
package com.melvonor.melvonor.endpoint.fcm;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Objects;

public class FcmSharedModel implements Serializable {

    private static final long serialVersionUID = 6269548341891035470L;

    private String type;
    /**
     * A primitive int, so the id can never be null and defaults to 0, unlike the boxed id in
     * FcmObject.
     */
    private int id;
    private JsonObject response;

    public FcmSharedModel(String type, int id, JsonObject response) {
        this.type = type;
        this.id = id;
        this.response = response;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance can compare equal to this one.
        if (!(o instanceof FcmSharedModel)) return false;
        FcmSharedModel that = (FcmSharedModel) o;
        return id == that.id &&
                Objects.equals(type, that.type) &&
                Objects.equals(response, that.response);
    }

    public int getId() {
        return id;
    }

    public JsonObject getResponse() {
        // A missing response comes back as a new empty JsonObject that is not stored, so edits to
        // it are lost.
        return (response != null) ? response : new JsonObject();
    }

    public String getType() {
        return (type != null) ? type : "";
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, id, response);
    }

    /**
     * Each setter returns this to allow chaining.
     */
    public FcmSharedModel setId(int id) {
        this.id = id;
        return this;
    }

    public FcmSharedModel setResponse(JsonObject response) {
        this.response = response;
        return this;
    }

    public FcmSharedModel setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        return "FcmSharedModel{" +
                "type=" + type +
                "id=" + id +
                "response=" + response +
                '}';
    }
}
