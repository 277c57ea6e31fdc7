/*
 * Thin wrappers that build a parameter Bundle and log one event through the FirebaseAnalytics
 * instance for the given context.
 */
package com.valrinor.speaknotes.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends screens, UI events and the note count to Firebase Analytics.
 */
public class Analytics {

    public static void trackScreen(Context context, String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        FirebaseAnalytics.getInstance(context).logEvent("view_screen", params);
    }

    /**
     * The action becomes the event name itself; category and label travel as parameters.
     */
    public static void logEvent(Context context, String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("label", label);
        FirebaseAnalytics.getInstance(context).logEvent(action, params);
    }

    /**
     * The count is logged under the library's standard value parameter, widened to long.
     */
    public static void logNoteCount(Context context, int count) {
        Bundle params = new Bundle();
        params.putLong(FirebaseAnalytics.Param.VALUE, count);
        FirebaseAnalytics.getInstance(context).logEvent("note_count", params);
    }
}
