/*
 * Feeds a RecyclerView from a notes cursor: getItemCount sizes the list from it, onBindViewHolder
 * moves the cursor to each row before reading, and a row tap hands the row's position and the same
 * cursor to the listener. changeCursor swaps the cursor and redraws everything.
 */
package com.valrinor.speaknotes.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.speaknotes.R;
import com.valrinor.speaknotes.database.SpeakNotesContract.NoteEntry;

/**
 * One row per note of the cursor, showing its title and text. A null cursor means no rows. The
 * cursor belongs to the loader, so it is never closed here.
 */
public class NoteRecyclerAdapter extends RecyclerView.Adapter<NoteRecyclerAdapter.NoteViewHolder> {

    /**
     * Receives the shared cursor, not a copy, so the callee must move it to the position itself
     * before reading the tapped row.
     */
    public interface OnNoteClickListener {
        void onNoteClick(int position, Cursor cursor);
    }

    private final Context context;
    private final OnNoteClickListener listener;
    private Cursor cursor;

    public NoteRecyclerAdapter(Context context, Cursor cursor, OnNoteClickListener listener) {
        this.context = context;
        this.cursor = cursor;
        this.listener = listener;
    }

    /**
     * Swaps in the new cursor, which may be null for an empty list; every visible row is then
     * rebound against it.
     */
    public void changeCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NoteViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_note, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
        // The cursor is shared by all rows, so its position is set before every read; a null
        // cursor never gets here because getItemCount then returns 0.
        cursor.moveToPosition(position);
        holder.title.setText(cursor.getString(cursor.getColumnIndex(NoteEntry.COLUMN_TITLE)));
        holder.text.setText(cursor.getString(cursor.getColumnIndex(NoteEntry.COLUMN_NOTE_TEXT)));
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Inner rather than static so the click handler reads the adapter's listener and whatever
     * cursor is current at click time.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;

        NoteViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            text = itemView.findViewById(R.id.tv_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNoteClick(getAdapterPosition(), cursor);
                }
            });
        }
    }
}
