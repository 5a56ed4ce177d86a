/*
 * Shows a dialog of voice choices whose length depends on R.integer.character_count. It saves the
 * chosen label string through VariableClass.saveSystemVoice and shows it through
 * SettingActivity.setEtcTitle. The host activity must be a SettingActivity, because the handler
 * casts to it. Which label gets saved depends only on the tapped list index, as mapped in the
 * switch.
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

import jp.dranonex.gridmanalarm.etc.VariableClass;

public class VoiceSelectDialogFragment2 extends DialogFragment {

    //サブウインドウDialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Labels are read up front as finals so the anonymous click handler can use them.
        final String voiceSelect0Str = getString(R.string.system_voice_off);
        final String voiceSelect1Str = getString(R.string.system_voice_all);
        final String voiceSelect2Str = getString(R.string.system_voice_chara1);
        final String voiceSelect3Str = getString(R.string.system_voice_chara2);
        final String voiceSelect4Str = getString(R.string.system_voice_chara3);
        final String voiceSelect5Str = getString(R.string.system_voice_chara4);

        //タイトル設定
        TextView voiceChara_title = new TextView(getContext());
        // A custom TextView replaces the standard title so its size, bold style and centering can
        // be set.
        voiceChara_title.setText(getString(R.string.dialog_system_voice_chara_title));   //タイトル
        voiceChara_title.setTextSize(17);
        voiceChara_title.setTypeface(null, Typeface.BOLD);
        voiceChara_title.setGravity(Gravity.CENTER);

        // AlertDialog.Builder にタイトル表示をセット
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setCustomTitle(voiceChara_title);

        // List order is the all-voices label, then chara1, then up to three more characters by
        // count, then off at the end; a count of 2 gives all, chara1, chara2, off.
        int characterCount = getResources().getInteger(R.integer.character_count);
        ArrayList<String> items = new ArrayList<>();
        items.add(voiceSelect1Str);
        items.add(voiceSelect2Str);
        if (2 <= characterCount) {
            items.add(voiceSelect3Str);
        }
        if (3 <= characterCount) {
            items.add(voiceSelect4Str);
        }
        if (4 <= characterCount) {
            items.add(voiceSelect5Str);
        }
        items.add(voiceSelect0Str);

        builder.setItems(items.toArray(new CharSequence[items.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The default is the chara1 label, which covers index 1 and any index
                        // without its own case.
                        String currentTitle = getString(R.string.system_voice_chara1);
                        // ダイアログのリスト選択肢が選択された時
                        switch (which) {
                            // With a count of 2: index 0 saves the all label, 1 saves chara1
                            // through the default, 2 saves chara2 and 3 saves off.
                            case 0:
                                currentTitle = voiceSelect1Str;
                                break;
                            case 2:
                                currentTitle = voiceSelect3Str;
                                break;
                            case 3:
                                currentTitle = voiceSelect0Str;
                                break;
                        }

                        //選択項目でセレクトtitle変更
                        VariableClass.saveSystemVoice(currentTitle, getContext());
                        ((SettingActivity) getActivity()).setEtcTitle(currentTitle);
                    }
                }
        );
        //ダイアログインスタンス生成
        return builder.create();
    }
}
