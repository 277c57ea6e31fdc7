/*
 * Robolectric tests of the main screen and editor working together, plus static helpers shared
 * with DataTest and MainScreenTest. Notes are seeded straight through the provider, MainActivity
 * is started with setup, and list state is read by laying out the RecyclerView by hand after
 * draining the main looper. Loading happens off the main thread, so checks poll through waitFor
 * before asserting.
 */
package com.valrinor.speaknotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.speaknotes.database.SpeakNotesContract.NoteEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs every task queued on the paused main looper, such as fragment transactions and loader
     * deliveries.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Seeds a note without a reminder; the return value is the new row id.
     */
    static long insertNote(String title, String text, long updatedAt) {
        return insertNote(title, text, updatedAt, 0);
    }

    static long insertNote(String title, String text, long updatedAt, long alarmAt) {
        ContentValues values = new ContentValues();
        values.put(NoteEntry.COLUMN_ALARM_AT, alarmAt);
        values.put(NoteEntry.COLUMN_TITLE, title);
        values.put(NoteEntry.COLUMN_NOTE_TEXT, text);
        values.put(NoteEntry.COLUMN_CREATED_AT, updatedAt);
        values.put(NoteEntry.COLUMN_LAST_UPDATED_AT, updatedAt);
        // The id is the last path segment of the URI the insert returns.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(NoteEntry.contentUri, values));
    }

    /** Starts MainActivity on a device that, as every real one, has an ANDROID_ID. */
    static ActivityController<MainActivity> mainController() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // setup drives the activity through create, start and resume, so the list fragment and ad
        // are attached on return.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static MainActivity startMain() {
        return mainController().get();
    }

    /** Starts the main screen over two stored notes, checking that the newer one is on top. */
    static MainActivity startWithTwoNotes() {
        insertNote("Older", "milk", 1000);
        insertNote("Newer", "bread", 2000);
        MainActivity main = startMain();
        // Newer has updated_at 2000 against Older's 1000, so the expected order is Newer then
        // Older.
        assertListed("Newer;Older;", main);
        return main;
    }

    /** The titles the list shows, top first. */
    static String titles(MainActivity activity) {
        idle();
        RecyclerView list = activity.findViewById(R.id.rv_notes);
        // Without a measure and layout pass the RecyclerView creates no child rows; 480 by 2000
        // pixels fits the few rows these tests use, and rows past the bottom would not be counted.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText()).append(';');
        }
        return titles.toString();
    }

    /** Gives background threads (loaders, AsyncTasks) time until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of 10 ms, about five seconds; on timeout it returns quietly and the
        // caller's own assertions report the failure.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10); // real time: Robolectric's SystemClock.sleep only moves its clock
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void assertListed(String expected, MainActivity activity) {
        // Waiting for the progress view to be gone as well keeps a stale list from matching before
        // loading ends.
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE
                && expected.equals(titles(activity)));
        assertEquals(expected, titles(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    /** Starts the editor with the intent that the main screen last started. */
    static AddNoteActivity openEditor(MainActivity main) {
        // Taking the started intent, extras and all, lets the editor see exactly what the tapped
        // row or add button sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddNoteActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
    }

    /**
     * position is a child index, which equals the list position only while the list is unscrolled.
     */
    static void clickRow(MainActivity main, int position) {
        ((RecyclerView) main.findViewById(R.id.rv_notes)).getChildAt(position).performClick();
    }

    static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_status)).getText().toString();
    }

    static Cursor stored() {
        // Sorted by _id, so row order is insertion order whatever the list shows.
        return RuntimeEnvironment.getApplication().getContentResolver().query(NoteEntry.contentUri,
                null, null, null, NoteEntry._ID);
    }

    @Test
    public void startShowsNotesMostRecentlyUpdatedFirst() {
        startWithTwoNotes();
    }

    @Test
    public void startWithoutNotesAsksToCreateOne() {
        MainActivity activity = startMain();
        assertListed("", activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_notes_view).getVisibility());
        assertEquals("No Notes Yet, Create Now", status(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.sad).getVisibility());
    }

    @Test
    public void addButtonCreatesNoteShownOnTop() {
        MainActivity main = startWithTwoNotes();

        main.findViewById(R.id.btn_add_note).performClick();
        AddNoteActivity editor = openEditor(main);
        ((EditText) editor.findViewById(R.id.et_title)).setText("Fresh");
        ((EditText) editor.findViewById(R.id.et_note_text)).setText("eggs");
        editor.findViewById(R.id.btn_save).performClick();

        assertTrue(editor.isFinishing());
        assertListed("Fresh;Newer;Older;", main);
    }

    @Test
    public void tappedRowIsEditedInPlaceAndMovesToTop() {
        MainActivity main = startWithTwoNotes();

        // Row 1 is Older, since Newer sits on top.
        clickRow(main, 1);
        AddNoteActivity editor = openEditor(main);
        EditText text = editor.findViewById(R.id.et_note_text);
        assertEquals("Older", ((EditText) editor.findViewById(R.id.et_title)).getText().toString());
        assertEquals("milk", text.getText().toString());
        text.setText("oat milk");
        editor.findViewById(R.id.btn_save).performClick();

        // Saving stamps updated_at with the current time, well past 2000, so Older moves above
        // Newer.
        assertListed("Older;Newer;", main);
        Cursor cursor = stored();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        // Older was inserted first, so with the _id sort it is the first stored row.
        assertEquals("oat milk", cursor.getString(cursor.getColumnIndex(NoteEntry.COLUMN_NOTE_TEXT)));
        assertTrue(cursor.getLong(cursor.getColumnIndex(NoteEntry.COLUMN_LAST_UPDATED_AT)) > 2000);
    }

    @Test
    public void searchFiltersNoteTextOnly() {
        MainActivity main = startWithTwoNotes();
        EditText search = main.findViewById(R.id.et_search);

        // Searching matches inside note text: "ilk" finds Older's milk.
        search.setText("ilk");
        assertListed("Older;", main);

        // Newer is a title, not text, so nothing matches and the empty-search status and sad view
        // appear.
        search.setText("Newer");
        assertListed("", main);
        assertEquals("No Notes Found", status(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.sad).getVisibility());

        search.setText("");
        assertListed("Newer;Older;", main);
    }

    @Test
    public void deleteInEditorRemovesNote() {
        MainActivity main = startWithTwoNotes();

        // Row 0 is Newer, leaving Older alone after the delete.
        clickRow(main, 0);
        AddNoteActivity editor = openEditor(main);
        editor.findViewById(R.id.btn_delete).performClick();

        assertTrue(editor.isFinishing());
        assertListed("Older;", main);
        assertEquals(1, stored().getCount());
    }
}
