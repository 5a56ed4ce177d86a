/*
 * Feeds a ListView with every AlarmSetting stored in Realm, sorted by id ascending, and lets each
 * row's switch turn its alarm on or off. The constructor and reload query the shared Realm handle
 * from VariableClass and keep the results in alarms. getCount, getItem, getItemId, getView and the
 * switch callbacks all read that same list. addDefaultAlarm reads the bundled default-settings CSV
 * asset and builds one new alarm at the current hour and minute inside a Realm transaction. It
 * then commits, asks VariableClass to schedule the alarm and refreshes the list. The context is
 * cast to Activity in getView, so it must be one.
 */
package jp.dranonex.gridmanalarm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import io.realm.RealmResults;
import io.realm.Sort;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import jp.dranonex.gridmanalarm.model.AlarmSetting;
import jp.dranonex.gridmanalarm.etc.VariableClass;

public class AlarmListAdapter extends BaseAdapter{

    public AlarmListAdapter( Context context, int rowLayoutId, ListView listView )
    {
        this.context = null;
        this.alarms = null;
        this.rowLayoutId = 0;
        this.listView = null;

        // The shared Realm handle is requested with the caller's context before any field depends
        // on it; the query below then reaches it again through this.context.
        VariableClass.getRealm( context );

        this.context = context;

        this.rowLayoutId = rowLayoutId;

        this.listView = listView;

        //ローカルのrealmデータベースの参照を得る、データ群を読み込む
        this.alarms = VariableClass.getRealm( this.context ).where( AlarmSetting.class ).findAll();

        //order by id Asc
        this.alarms = this.alarms.sort( "id", Sort.ASCENDING );
    }

