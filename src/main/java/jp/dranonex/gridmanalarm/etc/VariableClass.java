/*
 * Static helpers for an alarm app. They turn per-weekday alarm flags into the next ring time, set
 * and cancel AlarmManager broadcasts to AlarmReceiver and TimerReceiver, read asset or OBB-mounted
 * files and AES-decrypt them, keep settings in one SharedPreferences file, and send analytics
 * events to Flurry, Firebase and Answers. State is shared through static fields: a Realm instance
 * opened by initAnalytics or getRealm, which rescheduleAlarm, allItemsChecked and initReserved use
 * directly, so one of those two must run first; a cached mount path; and two cached drawables.
 * Alarm PendingIntents all use request code 0 and differ only by an intent type string, so
 * scheduleAlarm and cancelAlarms must build identical strings.
 */
package jp.dranonex.gridmanalarm.etc;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.Receiver.AlarmReceiver;
import jp.dranonex.gridmanalarm.Receiver.SettingReceiver;
import jp.dranonex.gridmanalarm.Receiver.TimerReceiver;
import jp.dranonex.gridmanalarm.model.AlarmSetting;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.MainSetting;
import jp.dranonex.gridmanalarm.model.SoinePattern;
import jp.dranonex.gridmanalarm.model.SoineSetting;
import jp.dranonex.gridmanalarm.model.SoineVoicePattern;
import jp.dranonex.gridmanalarm.model.StampData;
import jp.dranonex.gridmanalarm.model.TimerSetting;
import jp.dranonex.gridmanalarm.model.VoiceData;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class as a namespace and share one copy of each field
 * across the process.
 */
public class VariableClass {
    /**
     * Filled by initAnalytics; logScreenOpen also creates it lazily when it is still null, so
     * screen logging works even before full initialization.
     */
    public static FirebaseAnalytics analytics = null;
    /**
     * The one Realm handle that the alarm, illustration and seeding code read and write. It stays
     * null until initAnalytics or getRealm opens it; methods that use the field directly have no
     * null check. A Realm instance is bound to the thread that opened it.
     */
    private static Realm realm = null;
    public static boolean stampPending = false;
    /**
     * Lazily filled by getBgDrawable or by the background task in initAnalytics, whichever runs
     * first; later calls reuse the same object.
     */
    private static Drawable bgDrawable = null;
    /**
     * Cached like the background drawable, by getHeadDrawable or the initAnalytics background
     * task.
     */
    private static Drawable headDrawable = null;
    /**
     * In-memory copy of the OBB mount root. The read methods prefix it onto relative paths. It is
     * empty until setMountPath or restoreMountPath runs, and it is lost when the process dies,
     * which is why restoreMountPath exists.
     */
    private static String mountPath = "";
    private static AudioManager audioManager = null;
    private static AudioManager.OnAudioFocusChangeListener focusListener = null;

   /**
    * Order matters: checkStoragePermission reads index 0 as the read permission and index 1 as the
    * write permission, then requests the whole array.
    */
   private static String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
                      Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static String lastObbPath = "";

    static {
        // Runs once when the class is first used; the two native methods below need this library,
        // so if loading fails, initialization of the whole class fails and no helper here can be
        // called.
        System.loadLibrary("hello-jni");
    }

    /**
     * Native half of the AES key; getAesKey appends a fixed suffix to it.
     */
    private static native String stringFromJNI();

    /**
     * Native half of the CBC initialization vector; getIvString appends a fixed suffix to it.
     */
    private static native String stringFromJNI3();


    /**
     * The context argument is not used; the result is the current hour, 0 to 23, in the default
     * time zone.
     */
    public static int getHourOfDay(Context context) {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static String getCurrentTimestamp(Context context) {
        // Current time as a 24-hour string of the form year/month/day hour:minute:second,
        // formatted in the default locale and time zone.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    public static boolean isCharging(Context context) {
       // Registering a null receiver for the sticky battery broadcast only returns the last
       // broadcast intent; no receiver stays registered, so nothing needs to be unregistered.
       Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Only the CHARGING status counts; FULL, DISCHARGING or the -1 default all give false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /**
     * Finds how many days ahead the nearest selected weekday is, then builds that day at the
     * alarm's hour and minute. Example: today is Wednesday (4) and only Monday (2) is set, so 2 -
     * 4 = -2, plus 7 gives 5 days. If Wednesday is set at 07:00 and it is now 08:00, the
     * difference is 0 but 420 <= 480, so it becomes 7.
     */
    public static long getNextAlarmMillis(AlarmSetting alarmSetting) {
        int todayWeekDaysVal = getDayOfWeek();
        Calendar current = Calendar.getInstance();
        // Both times are in minutes since midnight, so the comparison below works at minute
        // granularity: an alarm set for the current minute counts as already passed.
        int alarmDayMinutes = (alarmSetting.getHour() * 60) + alarmSetting.getMinute();
        int nowDayMinutes = (current.get(Calendar.HOUR_OF_DAY) * 60) + current.get(Calendar.MINUTE);
        // Set whenever any weekday is selected. When no weekday is selected it stays false, so the
        // fallback below moves a passed time to tomorrow rather than a week ahead.
        boolean cancelOnce = false;
        // -1 means no weekday flag was seen. Otherwise it holds the smallest day offset found so
        // far, in the range 0 to 7.
        int nextRingDay = -1;
        if (alarmSetting.getIsSunday())
        {
            // Each of the seven blocks repeats the same rule with its own Calendar constant: a
            // later weekday this week gives a positive difference, an earlier one wraps by adding
            // 7, and the same weekday is 0 or 7 depending on whether the time has passed.
            int subtract = Calendar.SUNDAY - todayWeekDaysVal;
            if(subtract == 0)
            {
                // 同じ曜日だった場合は、同じ日になるまで加算して調整
                if (alarmDayMinutes <= nowDayMinutes) { subtract += 7; }
            }
            else if (subtract < 0) { subtract += 7; }
            // Keeps the minimum across the selected days. Example: Monday gives 5 and Friday gives
            // 2, so the result is 2.
            if (nextRingDay == -1 || subtract < nextRingDay) { nextRingDay = subtract; }
            cancelOnce = true;
        }
        if (alarmSetting.getIsMonday())
        {
            int subtract = Calendar.MONDAY - todayWeekDaysVal;
            if(subtract == 0)
            {
                // 同じ曜日だった場合は、同じ日になるまで加算して調整
                if (alarmDayMinutes <= nowDayMinutes) { subtract += 7; }
            }
            else if (subtract < 0) { subtract += 7; }
            if (nextRingDay == -1 || subtract < nextRingDay) { nextRingDay = subtract; }
            cancelOnce = true;
        }
        if (alarmSetting.getIsTuesday())
        {
            int subtract = Calendar.TUESDAY - todayWeekDaysVal;
            if(subtract == 0)
            {
                // 同じ曜日だった場合は、同じ日になるまで加算して調整
                if (alarmDayMinutes <= nowDayMinutes) { subtract += 7; }
            }
            else if (subtract < 0) { subtract += 7; }
            if (nextRingDay == -1 || subtract < nextRingDay) { nextRingDay = subtract; }
            cancelOnce = true;
        }
        if (alarmSetting.getIsWednesday())
        {
            int subtract = Calendar.WEDNESDAY - todayWeekDaysVal;
            if(subtract == 0)
            {
                // 同じ曜日だった場合は、同じ日になるまで加算して調整
                if (alarmDayMinutes <= nowDayMinutes) { subtract += 7; }
            }
            else if (subtract < 0) { subtract += 7; }
            if (nextRingDay == -1 || subtract < nextRingDay) { nextRingDay = subtract; }
            cancelOnce = true;
        }
        if (alarmSetting.getIsThursday())
        {
            int subtract = Calendar.THURSDAY - todayWeekDaysVal;
            if(subtract == 0)
            {
                // 同じ曜日だった場合は、同じ日になるまで加算して調整
                if (alarmDayMinutes <= nowDayMinutes) { subtract += 7; }
            }
            else if (subtract < 0) { subtract += 7; }
            if (nextRingDay == -1 || subtract < nextRingDay) { nextRingDay = subtract; }
            cancelOnce = true;
        }
        if (alarmSetting.getIsFriday())
        {
            int subtract = Calendar.FRIDAY - todayWeekDaysVal ;
            if(subtract == 0)
            {
                // 同じ曜日だった場合は、同じ日になるまで加算して調整
                if (alarmDayMinutes <= nowDayMinutes) { subtract += 7; }
            }
            else if (subtract < 0) { subtract += 7; }
            if (nextRingDay == -1 || subtract < nextRingDay) { nextRingDay = subtract; }
            cancelOnce = true;
        }
        if (alarmSetting.getIsSaturday())
        {
            int subtract = Calendar.SATURDAY - todayWeekDaysVal ;
            if(subtract == 0)
            {
                // 同じ曜日だった場合は、同じ日になるまで加算して調整
                if (alarmDayMinutes <= nowDayMinutes) { subtract += 7; }
            }
            else if (subtract < 0) { subtract += 7; }
            if (nextRingDay == -1 || subtract < nextRingDay) { nextRingDay = subtract; }

            cancelOnce = true;
        }

       Calendar calendar = null;

       // No weekday selected: the one-shot path, today at the set time or tomorrow if that has
       // passed.
       if(nextRingDay == -1){
           calendar = VariableClass.getAlarmCalendar(alarmSetting, cancelOnce);
       }else{

           // Today at the alarm hour and minute, moved ahead by the chosen number of days.
           calendar = VariableClass.getCalendarAfterDays(nextRingDay,alarmSetting);

       }

        // Epoch milliseconds in the device's default time zone, ready for AlarmManager or for
        // display.
        return calendar.getTimeInMillis();
    }

    public static Bitmap rotateBitmap(Bitmap src, float degree) {
        // A null input gives null, so callers can pass a failed decode straight through.
        if (src == null) return null;
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postScale(1, 1);
        // The scale of 1,1 is the identity, so rotation is the only real transform; createBitmap
        // sizes the result to the rotated bounds, and filter=false means no smoothing.
        matrix.postRotate(degree);
        // create new bitmap object
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                src.getHeight(), matrix, false);
    }

    public static String getMountPath() {
        // Returns the cached field only; after a process restart it stays empty until
        // restoreMountPath runs.
        return mountPath;
    }

    public static String toBase36(int d)  {
        // Lowercase radix-36 digits: 35 gives "z", 36 gives "10", and negatives keep a leading
        // minus.
        return Integer.toString(d,36);
    }

    /**
     * アプリで発生した例外のクラスとメッセージを連結した文字列を返します。
     *
     * @param t 例外
     * @return 連結された文字列
     */
    public static String describeException(Exception t) {
        // Gives class name, colon, message, for example "java.io.IOException:reason"; a null
        // message is appended as the text "null". initReserved passes this string to logError as
        // the category.
        return new StringBuilder().append(t.getClass().getName()).append(":").append(t.getMessage()).toString();
    }

    /**
     * Returns the text after the last dot, or null when the name is null or has no dot. Examples:
     * "voice.a.enc" gives "enc", "name." gives the empty string, and ".hidden" gives "hidden".
     */
    public static String getFileExtension(String fileName) {
        String extension;
        if (fileName == null) {
            return null;
        }
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            extension = fileName.substring (index + 1 );
            Log.d("extension:", fileName + "->" + extension);
        } else {
            extension = null;
        }
        return extension;
    }

