/*
 * Hosts the main screen: each creation bumps the stored open count, the first creation adds the
 * notes list and ad fragments, and every change to the search text swaps in a fresh list fragment
 * for the new term. The add button opens the editor with no extra, so it creates a note.
 */
package com.valrinor.speaknotes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.valrinor.speaknotes.c.AdFragment;
import com.valrinor.speaknotes.d.OpenCountStore;
import com.valrinor.speaknotes.f.NotesListFragment;

/**
 * The start: a search field over the notes list, an add button and the banner ad.
 */
public class MainActivity extends AppCompatActivity
        implements NotesListFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs on every creation, including recreation after a configuration change, so those
        // count as opens too.
        OpenCountStore.setOpenCount(this, OpenCountStore.getOpenCount(this) + 1);

        // On recreation the fragment manager restores both fragments itself, so they are only
        // added on a first start.
        if (savedInstanceState == null) {
            showNotes("");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ad_container, new AdFragment()).commit();
        }

        findViewById(R.id.btn_add_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AddNoteActivity.class));
            }
        });

        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One replace per edit, so typing three letters builds three list fragments;
                // clearing the field lists all notes again.
                showNotes(s.toString());
            }
        });
    }

    /**
     * Shows the list for the term; an empty term lists all notes.
     */
    private void showNotes(String term) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.notes_container, NotesListFragment.newInstance(term)).commit();
    }
}
