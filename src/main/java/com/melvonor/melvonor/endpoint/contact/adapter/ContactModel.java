/*
 * Holds the display data for one contact place; the fields are set only by the constructor.
 * Getters replace null fields with empty strings or a transparent drawable, so the adapter can
 * test isEmpty and set images without null checks. equals compares the raw fields, where null
 * equals only null.
 */
package com.melvonor.melvonor.endpoint.contact.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class ContactModel {
    private String name;
    private String address;
    private String mail;
    private String info;
    private String time;
    private Drawable image;

    /**
     * Argument order is name, address, mail, info, time, image, which differs from the order of
     * the assignments below.
     */
    public ContactModel(String name, String address, String mail, String info, String time, Drawable image) {
        this.address = address;
        this.name = name;
        this.mail = mail;
        this.info = info;
        this.time = time;
        this.image = image;
    }

    public String getAddress() {
        return address != null ? address : "";
    }

    public Drawable getImage() {
        return image != null ? image : new ColorDrawable(Color.TRANSPARENT);
    }

    public String getInfo() {
        return info != null ? info : "";
    }

    public String getMail() {
        return mail != null ? mail : "";
    }

    public String getName() {
        return name != null ? name : "";
    }

    public String getTime() {
        return time != null ? time : "";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Requires the exact class, so an instance of a subclass is never equal to a ContactModel.
        if (obj == null || ContactModel.class != obj.getClass())
            return false;
        ContactModel contact = (ContactModel) obj;
        // Compares raw fields, not getter results: a model with a null name and one with "" are
        // not equal, even though getName returns "" for both.
        return (name != null ? name.equals(contact.name)
                : contact.name == null)
                && (address != null ? address.equals(contact.address)
                : contact.address == null)
                && (mail != null ? mail.equals(contact.mail)
                : contact.mail == null)
                && (info != null ? info.equals(contact.info)
                : contact.info == null)
                && (image != null ? image.equals(contact.image)
                : contact.image == null)
                && (time != null ? time.equals(contact.time)
                : contact.time == null);
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null value appears as "null" here while the getters return
        // "".
        return "ContactModel{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", mail='" + mail + '\'' +
                ", info='" + info + '\'' +
                ", img=" + image +
                ", time=" + time +
                '}';
    }
}
