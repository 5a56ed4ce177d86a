/*
 * Offers a list of voice choices (off, all, then one entry per character) and passes the pick to
 * an AlarmSetListAdapter. The number of character entries follows the character_count integer
 * resource. removeMode decides whether the choice goes to updateVoice or updateAlarmGroup.
 * setAdapter and setRemoveMode need to be called before the dialog is shown; without an adapter a
 * selection has no effect.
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
import java.util.List;

import jp.dranonex.gridmanalarm.model.AlarmSetting;

public class VoiceSelectDialogFragment extends DialogFragment
{
    /**
     * False by default, which sends selections to updateVoice.
     */
    private boolean                  removeMode;
    private AlarmSetListAdapter adapter;

    public VoiceSelectDialogFragment()
    {
        this.removeMode = false;
        this.adapter = null;
    }

    public void setAdapter(AlarmSetListAdapter adapter )
    {
        this.adapter = adapter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState )
    {
        String offVoiceSet   = this.getString( R.string.system_voice_off );
        String allVoiceSet   = this.getString( R.string.system_voice_all );
        String mainVoiceSet  = this.getString( R.string.system_voice_chara1 );
        String subVoiceSet1  = this.getString( R.string.system_voice_chara2 );
        String subVoiceSet2  = this.getString( R.string.system_voice_chara3 );
        String subVoiceSet3  = this.getString( R.string.system_voice_chara4 );

        //ダイアログの表示タイトル用のテキストビューを作る
        TextView dialogTitleView = new TextView( this.getContext() );
        dialogTitleView.setText( this.getString( R.string.dialog_system_voice_chara_title ) );
        // setTextSize without a unit uses scaled pixels, so the title follows the user's font size
        // setting.
        dialogTitleView.setTextSize( 17 );
        dialogTitleView.setTypeface( null, Typeface.BOLD );
        dialogTitleView.setGravity( Gravity.CENTER );

        AlertDialog.Builder builder = new AlertDialog.Builder( this.getContext() ).setCustomTitle( dialogTitleView );

        //キャラクター数をintegerリソースから取得する
        int characterCount = this.getResources().getInteger( R.integer.character_count );

        //表示させる文字列リスト
        List< String > displayItemList = new ArrayList< String >();

        //選択肢の選択項目
        displayItemList.add( offVoiceSet );
        displayItemList.add( allVoiceSet );
        displayItemList.add( mainVoiceSet );

        // Example: a count of 2 lists off, all, the first character and the second character, four
        // rows; a count of 1 stops at three rows. Entries are always added in this order, so each
        // row position maps to a fixed option below.
        if ( 2 <= characterCount )
        {
            displayItemList.add( subVoiceSet1 );
        }
        if ( 3 <= characterCount )
        {
            displayItemList.add( subVoiceSet2 );
        }
        if ( 4 <= characterCount )
        {
            displayItemList.add( subVoiceSet3 );
        }

        //ダイアログの中に表示させる項目リストのセット
        builder.setItems(displayItemList.toArray( new CharSequence[ displayItemList.size() ] ) ,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        //選択肢番号を受ける変数に、デフォルト値を保存しておく
                        int selectOption = AlarmSetting.UNSET;
                        // Row positions map to constants: 0, off, keeps UNSET; 1, all, gives ZERO;
                        // positions 2 to 5 give ONE to FOUR for the characters.
                        switch( which )
                        {
                            case 1:
                                //選択肢番号を変更する
                                selectOption = AlarmSetting.ZERO;
                                break;
                            case 2:
                                selectOption = AlarmSetting.ONE;
                                break;
                            case 3:
                                selectOption = AlarmSetting.TWO;
                                break;
                            case 4:
                                selectOption = AlarmSetting.THREE;
                                break;
                            case 5:
                                selectOption = AlarmSetting.FOUR;
                                break;
                        }
                        if ( adapter != null )
                        {
                            if ( !removeMode )
                            {
                                adapter.updateVoice( selectOption );
                            }
                            else
                            {
                                adapter.updateAlarmGroup( selectOption );
                            }
                            // The change notice after the update makes the adapter's list redraw
                            // with the new values.
                            adapter.notifyDataSetChanged();
                        }
                    }
                } );
        return builder.create();
    }

    public void setRemoveMode( boolean flag )
    {
        this.removeMode = flag;
    }
}
