/*
 * A plain holder shared by the gallery lists and the pager. The constructor sets three fields, and
 * select starts out false.
 */
package com.welrazo.Fromis;

/**
 * One photo, or one date group whose date holds the "date (count)" title.
 */
public class ImageItem {
    /** The decoded media key; it names the photo on the server and at pbs.twimg.com. */
    public String fromis_media;
    /**
     * For a photo this is its date string, whose first six characters name its server folder.
     */
    public String date;
    /** The account, the cr column. */
    public String account;
    /** Marks the photo that the viewer's thumbnail strip shows as selected. */
    public boolean select;

    public ImageItem(String fromis_media, String date, String account) {
        this.fromis_media = fromis_media;
        this.date = date;
        this.account = account;
    }
}