    public static String formatCalendar(Calendar date, Context context) {

        // 文字列に変換
        return new SimpleDateFormat(context.getString(R.string.nextFormat)).format(date.getTime());
    }

    /**
     * Returns the next occurrence of weekDay (a Calendar constant, 1 to 7) at the alarm's hour and
     * minute. Unlike getNextAlarmMillis it compares full epoch time rather than minutes.
     */
    public static Calendar getCalendarForWeekday(int weekDay, AlarmSetting alarmSetting) {

        // 通知日設定（月日は現在日時＋曜日から）
        Calendar date = Calendar.getInstance();
        // Keeps today's date but replaces hour, minute and second with the alarm's values; the day
        // offset is added afterwards.
        date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
                alarmSetting.getHour(), alarmSetting.getMinute(), 0);

        int interval = 0;
        int todayWeekDaysVal = date.get(Calendar.DAY_OF_WEEK);
        if (todayWeekDaysVal == weekDay) {
            // Same weekday: it rings today only if the set time is still in the future, otherwise
            // the offset below evaluates to 7.
            if (System.currentTimeMillis() < date.getTimeInMillis()) {
                // 現在の日時よりも未来の日時の場合、当日に設定して通知
                interval = 0;
            } else {
                // 現在の日時を過ぎた場合、来週の同じ曜日+時間に通知
                interval = 7 - (todayWeekDaysVal - weekDay);
            }
        } else if (todayWeekDaysVal < weekDay) {
            // 本日の曜日よりも先の曜日通知の場合、今週
            interval = weekDay - todayWeekDaysVal;
        } else if(todayWeekDaysVal > weekDay){
            // 本日の曜日よりも前の曜日通知の場合、来週
            interval = 7 - (todayWeekDaysVal - weekDay);
        }
        // Adding to DATE rolls over month and year ends and keeps the local clock time.
        date.add(Calendar.DATE, interval);

