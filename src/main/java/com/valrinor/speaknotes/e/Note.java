/*
 * Holds one note's fields in memory and is Serializable, so it can travel as an Intent extra.
 * fromCursor builds a note from a provider row, and the copy constructor duplicates another note
 * through its getters.
 */
package com.valrinor.speaknotes.e;

import android.database.Cursor;

import com.valrinor.speaknotes.database.SpeakNotesContract;

import java.io.Serializable;

/**
 * Note Model
 */

public class Note implements Serializable {

    private long noteId;

    private String title;

    private String text;

    private long createdAt;

    private long updatedAt;

    private String textColor, backgroundColor;
    private long alarmAt;

    public Note(long noteId){
        this.noteId = noteId;
    }

    public long getAlarmAt() {
        // A stored 0 is reported as -1, so a note with no alarm, or one built only from an id,
        // gives -1.
        return alarmAt==0?-1:alarmAt;
    }

    public void setNoteId(long noteId){
        this.noteId = noteId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setAlarmAt(long alarmAt) {
        this.alarmAt = alarmAt;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Note(Note note) {
        // Because getAlarmAt() maps 0 to -1, copying a note whose alarmAt is 0 yields a copy whose
        // alarmAt is -1.
        this(note.getNoteId(), note.getTitle(), note.getText(), note.getTextColor(), note.getBackgroundColor(),
                note.getCreatedAt(), note.getUpdatedAt(),note.getAlarmAt());
    }

    public Note(long noteId, String title, String noteText, String textColor, String backgroundColor,
                 long createdAtTime, long updatedAtTime, long alarmAtTime){
        this.noteId = noteId;
        this.title = title;
        this.text = noteText;
        this.createdAt = createdAtTime;
        this.updatedAt = updatedAtTime;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.alarmAt = alarmAtTime;
    }

    public static Note fromCursor(Cursor cursor){
        int alarmIndex = cursor.getColumnIndex(SpeakNotesContract.NoteEntry.COLUMN_ALARM_AT);
       // The first five values are read by position and rely on the table's column order, while
       // alarm_at is looked up by name; both colors are set to empty strings instead of being
       // read.
       return new Note(cursor.getLong(0),
                cursor.getString(1),
                cursor.getString(2),
                "",
                "",
                cursor.getLong(3),
                cursor.getLong(4),
                cursor.getLong(alarmIndex));
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }



}
