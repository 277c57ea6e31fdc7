/*
 * Shows one note's reminder as a half-screen window that can appear over the lock screen, and
 * sounds an alarm while it is shown. onCreate disables the keyguard, wakes the screen, plays a
 * default sound and vibrates. It then reads the note id from the launching intent and loads the
 * note off the main thread. The note click and postpone listeners are attached only once the note
 * has loaded, while dismiss is wired straight away. Dismiss, tapping the note, a successful
 * postpone and onPause all go through stopAlarm, which releases the vibrator, ringtone and wake
 * lock. Postponing writes a new alarm_at for the note through the content provider, and onDestroy
 * re-enables the keyguard.
 */
package com.valrinor.speaknotes.reminder;

import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valrinor.speaknotes.AddNoteActivity;
import com.valrinor.speaknotes.R;
import com.valrinor.speaknotes.database.SpeakNotesContract;
import com.valrinor.speaknotes.e.Note;
import com.valrinor.speaknotes.util.AppRater;
import com.valrinor.speaknotes.util.Analytics;

public class ReminderActivity extends AppCompatActivity {
    private static final String TAG = ReminderActivity.class.getSimpleName();
    /**
     * Acquired in startAlarm with no timeout, so it stays held until stopAlarm releases it.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Set only when disabling the keyguard succeeded, so onDestroy re-enables it only in that
     * case.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    private TextView noteTextView;
    private Button dismissButton;
    private Button postponeButton;
    private Ringtone ringtone;
    private Vibrator vibrator;

    /**
     * Stays -1 unless the intent carries a valid id, and onCreate closes the screen in that case.
     */
    private long noteId = -1;
    private Typeface typeface;

