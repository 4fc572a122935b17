/*
 * Pairs a resource id with a bitmap field that stays null until something assigns it.
 */
package com.telvorix.game.puzzlebubble;

import android.graphics.Bitmap;

public class BmpWrap {
    public int id;
    public Bitmap bmp;

    public BmpWrap(int resId) {
        id = resId;
    }
}
