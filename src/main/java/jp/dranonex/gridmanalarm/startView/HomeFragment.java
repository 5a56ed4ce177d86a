/*
 * Runs the app's home screen: a clock that ticks every second, a label for the next enabled alarm,
 * a background illustration read from Realm on a worker thread, and buttons that open other
 * activities. onCreate loads the fonts and resets every field, onCreateView inflates the layout
 * and wires the tutorial overlay, clock texts and buttons, and onResume starts the clock timer and
 * background load, refreshes the alarm label and sets the sleep-button icon. The flag buttonBusy
 * lets one navigation tap through until onResume, or a popup button, clears it. The flag tapLocked
 * lets one home voice play until VoicePlayer calls onHomeVoiceFinished. illustId, set by the
 * random-background task, tells pickHomeVoice which illustration is on screen; onPause and
 * onDestroyView stop the timer, the tasks and playback.
 */
package jp.dranonex.gridmanalarm.startView;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.dranonex.gridmanalarm.AlbumActivity;
import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.SettingActivity;
import jp.dranonex.gridmanalarm.ShopActivity;
import jp.dranonex.gridmanalarm.SoineActivity;
import jp.dranonex.gridmanalarm.model.AlarmSetting;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.MainSetting;
import jp.dranonex.gridmanalarm.model.VoiceData;
import jp.dranonex.gridmanalarm.etc.AlertDialogFragment;
import jp.dranonex.gridmanalarm.etc.MagicTextView;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;

/**
 * Implements VoicePlayer.HomeListener so that pickHomeVoice can register this fragment and be told
 * through onHomeVoiceFinished when a home voice ends.
 */
public class HomeFragment extends Fragment implements VoicePlayer.HomeListener {

    private View rootView;

    /**
     * Created by startClock and stopped in onPause and releaseResources; its task runs on the
     * timer's own thread, so it never touches views directly.
     */
    private Timer clockTimer;
    private TextView homeDateText;
    private TextView timeText;
    private MagicTextView dateOutlineText;
    private MagicTextView timeOutlineText;
    private MainSetting settings;
    /**
     * Replaced on every clock tick together with clockTick, so only the most recently posted
     * runnable can be removed by releaseResources.
     */
    public Handler handler;
    public Runnable clockTick;

    private Typeface heavyFont;
    private Typeface revengeFont;

    /**
     * Set true by each navigation button before it starts an activity, and by onStop; cleared in
     * onResume and by the locked popup's OK and Cancel, so a quick double tap cannot open two
     * screens.
     */
    private boolean buttonBusy;
    /**
     * True while a home-tap voice is being chosen or played; the root click listener checks it,
     * and onHomeVoiceFinished or onResume clears it.
     */
    private boolean tapLocked = false;

    private  HomeFragment fragmentSelf;

    private VoicePlayer voicePlayer;

    private RelativeLayout tutorialLayout;
    /**
     * Filled by updateSleepButton; decides whether the sleep button fades into SoineActivity or
     * shows the locked popup that leads to the shop.
     */
    private boolean sleepUnlocked;

    /**
     * getInstance returns this when it is set, otherwise a new fragment; onDestroyView sets it
     * back to null.
     */
    private static HomeFragment instance;

    private ImageView blackView;

    /**
     * Held so that a new load, or the view being destroyed, can cancel a task still in flight
     * before its result reaches the view.
     */
    private AsyncTask backgroundTask, unlockedIllustTask, extraTask;
    /**
     * Illustration number picked by loadUnlockedBackground; stays 0 until that task has run, and
     * pickHomeVoice uses it instead of the stored home illustration when random wallpaper is on.
     */
    int illustId = 0;


    /**
     * Returns the stored instance when one is set, otherwise a fresh fragment that is not stored.
     */
    public static HomeFragment getInstance() {
        if(instance == null) {
            return new HomeFragment();
        }
        return instance;
    }

