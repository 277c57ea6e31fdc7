/*
 * Creates and versions the SQLite file that holds the single note table. SQLiteOpenHelper calls
 * onCreate for a fresh database and onUpgrade when the stored version is below 3. Whatever the old
 * version is, the upgrade step only adds the alarm_at column.
 */
package com.valrinor.speaknotes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotesDbHelper extends SQLiteOpenHelper {

  // If you change the database schema, you must increment the database version.
  private static final int DATABASE_VERSION = 3;
  private static final String DATABASE_NAME = "SpeakNotes.db";

  public NotesDbHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);

  }

  public void onCreate(SQLiteDatabase db) {
    // Column order matters: Note.fromCursor reads positions 0 to 4 as id, title, text, created_at
    // and last_updated_at, and the provider's queries with a null projection return columns in
    // this order.
    final String SQL_CREATE_TABLE =
      "CREATE TABLE " + SpeakNotesContract.NoteEntry.TABLE_NAME + " ( " +
        SpeakNotesContract.NoteEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
        SpeakNotesContract.NoteEntry.COLUMN_TITLE + " TEXT," +
        SpeakNotesContract.NoteEntry.COLUMN_NOTE_TEXT + " TEXT," +
        SpeakNotesContract.NoteEntry.COLUMN_CREATED_AT + " INTEGER," +
        SpeakNotesContract.NoteEntry.COLUMN_LAST_UPDATED_AT + " INTEGER," +
        SpeakNotesContract.NoteEntry.COLUMN_ALARM_AT + " INTEGER," +
        SpeakNotesContract.NoteEntry.COLUMN_TEXT_COLOR + " VARCHAR(50)," +
        SpeakNotesContract.NoteEntry.COLUMN_BACKGROUND_COLOR + " VARCHAR(50)" +

        ")";

    db.execSQL(SQL_CREATE_TABLE);

  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    db.execSQL("ALTER TABLE " + SpeakNotesContract.NoteEntry.TABLE_NAME + " ADD COLUMN "
      + SpeakNotesContract.NoteEntry.COLUMN_ALARM_AT + " INTEGER ;");

  }
}
