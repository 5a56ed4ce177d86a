/*
 * Runs the timer screen. The user picks an hours-and-minutes duration on a 24-hour TimePicker; one
 * start button cycles through start, pause and resume, and a cancel button stops the countdown.
 * Every transition is written to the first TimerSetting row in Realm as an on/off flag plus either
 * an end time in epoch milliseconds (running) or a remaining time in milliseconds (paused). That
 * lets restoreTimerState rebuild the screen after onPause drops all view references and onResume
 * rebinds them. refreshDisplay formats the remaining time as HH:MM:SS and plays spoken cues at
 * fixed seconds, while VariableClass schedules or cancels a matching alarm alongside each
 * transition. A list lets the user pick up to three timer voices through SettingVoiceSetActivity.
 * When onResume finds the from-timer preference flag, it shows an end popup, plays and logs the
 * chosen voices, then clears the flag.
 */
package jp.dranonex.gridmanalarm.startView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import jp.dranonex.gridmanalarm.CommonHeaderView;
import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.SettingVoiceSetActivity;
import jp.dranonex.gridmanalarm.TimerListAdapter;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.etc.ViewCountdownTimer;
import jp.dranonex.gridmanalarm.model.TimerSetting;
import jp.dranonex.gridmanalarm.model.VoiceData;

/**
 * View references are kept as fields so releaseViews and onDestroyView can null them. The lasting
 * state is the TimerSetting row, and bindViews rebuilds the view fields on every onResume.
 */
public class TimerFragment extends Fragment {

    /**
     * Which action the start button performs next. Its ordinal is stored as the button's tag, and
     * the click handler reads it back to choose startTimer, pauseTimer or resumeTimer.
     */
    private enum ButtonState {
        START,
        PAUSE,
        RESUME
    }

    /**
     * Moments at which startTimer or refreshDisplay asks playVoiceCue for a spoken system prompt:
     * the start, 180 and 60 seconds left, then 30, 10 and each of the last five seconds.
     */
    enum TimerVoiceCue {
        TIMER_START,
        LEFT_3M,
        LEFT_1M,
        LEFT_30,
        LEFT_10,
        LEFT_5,
        LEFT_4,
        LEFT_3,
        LEFT_2,
        LEFT_1
    }

    public TimerFragment() {
        instance = null;
    }

    /**
     * Maps each cue to a fixed system voice number and hands it to voicePlayer, so voicePlayer
     * must already be set by bindViews or logVoiceEvents. A cue with no mapping is logged as an
     * error, and voice number 0 is still passed on.
     */
    private void playVoiceCue(TimerVoiceCue voiceCue) {
        int voiceNo = 0;
        if (voiceCue == TimerVoiceCue.TIMER_START) {
            voiceNo = 1706;
        } else if (voiceCue == TimerVoiceCue.LEFT_3M) {
            voiceNo = 1717;
        } else if (voiceCue == TimerVoiceCue.LEFT_1M) {
            voiceNo = 1718;
        } else if (voiceCue == TimerVoiceCue.LEFT_30) {
            voiceNo = 1707;
        } else if (voiceCue == TimerVoiceCue.LEFT_10) {
            voiceNo = 1708;
        } else if (voiceCue == TimerVoiceCue.LEFT_5) {
            voiceNo = 1709;
        } else if (voiceCue == TimerVoiceCue.LEFT_4) {
            voiceNo = 1710;
        } else if (voiceCue == TimerVoiceCue.LEFT_3) {
            voiceNo = 1711;
        } else if (voiceCue == TimerVoiceCue.LEFT_2) {
            voiceNo = 1712;
        } else if (voiceCue == TimerVoiceCue.LEFT_1) {
            voiceNo = 1713;
        } else {
            VariableClass.logError("timer:不正なTimerSystemVoiceが指定された。","タイマー画面", getContext());
        }
        voicePlayer.playSystemVoice(voiceNo);
    }

