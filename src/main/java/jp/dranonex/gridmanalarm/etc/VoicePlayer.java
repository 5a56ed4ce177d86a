/*
 * Plays the app's voice clips through two MediaPlayer objects owned by one shared instance. The
 * primary player works through a queue for timer, alarm, system, trial and home playback, and the
 * two players together run the two-character sleep mode. The start methods stop any playback, set
 * state and a 0..1 volume, fill queuePrimary and call playQueue. playQueue writes the head clip's
 * bytes to a cache file and starts it; onCompletion then drops the head and either plays the next
 * clip or acts on state. In sleep mode the later of the two talk completions calls
 * playSoineBreath, breath rounds repeat until a configured time passes, and then a looping breath
 * fades out on a Handler until onSoineTalkEnd is reported. Each player's left and right gains come
 * from per-character volume and pan rates, which changeTurnOverVolumePan swaps over ten Timer
 * ticks.
 */
package jp.dranonex.gridmanalarm.etc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.model.AlarmSetting;
import jp.dranonex.gridmanalarm.model.MainSetting;
import jp.dranonex.gridmanalarm.model.SoinePattern;
import jp.dranonex.gridmanalarm.model.SoineSetting;
import jp.dranonex.gridmanalarm.model.SoineVoicePattern;
import jp.dranonex.gridmanalarm.model.TimerSetting;
import jp.dranonex.gridmanalarm.model.VoiceData;

