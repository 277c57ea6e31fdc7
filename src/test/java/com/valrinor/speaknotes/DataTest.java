/*
 * Robolectric tests of the storage side: the notes content provider's URIs, operations and MIME
 * types, the database upgrade from version 2, reading a Note from a row, and that a push message
 * changes nothing. Each test starts with an empty database, so the first inserted note gets id 1.
 * Notes are added through MainActivityTest.insertNote.
 */
package com.valrinor.speaknotes;

import static com.valrinor.speaknotes.MainActivityTest.insertNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.valrinor.speaknotes.database.NotesDbHelper;
import com.valrinor.speaknotes.database.SpeakNotesContract;
import com.valrinor.speaknotes.database.SpeakNotesContract.NoteEntry;
import com.valrinor.speaknotes.e.Note;
import com.valrinor.speaknotes.push.SNFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Selection argument for the "_id=?" clauses used throughout.
     */
    private static String[] idArg(long id) {
        return new String[]{String.valueOf(id)};
    }

    @Test
    public void providerServesTableAndItemUris() {
        ContentValues values = new ContentValues();
        values.put(NoteEntry.COLUMN_NOTE_TEXT, "milk");
        Uri uri = resolver.insert(NoteEntry.contentUri, values);
        // The returned item URI is the table URI plus the new id, here 1 in a fresh database.
        assertEquals("content://com.valrinor.speaknotes.provider/note/1", uri.toString());
        long other = insertNote("Other", "bread", 0);

        assertEquals(2, resolver.query(NoteEntry.contentUri, null, null, null, null).getCount());
        Cursor item = resolver.query(uri, null, null, null, null);
        assertEquals(1, item.getCount());
        item.moveToFirst();
        // Column 2 is note_text in the table's column order of _id, title, note_text and the rest.
        assertEquals("milk", item.getString(2));

        values.put(NoteEntry.COLUMN_NOTE_TEXT, "oat milk");
        // Writes go through the table URI with an _id selection; the next test shows item URIs
        // refuse them.
        assertEquals(1, resolver.update(NoteEntry.contentUri, values, "_id=?", idArg(1)));
        assertEquals(1, resolver.delete(NoteEntry.contentUri, "_id=?", idArg(other)));
        Cursor rest = resolver.query(NoteEntry.contentUri, null, null, null, null);
        assertEquals(1, rest.getCount());
        rest.moveToFirst();
        assertEquals("oat milk", rest.getString(2));

        // The table URI answers with the dir type and the item URI with the item type, both under
        // the provider authority.
        assertEquals("vnd.android.cursor.dir/com.valrinor.speaknotes.provider/note",
                resolver.getType(NoteEntry.contentUri));
        assertEquals("vnd.android.cursor.item/com.valrinor.speaknotes.provider/note",
                resolver.getType(uri));
    }

    @Test
    public void providerRefusesUnknownAndItemWrites() {
        // A path the provider does not match makes every operation, getType included, throw.
        Uri unknown = SpeakNotesContract.contentUri.buildUpon().appendPath("other").build();
        ContentValues values = new ContentValues();
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(unknown, values));
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(unknown, values, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(unknown, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.getType(unknown));
        Uri item = NoteEntry.uriForId(insertNote("Kept", "milk", 0));
        // Item URIs are read-only: update and delete throw while query still finds the row.
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(item, values, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(item, null, null));
        assertEquals(1, resolver.query(item, null, null, null, null).getCount());
    }

    @Test
    public void upgradeFromVersionTwoAddsAlarmAtAndKeepsRows() {
        File path = context.getDatabasePath("SpeakNotes.db");
        path.getParentFile().mkdirs();
        // Builds by hand a version-2 schema with no alarm_at column and one row, at the path
        // NotesDbHelper opens.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, note_text TEXT,"
                + " created_at INTEGER, last_updated_at INTEGER, text_color VARCHAR(50), background_color VARCHAR(50))");
        old.execSQL("INSERT INTO note (title, note_text) VALUES ('Old', 'kept')");
        old.setVersion(2);
        old.close();

        // Opening through the helper runs its upgrade from 2 to 3.
        SQLiteDatabase db = new NotesDbHelper(context).getReadableDatabase();
        assertEquals(3, db.getVersion());
        Cursor cursor = db.query(NoteEntry.TABLE_NAME, null, null, null, null, null, null);
        // A negative index would mean alarm_at was not added.
        assertTrue(cursor.getColumnIndex(NoteEntry.COLUMN_ALARM_AT) >= 0);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("kept", cursor.getString(2));
    }

    @Test
    public void noteReadsFullRowAndStoredZeroAlarmAsNone() {
        // insertNote writes 2000 to both timestamps and 0 to alarm_at.
        long id = insertNote("Shop", "milk", 2000);
        Cursor cursor = resolver.query(NoteEntry.uriForId(id), null, null, null, null);
        cursor.moveToFirst();
        Note note = Note.fromCursor(cursor);
        assertEquals(id, note.getNoteId());
        assertEquals("Shop", note.getTitle());
        assertEquals("milk", note.getText());
        assertEquals(2000, note.getCreatedAt());
        assertEquals(2000, note.getUpdatedAt());
        // A stored 0 reads back as -1, the editor's value for no reminder, and the copy
        // constructor keeps it.
        assertEquals(-1, note.getAlarmAt());
        assertEquals(-1, new Note(note).getAlarmAt());
    }

    @Test
    public void pushMessageIsDropped() {
        // First checks that the manifest routes the messaging action to
        // SNFirebaseMessagingService.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        assertEquals(SNFirebaseMessagingService.class.getName(),
                context.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        Bundle data = new Bundle();
        data.putString("message", "hello");
        Robolectric.buildService(SNFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        // The message neither creates a note nor posts a notification.
        assertEquals(0, resolver.query(NoteEntry.contentUri, null, null, null, null).getCount());
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
