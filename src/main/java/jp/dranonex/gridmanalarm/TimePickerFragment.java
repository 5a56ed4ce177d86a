/*
 * Shows a 24-hour time picker set to the hour and minute of the alarm held by the hosting
 * SettingAlarmSetActivity; the cast requires the host to be that activity. The listener must be
 * set with setOnTimeSetListener before the dialog is created, because it is handed to the dialog
 * only at creation.
 */
package jp.dranonex.gridmanalarm;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.dranonex.gridmanalarm.model.AlarmSetting;
import jp.dranonex.gridmanalarm.etc.VariableClass;

public class TimePickerFragment extends DialogFragment
{
    TimePickerDialog.OnTimeSetListener timeSetListener;
    AlarmSetting alarm;

    public TimePickerFragment()
    {
        this.timeSetListener = null;
        this.alarm = null;
    }

    public void setOnTimeSetListener( TimePickerDialog.OnTimeSetListener listener )
    {
        timeSetListener = listener;
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        VariableClass.getRealm( this.getContext() );

        //時刻選択ダイアログ
        this.alarm = ( (SettingAlarmSetActivity) this.getActivity() ).getAlarm();

        return new TimePickerDialog( this.getActivity(), this.timeSetListener, this.alarm.getHour(), this.alarm.getMinute(), true );
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

        this.timeSetListener = null;
        this.alarm = null;
    }
}