/**
 * The constructor registers this object as the primary player's completion listener, so
 * onCompletion is what moves queuePrimary forward. The secondary player gets its own anonymous
 * listener, installed by playQueueDual. Every field below is shared by both paths, by the Handler
 * callbacks and by the turnover Timer thread.
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener {
    /**
     * Created by the first getInstance call. The context passed on that call is the one used for
     * the life of the instance; contexts passed on later calls are not used.
     */
    private static VoicePlayer instance;
    /**
     * Divisor for character B's starting volume rate in a two-character pattern: volumeRateB =
     * volumeStep / maxVolumeBase = 33.3 / 100 = 0.333. B therefore starts at about a third of A's
     * level.
     */
    private float maxVolumeBase=100;
    /**
     * Numerator of that ratio. The constructor sets the same value again, so the ratio is 0.333
     * whenever startSoineTalk uses it.
     */
    private float volumeStep=33.3f;
    /**
     * Pan offsets feed panRate = (offset + 50) / 100. An offset of 0 gives 0.5 (centre), -50 gives
     * 0 and 50 gives 1. The constructor leaves both at 0, so both characters start centred.
     */
    private float panOffsetA=0.0f;
    private float panOffsetB=0.0f;
    /**
     * Target volume multipliers for character A (primary player) and character B (secondary
     * player). startSoineTalk sets them, and the turnover ticks, endTurnOverVolumePan and the
     * sleep fade multiply each player's gains by them.
     */
    private float volumeRateA=0f;
    private float volumeRateB=0f;
    /**
     * Target pans in the range 0..1. A player's left gain is rate * (1 - pan) and its right gain
     * is rate * pan, so a pan of 0.5 splits a rate of 1.0 into 0.5 on each side.
     */
    private float panRateA=0f;
    private float panRateB=0f;
    /**
     * Working values used while a turnover runs. They move from one set of rates toward the other
     * in tenths, and the tenth tick sets them exactly to the targets.
     */
    private float currentVolumeA=0f;
    private float currentVolumeB=0f;
    private float currentPanA=0f;
    private float currentPanB=0f;
    /**
     * Milliseconds between turnover ticks. The first tick runs at once, so the tenth and last one
     * runs 9 × 140 = 1260 ms after changeTurnOverVolumePan is called.
     */
    private final int timerPeriod=140;
    /**
     * Counts turnover ticks from 0. At 10 the working values are set to their targets and the
     * Timer cancels itself.
     */
    private int turnOverStep=0;
    //切り替えにかける時間をミリ秒で記録
    private final int turnOverDuration=1400;
    //現在プライマリが正解かどうか
    private boolean isPrimary=true;
    //時間経過でボリュームとパンを交換する処理用のタイマー
    private Timer turnOverTimer=null;

    /**
     * state decides what onCompletion does when the primary queue runs out. ALL is only passed to
     * stopPlayback as a match for any state, and stopPlayback is what sets STOP.
     */
    public enum PlayState {
        STOP, TIMER, ALARM, SYSTEM, SLEEP_TALK,SLEEP_LOOP,SLEEP_LOOP_FADE_OUT,TRIAL,HOME,ALL,NONE
    }
    /**
     * Set by playSoinePattern and cleared by playSoineTalk. While it is true, startSoineTalk gives
     * both players the loudest of the four gains, and playSoineBreath clears it and stops instead
     * of starting the breath phase.
     */
    private boolean dualFlag=false;
    /**
     * The head of each queue is the clip now playing. It is removed only when that clip's
     * completion callback fires, and stopPlayback empties both queues.
     */
    private List<VoiceData> queuePrimary=new ArrayList<>() ;
    private List<VoiceData> queueSecondary=new ArrayList<>() ;
    //デュアル用をもう一個
    private MediaPlayer playerPrimary=null;
    /**
     * Plays character B in sleep mode. Its completion listener is null from the constructor until
     * the first playQueueDual call installs one.
     */
    private MediaPlayer playerSecondary=null;
    /**
     * Milliseconds one character waits before its breath starts, so playSoineBreath staggers the
     * two characters' breathing.
     */
    private static int breathDelay=8000;
    /**
     * Captured in the constructor and used for system services, resources, Realm lookups and the
     * cache directory.
     */
    private Context context=null;
    /**
     * Playback level as a 0..1 fraction. On volume route 1 it sets the alarm stream index; on
     * other routes it scales the player gains. The sleep fade lowers it step by step to 0.
     */
    private float volume=0;
    /**
     * Level to return to. The fade's last step on route 1 sets the alarm index from it,
     * stopPlayback applies it when restoreVolume is set, and the fade derives its step size from
     * it.
     */
    private float savedVolume=0;
    /**
     * Each start method sets this just after calling stopPlayback, because stopPlayback sets it to
     * STOP.
     */
    private PlayState state;
    /**
     * Sleep-mode start time in epoch milliseconds. Both completion handlers compare the elapsed
     * time with soine_end_time_minutes to decide when the breath loop ends.
     */
    private long startTime=0;
    /**
     * sleepTalkDone marks that the primary's talk queue has ended, and breathPending marks that
     * the secondary's has. The completion handler that finds the other flag already set calls
     * playSoineBreath, so the breath phase starts once both talks are done.
     */
    private boolean sleepTalkDone =false;
    private boolean breathPending =false;
    /**
     * fadeDone and nextPending pair up the end of the breath phase. fadeDone is set when the
     * primary's fade reaches zero, and nextPending is set when the secondary switches to its
     * looping breath, or up front by startSoineTalk for a single-character pattern. Whichever
     * happens second stops playback and calls onSoineTalkEnd.
     * startSoineTalk resets all four flags before anything is queued.
     */
    private boolean fadeDone =false;
    private boolean nextPending =false;
    /**
     * Holds the delayed start of the waiting character's breath. clearQueues removes the callback
     * so it cannot fire after a full stop.
     */
    private Handler breathHandler = null;
    private Runnable breathRunnable = null;
    /**
     * Starts character B's queue 500 ms after A. playQueueDual removes this callback on entry, so
     * B is not started twice.
     */
    private Handler dualHandler = null;
    private Runnable dualRunnable = null;
    /**
     * Number of characters in the current pattern, from readHowMany. A value above 1 means both
     * players are used.
     */
    private int dualCount=0;
    /**
     * Carries the final fade steps. The runnable reposts itself on this handler until the level
     * reaches zero, and clearQueues removes it.
     */
    private Handler fadeHandler = null;
    private Runnable fadeRunnable = null;
    /**
     * May be null; every call site checks it before calling.
     */
    private SoineListener soineListener=null;
    /**
     * Called once when an alarm queue ends in ALARM state and then set to null, so
     * setAlarmListener has to be called again for each alarm.
     */
    private AlarmListener alarmListener=null;
    /**
     * Called once when a home-tap clip ends in HOME state and then set to null, just like the
     * alarm listener.
     */
    private HomeListener homeListener=null;
    /**
     * Stored by startSoineTalk and used only to read the saved sleep volume from
     * SharedPreferences.
     */
    private Activity activity=null;
    /**
     * Sleep-mode events. startSoineTalk sends onSoineDuration and playSoineBreath sends
     * onSoineBreathStart. The primary's completion sends onSoineLoopEnd once the time limit has
     * passed. onSoineTalkEnd arrives when both the fade and B's switch to looping breath are done.
     */
    public interface SoineListener {
        void onSoineBreathStart();
        void onSoineTalkEnd();
        void onSoineDuration(int duration_milliseconds);
        void onSoineLoopEnd();
    }
    /**
     * onAlarmFinished fires after the last queued alarm clip completes. If nothing was ever
     * queued, no clip completes and it does not fire.
     */
    public interface AlarmListener {
        void onAlarmFinished();
    }
    /**
     * onHomeVoiceFinished fires after a playTrialHomeTap clip completes while state is still HOME.
     */
    public interface HomeListener {
        void onHomeVoiceFinished();
    }
    /**
     * When true, the next stopPlayback sets the stream or player level back from savedVolume.
     * playTrialWithVolume is the only place that sets it, and stopPlayback clears it.
     */
    private boolean restoreVolume=false;

    /**
     * Creates both players and sets the starting values, most of them the same as the field
     * initialisers. Any exception is only printed, which leaves the fields after the failing step
     * at their declared values.
     */
    public VoicePlayer(Context context) {
        try {
            this.context = context;

            playerPrimary = new MediaPlayer();
            // Only the primary reports completion to this object, and that callback advances
            // queuePrimary.
            playerPrimary.setOnCompletionListener(this);
            state = PlayState.STOP;
            volume = 1.0f;
            restoreVolume=false;
            playerSecondary = new MediaPlayer();
            // No listener yet. playQueueDual installs a fresh one each time it starts a clip.
            playerSecondary.setOnCompletionListener(null);
            isPrimary=true;
            maxVolumeBase=100f;
            volumeStep=33.3f;
            panOffsetA=0f;
            panOffsetB=0f;
            volumeRateA=0f;
            volumeRateB=0f;
            panRateA=0f;
            panRateB=0f;
            currentVolumeA=0f;
            currentVolumeB=0f;
            currentPanA=0f;
            currentPanB=0f;
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Creates the instance on the first call only. Later calls return that instance and do not use
     * their argument.
     */
    public static VoicePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new VoicePlayer(context);
        }
        return instance;
    }


    /**
     * Writes the clip's bytes to a cache file and plays it on the primary with looping on. A
     * looping player stays in the started state and does not complete, so onCompletion stays
     * silent until the player is reset.
     */
    private void playLoopVoice(VoiceData voiceData)
    {
        try {
            //循環再生
            byte[] _sound = VariableClass.readSoundBytes(voiceData,context);
            // The player is given a file descriptor, so the bytes first go to a temp file in the
            // cache directory. deleteOnExit removes that file when the VM exits.
            File created  = File.createTempFile("temp", "ogg", context.getCacheDir());
            created.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(created);
            fos.write(_sound);
            fos.close();
            // reset returns the player to the idle state, so a new data source can be set whatever
            // the player was doing before.
            playerPrimary.reset();
            FileInputStream fis= new FileInputStream(created);
            playerPrimary.setDataSource(fis.getFD());
            playerPrimary.prepare();
            playerPrimary.setLooping(true);
            playerPrimary.start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same steps as playLoopVoice but on the secondary player. B's completion listener calls it
     * once the time limit passes, so B breathes on a loop during A's fade.
     */
    private void playLoopVoiceDual(VoiceData voiceData) {
        Log.d("soineCheck=","playLoopVoiceDual");

        try {
            //循環再生
            Log.d("soundCheck（再生loop):", voiceData.getFileName());
            byte[] _sound = VariableClass.readSoundBytes(voiceData,context);
            File created  = File.createTempFile("temp", "ogg", context.getCacheDir());
            created.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(created);
            fos.write(_sound);
            fos.close();
            // The secondary's current clip, if any, ends here without a completion callback,
            // because reset does not report completion.
            playerSecondary.reset();
            FileInputStream fis= new FileInputStream(created);
            playerSecondary.setDataSource(fis.getFD());
            playerSecondary.prepare();
            // Looping is set before start, so this clip never reaches the listener that
            // playQueueDual installed earlier.
            playerSecondary.setLooping(true);
            playerSecondary.start();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the head of queuePrimary on the primary player. It plays that one clip only;
     * onCompletion removes it and calls back here for the next one. An empty queue does nothing.
     */
    private void playQueue() {
        if (queuePrimary != null && queuePrimary.size() > 0) {
            // A head id for which VariableClass.isLessThan1000 returns true is not played.
            // Instead, stopPlayback for the current state clears both queues and resets both
            // players.
            if (!VariableClass.isLessThan1000(queuePrimary.get(0).getId())) {
                VariableClass.onStartupNoOp(context);
                try {
                    Log.d("soundCheck（再生):", queuePrimary.get(0).getFileName());
                    // The clip bytes are copied into a new cache file on every call, and the
                    // player reads from that file.
                    byte[] _sound = VariableClass.readSoundBytes(queuePrimary.get(0),context);
                    File created = File.createTempFile("temp", "ogg", context.getCacheDir());
                    created.deleteOnExit();
                    FileOutputStream fos = new FileOutputStream(created);
                    fos.write(_sound);
                    fos.close();
                    playerPrimary.reset();
                    FileInputStream fis = new FileInputStream(created);
                    playerPrimary.setDataSource(fis.getFD());
                    // In the three sleep states, the stream type and per-side gains set by
                    // startSoineTalk, the fade or a turnover are kept. In every other mode they
                    // are set here.
                    AudioManager audioManager = null;
                    if(state!=PlayState.SLEEP_TALK&&state!=PlayState.SLEEP_LOOP&&state!=PlayState.SLEEP_LOOP_FADE_OUT) {
                        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        //音量変更をMediaPlayerにさせず、必ずBGMと同じにする
                        if (VariableClass.getVolumeRoute(context) == 1) {
                            //音量セット（0以上、MaxVolume以下で）
                            int tgtVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * volume);
                            // Route 1 moves the system alarm stream itself and runs the player at
                            // full gain. For example, a maximum of 7 and a volume of 0.5 give
                            // index (int)3.5 = 3.
                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, tgtVolume, 0);
                            playerPrimary.setAudioStreamType(AudioManager.STREAM_ALARM);
                            playerPrimary.setVolume(1f, 1f);
                        } else {
                            // Other routes leave the music stream index alone, and volume scales
                            // the player gain equally on both sides.
                            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            playerPrimary.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            playerPrimary.setVolume(volume, volume);
                        }
                    }
                    // Prepared synchronously. If this step or an earlier one throws, the exception
                    // is printed, the head stays queued and no completion follows.
                    playerPrimary.prepare();
                    playerPrimary.setLooping(false);
                    playerPrimary.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                stopPlayback(state,this.getClass().getName() + ":playVoiceList");
            }
        }
    }

    /**
     * Plays the head of queueSecondary on the secondary player. It installs a completion listener
     * that removes that head and then either plays the next clip or, once the queue is empty, acts
     * on state. An empty queue makes get(0) throw inside the try, and that exception is only
     * printed.
     */
    private void playQueueDual() {
        // Cancels a delayed start from startSoineTalk that is still pending, so B's queue is not
        // started a second time.
        if (dualHandler != null && dualRunnable != null) {
            dualHandler.removeCallbacks(dualRunnable);
        }
        Log.d("soineCheck=","playVoiceListDual");
        VariableClass.onStartupNoOp(context);
        try {
            Log.d("soundCheck（再生Dual):", queueSecondary.get(0).getFileName());
            byte[] _sound = VariableClass.readSoundBytes(queueSecondary.get(0),context);
            // Uses a different temp-file prefix from the primary's file; both files go into the
            // cache directory.
            File created = File.createTempFile("temp2", "ogg", context.getCacheDir());
            created.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(created);
            fos.write(_sound);
            fos.close();
            playerSecondary.reset();
            FileInputStream fis = new FileInputStream(created);
            playerSecondary.setDataSource(fis.getFD());
            playerSecondary.prepare();
            playerSecondary.setLooping(false);
            // Each call installs a new listener that replaces the previous one. The listener reads
            // the fields when it runs, so it sees the state in force when the clip ends, not the
            // state when it started.
            playerSecondary.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // The head is the clip that just ended; removing it exposes the next one.
                    if (queueSecondary != null && queueSecondary.size() > 0) {
                        queueSecondary.remove(0);
                        if (queueSecondary.size() > 0) {
                            playQueueDual();
                        }else{
                            // B's talk is over. If A had already finished, the breath phase starts
                            // now; otherwise breathPending tells A's onCompletion to start it.
                            if(state==PlayState.SLEEP_TALK) {
                                if (sleepTalkDone) {
                                    //寝言再生終わりかつ、ブレスが待機状態なら、ブレスの準備
                                    playSoineBreath();
                                }
                                // Set even after playSoineBreath has run. startSoineTalk resets it
                                // before the next session, so the extra set does no harm.
                                breathPending = true;
                            }else if(state==PlayState.SLEEP_LOOP) {
                                // The loop setting is read at every completion, so a change to it
                                // takes effect at the end of B's next clip.
                                SoineSetting soineSetting = VariableClass.getRealm(context.getApplicationContext())
                                        .where(SoineSetting.class)
                                        .findFirst();
                                // For example, with soine_end_time_minutes at 60, the limit is 60
                                // * 60 * 1000 = 3,600,000 ms after startTime.
                                long currentTime = System.currentTimeMillis();
                                //指定時間を超え、ループ設定でなければ寝息をループ再生する
                                if (context.getResources().getInteger(R.integer.soine_end_time_minutes) * 60 * 1000 <
                                        currentTime - startTime && !soineSetting.readLoop() ) {

                                    // This lookup needs at least one VoiceData with soineBreath
                                    // set, because the random index needs a positive bound.
                                    RealmResults<VoiceData> voices =
                                            VariableClass.getRealm(context)
                                                    .where(VoiceData.class)
                                                    .equalTo("soineBreath",true)
                                                    .findAll();
                                    VoiceData _voiceData = voices.get(new Random().nextInt(voices.size()));
                                    playLoopVoiceDual(_voiceData);
                                    // B's switch to looping breath is done. If A's fade had
                                    // already reached zero, this handler ends playback and reports
                                    // the talk end; otherwise the fade does so when it finishes.
                                    nextPending=true;
                                    if(fadeDone) {
                                        stopPlayback(state,this.getClass().getName() + ":playVoiceListDual");
                                        if (soineListener != null) {
                                            soineListener.onSoineTalkEnd();
                                        }
                                    }
                                }else {
                                    //B側の再生を続ける
                                    playSoineVoice(1);
                                }
                            }
                        }
                    }
                }
            });
            // Started right after the listener is set, so this clip's end always reaches the new
            // listener.
            playerSecondary.start();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Plays three timer voices one after another on the primary. They are either random picks from
     * the timerRandomFlag voices or the three ids saved in TimerSetting. When the queue ends in
     * TIMER state, onCompletion's default branch stops playback.
     */
    public void playTimerVoice() {
        stopPlayback(PlayState.ALL,this.getClass().getName() + ":timerVoicePlay");
        state = PlayState.TIMER;
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int streamType = AudioManager.STREAM_MUSIC;
        int currVolume = 0;
        int maxVolume = 0;
        // Route 1 reads the alarm stream and any other route reads the music stream. volume is
        // that stream's current index over its maximum, for example 9 / 15 = 0.6, and playQueue
        // applies the same fraction again.
        if (VariableClass.getVolumeRoute(context) == 1) {
            streamType = AudioManager.STREAM_ALARM;
        }
        currVolume = audioManager.getStreamVolume(streamType);
        maxVolume = audioManager.getStreamMaxVolume(streamType);
        volume = (float) currVolume / maxVolume;
        savedVolume = volume;
        // Takes the first TimerSetting row; one must exist, because its flags and ids are read
        // below.
        TimerSetting timerSetting =
                VariableClass.getRealm(context)
                        .where(TimerSetting.class)
                        .findFirst();
        VoiceData _voiceData1 = new VoiceData();
        VoiceData _voiceData2 = new VoiceData();
        VoiceData _voiceData3 = new VoiceData();

        if(timerSetting.readRandomVoice()) {
            RealmResults<VoiceData> voices =
                    VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("timerRandomFlag",true)
                            .findAll();
            Log.d("timerRandom = ", String.valueOf(voices.size()));
            //未解放のカテゴリを除外
            if (VariableClass.isRecheckCompleted(context, 0) == false) {
                voices = voices.where().notEqualTo("categoryID", 2001).and()
                        .notEqualTo("categoryID", 2002).findAll();
            }
            if (VariableClass.isRecheckCompleted(context, 1) == false) {
                voices = voices.where().notEqualTo("categoryID", 3001).and()
                        .notEqualTo("categoryID", 3002).findAll();
            }
            Log.d("timerRandom2 = ", String.valueOf(voices.size()));
            // The results are copied into an ArrayList so that picks can be removed. At least one
            // candidate must remain, since nextInt needs a positive bound.
            List<VoiceData> tmp = new ArrayList<>();
            for(int i=0;i<voices.size();i++){
                tmp.add(voices.get(i));
            }
            Random rand = new Random();
            int _index=0;
            _index = rand.nextInt(tmp.size());
            // Each pick is removed from tmp while others remain, so the voices differ where they can.
            _voiceData1 = tmp.get(_index);
            if (tmp.size() > 1) tmp.remove(_index);
            _index = rand.nextInt(tmp.size());
            _voiceData2 = tmp.get(_index);
            // With two candidates the third pick repeats the second, because the list stops
            // shrinking at one entry. With one candidate all three picks are that clip.
            if (tmp.size() > 1) tmp.remove(_index);
            _index = rand.nextInt(tmp.size());
            _voiceData3 = tmp.get(_index);

        }else{
            // Fixed mode looks up each saved id. Each one must match a VoiceData row, since
            // playQueue reads the id of whatever is queued.
            _voiceData1 = VariableClass.getRealm(context)
                    .where(VoiceData.class)
                    .equalTo("id",timerSetting.readTimerVoice1No())
                    .findFirst();
            _voiceData2 = VariableClass.getRealm(context)
                    .where(VoiceData.class)
                    .equalTo("id",timerSetting.readTimerVoice2No())
                    .findFirst();
            _voiceData3 = VariableClass.getRealm(context)
                    .where(VoiceData.class)
                    .equalTo("id",timerSetting.readTimerVoice3No())
                    .findFirst();
        }

        //選ばれたIDのボイスをキューに入れる
        queuePrimary.add(_voiceData1);
        // All three are queued. Only the first starts now, and onCompletion plays the other two in
        // order.
        queuePrimary.add(_voiceData2);
        queuePrimary.add(_voiceData3);
        playQueue();
    }

    /**
     * Plays one interface voice chosen by voiceId and the system-voice character setting, and
     * replaces any current playback. Each case maps the setting to one of four integer resources
     * that holds a VoiceData id. A fixed character reads its own resource, and RANDOM draws
     * nextInt(2), which picks the chara1 or chara2 resource with even odds.
     */
    public void playSystemVoice(int voiceId) {
        int voiceChara = VariableClass.getSystemVoiceChara(context);
        // The NONE setting plays nothing and leaves current playback running, because the stop
        // comes only after a clip has been chosen.
        if (voiceChara == MainSetting.NONE) {
            return;
        }
        VoiceData _voiceData = null;
        int _rand=0;
        switch(voiceId) {
            //スタンプ
            case 1701:
                // Stamp voice, read from the system_voice_stamp resources. CHARA1 to CHARA4 each
                // read the resource with the same number.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    // nextInt(2) returns 0 or 1, so this switch reads either the chara1 or the
                    // chara2 resource.
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_stamp_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_stamp_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_stamp_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_stamp_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    // Each of the four fixed character settings uses its own resource, so every
                    // character can have a different line for the same event.
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_stamp_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_stamp_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_stamp_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_stamp_chara4))
                            .findFirst();
                }
                // Every case ends in break, so the order of the cases in this switch does not
                // matter.
                break;
            //スタンプ（イラスト）取得
            case 1720:
                // Voice for getting an illustration stamp, read from the system_get_stamp_illust
                // resources with the same character mapping.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    // As in the first case, only the first two branches of this draw can be
                    // reached by a bound of 2.
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_get_stamp_illust_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_get_stamp_illust_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_get_stamp_illust_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_get_stamp_illust_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_get_stamp_illust_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_get_stamp_illust_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_get_stamp_illust_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_get_stamp_illust_chara4))
                            .findFirst();
                }
                break;
            //スタンプ取得
            case 1719:
                // Voice for getting a stamp, read from the system_get_stamp resources. RANDOM
                // again chooses between the chara1 and chara2 entries.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_get_stamp_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_get_stamp_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_get_stamp_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_get_stamp_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_get_stamp_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_get_stamp_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_get_stamp_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_get_stamp_chara4))
                            .findFirst();
                }
                break;
            //ボイス設定
            case 1703:
                // Voice-settings screen line, read from the system_voice_setting resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_setting_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_setting_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_setting_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_setting_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_setting_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_setting_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_setting_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_setting_chara4))
                            .findFirst();
                }
                break;
            //アルバム
            case 1704:
                // Album line, read from the system_voice_album resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_album_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_album_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_album_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_album_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_album_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_album_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_album_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_album_chara4))
                            .findFirst();
                }
                break;
            //ショップ
            case 1705:
                // Shop line, read from the system_voice_shop resources. Case 1715 below covers
                // moving to the shop and uses a separate resource group.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_shop_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_shop_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_shop_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_shop_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_shop_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_shop_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_shop_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_shop_chara4))
                            .findFirst();
                }
                break;
            //タイマー開始
            case 1706:
                // Line for the timer starting, read from the system_voice_timer_start resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_start_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_start_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_start_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_start_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_start_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_start_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_start_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_start_chara4))
                            .findFirst();
                }
                break;
            //タイマー残り30
            case 1707:
                // Line for the timer at 30 remaining, read from the system_voice_timer_left30
                // resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left30_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left30_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left30_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left30_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left30_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left30_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left30_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left30_chara4))
                            .findFirst();
                }
                break;
            //タイマー残り3M
            case 1717:
                // Line for the timer at 3M remaining, read from the system_voice_timer_left3M
                // resources. This case sits between 1707 and 1708 in the switch, which works
                // because each case ends in break.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left3M_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left3M_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left3M_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left3M_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left3M_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left3M_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left3M_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left3M_chara4))
                            .findFirst();
                }
                break;
            //タイマー残り1M
            case 1718:
                // Line for the timer at 1M remaining, read from the system_voice_timer_left1M
                // resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left1M_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left1M_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left1M_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left1M_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left1M_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left1M_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left1M_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left1M_chara4))
                            .findFirst();
                }
                break;
            //タイマー残り10
            case 1708:
                // Line for the timer at 10 remaining, read from the system_voice_timer_left10
                // resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left10_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left10_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left10_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left10_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left10_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left10_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left10_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left10_chara4))
                            .findFirst();
                }
                break;
            //タイマー残り5
            case 1709:
                // Countdown line for 5 remaining, read from the system_voice_timer_left5
                // resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left5_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left5_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left5_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left5_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left5_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left5_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left5_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left5_chara4))
                            .findFirst();
                }
                break;
            //タイマー残り4
            case 1710:
                // Countdown line for 4 remaining, read from the system_voice_timer_left4
                // resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left4_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left4_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left4_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left4_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left4_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left4_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left4_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left4_chara4))
                            .findFirst();
                }
                break;
            //タイマー残り3
            case 1711:
                // Countdown line for 3 remaining, read from the system_voice_timer_left3
                // resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left3_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left3_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left3_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left3_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left3_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left3_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left3_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left3_chara4))
                            .findFirst();
                }
                break;
            //タイマー残り2
            case 1712:
                // Countdown line for 2 remaining, read from the system_voice_timer_left2
                // resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left2_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left2_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left2_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left2_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left2_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left2_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left2_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left2_chara4))
                            .findFirst();
                }
                break;
            //タイマー残り1
            case 1713:
                // Countdown line for 1 remaining, read from the system_voice_timer_left1
                // resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left1_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left1_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left1_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_left1_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left1_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left1_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left1_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_left1_chara4))
                            .findFirst();
                }
                break;
            //タイマー
            case 1702:
                // General timer line, read from the system_voice_timer resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_voice_timer_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_voice_timer_chara4))
                            .findFirst();
                }
                break;
            //イラストをアップロードできない時
            case 1714:
                // Line for when an illustration cannot be uploaded, read from the
                // system_dont_upload_illust resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_dont_upload_illust_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_dont_upload_illust_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_dont_upload_illust_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_dont_upload_illust_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_dont_upload_illust_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_dont_upload_illust_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_dont_upload_illust_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_dont_upload_illust_chara4))
                            .findFirst();
                }
                break;
            //ショップに遷移する時
            case 1715:
                // Line for moving to the shop, read from the system_to_shop resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_to_shop_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_to_shop_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_to_shop_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_to_shop_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_to_shop_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_to_shop_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_to_shop_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_to_shop_chara4))
                            .findFirst();
                }
                break;
            //レビュー
            case 1716:
                // Review line, read from the system_review resources.
                if (voiceChara == MainSetting.NONE) {
                    return;
                } else if (voiceChara == MainSetting.RANDOM) {
                    //ランダム
                    _rand = new Random().nextInt(2);
                    switch (_rand) {
                        case 0:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_review_chara1))
                                    .findFirst();
                            break;
                        case 1:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_review_chara2))
                                    .findFirst();
                            break;
                        case 2:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_review_chara3))
                                    .findFirst();
                            break;
                        default:
                            _voiceData = VariableClass.getRealm(context)
                                    .where(VoiceData.class)
                                    .equalTo("id", context.getResources()
                                            .getInteger(R.integer.system_review_chara4))
                                    .findFirst();
                            break;
                    }
                } else if (voiceChara == MainSetting.CHARA1) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_review_chara1))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA2) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_review_chara2))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA3) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_review_chara3))
                            .findFirst();
                } else if (voiceChara == MainSetting.CHARA4) {
                    _voiceData = VariableClass.getRealm(context)
                            .where(VoiceData.class)
                            .equalTo("id", context.getResources()
                                    .getInteger(R.integer.system_review_chara4))
                            .findFirst();
                }
                break;

        }
        // When there is no context, this logs and returns, and nothing is stopped or queued.
        if(context==null){
            VariableClass.logError("VoicePlayer systemVoicePlay context == null","ボイスプレイヤー"
                    ,context);
            return;
        }
        if (voiceChara!=MainSetting.NONE) {
            // Stops any playback, sets SYSTEM and takes volume from the current stream level, in
            // the same way as the timer path.
            stopPlayback(PlayState.ALL,this.getClass().getName() + ":systemVoicePlay");
            state = PlayState.SYSTEM;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int streamType = AudioManager.STREAM_MUSIC;
            int currVolume = 0;
            int maxVolume = 0;
            if (VariableClass.getVolumeRoute(context) == 1) {
                streamType = AudioManager.STREAM_ALARM;
            }
            currVolume = audioManager.getStreamVolume(streamType);
            maxVolume = audioManager.getStreamMaxVolume(streamType);
            volume = (float) currVolume / maxVolume;
            savedVolume = volume;

            // The single clip is queued and started. When it ends, onCompletion's default branch
            // stops playback for SYSTEM.
            queuePrimary.add(_voiceData);
            playQueue();
        }
    }

    /**
     * Starts sleep mode with the pattern saved in SoineSetting. Clearing dualFlag lets the session
     * continue into the breath phase after the talk.
     */
    public void playSoineTalk(Activity _activity) {
        Log.d("soineCheck=","soineTalkPlayDual");
        dualFlag=false;
        SoineSetting soineSetting =
                VariableClass.getRealm(context)
                        .where(SoineSetting.class)
                        .findFirst();
        startSoineTalk(_activity, soineSetting.readVoicePattern());
    }
    /**
     * Starts the opening talk of a sleep pattern: A on the primary at once and, for two
     * characters, B on the secondary 500 ms later. It resets the handshake flags, sets
     * per-character rates, works out the sleep volume from preferences, reports the longest clip
     * length to the listener and sets the starting gains. It needs an Activity for the preferences
     * and a SoinePattern row with the given id.
     */
    public void startSoineTalk(Activity _activity,int voicePattern) {
        Log.d("soineCheck=","startSoineTalkPlayDual");
        // isPrimary goes back to true, so A holds its own rates at the start of every session.
        isPrimary=true;
        sleepTalkDone =false;
        breathPending =false;
        fadeDone =false;
        nextPending =false;
        activity=_activity;
        // Stopping also empties the queues, so they are filled only after this call. state becomes
        // STOP here and is set to SLEEP_TALK on the next line.
        stopPlayback(PlayState.ALL,this.getClass().getName() + ":startSoineTalkPlayDual");
        state = PlayState.SLEEP_TALK;
        SoinePattern soinePattern =
                VariableClass.getRealm(context)
                        .where(SoinePattern.class)
                        .equalTo("patternId",voicePattern)
                        .findFirst();
        int charaA=0;
        int charaB=0;
        // readVoiceA and readVoiceB give the VoiceData ids of each character's talk clip, and
        // readHowMany gives the character count.
        charaA=soinePattern.readVoiceA();
        charaB=soinePattern.readVoiceB();
        dualCount=soinePattern.readHowMany();
        VoiceData _voiceData1=null;
        VoiceData _voiceData2=null;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //2人のパターンかどうかのチェック
        if(dualCount>1){
            // Two characters: A at full rate and B at volumeStep / maxVolumeBase = 0.333, with
            // both pans at (0 + 50) / 100 = 0.5.
            volumeRateA=1.0f;
            volumeRateB=(volumeStep/maxVolumeBase)*1.0f;
            panRateA=(panOffsetA+50f)/100f;
            panRateB=(panOffsetB+50f)/100f;
        }else{
            // One character: B's values are not heard, and breathPending and nextPending are true
            // so the primary alone starts the breath phase and reports the talk end.
            volumeRateA=1.0f;
            volumeRateB=1.0f;
            panRateA=0.5f;
            panRateB=0.5f;
            breathPending=true;
            nextPending=true;
        }
        // Picks which stream's maximum is used. The current index read below is replaced whenever
        // the saved sleep volume is not negative.
        int volumeRoute = VariableClass.getVolumeRoute(context);
        int currVolume = 0;
        int maxVolume = 0;
        if (volumeRoute == 1) {
            //音量選択
            currVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        } else {
            currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        // The sleep volume is a 0..100 preference with a default of 50. For example, a maximum of
        // 15 and a setting of 50 give (int)(15 * 0.5) = 7, so volume = 7 / 15 ≈ 0.467. A negative
        // value keeps the stream's current index.
        SharedPreferences preferences = activity.getApplication().getSharedPreferences(
                activity.getApplication().getString(R.string.shared_preferences_main_key), Activity.MODE_PRIVATE);
        int soineVolume = 0;
        soineVolume = preferences.getInt(
                activity.getApplication().getString(R.string.shared_preferences_soine_volume), 50);
        if (soineVolume >= 0) {
            currVolume = (int) (maxVolume * (((float) soineVolume) / 100f));
        }
        //音量選択ここまで・
        volume = (float) currVolume / maxVolume;
        // savedVolume equals volume at the start, so the fade step of savedVolume / duration
        // brings volume to zero in about duration steps.
        savedVolume = volume;

        // Elapsed time for the loop limit counts from here.
        startTime =System.currentTimeMillis();
        if(dualCount>1) {
            _voiceData1 = VariableClass.getRealm(context)
                    .where(VoiceData.class)
                    .equalTo("id", charaA)
                    .findFirst();
            _voiceData2 = VariableClass.getRealm(context)
                    .where(VoiceData.class)
                    .equalTo("id", charaB)
                    .findFirst();
            // B's talk clip is queued now, but it starts only through the delayed playQueueDual
            // call below.
            queueSecondary.add(_voiceData2);
            if (soineListener != null) {
                // getTime is treated as seconds. The listener gets the longer of the two clips in
                // milliseconds, for example 12 and 15 give 15000.
                int duration1 = _voiceData1.getTime() * 1000;
                int duration2 = _voiceData2.getTime() * 1000;
                if(duration1<duration2){
                    duration1=duration2;
                }
                soineListener.onSoineDuration(duration1);
            }
        }else{
            _voiceData1 = VariableClass.getRealm(context)
                    .where(VoiceData.class)
                    .equalTo("id", charaA)
                    .findFirst();
            if (soineListener != null) {
                soineListener.onSoineDuration(_voiceData1.getTime() * 1000);
            }
            volumeRateA=1.0f;
            panRateA=0.5f;
        }
        // Each gain defaults to 1.0, and both branches below overwrite all four.
        float volL=1.0f;
        float volR=1.0f;
        float volL2=1.0f;
        float volR2=1.0f;
        AudioManager audioManager2 = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //音量変更をMediaPlayerにさせず、必ずBGMと同じにする
        if (volumeRoute == 1) {
            //音量セット（0以上、MaxVolume以下で）
            int tgtVolume = (int) (audioManager2.getStreamMaxVolume(AudioManager.STREAM_ALARM) * volume);
            audioManager2.setStreamVolume(AudioManager.STREAM_ALARM, tgtVolume, 0);
            playerPrimary.setAudioStreamType(AudioManager.STREAM_ALARM);
            playerSecondary.setAudioStreamType(AudioManager.STREAM_ALARM);
            // On route 1 the alarm index carries the level, so the gains hold only rate and pan: A
            // gets 1.0 * 0.5 = 0.5 per side, and B gets 0.333 * 0.5 ≈ 0.167 per side.
            volL = 1f * volumeRateA * (1f - panRateA);
            volR = 1f * volumeRateA * panRateA;
            volL2 = volumeRateB * (1f - panRateB);
            volR2 = volumeRateB * panRateB;
            playerPrimary.setVolume(volL ,volR);
            playerSecondary.setVolume(volL2 ,volR2);
            Log.d("charaA_volume_rate=",String.valueOf(volumeRateA));
            Log.d("charaA_pan_rate=",String.valueOf(panRateA));
            Log.d("charaB_volume_rate=",String.valueOf(volumeRateB));
            Log.d("charaB_pan_rate=",String.valueOf(panRateB));
        } else {
            int maxVolume2 = audioManager2.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            playerPrimary.setAudioStreamType(AudioManager.STREAM_MUSIC);
            playerSecondary.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // On the music route volume also scales every gain. For example, a volume of 0.467
            // gives A about 0.233 per side and B about 0.078 per side.
            volL=1f*volume*volumeRateA*(1f-panRateA);
            volR=1f*volume*volumeRateA*panRateA;
            volL2=1f*volume*volumeRateB*(1f-panRateB);
            volR2=1f*volume*volumeRateB*panRateB;
            playerPrimary.setVolume(volL ,volR);
            playerSecondary.setVolume(volL2 ,volR2);
            Log.d("charaA_volume_rate=",String.valueOf(volumeRateA));
            Log.d("charaA_pan_rate=",String.valueOf(panRateA));
            Log.d("charaB_volume_rate=",String.valueOf(volumeRateB));
            Log.d("charaB_pan_rate=",String.valueOf(panRateB));
        }
        if(dualFlag) {
            //4つの音量の最大値を両方のプレイヤーに設定
            float maxVol = 0;
            if (volL > volR) {
                maxVol = volL;
            } else {
                maxVol = volR;
            }
            if (volL2 > maxVol) {
                maxVol = volL2;
            }
            if (volR2 > maxVol) {
                maxVol = volR2;
            }
            // With the two-character route 1 example, both players get 0.5 on both sides, so a
            // preview plays both characters at A's level with no pan.
            playerPrimary.setVolume(maxVol, maxVol);
            playerSecondary.setVolume(maxVol, maxVol);
        }
        Log.d("音量:MediaPlayer=", String.valueOf(volL) + "/" + String.valueOf(volR));
        Log.d("音量:MediaPlayerDual=", String.valueOf(volL2) + "/" + String.valueOf(volR2));

        // playQueue in SLEEP_TALK leaves the gains and stream types set above as they are.
        queuePrimary.add(_voiceData1);
        playQueue();
        // This test matches dualCount > 1. The runnable is kept in dualRunnable so that
        // playQueueDual can cancel it if B is started another way first.
        if (soinePattern.readHowMany() > 1) {
            dualHandler = new Handler();
            dualHandler.postDelayed(dualRunnable = new Runnable() {
                @Override
                public void run() {
                    playQueueDual();
                }
            }, 500);
        }
    }
    /**
     * Plays only the opening talk of a pattern. dualFlag makes startSoineTalk use the loudest gain
     * on both players, and it makes playSoineBreath stop once the talk ends instead of starting
     * the breath phase.
     */
    public void playSoinePattern(Activity _activity,SoinePattern soinePattern) {
        dualFlag=true;
        startSoineTalk(_activity,soinePattern.readPatternId());
    }

    /**
     * Builds an alarm queue of up to three voices, repeated alarm_loop_count times, and plays it.
     * When the queue ends in ALARM state, onCompletion calls the alarm listener once. A null
     * setting does nothing.
     */
    public void playAlarmVoice(AlarmSetting alarmSetting) {
        if (alarmSetting == null) {
            return;
        }
        stopPlayback(PlayState.ALL, this.getClass().getName() + ":alarmVoicePlay_voicePlayer");
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int streamType = AudioManager.STREAM_MUSIC;
        int currVolume = 0;
        int maxVolume = 0;
        // Both routes take volume from the alarm setting, and only the stream used for savedVolume
        // differs. For example, an index of 4 out of 8 gives savedVolume 0.5.
        if (VariableClass.getVolumeRoute(context)==1){
            volume=alarmSetting.getVolume();
            streamType=AudioManager.STREAM_ALARM;
        }else{
            volume=alarmSetting.getVolume();
            streamType=AudioManager.STREAM_MUSIC;
        }
        currVolume = audioManager.getStreamVolume(streamType);
        maxVolume = audioManager.getStreamMaxVolume(streamType);
        savedVolume = (float)currVolume / (float)maxVolume;
        state = PlayState.ALARM;
        VoiceData _voiceData1 = null;
        VoiceData _voiceData2 = null;
        VoiceData _voiceData3 = null;
        // Any random flag other than UNSET picks from the wakeupRandomFlag voices. ZERO takes all
        // of them, ONE keeps categories 1001, 2001 and 3001, TWO keeps 1002, 2002 and 3002, and so
        // on up to FOUR.
        if (alarmSetting.getVoiceRandomFlag()!=AlarmSetting.UNSET) {
            RealmResults<VoiceData> voices = null;
            if(alarmSetting.getVoiceRandomFlag()==AlarmSetting.ZERO){
                voices = VariableClass.getRealm(context)
                        .where(VoiceData.class)
                        .equalTo("wakeupRandomFlag", true)
                        .findAll();
            }else if(alarmSetting.getVoiceRandomFlag()==AlarmSetting.ONE){
                voices = VariableClass.getRealm(context)
                        .where(VoiceData.class)
                        .equalTo("wakeupRandomFlag", true)
                        .findAll()
                        .where()
                        .equalTo("categoryID", 1001)
                        .or()
                        .equalTo("categoryID", 2001)
                        .or()
                        .equalTo("categoryID", 3001)
                        .findAll();
            }else if(alarmSetting.getVoiceRandomFlag()==AlarmSetting.TWO){
                voices = VariableClass.getRealm(context)
                        .where(VoiceData.class)
                        .equalTo("wakeupRandomFlag", true)
                        .findAll()
                        .where()
                        .equalTo("categoryID", 1002)
                        .or()
                        .equalTo("categoryID", 2002)
                        .or()
                        .equalTo("categoryID", 3002)
                        .findAll();
            }else if(alarmSetting.getVoiceRandomFlag()==AlarmSetting.THREE){
                voices = VariableClass.getRealm(context)
                        .where(VoiceData.class)
                        .equalTo("wakeupRandomFlag", true)
                        .findAll()
                        .where()
                        .equalTo("categoryID", 1003)
                        .or()
                        .equalTo("categoryID", 2003)
                        .or()
                        .equalTo("categoryID", 3003)
                        .findAll();
            }else if(alarmSetting.getVoiceRandomFlag()==AlarmSetting.FOUR){
                voices = VariableClass.getRealm(context)
                        .where(VoiceData.class)
                        .equalTo("wakeupRandomFlag", true)
                        .findAll()
                        .where()
                        .equalTo("categoryID", 1004)
                        .or()
                        .equalTo("categoryID", 2004)
                        .or()
                        .equalTo("categoryID", 3004)
                        .findAll();
            }
        //未解放のカテゴリを除外
            if(VariableClass.isRecheckCompleted(context, 0)==false) {
                voices = voices.where().notEqualTo("categoryID", 2001).and()
                        .notEqualTo("categoryID", 2002).findAll();
            }
            if(VariableClass.isRecheckCompleted(context, 1)==false) {
                voices = voices.where().notEqualTo("categoryID", 3001).and()
                        .notEqualTo("categoryID", 3002).findAll();
            }
            // copyFromRealm returns detached objects in a plain list, so entries can be removed
            // without touching the stored rows.
            List<VoiceData> voiceList = VariableClass.getRealm(context)
                    .copyFromRealm(voices);
            // If no candidate is left, all three voices fall back to the first VoiceData row.
            if (voiceList == null || voiceList.size()<=0) {
                _voiceData1 = VariableClass.getRealm(context)
                        .where(VoiceData.class)
                        .findFirst();
                _voiceData2 = VariableClass.getRealm(context)
                        .where(VoiceData.class)
                        .findFirst();
                _voiceData3 = VariableClass.getRealm(context)
                        .where(VoiceData.class)
                        .findFirst();
            }else{
                Random rand = new Random();
                int _index=0;
                // Each pick is removed while others remain, so the voices differ where they can.
                _index = rand.nextInt(voiceList.size());
                _voiceData1 = voiceList.get(_index);
                if (voiceList.size() > 1) voiceList.remove(_index);
                // Three or more candidates give three different voices. Two candidates give a
                // third pick that repeats the second, as in the timer path.
                _index = rand.nextInt(voiceList.size());
                _voiceData2 = voiceList.get(_index);
                if (voiceList.size() > 1) voiceList.remove(_index);
                _index = rand.nextInt(voiceList.size());
                _voiceData3 = voiceList.get(_index);
                voiceList.remove(_index);
            }
        }else{
            // Fixed mode: each saved id must match a VoiceData row, because the loop below reads
            // getId on all three.
            _voiceData1 = VariableClass.getRealm(context)
                    .where(VoiceData.class)
                    .equalTo("id", alarmSetting.getVoice1No())
                    .findFirst();
            _voiceData2 = VariableClass.getRealm(context)
                    .where(VoiceData.class)
                    .equalTo("id", alarmSetting.getVoice2No())
                    .findFirst();
            _voiceData3 = VariableClass.getRealm(context)
                    .where(VoiceData.class)
                    .equalTo("id", alarmSetting.getVoice3No())
                    .findFirst();
        }
        // Each pass appends voice1, then voice2 only if voice1 was added, then voice3 only if
        // voice2 was; each is added only when isLessThan1000 returns false for its id. For
        // example, a loop count of 3 with all accepted gives 1,2,3,1,2,3,1,2,3, and if voice2 is
        // rejected it gives 1,1,1.
        for(int i=0;i<context.getResources().getInteger(R.integer.alarm_loop_count);i++) {
            if (!VariableClass.isLessThan1000(_voiceData1.getId())) {
                queuePrimary.add(_voiceData1);
                if (!VariableClass.isLessThan1000(_voiceData2.getId())) {
                    queuePrimary.add(_voiceData2);
                    if (!VariableClass.isLessThan1000(_voiceData3.getId())) {
                        queuePrimary.add(_voiceData3);
                    }
                }
            }
        }
        // If voice1 was rejected, the queue is empty, playQueue does nothing, and neither a
        // completion nor the alarm callback follows.
        playQueue();
    }

    /**
     * Previews one clip at the current stream level in TRIAL state. When it ends, onCompletion
     * stops playback. Without a context, the volume from the previous playback is used.
     */
    public void playTrial(VoiceData voiceData) {
        stopPlayback(PlayState.ALL, this.getClass().getName() + ":trialPlay");
        state = PlayState.TRIAL;
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int streamType = AudioManager.STREAM_MUSIC;
            int currVolume = 0;
            int maxVolume = 0;
            if (VariableClass.getVolumeRoute(context) == 1) {
                streamType = AudioManager.STREAM_ALARM;
            }
            currVolume = audioManager.getStreamVolume(streamType);
            maxVolume = audioManager.getStreamMaxVolume(streamType);
            volume = (float) currVolume / maxVolume;
            savedVolume = volume;
        }
        if(queuePrimary!=null) {
            queuePrimary.add(voiceData);
        }
        playQueue();
    }
    /**
     * Previews one clip at a given level and arranges for the next stopPlayback to put the level
     * back. savedVolume keeps the stream's level from before the trial.
     */
    public void playTrialWithVolume(VoiceData voiceData,float _volume) {
        stopPlayback(PlayState.ALL, this.getClass().getName() + "trialPlayVolume");
        state = PlayState.TRIAL;
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int streamType = AudioManager.STREAM_MUSIC;
            int currVolume = 0;
            int maxVolume = 0;
            if (VariableClass.getVolumeRoute(context) == 1) {
                streamType = AudioManager.STREAM_ALARM;
            }
            currVolume = audioManager.getStreamVolume(streamType);
            maxVolume = audioManager.getStreamMaxVolume(streamType);
            volume = _volume;
            savedVolume = (float)currVolume / (float)maxVolume;
        }
        queuePrimary.add(voiceData);
        playQueue();
        // Set only after playQueue, so the stopPlayback at the top of this method does not restore
        // anything; the next stop does. For example, on route 1 an index of 4 out of 8 with
        // _volume 1.0 plays at index 8 and goes back to 4.
        restoreVolume=true;
    }

    /**
     * Stops both players and empties both queues when _playState is ALL or equals the current
     * state; any other value does nothing. It does not cancel the breath, fade or turnover
     * callbacks, and clearQueues removes the first two of those.
     */
    public void stopPlayback(PlayState _playState,String from) {
        if (playerPrimary != null) {
            // Completion handlers pass their own mode here, so a stop meant for a mode that has
            // ended is ignored once another mode has started.
            if (_playState==PlayState.ALL||_playState==state) {
                state = PlayState.STOP;
                // Pauses only a player that is playing. reset then returns both players to idle
                // whatever their state.
                if (playerPrimary.isPlaying()) {
                    playerPrimary.pause();
                }
                playerPrimary.reset();
                if (playerSecondary.isPlaying()) {
                    playerSecondary.pause();
                }
                playerSecondary.reset();
                queuePrimary.clear();
                queueSecondary.clear();
                // Restores the level from before the trial. Route 1 sets the alarm index from
                // savedVolume and uses full gains; the music route sets the gains to savedVolume.
                if (restoreVolume) {
                    volume = savedVolume;
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    //音量変更をMediaPlayerにさせず、必ずBGMと同じにする
                    if (VariableClass.getVolumeRoute(context) == 1) {
                        playerPrimary.setAudioStreamType(AudioManager.STREAM_ALARM);
                        playerSecondary.setAudioStreamType(AudioManager.STREAM_ALARM);
                        //音量セット（0以上、MaxVolume以下で）
                        int tgtVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * savedVolume);
                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, tgtVolume, 0);
                        playerPrimary.setVolume(1f, 1f);
                        playerSecondary.setVolume(1f, 1f);
                    } else {
                        playerPrimary.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        playerSecondary.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        playerPrimary.setVolume(savedVolume, savedVolume);
                        playerSecondary.setVolume(savedVolume, savedVolume);
                    }
                }

                restoreVolume=false;
                VariableClass.noOp();
            }
        }
    }

    public void setAlarmListener(AlarmListener listener) {
        alarmListener = listener;
    }
    public void setHomeListener(HomeListener listener) {
        homeListener = listener;
    }

    public void setSoineListener(SoineListener listener) {
        soineListener = listener;
    }

    /**
     * Full stop used from outside and by finalize. It cancels the pending fade and delayed breath
     * callbacks and then stops every mode. Without override, TIMER and ALARM playback is left
     * running.
     */
    public void clearQueues(boolean override) {
        Log.d("soineCheck=","allClear");

        if (override||(state!=PlayState.TIMER&&state!=PlayState.ALARM)) {
            if (fadeHandler != null) {
                if (fadeRunnable != null) {
                    fadeHandler.removeCallbacks(fadeRunnable);
                    fadeRunnable = null;
                }
                fadeHandler = null;
            }
            if (breathHandler != null) {
                if (breathRunnable != null) {
                    breathHandler.removeCallbacks(breathRunnable);
                    breathRunnable = null;
                }
                breathHandler = null;
            }
            // ALL matches any state, so this stops whatever is active after both callbacks are
            // gone.
            stopPlayback(PlayState.ALL,this.getClass().getName() + ":allClear");
            if (queuePrimary != null) {
                queuePrimary.clear();
            }
            if (queueSecondary != null) {
                queueSecondary.clear();
            }
        }
    }

    /**
     * Starts the breath phase after both talks end. It stops the talk, tells the listener, sets
     * SLEEP_LOOP and starts each character's breath sequence, with two characters staggered by
     * breathDelay.
     */
    public void playSoineBreath() {
        Log.d("soineCheck=","soineBreathPlayDual");
        stopPlayback(PlayState.ALL,this.getClass().getName() + ":soineBreathPlayDual");
        // A pattern preview ends here. Playback is already stopped, the flag is cleared, and no
        // listener call or breath follows.
        if(dualFlag){
            dualFlag=false;
            return;
        }
        if(soineListener!=null) {
            soineListener.onSoineBreathStart();
        }
        // Set after stopPlayback, which left STOP, so later completions take the loop branches.
        state = PlayState.SLEEP_LOOP;
        if(dualCount>1){
            //AとBのどちらかをランダムに選び、遅れて再生させる
            breathHandler = new Handler();
            int _rand=0;
            // A coin flip decides which character waits 8000 ms; the other starts at once.
            _rand=new Random().nextInt(2);
            if(_rand==0){
                Log.d("soundCheck", "キャラAが無音時間");
                breathHandler.postDelayed(breathRunnable = new Runnable() {
                    @Override
                    public void run() {
                        playSoineVoice(0);
                        Log.d("soundCheck", "キャラAの寝言が遅れて開始");
                    }
                }, breathDelay);
                playSoineVoice(1);
            }else{
                Log.d("soundCheck", "キャラBが無音時間");
                playSoineVoice(0);
                breathHandler.postDelayed(breathRunnable = new Runnable() {
                    @Override
                    public void run() {
                        playSoineVoice(1);
                        Log.d("soundCheck", "キャラBの寝言が遅れて開始");
                    }
                }, breathDelay);
            }
        }else{
            Log.d("soundCheck", "キャラがソロ寝息");
            playSoineVoice(0);
        }
    }

    /**
     * Queues one breath clip and, if that character's sleep-talk setting is on, one talk clip,
     * each picked at random from an id list, and then starts that character's queue. A value of 0
     * means A on the primary; any other value means B on the secondary.
     */
    public void playSoineVoice(int soineChara) {
        Log.d("soineCheck=","soinePlay");
        SoineSetting sleepSetting =
                VariableClass.getRealm(context)
                        .where(SoineSetting.class)
                        .findFirst();
        // Uses the pattern saved in SoineSetting, not the id that was passed to startSoineTalk.
        int voicePattern=sleepSetting.readVoicePattern();
        SoinePattern soinePattern =
                VariableClass.getRealm(context)
                        .where(SoinePattern.class)
                        .equalTo("patternId",voicePattern)
                        .findFirst();
        SoineVoicePattern _soineVoicePattern1=null;
        SoineVoicePattern _soineVoicePattern2=null;
        // Character 0 draws from A's breath and talk patterns; any other value draws from B's.
        if(soineChara==0){
            _soineVoicePattern1 =
                    VariableClass.getRealm(context)
                            .where(SoineVoicePattern.class)
                            .equalTo("patternId",soinePattern.readSleepBreathA())
                            .findFirst();
            _soineVoicePattern2 = VariableClass.getRealm(context)
                    .where(SoineVoicePattern.class)
                    .equalTo("patternId", soinePattern.readSleepTalkA())
                    .findFirst();
        }else{
            _soineVoicePattern1 =
                    VariableClass.getRealm(context)
                            .where(SoineVoicePattern.class)
                            .equalTo("patternId",soinePattern.readSleepBreathB())
                            .findFirst();
            _soineVoicePattern2 = VariableClass.getRealm(context)
                    .where(SoineVoicePattern.class)
                    .equalTo("patternId", soinePattern.readSleepTalkB())
                    .findFirst();
        }
        // Each pattern's content is split on '-' into id strings. One string is drawn at random
        // from each list and parsed with Integer.parseInt, so every entry must be a decimal int
        // that names a VoiceData row.
        List<String> voiceID1 = VariableClass.splitString(_soineVoicePattern1.readContent(),"-");
        List<String> voiceID2 = VariableClass.splitString(_soineVoicePattern2.readContent(),"-");
        Random rand=new Random();
        int _index1 = rand.nextInt(voiceID1.size());
        int _index2 = rand.nextInt(voiceID2.size());
        VoiceData _voiceData1= VariableClass.getRealm(context)
                .where(VoiceData.class)
                .equalTo("id", Integer.parseInt(voiceID1.get(_index1)))
                .findFirst();
        VoiceData _voiceData2= VariableClass.getRealm(context)
                .where(VoiceData.class)
                .equalTo("id", Integer.parseInt(voiceID2.get(_index2)))
                .findFirst();
        // Completion drives the loop. When A's onCompletion or B's listener sees an empty queue in
        // SLEEP_LOOP, it calls back here until the time limit is reached.
        if (soineChara == 0) {
            queuePrimary.add(_voiceData1);
            if (sleepSetting.readNegotoA()) {
                queuePrimary.add(_voiceData2);
            }
            playQueue();
        } else {
            // B's clips go into the secondary queue, and playQueueDual starts them at once and
            // cancels any delayed start still pending.
            queueSecondary.add(_voiceData1);
            if (sleepSetting.readNegotoB()) {
                queueSecondary.add(_voiceData2);
            }
            playQueueDual();
        }
    }
    /**
     * Works like playTrial but in HOME state, so the end of the clip calls the home listener once
     * instead of stopping playback.
     */
    public void playTrialHomeTap(VoiceData voiceData) {
        stopPlayback(PlayState.ALL, this.getClass().getName() + ":trialHomeTapPlay");
        state = PlayState.HOME;
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int streamType = AudioManager.STREAM_MUSIC;
            int currVolume = 0;
            int maxVolume = 0;
            if (VariableClass.getVolumeRoute(context) == 1) {
                streamType = AudioManager.STREAM_ALARM;
            }
            currVolume = audioManager.getStreamVolume(streamType);
            maxVolume = audioManager.getStreamMaxVolume(streamType);
            volume = (float) currVolume / maxVolume;
            savedVolume = volume;
        }
        if(queuePrimary != null) {
            queuePrimary.add(voiceData);
        }
        playQueue();
    }
    /**
     * Swaps which character is loud, and where each one sits, by moving both players' volume and
     * pan a tenth of the way on each Timer tick. Each call flips isPrimary. Flipping to true
     * animates from the swapped rates back to each character's own rates; flipping to false
     * animates from their own rates to the swapped ones. The tick runs on the Timer's thread and
     * cancels itself after ten steps.
     */
    public void changeTurnOverVolumePan() {
        Log.d("soineCheck=","changeTurnOverVolumePan");
        isPrimary = !isPrimary;
        turnOverStep=0;
        // Each value starts at the opposite of its target, so ten tenth-steps land on the target.
        // For example, A's volume goes from 0.333 to 1.0 in steps of about 0.0667.
        if(isPrimary){
            currentVolumeA=volumeRateB;
            currentVolumeB=volumeRateA;
            currentPanA=panRateB;
            currentPanB=panRateA;
        }else{
            currentVolumeA=volumeRateA;
            currentVolumeB=volumeRateB;
            currentPanA=panRateA;
            currentPanB=panRateB;
        }
        // A running turnover is cancelled first, so a second call restarts from the full starting
        // values of the new direction, not from where the old one stopped.
        if (turnOverTimer != null) {
            turnOverTimer.cancel();
            turnOverTimer = null;
        }
        turnOverTimer = new Timer();
        // Zero delay, so the first tick runs at once and the gains start moving immediately.
        turnOverTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                turnOverStep++;
                // The route is read on every tick, so a route change during a turnover takes
                // effect at the next tick.
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                //音量変更をMediaPlayerにさせず、必ずBGMと同じにする
                int volumeRoute = VariableClass.getVolumeRoute(context);
                if(isPrimary) {
                    //線形補完で音量を時間まで徐々に変化
                    currentVolumeA = currentVolumeA + ((volumeRateA-volumeRateB) / 10.0f);
                    currentPanA = currentPanA + ((panRateA-panRateB) / 10.0f);
                    currentVolumeB = currentVolumeB + ((volumeRateB - volumeRateA) / 10.0f);
                    currentPanB = currentPanB + ((panRateB - panRateA) / 10.0f);
                    // Repeated float additions can drift, so on the tenth tick the values are set
                    // exactly to the targets.
                    if(10f<=turnOverStep){
                        currentVolumeA=volumeRateA;
                        currentPanA=panRateA;
                        currentVolumeB=volumeRateB;
                        currentPanB=panRateB;
                    }
                    // Route 1 also rewrites the alarm index from volume on every tick, and the
                    // gains carry only rate and pan.
                    if (volumeRoute == 1) {
                        //音量セット（0以上、MaxVolume以下で）
                        int tgtVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * volume);
                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, tgtVolume, 0);
                        playerPrimary.setAudioStreamType(AudioManager.STREAM_ALARM);
                        playerSecondary.setAudioStreamType(AudioManager.STREAM_ALARM);
                        playerPrimary.setVolume(1f * currentVolumeA * (1f - currentPanA),
                                1f * currentVolumeA * currentPanA);
                        playerSecondary.setVolume(1f * currentVolumeB * (1f - currentPanB),
                                1f * currentVolumeB * currentPanB);
                    } else {
                        playerPrimary.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        playerSecondary.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        playerPrimary.setVolume(volume * currentVolumeA * (1f - currentPanA),
                                volume * currentVolumeA * currentPanA);
                        playerSecondary.setVolume(volume * currentVolumeB * (1f - currentPanB),
                                volume * currentVolumeB * currentPanB);
                    }
                    // The task cancels its own Timer after the tenth tick and clears the field, so
                    // a later call starts a fresh Timer.
                    if (turnOverStep>=10f) {
                        if (turnOverTimer != null) {
                            turnOverTimer.cancel();
                            turnOverTimer=null;
                        }
                    }
                }else{
                //線形補完で音量を時間まで徐々に変化
                currentVolumeA = currentVolumeA + ((volumeRateB-volumeRateA) / 10.0f);
                currentPanA = currentPanA + ((panRateB-panRateA) / 10.0f);
                currentVolumeB = currentVolumeB + ((volumeRateA - volumeRateB) / 10.0f);
                currentPanB = currentPanB + ((panRateA - panRateB) / 10.0f);
                // In this direction A ends at B's rates and B ends at A's rates.
                if(10f<=turnOverStep){
                    currentVolumeA=volumeRateB;
                    currentPanA=panRateB;
                    currentVolumeB=volumeRateA;
                    currentPanB=panRateA;
                }
                // The route handling is the same as in the other direction; only the targets
                // differ.
                if (volumeRoute == 1) {
                    //音量セット（0以上、MaxVolume以下で）
                    int tgtVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * volume);
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, tgtVolume, 0);
                    playerPrimary.setAudioStreamType(AudioManager.STREAM_ALARM);
                    playerSecondary.setAudioStreamType(AudioManager.STREAM_ALARM);
                    playerPrimary.setVolume(1f * currentVolumeA * (1f - currentPanA),
                            1f * currentVolumeA * currentPanA);
                    playerSecondary.setVolume(1f * currentVolumeB * (1f - currentPanB),
                            1f * currentVolumeB * currentPanB);
                } else {
                    playerPrimary.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    playerSecondary.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    playerPrimary.setVolume(volume * currentVolumeA * (1f - currentPanA),
                            volume * currentVolumeA * currentPanA);
                    playerSecondary.setVolume(volume * currentVolumeB * (1f - currentPanB),
                            volume * currentVolumeB * currentPanB);
                }
                if (turnOverStep>=10f) {
                    if (turnOverTimer != null) {
                        turnOverTimer.cancel();
                        turnOverTimer=null;
                    }
                }
                }
            }
        }, 0, timerPeriod);
    }
    /**
     * Jumps straight to the end of the current turnover direction and cancels its Timer. With
     * isPrimary each character gets its own rates; otherwise each gets the swapped ones. The gains
     * follow the same route rule as the ticks.
     */
    public void endTurnOverVolumePan() {
        Log.d("soineCheck=","changeTurnOverVolumePanEnd");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volumeRoute = VariableClass.getVolumeRoute(context);
        if (isPrimary) {
            currentVolumeA = volumeRateA;
            currentVolumeB = volumeRateB;
            currentPanA = panRateA;
            currentPanB = panRateB;
            if (volumeRoute == 1) {
                //音量セット（0以上、MaxVolume以下で）
                int tgtVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * volume);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, tgtVolume, 0);
                playerPrimary.setAudioStreamType(AudioManager.STREAM_ALARM);
                playerSecondary.setAudioStreamType(AudioManager.STREAM_ALARM);
                playerPrimary.setVolume(1f * currentVolumeA * (1f - currentPanA),
                        1f * currentVolumeA * currentPanA);
                playerSecondary.setVolume(1f * currentVolumeB * (1f - currentPanB),
                        1f * currentVolumeB * currentPanB);
            } else {
                playerPrimary.setAudioStreamType(AudioManager.STREAM_MUSIC);
                playerSecondary.setAudioStreamType(AudioManager.STREAM_MUSIC);
                playerPrimary.setVolume(volume * currentVolumeA * (1f - currentPanA),
                        volume * currentVolumeA * currentPanA);
                playerSecondary.setVolume(volume * currentVolumeB * (1f - currentPanB),
                        volume * currentVolumeB * currentPanB);
            }
        }else{
            // Swapped end point, matching where the false-direction ticks finish.
            currentVolumeA = volumeRateB;
            currentVolumeB = volumeRateA;
            currentPanA = panRateB;
            currentPanB = panRateA;
        if (volumeRoute == 1) {
            //音量セット（0以上、MaxVolume以下で）
            int tgtVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * volume);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, tgtVolume, 0);
            playerPrimary.setAudioStreamType(AudioManager.STREAM_ALARM);
            playerSecondary.setAudioStreamType(AudioManager.STREAM_ALARM);
            playerPrimary.setVolume(1f * currentVolumeA * (1f - currentPanA),
                    1f * currentVolumeA * currentPanA);
            playerSecondary.setVolume(1f * currentVolumeB * (1f - currentPanB),
                    1f * currentVolumeB * currentPanB);
        }else{
            playerPrimary.setAudioStreamType(AudioManager.STREAM_MUSIC);
            playerSecondary.setAudioStreamType(AudioManager.STREAM_MUSIC);
            playerPrimary.setVolume(volume * currentVolumeA * (1f - currentPanA),volume * currentVolumeA * currentPanA);
            playerSecondary.setVolume(volume * currentVolumeB * (1f - currentPanB),volume * currentVolumeB * currentPanB);
        }
    }
        // Cancelled after the final gains are set, so a tick that is already running can still
        // write its step before the Timer stops.
        if (turnOverTimer != null) {
            turnOverTimer.cancel();
            turnOverTimer = null;
        }
    }
    /**
     * True when A holds its own rates. startSoineTalk sets it to true, and each
     * changeTurnOverVolumePan call flips it.
     */
    public boolean isPrimary(){
        return isPrimary;
    }

    /**
     * Runs clearQueues with override when the object is collected, so timer and alarm playback are
     * stopped at that point too.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        clearQueues(true);
    }

    /**
     * Called when a primary clip ends. It drops the head and plays the next clip if there is one.
     * When the queue is empty it acts on state: it hands over to the breath phase, continues or
     * ends the breath loop, notifies the alarm or home listener, or stops.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        //シングル
        Log.d("soineCheck=","onCompletion");
        if (queuePrimary != null && queuePrimary.size() > 0) {
            queuePrimary.remove(0);
            if (queuePrimary.size() > 0) {
                playQueue();
            }else {
                // A's talk is over. If B is already done, or there is no B, the breath phase
                // starts now; otherwise B's listener starts it when it finds sleepTalkDone set.
                if(state==PlayState.SLEEP_TALK) {
                    if (breathPending) {
                        //寝言再生終わりかつ、ブレスが待機状態なら、ブレスの準備
                        playSoineBreath();
                    }
                    sleepTalkDone=true;
                }else if(state==PlayState.SLEEP_LOOP) {
                    long currentTime = System.currentTimeMillis();
                    // Once the time limit has passed, A switches to a looping breath and starts
                    // the fade; before then it queues another breath round.
                    if (context.getResources().getInteger(R.integer.soine_end_time_minutes) * 60 * 1000 <
                            currentTime - startTime) {
                        Log.d("soundCheck", "指定時間以上再生されたので、就寝（終了）モードに入ります。");
                        if(soineListener!=null) {
                            soineListener.onSoineLoopEnd();
                        }
                            // Needs at least one VoiceData with soineBreath set, because the
                            // random index needs a positive bound.
                            RealmResults<VoiceData> voices =
                                    VariableClass.getRealm(context)
                                            .where(VoiceData.class)
                                            .equalTo("soineBreath", true)
                                            .findAll();
                            VoiceData _voiceData = voices.get(new Random().nextInt(voices.size()));
                            playLoopVoice(_voiceData);
                            // The same resource is both the delay between fade steps and the
                            // divisor of the step, so the fade takes about duration steps of
                            // duration ms each. For example, 100 gives 100 steps of savedVolume /
                            // 100, about 10 s in all.
                            final int duration = context.getResources().getInteger(R.integer.soine_end_fadeout_repeat_milliseconds_time);
                            fadeRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    float step = savedVolume/
                                            ((float) context.getResources().getInteger(R.integer.soine_end_fadeout_repeat_milliseconds_time));
                                    volume = volume - step;
                                    // Clamped so that the last step gives exactly 0 and the check
                                    // below ends the fade.
                                    if (volume < 0) {
                                        volume = 0;
                                    }
                                    if (volume <= 0) {
                                        //フェードアウト完了
                                        if (fadeHandler != null) {
                                            stopPlayback(PlayState.ALL,this.getClass().getName() + ":onCompletion");
                                            if (fadeRunnable != null) {
                                                fadeHandler.removeCallbacks(fadeRunnable);
                                                fadeRunnable = null;
                                            }
                                            fadeHandler = null;
                                        }
                                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                        // With route 1 the fade is carried by the alarm stream
                                        // index, which moves in whole steps. For example, a max of
                                        // 7 and volume 0.45 give index 3. Playback has stopped, so
                                        // the index goes back to the savedVolume level. The player
                                        // gains stay at the fixed A and B rates.
                                        if (VariableClass.getVolumeRoute(context) == 1) {
                                            //音量セット（0以上、MaxVolume以下で）
                                            int tgtVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * savedVolume);
                                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, tgtVolume, 0);
                                            playerPrimary.setAudioStreamType(AudioManager.STREAM_ALARM);
                                            playerSecondary.setAudioStreamType(AudioManager.STREAM_ALARM);
                                            playerPrimary.setVolume(1f * volumeRateA * (1f - panRateA),
                                                    1f * volumeRateA * panRateA);
                                            playerSecondary.setVolume(1f * volumeRateB * (1f - panRateB),
                                                    1f * volumeRateB * panRateB);
                                        } else {
                                            playerPrimary.setVolume(volume * volumeRateA*(1f - panRateA),
                                                    volume * volumeRateA*panRateA);
                                            playerSecondary.setVolume(volume * volumeRateB*(1f - panRateB),
                                                    volume * volumeRateB*panRateB);
                                        }
                                        fadeDone = true;
                                        // The secondary already switched to looping breath, or the
                                        // pattern has one character, so the talk end is reported
                                        // from here.
                                        if (nextPending) {
                                            // state is STOP after the earlier stop, so this call
                                            // matches it and resets both players again before the
                                            // listener is told.
                                            stopPlayback(state,this.getClass().getName() + ":onCompletion2");
                                            if (soineListener != null) {
                                                soineListener.onSoineTalkEnd();
                                            }
                                        }
                                    } else {
                                        //フェードアウト
                                        //音量変更をMediaPlayerにさせず、必ずBGMと同じにする
                                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                        // Route 1 lowers the alarm index on each step while the
                                        // player gains stay at the fixed rates.
                                        if (VariableClass.getVolumeRoute(context) == 1) {
                                            //音量セット（0以上、MaxVolume以下で）
                                            int tgtVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * volume);
                                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, tgtVolume, 0);
                                            playerPrimary.setAudioStreamType(AudioManager.STREAM_ALARM);
                                            playerSecondary.setAudioStreamType(AudioManager.STREAM_ALARM);
                                            playerPrimary.setVolume(1f * volumeRateA * (1f - panRateA),
                                                    1f * volumeRateA * panRateA);
                                            playerSecondary.setVolume(1f * volumeRateB * (1f - panRateB),
                                                    1f * volumeRateB * panRateB);
                                        } else {
                                            // On the music route both players' gains are scaled by
                                            // volume, so B's breath fades together with A's.
                                            playerPrimary.setVolume(volume * volumeRateA*(1f - panRateA),
                                                    volume * volumeRateA*panRateA);
                                            playerSecondary.setVolume(volume * volumeRateB*(1f - panRateB),
                                                    volume * volumeRateB*panRateB);
                                        }
                                        // Reschedules itself. The chain ends only when volume
                                        // reaches 0 or clearQueues removes the callback.
                                        fadeHandler.postDelayed(fadeRunnable, duration);
                                    }
                                }
                            };

                            // The no-argument Handler is bound to the thread running this
                            // callback, and the first fade step comes one interval after the loop
                            // starts.
                            fadeHandler = new Handler();
                            fadeHandler.postDelayed(fadeRunnable, duration);
                    }else{
                        // Before the limit, A plays another round of breath and, if enabled, sleep
                        // talk.
                        playSoineVoice(0);
                    }
                }else if(state==PlayState.ALARM) {
                    // The listener is used once and cleared. state stays ALARM until the next
                    // stop.
                    if(alarmListener!=null) {
                        alarmListener.onAlarmFinished();
                        alarmListener =null;
                    }
                }else if(state==PlayState.HOME) {
                    // Same single-use pattern as the alarm listener. state stays HOME after the
                    // call.
                    if(homeListener!=null) {
                        homeListener.onHomeVoiceFinished();
                        homeListener =null;
                    }
                }else {
                    // TIMER, SYSTEM, TRIAL and any other state end here. stopPlayback matches the
                    // current state and resets both players.
                    stopPlayback(state,this.getClass().getName() + ":onCompletion3");
                }
            }
        }
    }
  }
