/*
 * Plain holder for one notification's id, title, text, time, image path and read flag, all kept as
 * Strings and filled either through the six-argument constructor or through the setters.
 */
package com.dalvolin.srvme.models;

public class Notification {
    /**
     * Fields have package access, so classes in this package can set them directly without the
     * setters.
     */
    String notification_id;
    String notification_title;
    String notification_text;
    String notification_time;
    String image_path;
    /**
     * Read state is a String rather than a boolean, so it is checked by comparing its text, not as
     * a true or false value.
     */
    String read;

    public Notification() {
    }

    /**
     * Arguments map one to one onto the fields in declaration order. All six are Strings, so
     * swapping two of them compiles without complaint.
     */
    public Notification(String notification_id, String notification_title, String notification_text,
                        String notification_time, String image_path, String read) {
        this.notification_id = notification_id;
        this.notification_title = notification_title;
        this.notification_text = notification_text;
        this.notification_time = notification_time;
        this.image_path = image_path;
        this.read = read;
    }

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public String getNotification_title() {
        return notification_title;
    }

    public void setNotification_title(String notification_title) {
        this.notification_title = notification_title;
    }

    public String getNotification_text() {
        return notification_text;
    }

    public void setNotification_text(String notification_text) {
        this.notification_text = notification_text;
    }

    public String getNotification_time() {
        return notification_time;
    }

    public void setNotification_time(String notification_time) {
        this.notification_time = notification_time;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void save() {
    }

}
