/*
 * Robolectric tests of the note reminder flow. Picking a time in the editor, or inserting and
 * updating a note's alarm column through the content resolver, must leave exactly the matching
 * RTC_WAKEUP alarms scheduled, each aimed at ReminderActivity with the note id. Helpers read the
 * shadow AlarmManager's alarm list and the stored column. ring builds ReminderActivity from the
 * intent of the note's real scheduled alarm, so the screen tests cover the whole path from stored
 * time to the shown note.
 */
package com.valrinor.speaknotes;

import static com.valrinor.speaknotes.MainActivityTest.insertNote;
import static com.valrinor.speaknotes.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.valrinor.speaknotes.database.SpeakNotesContract.NoteEntry;
import com.valrinor.speaknotes.e.Note;
import com.valrinor.speaknotes.reminder.ReminderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 3600 * 1000;

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lists every alarm scheduled in the test, whatever its note, so the size checks count alarms
     * of all notes.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
    }

    /** The reminder intent of the one alarm that is scheduled for the note, checking its time. */
    private static Intent alarmFor(long noteId, long alarmAt) {
        // Matches alarms by the note id extra, so alarms of other notes are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getLongExtra("NoteIdForReminder", -1) == noteId) {
                assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
                // The trigger time must equal the expected value to the millisecond.
                assertEquals(alarmAt, alarm.getTriggerAtMs());
                assertEquals(ReminderActivity.class.getName(), intent.getComponent().getClassName());
                return intent;
            }
        }
        // Reaching here fails the test, so a bare call to alarmFor works as an assertion that the
        // note's alarm exists.
        throw new AssertionError("no alarm for note " + noteId);
    }

    private static long storedAlarmAt(long noteId) {
        // Reads the note's single row through its id URI and returns the stored alarm time.
        Cursor cursor = context().getContentResolver().query(NoteEntry.uriForId(noteId), null, null, null, null);
        cursor.moveToFirst();
        return cursor.getLong(cursor.getColumnIndex(NoteEntry.COLUMN_ALARM_AT));
    }

    /** Starts the reminder with the intent of the note's scheduled alarm, as the alarm does. */
    private static ActivityController<ReminderActivity> ring(long noteId) {
        // Taking the trigger time from the stored column also checks that the scheduled alarm
        // agrees with the database before the activity starts.
        ActivityController<ReminderActivity> reminder = Robolectric.buildActivity(ReminderActivity.class,
                alarmFor(noteId, storedAlarmAt(noteId))).setup();
        TextView text = reminder.get().findViewById(R.id.tv_note_text);
        // The note text fills in after setup, so this waits until it is non-empty before the tests
        // read it.
        waitFor(() -> text.length() > 0);
        return reminder;
    }

    private static boolean keyguardEnabled() {
        KeyguardManager keyguard = (KeyguardManager) context().getSystemService(Context.KEYGUARD_SERVICE);
        // The tests expect the reminder to turn the keyguard off while it shows and back on once
        // it is destroyed.
        return shadowOf(keyguard.newKeyguardLock("test")).isEnabled();
    }

    @Test
    public void reminderPickedInEditorIsStoredAndScheduled() {
        long noteId = insertNote("Call", "call mum", 1000);
        Note note = new Note(noteId);
        AddNoteActivity editor = Robolectric.buildActivity(AddNoteActivity.class,
                new Intent(context(), AddNoteActivity.class).putExtra("CurrentEditingNote", note))
                .setup().get();

        // An hour ahead, with seconds and milliseconds cleared because the picker sets only hour
        // and minute; for example 14:37:22.500 becomes 15:37:00.000, the value expected in
        // storage.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, 1);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        editor.findViewById(R.id.btn_reminder).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Storage and scheduling are checked only after saving.
        editor.findViewById(R.id.btn_save).performClick();

        assertEquals(time.getTimeInMillis(), storedAlarmAt(noteId));
        alarmFor(noteId, time.getTimeInMillis());
        // Exactly one alarm, so picking and then saving schedules no duplicate.
        assertEquals(1, alarms().size());
    }

    @Test
    public void onlyFutureRemindersStayScheduled() {
        long now = System.currentTimeMillis();
        // Passing an alarm time at insert is enough to schedule the alarm, as the next two lines
        // check.
        long first = insertNote("A", "a", 1000, now + HOUR);
        long second = insertNote("B", "b", 1000, now + 2 * HOUR);
        alarmFor(first, now + HOUR);
        alarmFor(second, now + 2 * HOUR);

        ContentValues values = new ContentValues();
        // An alarm time of 0 must cancel only this note's alarm and leave the other one scheduled.
        values.put(NoteEntry.COLUMN_ALARM_AT, 0);
        context().getContentResolver().update(NoteEntry.contentUri, values, "_id=?",
                new String[]{String.valueOf(first)});
        assertEquals(1, alarms().size());
        alarmFor(second, now + 2 * HOUR);

        // A time in the past also cancels, leaving no alarms at all.
        values.put(NoteEntry.COLUMN_ALARM_AT, now - HOUR);
        context().getContentResolver().update(NoteEntry.contentUri, values, "_id=?",
                new String[]{String.valueOf(second)});
        assertEquals(0, alarms().size());
    }

    @Test
    public void ringShowsNoteAndDismissCloses() {
        long noteId = insertNote("Call", "call mum", 1000, System.currentTimeMillis() + HOUR);
        ActivityController<ReminderActivity> ringing = ring(noteId);
        ReminderActivity reminder = ringing.get();
        assertEquals("call mum", ((TextView) reminder.findViewById(R.id.tv_note_text)).getText().toString());
        // The keyguard must be off while the reminder rings.
        assertFalse(keyguardEnabled());

        reminder.findViewById(R.id.btn_dismiss).performClick();
        assertTrue(reminder.isFinishing());
        // The activity is driven through to destroy because the keyguard is expected back on only
        // then.
        ringing.pause().stop().destroy();
        assertTrue(keyguardEnabled());
    }

    @Test
    public void postponeMovesReminderTenMinutes() {
        long noteId = insertNote("Call", "call mum", 1000, System.currentTimeMillis() + HOUR);
        ReminderActivity reminder = ring(noteId).get();
        long before = System.currentTimeMillis();
        reminder.findViewById(R.id.btn_postpone).performClick();
        // Postponing finishes the activity asynchronously, so the checks wait for it.
        waitFor(reminder::isFinishing);

        assertTrue(reminder.isFinishing());
        long alarmAt = storedAlarmAt(noteId);
        // The new time must be ten minutes (600,000 ms) after some moment between the click and
        // now; for example, a click at T allows T+600000 up to the current time plus 600000.
        assertTrue(alarmAt >= before + 600000 && alarmAt <= System.currentTimeMillis() + 600000);
        assertEquals("Alarm postponed", ShadowToast.getTextOfLatestToast());
        alarmFor(noteId, alarmAt);
    }

    @Test
    public void tappingNoteTextOpensItInEditor() {
        long noteId = insertNote("Call", "call mum", 1000, System.currentTimeMillis() + HOUR);
        ReminderActivity reminder = ring(noteId).get();
        // Tapping the text must close the reminder and start the editor.
        reminder.findViewById(R.id.tv_note_text).performClick();

        assertTrue(reminder.isFinishing());
        Intent intent = shadowOf(reminder).getNextStartedActivity();
        assertEquals(AddNoteActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent alone must carry enough for the editor to load the note's title and
        // text.
        AddNoteActivity editor = Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
        assertEquals("Call", ((TextView) editor.findViewById(R.id.et_title)).getText().toString());
        assertEquals("call mum", ((TextView) editor.findViewById(R.id.et_note_text)).getText().toString());
    }

    @Test
    public void reminderWithoutNoteClosesAtOnce() {
        Intent noExtra = new Intent(context(), ReminderActivity.class);
        // A missing note id extra and an id of -1 must both make the reminder finish during setup.
        assertTrue(Robolectric.buildActivity(ReminderActivity.class, noExtra).setup().get().isFinishing());
        Intent minusOne = new Intent(noExtra).putExtra("NoteIdForReminder", -1L);
        assertTrue(Robolectric.buildActivity(ReminderActivity.class, minusOne).setup().get().isFinishing());
    }
}
