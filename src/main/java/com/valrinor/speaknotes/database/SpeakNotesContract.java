package com.valrinor.speaknotes.database;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class SpeakNotesContract {

    /**
     * Must equal the authority the provider is registered under, or content resolvers cannot reach
     * it.
     */
    public static final String CONTENT_AUTHORITY =
            "com.valrinor.speaknotes.provider";

    public static final Uri contentUri= Uri.parse("content://"+CONTENT_AUTHORITY);


        /**
         * _ID comes from BaseColumns and is "_id".
         */
        public static abstract class NoteEntry implements BaseColumns {
            public static final String TABLE_NAME = "note";
            public static final String COLUMN_TITLE = "title";
            public static final String COLUMN_NOTE_TEXT = "note_text";
            public static final String COLUMN_TEXT_COLOR = "text_color";
            public static final String COLUMN_BACKGROUND_COLOR = "background_color";
            public static final String COLUMN_CREATED_AT = "created_at";
            public static final String COLUMN_LAST_UPDATED_AT = "last_updated_at";
            public static final String COLUMN_ALARM_AT = "alarm_at";

            public static final Uri contentUri = SpeakNotesContract.contentUri.buildUpon()
                    .appendPath(SpeakNotesContract.NoteEntry.TABLE_NAME).build();

            /**
             * Builds a URI that points to a specific note
             * @param id the ID of the note to be pointed by
             * the generated URI
             * @return Uri
             */
            // this takes note id to build the content_uri
            public static Uri uriForId(long id) {
                // uriForId(7) gives .../note/7, which the provider matches as NOTE_FOR_ID.
                return ContentUris.withAppendedId(contentUri, id);
            }

    }



}
