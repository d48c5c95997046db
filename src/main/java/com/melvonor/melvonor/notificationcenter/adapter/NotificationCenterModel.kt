/*
 * Holds one notification entry: type, epoch-millisecond date, title, description, tag and seen
 * flag. Every property is nullable and defaults to null. Each setter returns the same instance, so
 * calls can be chained. Being a Serializable data class, its equality and hash cover all six
 * properties.
 */
package com.melvonor.melvonor.notificationcenter.adapter

import java.io.Serializable

data class NotificationCenterModel(
    private var type: String? = null,
    private var date: Long? = null,
    private var title: String? = null,
    private var description: String? = null,
    private var tag: String? = null,
    private var isSeen: Boolean? = null
) : Serializable {

    fun getDate(): Long? {
        return date
    }

    fun getDescription(): String? {
        return description
    }

    fun getTag(): String? {
        return tag
    }

    fun getTitle(): String? {
        return title
    }

    fun getType(): String? {
        return type
    }

    fun isSeen(): Boolean? {
        return isSeen
    }

    /**
     * Changes this object in place and returns it. Changing a property changes the object's hash,
     * which matters if the object is already a key in a hash-based collection.
     */
    fun setDate(date: Long?): NotificationCenterModel {
        this.date = date
        return this
    }

    fun setDescription(description: String?): NotificationCenterModel {
        this.description = description
        return this
    }

    fun setSeen(isSeen: Boolean?): NotificationCenterModel {
        this.isSeen = isSeen
        return this
    }

    fun setTag(tag: String?): NotificationCenterModel {
        this.tag = tag
        return this
    }

    fun setTitle(title: String?): NotificationCenterModel {
        this.title = title
        return this
    }

    fun setType(type: String?): NotificationCenterModel {
        this.type = type
        return this
    }
}
