/*
 * Lists notes from the provider, optionally filtered by a search term given to newInstance.
 * onCreate stores the term and creates a NoteCursorAdapter, onCreateView builds the RecyclerView
 * and its NoteRecyclerAdapter, and onResume starts loader 0. onCreateLoader queries the note URI
 * sorted by update and creation time and adds a LIKE filter when searching. onLoadFinished hands
 * the cursor to both adapters and toggles the empty view and progress bar. Clicking a row opens
 * AddNoteActivity with that note.
 */
package com.valrinor.speaknotes.f;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrinor.speaknotes.AddNoteActivity;
import com.valrinor.speaknotes.R;
import com.valrinor.speaknotes.adapter.NoteCursorAdapter;
import com.valrinor.speaknotes.adapter.NoteRecyclerAdapter;
import com.valrinor.speaknotes.database.SpeakNotesContract.NoteEntry;
import com.valrinor.speaknotes.e.Note;
import com.valrinor.speaknotes.util.Analytics;

/**
 * A simple list of notes that searches per term argument
 *
 */
public class NotesListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

  public static final String TAG = NotesListFragment.class.getSimpleName();

  private RecyclerView recyclerView;
  private View emptyView, sadImage;
  private ProgressBar progressBar;
  private TextView statusText;
  private NoteCursorAdapter cursorAdapter;
  private NoteRecyclerAdapter notesAdapter;
  private String searchTerm, emptyMessage;
  /**
   * Set by onCreateLoader and read by updateEmptyState to choose between the search message and
   * the no-notes message.
   */
  private boolean isSearching = false;

  public NotesListFragment() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment NotesListFragment.
   */
  public static NotesListFragment newInstance(String term) {
    // The term is stored under "search_term". onCreate(Bundle) creates cursorAdapter only when arguments
    // exist, so instances should come from here.
    NotesListFragment fragment = new NotesListFragment();
    Bundle args = new Bundle();
    args.putString("search_term", term);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onDetach() {
    super.onDetach();

  }

  @Override public void onResume() {
    super.onResume();
    // initLoader reuses an existing loader with id 0 instead of running onCreateLoader again, so a
    // resume after the first one does not rebuild the query.
    getLoaderManager().initLoader(0, null, this);
  }


  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root =
      inflater.inflate(R.layout.fragment_notes_list, container, false);
    recyclerView = root.findViewById(R.id.rv_notes);
    // Runs after onCreate, which is where cursorAdapter is created; on first creation its cursor
    // is still null, so the list starts empty until the first load.
    setupRecyclerView();
    emptyView = root.findViewById(R.id.no_notes_view);
    sadImage = root.findViewById(R.id.sad);
    progressBar = root.findViewById(R.id.progress);
    statusText = root.findViewById(R.id.tv_status);
    return root;
  }

  private void setupRecyclerView() {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    recyclerView.setHasFixedSize(true);

    recyclerView.setLayoutManager(linearLayoutManager);

    notesAdapter =
      new NoteRecyclerAdapter(getActivity(), cursorAdapter.getCursor(), new NoteRecyclerAdapter.OnNoteClickListener() {
        @Override public void onNoteClick(int position, Cursor cursor) {
          // Clicks arrive with whatever cursor the adapter holds; a null cursor or a position the
          // cursor cannot reach is ignored.
          if (cursor == null) return;
          if (cursor.moveToPosition(position)) {

            // open the clicked note for editing
            Note note = Note.fromCursor(cursor);

            Intent intent = new Intent(getContext(), AddNoteActivity.class);
            // Note is Serializable, so the whole object travels in the extra under
            // CurrentEditingNote.
            intent.putExtra("CurrentEditingNote", note);
            startActivity(intent);
            Analytics.logEvent(getActivity(), "UX", "click", "edit_note");
          }
        }
      });
    recyclerView.setAdapter(notesAdapter);
    // The custom divider drawable is applied only on API 21 and above; older devices keep the
    // decoration's default divider.
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
      recyclerView.getContext(),
      linearLayoutManager.getOrientation());
    // set divider
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
      dividerItemDecoration.setDrawable(getActivity().getDrawable(R.drawable.divider_drawable));
    recyclerView.addItemDecoration(dividerItemDecoration);
  }

  @Override public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      searchTerm = getArguments().getString("search_term"); // get in the search term
      // set adapter to cursor adapter
      cursorAdapter = new NoteCursorAdapter(getActivity(), null, 0);

    }
  }

  /**
   * Hides the progress bar first. With zero items it shows the empty view, using isSearching to
   * pick the message and to show the sad image only for a search that found nothing.
   */
  private void updateEmptyState(int itemsNum) {

    showProgress(false);
    if (itemsNum == 0) {
      emptyView.setVisibility(View.VISIBLE);
        if (isSearching) {
            emptyMessage = "No Notes Found";
            sadImage.setVisibility(View.VISIBLE);
        } else {
            emptyMessage = "No Notes Yet, Create Now";
            sadImage.setVisibility(View.GONE);
        }
        statusText.setText(emptyMessage);
    }else {
      emptyView.setVisibility(View.GONE);
    }

  }

  private void showProgress(boolean show){
      if (show) progressBar.setVisibility(View.VISIBLE);
      else progressBar.setVisibility(View.GONE);
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // OnFragmentInteractionListener declares no methods, so this check only forces the host
    // activity to implement it; any other host throws at attach time.
    if (!(context instanceof OnFragmentInteractionListener)) {
      throw new RuntimeException(
        context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @NonNull @Override
  public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
    String selection = null;
    String[] selectionArgs = null;
    // Newest edit first; notes with equal update times fall back to newest creation first.
    String sortOrder = NoteEntry.COLUMN_LAST_UPDATED_AT + " DESC" + ","
        + NoteEntry.COLUMN_CREATED_AT + " DESC";
    showProgress(true);

    if (searchTerm != null && !searchTerm.isEmpty()) {
      isSearching = true;
      Log.e(TAG, "onCreateLoader " + searchTerm);

      selection = NoteEntry.COLUMN_NOTE_TEXT + " LIKE ?";
      // The term is wrapped in % wildcards and bound as an argument, so searching milk matches any
      // note_text that contains milk; titles are not searched.
      selectionArgs = new String[] { "%"+searchTerm+"%" };

      return new CursorLoader(getContext(), NoteEntry.contentUri, null,
          selection, selectionArgs, sortOrder);
    }
    isSearching = false;
    // A null or empty term lists every note.
    return new CursorLoader(getContext(), NoteEntry.contentUri, null, null, null, sortOrder);


  }

  @Override
  public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
    Log.e(TAG, "onLoadFinished " + data.getCount());
    // The empty state is decided from the fresh cursor's count before both adapters switch to it.
    updateEmptyState(data.getCount());
    // swapCursor returns the previous cursor without closing it; the loader owns and closes its
    // cursors.
    cursorAdapter.swapCursor(data);
    notesAdapter.changeCursor(data);
    Analytics.logNoteCount(getContext(), data.getCount());

  }

  @Override
  public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    Log.e(TAG, "onLoaderReset ");
    // The loader is about to close the old cursor, so both adapters drop it and the list shows the
    // empty state.
    updateEmptyState(0);
    cursorAdapter.swapCursor(null);
    notesAdapter.changeCursor(null);
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment.
   */
  public interface OnFragmentInteractionListener {
  }
}