    //現在有効なアラームにデフォルトアラーム一つを追加する
    public void addDefaultAlarm()
    {
        //IDのインクリメンタル用のカウンタ変数を取得する
        SharedPreferences sharedPreferences = context.getSharedPreferences( this.context.getString( R.string.shared_preferences_main_key ), Context.MODE_PRIVATE);
        // The counter defaults to 4 when the preference has never been written. It is appended to
        // the default name so that successive additions get distinct names, and it is saved back
        // only after the CSV has been read without an exception.
        int addAlarmCounter = sharedPreferences.getInt( this.context.getString( R.string.shared_preferences_add_alarm_counter ), 4 );

        //現在の時間から得られる、年月日のデータ
        Calendar calendar = Calendar.getInstance();

        // An already open transaction is joined instead of starting a second one, which Realm
        // rejects; either way, the commit or cancel further down closes it.
        if ( !VariableClass.getRealm( this.context ).isInTransaction() )
        {
            VariableClass.getRealm( this.context ).beginTransaction();
        }

        BufferedReader fileReader = null;
        String textLine = null;

        List< List< String > > defaultAlarmData = new ArrayList< List< String > >();

        Resources resources = this.context.getResources();
        resources.getAssets();

        //アラームのデフォルトデータリストを取得する
        try
        {
            // The asset name comes from a string resource. A failure to open or read jumps to the
            // catch below, which only logs, so defaultAlarmData keeps whatever rows were parsed
            // before the failure.
            fileReader = new BufferedReader( new InputStreamReader( resources.getAssets().open( resources.getString(R.string.alarmSettingDefaultCSV_name) ) ) );

            int lineIndex = 0;
            // lineIndex counts every line read, including the two header lines, so data rows start
            // at index 2.
            while ( ( textLine = fileReader.readLine() ) != null)
            {
                //先頭2行は読み飛ばす
                if ( 1 < lineIndex )
                {
                    // StringTokenizer treats a run of commas as one separator, so an empty CSV
                    // cell is skipped rather than read as an empty token, and every later field
                    // moves one place. A row with fewer than 26 tokens throws
                    // NoSuchElementException, which the catch logs.
                    StringTokenizer stok = new StringTokenizer( textLine, "," );

                    String settingId = stok.nextToken();

                    //アラーム設定名
                    String settingName = stok.nextToken();

                    //続いて2つ分スルー
                    stok.nextToken();
                    stok.nextToken();

                    String alarmSettingRepeatType = stok.nextToken();

                    //曜日ごとのフラグ値を取得する
                    String alarmSettingDay1 = stok.nextToken();
                    String alarmSettingDay2 = stok.nextToken();
                    String alarmSettingDay3 = stok.nextToken();
                    String alarmSettingDay4 = stok.nextToken();
                    String alarmSettingDay5 = stok.nextToken();
                    String alarmSettingDay6 = stok.nextToken();
                    String alarmSettingDay7 = stok.nextToken();

                    String alarmSettingRepeatNumber = stok.nextToken();
                    String alarmSettingRepeatSpan = stok.nextToken();
                    String alarmSettingVibType = stok.nextToken();
                    String alarmSettingLightColor = stok.nextToken();
                    String alarmSettingVolume = stok.nextToken();
                    String alarmSettingSnooze = stok.nextToken();
                    String alarmSettingSnoozeMin = stok.nextToken();
                    String alarmSettingSwitch = stok.nextToken();
                    String alarmVoiceChara = stok.nextToken();

                    //続いて5つ分スルー
                    stok.nextToken();
                    stok.nextToken();
                    stok.nextToken();
                    stok.nextToken();
                    stok.nextToken();

                    // Each list is laid out as: 0 id, 1 name with counter, 2 hour, 3 minute, 4
                    // repeat type, 5 to 11 the seven day flags in file order, 12 repeat number, 13
                    // repeat span, 14 vibration type, 15 light colour, 16 volume, 17 snooze flag,
                    // 18 snooze minutes, 19 switch, 20 voice character. The setters below read it
                    // by these indices.
                    List< String > tempSettingData = new ArrayList< String >();

                    tempSettingData.add( settingId );

                    // Example: a CSV name X with a counter of 4 gives X4.
                    tempSettingData.add( settingName + String.valueOf( addAlarmCounter ) );

                    //calendarからアラーム時間を登録
                    tempSettingData.add( String.valueOf( calendar.get( Calendar.HOUR_OF_DAY ) ) );
                    // Hour and minute come from the moment this method runs, not from the CSV, so
                    // the new alarm starts at the current time.
                    tempSettingData.add( String.valueOf( calendar.get( Calendar.MINUTE ) ) );

                    tempSettingData.add( alarmSettingRepeatType );
                    tempSettingData.add( alarmSettingDay1 );
                    tempSettingData.add( alarmSettingDay2 );
                    tempSettingData.add( alarmSettingDay3 );
                    tempSettingData.add( alarmSettingDay4 );
                    tempSettingData.add( alarmSettingDay5 );
                    tempSettingData.add( alarmSettingDay6 );
                    tempSettingData.add( alarmSettingDay7 );
                    tempSettingData.add( alarmSettingRepeatNumber );
                    tempSettingData.add( alarmSettingRepeatSpan );
                    tempSettingData.add( alarmSettingVibType );
                    tempSettingData.add( alarmSettingLightColor );
                    tempSettingData.add( alarmSettingVolume );
                    tempSettingData.add( alarmSettingSnooze );
                    tempSettingData.add( alarmSettingSnoozeMin );
                    tempSettingData.add( alarmSettingSwitch );
                    tempSettingData.add( alarmVoiceChara );

                    defaultAlarmData.add( tempSettingData );

                }

                //行カウンタをインクリメント
                ++lineIndex;
            }
            // The counter is raised and saved once per call, after all rows are read, however many
            // rows there were.
            addAlarmCounter = addAlarmCounter + 1;
            //IDのインクリメンタル用のカウンタ変数を更新して保存する
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(context.getString(R.string.shared_preferences_add_alarm_counter), addAlarmCounter);
            editor.apply();
        }
        catch( Exception e )
        {
            Log.e( "エラー", e.toString() );

        }

        //デフォルトのアラームセットを一つだけ取得して保存する
        int defaultIndex = 0;

        // Only the first data row of the CSV is used; any later rows are parsed but not stored.
        List< String > defaultSettingDataItem = defaultAlarmData.get( defaultIndex );

        //現在時刻からID番号を作る
        long validUniqueId = ( System.currentTimeMillis() % 1000000) * 10;

        //作ったID番号でアラーム設定を作成する
        AlarmSetting defaultAlarm = VariableClass.getRealm( context ).createObject( AlarmSetting.class, (int) validUniqueId );

        this.context.getResources().getAssets();

        //デフォルトアラームデータを設定する
        try
        {
            // Day flags, vibration and the on switch become true only when their cell parses to
            // exactly 1. A non-numeric cell throws NumberFormatException into the catch below.
            if ( defaultAlarm != null )
            {
                defaultAlarm.setName( defaultSettingDataItem.get( 1 ) );

                defaultAlarm.setHour( Integer.parseInt( defaultSettingDataItem.get( 2 ) ) );
                defaultAlarm.setMinute( Integer.parseInt( defaultSettingDataItem.get( 3 ) ) );

                // CSV days 1 to 7 map to Monday through Sunday here, while getView lists Sunday
                // first.
                defaultAlarm.setIsMonday( Integer.parseInt( defaultSettingDataItem.get( 5 ) ) == 1 ? true : false );
                defaultAlarm.setIsTuesday( Integer.parseInt( defaultSettingDataItem.get( 6 ) ) == 1 ? true : false );
                defaultAlarm.setIsWednesday( Integer.parseInt( defaultSettingDataItem.get( 7 ) ) == 1 ? true : false );
                defaultAlarm.setIsThursday( Integer.parseInt( defaultSettingDataItem.get( 8 ) ) == 1 ? true : false );
                defaultAlarm.setIsFriday( Integer.parseInt( defaultSettingDataItem.get( 9 ) ) == 1 ? true : false );
                defaultAlarm.setIsSaturday( Integer.parseInt( defaultSettingDataItem.get( 10 ) ) == 1 ? true : false );
                defaultAlarm.setIsSunday( Integer.parseInt( defaultSettingDataItem.get( 11 ) ) == 1 ? true : false );

                defaultAlarm.setVibration( Integer.parseInt( defaultSettingDataItem.get( 14 ) ) == 1 ? true : false );

                defaultAlarm.setVolume( Float.parseFloat( defaultSettingDataItem.get( 16 ) ) );

                // Snooze minutes count only while the snooze field is 1; 0 means no snooze.
                defaultAlarm.setSnooze( 1 == Integer.parseInt( defaultSettingDataItem.get( 17 ) ) ? Integer.parseInt( defaultSettingDataItem.get( 18 ) ) : 0 );

                defaultAlarm.setAlarmOn( Integer.parseInt( defaultSettingDataItem.get( 19 ) ) == 1 ? true : false );

                // The voice random flag is set to UNSET whatever the CSV voice character column
                // holds.
                defaultAlarm.setVoiceRandomFlag( AlarmSetting.UNSET );
            }
        }
        catch( Exception exception )
        {
            //ログ出力処理
            Log.e( "エラー", exception.toString() );
            // A half-filled alarm is not stored.
            VariableClass.getRealm( this.context ).cancelTransaction();
            // Returning here leaves the list unchanged and nothing scheduled, but the name counter
            // has already been raised.
            return;
        }

        VariableClass.getRealm( this.context ).copyToRealm( this.alarms ).add( defaultAlarm );

        //トランザクションをコミットする
        VariableClass.getRealm( this.context ).commitTransaction();
        // Scheduling runs only after the commit, once the alarm's values are final.
        VariableClass.rescheduleAlarm( defaultAlarm, this.context );

        //新規追加したセルを表示する為に、リストビューをスクロールさせる
        if ( this.listView != null )
        {
            // Selecting alarms.size(), one past the last index, aims the scroll at the end of the
            // list.
            this.listView.setSelection( alarms.size() );
        }

        // Invalidation, unlike a plain change notice, makes the list treat its current rows as
        // stale and rebuild them.
        this.notifyDataSetInvalidated();
    }

