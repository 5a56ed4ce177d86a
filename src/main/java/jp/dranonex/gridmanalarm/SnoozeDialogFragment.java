/*
 * Shows a list dialog of snooze lengths and passes the chosen number of minutes to the host
 * activity's setSnooze. The host must be a SettingAlarmSetActivity, because the click handler
 * casts to it.
 */
package jp.dranonex.gridmanalarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

public class SnoozeDialogFragment extends DialogFragment {

    /**
     * スヌーズ分数(先頭0固定)
     */
    private int[] snoozeMinutes = {0, 5, 10, 15, 20, 25, 30};

    /**
     * ダイアログ作成
     *
     * @param savedInstanceState
     * @return
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // 選択肢リスト作成
        ArrayList<String> items = new ArrayList<>();
        // Labels follow array order, so a list index maps straight back to snoozeMinutes: 0 gets
        // the "no snooze" label, and 5 becomes "5" followed by the unit string.
        for (int i = 0; i < snoozeMinutes.length; i++) {
            if (snoozeMinutes[i] > 0) {
                items.add(snoozeMinutes[i] + getString(R.string.setting_alarm_set_snooze_unit));
            } else {
                items.add(getString(R.string.setting_alarm_set_snooze_not));
            }
        }
        builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accepts an index only if it lies within the array; with seven entries, 0 to 6
                // pass, and 0 sends 0 minutes.
                if (snoozeMinutes.length - 1 >= which) {
                    ((SettingAlarmSetActivity) getActivity()).setSnooze(snoozeMinutes[which]);
                }
            }
        });
        return builder.create();
    }

}
