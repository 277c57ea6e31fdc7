/*
 * Small UI helpers: a lazily created typeface shared across the process and a short toast for a
 * string resource.
 */
package com.valrinor.speaknotes.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

public class AppRater {

    private static Typeface typeface;

    /**
     * The app's typeface, a system family, created on the first call.
     */
    public static Typeface getTypeface(Context context) {
        // The static cache means every caller after the first gets the same Typeface object.
        if (typeface == null) {
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return typeface;
    }

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
