/*
 * An immutable row holder: the constructor fixes the four strings, and they have getters only.
 */
package com.fennotro.data;

/**
 * One notification row for NotifAdapter. An empty image means the row has no picture.
 */
public class Notif {

    private String notif_date;
    private String notif_title;
    private String notif_body;
    private String notif_image;

    /**
     * The arguments run date, title, body, image; all are Strings, so a swapped order still
     * compiles and shows in the wrong place.
     */
    public Notif(String notif_date, String notif_title, String notif_body, String notif_image) {
        this.notif_date = notif_date;
        this.notif_title = notif_title;
        this.notif_body = notif_body;
        this.notif_image = notif_image;
    }

    public String getNotif_date() {
        return notif_date;
    }

    public String getNotif_title() {
        return notif_title;
    }

    public String getNotif_body() {
        return notif_body;
    }

    public String getNotif_image() {
        return notif_image;
    }
}