    /**
     * Wires up the screen on each onResume: looks up views, reads the TimerSetting row, gets the
     * VoicePlayer, creates a fresh Handler and installs listeners. It ends with restoreTimerState
     * so the buttons and picker match the stored state. heavyFont must already exist because both
     * button labels take it. The deprecation warning covers the TimePicker hour and minute calls
     * used below API 23.
     */
    @SuppressWarnings("deprecation")
    private void bindViews() {
        RelativeLayout layout = rootView.findViewById(R.id.timerBackground);
        if (layout != null) {
            layout.setBackground(VariableClass.getBgDrawable(getContext()));
        }

        timerState = VariableClass.getRealm(getContext()).where(TimerSetting.class).findFirst();
        voicePlayer = VoicePlayer.getInstance(getContext());

        // refreshDisplay and the voice-change runnable post to this Handler, so it has to exist
        // before restoreTimerState runs at the end of this method.
        handler = new Handler();

        //時間設定用TimePicker
        timePicker = rootView.findViewById(R.id.timer_timePicker);
        if (timePicker != null) {
            // With state saving off, the picker does not restore an earlier value, so each bind
            // starts from the 0:01 default set below.
            timePicker.setSaveFromParentEnabled(false);
            timePicker.setSaveEnabled(false);
            // API 23 introduced setHour/setMinute; earlier versions only have
            // setCurrentHour/setCurrentMinute, hence the version check here and in startTimer.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                timePicker.setCurrentHour(0);
                timePicker.setCurrentMinute(1);
            } else {
                timePicker.setHour(0);
                timePicker.setMinute(1);
            }
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

                @Override
                public void onTimeChanged(TimePicker view, int hour, int minute) {
                    // A duration of 0:00 is not kept; the picker jumps to 0:59 instead. Example:
                    // scrolling the minute wheel from 0:01 down to 0:00 lands on 0:59.
                    if (hour == 0 && minute == 0) {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                            view.setCurrentHour(0);
                            view.setCurrentMinute(59);
                        } else {
                            view.setHour(0);
                            view.setMinute(59);
                        }
                    }
                }

            });
            timePicker.setIs24HourView(true);
        }
        mainTimeText = rootView.findViewById(R.id.timer_mainTimeTextview);

        //開始ボタン、キャンセルボタンのテキスト
        startText = rootView.findViewById(R.id.timer_startText);
        cancelText = rootView.findViewById(R.id.timer_cancelText);
        startText.setTypeface(heavyFont);
        cancelText.setTypeface(heavyFont);

        //ヘッダー
        CommonHeaderView headerView = rootView.findViewById(R.id.commonHeader);
        if (headerView != null) {
            headerView.setHeaderTitle(getString(R.string.header_title_timer));
            headerView.setBackButtonDisable(true);
        }

        //スタートボタン、キャンセルボタン、ボタンのテキスト
        startButton = rootView.findViewById(R.id.timer_startButton);
        if (startButton != null) {
            // Every bind starts in START; restoreTimerState at the end of this method moves the
            // tag to RESUME or PAUSE when a paused or running timer is stored.
            startButton.setTag(ButtonState.START.ordinal());
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-queries the TimerSetting row first, so the chosen handler works with the
                    // current first row.
                    refreshTimerState();
                    // The tag holds an Integer ordinal; toString and Integer.valueOf turn it back
                    // into a number for comparison. A value matching none of the three states
                    // falls through to stopTimer.
                    if (Integer.valueOf(startButton.getTag().toString()) == ButtonState.START.ordinal() ) {
                        startTimer(startButton);
                    } else if (Integer.valueOf(startButton.getTag().toString()) == ButtonState.PAUSE.ordinal()) {
                        pauseTimer(startButton);
                    } else if (Integer.valueOf(startButton.getTag().toString()) == ButtonState.RESUME.ordinal()){
                        resumeTimer(startButton);
                    } else {
                        stopTimer(startButton);
                    }
                }
            });
        }

        cancelButton = rootView.findViewById(R.id.timer_cancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel always resets through stopTimer on the start button, so the next
                    // press of that button starts a new countdown from the picker.
                    stopTimer(startButton);
                }
            });
        }

        //リストビュー
        adapter = new TimerListAdapter(getContext(), this);
        listView = rootView.findViewById(R.id.timer_listview);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setItemsCanFocus(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Voice slots cannot be changed while the stored timer is on; this check uses
                    // the cached timerState field.
                    if (timerState.readOnOff()) {
                        return;
                    }

                    Intent intent;

                    //保存ボイス情報取得
                    TimerSetting timerState = VariableClass.getRealm(getContext()).where(TimerSetting.class).findFirst();

                    // Slots are editable only when random voice is off. Row 1 is always editable.
                    // Row 2 needs VariableClass.isLessThan1000 to be false for slot 1's voice, and
                    // row 3 needs it false for both slot 1 and slot 2. Any other row returns
                    // without opening anything.
                    if (!timerState.readRandomVoice()) {
                        if(position == 1) {
                            // voiceSlotIndex records which slot the picker was opened for, so
                            // onActivityResult writes the returned voice to that same slot.
                            voiceSlotIndex = 0;
                            intent = new Intent(getContext(), SettingVoiceSetActivity.class);
                            intent.putExtra(getString(R.string.intent_selected_voiceNo), timerState.readTimerVoice1No());
                        } else if (position == 2 && !VariableClass.isLessThan1000(timerState.readTimerVoice1No())) {
                            voiceSlotIndex = 1;
                            intent = new Intent(getContext(), SettingVoiceSetActivity.class);
                            intent.putExtra(getString(R.string.intent_selected_voiceNo), timerState.readTimerVoice2No());
                        } else if (position == 3 && !VariableClass.isLessThan1000(timerState.readTimerVoice1No()) && !VariableClass.isLessThan1000(timerState.readTimerVoice2No())) {
                            voiceSlotIndex = 2;
                            intent = new Intent(getContext(), SettingVoiceSetActivity.class);
                            intent.putExtra(getString(R.string.intent_selected_voiceNo), timerState.readTimerVoice3No());
                        } else {
                            return;
                        }
                        // The same integer resource serves as the request code here and as the
                        // expected result code in onActivityResult.
                        startActivityForResult(intent, getResources().getInteger(R.integer.result_code_alarm_setting));
                    }
                }
            });
        }

        mainTimeText = rootView.findViewById(R.id.timer_mainTimeTextview);

        restoreTimerState();
    }


    /**
     * Drops the view and timer references on onPause so the fragment holds none of them while
     * hidden; bindViews recreates them on the next onResume. onPause cancels the countdown itself
     * before this runs.
     */
    private void releaseViews() {
        adapter = null;
        listView = null;
        updateRunnable = null;
        timePicker = null;
        mainTimeText = null;
        countdown = null;
        startText = null;
        cancelText = null;
        startButton.setImageDrawable(null);
        startButton = null;
        heavyFont = null;
        instance = null;
    }

    /**
     * Shows a paused timer found on restore. The start button becomes resume, the picker gives way
     * to the time text, any countdown and scheduled alarm are cancelled, and refreshDisplay draws
     * the stored leftTime, since endUnixTime is 0.
     */
    private void restorePausedState() {
        if (startButton != null) {
            startButton.setTag(ButtonState.RESUME.ordinal());
        }

        long now = System.currentTimeMillis();
        long leftTime = timerState.getLeftTime();

        if (startText != null) {
            startText.setText(getString(R.string.timer_resume));
        }
        if (cancelText != null) {
            cancelText.setText(getString(R.string.timer_cancel));
        }

        if (timePicker != null) {
            timePicker.setVisibility(View.INVISIBLE);
        }

        if (mainTimeText != null) {
            mainTimeText.setVisibility(View.VISIBLE);
        }

        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }

        VariableClass.cancelTimerAlarm(getActivity());

        refreshDisplay();
    }



    /**
     * Reloads the first TimerSetting row from Realm into the shared timerState field that every
     * state transition writes to.
     */
    private void refreshTimerState() {
        timerState = VariableClass.getRealm(getContext()).where(TimerSetting.class).findFirst();
    }

    /**
     * Starts a new countdown from the picker value. It computes the duration, saves it to the
     * timer log in minutes, and stores the running state. It then swaps the picker for the time
     * text, starts a one-second ViewCountdownTimer, schedules the alarm and plays the start cue.
     */
    private void startTimer(ImageButton button) {
        button.setTag(ButtonState.PAUSE.ordinal());

        long hour;
        long minute;
        long second = 0;

        //タイマー設定値から、終了時間のミリ秒(unixtime)ミリ秒を算出
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            hour = timePicker.getCurrentHour().intValue();
            minute = timePicker.getCurrentMinute().intValue();
        } else {
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
        }

        // Example: 1 hour 30 minutes gives (3600 + 1800 + 0) * 1000 = 5,400,000 ms, and
        // terminateMillis lies that far past the current wall-clock time.
        long leftMillis = ((hour * 60 * 60) + (minute * 60) + second) * 1000; //ミリ秒に変換
        long terminateMillis = System.currentTimeMillis() + leftMillis;

        // Logged as whole minutes, 90 in the example above; logTimerEvent later reports this
        // count.
        VariableClass.saveTimerLog(getContext(), (int) ((hour * 60) + minute));
        if(hour == 0 && minute == 0) {
            //ユーザの指定値がない場合はカウントを実行しない
            return;
        }

        // Commits any write transaction still open, then begins a new one, so the TimerSetting
        // changes below happen inside a fresh Realm write transaction. Realm rejects writes to a
        // managed object outside a transaction and refuses a begin while one is already open.
        // pauseTimer, stopTimer and resumeTimer repeat this pattern.
        if (VariableClass.getRealm(getContext()).isInTransaction()) {
            VariableClass.getRealm(getContext()).commitTransaction();
        }
        if (!VariableClass.getRealm(getContext()).isInTransaction()) {
            VariableClass.getRealm(getContext()).beginTransaction();
        }


        // Running state: on, no paused remainder, and the end time in epoch milliseconds that
        // pauseTimer and refreshDisplay compute from.
        if (timerState != null) {
            timerState.writeOnOff(true);
            timerState.setLeftTime(0);
            timerState.setEndUnixTime(terminateMillis);
        }
        VariableClass.getRealm(getContext()).commitTransaction();

        if (startText != null) {
            startText.setText(getString(R.string.timer_pause));
        }
        if (cancelText != null) {
            cancelText.setText(getString(R.string.timer_cancel));
        }
        if (timePicker != null) {
            timePicker.setVisibility(View.INVISIBLE);
        }
        if (mainTimeText != null) {
            mainTimeText.setVisibility(View.VISIBLE);
        }

        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }

        //コールバックを呼ぶタイプのカウントダウンタイマーセット
        countdown = new ViewCountdownTimer(leftMillis, 1000);
        // Ticks every 1000 ms with this fragment as its callback. Any earlier countdown was
        // cancelled just above, so only one runs at a time.
        if (countdown != null) {
            countdown.setCallback(this);
            countdown.start();
        }

        // The alarm gets the duration in whole seconds, 5400 for the 1:30 example.
        VariableClass.setTimerAlarm(getContext(), (int) (leftMillis / 1000));

        playVoiceCue(TimerVoiceCue.TIMER_START);
    }

    /**
     * Freezes a running timer: stores the remaining time, clears the end time and the flag,
     * cancels both the countdown and the scheduled alarm, and sets the tag to RESUME.
     */
    private void pauseTimer(ImageButton button) {
        if (button != null) {
            button.setTag(ButtonState.RESUME.ordinal());
        }

        long now = System.currentTimeMillis();
        long leftTime = 0;
        long endUnixTime = timerState.getEndUnixTime();
        // Example: with endUnixTime 125,400 ms ahead of now, 125,400 is stored as leftTime, and
        // resumeTimer later adds it back onto the new current time.
        leftTime = endUnixTime - now;

        if (VariableClass.getRealm(getContext()).isInTransaction()) {
            VariableClass.getRealm(getContext()).commitTransaction();
        }
        if (!VariableClass.getRealm(getContext()).isInTransaction()) {
            VariableClass.getRealm(getContext()).beginTransaction();
        }

        // Paused state: off, remainder in leftTime, end time 0. restoreTimerState shows this
        // combination through restorePausedState.
        if (timerState != null) {
            timerState.writeOnOff(false);
            timerState.setLeftTime(leftTime);
            timerState.setEndUnixTime(0);
        }
        VariableClass.getRealm(getContext()).commitTransaction();

        if (startText != null) {
            startText.setText(getString(R.string.timer_resume));
        }
        if (cancelText != null) {
            cancelText.setText(getString(R.string.timer_cancel));
        }
        if (timePicker != null) {
            timePicker.setVisibility(View.INVISIBLE);
        }
        if (mainTimeText != null) {
            mainTimeText.setVisibility(View.VISIBLE);
        }
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }

        VariableClass.cancelTimerAlarm(getActivity());
    }

    /**
     * Resets everything to idle: tag START, timer log 0, stored state off and zero, picker shown,
     * time text hidden, countdown and alarm cancelled. The cancel button uses it, and so does
     * restoreTimerState for expired or empty state.
     */
    private void stopTimer(ImageButton button) {
        if (button != null) {
            button.setTag(ButtonState.START.ordinal());
        }

        VariableClass.saveTimerLog(getContext(), 0);

        if (VariableClass.getRealm(getContext()).isInTransaction()) {
            VariableClass.getRealm(getContext()).commitTransaction();
        }
        if (!VariableClass.getRealm(getContext()).isInTransaction()) {
            VariableClass.getRealm(getContext()).beginTransaction();
        }

        // Idle state: leftTime and endUnixTime are both 0, which refreshDisplay shows as 00:00:00.
        if (timerState != null) {
            timerState.writeOnOff(false);
            timerState.setLeftTime(0);
            timerState.setEndUnixTime(0);
        }
        VariableClass.getRealm(getContext()).commitTransaction();

        if (startText != null) {
            startText.setText(getString(R.string.timer_start));
        }
        if (cancelText != null) {
            cancelText.setText(getString(R.string.timer_cancel));
        }
        if (timePicker != null) {
            timePicker.setVisibility(View.VISIBLE);
        }
        if (mainTimeText != null) {
            mainTimeText.setVisibility(View.INVISIBLE);
        }
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }

        VariableClass.cancelTimerAlarm(getActivity());
    }


    /**
     * Returns the static instance when it is set; otherwise it builds a new fragment on each call.
     */
    public static TimerFragment getInstance() {
        if (instance != null) {
            return instance;
        } else {
            return new TimerFragment();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getContext().getSystemService(Context.ALARM_SERVICE);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_timer, container, false);

        return rootView;
    }

    /**
     * The countdown is cancelled before releaseViews nulls its reference. The stored end time
     * keeps the timer's progress, and onResume rebuilds the countdown from it.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (countdown != null) {
            countdown.cancel();
        }
        releaseViews();
    }


    /**
     * Receives the voice chosen in SettingVoiceSetActivity and writes it into the slot recorded in
     * voiceSlotIndex. The row is re-read inside the transaction so the write goes to the current
     * first TimerSetting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == getResources().getInteger(R.integer.result_code_alarm_setting)) {
            // A missing extra gives 0; it is still written to the slot, but the list refresh below
            // is skipped.
            final int alarmValue = data.getIntExtra(getString(R.string.intent_setting_alarm), 0);

            if (!VariableClass.getRealm(getContext()).isInTransaction()) {
                VariableClass.getRealm(getContext()).beginTransaction();
            }

            timerState = VariableClass.getRealm(getContext()).where(TimerSetting.class).findFirst();
            if (timerState != null) {
                if (voiceSlotIndex == 0) {
                    timerState.writeTimerVoice1No(alarmValue);
                } else if (voiceSlotIndex == 1) {
                    timerState.writeTimerVoice2No(alarmValue);
                } else if (voiceSlotIndex == 2) {
                    timerState.writeTimerVoice3No(alarmValue);
                }
            }
            VariableClass.getRealm(getContext()).commitTransaction();

            if(alarmValue != 0) {
                //ボイスが変更された場合も更新
                updateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The list is redrawn only when a VoiceData row with the returned id
                        // exists. Posting runs the refresh after this callback returns, and
                        // onDestroyView removes it if it is still pending.
                        if (VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id", alarmValue).findAll().size() > 0) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                };
                handler.post(updateRunnable);
            }
        }
    }

    /**
     * Restarts a paused timer. It turns the stored leftTime back into an end time, stores the
     * running state, starts a fresh countdown and schedules the alarm. restoreTimerState also
     * calls it right after pauseTimer to rebuild a running countdown.
     */
    public void resumeTimer(ImageButton button) {
        button.setTag(ButtonState.PAUSE.ordinal());

        long now = System.currentTimeMillis();
        long endUnixTime = now + timerState.getLeftTime();

        if (VariableClass.getRealm(getContext()).isInTransaction()) {
            VariableClass.getRealm(getContext()).commitTransaction();
        }
        if (!VariableClass.getRealm(getContext()).isInTransaction()) {
            VariableClass.getRealm(getContext()).beginTransaction();
        }

        if (timerState != null) {
            timerState.writeOnOff(true);
            timerState.setLeftTime(0);
            timerState.setEndUnixTime(endUnixTime);
        }
        VariableClass.getRealm(getContext()).commitTransaction();

        if (startText != null) {
            startText.setText(getString(R.string.timer_pause));
        }
        if (cancelText != null) {
            cancelText.setText(getString(R.string.timer_cancel));
        }
        if (timePicker != null) {
            timePicker.setVisibility(View.INVISIBLE);
        }
        if (mainTimeText != null) {
            mainTimeText.setVisibility(View.VISIBLE);
        }
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }

        long hour = 0;
        long min = 0;
        // Example: leftTime 125,400 ms gives totalSecond 125, hour 0, second 125, then min 2 and
        // second 5. So leftSecond is 125 and the countdown runs 125,000 ms; integer division drops
        // the extra 400 ms.
        long totalSecond = (endUnixTime - now) / 1000;
        long second;

        hour = totalSecond / 60 / 60;
        second = totalSecond - hour * 60 * 60;
        min = second / 60;
        second = second - min * 60;
        // A remainder of zero or less, such as a timer that expired between pause and resume, is
        // clamped so the countdown and the alarm both get 0.
        if(totalSecond <= 0) {
            min = 0;
            second = 0;
            hour = 0;
        }

        long leftSecond = 0;
        long leftMillis = 0;
        leftSecond = hour * 60 * 60 + min * 60 + second;
        leftMillis = leftSecond * 1000;

        //コールバックを呼ぶタイプのカウントダウンタイマーセット
        countdown = new ViewCountdownTimer(leftMillis, 1000);
        if (countdown != null) {
            countdown.setCallback(this);
            countdown.start();
        }

        // The alarm gets the clamped whole seconds, 125 in the example above.
        VariableClass.setTimerAlarm(getContext(), (int) leftSecond);
    }

    /**
     * Recomputes the remaining time from the stored row, plays any due cue and redraws the time
     * text. It runs on the handler, which bindViews must already have created.
     */
    public void refreshDisplay() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Re-reads the row when the field is null, as it is after onDestroyView.
                if (timerState == null) {
                    timerState = VariableClass.getRealm(getContext()).where(TimerSetting.class).findFirst();
                }

                long now = System.currentTimeMillis();
                long endUnixTime = timerState.getEndUnixTime();
                long leftTime = timerState.getLeftTime();

                // A running timer counts down from endUnixTime, a paused one shows its stored
                // leftTime unchanged, and anything else shows zero.
                if (0 < endUnixTime) {
                    leftTime = endUnixTime - now;
                } else if (0 < leftTime) {
                    System.currentTimeMillis();
                } else {
                    System.currentTimeMillis();
                    leftTime = 0;
                }

                //残り180秒で音声再生
                if(leftTime / 1000 == 180) {
                    // Integer division makes each cue cover one whole second: any leftTime from
                    // 180,000 to 180,999 ms plays this cue. Values from -999 to -1 ms divide to 0
                    // and match no cue.
                    playVoiceCue(TimerVoiceCue.LEFT_3M);
                }
                //残り60秒で音声再生
                else if(leftTime / 1000 == 60) {
                    playVoiceCue(TimerVoiceCue.LEFT_1M);
                }
                //残り30秒で音声再生
                else if(leftTime / 1000 == 30) {
                    playVoiceCue(TimerVoiceCue.LEFT_30);
                }
                //残り10秒で音声再生
                else if(leftTime / 1000 == 10) {
                    playVoiceCue(TimerVoiceCue.LEFT_10);
                }
                //残り5秒で音声再生
                else if(leftTime / 1000 == 5) {
                    playVoiceCue(TimerVoiceCue.LEFT_5);
                }
                //残り4秒で音声再生
                else if(leftTime / 1000 == 4) {
                    playVoiceCue(TimerVoiceCue.LEFT_4);
                }
                //残り3秒で音声再生
                else if(leftTime / 1000 == 3) {
                    playVoiceCue(TimerVoiceCue.LEFT_3);
                }
                //残り2秒で音声再生
                else if(leftTime / 1000 == 2) {
                    playVoiceCue(TimerVoiceCue.LEFT_2);
                }
                //残り1秒で音声再生
                else if(leftTime / 1000 == 1) {
                    playVoiceCue(TimerVoiceCue.LEFT_1);
                }

                long hour = 0;
                long min = 0;
                // Example: leftTime 3,723,500 ms gives 3723 s, hour 1, leaving 123 s, then min 2
                // and second 3, shown as 01:02:03.
                long second = leftTime / 1000;

                hour = second / 60 / 60;
                second = second - hour * 60 * 60;
                min = second / 60;
                second = second - min * 60;
                // A negative remainder from an end time already passed shows as 00:00:00.
                if (leftTime <= 0) {
                    hour = 0;
                    min = 0;
                    second = 0;
                }

                String timerString = String.format("%1$02d:%2$02d:%3$02d", hour, min, second);

                if (mainTimeText != null) {
                    mainTimeText.setText(timerString);
                }
            }
        });
    }

    public void onTimerFinished() {
    }

    /**
     * Rebuilds the buttons, picker and countdown from the stored row. A running timer past its end
     * time, or one with no times, is stopped. A stopped row with leftTime is shown paused, and one
     * with neither time is reset through stopTimer. The two mixed cases are only logged as errors.
     */
    public void restoreTimerState() {
        refreshTimerState();

        if (timerState.readOnOff()) {
            long now = System.currentTimeMillis();

            if (0 < timerState.getEndUnixTime()) {
                if (now < timerState.getEndUnixTime()) {
                    //タイマーが走っている場合
                    pauseTimer(startButton);
                    // pauseTimer must run first: it converts the end time into leftTime, which
                    // resumeTimer then reads to restart the countdown and the alarm.
                    resumeTimer(startButton);
                } else {
                    //タイマーの有効期限が切れている場合
                    stopTimer(startButton);
                }
            } else if (0 < timerState.getLeftTime()) {
                //ここには来ないはず
                VariableClass.logError("タイマーの設定復元時に、timerOn && 0<leftTimeを検知しました。", "タイマー画面", getContext());
            } else {
                stopTimer(startButton);
            }
        } else {
            //タイマーが停止していて、一時停止時の残り時間がある時
            if (0 < timerState.getLeftTime()) {
                restorePausedState();
            }
            else if (0 < timerState.getEndUnixTime()) {
                //ここには来ないはず
                VariableClass.logError("タイマーの設定復元時に、timerOff && 0<EndUnixTimeを検知しました。", "タイマー画面", getContext());
            } else {
                //タイマーが停止していて、一時停止時の残り時間も、終了時刻のどちらもない
                stopTimer(startButton);
            }
        }
    }

    /**
     * Called from onResume when the from-timer flag is set. It reports the counted minutes from
     * the timer log, then shows the end popup and plays and logs the chosen voices.
     */
    public void logTimerEvent() {
        VariableClass.logSimpleEvent(getContext(), getString(R.string.flurry_timer), getString(R.string.flurry_timer_counttime), String.valueOf(VariableClass.getTimerLog(getContext())));

        showTimerEndPopup();
        logVoiceEvents();
    }

    /**
     * Shows the end-of-timer popup inside the root view with its message and OK label. OK hides
     * it, turns swipe paging back on and stops every playing voice.
     */
    public void showTimerEndPopup() {
        final RelativeLayout popup = rootView.findViewById(R.id.popup_relative);
        if (popup != null) {
            popup.setVisibility(View.VISIBLE);
        }

        TextView tv = popup.findViewById(R.id.popup_message);
        if (tv != null) {
            tv.setText(getString(R.string.dialog_timer_end));
        }

        TextView ok_tv = popup.findViewById(R.id.dialog_ok_buttonOK_title);
        if (ok_tv != null) {
            ok_tv.setText(getString(R.string.dialog_ok_button_text));
        }

        // OKボタンにclickイベントを設定
        ImageButton button = popup.findViewById(R.id.dialog_ok_buttonOK);
        if (button != null) {

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ポップアップ非表示
                    popup.setVisibility(View.INVISIBLE);

                    //スワイプ切り替えON
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        activity.viewPager.setCanFlickFlag(true);
                    }
                    stopAllVoices();
                }
            });
        }
    }

    /**
     * Plays the timer voice, then logs the name and script of slot 1's voice. Slot 2 is logged
     * only when VariableClass.isLessThan1000 is false for slot 1's id, and slot 3 only when it is
     * also false for slot 2's id, matching the list-row gating. voicePlayer is fetched here if it
     * is not yet set.
     */
    public void logVoiceEvents() {
        if (voicePlayer == null) {
            voicePlayer = VoicePlayer.getInstance(getContext());
        }
        if (voicePlayer != null) {
            voicePlayer.playTimerVoice();
        }

        timerState = VariableClass.getRealm(getContext()).where(TimerSetting.class).findFirst();
        VoiceData voice1 = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id", timerState.readTimerVoice1No()).findFirst();
        VariableClass.logSimpleEvent(getContext(), getString(R.string.flurry_timerVoicePlay), getString(R.string.flurry_timer_voice), voice1.getName());
        VariableClass.logSimpleEvent(getContext(), getString(R.string.flurry_timerVoicePlay), getString(R.string.flurry_timer_voice_detail), voice1.getScript());

        if (!VariableClass.isLessThan1000(voice1.getId())) {
            VoiceData voice2 = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id", timerState.readTimerVoice2No()).findFirst();
            VariableClass.logSimpleEvent(getContext(), getString(R.string.flurry_timerVoicePlay), getString(R.string.flurry_timer_voice), voice2.getName());
            VariableClass.logSimpleEvent(getContext(), getString(R.string.flurry_timerVoicePlay), getString(R.string.flurry_timer_voice_detail), voice2.getScript());

            if (!VariableClass.isLessThan1000(voice2.getId())) {
                VoiceData voice3 = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id", timerState.readTimerVoice3No()).findFirst();
                VariableClass.logSimpleEvent(getContext(), getString(R.string.flurry_timerVoicePlay), getString(R.string.flurry_timer_voice), voice3.getName());
                VariableClass.logSimpleEvent(getContext(), getString(R.string.flurry_timerVoicePlay), getString(R.string.flurry_timer_voice_detail), voice3.getScript());
            }
        }
    }

    /**
     * Stops playback of every voice kind through the shared player; voicePlayer must already be
     * set.
     */
    void stopAllVoices() {
        voicePlayer.stopPlayback(VoicePlayer.PlayState.ALL, "");
    }

    /**
     * Redraws the voice list; it does nothing while the adapter is released.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Cancels the countdown, removes any pending list refresh from the handler, and drops every
     * view, the root view and the cached row so none of them outlives the view hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (listView != null) {
            listView = null;
        }
        if (handler != null && updateRunnable != null) {
            handler.removeCallbacks(updateRunnable);
            updateRunnable = null;
        }
        if (timePicker != null) {
            timePicker = null;
        }
        if (mainTimeText != null) {
            mainTimeText = null;
        }
        if (rootView != null) {
            rootView = null;
        }

        if (timerState != null) {
            timerState = null;
        }

        if (startText != null) {
            startText = null;
        }
        if (cancelText != null) {
            cancelText = null;
        }
        if (startButton != null) {
            startButton = null;
        }
        heavyFont = null;
    }

    /**
     * Returns the cached row, which is null after onDestroyView until something re-reads it.
     */
    public TimerSetting getTimerState() {
        return timerState;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Read before the restore below, which stops a timer that ran out and resets its count.
        int countTime = VariableClass.getTimerLog(getContext());

        // The font is built before bindViews, because bindViews applies it to both button labels.
        heavyFont = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_heavy));

        bindViews();

        refreshTimerState();
        restoreTimerState();

        //SharedPreferencesを読み込む
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);

        if (sharedPreferences.getBoolean(getString(R.string.shared_preferences_from_timer), false)) {
            // Writes back the count read above, so logTimerEvent reports the finished duration
            // rather than the 0 the restore may have stored.
            VariableClass.saveTimerLog(getContext(), countTime);
            logTimerEvent();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Clearing the flag keeps the popup, voices and logging from repeating on the next
            // resume.
            editor.putBoolean(getString(R.string.shared_preferences_from_timer), false);
            editor.apply();
        }
    }


    /**
     * Created in bindViews; refreshDisplay and the voice-change refresh post to it.
     */
    private Handler handler = null;
    private Runnable updateRunnable = null;
    /**
     * 0, 1 or 2 for voice slots 1 to 3. The list tap sets it and onActivityResult reads it.
     */
    private int voiceSlotIndex = 0;

    private TimePicker timePicker = null;
    private TextView mainTimeText = null;
    private View rootView = null;
    /**
     * At most one live countdown: start, pause, resume, stop and the paused restore each cancel
     * the old one before replacing or clearing it.
     */
    private ViewCountdownTimer countdown = null;
    /**
     * Managed TimerSetting row shared by all transitions; its fields are written only inside a
     * Realm write transaction.
     */
    private TimerSetting timerState = null;

    //表示更新用
    private TextView startText = null;
    private TextView cancelText = null;
    private ImageButton startButton = null;
    private ImageButton cancelButton = null;
    private TimerListAdapter adapter = null;
    private ListView listView = null;

    /**
     * Built in onResume from an asset path and released in onPause and onDestroyView.
     */
    private Typeface heavyFont = null;

    //再生音声
    private VoicePlayer voicePlayer = null;

    final int voiceSlot1 = 1;
    final int voiceSlot2 = 2;
    final int voiceSlot3 = 3;

    /**
     * Read by getInstance; the constructor and releaseViews set it to null.
     */
    private static TimerFragment instance = null;
}
