/*
 * Main screen built on a three-page ViewPager (stamp, home, timer) that opens on the home page and
 * can appear over the lock screen. onCreate builds the pager, registers a home-button receiver and
 * asks for notification access if needed. onResume reads launch extras and SharedPreferences to do
 * one of three things: jump to the timer page, go to the stamp page once per day key after an
 * alarm, or count launches toward a review prompt. Two page listeners read shared state. One, from
 * onCreate, stops playback on scroll changes, plays page voices and refreshes the home background
 * when scrolling settles. The other, from onStart, refreshes the wallpaper and timer list on each
 * selection. onDestroy records the last startup date in Realm and unregisters the receiver.
 */
package jp.dranonex.gridmanalarm.startView;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.answers.LoginEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.dranonex.gridmanalarm.CustomViewPager;
import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.Receiver.HomeButtonReceiver;
import jp.dranonex.gridmanalarm.etc.AlertDialogFragment;
import jp.dranonex.gridmanalarm.etc.PermissionChecker;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.MainSetting;
import jp.dranonex.gridmanalarm.model.StampData;
import jp.dranonex.gridmanalarm.model.TimerSetting;

/**
 * メイン画面
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity implements AlertDialogFragment.ButtonListener {

    /**
     * Page order is fixed by the adds in onCreate: index 0 is stampFragment (a StampFragment), 1 is
     * homeFragment (a HomeFragment), 2 is timerFragment (a TimerFragment). Every cast on
     * pagerAdapter.pages relies on this.
     */
    private StampFragment stampFragment;
    private HomeFragment homeFragment;
    private TimerFragment timerFragment;

    /**
     * True until the end of the first onResume, so the review counter advances at most once per
     * activity instance.
     */
    private boolean firstResume;
    /**
     * Sentinel for lastPage meaning no page has been handled yet, so the first settled scroll
     * always runs onPageSelected's body.
     */
    private final int noPage = -1;
    public PageAdapter pagerAdapter;
    public CustomViewPager viewPager;
    /**
     * First MainSetting row, reloaded by initDatabase on every resume and read by the onStart
     * listener.
     */
    private MainSetting mainSetting;
    private VoicePlayer voicePlayer;

    /**
     * Homeボタン処理用broadcastReceiver
     */
    private HomeButtonReceiver homeButtonReceiver;

    /**
     * Selected page index. It is written by the onCreate listener's onPageSelected and starts at 0
     * in onCreate.
     */
    private int currentPage;

    /**
     * Page last handled by onPageSelected. Comparing it with currentPage keeps a settle on the
     * same page from replaying voices.
     */
    private int lastPage;

    /**
     * ページ変わった時の処理
     */
    private void onPageSelected() {
        // Example: swiping from home (1) to timer (2) gives currentPage 2 and lastPage 1, so the
        // timer branch runs and lastPage becomes 2. A later scroll that settles back on page 2
        // returns here.
        if (lastPage == currentPage) {
            return;
        }

        // The stamp page plays system voice 1701 and reloads the home background. Page 1 itself
        // plays nothing and reloads nothing.
        if (currentPage == 0) {
            // ボイス再生
            voicePlayer.playSystemVoice(1701);

            HomeFragment home = (HomeFragment) pagerAdapter.pages.get(1);
            // 背景を更新する
            if (home != null) {
                home.loadHomeBackground();
            }
        } else if (currentPage != 1) {
            // Only page 2 reaches this point. Voice 1702 plays only when the first TimerSetting is
            // off, has no end time above zero and has no time left above zero.
            TimerSetting timerSetting = VariableClass.getRealm(getApplicationContext()).where(TimerSetting.class).findFirst();
            if (timerSetting.readOnOff() == false && timerSetting.readEndUnixTime() <= 0 && timerSetting.readLeftTime() <= 0) {
                voicePlayer.playSystemVoice(1702);
            }
            HomeFragment home = (HomeFragment) pagerAdapter.pages.get(1);
            if (home != null) {
                home.loadHomeBackground();
            }
        }

        lastPage = currentPage;
    }


    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * 設定を読み込む
     */
    public void initDatabase() {
        Context context = getApplicationContext();
        // Loads the first MainSetting row. findFirst gives null when the table is empty.
        mainSetting = VariableClass.getRealm(context).where(MainSetting.class).findFirst();
    }

    private void initAnalytics() {
        // Sends an Answers login event with method "Digits" and success true.
        com.crashlytics.android.answers.Answers.getInstance().logLogin(new LoginEvent().putMethod("Digits").putSuccess(true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VariableClass.logScreenOpen(getApplicationContext());
        // The window feature must be requested before setContentView below, which is why these
        // window calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // ロック画面上に表示
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // キーガードを解除
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // 画面回転対応しない
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        voicePlayer = null;
        pagerAdapter = null;
        viewPager = null;
        mainSetting = null;
        currentPage = 0;
        // lastPage starts at the noPage sentinel and currentPage at 0.
        lastPage = noPage;

        // フラグメント
        stampFragment = null;
        homeFragment = null;
        timerFragment = null;

        // 最初のonResume判定用
        firstResume = true;

        // Uses the shared VoicePlayer instance, built from the application context.
        voicePlayer = VoicePlayer.getInstance(getApplicationContext());

        // 通知権限のチェック 許可されてない場合許可取るかの確認ポップアップ表示
        // for API lv 19
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            // Only on API 19 and up. The prompt appears when either PermissionChecker reports not
            // allowed or the app's notifications are disabled. With this activity as listener, OK
            // leads to onConfirm, which opens the settings screen, and the other button leads to
            // onCancel, which does nothing.
            if (!PermissionChecker.isAllowed(getApplicationContext()) ||
                    !NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()) {

                final AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                        getString(R.string.dialog_notification_title),
                        getString(R.string.dialog_notification_content),
                        getString(R.string.dialog_notification_button_ok),
                        getString(R.string.dialog_notification_button_ng),
                        AlertDialogFragment.ButtonType.custom);
                dialog.setButtonListener(this);
                dialog.show(getSupportFragmentManager(), "");
            }
        }

        // Homeボタン処理用のbroadcastReceiverを登録
        homeButtonReceiver = new HomeButtonReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Listens for ACTION_CLOSE_SYSTEM_DIALOGS. The matching unregisterReceiver is in
        // onDestroy.
        registerReceiver(homeButtonReceiver, filter);


        // The adapter is created empty. The three fragments are added below, before setCurrentItem
        // asks for a page.
        pagerAdapter = new PageAdapter(getSupportFragmentManager());

        viewPager = (CustomViewPager) findViewById(R.id.container);
        // Flicking starts enabled. A timer launch turns it off in onResume.
        viewPager.setCanFlickFlag(true);
        viewPager.setAdapter(pagerAdapter);

        // A limit of 3 covers every other page from any position, so no page is torn down while
        // off screen.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ホーム画面のタップロックを解除する
                if (position == 1) {
                    // Any scroll that reports position 1 clears the home page's tap lock.
                    homeFragment.setTapLocked(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 再生もとを全部とめる
                voicePlayer.stopPlayback(VoicePlayer.PlayState.ALL, getClass().getName());

                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // onPageSelected is only called from here, and only when the state is idle.
                    // Playback is stopped first for every value.
                    MainActivity.this.onPageSelected();
                }
            }
        });

        // The stamp fragment gets the pager so it can work with pages itself.
        stampFragment = StampFragment.getInstance();
        stampFragment.setViewPager(viewPager);

        homeFragment = HomeFragment.getInstance();

        timerFragment = TimerFragment.getInstance();

        pagerAdapter.pages.add(stampFragment);
        pagerAdapter.pages.add(homeFragment);
        pagerAdapter.pages.add(timerFragment);

        // Opens on the home page, the middle of the three.
        viewPager.setCurrentItem(1);

        // 日本語版の場合は翻訳フラグをオフにする
        final String appLocal = getString(R.string.translate);
        // When the translate string matches the Japanese value, the translate flag is saved as
        // false.
        if (appLocal.equals(getString(R.string.translate_jp))) {
            VariableClass.saveTranslateFlag(getApplicationContext(), false);
        }

        // ログインイベント送信
        initAnalytics();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Back moves the whole task to the background instead of finishing, so the
                    // activity and its pager state stay alive.
                    moveTaskToBack(true);
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Records the current time as the last startup date on the first MainSetting row inside a
        // Realm transaction. findAll().get(0) needs at least one row.
        if (!VariableClass.getRealm(getApplicationContext()).isInTransaction()) {
            VariableClass.getRealm(getApplicationContext()).beginTransaction();
            MainSetting setting = VariableClass.getRealm(getApplicationContext()).where(MainSetting.class).findAll().get(0);
            setting.setLastStartupDate(new Date(System.currentTimeMillis()));
        }
        VariableClass.getRealm(getApplicationContext()).commitTransaction();

        pagerAdapter = null;
        homeFragment = null;
        stampFragment = null;
        timerFragment = null;
        viewPager = null;
        if (homeFragment != null) {
            mainSetting.deleteFromRealm();
            mainSetting = null;
        }

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(homeButtonReceiver);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Settings are reloaded on every resume, so the onStart listener sees fresh values.
        initDatabase();

        final Intent startIntent = getIntent();
        final boolean isTimerReceive = startIntent.getBooleanExtra(getString(R.string.intent_timer_receiver), false);

        // タイマーから起動されたことを保持する
        SharedPreferences mainPreference = getSharedPreferences(getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);

        if (isTimerReceive) {
            SharedPreferences.Editor editor = mainPreference.edit();
            editor.putBoolean(getString(R.string.shared_preferences_from_timer), true);
            // The from-timer flag is saved with commit, which writes synchronously, before the
            // stored value is read back below.
            editor.commit();
        }

        final boolean isAlartReceiver = startIntent.getBooleanExtra(getString(R.string.intent_alarm_receiver), false);

        // Both extras are removed after being read. A later onResume sees the same Intent from
        // getIntent, and without this it would act on the launch again.
        getIntent().removeExtra(getString(R.string.intent_timer_receiver));
        getIntent().removeExtra(getString(R.string.intent_alarm_receiver));

        boolean isAsyncReceived = mainPreference.getBoolean(getString(R.string.shared_preferences_from_timer), false);


        // タイマーから起動された場合はタイマー画面を表示
        if (isTimerReceive || isAsyncReceived) {
            // A fresh timer extra or the stored flag locks swiping and shows the timer page. This
            // path skips both the stamp and review logic.
            viewPager.setCanFlickFlag(false);
            viewPager.setCurrentItem(2);
        } else {

            // アラームから起動された場合
            if (isAlartReceiver) {
                // Stored day key, or 0 when nothing has been saved yet.
                final long lastDateLongStamp24 = mainPreference.getLong(getString(R.string.shared_preferences_stamp24), 0);
                Calendar calendar = Calendar.getInstance();
                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH);
                final int day = calendar.get(Calendar.DAY_OF_MONTH);

                // The key concatenates the year, the zero-based Calendar month and the day without
                // padding. It is used only to compare for equality with the stored key.
                final String todayDigits = String.valueOf(year) + String.valueOf(month) + String.valueOf(day);
                final long nowDayLongStamp24 = Long.valueOf(todayDigits).longValue();

                // スタンプ獲得数が上限未満か確認する
                final StampData stampData = VariableClass.getRealm(getApplicationContext()).where(StampData.class).findFirst();
                // Stamp notification applies only while the first StampData row's achievement
                // count is below R.integer.stamp_archivement_max.
                boolean isNotify = getResources().getInteger(R.integer.stamp_archivement_max) > stampData.readArchivementCount();

                // 保存日が今日と異なる または 0 (初回) だった場合に実行する
                if (isNotify && (lastDateLongStamp24 == 0 || lastDateLongStamp24 != nowDayLongStamp24)) {
                    // Sets the shared pending flag, shows the stamp page and saves today's key
                    // with apply. This way the stamp step runs once per day key.
                    VariableClass.stampPending = true;

                    viewPager.setCurrentItem(0);

                    // シェアプリファレンスの日付を更新
                    SharedPreferences.Editor editor = mainPreference.edit();
                    editor.putLong(getString(R.string.shared_preferences_stamp24), nowDayLongStamp24);
                    editor.apply();
                }
            } else {
                // 初回のonResume時のみレビューポップアップ処理を行う
                if (firstResume) {
                    // レビューポップアップ処理
                    int reviewCount = mainPreference.getInt(getString(R.string.shared_preferences_reviewCounter), 0);
                    // Stored -1 disables the prompt for good, and this check skips it. Example
                    // with a threshold of 5: a stored 4 becomes 5, reaches the threshold, shows
                    // the dialog and saves 0. A stored 2 simply saves 3.
                    if (0 <= reviewCount) {
                        reviewCount++;
                        if (getResources().getInteger(R.integer.review_counter) <= reviewCount) {
                            // カウンタをリセット
                            reviewCount = 0;
                            // ポップアップ生成
                            final AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                                    getString(R.string.review_message),
                                    getString(R.string.review_dont_show_again),
                                    AlertDialogFragment.ButtonType.ok_cancel_checkbox
                            );
                            // Confirming stores -1 and opens the store page. Cancelling stores -1
                            // only when the checkbox is ticked, so an unticked cancel lets the
                            // count start again from 0.
                            dialog.setCheckBoxListener(new AlertDialogFragment.CheckBoxCallback() {
                                @Override
                                public void onConfirm(boolean isChecked) {
                                    SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE).edit();
                                    editor.putInt(getString(R.string.shared_preferences_reviewCounter), -1);
                                    editor.commit();


                                    //　マーケットへ移動
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=jp.dranonex.gridmanalarm");
                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                    MainActivity.this.startActivity(i);
                                }

                                @Override
                                public void onCancel(boolean isChecked) {
                                    if (isChecked) {
                                        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE).edit();
                                        editor.putInt(getString(R.string.shared_preferences_reviewCounter), -1);
                                        editor.commit();
                                    }
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "");
                            // Voice 1716 accompanies the review dialog.
                            voicePlayer.playSystemVoice(1716);
                            // 効果測定
                            VariableClass.logSimpleEvent(getApplicationContext(), getString(R.string.flurry_review), getString(R.string.flurry_review), "レビューおすすめポップアップを開いた。");

                        }
                        // Written after every first resume: the incremented count, or 0 after the
                        // dialog has been shown.
                        SharedPreferences.Editor editor = mainPreference.edit();
                        editor.putInt(getString(R.string.shared_preferences_reviewCounter), reviewCount);
                        editor.commit();
                    }
                }
            }
        }

        // Cleared after every resume, so the review branch only runs on the first one.
        firstResume = false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // This listener acts on each page selection rather than waiting for scrolling to settle.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // onStart runs before onResume, so mainSetting can still be null from onCreate. In
                // that case it is loaded here.
                if (mainSetting == null) {
                    initDatabase();
                }

                // While random wallpaper is on, any argument other than 1 reloads the unlocked
                // background on the HomeFragment. Argument 2 also refreshes the timer list.
                if (mainSetting.getRandomTopWallpaperFlag() != MainSetting.RANDOM_FLAG_OFF) {
                    if (position != 1) {
                        HomeFragment homeUpdate = (HomeFragment) pagerAdapter.pages.get(1);
                        homeUpdate.loadUnlockedBackground();
                    }
                }
                // The timer page re-reads its list each time it is selected.
                if (position == 2) {
                    TimerFragment timerFragment = (TimerFragment) pagerAdapter.pages.get(2);
                    timerFragment.refreshAdapter();
                }
            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * getCount() always returns 3 and getItem(position) reads pages by index, so pages must hold three
     * fragments before the pager asks for one.
     */
    public class PageAdapter extends FragmentPagerAdapter {

        /**
         * Filled by onCreate in the fixed stamp, home, timer order.
         */
        public List<Fragment> pages = new ArrayList<>();

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager shows no page titles.
            return "";
        }
    }

    @Override
    public void onConfirm() {
        // 通知の許可のためアプリ詳細設定画面へ移動する
        Intent intent = new Intent();
        // Opens this app's system details screen, where notifications can be enabled.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));

        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // the recents list. NEW_TASK starts it in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.this.startActivity(intent);
    }

    @Override
    public void onCancel() {

    }
}
