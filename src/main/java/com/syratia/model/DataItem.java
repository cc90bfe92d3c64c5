/*
 * Holds a title and genre given at construction, plus a bitmap that stays null until setBitmap is
 * called.
 */
package com.syratia.model;

import android.graphics.Bitmap;

public class DataItem {
    private String title;
    private String genre;
    private Bitmap bitmap;

    public DataItem(String title, String genre, String year) {
        this.title = title;
        this.genre = genre;
    }

    public String getTitle() {
        return this.title;
    }

    public String getGenre() {
        return this.genre;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