    //アラーム一覧をリロードする
    public void reload()
    {
        //ローカルのrealmデータベースの参照を得る、データ群を読み込む
        this.alarms = VariableClass.getRealm( this.context ).where( AlarmSetting.class ).findAll();

        //order by id Asc
        this.alarms = this.alarms.sort( "id", Sort.ASCENDING );

        // Replacing the results before notifying means the rows are rebuilt from the fresh query
        // on the next layout pass.
        this.notifyDataSetChanged();
    }

    @Override
    protected void finalize() throws  Throwable
    {
        super.finalize();

        this.context = null;
        this.alarms = null;
        this.listView = null;
    }

    @Override
    public int getCount()
    {
        return this.alarms.size();
    }

    @Override
    public Object getItem( int position )
    {
        // An out-of-range position gives null here and -1 from getItemId instead of an exception.
        if ( position < this.alarms.size() )
        {
            return this.alarms.get( position );
        }
        return null;
    }

    @Override
    public long getItemId( int position )
    {
        if ( position < this.alarms.size() )
        {
            // The row id is the alarm's stored primary key, so it stays tied to the alarm when
            // rows move after a reload.
            return this.alarms.get( position ).getId();
        }
        return -1;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // The cast requires the adapter's context to be an Activity; its layout inflater is used
        // for new rows.
        Activity activity = (Activity) this.context;

        int tempPosition = position;
        AlarmSetting alarm = null;

        // A position beyond the current results falls back to the first alarm so the row can still
        // be bound; such a row is hidden at the end of this method.
        if ( position < this.alarms.size() )
        {
            alarm = (AlarmSetting)getItem( position );
        }
        else
        {
            tempPosition = 0;
            alarm = (AlarmSetting)getItem( tempPosition );
        }

        View view = convertView;

        if( view == null )
        {
            LayoutInflater inflater = activity.getLayoutInflater();

            // Inflating with a null parent means the root layout parameters from the row XML are
            // not applied; recycled views skip this step.
            view = inflater.inflate( this.rowLayoutId, null );
        }

        TextView titleView = (TextView)view.findViewById( R.id.cell_alarm_title );
        titleView.setText( alarm.getName() );

        //時刻を表示させる時間データ表示文字列を作る
        String displayTimeString = String.format( "%02d", alarm.getHour() ) + ":" + String.format( "%02d", alarm.getMinute() );

        TextView timeView = (TextView)view.findViewById( R.id.cell_alarm_time );
        timeView.setText( displayTimeString );

        // everydayFlag starts true and any unset day clears it. Days are checked from Sunday
        // through Saturday; each set day appends its name and the separator, and the opening text
        // is added only before the first of them.
        boolean everydayFlag = true;
        StringBuilder weekStringBuilder = new StringBuilder();

        if ( alarm.getIsSunday() )
        {
            if ( weekStringBuilder.length() == 0 )
            {
                //アラームの曜日設定文字列の先頭テキスト
                weekStringBuilder.append( activity.getString( R.string.pre_parentheses ) );
            }
            weekStringBuilder.append( activity.getString( R.string.sunday ) + activity.getString( R.string.week_segment ) );
        }
        else
        {
            everydayFlag = false;
        }

        if ( alarm.getIsMonday() )
        {
            if ( weekStringBuilder.length() == 0 )
            {
                //アラームの曜日設定文字列の先頭テキスト
                weekStringBuilder.append( activity.getString( R.string.pre_parentheses ) );
            }
            weekStringBuilder.append( activity.getString( R.string.monday ) + activity.getString( R.string.week_segment ) );
        }
        else
        {
            everydayFlag = false;
        }

        if ( alarm.getIsTuesday() )
        {
            if ( weekStringBuilder.length() == 0 )
            {
                //アラームの曜日設定文字列の先頭テキスト
                weekStringBuilder.append( activity.getString( R.string.pre_parentheses ) );
            }
            weekStringBuilder.append( activity.getString( R.string.tuesday ) + activity.getString( R.string.week_segment ) );
        }
        else
        {
            everydayFlag = false;
        }

        if ( alarm.getIsWednesday() )
        {
            if ( weekStringBuilder.length() == 0 )
            {
                //アラームの曜日設定文字列の先頭テキスト
                weekStringBuilder.append( activity.getString( R.string.pre_parentheses ) );
            }
            weekStringBuilder.append( activity.getString( R.string.wednesday ) + activity.getString( R.string.week_segment ) );
        }
        else
        {
            everydayFlag = false;
        }

        if ( alarm.getIsThursday() )
        {
            if ( weekStringBuilder.length() == 0 )
            {
                //アラームの曜日設定文字列の先頭テキスト
                weekStringBuilder.append( activity.getString( R.string.pre_parentheses ) );
            }

            weekStringBuilder.append( activity.getString( R.string.thursday ) + activity.getString( R.string.week_segment ) );
        }
        else
        {
            everydayFlag = false;
        }

        if ( alarm.getIsFriday() )
        {
            if ( weekStringBuilder.length() == 0 )
            {
                //アラームの曜日設定文字列の先頭テキスト
                weekStringBuilder.append( activity.getString( R.string.pre_parentheses ) );
            }

            weekStringBuilder.append( activity.getString( R.string.friday ) + activity.getString( R.string.week_segment ) );
        }
        else
        {
            everydayFlag = false;
        }

        if ( alarm.getIsSaturday() )
        {
            if ( weekStringBuilder.length() == 0 )
            {
                //アラームの曜日設定文字列の先頭テキスト
                weekStringBuilder.append( activity.getString( R.string.pre_parentheses ) );
            }
            weekStringBuilder.append( activity.getString( R.string.saturday ) + activity.getString( R.string.week_segment ) );
        }
        else
        {
            everydayFlag = false;
        }

        // Deleting one character drops the trailing separator, which assumes the separator is a
        // single character. Example: with Monday and Wednesday set, the text is the opening text,
        // Monday, separator, Wednesday, and later the closing text. With no day set, the opening
        // and not-set texts are used.
        if ( ( weekStringBuilder.length() != 0 ) )
        {
            //最後の区切り文字を削除する
            weekStringBuilder.deleteCharAt( weekStringBuilder.length() - 1 );
        }
        else
        {
            //曜日が未設定の場合の文字列
            weekStringBuilder.append( activity.getString( R.string.pre_parentheses ) + activity.getString( R.string.week_not_set ) );
        }

        // When all seven days are set, setLength(1) keeps only the first character, which is the
        // opening text when that is one character long. The day list is then replaced by the
        // every-day text.
        if ( everydayFlag )
        {
            //既に作成した文字列をクリアする
            weekStringBuilder.setLength( 1 );

            //アラームが毎曜日音声再生する場合の文字列を追加する
            weekStringBuilder.append( activity.getString( R.string.everyday ) );
        }

        // The closing text is appended in all three cases.
        weekStringBuilder.append( activity.getString( R.string.post_parentheses ) );

        //テキストビューに追加する
        TextView weekView = (TextView)view.findViewById( R.id.cell_alarm_week );
        weekView.setText( weekStringBuilder.toString() );

        //View内にあるSwitch要素の参照を取得する
        Switch toggleSwitch = (Switch)view.findViewById( R.id.cell_alarm_switch );
        if ( toggleSwitch != null )
        {
            // The old listener is removed before setChecked so that binding a recycled view does
            // not fire it and write to the alarm of the row it showed before. The position tag set
            // below is what the new listener uses to find its alarm.
            toggleSwitch.setOnCheckedChangeListener( null );
            if ( alarm.getAlarmOn() )
            {
                //トグルがONになっていた場合の表示
                toggleSwitch.setChecked( true );
            }
            else
            {
                //トグルがOFFの場合の状態表示
                toggleSwitch.setChecked( false );
            }

            //セルのインデックス番号をセットする
            toggleSwitch.setTag( position );

            //スイッチが操作された時のコールバックを登録
            toggleSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged( CompoundButton v, boolean isChecked )
                {
                    // The tag holds the position set at the latest binding, so a recycled switch
                    // acts on the alarm it currently shows.
                    int index = Integer.parseInt( v.getTag().toString() );

                    // A transaction is opened only if none is running; the commit below ends it
                    // either way.
                    if ( !VariableClass.getRealm( context ).isInTransaction() )
                    {
                        VariableClass.getRealm( context ).beginTransaction();
                    }

                    alarms.get( index).setAlarmOn( isChecked );

                    // The new on state is committed before VariableClass reschedules or cancels,
                    // so those calls see the saved state.
                    VariableClass.getRealm( context ).commitTransaction();

                    if ( isChecked )
                    {
                        //アラームセットをＯＮにした場合の処理
                        VariableClass.rescheduleAlarm( alarms.get( index ), context );
                    }
                    else
                    {
                        //アラームセットをＯＦＦにした場合の処理
                        VariableClass.cancelAlarms( alarms.get( index ), context );
                    }
                }
            } );
        }

        //実在する配列に対応したセルのみ表示させ、それ以外を非表示にする
        TextView alarmTitle = (TextView)view.findViewById( R.id.cell_alarm_title );
        TextView alarmTime = (TextView)view.findViewById( R.id.cell_alarm_time );
        TextView alarmWeek = (TextView)view.findViewById( R.id.cell_alarm_week );
        Switch alarmSwitch = (Switch)view.findViewById( R.id.cell_alarm_switch );

        // Rows past the end of the results were bound to the first alarm above. Their views are
        // made invisible, which keeps their space but shows nothing.
        if ( position < alarms.size() )
        {
            if ( alarmTitle != null )
            {
                alarmTitle.setVisibility( View.VISIBLE );
            }
            if ( alarmTime != null )
            {
                alarmTime.setVisibility( View.VISIBLE );
            }
            if ( alarmWeek != null )
            {
                alarmWeek.setVisibility( View.VISIBLE );
            }
            if ( alarmSwitch != null )
            {
                alarmSwitch.setVisibility( View.VISIBLE );
            }
        }
        else
        {
            //表示無しにするview属性を設定する
            if ( alarmTitle != null )
            {
                alarmTitle.setVisibility( View.INVISIBLE );
            }
            if ( alarmTime != null )
            {
                alarmTime.setVisibility( View.INVISIBLE );
            }
            if ( alarmWeek != null )
            {
                alarmWeek.setVisibility( View.INVISIBLE );
            }
            if ( alarmSwitch != null )
            {
                alarmSwitch.setVisibility( View.INVISIBLE );
            }
        }

        return view;
    }

    /**
     * Must be an Activity, because getView casts it.
     */
    private Context context = null;

    /**
     * Sorted query results, replaced by reload. Every index used by the adapter methods and the
     * switch callback refers to this list.
     */
    private RealmResults<AlarmSetting> alarms;

    /**
     * Layout resource inflated for new rows; its child views are looked up by the cell_alarm ids.
     */
    private int rowLayoutId = 0;

    /**
     * May be null, in which case addDefaultAlarm skips the scroll.
     */
    private ListView listView = null;
}
