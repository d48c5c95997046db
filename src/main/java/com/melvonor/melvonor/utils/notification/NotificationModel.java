/*
 * Serializable, mutable description of one notification, filled through chained setters that each
 * return this. Getters replace unset fields with defaults: the app name for title and channel
 * name, the lowercased app name as channel id, empty strings, a message icon and id 0. This lets
 * NotificationHelper use them without null checks, and getPendingIntent is the one getter that can
 * return null.
 */
package com.melvonor.melvonor.utils.notification;

import android.app.PendingIntent;
import android.content.Context;

import com.melvonor.appschov2.escrennes.R;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

public class NotificationModel implements Serializable {

    /**
     * Changing this value stops previously serialized instances from being deserialized.
     */
    private static final long serialVersionUID = 6049203774402052421L;
    private String channelId;
    private String channelName;
    private String content;
    private Integer drawable;
    private Integer id;
    private Object object;
    private PendingIntent pendingIntent;
    private String recordCountly;
    private String title;
    private String type;

    public NotificationModel() {
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;

        if (o == null || NotificationModel.class != o.getClass()) return false;

        NotificationModel model = (NotificationModel) o;

        // True only when all ten fields are pairwise equal; Objects.equals counts two nulls as
        // equal, so models compare by raw fields, not by the defaults their getters return.
        return !(!Objects.equals(id, model.id) || !Objects.equals(object, model.object) || !Objects.equals(drawable, model.drawable) ||
                !Objects.equals(title, model.title) || !Objects.equals(content, model.content) || !Objects.equals(type, model.type) ||
                !Objects.equals(pendingIntent, model.pendingIntent) || !Objects.equals(channelId, model.channelId) || !Objects.equals(recordCountly, model.recordCountly) ||
                !Objects.equals(channelName, model.channelName));

    }

    public String getChannelId(final Context context) {
        // Locale.ROOT keeps the id the same whatever the device language, for example avoiding a
        // dotless i under a Turkish locale.
        return channelId == null ? context.getString(R.string.app_name).toLowerCase(Locale.ROOT) : channelId;
    }

    public String getChannelName(final Context context) {
        return channelName == null ? context.getString(R.string.app_name) : channelName;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public int getDrawable() {
        return drawable != null ? drawable : R.drawable.ic_message_white_24dp;
    }

    @SuppressWarnings("unused")
    public Integer getId() {
        // An unset id reads as 0.
        return id != null ? id : 0;
    }

    public Object getObject() {
        // With no object set each call returns a new Object, so two calls never give equal
        // results.
        return object == null ? new Object() : object;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public String getRecordCountly() {
        // Unset reads as empty, which showNotification takes as no Countly event.
        return recordCountly == null ?  "" : recordCountly;
    }

    public String getTitle(final Context context) {
        return title == null ? context.getString(R.string.app_name) : title;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    @Override
    public int hashCode() {
        // recordCountly is left out, which still gives equal models equal hash codes since equals
        // also compares it.
        return Objects.hash(id, object, drawable, title, content, type, pendingIntent, channelId, channelName);
    }

    @SuppressWarnings("unused")
    public NotificationModel setChannelId(final String channelId) {
        this.channelId = channelId;
        return this;
    }

    @SuppressWarnings("unused")
    public NotificationModel setChannelName(final String channelName) {
        this.channelName = channelName;
        return this;
    }

    @SuppressWarnings("unused")
    public NotificationModel setContent(final String content) {
        this.content = content;
        return this;
    }

    /**
     * Takes a drawable resource id; it is stored boxed so null can mean unset, but this method
     * cannot unset it.
     */
    public NotificationModel setDrawable(final int drawable) {
        this.drawable = drawable;
        return this;
    }

    public NotificationModel setId(final Integer id) {
        this.id = id;
        return this;
    }

    public NotificationModel setObject(final Object object) {
        this.object = object;
        return this;
    }

    public NotificationModel setPendingIntent(final PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
        return this;
    }

    public NotificationModel setRecordCountly(String recordCountly) {
        this.recordCountly = recordCountly;
        return this;
    }

    public NotificationModel setTitle(final String title) {
        this.title = title;
        return this;
    }

    public NotificationModel setType(final String type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset ones show as null instead of their getter defaults.
        return "NotificationModel{" +
                "id=" + id +
                ", object=" + object +
                ", recordCountly=" + recordCountly +
                ", drawable=" + drawable +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", type='" + type + '\'' +
                ", pendingIntent=" + pendingIntent +
                ", channelId='" + channelId + '\'' +
                ", channelName='" + channelName + '\'' +
                '}';
    }

}
