/*
 * Reads _id and alarm_at for all notes through the provider and, per note, either sets or cancels
 * a wake-up alarm built around one PendingIntent for that note.
 */
package com.valrinor.speaknotes.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.valrinor.speaknotes.database.SpeakNotesContract.NoteEntry;
import com.valrinor.speaknotes.reminder.ReminderActivity;

public class AlarmManagerHelper {

    /**
     * Sets one alarm per note whose alarm_at lies in the future, opening ReminderActivity for that
     * note, and cancels the alarm of every note whose alarm_at is 0 or past.
     */
    public static void rescheduleAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Cursor cursor = context.getContentResolver().query(NoteEntry.contentUri,
                new String[]{NoteEntry._ID, NoteEntry.COLUMN_ALARM_AT}, null, null, null);
        // With no cursor nothing is set or cancelled.
        if (cursor == null) return;
        long now = System.currentTimeMillis();
        while (cursor.moveToNext()) {
            // Indexes 0 and 1 follow the projection order above.
            long noteId = cursor.getLong(0);
            long alarmAt = cursor.getLong(1);
            Intent intent = new Intent(context, ReminderActivity.class)
                    .putExtra("NoteIdForReminder", noteId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code keeps one PendingIntent per note id.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) noteId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // With now at 5000, an alarm_at of 6000 is set for that moment while 5000 or 0 is
            // cancelled; cancelling needs only an equal PendingIntent, which the same class and
            // request code give, extras aside.
            if (alarmAt > now) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmAt, pendingIntent);
            } else {
                alarmManager.cancel(pendingIntent);
            }
        }
        cursor.close();
    }
}
