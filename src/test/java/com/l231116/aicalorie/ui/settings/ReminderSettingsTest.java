/*
 * Checks reminders in three tests. Switches and time pickers on the reminder page store a time,
 * show it on the row, and schedule an RTC_WAKEUP alarm aimed at AlarmReceiver. That alarm's
 * NOTIFY_TITLE extra names the reminder, and alarms are found by it in the shadow AlarmManager.
 * Each alarm's trigger time is compared with next(), which works out the expected moment from the
 * current clock. The dinner test fires its alarm by hand, then checks the vibration, the posted
 * summary, and the alarm being set again. The last test turns notifications off and checks that
 * the one-time prompt and the page banner both open the app's notification settings.
 */
package com.l231116.aicalorie.ui.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.helper.CalorieHelper;
import com.l231116.aicalorie.receiver.AlarmReceiver;
import com.l231116.aicalorie.ui.main.DiaryFragment;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.ui.main.SettingsFragment;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.widget.WheelView;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;

/**
 * Reminders from the Settings tab: the switches and picked times are stored and scheduled as
 * alarms; a fired alarm posts its notification and schedules the next; with notifications off the
 * app asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The alarm service whose shadow lists, fires and inspects the scheduled alarms.
     */
    private final AlarmManager mAlarms = mApp.getSystemService(AlarmManager.class);
    private ReminderActivity mReminder;

    @Test
    public void switchesAndTimesAreStoredAndScheduled() throws Exception {
        openReminders(SettingsSteps.startAfterGuide());
        // Notifications are on by default here, so the no-permission banner stays hidden.
        assertEquals(View.GONE, mReminder.findViewById(R.id.mNoPermissionLayout).getVisibility());
        assertEquals(mApp.getString(R.string.off), text(R.id.mTvBreakfast));
        assertEquals(mApp.getString(R.string.off), text(R.id.mTvWeight));
        // No reminder is on after the guide, so nothing is scheduled yet.
        assertTrue(shadowOf(mAlarms).getScheduledAlarms().isEmpty());

        // breakfast on: the offered 09:00
        tapSwitch(R.id.mSwitchBreakfast);
        // Switching on stores the offered time itself, 09:00, not just a flag.
        assertEquals("09:00", SPUtils.get(mApp, "NOTIFY_BREAKFAST", ""));
        assertEquals(mApp.getString(R.string.OnEveryDayAt, "09:00"), text(R.id.mTvBreakfast));
        // With weekday 0, next gives today at 09:00 if that is still ahead, otherwise tomorrow.
        assertEquals(next(0, 9, 0), alarm(mApp.getString(R.string.NotifyBreakfastText)).triggerAtTime);

        // lunch at 13:15, picked while its switch is off
        View time = pick(R.id.mLunchLayout);
        AppHost.chooseWheel(time.findViewById(R.id.mWheelViewHour), "13");
        AppHost.chooseWheel(time.findViewById(R.id.mWheelViewMinute), "15");
        AppHost.click(time.findViewById(R.id.mTvSave));
        assertEquals("13:15", SPUtils.get(mApp, "NOTIFY_LUNCH", ""));
        assertEquals(mApp.getString(R.string.OnEveryDayAt, "13:15"), text(R.id.mTvLunch));
        // Saving a time also turns that reminder's switch on.
        assertTrue(((SwitchButton) mReminder.findViewById(R.id.mSwitchLunch)).isChecked());
        assertEquals(next(0, 13, 15), alarm(mApp.getString(R.string.NotifyLunchText)).triggerAtTime);

        // weigh-in on Wednesdays at 08:00
        time = pick(R.id.mWeightLayout);
        // The weekday wheel starts on Monday.
        assertEquals(mApp.getString(R.string.Monday), ((WheelView) time.findViewById(R.id.mWheelViewDay)).getSelectedText());
        AppHost.chooseWheel(time.findViewById(R.id.mWheelViewDay), mApp.getString(R.string.Wednesday));
        AppHost.chooseWheel(time.findViewById(R.id.mWheelViewHour), "08");
        AppHost.chooseWheel(time.findViewById(R.id.mWheelViewMinute), "00");
        AppHost.click(time.findViewById(R.id.mTvSave));
        // The weigh-in stores day|time; Wednesday is stored as 3.
        assertEquals("3|08:00", SPUtils.get(mApp, "NOTIFY_WEIGHT", ""));
        assertEquals(mApp.getString(R.string._On) + " 08:00" + mApp.getString(R.string.on) + " "
                + mApp.getString(R.string.Wednesday), text(R.id.mTvWeight));
        // Calendar.WEDNESDAY is Calendar's own day number, not the stored 3; next steps day by day
        // until DAY_OF_WEEK matches it.
        assertEquals(next(Calendar.WEDNESDAY, 8, 0), alarm(mApp.getString(R.string.NotifyWeightText)).triggerAtTime);

        // breakfast off: stored as off and its alarm gone
        tapSwitch(R.id.mSwitchBreakfast);
        // Off is stored as "-1", and the row shows the off text again.
        assertEquals("-1", SPUtils.get(mApp, "NOTIFY_BREAKFAST", ""));
        assertEquals(mApp.getString(R.string.off), text(R.id.mTvBreakfast));
        assertNull(find(mApp.getString(R.string.NotifyBreakfastText)));
        // Only the lunch and weigh-in alarms remain.
        assertEquals(2, shadowOf(mAlarms).getScheduledAlarms().size());
    }

    @Test
    public void dinnerAlarmPostsTheDaySummaryAndSchedulesTheNext() throws Exception {
        MainActivity main = SettingsSteps.startAfterGuide();
        // 5000 steps logged on the Diary: 162 cm x 0.415 x 5 km x 27 = 90 kcal burned
        DiaryFragment diary = (DiaryFragment) visible(main, DiaryFragment.class);
        AppHost.click(SettingsSteps.view(diary, R.id.mBtnSetUp));
        View steps = ((DialogFragment) diary.getChildFragmentManager().findFragmentByTag("CalorieSteps")).requireView();
        ((EditText) steps.findViewById(R.id.mEditInput)).setText("5000");
        // Submitting 5000 steps records the 90 kcal that the summary reports later.
        AppHost.click(steps.findViewById(R.id.mBtnSubmit));
        openReminders(main);
        tapSwitch(R.id.mSwitchDinner);
        assertEquals("18:30", SPUtils.get(mApp, "NOTIFY_DINNER", ""));
        // The dinner alarm's title is "summary", not a text resource, so it is found by that
        // literal.
        ScheduledAlarm dinner = alarm("summary");
        assertEquals(next(0, 18, 30), dinner.triggerAtTime);

        // the phone's notification sound (Robolectric has no media of its own)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new MediaInfo(500, 0));
        shadowOf(mAlarms).fireAlarm(dinner);
        // fireAlarm hands the alarm's intent over, and idling the main looper lets the receiver
        // run before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new long[]{0, 180, 80, 120}, shadowOf(mApp.getSystemService(Vibrator.class)).getPattern());
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        // The notification is looked up by the fixed id it is posted under.
        Notification posted = shadowOf(notifications).getNotification(539169321);
        assertNotNull("no notification", posted);
        assertEquals("CaloScanAI", posted.getChannelId());
        CalorieLite day = CalorieHelper.getDataByDate(DateUtil.getTodayDateLong());
        assertEquals(90f, day.mStepsCalories, 0f);
        String goal = StringUtil.formatFloat2(day.mNCalorie);
        // Left is the target plus the 90 burned minus the 0 eaten; e.g. a 1579.41 target leaves
        // 1669.41.
        String left = StringUtil.formatFloat2(day.mNCalorie + 90);
        String cal = mApp.getString(R.string.Cal);
        assertEquals(mApp.getString(R.string.NotifyDailyText1) + "\n\n" + mApp.getString(R.string.NotifyDailyText2)
                        + " 0" + cal + ", " + mApp.getString(R.string.NotifyDailyText3) + goal + cal + ", "
                        + mApp.getString(R.string.NotifyDailyText4) + "90" + cal + "\n"
                        + mApp.getString(R.string.NotifyDailyText5) + left + cal,
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a second later the next dinner reminder is set again
        assertNull(find("summary"));
        // The next dinner alarm is set after a one-second delay on the main looper, so none exists
        // just after firing; idling one second runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(next(0, 18, 30), alarm("summary").triggerAtTime);
    }

    @Test
    public void notificationsOffAsksOnceAndTheBannerOpensTheirSettings() throws Exception {
        // Must be set before the app starts, so the prompt appears on the first start.
        shadowOf(mApp.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        MainActivity main = SettingsSteps.startAfterGuide();
        DialogFragment ask = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("notify");
        assertNotNull("no notification prompt", ask);
        // NOTIFY_DIALOG is set to false as soon as the prompt shows; this is what keeps it from
        // showing again.
        assertEquals(false, SPUtils.get(mApp, "NOTIFY_DIALOG", true));
        AppHost.click(ask.requireView().findViewById(R.id.mTvConfirm));
        assertNotificationSettings(shadowOf(mApp).getNextStartedActivity());

        openReminders(main);
        assertEquals(View.VISIBLE, mReminder.findViewById(R.id.mNoPermissionLayout).getVisibility());
        Spanned tip = (Spanned) ((TextView) mReminder.findViewById(R.id.mTvNotifyTip)).getText();
        ForegroundColorSpan[] blue = tip.getSpans(0, tip.length(), ForegroundColorSpan.class);
        // The colored span covers " Settings", leading space included.
        assertEquals(" Settings", tip.subSequence(tip.getSpanStart(blue[0]), tip.getSpanEnd(blue[0])).toString());
        assertEquals(0xFF007AFF, blue[0].getForegroundColor());
        // With notifications off, the banner's button opens the same settings screen as the
        // prompt.
        AppHost.click(mReminder.findViewById(R.id.mBtnToSettings));
        assertNotificationSettings(shadowOf(mApp).getNextStartedActivity());

        // the prompt shows once: not at the next start
        SettingsSteps.newProcess();
        AppHost.startFromLauncher(2000, 60000);
        main = AppHost.running(MainActivity.class);
        // NOTIFY_DIALOG is still false, so the fresh start shows no prompt.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("notify"));
    }

    /**
     * Checks that the intent opens the app notification settings screen for this package.
     */
    private void assertNotificationSettings(Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(mApp.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /**
     * Opens Settings, taps the reminder row, and keeps the started activity in mReminder for the
     * other helpers.
     */
    private void openReminders(MainActivity main) throws Exception {
        SettingsFragment settings = SettingsSteps.openSettings(main);
        AppHost.click(SettingsSteps.view(settings, R.id.mReminderLayout));
        mReminder = (ReminderActivity) AppHost.followStarts(main, 200, 10000);
    }

    /**
     * Returns the first fragment of the given type that is visible; hidden tabs of the same type
     * are skipped.
     */
    private static Fragment visible(MainActivity main, Class<?> clazz) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (clazz.isInstance(fragment) && fragment.isVisible()) {
                return fragment;
            }
        }
        throw new AssertionError("no " + clazz.getSimpleName() + " shown");
    }

    /**
     * A finger's tap on the switch, then its animation's time.
     */
    private void tapSwitch(int id) {
        View view = mReminder.findViewById(id);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs 600 ms of main looper time so the switch finishes reacting before stored values are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Every reminder row opens its picker under the same SelectTime tag.
     */
    private View pick(int row) {
        AppHost.click(mReminder.findViewById(row));
        DialogFragment dialog = (DialogFragment) mReminder.getSupportFragmentManager().findFragmentByTag("SelectTime");
        assertNotNull("no time picker", dialog);
        return dialog.requireView();
    }

    /**
     * Fails if the titled alarm is missing or is not an RTC_WAKEUP alarm.
     */
    private ScheduledAlarm alarm(String title) {
        ScheduledAlarm alarm = find(title);
        assertNotNull("no alarm for " + title, alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        return alarm;
    }

    /**
     * Every scheduled alarm must target AlarmReceiver. Returns null when no title matches, which
     * is how a removed alarm is shown to be gone.
     */
    private ScheduledAlarm find(String title) {
        for (ScheduledAlarm alarm : shadowOf(mAlarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
            if (title.equals(intent.getStringExtra("NOTIFY_TITLE"))) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * The next moment after now at hour:minute, on the given weekday (0: any day).
     */
    private static long next(int weekDay, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Using <= moves a time equal to now on to the next day. Worked: at Monday 10:00, asking
        // for (WEDNESDAY, 8, 0) gives Monday 08:00, which is not ahead. Tuesday 08:00 is the wrong
        // weekday, so the result is Wednesday 08:00.
        while (calendar.getTimeInMillis() <= now
                || (weekDay != 0 && calendar.get(Calendar.DAY_OF_WEEK) != weekDay)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Reads the text of a view on the reminder page.
     */
    private String text(int id) {
        return ((TextView) mReminder.findViewById(id)).getText().toString();
    }
}
