package com.l231116.aicalorie.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.model.NotifyModel;
import com.l231116.aicalorie.receiver.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 提醒通知
 * Each reminder (mType 1 breakfast, 2 lunch, 3 dinner, 4 weight) has its own alarm to
 * AlarmReceiver, set to its next time. AlarmReceiver calls initNotify after each one, which moves
 * the one that fired to its next day. The dinner reminder shows the day's summary.
 */
public class NotifyUtil {

    private NotifyUtil() {
    }

    /**
     * Sets every reminder that is on to its next time and cancels the ones that are off.
     */
    public static void initNotify() {
        Context context = BaseApp.mContext;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        List<NotifyModel> models = obtainNotifyModels();
        for (int type = 1; type <= 4; type++) {
            alarmManager.cancel(getPendingIntent(context, type));
        }
        for (NotifyModel model : models) {
            PendingIntent pendingIntent = getPendingIntent(context, model.mType);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, model.notifyTime, pendingIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, model.notifyTime, pendingIntent);
            }
            L.d("XXX", "initNotify " + model);
        }
    }

    /**
     * Called after the NOTIFY_* values change.
     */
    public static void updateNotify() {
        initNotify();
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(BaseApp.mContext).areNotificationsEnabled();
    }

    /**
     * Opens the system notification settings of this app.
     */
    public static void toOpenNotify(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reminders that are on, each with its next time in ms.
     */
    private static List<NotifyModel> obtainNotifyModels() {
        List<NotifyModel> models = new ArrayList<>();
        String[] keys = {"NOTIFY_BREAKFAST", "NOTIFY_LUNCH", "NOTIFY_DINNER", "NOTIFY_WEIGHT"};
        for (int i = 0; i < keys.length; i++) {
            String value = (String) SPUtils.get(BaseApp.mContext, keys[i], "");
            // "" was never set and "-1" is switched off.
            if (StringUtil.isEmpty(value) || value.equals("-1")) {
                continue;
            }
            try {
                NotifyModel model = new NotifyModel();
                model.mType = i + 1;
                if (model.mType == 4) {
                    // "d|HH:mm": d 0 is every day, 1 to 7 Monday to Sunday.
                    String[] split = value.split("\\|");
                    model.notifyTime = getNextTime(split[1], Integer.parseInt(split[0]));
                } else {
                    model.notifyTime = getNextTime(value, 0);
                }
                models.add(model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return models;
    }

    /**
     * The next moment after now at "HH:mm", on weekday day (1 Monday to 7 Sunday) or any day for 0.
     */
    private static long getNextTime(String time, int day) {
        String[] split = time.split(":");
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(split[0].trim()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(split[1].trim()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar counts Sunday as 1 and Monday as 2. An unknown day code is taken as Monday, as
        // the reminder screen shows it.
        int weekDay = day == 7 ? Calendar.SUNDAY : (day >= 2 && day <= 6 ? day + 1 : Calendar.MONDAY);
        while (calendar.getTimeInMillis() <= now
                || (day != 0 && calendar.get(Calendar.DAY_OF_WEEK) != weekDay)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    private static PendingIntent getPendingIntent(Context context, int type) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("NOTIFY_TITLE", getNotifyTitle(context, type));
        return PendingIntent.getBroadcast(context, type, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The text AlarmReceiver shows; "summary" makes it show the day's calories.
     */
    private static String getNotifyTitle(Context context, int type) {
        if (type == 1) {
            return context.getString(R.string.NotifyBreakfastText);
        } else if (type == 2) {
            return context.getString(R.string.NotifyLunchText);
        } else if (type == 3) {
            return "summary";
        }
        return context.getString(R.string.NotifyWeightText);
    }
}
