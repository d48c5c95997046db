/*
 * Wraps an arbitrary payload with an integer id so it can go through Gson, where both fields are
 * exposed as "id" and "object", and through Java serialization. Equality and hashing combine the
 * id with the payload.
 */
package com.melvonor.melvonor.observer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ObjectNotification implements Serializable {

    private static final long serialVersionUID = -4371758724777596233L;

    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("object")
    public java.lang.Object object;

    /**
     * The id keeps its default of 0.
     */
    public ObjectNotification(java.lang.Object sourceObject) {
        this.object = sourceObject;
    }

    public ObjectNotification(int id, java.lang.Object object) {
        this.id = id;
        this.object = object;
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (this == obj) return true;
        if (obj == null || ObjectNotification.class != obj.getClass()) return false;
        ObjectNotification objectNotification = (ObjectNotification) obj;
        // Ids must match and payloads must be equal per Objects.equals, which also treats two null
        // payloads as equal.
        return id == objectNotification.id && java.util.Objects
                .equals(object, objectNotification.object);
    }

    public int getId() {
        return id;
    }

    /**
     * @return the wrapped object, or a new empty {@link java.lang.Object} when none is set
     */
    public java.lang.Object getObject() {
        // A null payload yields a fresh Object on each call, so two calls never return the same
        // instance.
        if(object == null){
            return new java.lang.Object();
        }
        return object;
    }

    @Override
    public int hashCode() {
        int result = id;
        // For example, id 2 with a null payload hashes to 31 * 2 + 0 = 62.
        result = 31 * result + (object != null ? object.hashCode() : 0);
        return result;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setObject(java.lang.Object object) {
        this.object = object;
    }

    @Override
    public java.lang.String toString() {
        return "ObjectNotification{"
                + "id=" + id
                + "object=" + object
                + '}';
    }
}