    /**
     * Starts with buttons usable; onCreate and onCreateView fill the rest of the state.
     */
    public HomeFragment() {
        buttonBusy = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        VariableClass.logScreenOpen(getActivity());

        fragmentSelf = this;
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Fetched again here because onCreate sets voicePlayer to null.
        voicePlayer = VoicePlayer.getInstance(getActivity());

        blackView = (ImageView) rootView.findViewById(R.id.blackView);

        // First MainSetting row, or null when none is stored; the tutorial, the root tap and
        // loadHomeBackground all check for that case.
        settings = VariableClass.getRealm(getActivity()).where(MainSetting.class).findFirst();

        tutorialLayout = (RelativeLayout) rootView.findViewById(R.id.tutorialRelativeLayout);
        ImageButton tutorialOKButton = (ImageButton) rootView.findViewById(R.id.tutorialStartButton);
        if(tutorialOKButton != null){
            // The OK button hides and drops the overlay, then records the finished tutorial. A
            // transaction is opened only if none is already open, and the commit follows the
            // setter so the flag is saved.
            tutorialOKButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialLayout.setVisibility(View.GONE);
                    tutorialLayout.removeAllViews();
                    tutorialLayout = null;

                    if(!VariableClass.getRealm(getActivity()).isInTransaction()){
                        VariableClass.getRealm(getActivity()).beginTransaction();
                    }

                    settings.setDoneTutorial(true);

                    VariableClass.getRealm(getActivity()).commitTransaction();
                }
            });
        }

        // The overlay is removed at once when the tutorial is already done or no settings row
        // exists; otherwise it stays until its OK button is pressed.
        if(settings != null){
            if(settings.getDoneTutorial()){
                if(tutorialLayout != null) {
                    tutorialLayout.setVisibility(View.GONE);
                    tutorialLayout.removeAllViews();
                    tutorialLayout = null;
                }
            }
        }else{
            if(tutorialLayout != null){
                tutorialLayout.setVisibility(View.GONE);
                tutorialLayout.removeAllViews();
                tutorialLayout = null;
            }
        }

        int redColor = ContextCompat.getColor(rootView.getContext(), R.color.sg_time_red);
        int shadowColor = ContextCompat.getColor(rootView.getContext(), R.color.sg_time_red_shadow);

        dateOutlineText = (MagicTextView) rootView.findViewById(R.id.home_date_outline);
        // The outlined date uses the font loaded in onCreate with a 2-pixel white outline; the
        // time below uses a 5-pixel outline.
        if(dateOutlineText != null){
            dateOutlineText.setTypeface(revengeFont);
            dateOutlineText.setOutline(2, Color.WHITE);
        }

        homeDateText = (TextView)rootView.findViewById(R.id.home_date);
        // The plain date text is hidden, but updateDateText still writes the same string into it
        // as into the outlined copy.
        homeDateText.setVisibility(View.INVISIBLE);

        // Fills the date now, because the first timer tick comes only 1000 ms after startClock
        // runs in onResume.
        updateDateText();

        timeOutlineText = (MagicTextView) rootView.findViewById(R.id.home_time_outline);
        if(timeOutlineText != null){
            timeOutlineText.setTypeface(heavyFont);
            timeOutlineText.setOutline(5, Color.WHITE);
        }
        timeText = (TextView)rootView.findViewById(R.id.home_time);
        timeText.setVisibility(View.INVISIBLE);

        // Fills the time at once for the same reason as the date.
        updateTimeText();


        final ImageButton settingButton = (ImageButton)rootView.findViewById(R.id.settingButton);

        final ImageButton sleepButton = (ImageButton)rootView.findViewById(R.id.sleepButton);

        final ImageButton shopButton = (ImageButton)rootView.findViewById(R.id.shopButton);

        final ImageButton albumButton = (ImageButton)rootView.findViewById(R.id.albumButton);

        if(sleepButton != null){
            sleepButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button checks and sets buttonBusy first, so only the first of several
                    // quick taps on any button acts.
                    if(!buttonBusy){
                        buttonBusy = true;
                        Animator anim1 = AnimatorInflater.loadAnimator(getActivity(), R.animator.icon_tapped);
                        anim1.setTarget(sleepButton);
                        anim1.start();

                        // When sleep is unlocked, blackView is animated and SoineActivity starts
                        // only when the animation ends; onResume sets blackView's alpha back to 0
                        // on return.
                        if(sleepUnlocked){
                            AnimatorSet anim2= (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.activity_fadeout);
                            anim2.setTarget(blackView);
                            anim2.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    Intent soineIntent = new Intent(rootView.getContext(), SoineActivity.class);
                                    startActivity(soineIntent);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            anim2.start();
                        }else{
                            // When locked, the popup is shown with the locked message and
                            // localized OK and Cancel titles; buttonBusy stays true until one of
                            // those buttons is pressed.
                            final RelativeLayout popupLayout = (RelativeLayout) rootView.findViewById(R.id.popup_relative);
                            if(popupLayout != null){
                                popupLayout.setVisibility(View.VISIBLE);
                            }

                            final TextView dialogText = (TextView)popupLayout.findViewById(R.id.popup_message);
                            if(dialogText != null){
                                dialogText.setText(getString(R.string.dialog_locked_content));
                            }

                            TextView okButtonTitle = (TextView)popupLayout.findViewById(R.id.dialog_ok_buttonOK_title);
                            if(okButtonTitle != null){
                                okButtonTitle.setText(getString(R.string.dialog_ok_button_text));
                            }
                            TextView cancelButtonTitle = (TextView) popupLayout.findViewById(R.id.dialog_cancel_buttonCancel_title);
                            if(cancelButtonTitle != null){
                                cancelButtonTitle.setText(getString(R.string.dialog_cancel_button_text));
                            }

                            final ImageButton okButton = (ImageButton)popupLayout.findViewById(R.id.dialog_ok_buttonOK);
                            if(okButton != null){
                                // OK opens the shop and hides the popup; clearing buttonBusy here
                                // lets the home buttons work again without waiting for onResume.
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent shopIntent = new Intent(rootView.getContext(), ShopActivity.class);
                                        startActivity(shopIntent);
                                        popupLayout.setVisibility(View.INVISIBLE);

                                        buttonBusy = false;
                                    }
                                });
                            }

                            ImageButton cancelButton = (ImageButton)popupLayout.findViewById(R.id.dialog_cancel_buttonCancel);
                            if(cancelButton != null){
                                // Cancel only hides the popup and clears buttonBusy.
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupLayout.setVisibility(View.INVISIBLE);

                                        buttonBusy = false;
                                    }
                                });
                            }

                            // The system voice plays once per locked tap, since buttonBusy blocks
                            // further taps until the popup is closed.
                            voicePlayer.playSystemVoice(1715);
                        }
                    }
                }
            });
        }

        // Shop, album and settings follow one pattern: tap animation, then start the activity;
        // buttonBusy is cleared only when onResume runs again on return.
        if(shopButton != null){
            shopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!buttonBusy){
                        buttonBusy = true;

                        Animator anim1 = AnimatorInflater.loadAnimator(getActivity(), R.animator.icon_tapped);
                        anim1.setTarget(shopButton);
                        anim1.start();

                        Intent shopIntent = new Intent(rootView.getContext(), ShopActivity.class);
                        startActivity(shopIntent);
                    }
                }
            });
        }

        if(albumButton != null){
            albumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!buttonBusy) {
                        buttonBusy = true;

                        Animator anim1 = AnimatorInflater.loadAnimator(getActivity(), R.animator.icon_tapped);
                        anim1.setTarget(albumButton);
                        anim1.start();

                        Intent albumIntent = new Intent(rootView.getContext(), AlbumActivity.class);
                        startActivity(albumIntent);
                    }
                }
            });
        }

        if(settingButton != null){
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!buttonBusy){
                        buttonBusy = true;

                        Animator anim1 = AnimatorInflater.loadAnimator(getActivity(), R.animator.icon_tapped);
                        anim1.setTarget(settingButton);
                        anim1.start();

                        Intent settingIntent = new Intent(rootView.getContext(), SettingActivity.class);
                        startActivity(settingIntent);
                    }
                }
            });
        }

        // Taps that reach the root (not a button) trigger a home voice unless one is already
        // running or no setting is stored.
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!tapLocked && settings != null) pickHomeVoice();
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        // Cancelling the timer stops ticks while the screen is hidden; onResume builds a new one
        // through startClock.
        super.onPause();

        if(clockTimer != null) clockTimer.cancel();

        // Stops every kind of playback started for this class name, so a home voice doesn't
        // continue on another screen.
        if(voicePlayer != null)voicePlayer.stopPlayback(VoicePlayer.PlayState.ALL, this.getClass().getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fonts are loaded here, before onCreateView gives them to the outlined texts, and every
        // field is reset to its start value for onCreateView and onResume to fill.
        super.onCreate(savedInstanceState);

        heavyFont = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.font_heavy));
        revengeFont = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.font_revenge));

        voicePlayer = null;
        settings = null;
        clockTimer = null;
        handler = null;
        clockTick = null;
        dateOutlineText = null;
        homeDateText = null;
        timeOutlineText = null;
        timeText = null;
        rootView = null;
        tutorialLayout = null;
        sleepUnlocked = false;
        fragmentSelf = null;
        blackView = null;
        backgroundTask = null;
        unlockedIllustTask = null;
        extraTask = null;
    }

    /**
     * Lets other code block or allow the home-tap voice; it writes the same flag that
     * pickHomeVoice and onHomeVoiceFinished use.
     */
    public void setTapLocked(boolean t){
        tapLocked = t;
    }

    /**
     * Chooses the background source: any random-wallpaper flag other than off hands over to
     * loadUnlockedBackground; off loads the stored home illustration on a worker thread.
     */
    public void loadHomeBackground(){
        MainSetting tmpSettings = VariableClass.getRealm(getActivity()).where(MainSetting.class).findFirst();
        // With no stored setting there is no wallpaper to load, as onCreateView also allows.
        if(tmpSettings == null) return;
        if(tmpSettings.getRandomTopWallpaperFlag() != MainSetting.RANDOM_FLAG_OFF){
            loadUnlockedBackground();
        }else{
            // Cancels an earlier load still running, so its older image cannot replace the one
            // asked for now.
            if(backgroundTask != null) backgroundTask.cancel(true);

            backgroundTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    // Opens its own Realm by the configured name, since Realm instances belong to
                    // the thread that opened them; the finally block closes it on success or
                    // failure.
                    Realm realm = null;
                    Bitmap bmp = null;
                    try {
                        String realmName = getActivity().getResources().getString(R.string.realmName);
                        RealmConfiguration config = new RealmConfiguration.Builder().name(realmName).build();
                        realm = Realm.getInstance(config);

                        MainSetting settings = realm.where(MainSetting.class).findFirst();

                        // Any exception here, such as a missing settings row or illustration, is
                        // logged and leaves bmp null, so nothing is drawn.
                        IllustData illust = realm.where(IllustData.class).equalTo("illustNo", settings.getHomeIllustNo()).findFirst();
                        byte[] bitmapNaru;

                        bitmapNaru = VariableClass.readResourceBytes(illust, false, getActivity());

                        if (bitmapNaru != null) {
                            bmp = BitmapFactory.decodeByteArray(bitmapNaru, 0, bitmapNaru.length);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        VariableClass.logError(VariableClass.describeException(e), "ホーム画面", getActivity());
                    }finally {
                        if(realm != null)realm.close();
                    }

                    return bmp;
                }

                @Override
                protected void onPostExecute(Object bitmap) {
                    // A null bitmap leaves the current background in place.
                    if(bitmap == null)return;
                    super.onPostExecute(bitmap);

                    ImageView homeBackground = (ImageView) rootView.findViewById(R.id.fragment_home_background);
                    if (homeBackground != null) {
                        // The old drawable is cleared before the new bitmap is set.
                        homeBackground.setImageDrawable(null);
                        homeBackground.setImageBitmap((Bitmap) bitmap);
                    }

                    if(backgroundTask != null) backgroundTask.cancel(true);
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();

                    if(backgroundTask != null) backgroundTask.cancel(true);
                }

                @Override
                protected void onCancelled(Object bitmap) {
                    if(bitmap == null)return;
                    super.onCancelled(bitmap);

                    if(backgroundTask != null) backgroundTask.cancel(true);
                }
            };

            backgroundTask.execute();
        }
    }

    /**
     * Picks a random unlocked illustration, limited to the role type's categories when the flag
     * matches one, decodes it off the main thread and shows it.
     */
    public void loadUnlockedBackground(){
        if(unlockedIllustTask != null)unlockedIllustTask.cancel(true);

        unlockedIllustTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Bitmap bmp = null;
                Realm realm = null;
                try {
                    String realmName = getActivity().getResources().getString(R.string.realmName);
                    RealmConfiguration config = new RealmConfiguration.Builder().name(realmName).build();
                    realm = Realm.getInstance(config);

                    // The pool starts with every illustration whose unlockFlag is true; a flag
                    // matching no role type leaves this full pool.
                    RealmResults<IllustData> illusts = realm.where(IllustData.class).equalTo("unlockFlag", true).findAll();
                    MainSetting settings = realm.where(MainSetting.class).findFirst();

                    // Each role type narrows the pool to its own five illustration categories, then
                    // drops entries whose unlockLevel is 2.
                    if(settings.getRandomTopWallpaperFlag() == MainSetting.ROLE_TYPE_1){
                        illusts = illusts.where().equalTo("illustCategory", 1002).or().equalTo("illustCategory", 1003).or().equalTo("illustCategory", 1004).or().equalTo("illustCategory", 1005).or().equalTo("illustCategory", 1006).findAll().where().notEqualTo("unlockLevel", 2).findAll();
                    }else if(settings.getRandomTopWallpaperFlag() == MainSetting.ROLE_TYPE_2){
                        illusts = illusts.where().equalTo("illustCategory", 1007).or().equalTo("illustCategory", 1008).or().equalTo("illustCategory", 1009).or().equalTo("illustCategory", 1010).or().equalTo("illustCategory", 1011).findAll().where().notEqualTo("unlockLevel", 2).findAll();
                    }else if(settings.getRandomTopWallpaperFlag() == MainSetting.ROLE_TYPE_3){
                        illusts = illusts.where().equalTo("illustCategory", 1012).or().equalTo("illustCategory", 1013).or().equalTo("illustCategory", 1014).or().equalTo("illustCategory", 1015).or().equalTo("illustCategory", 1016).findAll().where().notEqualTo("unlockLevel", 2).findAll();
                    }else if(settings.getRandomTopWallpaperFlag() == MainSetting.ROLE_TYPE_4){
                        illusts = illusts.where().equalTo("illustCategory", 1017).or().equalTo("illustCategory", 1018).or().equalTo("illustCategory", 1019).or().equalTo("illustCategory", 1020).or().equalTo("illustCategory", 1021).findAll().where().notEqualTo("unlockLevel", 2).findAll();
                    }

                    // Example: a pool of 8 gives an index from 0 to 7. An empty pool makes nextInt
                    // throw IllegalArgumentException, which is caught below, so the background
                    // stays as it was and illustId keeps its old value.
                    int rand = new Random().nextInt(illusts.size());
                    Log.d("ランダム = ", String.valueOf(rand));

                    IllustData illust = illusts.get(rand);
                    // Stored before decoding, so pickHomeVoice matches voices to this illustration
                    // even if the image bytes turn out to be null.
                    illustId = illust.getIllustNo();
                    byte[] imageByte;

                    imageByte = VariableClass.readResourceBytes(illust, false, getActivity());

                    if (imageByte != null) {
                        bmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    VariableClass.logError(VariableClass.describeException(e), "ホーム画面", getActivity());
                }finally {
                    if(realm != null)realm.close();
                }

                return bmp;
            }

            @Override
            protected void onPostExecute(Object bitmap) {
                // A null result, from an error or missing bytes, keeps the current background.
                if(bitmap == null)return;
                super.onPostExecute(bitmap);

                ImageView homeBackground = (ImageView) rootView.findViewById(R.id.fragment_home_background);
                if (homeBackground != null) {
                    homeBackground.setImageDrawable(null);
                    homeBackground.setImageBitmap((Bitmap) bitmap);

                    if(unlockedIllustTask != null)unlockedIllustTask.cancel(true);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                if(unlockedIllustTask != null)unlockedIllustTask.cancel(true);
            }

            @Override
            protected void onCancelled(Object bitmap) {
                if(bitmap == null)return;
                super.onCancelled(bitmap);

                if(unlockedIllustTask != null)unlockedIllustTask.cancel(true);
            }
        };
        unlockedIllustTask.execute();
    }

    /**
     * Shows the earliest next fire time among alarms with alarmOn true, or the not-set text when
     * there are none.
     */
    public void refreshNextAlarm() {
        RealmResults<AlarmSetting> alarms = VariableClass.getRealm(getActivity()).where(AlarmSetting.class).equalTo("alarmOn", true).findAll();

        String nextLabel = getString(R.string.home_next_alarm_no_set_text);
        if(alarms.size() > 0){
            long minTime = 0;
            long compare;
            long currentTime = System.currentTimeMillis();

            for(int i = 0; i < alarms.size(); i++){
                compare = VariableClass.getNextAlarmMillis(alarms.get(i));

                // A minTime of 0 means nothing is stored yet. Example: next times 1000, 500, 800
                // give 1000, then 500, and 800 is not smaller, so 500 is kept.
                if(minTime == 0 || compare < minTime){
                    minTime = compare;
                }
            }

            // If the smallest value is not positive the label keeps the not-set text and the value
            // is only logged.
            if(minTime > 0){
                Calendar minCalen = Calendar.getInstance();
                minCalen.setTimeInMillis(minTime);

                nextLabel = VariableClass.formatCalendar(minCalen, getActivity());
            }else{
                Log.d("最短アラームの計算がおかしい。", String.valueOf(minTime));
            }
        }

        TextView nextAlarmText = (TextView) rootView.findViewById(R.id.fragment_home_next_text);
        if(nextAlarmText != null) {
            nextAlarmText.setText(String.valueOf(nextLabel));
            // The label gets the font loaded in onCreate or reloaded in onResume.
            nextAlarmText.setTypeface(revengeFont);

            if(nextLabel.equals(getString(R.string.home_next_alarm_no_set_text))) {
                nextAlarmText.setTextSize(13.5f);
            }else{
                nextAlarmText.setTextSize(13.5f);
            }
        }
    }

    /**
     * Starts a timer whose first tick comes after 1000 ms and then every 1000 ms. Each tick runs
     * on the timer thread, so it posts the text update to the main looper through a new Handler
     * and keeps that Handler and Runnable in fields for releaseResources.
     */
    private void startClock() {
        if(clockTimer != null){
            clockTimer = null;
        }
        clockTimer = new Timer();
        clockTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler = new Handler(Looper.getMainLooper());
                handler.post(clockTick = new Runnable() {
                    public void run() {
                        updateDateText();
                        updateTimeText();
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Formats the current time with the dateFormatHome pattern in the default locale and writes it
     * to both date views. getContext() must be non-null, which holds while the fragment is
     * attached.
     */
    private void updateDateText() {
        Locale loc = Locale.getDefault();
        String currentLanguage = loc.getLanguage();

        String dateString;
        SimpleDateFormat currentDateFormat = new SimpleDateFormat(getContext().getString(R.string.dateFormatHome) , Locale.getDefault());
        final Calendar cal = Calendar.getInstance();
        dateString = currentDateFormat.format(cal.getTime());

        if(dateOutlineText != null){
            dateOutlineText.setText(dateString);
        }

        if(homeDateText != null){
            homeDateText.setText(dateString);
        }
    }

    private void updateTimeText() {
        // Formats with the timeFormat pattern; with no locale given, SimpleDateFormat uses the
        // default locale.
        SimpleDateFormat currentDateFormat = new SimpleDateFormat(getContext().getString(R.string.timeFormat));
        final Calendar cal = Calendar.getInstance();
        String dateString = currentDateFormat.format(cal.getTime());

        if(timeOutlineText != null){
            timeOutlineText.setText(dateString);
        }

        if(timeText != null){
            timeText.setText(dateString);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Blocks the buttons while the screen is stopped; onResume clears the flag.
        buttonBusy = true;
    }

    @Override
    public void onDestroyView() {
        // Cancels tasks and the timer and drops view and font references first; then blackView's
        // image is cleared and the stored instance reset.
        super.onDestroyView();

        releaseResources();

        settings = null;
        tutorialLayout = null;

        blackView.setImageDrawable(null);
        blackView = null;

        instance = null;
    }

    @Override
    public void onResume(){
        super.onResume();

        // releaseResources clears both fonts when the view is destroyed, so they are loaded again
        // here and given to the outlined date and time of a view made again.
        heavyFont = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.font_heavy));
        revengeFont = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.font_revenge));
        if(dateOutlineText != null) dateOutlineText.setTypeface(revengeFont);
        if(timeOutlineText != null) timeOutlineText.setTypeface(heavyFont);

        // Both flags are cleared so buttons and the home-tap voice work after returning from
        // another screen.
        tapLocked = false;
        buttonBusy = false;

        // With ADB enabled nothing is started: no clock, background, alarm label or sleep-button
        // update, only a dialog that has no buttons.
        if(!VariableClass.checkAdbEnabled(rootView.getContext())){
            if(voicePlayer == null)voicePlayer = VoicePlayer.getInstance(getActivity());

            startClock();
            loadHomeBackground();
            refreshAlarmLabel();
            // Runs on every resume, so an unlock that happens while another activity is open shows
            // here on return.
            updateSleepButton();

            // Resets blackView so it starts transparent again.
            if(blackView != null)blackView.setAlpha(0);
        }else{
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(getString(R.string.message_usb_debugging), AlertDialogFragment.ButtonType.no_button);
            alertDialogFragment.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    private void refreshAlarmLabel() {
        refreshNextAlarm();
    }

    /**
     * The timer is cancelled before the last posted tick is removed from the handler, and the view
     * and font references are dropped last; later code must check these fields for null.
     */
    private void releaseResources() {
        heavyFont = null;
        revengeFont = null;

        if(backgroundTask != null) backgroundTask.cancel(true);
        if(unlockedIllustTask != null)unlockedIllustTask.cancel(true);

        if(extraTask != null) {
            extraTask.cancel(true);
            extraTask = null;
        }

        if(clockTimer != null){
            clockTimer.cancel();
            clockTimer = null;
        }

        if(handler != null) {
            if(clockTick != null) {
                handler.removeCallbacks(clockTick);
                clockTick = null;
            }
            handler = null;
        }

        if(dateOutlineText != null){
            dateOutlineText = null;
        }

        if(homeDateText != null){
            homeDateText = null;
        }

        if(timeOutlineText != null){
            timeOutlineText = null;
        }

        if(timeText != null){
            timeText = null;
        }

        if(rootView != null){
            rootView = null;
        }
    }

    // Plays a random home-tap voice matching the flags, time slot, weekday and shown illustration.
    private void pickHomeVoice() {
        // Set first, so further root taps are ignored while a voice is chosen and played.
        tapLocked = true;

        voicePlayer.setHomeListener(this);

        // The stored home illustration is used unless random wallpaper is on, in which case the
        // one picked by loadUnlockedBackground is used.
        int illustNo = settings.getHomeIllustNo();

        if(settings.getRandomTopWallpaperFlag() != MainSetting.RANDOM_FLAG_OFF){
            illustNo = illustId;
        }

        IllustData selectedImageIllust = VariableClass.getRealm(getActivity()).where(IllustData.class).equalTo("illustNo", illustNo).findFirst();
        int illustCategory = selectedImageIllust.getIllustCategory();

        int currentWeek = VariableClass.getDayOfWeek();
        int currentTime = VariableClass.getTimeOfDayPeriod();

        // These two check results decide whether categories 2001 and 2002, and 3001 and 3002, stay
        // in the pool.
        boolean weekdayFlag = VariableClass.isRecheckCompleted(getActivity(), 0);
        boolean holidayFlag = VariableClass.isRecheckCompleted(getActivity(), 1);

        // The pool starts with every voice whose homeTapFlag is true.
        RealmResults<VoiceData> voices = VariableClass.getRealm(getActivity()).where(VoiceData.class).equalTo("homeTapFlag", true).and().findAll();

        if(!weekdayFlag){
            voices = voices.where().notEqualTo("categoryID", 2001).and().notEqualTo("categoryID", 2002).findAll();
        }
        if(!holidayFlag){
            voices = voices.where().notEqualTo("categoryID", 3001).and().notEqualTo("categoryID", 3002).findAll();
        }

        Log.d("該当ボイス（最低限） = ", String.valueOf(voices.size()));

        // Each filter narrows the result of the one before: time slot, then weekday, then the
        // illustration's unlock level; flag 1 means the column must equal 1.
        voices = filterByTimeSlot(currentTime, voices, 1);
        Log.d("該当ボイス（朝昼晩） = ", String.valueOf(voices.size()));
        voices = filterByWeekday(currentWeek, voices, 1);
        Log.d("該当ボイス（曜日） = ", String.valueOf(voices.size()));
        voices = filterByCategory(selectedImageIllust.getUnlockLevel(), voices, 1);
        Log.d("該当ボイス（イラスト） = ", String.valueOf(voices.size()));

        if (voices.size() > 0) {
            // Example: 5 remaining voices give an index from 0 to 4; with none left, nothing
            // plays.
            int randomNo = new Random().nextInt(voices.size());

            if (voicePlayer != null) voicePlayer.playTrialHomeTap(voices.get(randomNo));
        }
    }

    /**
     * dayOfWeek is matched against the Calendar day constants (SUNDAY..SATURDAY). Any other
     * value returns the list unchanged. Only voices whose day column equals weekdayFlag are kept.
     */
    private RealmResults<VoiceData> filterByWeekday(int dayOfWeek, RealmResults<VoiceData> voices, int weekdayFlag) {
        switch (dayOfWeek){
            case Calendar.SUNDAY:
                voices = voices.where().equalTo("weekSun", weekdayFlag).findAll();
                break;

            case Calendar.MONDAY:
                voices = voices.where().equalTo("weekMon", weekdayFlag).findAll();
                break;

            case Calendar.TUESDAY:
                voices = voices.where().equalTo("weekTue", weekdayFlag).findAll();
                break;

            case Calendar.WEDNESDAY:
                voices = voices.where().equalTo("weekWed", weekdayFlag).findAll();
                break;

            case Calendar.THURSDAY:
                voices = voices.where().equalTo("weekThu", weekdayFlag).findAll();
                break;

            case Calendar.FRIDAY:
                voices = voices.where().equalTo("weekFri", weekdayFlag).findAll();
                break;

            case Calendar.SATURDAY:
                voices = voices.where().equalTo("weekSat", weekdayFlag).findAll();
                break;
        }
        return voices;
    }

    // Time slot: 1 = morning, 2 = daytime, 3 = night.
    private RealmResults<VoiceData> filterByTimeSlot(int timeSlot, RealmResults<VoiceData> voices, int flag) {
        switch (timeSlot){
            case 1:
                voices = voices.where().equalTo("timeMorning", flag).findAll();
                break;

            case 2:
                voices = voices.where().equalTo("timeDaytime", flag).findAll();
                break;

            case 3:
                voices = voices.where().equalTo("timeNight", flag).findAll();
                break;
        }
        return voices;
    }

    /**
     * unlockLevel 0 keeps categories 1001, 2001 and 3001; 1 keeps 1002, 2002 and 3002; any other
     * level returns the list unchanged.
     */
    private RealmResults<VoiceData> filterByCategory(int unlockLevel, RealmResults<VoiceData> voices, int roleIndex) {
        if (unlockLevel == 0) {
            voices = voices.where().equalTo("categoryID", 1001).or().equalTo("categoryID", 2001).or().equalTo("categoryID", 3001).findAll();
        }
        if (unlockLevel == 1) {
            voices = voices.where().equalTo("categoryID", 1002).or().equalTo("categoryID", 2002).or().equalTo("categoryID", 3002).findAll();
        }
        return voices;
    }

    /**
     * Reads unlock check 2, stores it in sleepUnlocked for the sleep button's click handler, and
     * shows the sleep icon or the lock icon to match.
     */
    public void updateSleepButton() {
        sleepUnlocked = VariableClass.isRecheckCompleted(getActivity(), 2);
        ImageButton sleepButton = (ImageButton)rootView.findViewById(R.id.sleepButton);
        if(sleepButton != null){
            if(sleepUnlocked){
                sleepButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.top_btn_sleep));
            }else{
                sleepButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.top_btn_lock));
            }
        }
    }

    @Override
    public void onHomeVoiceFinished() {
        tapLocked = false;
    }
}
