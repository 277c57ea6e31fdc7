package com.valrinor.speaknotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.speaknotes.database.SpeakNotesContract.NoteEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Runs the main looper until the condition holds, giving loaders' background threads time. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, condition.getAsBoolean());
    }

    static void insertNote(String title, String text, long updatedAt) {
        ContentValues values = new ContentValues();
        values.put(NoteEntry.COLUMN_TITLE, title);
        values.put(NoteEntry.COLUMN_NOTE_TEXT, text);
        values.put(NoteEntry.COLUMN_CREATED_AT, updatedAt);
        values.put(NoteEntry.COLUMN_LAST_UPDATED_AT, updatedAt);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NoteEntry.contentUri, values);
    }

    /** Starts MainActivity on a device that, as every real one, has an ANDROID_ID. */
    static MainActivity startMain() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** The titles the list shows, top first, once it has finished loading. */
    static String listed(MainActivity activity) {
        View progress = activity.findViewById(R.id.progress);
        waitFor(() -> progress.getVisibility() == View.GONE);
        RecyclerView list = activity.findViewById(R.id.rv_notes);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText()).append(';');
        }
        return titles.toString();
    }

    @Test
    public void startShowsNotesMostRecentlyUpdatedFirst() {
        insertNote("Older", "milk", 1000);
        insertNote("Newer", "bread", 2000);
        MainActivity activity = startMain();
        assertEquals("Newer;Older;", listed(activity));
    }

    @Test
    public void startWithoutNotesAsksToCreateOne() {
        MainActivity activity = startMain();
        assertEquals("", listed(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_notes_view).getVisibility());
        assertEquals("No Notes Yet, Create Now",
                ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.sad).getVisibility());
    }
}
