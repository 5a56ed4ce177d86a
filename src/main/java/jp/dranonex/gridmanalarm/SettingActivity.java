/*
 * Settings screen with three pages in a ViewPager that cannot be swiped; a TabLayout whose tabs
 * are restyled with custom views switches between them. Page 1 is locked until
 * isRecheckCompleted(..., 2) reports true. Selecting it while locked shows a confirm dialog whose
 * confirm opens ShopActivity, and on return the adapter titles and tabs are rebuilt for the
 * current lock state. The activity also serves as the header's back listener and the dialog's
 * listener, stops all voice playback before finishing, and plays a screen voice one second after
 * creation.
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
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.dranonex.gridmanalarm.etc.AlertDialogFragment;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;

public class SettingActivity
        extends    AppCompatActivity
        implements ViewPager.OnPageChangeListener,
        CommonHeaderView.BackButtonListener,
        AlertDialogFragment.DismissListener {
    final int tabCount = 16;
    /**
     * Lets the posted tab setup inflate the locked tab with the activity as context; cleared in
     * onDestroy.
     */
    private   SettingActivity thisActivity = null;
    /**
     * Handler and runnable from the latest setupTabs call, kept so onDestroy can remove a setup
     * that has not run yet.
     */
    private   Handler         handler = null;
    private   Runnable        setupTask = null;
    private   VoicePlayer                  voicePlayer = null;
    private   CustomViewPager              viewPager = null;
    /**
     * Set by the adapter's getItem when pages 1 and 2 are created; each stays null until then.
     */
    private   SettingSoineFragment         soineFragment;
    private   SettingEtcFragment           etcFragment = null;
    private   Typeface                     heavyTypeface = null;
    private   android.support.v4.app.FragmentPagerAdapter     pagerAdapter = null;

    /**
     * Plays system voice 1703 if a player exists; onPostCreate triggers it after a one-second
     * delay.
     */
    private    void playScreenVoice() {
        if(voicePlayer != null) {
            voicePlayer.playSystemVoice(1703);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Forwards to the page-2 fragment; etcFragment is null until the adapter has created that
     * page, so callers must come after that.
     */
    public void setEtcText(String text) {
        etcFragment.onVolumeSettingChanged(text);
    }

    @Override
    public void onCancel() {
    }

    /**
     * Only page 1 is handled. While it is locked, an OK/Cancel dialog is shown and voice 1705
     * plays; the pager stays on page 1 until the dialog's dismissal moves it back to 0. Once
     * unlocked, the soine list is refreshed each time the page is selected.
     */
    @Override
    public void onPageSelected(int position) {
        if(position == 1) {
            if (!VariableClass.isRecheckCompleted(getApplicationContext(), 2)) {
                AlertDialogFragment df = AlertDialogFragment.newInstance(getString(R.string.dialog_locked_content), AlertDialogFragment.ButtonType.ok_cancel);
                df.setDismissListener(this);
                df.show(getSupportFragmentManager(), "");

                if(voicePlayer != null) {
                    voicePlayer.playSystemVoice(1705);
                }
            } else {
                if(soineFragment != null) {
                    soineFragment.refreshList();
                }
            }
        }
    }

    /**
     * Same precondition as setEtcText: page 2's fragment must already exist.
     */
    public void setEtcTitle(String title) {
        etcFragment.refreshList(title);
    }

    /**
     * The back key is taken on ACTION_DOWN, routed to the header's back path and reported as
     * handled by returning true. Every other event, including the back key's ACTION_UP, goes to
     * super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("dispatchKeyEvent = ", String.valueOf(event.getAction()));
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                onBackClicked();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Opens the shop with request code 821, which onActivityResult matches to rebuild the tabs.
     */
    @Override
    public void onConfirm() {
        Intent intent = new Intent(getApplicationContext(),ShopActivity.class);
        startActivityForResult(intent, 821);
    }

    /**
     * Fetches the player again if it is still null so the stop call has a target. All playback
     * stops before the activity finishes, using finishAndRemoveTask from Lollipop on and finish
     * before that.
     */
    @Override
    public void onBackClicked() {
        Log.d("voicePlayer=", "stopallvoice");
        if(voicePlayer == null) {
            voicePlayer = VoicePlayer.getInstance(getApplicationContext());
        }
        voicePlayer.stopPlayback(VoicePlayer.PlayState.ALL, "SettingActivity.headerBack");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            finishAndRemoveTask();
        }
    }

    /**
     * The tab styling is posted to the main queue rather than done at once. When onCreate calls
     * this, the tabs exist only after setupWithViewPager runs later in onCreate, and
     * getTabAt(0..2) would find nothing before that. Each call creates a new Handler and adds
     * another selection listener to the same TabLayout.
     */
    public void setupTabs() {
        handler = new Handler();
        handler.post(
                setupTask = new Runnable() {
                    @Override
                    public    void run () {
                        TabLayout tabs = (TabLayout)findViewById (R.id.setting_tab);
                        // A selected tab's custom TextView turns tab_title_color and an unselected
                        // one turns white, matching the initial coloring below.
                        tabs.addOnTabSelectedListener(
                            new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    TextView view = (TextView) tab.getCustomView();
                                    if(view != null) {
                                        view.setTextColor(getResources().getColor(R.color.tab_title_color));
                                    }
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {
                                    TextView view = (TextView) tab.getCustomView();
                                    if(view != null) {
                                        view.setTextColor(getResources().getColor(R.color.white));
                                    }
                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {
                                }
                            }
                        );
                        if (tabs != null) {
                            tabs.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_color));
                            tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_indicator));
                            // The indicator height is given in pixels.
                            tabs.setSelectedTabIndicatorHeight(15);
                            tabs.setPadding(0,0,0,0);

                            // Tabs 0 and 2, and tab 1 once unlocked, use the custom_tab2 TextView
                            // with the heavy font at 16sp.
                            TextView tabAlarmTab = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab2, null);
                            tabAlarmTab.setText(getString(R.string.tab_alarm));
                            tabAlarmTab.setTextSize(16);
                            tabAlarmTab.setTypeface(heavyTypeface);
                            tabs.getTabAt(0).setCustomView(tabAlarmTab);

                            TextView soineTab = null;
                            RelativeLayout rl = null;
                            // Locked variant: a leading space, then a lock icon drawn to the left
                            // of the text at half its intrinsic size with the fraction truncated;
                            // e.g. a 45x45 icon gets bounds 22x22. The custom view is set only
                            // when both the TextView and the icon resolve.
                            if(!VariableClass.isRecheckCompleted(getApplicationContext(), 2)) {
                                // Inflated with the activity rather than the application context;
                                // only the TextView found inside this layout becomes the tab view.
                                rl = (RelativeLayout) LayoutInflater.from(thisActivity).inflate(R.layout.custom_tab, null);
                                soineTab = (TextView) rl.findViewById(R.id.tabContent);
                                if(soineTab != null) {
                                    soineTab.setText(" " + getString(R.string.setting_soine_title));
                                    Drawable lockIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.common_icon02, null);
                                    if(lockIcon != null) {
                                        lockIcon.setBounds(0, 0, (int)(lockIcon.getIntrinsicWidth() * 0.5), (int)(lockIcon.getIntrinsicHeight() * 0.5));
                                        soineTab.setCompoundDrawables(lockIcon, null, null, null);

                                        if(tabs != null) {
                                            tabs.getTabAt(1).setCustomView(soineTab);
                                        }
                                    }
                                }
                            } else {
                                soineTab = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab2, null);
                                soineTab.setText(getString(R.string.tab_soine));
                                soineTab.setTextSize(16);
                                soineTab.setTypeface(heavyTypeface);
                                tabs.getTabAt(1).setCustomView(soineTab);
                            }

                            TextView etcTab = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab2, null);
                            etcTab.setText(getString(R.string.tab_etc));
                            etcTab.setTextSize(16);
                            etcTab.setTypeface(heavyTypeface);
                            tabs.getTabAt(2).setCustomView(etcTab);

                            // Walks the tab strip (the TabLayout's first child) and each tab
                            // view's direct TextView children, setting font, 16sp size and color.
                            // Tab 0 is colored as selected and the others white, matching the
                            // pager's starting page.
                            ViewGroup tabStrip = (ViewGroup)tabs.getChildAt(0);
                            int tabViewCount = tabStrip.getChildCount();
                            for(int i = 0;i < tabViewCount;i++) {
                                ViewGroup tabView = (ViewGroup)tabStrip.getChildAt(i);
                                int childCount = tabView.getChildCount();
                                for(int j = 0;j < childCount;j++) {
                                    View child = tabView.getChildAt(j);
                                    if(child instanceof TextView) {
                                        TextView tv = (TextView)child;
                                        if(tv != null) {
                                            tv.setTypeface(heavyTypeface, Typeface.NORMAL);
                                            tv.setTextSize(16);
                                            tv.setTextColor(
                                                    ContextCompat.getColor(
                                                            getApplicationContext(),
                                                            (i == 0) ?
                                                                    R.color.tab_title_color :
                                                                    R.color.white
                                                    )
                                            );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * When the lock dialog reports dismissal, the pager returns to page 0 so the locked page does
     * not stay on screen.
     */
    @Override
    public void onDismissed() {
        if(viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Only request 821 is handled, whatever the result code. The adapter's change notice makes the
     * titles re-check the lock, and setupTabs rebuilds the custom tab views for the current state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(821 == requestCode) {
            if(pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            setupTabs();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded once per activity and shared by every tab label.
        heavyTypeface = Typeface.createFromAsset(
                getApplicationContext().getAssets(),
                getApplication().getString(R.string.font_heavy)
        );

        // This has to precede the setContentView call a few lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().
                addFlags(
                        WindowManager.
                                LayoutParams.
                                FLAG_FULLSCREEN
                );
        thisActivity = this;

        voicePlayer = VoicePlayer.getInstance(getApplicationContext());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_setting);

        VariableClass.logScreenOpen(getApplicationContext());
        RelativeLayout bg = (RelativeLayout)findViewById(R.id.settingBackground);
        if(bg != null) {
            bg.setBackground(VariableClass.getBgDrawable(getApplicationContext()));
        }
        CommonHeaderView header = (CommonHeaderView)findViewById(R.id.commonHeader);
        if(header != null) {
            header.setHeaderTitle(getString(R.string.header_title_setting));
            header.setBackButtonListener(this);
        }

        // The posted work runs only after onCreate returns; by then the adapter and
        // setupWithViewPager below have created the tabs it styles.
        setupTabs();

        viewPager = (CustomViewPager)findViewById (R.id.setting_viewpager);
        if (viewPager != null) {
            // With swipes off, the page changes only through tab clicks and setCurrentItem.
            viewPager.setCanFlickFlag (false);
        }

        // getItem() keeps page 1's fragment in soineFragment and page 2's in etcFragment as they are
        // created. Any position outside 0–2 falls to page 0. getCount() reports 3 pages.
        pagerAdapter = new android.support.v4.app.FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Builds a new fragment whenever the adapter asks for a page and overwrites the
                // matching field with it.
                switch (position) {
                    default:
                    case 0: {
                        return AlarmSettingFragment.newInstance();
                    }
                    case 1: {
                        soineFragment = SettingSoineFragment.newInstance();
                        return soineFragment;
                    }
                    case 2: {
                        etcFragment = SettingEtcFragment.getInstance();
                        return etcFragment;
                    }
                }
            }

            @Override
            public int getCount () {
                return 3;
            }

            // TabLayout reads these titles when set up with the pager and again when the adapter
            // reports a change. While page 1 is locked, an ImageSpan covers index 0 to 1, so the
            // lock icon is drawn in place of the title's first character; tab_soine must therefore
            // be at least one character long.
            @Override
            public CharSequence getPageTitle(int position) {
                Resources res = getResources();
                switch (position) {
                    default:
                    case 0: { return res.getString(R.string.tab_alarm); }
                    case 1: {
                        if(!VariableClass.isRecheckCompleted(getApplicationContext(), 2)) {
                            // Half-size bounds, the same as on the custom locked tab.
                            Drawable lockIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_icon02);
                            lockIcon.setBounds(0, 0, (int) (lockIcon.getIntrinsicWidth() * 0.5), (int) (lockIcon.getIntrinsicHeight() * 0.5));
                            SpannableString ss = new SpannableString("" + getString(R.string.tab_soine));
                            ImageSpan isp = new ImageSpan(lockIcon, ImageSpan.ALIGN_BOTTOM);
                            ss.setSpan(isp, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            return ss;
                        } else {
                            return res.getString(R.string.tab_soine);
                        }
                    }
                    case 2: { return res.getString(R.string.tab_etc); }
                }
            }
        };

        TabLayout tabs = (TabLayout)findViewById (R.id.setting_tab);
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            // This registration is what routes page selections into the lock check in
            // onPageSelected.
            viewPager.addOnPageChangeListener(this);
            if (tabs != null) {
                // The tabs take their titles from getPageTitle() here. The custom views replace them once the
                // posted setupTabs runs.
                tabs.setupWithViewPager (viewPager);
            }
        }
    }

    /**
     * A tab setup still waiting in the queue is removed so it never runs against this destroyed
     * activity; with viewPager cleared, onDismissed does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null) {
            if(setupTask != null) {
                handler.removeCallbacks(setupTask);
                setupTask = null;
            }
            handler = null;
        }
        thisActivity = null;
        viewPager = null;
        heavyTypeface = null;
        pagerAdapter = null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Handler hnd = new Handler();
        // Runs playScreenVoice once, 1 s after creation completes. The Handler is not kept, so
        // onDestroy cannot remove it.
        hnd.postDelayed(
                new Runnable() {
                       @Override
                       public void run () {
                           playScreenVoice();
                       }
                },
                1000
        );
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
