/*
 * Edits one note: onCreate fills the fields from the stored row when an existing note is passed
 * in, the reminder button opens a time picker whose choice goes through reminderTime into
 * showReminder, and save or delete write through the content resolver and then finish. The alarmAt
 * field is the state shared between picking and saving; -1 means no reminder and is stored as 0.
 * Writes always target the table URI with an _id selection rather than the note's item URI.
 */
package com.valrinor.speaknotes;

import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.valrinor.speaknotes.database.SpeakNotesContract.NoteEntry;
import com.valrinor.speaknotes.e.Note;

import java.util.Calendar;

/**
 * The editor. With the extra "CurrentEditingNote" it edits that note, else it creates one.
 */
public class AddNoteActivity extends AppCompatActivity {

    private EditText titleEdit;
    private EditText textEdit;
    private Button reminderButton;
    private Note note;
    /**
     * Milliseconds of the chosen reminder; stays -1 until a note with a reminder is loaded or a
     * time is picked.
     */
    private long alarmAt = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        titleEdit = findViewById(R.id.et_title);
        textEdit = findViewById(R.id.et_note_text);
        reminderButton = findViewById(R.id.btn_reminder);

        note = (Note) getIntent().getSerializableExtra("CurrentEditingNote");
        if (note != null) {
            // The extra may carry only part of the note (the reminder sends id and text), so the
            // stored row is read when it is there.
            Cursor cursor = getContentResolver()
                    .query(NoteEntry.uriForId(note.getNoteId()), null, null, null, null);
            // When no row matches, for instance for a deleted note, the partial note from the
            // extra is kept and shown as it is.
            if (cursor != null && cursor.moveToFirst()) {
                note = Note.fromCursor(cursor);
            }
            if (cursor != null) cursor.close();
            titleEdit.setText(note.getTitle());
            textEdit.setText(note.getText());
            // A note without a reminder gives -1 here, which leaves the button's label unchanged.
            showReminder(note.getAlarmAt());
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
        }

        reminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                // The picker starts at the current hour and minute and follows the device's 12 or
                // 24 hour setting.
                new TimePickerDialog(AddNoteActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        showReminder(reminderTime(hourOfDay, minute));
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(AddNoteActivity.this)).show();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
                finish();
            }
        });
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by _id through the table URI, since the provider refuses deletes on item
                // URIs.
                getContentResolver().delete(NoteEntry.contentUri, NoteEntry._ID + "=?",
                        new String[]{String.valueOf(note.getNoteId())});
                finish();
            }
        });
    }

    /**
     * The given time today, or tomorrow when it has already passed.
     */
    private static long reminderTime(int hourOfDay, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Seconds are zeroed first, so the current minute counts as passed: at 14:30:20, choosing
        // 14:30 gives 14:30 tomorrow, choosing 9:15 also rolls to tomorrow, while 18:00 stays
        // today.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return time.getTimeInMillis();
    }

    private void showReminder(long alarmAt) {
        this.alarmAt = alarmAt;
        // Values of 0 or below leave the button's label as it was.
        if (alarmAt > 0) {
            reminderButton.setText(DateFormat.getTimeFormat(this).format(alarmAt));
        }
    }

    private void saveNote() {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(NoteEntry.COLUMN_TITLE, titleEdit.getText().toString());
        values.put(NoteEntry.COLUMN_NOTE_TEXT, textEdit.getText().toString());
        values.put(NoteEntry.COLUMN_LAST_UPDATED_AT, now);
        // -1, meaning no reminder, is stored as 0.
        values.put(NoteEntry.COLUMN_ALARM_AT, Math.max(alarmAt, 0));
        // note is null only when the editor was opened without the extra, so created_at is set
        // only for new rows and updates keep the stored one.
        if (note == null) {
            values.put(NoteEntry.COLUMN_CREATED_AT, now);
            getContentResolver().insert(NoteEntry.contentUri, values);
        } else {
            getContentResolver().update(NoteEntry.contentUri, values, NoteEntry._ID + "=?",
                    new String[]{String.valueOf(note.getNoteId())});
        }
    }
}
