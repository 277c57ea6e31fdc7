/*
 * Persists one integer under "open_count" in the private SpeakNotesPref preferences file; reading
 * before any write gives 0, and setOpenCount writes synchronously with commit().
 */
package com.valrinor.speaknotes.d;

import android.content.Context;
import android.content.SharedPreferences;

public class OpenCountStore {

    public static int getOpenCount(Context context){
        return context.getSharedPreferences("SpeakNotesPref", Context.MODE_PRIVATE)
                .getInt("open_count", 0);
    }

    public static void setOpenCount(Context context, int val){
        SharedPreferences.Editor editor = context.getSharedPreferences("SpeakNotesPref", Context.MODE_PRIVATE).edit();
        editor.putInt("open_count",val);
        editor.commit();
    }
}