        return date;
    }

    /**
     * One-shot schedule time: today at the alarm's hour and minute, or later if that moment is now
     * or past.
     */
    public static Calendar getAlarmCalendar(AlarmSetting alarmSetting, boolean cancelOnce) {

        Calendar date = Calendar.getInstance();
        date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
                alarmSetting.getHour(), alarmSetting.getMinute(), 0);
        // Uses >=, so an alarm whose instant equals the current time is treated as passed.
        if (System.currentTimeMillis() >= date.getTimeInMillis()) {
            if (cancelOnce) {
                // With cancelOnce the time moves a full week ahead instead of one day.
                date.add(Calendar.DATE, 7);
            } else {
                // 現在の日時を過ぎた場合、翌日の同じ時間に通知
                date.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        return date;
    }

    public static List<String> splitString(final String str, final String rex) {
        // rex is a regular expression, so a literal "." or "|" must be escaped; trailing empty
        // strings are dropped, and the returned list has a fixed size, so add or remove throws.
        return Arrays.asList(str.split(rex));
    }

    /**
     * USBデバッグのon/offをイベントログ送信する。
     *
     * @param context
     * @param flag    0:usbdebug off, 1:usbdebug on
     */
    public static void logUsbDebug(int flag, Context context) {

        // Only 1 means on: it sends both the simple and the detailed event. Every other value, not
        // just 0, takes the off branch, which sends only the simple event.
        if (flag == 1) {
            VariableClass.logSimpleEvent(context, context.getString(R.string.flurry_usb_debug), context.getString(R.string.flurry_usb_debug),
                    context.getString(R.string.flurry_on));
            VariableClass.logEvent(context, context.getString(R.string.flurry_usb_debug_detail), context.getString(R.string.flurry_usb_debug),
                    context.getString(R.string.flurry_on));

        } else {
            VariableClass.logSimpleEvent(context, context.getString(R.string.flurry_usb_debug), context.getString(R.string.flurry_usb_debug),
                    context.getString(R.string.flurry_off));
        }

    }

    public static void cancelTimerAlarm(Activity activity){
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Rebuilds the same component and type as setTimerAlarm so the PendingIntent matches;
        // extras do not take part in matching, so the missing extra does not matter.
        Intent timerIntent = new Intent(activity.getApplicationContext(), TimerReceiver.class);
        timerIntent.setType(activity.getString(R.string.timer_alarm_manager_key));
        // Flag 0 returns the existing matching PendingIntent, or creates one if none exists, so
        // the cancel below works whether or not a timer was set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), 0, timerIntent, 0);
        // Cancelling the token stops it from firing even if the alarm entry somehow survives; the
        // alarm entry itself is then removed by the AlarmManager call.
        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Reloads the persisted mount root into memory after a process restart. It goes through
     * setMountPath, so the same value is also written back to preferences.
     */
    public static void restoreMountPath(Context context){

        SharedPreferences shared = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);

        // An empty default means that, with nothing stored, later OBB paths begin with "/"
        // directly.
        String mountPath = shared.getString(context.getString(R.string.shared_preferences_obb_mount_path), "");

        setMountPath(mountPath, context);
    }

    /**
     * timerTime is in seconds from now. Because the intent type and request code are fixed,
     * FLAG_UPDATE_CURRENT makes a new timer replace any earlier one, so only one timer exists at a
     * time.
     */
    public static void setTimerAlarm(Context context,  int timerTime ) {


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Example: a timerTime of 90 puts the alarm one and a half minutes after the current
        // instant.
        calendar.add(Calendar.SECOND,timerTime);

        Intent timerIntent = new Intent(context, TimerReceiver.class);
        timerIntent.putExtra(context.getString(R.string.intent_timer_receiver), true);
        timerIntent.setType(context.getString(R.string.timer_alarm_manager_key));

        PendingIntent timerPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, timerIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager timerAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From Lollipop on, setAlarmClock is used, and the SettingReceiver broadcast is the
        // alarm's show intent.
        if ((Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)) {
            // This show intent is shared by every alarm clock set in this class: same component,
            // no type, request code 0.
            Intent mainIntent = new Intent(context, SettingReceiver.class);
            PendingIntent pending = android.app.PendingIntent.getBroadcast(context.getApplicationContext(), 0, mainIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
            timerAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(),pending), timerPendingIntent);
         } else {
            // Before Lollipop, an exact wall-clock wakeup is used instead, with no show intent.
            timerAlarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), timerPendingIntent);
        }

    }

    /**
     * イベントログ送信
     *
     * @param context
     * @param category
     * @param label
     */
    public static void logEvent(Context context, String eventName, String category, String label) {
        // nullチェック
        if(label == null || eventName == null || category == null || label == null) {
            // Returns without logging if the event name, category or label is null; context itself
            // is not checked.
            return;
        }

        // Every event carries the same device context parameters: hour of day, country, device
        // string, build number, version name, brand, model and OS release.
        Map<String, String> params = new HashMap<String, String>();

        String country = Locale.getDefault().getCountry();
        params.put(context.getString(R.string.flurry_time), VariableClass.getCurrentHour() + context.getString(R.string.flurry_hour));
        params.put(context.getString(R.string.flurry_country), country);
        params.put(context.getString(R.string.flurry_model), VariableClass.getDeviceInfo());
        params.put(context.getString(R.string.flurry_app_build), String.valueOf(VariableClass.getVersionCode(context)));
        params.put(context.getString(R.string.flurry_app_ver), VariableClass.getVersionName(context));
        params.put(context.getString(R.string.flurry_brand), String.valueOf(Build.BRAND));
        params.put(context.getString(R.string.flurry_modeltype), String.valueOf(Build.MODEL));
        params.put(context.getString(R.string.flurry_ver), String.valueOf(Build.VERSION.RELEASE));
        params.put(context.getString(R.string.flurry_time), VariableClass.getCurrentHour() + context.getString(R.string.flurry_hour));



        // The caller's category/label pair is added last, so a category equal to one of the common
        // key names overwrites that value.
        params.put(category, label);

        // Without an active Flurry session the event is dropped, not queued.
        if (com.flurry.android.FlurryAgent.isSessionActive()) {
            com.flurry.android.FlurryAgent.logEvent(eventName, params);
        }

    }






    /**
     * 翻訳フラグのON/OFF状態を保存する。
     *
     * @param context  コントロール元コンテキスト
     * @param checked  翻訳フラグONの場合、true
     */
    public static void saveTranslateFlag(Context context, boolean checked) {

        // 環境保存用共通要素を取得
        SharedPreferences shared = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        // The flag is stored as an int, 1 or 0, not as a boolean, so any reader must use getInt
        // with this key.
        SharedPreferences.Editor editor = shared.edit();

        if (checked) {
            // チェックボックスがONの場合、1をセット
            editor.putInt(context.getString(R.string.shared_preferences_translate_flag) , 1);
        } else {
            // チェックボックスがOFFの場合、0をセット
            editor.putInt(context.getString(R.string.shared_preferences_translate_flag), 0);

        }


        // apply writes asynchronously; the in-memory preferences see the change at once.
        editor.apply();

    }


    /**
     * 再確認フラグのON/OFF状態を保存する。
     *
     * @param context  コントロール元コンテキスト
     * @param checked  再確認済みの場合、true
     * @param no       再確認項目の番号（0～2）
     */
    public static void saveRecheckFlag(Context context, boolean checked ,int no) {

        // 環境保存用共通要素を取得
        SharedPreferences shared = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();

        // Numbers outside 0 to 2 match no case, so nothing is written and the apply below commits
        // an empty edit.
        int shared_no = -1;

        // These three keys are the ones isRecheckCompleted reads, where number 3 means all three
        // are set.
        switch (no){
            case 0:
                shared_no = R.string.shared_preferences_recheck0;
                editor.putBoolean(context.getString(shared_no) , checked);
                break;
            case 1:
                shared_no = R.string.shared_preferences_recheck1;
                editor.putBoolean(context.getString(shared_no) , checked);
                break;
            case 2:
                shared_no = R.string.shared_preferences_recheck2;
                editor.putBoolean(context.getString(shared_no) , checked);
                break;
        }

        editor.apply();

    }


    /**
     * ファイルにOBB拡張ファイルのマウント先パスを保存する。
     *
     * @param context   コントロール元コンテキスト
     * @param mountPath マウント先パス
     */
    public static void setMountPath(final String mountPath, Context context) {
        // The in-memory copy is updated first, so reads right after this call see the new path
        // even before the asynchronous write finishes.
        VariableClass.mountPath = mountPath;
        SharedPreferences shared = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // Persisted under the same key that restoreMountPath reads.
        editor.putString(context.getString(R.string.shared_preferences_obb_mount_path), mountPath);
        editor.apply();
        Log.d("mount path = ", " " + mountPath);
    }



    /**
     * エラーログ送信
     *
     * @param context
     * @param category
     * @param label
     */
    public static void logError(String category, String label, Context context) {
        // nullチェック
        if(label == null || category == null || context == null) {
            // Unlike logEvent, this method also returns early when the context is null.
            return;
        }

        // The parameters match logEvent's common set; only the event name differs, since it always
        // comes from the error string resource.
        Map<String, String> params = new HashMap<String, String>();

        String country = Locale.getDefault().getCountry();
        params.put(context.getString(R.string.flurry_time), VariableClass.getCurrentHour() + context.getString(R.string.flurry_hour));
        params.put(context.getString(R.string.flurry_country), country);
        params.put(context.getString(R.string.flurry_model), VariableClass.getDeviceInfo());
        params.put(context.getString(R.string.flurry_app_build), String.valueOf(VariableClass.getVersionCode(context)));
        params.put(context.getString(R.string.flurry_app_ver), VariableClass.getVersionName(context));
        params.put(context.getString(R.string.flurry_brand), String.valueOf(Build.BRAND));
        params.put(context.getString(R.string.flurry_modeltype), String.valueOf(Build.MODEL));
        params.put(context.getString(R.string.flurry_ver), String.valueOf(Build.VERSION.RELEASE));
        params.put(context.getString(R.string.flurry_time), VariableClass.getCurrentHour() + context.getString(R.string.flurry_hour));

        // The category is the map key and the label its value; initReserved passes the exception
        // text as the key and "initReserved" as the value.
        params.put(category, label);

        if (com.flurry.android.FlurryAgent.isSessionActive()) {
            com.flurry.android.FlurryAgent.logEvent(context.getString(R.string.flurry_error), params);
        }

    }


    /**
     * Sets the main alarm for date and, for weekly alarms, extra copies on later weeks. weekDay 0
     * means a one-shot alarm. Each PendingIntent is told apart only by its type string.
     */
    private static void scheduleAlarm(Calendar date, Context context, boolean isWeek, int weekDay, AlarmSetting alarmSetting) {

        Intent intent = new Intent(context, AlarmReceiver.class);
        // Alarm id followed by weekday digit: id 12 on Monday (2) gives "12" + "2" = "122", and a
        // one-shot alarm gives "120". cancelAlarms rebuilds the same strings.
        String intentTag = String.valueOf(alarmSetting.getId()) + String.valueOf(weekDay);
        intent.setType(intentTag);
        // The receiver gets the alarm id through this extra; it does not take part in
        // PendingIntent matching.
        intent.putExtra(context.getString(R.string.alarm_setting_no), alarmSetting.getId());

        // FLAG_UPDATE_CURRENT reuses a PendingIntent with the same type and replaces its extras,
        // so rescheduling never creates duplicates.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Log.d("アラーム【設定】", "【" + intentTag + "】【" + formatCalendar(date,context)  + "】");

        if ((Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)) {
            Intent mainIntent = new Intent(context, SettingReceiver.class);
            PendingIntent pending = android.app.PendingIntent.getBroadcast(context.getApplicationContext(), 0, mainIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
            // The AlarmClockInfo time is the one the system can show as the next alarm; the
            // receiver broadcast fires at that instant.
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(date.getTimeInMillis(), pending), pendingIntent);
            // Only weekly alarms get copies for later weeks, as many as the alarm_prefetch_count
            // resource says.
            if(weekDay != 0){
                for (int week = 1; week <= context.getResources().getInteger(R.integer.alarm_prefetch_count); ++week) {
                    Intent i = new Intent(context , AlarmReceiver.class);

                    String weekStr = String.valueOf(weekDay);
                    String alarmNo = String.valueOf(alarmSetting.getId());
                    // Prefix "1", then the week index, alarm id and weekday. Example: week 2, id
                    // 12, Monday gives "1" + "2" + "12" + "2" = "12122".
                    String id = ("1" + String.valueOf(week)+ alarmNo+ weekStr);

                    i.setType(id);
                    i.putExtra(context.getString(R.string.alarm_setting_no), alarmSetting.getId());
                    PendingIntent pI = PendingIntent.getBroadcast(context.getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

                    // 今回日付をコピー
                    Calendar prefetch = (Calendar)date.clone();
                    // The clone keeps the base date unchanged across iterations. Week 1 lands 7
                    // days later, week 2 14 days later, at the same local clock time.
                    prefetch.add(Calendar.DATE, week * 7);
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(prefetch.getTimeInMillis(), pending), pI);
                }
            }
        } else {
            // Pre-Lollipop path with the same intents and schedule, using exact RTC wakeups.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);
            // The same weekly copies, again only for weekday alarms.
            if(weekDay != 0) {
                for (int week = 1; week <= context.getResources().getInteger(R.integer.alarm_prefetch_count); ++week) {
                    Intent i = new Intent(context, AlarmReceiver.class);

                    String weekStr = String.valueOf(weekDay);
                    String alarmNo = String.valueOf(alarmSetting.getId());
                    String id = ("1" + String.valueOf(week) + alarmNo + weekStr);
                    i.setType(id);
                    i.putExtra(context.getString(R.string.alarm_setting_no), alarmSetting.getId());
                    PendingIntent pI = PendingIntent.getBroadcast(context.getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

                    // 今回日付をコピー
                    Calendar prefetch = (Calendar) date.clone();
                    prefetch.add(Calendar.DATE, week * 7);
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, prefetch.getTimeInMillis(), pI);
                }
            }
        }

    }

    /**
     * Clears every alarm for this setting first, so days that were deselected stop ringing. It
     * then schedules the enabled days again and stores the earliest ring time on the record.
     */
    public static void rescheduleAlarm(AlarmSetting alarmSetting ,Context context) {

        VariableClass.cancelAlarms(alarmSetting, context);

        // A disabled alarm stays cancelled and its stored onceAlarmTime is left as it was.
        if(!alarmSetting.getAlarmOn())return;

        // Ends as the earliest scheduled epoch time across all chosen days; rescheduleAllAlarms
        // later compares it with the current time.
        long onceAlarmTime = Long.MAX_VALUE;
        boolean isWeek = false;

        if (alarmSetting.getIsSunday()) {

            Calendar date = VariableClass.getCalendarForWeekday(Calendar.SUNDAY , alarmSetting);

            scheduleAlarm(date,context,true,Calendar.SUNDAY,alarmSetting);

            isWeek = true;
            // The first day checked always wins here, because any real time is below
            // Long.MAX_VALUE.
            if (date.getTimeInMillis() < Long.MAX_VALUE) {
                onceAlarmTime = date.getTimeInMillis();
            }
        }
        if (alarmSetting.getIsMonday()) {



            Calendar date = VariableClass.getCalendarForWeekday(Calendar.MONDAY , alarmSetting);

            scheduleAlarm(date,context,true,Calendar.MONDAY,alarmSetting);


            isWeek = true;
            if (date.getTimeInMillis() < onceAlarmTime) {
                onceAlarmTime = date.getTimeInMillis();
            }
        }
        if (alarmSetting.getIsTuesday()) {
            Calendar date = VariableClass.getCalendarForWeekday(Calendar.TUESDAY, alarmSetting);

            scheduleAlarm(date,context,true,Calendar.TUESDAY,alarmSetting);


            isWeek = true;
            if (date.getTimeInMillis() < onceAlarmTime) {
                onceAlarmTime = date.getTimeInMillis();
            }
        }
        if (alarmSetting.getIsWednesday()) {
            Calendar date = VariableClass.getCalendarForWeekday(Calendar.WEDNESDAY, alarmSetting);


            scheduleAlarm(date,context,true,Calendar.WEDNESDAY,alarmSetting);


            isWeek = true;
            if (date.getTimeInMillis() < onceAlarmTime) {
                onceAlarmTime = date.getTimeInMillis();
            }
        }
        if (alarmSetting.getIsThursday()) {
            Calendar date = VariableClass.getCalendarForWeekday(Calendar.THURSDAY, alarmSetting);

            scheduleAlarm(date,context,true,Calendar.THURSDAY,alarmSetting);


            isWeek = true;
            if (date.getTimeInMillis() < onceAlarmTime) {
                onceAlarmTime = date.getTimeInMillis();
            }
        }
        if (alarmSetting.getIsFriday()) {
            Calendar date = VariableClass.getCalendarForWeekday(Calendar.FRIDAY, alarmSetting);


            scheduleAlarm(date,context,true,Calendar.FRIDAY,alarmSetting);


            isWeek = true;
            if (date.getTimeInMillis() < onceAlarmTime) {
                onceAlarmTime = date.getTimeInMillis();
            }
        }
        if (alarmSetting.getIsSaturday()) {
            Calendar date = VariableClass.getCalendarForWeekday(Calendar.SATURDAY, alarmSetting);

            scheduleAlarm(date,context,true,Calendar.SATURDAY,alarmSetting);

            isWeek = true;
            if (date.getTimeInMillis() < onceAlarmTime) {
                onceAlarmTime = date.getTimeInMillis();
            }
        }
        // No weekday chosen: one alarm tagged with weekday 0. Since isWeek is false, a passed time
        // moves to tomorrow.
        if (!isWeek) {
            Calendar date = VariableClass.getAlarmCalendar(alarmSetting, isWeek);



            scheduleAlarm(date,context,isWeek,0,alarmSetting);


            onceAlarmTime = date.getTimeInMillis();
        }

        // Uses the static Realm, which must already be open. A transaction is opened only if none
        // is active, and the commit below then commits whatever is open, including one a caller
        // had already started.
        if(!realm.isInTransaction()) realm.beginTransaction();

        alarmSetting.setOnceAlarmTime(onceAlarmTime);

        realm.commitTransaction();

    }



    /**
     * Decrypts AES/CBC/PKCS5 data with the key and IV strings converted to bytes in the platform
     * charset. AES needs a 16, 24 or 32 byte key and a 16 byte IV. Any failure, including a null
     * source, wrong padding or a wrong key, is caught and printed, and null is returned.
     */
    private static byte[] decrypt(Context context, byte[] source){

        byte[] decrypted = null;

        String keyStr = VariableClass.getAesKey();
        String ivStr  = VariableClass.getIvString();
        SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes());

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            decrypted = cipher.doFinal(source);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decrypted;

    }

    /**
     * Loads the encrypted bytes of an illustration or its thumbnail and returns them decrypted. It
     * returns null if reading or decryption fails.
     */
    public static byte[] readResourceBytes(IllustData illustData, boolean preview, Context context) {


        byte[] bytes = null;
        InputStream is = null;

        AssetManager assetManager = context.getResources().getAssets();

        try {

             // When the asset flag is false, the file comes from the APK assets; when it is true,
             // it comes from the mounted OBB directory.
             if(!illustData.getAssetFlag()){
                if (preview) {
                    is = assetManager.open(illustData.getPreviewPath()+"/"+ illustData.getThumbnailPath());
                } else {
                    is = assetManager.open(illustData.getAssetName()+"/"+illustData.getIllustPath());
                }
            } else {

                String obbDir = "";
                if (preview) {
                    obbDir = "/"+illustData.getPreviewPath()+"/"+illustData.getThumbnailPath();
                 } else {
                    obbDir = "/"+illustData.getAssetName()+"/"+illustData.getIllustPath();
                }

                // The mount root is prefixed to "/dir/file"; with an empty mount root the path
                // starts at the filesystem root.
                obbDir = VariableClass.getMountPath() + obbDir;

                File obbDirectory = new File(obbDir);
                is = new FileInputStream(obbDirectory);


            }

            // Reads the whole stream into memory.
            bytes = IOUtils.toByteArray(is);

        } catch (IOException e) {

            Log.d("obbPath err=", e.toString());
            e.printStackTrace();
        }
        // Runs after both the success and the failure path, and accepts a null stream.
        IOUtils.closeQuietly(is);

         // Decryption is applied unconditionally, unlike readSoundBytes; a failed read passes
         // null, which decrypt turns into null.
         return decrypt(context , bytes);

    }



    public static byte[] readSoundBytes(VoiceData voiceData, Context context) {

        byte[] bytes = null;
        InputStream is = null;

        AssetManager assetManager = context.getResources().getAssets();
        // Only files whose extension equals the crypto_file_extension resource are decrypted; any
        // other voice file is returned as read.
        boolean decrypt = VariableClass.getFileExtension(voiceData.getFileName()).equals(context.getString(R.string.crypto_file_extension));

        try {


            if(!voiceData.isObbFlag()){

                // The relative asset path is directory/file name.
                String assetDir = voiceData.getDirectory() + "/" + voiceData.getFileName();


                Log.d("qwe open", assetDir);
                is = assetManager.open(assetDir);
                bytes = IOUtils.toByteArray(is);

            }else{
                // The same test as above, computed again for the OBB branch with the same result.
                decrypt = VariableClass.getFileExtension(voiceData.getFileName()).equals(context.getString(R.string.crypto_file_extension));
                String obbDir = VariableClass.getMountPath();

                // OBB files sit under the mount root at directory/file name.
                obbDir = obbDir + "/" + voiceData.getDirectory() + "/" + voiceData.getFileName();
                File obbDirectory = new File(obbDir);

                Log.d("qwe openobb", obbDir);
                is = new FileInputStream(obbDirectory);
                bytes = IOUtils.toByteArray(is);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closes the stream whichever branch ran, including after a read failure.
        IOUtils.closeQuietly(is);

        // If the read failed, bytes is null here; for encrypted files decrypt then also yields
        // null.
        if(decrypt){
            bytes = decrypt(context , bytes);
        }

        return bytes; // 暗号化ファイルの場合は復号したデータを返す

    }



    /**
     * 現在の日時を曜日で取得します。日曜日＝1, 月曜日＝2, ...
     * java.util.Calendarの各曜日定数（java.util.Calendar.SUNDAY 等）と
     * 連動する仕様です。
     *
     * @return 現在の曜日
     */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }


    public static Drawable getBgDrawable(Context context) {
        // Created on first use and cached for the life of the process.
        if (bgDrawable == null) {

             bgDrawable = ContextCompat.getDrawable(context, R.drawable.common_bg_basic);
        }
        return bgDrawable;
    }

    /**
     * Reads an encrypted text asset fully, decrypts it, and returns a reader over the in-memory
     * plaintext, so the caller closes nothing that holds a file.
     */
    public static BufferedReader openDecryptedReader(String path, Context context) {
        byte[] bytes = null;
        InputStream is = null;

        AssetManager assetManager = context.getResources().getAssets();

        try {
            is = assetManager.open(path);
            bytes = IOUtils.toByteArray(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        IOUtils.closeQuietly(is);

        bytes = decrypt(context, bytes);

        // The reader decodes with the platform default charset.
        return new BufferedReader(
                new InputStreamReader(
                        new ByteArrayInputStream(bytes)));
    }

    public static String replaceNewlines(String string, String separator) {
        final String systemSeparator = System.getProperty("line.separator");
        // separator is treated as a regex and replaced with the system line separator; then
        // literal backslash-n pairs become real newlines. Example: "a<br>b\\nc" with separator
        // "<br>" gives a, b and c on separate lines.
        return string.replaceAll(separator, systemSeparator).replace("\\n", "\n");
    }

    /**
     * Today at the alarm's hour and minute, days ahead; 0 days gives today even if that time has
     * already passed.
     */
    public static Calendar getCalendarAfterDays(int days, AlarmSetting alarmSetting) {
        Calendar date = Calendar.getInstance();

        date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
                alarmSetting.getHour(), alarmSetting.getMinute(), 0);

        // Calendar day arithmetic carries across month and year ends.
        date.add(Calendar.DATE,days);

        return date;

    }

    /**
     * 外部ストレージの読み書き権限が無い場合、権限を要求する。
     *
     * @param activity 要求元アクティビティ
     */
    public static void checkStoragePermission(Activity activity) {
        // Both permissions are checked, and the request below asks for both whenever either one is
        // missing.
        int readPermission = ContextCompat.checkSelfPermission(activity, permissions[0]);
        int writePermission = ContextCompat.checkSelfPermission(activity, permissions[1]);
        Log.d("PermissionRead = ", String.valueOf(readPermission));
        Log.d("PermissionWrite = ", String.valueOf(writePermission));
        if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
            // The result arrives in the activity's onRequestPermissionsResult with request code 1.
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }

    /**
     * Removes every PendingIntent that scheduleAlarm could have made for this alarm. It must use
     * the same type strings and the same prefetch count resource, or copies from later weeks would
     * be missed.
     */
    public static void cancelAlarms( AlarmSetting alarmSetting, Context context){

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Day 0 is the one-shot tag; days 1 to 7 match Calendar.SUNDAY through Calendar.SATURDAY.
        for (int day = 0; day <= 7; ++day) {
            Intent i = new Intent(context ,AlarmReceiver.class);
            String weekday = String.valueOf(day);
            String alarmNo = String.valueOf(alarmSetting.getId());
            String id = (alarmNo+ weekday);
            i.setType(id);

            // getBroadcast creates a token if none exists, so the cancels work even for tags that
            // were never scheduled.
            PendingIntent pI = PendingIntent.getBroadcast(context.getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            Log.d("アラーム【解除】", "【" + id + "】【" + alarmSetting.getHour() +":"+ alarmSetting.getMinute() + "】");

            // Cancelling the token and removing the alarm entry both happen, so the alarm neither
            // fires nor stays listed.
            pI.cancel();
            alarmManager.cancel(pI);

            // One-shot alarms have no later-week copies, so only days 1 to 7 need the prefixed
            // tags.
            if(day != 0) {
                for (int week = 1; week <= context.getResources().getInteger(R.integer.alarm_prefetch_count); ++week) {
                    Intent intentAlarm = new Intent(context, AlarmReceiver.class);
                    weekday = String.valueOf(day);
                    alarmNo = String.valueOf(alarmSetting.getId());
                    id = ("1" + String.valueOf(week) + alarmNo + weekday);
                    intentAlarm.setType(id);
                    PendingIntent pI2 = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

                    pI2.cancel();
                    alarmManager.cancel(pI2);

                }
            }


        }



    }

    public static boolean isLessThan1000(int value){

       // Strictly below 1000, so 1000 itself gives false and any negative value gives true.
       return value < 1000 ;
    }

    /**
     * Numbers 0 to 2 return that single stored flag, 3 returns true only if all three are set, and
     * any other number returns false. A missing key reads as false.
     */
    public static boolean isRecheckCompleted(Context context , int no) {

        boolean recheck0 = false;
        boolean recheck1 = false;
        boolean recheck2 = false;

        SharedPreferences shared = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        int shared_no = -1;
        switch (no){
            case 0:
                shared_no = R.string.shared_preferences_recheck0;
                return shared.getBoolean(context.getString(shared_no), false) ;

            case 1:
                shared_no = R.string.shared_preferences_recheck1;
                return shared.getBoolean(context.getString(shared_no), false) ;

            case 2:
                shared_no = R.string.shared_preferences_recheck2;
                return shared.getBoolean(context.getString(shared_no), false) ;

            case 3:

                recheck0 = shared.getBoolean(context.getString(R.string.shared_preferences_recheck0) , false);
                recheck1 = shared.getBoolean(context.getString(R.string.shared_preferences_recheck1), false);
                recheck2 = shared.getBoolean(context.getString(R.string.shared_preferences_recheck2), false);

                return recheck0 && recheck1 && recheck2;

        }

        return false;

    }



    public static Drawable getHeadDrawable(Context context) {
        // Same lazy caching as getBgDrawable; the initAnalytics background task may already have
        // filled it.
        if (headDrawable == null) {

            headDrawable = ContextCompat.getDrawable(context, R.drawable.common_head_android);
        }
        return headDrawable;
    }

    public static String getAesKey() {
        // The native prefix plus a fixed suffix; decrypt uses the characters' bytes as the key, so
        // the total byte length must be a valid AES key size.
        return stringFromJNI() + "XXXXX";
    }

    /**
     * タイマーログを保存する。
     *
     * @param context   コントロール元コンテキスト
     * @param logs    保存するタイマーログ
     */
    public static void saveTimerLog(Context context, int logs) {
        SharedPreferences shared = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // Overwrites the single stored value instead of accumulating it.
        editor.putInt(context.getString(R.string.shared_preferences_timer_log), logs);

        editor.apply();
    }

    /**
     * Returns false when there is no context; otherwise it stores 1 only when key equals the
     * volume_route_alarm string, 0 for anything else, and returns true.
     */
    public static boolean saveVolumeRoute(String key, Context context) {

        if (context != null) {

            int route = 0;

            // 音量ボタンルート（アラーム:1、それ以外:0）
            if(key.equals(context.getString(R.string.volume_route_alarm))){
                route = 1;
            }else{
                route = 0;
            }

            SharedPreferences shared = context.getSharedPreferences(context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();

            editor.putInt(context.getString(R.string.shared_preferences_volume_route), route);

            editor.apply();

            return true;

        } else {
            return false;
        }
    }


    /**
     * Opens the shared named Realm on the first call and returns the same instance afterwards; if
     * initAnalytics already opened it, it is returned unchanged.
     */
    public static Realm getRealm(Context context) {
        if (realm == null) {

            // Realm.init must run before getInstance; calling it again is harmless here because it
            // only happens while the field is null.
            Realm.init(context);
            String realmName = context.getResources().getString(R.string.realmName);

            realm = Realm.getInstance(new RealmConfiguration.Builder().name(realmName).build());
        }
        return realm;
    }

    public static String getIvString() {
        // The IV is built like the key, and decrypt uses its bytes as-is, so the result must be 16
        // bytes.
        return stringFromJNI3() + "t7xij";
    }


    /**
     * おやすみ回数を保存する。
     *
     * @param context   コントロール元コンテキスト
     * @param logs    保存するおやすみ回数
     */
    public static void saveOyasumiCount(Context context, int logs) {
        SharedPreferences shared = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // Stores the given count as-is; no incrementing is done here.
        editor.putInt(context.getString(R.string.shared_preferences_oyasumi_count), logs);

        editor.apply();
    }

    /**
     * システムボイス設定を保存する。
     *
     * @param key     選択されたシステムボイス設定文字列
     * @param context コントロール元コンテキスト
     */
    public static boolean saveSystemVoice(String key, Context context) {

        if (context != null) {

            int chara = -1;
            String voiceName = "";

            if(key.equals(context.getString(R.string.system_voice_off))){
                chara = MainSetting.VOICE_OFF;
                voiceName = context.getString(R.string.system_voice_off);
            }else if(key.equals(context.getString(R.string.system_voice_all))){
                chara = MainSetting.VOICE_ALL;
                voiceName = context.getString(R.string.system_voice_all);
            }else if(key.equals(context.getString(R.string.system_voice_chara1))){
                chara = MainSetting.VOICE_CHARA1;
                voiceName = context.getString(R.string.system_voice_chara1);
            }else if(key.equals(context.getString(R.string.system_voice_chara2))){
                chara = MainSetting.VOICE_CHARA2;
                voiceName = context.getString(R.string.system_voice_chara2);
            }else{
                chara = MainSetting.VOICE_OFF;
                voiceName = context.getString(R.string.system_voice_off);
            }

            // 環境保存用共通要素を取得
            SharedPreferences shared = context.getSharedPreferences(context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            // Stored as an int; getSystemVoiceChara reads it back with 0 as the default.
            editor.putInt(context.getString(R.string.shared_preferences_system_voice_chara), chara);

            editor.apply();
            // Logged after the value is saved, so the analytics label matches what was stored.
            logSimpleEvent(context, context.getString(R.string.flurry_system_voice), context.getString(R.string.flurry_system_voice_set), voiceName);

            return true;

        } else {
            return false;
        }
    }


    public static void noOp() {
    }

    /**
     * 画面起動ログ送信
     *
     * @param context アプリ利用場所のcontext
     */
    public static void logScreenOpen(Context context) {
        // The Throwable is created here, so frame 0 is this method and frame 1 is whoever called
        // it.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        String callClassName= stackTrace[1].getClassName();
        String callClassMethod = stackTrace[1].getMethodName();
        int callClassLine = stackTrace[1].getLineNumber();

        StringBuilder callerLog = new StringBuilder(60)
                .append(context.getString(R.string.debugCheckClass))
                .append("[")
                .append(callClassName)
                .append(".")
                .append(callClassMethod)
                .append(":")
                .append(callClassLine)
                .append("]");
        Log.d("tag", callerLog.toString());

        // Starts Fabric with Answers on first use, so this method works even when initAnalytics
        // has not run.
        if (!io.fabric.sdk.android.Fabric.isInitialized()) {
            io.fabric.sdk.android.Fabric.with(context, new Answers());
        }

        // The Answers event carries the caller's class and method names as attributes.
        Answers.getInstance().logCustom(new CustomEvent("画面表示だよ")
                .putCustomAttribute("class", callClassName)
                .putCustomAttribute("method",callClassMethod));

        final Bundle bundle = new Bundle();
        // The parameter key embeds the caller's class name, with a fixed value of 1.
        bundle.putInt("open : " + callClassName, 1);

        // Creates the Firebase instance lazily if initAnalytics has not set it yet.
        if (VariableClass.analytics == null) {
            VariableClass.analytics = FirebaseAnalytics.getInstance(context);
        }

        VariableClass.analytics.logEvent("screen_open", bundle);

        return;
    }

    /**
     * One parsed translation row: the integer code from the first CSV column and the text from the
     * second.
     */
    public static class TranslateEntry {
        public int code;
        public String text;
    }

    public static String getDeviceInfo() {
        StringBuilder info = new StringBuilder();
        // Produces "brand:model:release", which is also logged as the device parameter and as a
        // label.
        info.append(Build.BRAND).append(":").append(Build.MODEL).append(":").append(Build.VERSION.RELEASE);
        return info.toString();
    }

    /**
     * First switches off every one-shot alarm whose stored time has passed, inside one
     * transaction, then reschedules every alarm that is still on. Weekly alarms are never switched
     * off by the first pass.
     */
    public static void rescheduleAllAlarms(Context context) {
        if( context == null) {return;}

        // アラーム設定と再設定

        if(!VariableClass.getRealm(context).isInTransaction()) VariableClass.getRealm(context).beginTransaction();


        // アラーム設定をデータベースから取得
        RealmResults alarmlist = VariableClass.getRealm(context).where(AlarmSetting.class).findAll();

        for(int i = 0; i < alarmlist.size(); i++) {

            AlarmSetting alarm = (AlarmSetting)alarmlist.get(i);


             // Example: a one-shot alarm stored for 07:00 and checked at 09:00 is disabled, its
             // time reset to 0, and its PendingIntents cancelled.
             if(alarm.getOnceAlarmTime() <= System.currentTimeMillis()){

                 if (!alarm.getIsSunday() && !alarm.getIsMonday() && !alarm.getIsTuesday() && !alarm.getIsWednesday() && !alarm.getIsThursday() && !alarm.getIsFriday() && !alarm.getIsSaturday()) {
                     alarm.setOnceAlarmTime(0);
                     alarm.setAlarmOn(false);
                     VariableClass.cancelAlarms(alarm, context);

                 }
             }
        }

        // This commit must come before the second loop, because rescheduleAlarm opens and commits
        // its own transaction on the same Realm.
        VariableClass.getRealm(context).commitTransaction();
        // Every alarm still on is rescheduled: the weekly ones, and the one-shot ones whose time is
        // still ahead (the passed ones were switched off above).
        for(int i = 0; i < alarmlist.size(); i++) {

            if (((AlarmSetting)alarmlist.get(i)).getAlarmOn()) {


                VariableClass.rescheduleAlarm(((AlarmSetting)alarmlist.get(i)), context);
            }
        }
    }

    public static Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns the window manager's default display; the size read here is not passed back to
        // the caller.
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return display;
    }

    /**
     * 現在の日時（時間）を取得します。
     *
     * @return HH 形式の現在時刻
     */
    public static String getCurrentHour() {
        // Two-digit 24-hour value, "00" to "23", used as the time parameter in the analytics
        // events.
        return new SimpleDateFormat("HH").format(new Date(System.currentTimeMillis()));
    }


    /**
     * Hours 4 to 9 give 1, 10 to 17 give 2, and every other hour, 18 to 3 across midnight, gives
     * 3. Example: hour 21 gives 3.
     */
    public static int getTimeOfDayPeriod() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (4 <= hour && hour <= 9) {
            return 1;
        }
        if (10 <= hour && hour <= 17) {
            return 2;
        }
        return 3;
    }


    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            // If the package lookup fails, 0 is returned and the exception is only printed.
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
            e.printStackTrace();
        }
        return versionCode;

    }

    /**
     * Joins year, zero-based month and day of month without padding or separators. Example: year
     * Y, month index 0, day 5 gives Y followed by "05". Compare it only with strings made by this
     * same method.
     */
    public static String getTodayDateString() {
        String todayStr = "";

        Calendar cal = Calendar.getInstance();

        todayStr = todayStr + String.valueOf(cal.get(Calendar.YEAR));
        todayStr = todayStr + String.valueOf(cal.get(Calendar.MONTH));
        todayStr = todayStr + String.valueOf(cal.get(Calendar.DAY_OF_MONTH));

        return todayStr;
    }


    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            // If the lookup fails, the empty string is returned.
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * イベントログ送信（国情報なし）
     *
     * @param context  アプリ利用場所のcontext
     * @param category イベント名
     * @param action   パラメータのキー
     * @param label    パラメータの値
     */
    public static void logSimpleEvent(Context context, String category, String action, String label) {

        // Same common parameters as logEvent except country, and no null checks are made.
        Map<String, String> params = new HashMap<String, String>();

        params.put(context.getString(R.string.flurry_time), VariableClass.getCurrentHour() + context.getString(R.string.flurry_hour));
        params.put(context.getString(R.string.flurry_model), VariableClass.getDeviceInfo());
        params.put(context.getString(R.string.flurry_app_build), String.valueOf(VariableClass.getVersionCode(context)));
        params.put(context.getString(R.string.flurry_app_ver), VariableClass.getVersionName(context));
        params.put(context.getString(R.string.flurry_brand), String.valueOf(Build.BRAND));
        params.put(context.getString(R.string.flurry_modeltype), String.valueOf(Build.MODEL));
        params.put(context.getString(R.string.flurry_ver), String.valueOf(Build.VERSION.RELEASE));

        params.put(action, label);

        if (com.flurry.android.FlurryAgent.isSessionActive()) {
            com.flurry.android.FlurryAgent.logEvent(category, params);
        }

        return;
    }

    /**
     * 開始時刻保存
     *
     * @param context    アプリ利用場所のcontext
     */
    public static void saveStartedTime(Context context) {
        // Uses its own preferences file, separate from the main settings file.
        SharedPreferences statedTime = context.getSharedPreferences(
                "started",Context.MODE_PRIVATE
        );

        SharedPreferences.Editor editor = statedTime.edit();
        editor.putLong("key", System.currentTimeMillis());
        // commit writes synchronously and blocks the calling thread until the value is on disk,
        // unlike the apply calls used elsewhere.
        editor.commit();

        return;
    }

    public static void onStartupNoOp(Context context) {
    }

    public static boolean checkAdbEnabled(Context context){
        // A global ADB setting of 0, or a missing setting, is logged as off, and any other value
        // as on. The method returns false after logging whatever the setting is.
        logUsbDebug(Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED,0) == 0 ? 0:1, context);

        return false;
    }

    /**
     *
     * @param context コントロール元コンテキスト
     * @return すべての保留アイテムをチェックしたらtrue
     */
    public static boolean allItemsChecked(Context context){

        // Works on the static Realm inside a transaction opened here if none is active; the commit
        // below also closes a caller's open transaction.
        if(!VariableClass.realm.isInTransaction()) VariableClass.realm.beginTransaction();

        // イラストデータをデータベースから取得
        RealmResults<IllustData> illustDataList = realm.where(IllustData.class).findAll();

        IllustData illustData = null;
        int checked = 0;

        // Counts checked items and remembers the last unchecked one met while scanning.
        for(int i = 0; i< illustDataList.size(); ++i) {

            if(illustDataList.get(i).isChecked(context)){
                checked++;
            }else{
                illustData = illustDataList.get(i);
            }

        }

        // When at most one item is still unchecked, that one is marked checked. Example: 10 items
        // with 9 checked gives 10 <= 10, so the last one is set. With 8 checked the result is
        // false and nothing changes.
        if(illustDataList.size() <= checked + 1){

            if(illustData != null) {
                illustData.setChecked(true);
            }
        }

        VariableClass.realm.commitTransaction();

        // An empty list gives 0 <= 1, so it also returns true.
        if(illustDataList.size() <= checked + 1) {
            return true;
        }else{
            return false;
        }

    }

    /**
     * Startup order matters: Firebase is set up first, then Realm.init, Fabric, a screen-open log,
     * opening the named Realm, and seeding by initReserved, which needs the Realm. Installer and
     * signature logs follow, then a background load of the two drawables.
     */
    public static void initAnalytics(Context context){

        FirebaseApp.initializeApp(context);
        VariableClass.analytics = FirebaseAnalytics.getInstance(context);

        Realm.init(context);



        /// クラッシュリポートの初期化
        io.fabric.sdk.android.Fabric.with(context, new Answers());

        VariableClass.logScreenOpen(context.getApplicationContext());


        String realmName = context.getResources().getString(R.string.realmName);
        // Replaces the static Realm unconditionally, even if getRealm had already opened one.
        VariableClass.realm = Realm.getInstance(new RealmConfiguration.Builder().name(realmName).build());


        VariableClass.initReserved(context);

        VariableClass.logInstallerSource(context);
        logSignature(context);

        // 背景画像とヘッダー画像をバックグラウンドで読み込む
        new android.os.AsyncTask() {

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onCancelled(Object o) {
                super.onCancelled(o);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }

            @Override
            protected Object doInBackground(Object[] params) {

                // Loads both drawables off the main thread into the static caches; if a getter
                // runs first, it loads the drawable itself and this task then replaces it.
                bgDrawable = ContextCompat.getDrawable(context, R.drawable.common_bg_basic);
                headDrawable = ContextCompat.getDrawable(context, R.drawable.common_head_android);

                return null;
            }
        }.execute();

    }

    /**
     * 初回起動時のみ、アセットの初期データ(キー = モデル名)を一つのトランザクションで登録する。
     */
    public static void initReserved(Context context) {
        // Seeding runs only while no MainSetting row exists. A failed attempt leaves none, so the
        // next start tries again.
        if (realm.where(MainSetting.class).findFirst() != null) return;
        try {
            // One JSON object whose keys are model class simple names; each key holds an array of
            // records for that model.
            JSONObject data = new JSONObject(IOUtils.toString(context.getAssets().open(context.getString(R.string.initialDataFileName)), "UTF-8"));
            realm.beginTransaction();
            // All models are inserted in one transaction, so after a failure none of them remain
            // and MainSetting's presence means the whole set was stored.
            for (Class model : new Class[]{VoiceData.class, IllustData.class, SoinePattern.class, SoineVoicePattern.class,
                    TimerSetting.class, StampData.class, SoineSetting.class, MainSetting.class}) {
                realm.createAllFromJson(model, data.getJSONArray(model.getSimpleName()));
            }
            realm.commitTransaction();
        } catch (Exception e) {
            // Rolls back the partial import; the error is reported with the exception text as the
            // category.
            if (realm.isInTransaction()) realm.cancelTransaction();
            logError(describeException(e), "initReserved", context);
        }
    }

    public static void logInstallerSource(Context context){
        String installer;
        // The installer package recorded by the platform for this app; null when none is recorded.
        installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        int action_id ;
        // Three outcomes: no installer, the one store package named below, or anything else.
        if (installer == null) {
            action_id = R.string.flurry_market_null;
        } else if (installer.equals("com.android.vending")) {
            action_id = R.string.flurry_market_google;
        } else {
            action_id = R.string.flurry_market_etc;
        }

        // The installer name is used as the parameter key and the device string as its value.
        VariableClass.logEvent(context,context.getString(action_id),installer,VariableClass.getDeviceInfo());


    }

    public static void logSignature(Context context){
        // 署名ログ（リリース版のAPKチェック用）
        int action_id ;
        PackageManager pm = context.getPackageManager();
        try {
            // GET_SIGNATURES fills the signatures array; one event is sent for each signature
            // found.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES );

            for(int  i = 0; i < packageInfo.signatures.length ; i++) {
                Signature signature = packageInfo.signatures[i];
                Log.d("sig=", signature.toCharsString());

                String SigDebug = context.getString(R.string.signature_debug);
                String SigRelease = context.getString(R.string.signature_release);


                // The signature's character form is compared exactly with the debug and release
                // strings from resources; anything else is logged as unknown.
                if (signature.toCharsString().equals(SigDebug)) {
                    action_id = R.string.flurry_signature_debug;
                } else if (signature.toCharsString().equals(SigRelease)) {
                    action_id = R.string.flurry_signature_release;
                } else {
                    action_id = R.string.flurry_signature_unknown;
                }

                VariableClass.logEvent(context, context.getString(action_id), context.getString(R.string.flurry_signature_debug), VariableClass.getDeviceInfo());

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static void  logBasicInfo(Context context){

        // Returns silently without a context; otherwise it sends only the common parameters under
        // the basic event name.
        if( context == null) {return;}

        Map<String, String> params = new HashMap<String, String>();

        String country = Locale.getDefault().getCountry();
        params.put(context.getString(R.string.flurry_time), VariableClass.getCurrentHour() + context.getString(R.string.flurry_hour));
        params.put(context.getString(R.string.flurry_country), country);
        params.put(context.getString(R.string.flurry_model), VariableClass.getDeviceInfo());
        params.put(context.getString(R.string.flurry_app_build), String.valueOf(VariableClass.getVersionCode(context)));
        params.put(context.getString(R.string.flurry_app_ver), VariableClass.getVersionName(context));
        params.put(context.getString(R.string.flurry_brand), String.valueOf(Build.BRAND));
        params.put(context.getString(R.string.flurry_modeltype), String.valueOf(Build.MODEL));
        params.put(context.getString(R.string.flurry_ver), String.valueOf(Build.VERSION.RELEASE));

        if (com.flurry.android.FlurryAgent.isSessionActive()) {
            com.flurry.android.FlurryAgent.logEvent(context.getString(R.string.flurry_basic), params);
        }



    }


    /**
     * 音量ボタンルート取得する。
     *
     * @param context コントロール元コンテキスト
     * @return 保存されている音量ボタンルート設定値
     */
    public static int getVolumeRoute(Context context) {
        // 環境保存用共通要素を取得
        SharedPreferences shared = context.getSharedPreferences(context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);


        // 保存された音量ボタンルート設定値を返す。
        return shared.getInt(context.getString(R.string.shared_preferences_volume_route), 0);
    }

    /**
     * システムボイス設定要素を取得する。
     *
     * @param context コントロール元コンテキスト
     * @return システムボイス設定要素
     */
    public static int getSystemVoiceChara(Context context) {

        // Returns 0 when the user has never chosen a voice.
        SharedPreferences shared = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        return shared.getInt(context.getString(R.string.shared_preferences_system_voice_chara), 0);

    }



    /**
     * 保存されたタイマーログを取得する。
     *
     * @param context   コントロール元コンテキスト
     * @return 保存されたタイマーログ
     */
    public static int getTimerLog(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        // Returns 0 when no timer value has been saved.
        return shared.getInt(context.getString(R.string.shared_preferences_timer_log), 0);
    }

    /**
     * 今日の日付をおやすみ日付として保存する。
     *
     * @param context   コントロール元コンテキスト
     */
    public static void saveOyasumiDate(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // Stores today in getTodayDateString's unpadded form, so it can be compared with that
        // method's output for the same day.
        editor.putString(context.getString(R.string.shared_preferences_oyasumi_date), VariableClass.getTodayDateString());

        editor.apply();
    }

    /**
     * 保存されたおやすみ日付を取得する。
     *
     * @param context   コントロール元コンテキスト
     * @return 保存されたおやすみ日付
     */
    public static String getOyasumiDate(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        // The "0" default can never equal a real getTodayDateString result, so a missing value
        // never matches today.
        return shared.getString(context.getString(R.string.shared_preferences_oyasumi_date), "0");
    }

    /**
     * 保存されたおやすみ回数を取得する。
     *
     * @param context   コントロール元コンテキスト
     * @return 保存されたおやすみ回数
     */
    public static int getOyasumiCount(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
        // Returns 0 when no count has been saved.
        return shared.getInt(context.getString(R.string.shared_preferences_oyasumi_count), 0);
    }


    public static String getWeekdayName(Context context) {

        String weekday = "";
        Calendar cal = Calendar.getInstance();

        int recentWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Maps Calendar's 1 to 7 day constants to localized analytics labels for the current day.
        switch (recentWeek) {
            case Calendar.SUNDAY:
                weekday = context.getString(R.string.flurry_analysis_week_sunday);
                break;
            case Calendar.MONDAY:
                weekday = context.getString(R.string.flurry_analysis_week_monday);
                break;
            case Calendar.TUESDAY:
                weekday = context.getString(R.string.flurry_analysis_week_tuesday);
                break;
            case Calendar.WEDNESDAY:
                weekday = context.getString(R.string.flurry_analysis_week_wednesday);
                break;
            case Calendar.THURSDAY:
                weekday = context.getString(R.string.flurry_analysis_week_thursday);
                break;
            case Calendar.FRIDAY:
                weekday = context.getString(R.string.flurry_analysis_week_friday);
                break;
            case Calendar.SATURDAY:
                weekday = context.getString(R.string.flurry_analysis_week_saturday);
                break;
            default:
                weekday = context.getString(R.string.flurry_error);
        }

        return weekday;
    }


    /**
     * Chooses an English or Chinese CSV asset according to the translate string resource; any
     * other value leaves the file name empty and returns an empty list.
     */
    public static List<TranslateEntry> loadTranslations(Context context){
        List<TranslateEntry> translateArray = new ArrayList<TranslateEntry>();

        int translateFileNameId;
        String translateofFile = "";
        String translate = context.getString(R.string.translate);
        if(translate.equals(context.getString(R.string.translate_en))){
            translateFileNameId = R.string.translateFileName_en;
            translateofFile = context.getString(translateFileNameId);

        }else if(translate.equals(context.getString(R.string.translate_cn))){
            translateFileNameId = R.string.translateFileName_cn;
            translateofFile =  context.getString(translateFileNameId);

        }

        if(translateofFile.length() > 0){
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            String line;

            AssetManager assetManager = context.getResources().getAssets();
            try{
                is = assetManager.open( translateofFile );
                isr = new InputStreamReader( is );
                br = new BufferedReader( isr );

                int rowCount = 0;

                // 1行目はヘッダーのため読み飛ばす
                while( (line = br.readLine()) != null ) {

                    if(rowCount != 0){
                        // StringTokenizer skips empty fields and splits at every comma, so the
                        // text ends at its first comma.
                        StringTokenizer st = new StringTokenizer(line, ",");

                        String code = st.nextToken();
                        String text = st.nextToken();

                        TranslateEntry entry = new TranslateEntry();
                        // A non-numeric code or a missing column throws; the catch sits outside
                        // the loop, so reading stops there and the rows parsed before it are kept.
                        entry.code = Integer.parseInt(code);
                        entry.text = text;
                        translateArray.add(entry);
                    }
                    rowCount++;
                }

            } catch( Exception e ) {
                e.printStackTrace();

            }
            // Closing the outermost reader also closes the wrapped reader and the asset stream; a
            // null reader is ignored.
            IOUtils.closeQuietly(br);

        }

        return translateArray;
    }


}
