/*
 * Exposes the note table through content URIs. buildUriMatcher maps the table path and the
 * table/id path to two codes, and each data operation opens the database through NotesDbHelper and
 * switches on that code. Inserts, updates and deletes that change rows call
 * AlarmManagerHelper.rescheduleAlarms and notify observers. query registers its cursor for
 * notifications on the requested URI, so loaders watching the list reload after a write.
 */
package com.valrinor.speaknotes.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.valrinor.speaknotes.alarm.AlarmManagerHelper;

public class SpeakNotesContentProvider extends ContentProvider {

  private static final int NOTE = 100;
  private static final int NOTE_FOR_ID = 101;

  private NotesDbHelper dbHelper;

  /**
   * Built once when the class loads and shared by every call.
   */
  private static final UriMatcher uriMatcher = buildUriMatcher();

  /**
   * creat an Uri Matcher
   *
   * @return UriMatcher
   */

  private static UriMatcher buildUriMatcher() {

    final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    final String authority = SpeakNotesContract.CONTENT_AUTHORITY;

    matcher.addURI(authority, SpeakNotesContract.NoteEntry.TABLE_NAME, NOTE);
    // "#" matches only a numeric segment, so note/7 maps to NOTE_FOR_ID while note/abc matches
    // nothing.
    matcher.addURI(authority, SpeakNotesContract.NoteEntry.TABLE_NAME + "/#", NOTE_FOR_ID);

    return matcher;
  }

  @Override public int delete(Uri uri, String selection, String[] selectionArgs) {

    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    int numOfRowsDeleted;
    // Only the whole-table URI is accepted; a single-note URI such as note/7 throws, so callers
    // delete by selection.
    switch (uriMatcher.match(uri)) {
      case NOTE:
        numOfRowsDeleted =
            db.delete(SpeakNotesContract.NoteEntry.TABLE_NAME, selection, selectionArgs);
        break;
      default:
        throw new UnsupportedOperationException("Unknown Uri " + uri);
    }
    // Only an actual removal of rows reschedules alarms; a delete that removes nothing leaves them
    // untouched.
    if (numOfRowsDeleted > 0) {
      AlarmManagerHelper.rescheduleAlarms(getContext());
    }
    // A null selection deletes every row, so observers are notified even when the count is zero.
    if (selection == null || numOfRowsDeleted > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return numOfRowsDeleted;
  }

  @Override public String getType(Uri uri) {

    final int match = uriMatcher.match(uri);
    switch (match) {
      case NOTE:
        return "vnd.android.cursor.dir/" + SpeakNotesContract.CONTENT_AUTHORITY + "/"
            + SpeakNotesContract.NoteEntry.TABLE_NAME;
      case NOTE_FOR_ID:
        return "vnd.android.cursor.item/" + SpeakNotesContract.CONTENT_AUTHORITY + "/"
            + SpeakNotesContract.NoteEntry.TABLE_NAME;
      default:
        throw new UnsupportedOperationException("Unknown Uri " + uri);
    }
  }

  @Override public Uri insert(Uri uri, ContentValues values) {

    final SQLiteDatabase db = dbHelper.getWritableDatabase();

    Uri returnUri = null;

    switch (uriMatcher.match(uri)) {

      case NOTE:
        long _id = db.insert(SpeakNotesContract.NoteEntry.TABLE_NAME, null, values);
        // insert returns -1 on failure. Only a positive id reschedules alarms, notifies observers
        // and yields a URI such as note/7; otherwise null is returned.
        if (_id > 0) {
          AlarmManagerHelper.rescheduleAlarms(getContext());
          returnUri = SpeakNotesContract.NoteEntry.uriForId(_id);
          getContext().getContentResolver().notifyChange(uri, null);
        } else {
          // The exception is thrown and caught here only to print a stack trace; the caller just
          // receives null.
          try {
            throw new SQLException("failed to insert row to  " + uri);
          } catch (SQLException ex) {
            ex.printStackTrace();
          }
        }
        break;
      default:
        throw new UnsupportedOperationException("Unknown Uri " + uri);
    }

    return returnUri;
  }

  @Override public boolean onCreate() {
    // The helper opens the database lazily, on the first get*Database call, not here.
    dbHelper = new NotesDbHelper(getContext());

    return true;
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {

    final SQLiteDatabase db = dbHelper.getReadableDatabase();

    int match = uriMatcher.match(uri);

    Cursor returnCursor;
    switch (match) {
      case NOTE:
        returnCursor =
            db.query(SpeakNotesContract.NoteEntry.TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
        break;
      case NOTE_FOR_ID:
        long noteId = ContentUris.parseId(uri);
        // For note/7 this yields _id = '7', which replaces any selection the caller passed.
        String idSelection = SpeakNotesContract.NoteEntry._ID + " = " + "'" + noteId + "'";

        returnCursor =
            db.query(SpeakNotesContract.NoteEntry.TABLE_NAME, projection, idSelection, selectionArgs,
                null, null, sortOrder);

        break;
      default:
        throw new UnsupportedOperationException("Unkown Uri:" + uri);
    }

    // Ties the cursor to the requested URI, so notifyChange calls from insert, update and delete
    // on that URI make a CursorLoader reload.
    returnCursor.setNotificationUri(getContext().getContentResolver(), uri);

    return returnCursor;
  }

  @Override public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {

    final SQLiteDatabase db = dbHelper.getWritableDatabase();
    int rowsUpdated;

    switch (uriMatcher.match(uri)) {
      case NOTE:
        rowsUpdated =
            db.update(SpeakNotesContract.NoteEntry.TABLE_NAME, values, selection, selectionArgs);
        break;
      default:
        throw new UnsupportedOperationException("Unknown Uri " + uri);
    }
    if (rowsUpdated > 0) {
      AlarmManagerHelper.rescheduleAlarms(getContext());
    }
    // As in delete, a null selection targets every row, so observers are told even if nothing
    // changed.
    if (selection == null || rowsUpdated > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return rowsUpdated;
  }
}
