/*
 * Builds a list dialog for choosing which character voice to use, then hands the choice to a
 * registered SettingListAdapter. onCreateDialog assembles the item labels and trims the character
 * entries to the count in the character_count resource. The click handler maps the tapped index to
 * a MainSetting voice constant, then calls saveSelectedValue and notifyDataSetChanged on the
 * listener.
 */
package jp.dranonex.gridmanalarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

import jp.dranonex.gridmanalarm.model.MainSetting;

public class CharacterVoiceDialog extends DialogFragment {

    /**
     * Stays null until setListener is called; a selection made while no listener is set is
     * dropped.
     */
    private SettingListAdapter listener = null;

    // 選択結果を受け取るSettingListAdapterを登録
    public void setListener(SettingListAdapter listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String offLabel = getString(R.string.system_voice_off);
        String allCharacterLabel = getString(R.string.system_voice_all);
        String character1Label = getString(R.string.system_voice_chara1);
        String character2Label = getString(R.string.system_voice_chara2);
        String character3Label = getString(R.string.system_voice_chara3);
        String character4Label = getString(R.string.system_voice_chara4);

        TextView title = new TextView(getContext());

        title.setText(getString(R.string.dialog_ill_voice_chara_title));
        //タイトルの文字サイズを変更
        title.setTextSize(17);
        title.setTypeface(null, Typeface.BOLD);
        //タイトルの文字位置を変更
        title.setGravity(Gravity.CENTER);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setCustomTitle(title);
        // Number of character entries to offer; a value of 1 or less still keeps the first
        // character, and values above 4 still show only four.
        int num = getResources().getInteger(R.integer.character_count);

        // リストは配列で指定する
        ArrayList alertDialogList = new ArrayList();
        // Order matters: the click handler treats index 0 as off, 1 as all and 2 onward as
        // characters 1 to 4, so entries must be appended in exactly this sequence.
        alertDialogList.add(offLabel);
        alertDialogList.add(allCharacterLabel);
        alertDialogList.add(character1Label);
        if(2 <= num){
            alertDialogList.add(character2Label);
        }
        if(3 <= num){
            alertDialogList.add(character3Label);
        }
        if(4 <= num){
            alertDialogList.add(character4Label);
        }
        String[] items = (String[])alertDialogList.toArray(new String[alertDialogList.size()]);

        builder.setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Defaults to VOICE_OFF, which covers index 0; with num of 2, for example,
                        // the list has four items and indices 4 and 5 never occur.
                        int selectedValue = MainSetting.VOICE_OFF;
                        switch(which) {
                            case 1:
                                selectedValue = MainSetting.VOICE_ALL;
                                break;
                            case 2:
                                selectedValue = MainSetting.VOICE_CHARA1;
                                break;
                            case 3:
                                selectedValue = MainSetting.VOICE_CHARA2;
                                break;
                            case 4:
                                selectedValue = MainSetting.VOICE_CHARA3;
                                break;
                            case 5:
                                selectedValue = MainSetting.VOICE_CHARA4;
                                break;
                        }
                        if (listener != null) { // フィールド変数listenerに登録されたリスナーを起動させる
                            listener.saveSelectedValue(selectedValue);
                            listener.notifyDataSetChanged();
                        }
                    }
                });
        return builder.create();
    }
}