    private void setDismissListener() {
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAlarm();
                finish();
            }
        });
    }

    private void setPostponeListener() {
        Log.e(TAG, "inside add PostponeListener");
        if (postponeButton != null) {
            postponeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "inside add onClick Postpone Listener");
                    // Adds the configured minutes as milliseconds, so a value of 10 gives now +
                    // 600000 ms.
                    long postponeTime = System.currentTimeMillis()
                            + getResources().getInteger(R.integer.postpone_minutes) * 60 * 1000;

                    // The activity stays open here; SetAlarmTask closes it only after the database
                    // row is actually updated.
                    new SetAlarmTask(noteId, postponeTime, R.string.alarm_postponed, ReminderActivity.this).execute();
                }
            });
        }
    }

    /**
     * Configure activity window position and size
     */
    private void configureWindow() {
        // get screen size
        Display display = getWindowManager().getDefaultDisplay();
        // With a 1080x1920 screen, this yields a window 972 px wide and 960 px tall.
        Point pt = new Point();
        display.getSize(pt);
        int width = pt.x;
        int height = pt.y;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.height = height / 2;
        params.width = (int) (width * 0.9);
        params.y = 0;
        getWindow().setAttributes(params);
    }

    /**
     * Report screen to analytics
     */
    private void reportScreen() {
        Analytics.trackScreen(this, "reminder");
    }

    /**
     * stop alarm ringtone and vibration
     */
    private void stopAlarm() {
        // Each resource is released in its own try, so a failure in one still releases the others.
        // The finally blocks null the fields, so a second call from onPause or a button click does
        // nothing.
        if (vibrator != null) {
            try {
                vibrator.cancel();
            } catch (Exception e) {

            } finally {
                vibrator = null;
            }
        }

        if (ringtone != null) {
            try {
                ringtone.stop();
            } catch (Exception e) {

            } finally {
                ringtone = null;
            }
        }
        if (wakeLock != null) {
            try {
                // Release is attempted only while the lock is still held.
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Exception e) {

            } finally {
                wakeLock = null;
            }
        }
    }

    /**
     * to start the alarm ringtone, vibration
     */
    private void startAlarm() {
        // Kept in a separate try so that a keyguard failure does not prevent the sound and
        // vibration.
        try {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock lock = km.newKeyguardLock("MyKeyguardLock");
            lock.disableKeyguard();
            keyguardLock = lock;
        } catch (Exception ex) {
            Log.e(TAG, "Keygaurd Service Error ", ex);
        }
        try {
            try {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired.
                // ON_AFTER_RELEASE keeps the screen on briefly after stopAlarm releases the lock.
                wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
                wakeLock.acquire();
            } catch (Exception ex) {
                Log.e(TAG, "Error while acquiring wake lock ", ex);
            }

            // Falls back from the alarm sound to the notification sound and then to the ringtone,
            // using the first default that exists.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);//default alarm

            if (uri == null) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            if (uri == null) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
            // play the first default sound found
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
            // If no sound resolves, getRingtone can yield null; the catch below swallows the
            // failure, so vibration still runs.
            ringtone.play();
        } catch (Exception ex) {
            // error while playing the sound.
        }

        try {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                // Waits 300 ms, then buzzes 100 ms, pauses 300 ms and buzzes 200 ms; the trailing
                // 300 ms is a pause. The -1 plays the pattern once without repeating.
                vibrator.vibrate(new long[]{300, 100, 300, 200,300}, -1);
            }
        } catch (Exception ex) {
            // error while vibrating the device.
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Allows the reminder window to appear on top of the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        configureWindow();
        reportScreen();
        // The alarm starts before the intent is checked, so an intent without a valid id starts
        // the alarm and stops it again immediately.
        startAlarm();

        noteTextView = findViewById(R.id.tv_note_text);
        dismissButton = findViewById(R.id.btn_dismiss);
        postponeButton = findViewById(R.id.btn_postpone);

        typeface = AppRater.getTypeface(this);

        noteTextView.setTypeface(typeface);
        dismissButton.setTypeface(typeface);
        postponeButton.setTypeface(typeface);

        Intent intent = getIntent();

        // A missing extra, or an extra equal to -1, silences the alarm and closes the screen
        // without showing a note.
        if (intent.hasExtra("NoteIdForReminder")) {
            noteId = intent.getLongExtra("NoteIdForReminder", -1);

            if (noteId != -1) {
                loadNote(noteId);
                setDismissListener();
            } else {
                stopAlarm();
                finish();
            }
        } else {
            stopAlarm();
            finish();
        }
    }

    /**
     * Back is ignored, so the reminder can only be closed through dismiss, postpone, tapping the
     * note, or leaving the activity.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Silences the alarm whenever the activity loses the foreground, even though the activity
        // itself stays open.
        stopAlarm();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lock screen, disabled when the alarm started, comes back once the reminder closes.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }

    private void loadNote(long noteId) {
        new LoadNoteTask(noteId).execute();
    }

    private void setNoteClickListener(final Note note) {
        if (noteTextView != null) {
            noteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The reminder closes first, then the note is handed to AddNoteActivity under
                    // the "CurrentEditingNote" extra for editing.
                    stopAlarm();
                    finish();

                    Intent intent = new Intent(ReminderActivity.this, AddNoteActivity.class);
                    intent.putExtra("CurrentEditingNote", note);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Inner class that calls the enclosing activity's stopAlarm and finish once the update
     * succeeds.
     */
    public class SetAlarmTask extends AsyncTask<Void, Void, Integer> {
        private Context context;
        private long alarmAt;
        private long noteId;

        private int messageResId;

        public SetAlarmTask(long noteId, long alarmAt, int messageResId, Context context) {
            this.noteId = noteId;
            this.alarmAt = alarmAt;
            this.messageResId = messageResId;
            this.context = context;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int updated = 0;
            try {
                ContentValues values = new ContentValues();

                // Bumps last_updated_at together with the new alarm time in the same update.
                values.put("last_updated_at", System.currentTimeMillis());
                values.put("alarm_at", alarmAt);

                // Updates the row whose _id matches; the result is the number of rows changed.
                updated = context.getContentResolver().update(
                        SpeakNotesContract.NoteEntry.contentUri, values,
                        "_id=?",
                        new String[]{noteId + ""});

            } catch (Exception ex) {
                // On failure, updated stays 0, so onPostExecute neither shows the message nor
                // closes the screen.
                Log.e(TAG, ex.getMessage());
            }
            return updated;
        }

        @Override
        protected void onPostExecute(Integer updated) {
            super.onPostExecute(updated);

            // Closes only when at least one row changed; otherwise the reminder stays on screen
            // with the alarm already handled by onPause or still running.
            if (updated != null && updated > 0) {
                AppRater.showMessage(context, messageResId);
                stopAlarm();
                finish();
            }
        }
    }

    public class LoadNoteTask extends AsyncTask<Void, Void, Note> {
        private long noteId;

        public LoadNoteTask(long noteId) {
            this.noteId = noteId;
        }

        @Override
        protected Note doInBackground(Void... params) {
            Note note = null;
            // A null projection returns every column, so the fixed indexes read below depend on
            // the table's column order.
            Cursor cursor = getContentResolver().query(SpeakNotesContract.NoteEntry.contentUri, null,
                    "_id=?",
                    new String[]{noteId + ""},
                    null);

            // On a fresh cursor, moveToNext lands on the first row; any further matching rows are
            // ignored.
            if (cursor != null && cursor.moveToNext()) {
                // column 0 is the id, column 2 the note text
                long id = cursor.getLong(0);
                String text = cursor.getString(2);

                note = new Note(id);
                note.setText(text);
            }
            if (cursor != null) {
                cursor.close();
            }

            return note;
        }

        @Override
        protected void onPostExecute(Note note) {
            super.onPostExecute(note);

            // If no row matched, the text is left unchanged and neither postpone nor note click is
            // wired; only dismiss works.
            if (note != null) {
                noteTextView.setText(note.getText());

                setNoteClickListener(note);
                setPostponeListener();
            }
        }
    }
}
