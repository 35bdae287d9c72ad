/*
 * Gives haptic and audible feedback using system services from BaseApp.mContext. vibrator()
 * produces a short buzz and swallows any failure. vibrateAndPlayTone plays the default
 * notification sound unless the ringer is silent, vibrates a two-pulse pattern, and then briefly
 * turns the screen on if it is off.
 */
package com.l231116.aicalorie.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.l231116.aicalorie.BaseApp;

/**
 * 震动管理器
 */
public class VibratorUtil {

    /**
     * 震动100ms
     */
    public static void vibrator() {
        try {
            // 获取系统震动服务
            Vibrator vib = (Vibrator) BaseApp.mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(100);
            // Pattern entries alternate off and on times in milliseconds, so {30, 30} waits 30 ms
            // and then vibrates for 30 ms.
            vib.vibrate(new long[] { 30, 30},-1);//-1不重复，非-1为从pattern的指定下标开始重复
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void vibrateAndPlayTone() {
        AudioManager audioManager = (AudioManager)BaseApp.mContext. getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(BaseApp.mContext, notification);
                if (ringtone != null) {
                    ringtone.play();
                }
                L.d("XXX", "vibrateAndPlayTone play audio");
            }
        }

        Vibrator vibrator = (Vibrator)BaseApp.mContext. getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Starts at once (0 ms off), vibrates 180 ms, pauses 80 ms, then vibrates 120 ms, with
            // no repeat.
            vibrator.vibrate(new long[] {0, 180, 80, 120}, -1);
        }

        wakeUp();
    }

    private static void wakeUp() {
        PowerManager powerManager = (PowerManager) BaseApp.mContext.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isInteractive();

        Log.d("XXX", "xyz debug wakeUp: screen is on ? == " + isScreenOn);

        if (!isScreenOn) {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the 1000 ms
            // timeout caps how long it could be held, and the next line releases it straight away.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "cyg_wake");
            wakeLock.acquire(1000);
            wakeLock.release();
        }
    }
}
