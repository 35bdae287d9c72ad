/*
 * Handles the reminder alarm broadcast by vibrating and playing a tone, building the notification
 * text, and posting one high-priority notification. The text comes from the NOTIFY_TITLE extra: a
 * fixed default when empty, a summary built from today's CalorieLite record when it is "summary",
 * and otherwise the extra itself. After posting, it asks NotifyUtil.initNotify to set up the next
 * reminder one second later, whether or not posting succeeded.
 */
package com.l231116.aicalorie.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.NotifyUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.VibratorUtil;

import java.util.List;

import org.litepal.LitePal;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            L.i("XXX", "------------------ reminder notify ------------------");
            //震动和播放提示音
            VibratorUtil.vibrateAndPlayTone();
            Intent contentIntent = new Intent();
            // The empty Intent only gives the notification a content action; FLAG_IMMUTABLE is set
            // because recent Android versions reject a PendingIntent that declares no mutability
            // flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(BaseApp.mContext, 0, contentIntent, PendingIntent.FLAG_IMMUTABLE);
            String text = intent.getStringExtra("NOTIFY_TITLE");
            if (StringUtil.isEmpty(text)) {
                text = "CaloScanAI.";
            } else {
                if (text.equals("summary")) {
                    // Today's record is looked up by mDate stored as the string of the day's long
                    // value; when several match, only the first is used.
                    List<CalorieLite> dataList = LitePal.where("mDate = ?", String.valueOf(DateUtil.getTodayDateLong())).find(CalorieLite.class);
                    if (dataList != null && dataList.size() > 0) {
                        CalorieLite lite = dataList.get(0);
                        // Worked example: mNCalorie 1800, mStepsCalories 200 and mExerciseCalories
                        // 100 give total 2100; with mICalorie 2500 the diff is -400, which is
                        // printed after NotifyDailyText5.
                        float total = lite.mNCalorie + lite.mStepsCalories + lite.mExerciseCalories;
                        float diff = total - lite.mICalorie;
                        // If no record exists for today, this block is skipped and the text stays
                        // "summary".
                        text = BaseApp.mContext.getString(R.string.NotifyDailyText1)
                                + "\n\n"
                                + BaseApp.mContext.getString(R.string.NotifyDailyText2)
                                + " "
                                + StringUtil.formatFloat2(lite.mICalorie)
                                + BaseApp.mContext.getString(R.string.Cal)
                                + ", "
                                + BaseApp.mContext.getString(R.string.NotifyDailyText3)
                                + StringUtil.formatFloat2(lite.mNCalorie)
                                + BaseApp.mContext.getString(R.string.Cal)
                                + ", "
                                + BaseApp.mContext.getString(R.string.NotifyDailyText4)
                                + StringUtil.formatFloat2(lite.mStepsCalories + lite.mExerciseCalories)
                                + BaseApp.mContext.getString(R.string.Cal)
                                + "\n"
                                + BaseApp.mContext.getString(R.string.NotifyDailyText5)
                                + StringUtil.formatFloat2(diff)
                                + BaseApp.mContext.getString(R.string.Cal);
                    }
                }
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApp.mContext, channelId());
            builder.setContentTitle("CaloScanAI")
                    .setAutoCancel(true)
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setSmallIcon(R.mipmap.app_logo)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) BaseApp.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O on, and posting on those versions fails without
            // one; re-creating an existing channel is harmless, so it is done on every alarm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId(), channelName(), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The fixed id makes each new reminder replace the previous one instead of stacking.
            notificationManager.notify(notifyId(), builder.build());
        } catch (Exception e) {
            // Errors are only printed; the rescheduling below sits outside the try so the reminder
            // chain keeps going after a failure.
            e.printStackTrace();
        }
        //start next notify
        new Handler().postDelayed(NotifyUtil::initNotify, 1000);
    }

    /**
     * Used both for the builder and for the channel, so the two ids must stay equal.
     */
    private String channelId() {
        return "CaloScanAI";
    }

    private String channelName() {
        return "CaloScanAI";
    }

    /**
     * Constant id shared by every reminder posted here.
     */
    private int notifyId() {
        return 539169321;
    }
}
