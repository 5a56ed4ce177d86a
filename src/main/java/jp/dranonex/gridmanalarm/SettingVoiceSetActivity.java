/*
 * Shows the voices as a two-page ViewPager with matching tabs, lets the user audition one and
 * returns the chosen voice number to the caller. Each page is a VoiceSetFragment2 made from the
 * incoming voice number, the page position and this activity. startVoiceTrial plays a voice
 * through the shared VoicePlayer and marks its button pressed until a Timer-driven VoiceResetTask
 * restores it after the voice's length, posting back through the main-thread Handler. Tab styling
 * runs in a Runnable posted during onCreate, and is posted again when the request started from
 * onConfirm returns. finishWithResult stops playback and closes the screen, setting a result only
 * for a non-zero number.
 */
package jp.dranonex.gridmanalarm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import jp.dranonex.gridmanalarm.etc.AlertDialogFragment;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.VoiceData;

/**
 * 掛け声設定画面
 */
public class SettingVoiceSetActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, CommonHeaderView.BackButtonListener, AlertDialogFragment.DismissListener {

    /**
     * Called on the dialog's confirm. The request code is the same one onActivityResult checks
     * before it restyles the tabs.
     */
    @Override
    public void onConfirm() {//dialog -> ok -> shopActivity
        startActivityForResult(new Intent(getApplicationContext(), ShopActivity.class), getResources().getInteger(R.integer.result_code_alarm_setting_voice));
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDismissed() {
        // Moves the pager back to the first page.
        viewPager.setCurrentItem(0);
    }

    /**
     * Runs on the Timer's background thread, so it posts the button restore to the Handler created
     * on the main thread in onCreate. It clears pressedButton, so a later clearPressedButton has
     * nothing left to restore.
     */
    public class VoiceResetTask extends TimerTask {
        @Override
        public void run() {

            // UIを処理しているスレッドに処理を渡す
            handler.post(new Runnable(){
                public void run(){
                    timer.cancel();
                    if(pressedButton != null){
                        pressedButton.setImageResource(R.drawable.common_btn03 );
                        pressedButton = null;
                    }
                }
            });
        }
    }

    /**
     * Backボタン表示をきっかけに設定を保存せず画面終了
     */
    @Override
    public void onBackClicked() {
        finishWithResult(0); //データ保存せず終了
    }

    /**
     * 選択された掛け声を結果に設定し、画面を終了する
     */
    public void finishWithResult(int selectedVoiceNo){
        // Playback is stopped first, both for a choice and for a back press.
        alarmPlayer.stopPlayback(VoicePlayer.PlayState.ALL, getClass().getName());
        // 0 means no choice: no result is set, so the caller gets the default cancelled result.
        if(selectedVoiceNo != 0){
            Intent settingIntent = new Intent();
            settingIntent.putExtra(getString(R.string.intent_setting_alarm), selectedVoiceNo);
            setResult(getResources().getInteger(R.integer.result_code_alarm_setting), settingIntent);
        }
        // finishAndRemoveTask was added in API 21, so earlier versions use finish.
        if (Build.VERSION.SDK_INT < 21) {
            finish();
        }else {
            finishAndRemoveTask();
        }
    }

    /**
     * 掛け声トライアル開始
     * @param voiceData トライアル音声
     * @param button タップされた再生ボタン
     */
    public void startVoiceTrial(VoiceData voiceData, ImageButton button){

        // Cancels the previous trial's timer and restores its button before the new one is marked,
        // so only the newest button shows the pressed image.
        clearPressedButton();

        try {
            //ボタンを戻す動作を開始
            timer = new Timer(true);
            resetTask = new VoiceResetTask();
            button.setImageResource(R.drawable.common_btn04);
            pressedButton = button;
            //再生
            alarmPlayer.playTrial(voiceData);
            // The reset delay comes from the voice's own getTime value, not from the player.
            int second = voiceData.getTime();
            // Seconds to milliseconds, e.g. getTime() of 4 resets the button after 4000 ms.
            timer.schedule(resetTask, second * 1000);
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }


    /**
     * ボタンを押されていないスタイルにして、
     * 「画面が押されている」状態を解除する
     */
    private void clearPressedButton(){

        // timer is set in onCreate, and Timer.cancel has no effect on an already-cancelled timer,
        // so this can run before any trial.
        timer.cancel();

        if(pressedButton != null) {
            pressedButton.setImageResource(R.drawable.common_btn03);
            pressedButton = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        //バックボタン処理
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the key-down of Back is consumed. It goes through onBackClicked, and returning
            // true skips the default finish. Key-up and all other keys go to super.
            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_BACK:
                    onBackClicked();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /** タイマー */
    private Timer timer = null;

    /** ハンドラ */
    private Handler handler = null;
    /**
     * Posts tabSetupTask. onActivityResult replaces it with a new Handler before posting again.
     */
    private Handler tabHandler = null;

    /** タブ設定用ランナブル */
    private Runnable tabSetupTask = null;

    /** 再生ボタンの1つを押された場合、イメージを変化させて、状態を保持する */
    private ImageButton pressedButton = null;
    /**
     * The task scheduled by the latest startVoiceTrial.
     */
    private VoiceResetTask resetTask;
    /** タブアイコン */
    Drawable tabIcon;
    /**
     * Refers to this activity from inside the anonymous pager adapter, where this means the
     * adapter. getItem passes it to each fragment.
     */
    SettingVoiceSetActivity self;
    private VoicePlayer alarmPlayer;
    private Typeface typeface;

    /** ViewPager  */
    private ViewPager viewPager = null;

    /**
     * Pixel height passed to setSelectedTabIndicatorHeight in both tab setups.
     */
    final int tabIndicatorHeight = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Loaded once from assets and used for the custom tab view and for every tab TextView.
        typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), getApplicationContext().getString(R.string.font_heavy));

        VariableClass.logScreenOpen(getApplicationContext());

        alarmPlayer = VoicePlayer.getInstance(getApplicationContext());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setting_voice_set);

        //背景設定
        LinearLayout backGround = (LinearLayout) findViewById(R.id.setVoiceSetBackground);
        backGround.setBackground(VariableClass.getBgDrawable(getApplicationContext()));

        //ヘッダー設定
        CommonHeaderView headerView = ((CommonHeaderView) findViewById(R.id.commonHeader));
        headerView.setHeaderTitle(getString(R.string.header_title_voice));
        headerView.setBackButtonListener(this);

        this.self = this;

        //初期化
        timer = new Timer();
        handler = new Handler();

        resetTask = new SettingVoiceSetActivity.VoiceResetTask();

        Intent intent = getIntent();
        // 0 when the caller passed no voice number. It is final so the anonymous adapter can
        // capture it.
        final int voiceNo = intent.getIntExtra(getString(R.string.intent_selected_voiceNo), 0);

        tabHandler = new Handler();
        // Posting defers the styling until after onCreate returns. By then setupWithViewPager
        // below has created the tabs that getTabAt(0) and getTabAt(1) read.
        tabHandler.post(tabSetupTask = new Runnable() {
            @Override
            public void run() {
                //タブ設定
                TabLayout tabLayout = (TabLayout) findViewById(R.id.setting_voice_tab);
                //タブイベントリスナー設定
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    // Only tab 0 is given a custom view, so getCustomView returns null for the
                    // other tab and the null checks skip it. Only tab 0's text is recoloured here.
                    @Override
                    public void onTabSelected(TabLayout.Tab e) {
                        //選択されたとき
                        TextView textView = (TextView)e.getCustomView();
                        if(textView != null){
                            textView.setTextColor(getResources().getColor(R.color.tab_selected));
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab e) {
                        //選択解除されたとき
                        TextView textView = (TextView)e.getCustomView();
                        if(textView != null){
                            textView.setTextColor(getResources().getColor(R.color.tab_not_select));
                        }
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab e) {
                        //再選択されたとき

                    }
                });

                tabLayout.setTabTextColors(ContextCompat.getColor(getApplicationContext(), R.color.tab_not_select), ContextCompat.getColor(getApplicationContext(), R.color.tab_indicator2));
                tabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_color2));
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_indicator2));
                tabLayout.setSelectedTabIndicatorHeight(tabIndicatorHeight);
                tabLayout.setPadding(0,0,0,0);

                // Tab 0 gets an inflated TextView as its custom view, so its colour can be driven
                // by the listener above. Tab 1 keeps the default tab view.
                TextView customtab = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab2,null);
                customtab.setText(getString(R.string.tab_chara01));
                customtab.setTextSize(15);
                customtab.setTextColor(getResources().getColor(R.color.tab_selected));
                customtab.setTypeface(typeface);
                tabLayout.getTabAt(0).setCustomView(customtab);
                tabLayout.getTabAt(0).setText(R.string.tab_chara01);
                tabLayout.getTabAt(1).setText(R.string.tab_chara02);

                // The first child of the TabLayout is treated as the container of tab views. Each
                // TextView inside each tab gets the typeface and size 15, matching the custom
                // view.
                ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0); //タブのコンテナ

                int tabsCount = vg.getChildCount();
                for (int j = 0; j < tabsCount; j++) {
                    ViewGroup vgTabs = (ViewGroup) vg.getChildAt(j);
                    int tabChildsCount = vgTabs.getChildCount();
                    for (int i = 0; i < tabChildsCount; i++) {
                        View tabViewChild = vgTabs.getChildAt(i);
                        if (tabViewChild instanceof TextView) {
                            TextView tv = (TextView) tabViewChild;
                            tv.setTypeface(typeface, Typeface.NORMAL);
                            tv.setTextSize(15);
                        }
                    }
                }
            }
        });

        viewPager = (ViewPager)findViewById(R.id.setting_voice_viewpager);
        // Two pages. Every position falls to the default branch, so both pages are
        // VoiceSetFragment2 instances that differ only in position.
        android.support.v4.app.FragmentPagerAdapter pagerAdapter = new android.support.v4.app.FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() { return 2; } //viewPagerの枚数

            @Override
            public Fragment getItem(int position) {
                //表示させたいフラグメントの.newInstanceメソッドを呼び出すような記述をする
               switch(position) {
                   default:
                        return VoiceSetFragment2.newInstance(voiceNo, position, self);
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                Resources resources = getResources();
                switch(position) {
                    case 0:
                        return resources.getString(R.string.tab_chara01);
                    case 1:
                        tabIcon = getResources().getDrawable(R.drawable.common_icon02);
                        // Three leading spaces, then an ImageSpan over index 0 to 1 replaces the
                        // first space with the icon, leaving two spaces between the icon and the
                        // name.
                        SpannableStringBuilder byoyaku = new SpannableStringBuilder("   " + resources.getString(R.string.tab_chara02));
                        try {
                            // 画像設定
                            tabIcon.setBounds(5, 5, tabIcon.getIntrinsicWidth(), tabIcon.getIntrinsicHeight());
                            byoyaku.setSpan(new ImageSpan(getApplicationContext(), R.drawable.common_icon02), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }catch (Exception e){
                            // If setting the icon fails, the spaced text is returned without it.
                            Log.d("key mark exc =", e.toString());
                        }
                        return byoyaku;
                    case 2:
                        tabIcon = getResources().getDrawable(R.drawable.common_icon02);
                        SpannableStringBuilder dance = new SpannableStringBuilder("   " + resources.getString(R.string.tab_chara04));
                        try {
                            // 画像設定
                            tabIcon.setBounds(5, 5, tabIcon.getIntrinsicWidth(), tabIcon.getIntrinsicHeight());
                            dance.setSpan(new ImageSpan(getApplicationContext(), R.drawable.common_icon02), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }catch (Exception e){
                            Log.d("key2 mark exc =", e.toString());
                        }
                        return dance;
                    case 3:
                        return resources.getString(R.string.tab_chara03);
                    default:
                        return resources.getString(R.string.tab_chara01);
                }
            }
        };
        TabLayout tabLayout = (TabLayout)findViewById(R.id.setting_voice_tab);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // Builds the tabs from the adapter's page titles, so it must follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        // Opens the pager on the page matching the current voice's category, e.g. category 2002
        // selects page 1. Categories not listed leave the pager on its initial page 0.
        VoiceData voiceData = VariableClass.getRealm(getApplicationContext()).where(VoiceData.class).equalTo("id", voiceNo).findFirst();
        int categoryId = voiceData.getCategoryID();
        switch (categoryId){
            case 1001:
            case 2001:
            case 3001:
            case 7001:
                viewPager.setCurrentItem(0);
                break;
            case 1002:
            case 2002:
            case 3002:
            case 7002:
                viewPager.setCurrentItem(1);
                break;
            default:

                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // The page callbacks only log; page changes have no other effect on this screen.
        Log.d("タップ", "onPageScrolled");
    }

    @Override
    public void onPageSelected(int i) {
        Log.d("タップ", "onPageSelected position = " + String.valueOf(i));
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        Log.d("タップ", "onPageScrolled state = " + String.valueOf(i));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request started by onConfirm restyles the tabs; other results are ignored.
        if(requestCode == getResources().getInteger(R.integer.result_code_alarm_setting_voice)){

            // Repeats the onCreate styling through a new Handler and Runnable. Each run adds one
            // more OnTabSelectedListener to the same TabLayout.
            tabHandler = new Handler();
            tabHandler.post(tabSetupTask = new Runnable() {
                @Override
                public void run() {
                    //タブ設定
                    TabLayout tabLayout = (TabLayout) findViewById(R.id.setting_voice_tab);
                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab e) {
                            //選択されたとき
                            TextView textView = (TextView)e.getCustomView();
                            if(textView != null){
                                textView.setTextColor(getResources().getColor(R.color.tab_selected));
                            }
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab e) {
                            //選択解除されたとき
                            TextView textView = (TextView)e.getCustomView();
                            if(textView != null){
                                // Unlike the listener from onCreate, this one sets unselected
                                // custom text to black.
                                textView.setTextColor(getResources().getColor(R.color.black));
                            }
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab e) {
                            //再選択されたとき
                        }
                    });
                    tabLayout.setTabTextColors(ContextCompat.getColor(getApplicationContext(), R.color.tab_not_select), ContextCompat.getColor(getApplicationContext(), R.color.tab_indicator2));
                    tabLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_color2));
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_indicator2));
                    tabLayout.setSelectedTabIndicatorHeight(tabIndicatorHeight);
                    tabLayout.setPadding(0,0,0,0);

                    TextView customtab = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab2,null);
                    customtab.setText(getString(R.string.tab_chara01));
                    customtab.setTextSize(15);
                    customtab.setTextColor(getResources().getColor(R.color.tab_selected));
                    customtab.setTypeface(typeface);
                    // Clears the existing custom view before attaching a newly inflated one.
                    tabLayout.getTabAt(0).setCustomView(null);
                    tabLayout.getTabAt(0).setCustomView(customtab);
                    tabLayout.getTabAt(0).setText(R.string.tab_chara01);
                    tabLayout.getTabAt(1).setText(R.string.tab_chara02);

                    // Same typeface and size pass over every tab TextView as in onCreate.
                    ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0); //タブのコンテナ

                    int tabsCount = vg.getChildCount();
                    for (int j = 0; j < tabsCount; j++) {
                        ViewGroup vgTabs = (ViewGroup) vg.getChildAt(j);
                        int tabChildsCount = vgTabs.getChildCount();
                        for (int i = 0; i < tabChildsCount; i++) {
                            View tabViewChild = vgTabs.getChildAt(i);
                            if (tabViewChild instanceof TextView) {
                                TextView tv = (TextView) tabViewChild;
                                tv.setTypeface(typeface, Typeface.NORMAL);
                                tv.setTextSize(15);
                            }
                        }
                    }
                }
            });
        }
    }
}
