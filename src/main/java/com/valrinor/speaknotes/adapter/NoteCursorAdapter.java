/*
 * Binds notes from a cursor to item_note rows for a list widget: newView inflates an unattached
 * row and bindView fills its two text views from the cursor's current position.
 */
package com.valrinor.speaknotes.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.valrinor.speaknotes.R;
import com.valrinor.speaknotes.database.SpeakNotesContract.NoteEntry;

/**
 * Holds the notes list's cursor; each row shows a note's title and text.
 */
public class NoteCursorAdapter extends CursorAdapter {

    public NoteCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_note, parent, false);
    }

    /**
     * Columns are looked up by name, so the cursor's projection must include title and note_text,
     * in any order.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.tv_title))
                .setText(cursor.getString(cursor.getColumnIndex(NoteEntry.COLUMN_TITLE)));
        ((TextView) view.findViewById(R.id.tv_text))
                .setText(cursor.getString(cursor.getColumnIndex(NoteEntry.COLUMN_NOTE_TEXT)));
    }
}
