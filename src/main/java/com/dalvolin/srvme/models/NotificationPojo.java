/*
 * Holds one notification as plain strings set field by field; nothing is parsed or checked, so a
 * key never set leaves its field null.
 */
package com.dalvolin.srvme.models;

/**
 * One entry of the CUSTOMER notifications reply; each field holds the key of the same name.
 * notification_read is "1" for a read notification.
 */
public class NotificationPojo {
    private String notification_id;
    private String notification_title;
    private String notification_text;
    /**
     * Stored exactly as given, with no date parsing, so its format and time zone are whatever the
     * caller passed in.
     */
    private String notification_time;
    private String notification_ticket_id;
    /**
     * Kept as text and never turned into a boolean, so a reader must compare strings; null means
     * the flag was never set.
     */
    private String notification_read;
    /**
     * An icon reference held as a plain string; the getter returns it unchanged and nothing here
     * loads or checks it.
     */
    private String notification_icon;

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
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

    public void setNotification_ticket_id(String notification_ticket_id) {
        this.notification_ticket_id = notification_ticket_id;
    }

    public String getNotification_read() {
        return notification_read;
    }

    public void setNotification_read(String notification_read) {
        this.notification_read = notification_read;
    }

    public String getNotification_icon() {
        return notification_icon;
    }

    public void setNotification_icon(String notification_icon) {
        this.notification_icon = notification_icon;
    }
}
