/*
 * Fragment that shows a list of album voices for one album type, using VoiceAlbumAdapter.
 * onCreateView queries voices with albumFlag set, filters them by the category ids tied to
 * albumType and sorts them, then binds the adapter. A locked row calls showLockedDialog, which can
 * open ShopActivity; when that returns with the matching request code, the list is redrawn on the
 * UI handler. onResume also redraws the list.
 */
package jp.dranonex.gridmanalarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import io.realm.Sort;

import jp.dranonex.gridmanalarm.etc.AlertDialogFragment;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.VoiceData;

public class VoiceSetFragment extends android.support.v4.app.Fragment implements jp.dranonex.gridmanalarm.etc.AlertDialogFragment.ButtonListener {

    /**
     * Replaced in onResume by the adapter read back from the ListView.
     */
    VoiceAlbumAdapter adapter;
    Handler uiHandler;
    private View rootView;
    private VoicePlayer player = null;
    private Context context = null;
    /**
     * 0, 1 and 2 select fixed category sets in onCreateView; any other value falls back to
     * category 1001 and logs an error.
     */
    private int albumType = 0;
    private io.realm.RealmResults<VoiceData> voices = null;
    private ListView listView = null;

    /**
     * albumType is stored in a plain field and read in onCreateView() to pick the categories.
     */
    public static VoiceSetFragment newInstance(final int albumType){
        VoiceSetFragment fragment = new VoiceSetFragment();
        fragment.albumType = albumType;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        this.rootView = inflater.inflate(jp.dranonex.gridmanalarm.R.layout.fragment_setting_voice_set,container,false);

        this.context = this.rootView.getContext();

        VariableClass.logScreenOpen(this.context);

        this.player = VoicePlayer.getInstance(getContext());

        this.uiHandler = new Handler();

        // Only voices with albumFlag set are candidates, and the category filters below narrow
        // this result further.
        this.voices = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("albumFlag", true).findAll();
        // The type picks an OR of category ids; for example type 1 keeps categories 1002, 7002,
        // 2002 and 3002, while type 2 keeps only 3001 and 3002.
        if (this.albumType == 0) {
            this.voices = this.voices.where().equalTo(context.getString(R.string.voiceData_categoryID), 1001).or().equalTo(context.getString(R.string.voiceData_categoryID), 7001).or().equalTo(context.getString(R.string.voiceData_categoryID), 2001).or().equalTo(context.getString(R.string.voiceData_categoryID), 3001).findAll();
        } else if (this.albumType == 1) {
            this.voices = this.voices.where().equalTo(context.getString(R.string.voiceData_categoryID), 1002).or().equalTo(context.getString(R.string.voiceData_categoryID), 7002).or().equalTo(context.getString(R.string.voiceData_categoryID), 2002).or().equalTo(context.getString(R.string.voiceData_categoryID), 3002).findAll();
        } else if (this.albumType == 2) {
            this.voices = this.voices.where().equalTo(context.getString(R.string.voiceData_categoryID), 3001).or().equalTo(context.getString(R.string.voiceData_categoryID), 3002).findAll();
        } else {
            //ここから下は発生しないエラー処理
            this.voices = this.voices.where().equalTo(context.getString(R.string.voiceData_categoryID), 1001).findAll();
            VariableClass.logError("Voice Albumにてcallされたtypeが不正です。", "ボイス設定", getContext());
        }
        // Sorting by albumSortNo ascending is applied after the category filter and fixes the row
        // order.
        voices = voices.sort("albumSortNo", Sort.ASCENDING);
        // The adapter receives the sorted results and this fragment as listener, so locked rows
        // can call showLockedDialog.
        this.adapter = new VoiceAlbumAdapter(this.rootView.getContext(), this.voices, this);
        this.listView = (ListView)this.rootView.findViewById(R.id.setting_voice_set_listview);
        if(this.listView != null){
            this.listView.setAdapter(this.adapter);
            this.listView.setItemsCanFocus(true);
        }
        return this.rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The same integer resource is used as the request code in onConfirm, so only returns from
        // ShopActivity trigger the refresh.
        if (requestCode == getResources().getInteger(R.integer.result_code_album_voice)) {
            // Posting defers the redraw until the UI handler processes it, after the result
            // callback has returned.
            this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootView, player and adapter are kept here, so onResume can rebuild listView from
        // rootView.
        this.context = null;
        this.voices = null;
        this.listView = null;
    }

    public void showLockedDialog() {
        // The dialog has ok and cancel buttons. onConfirm opens ShopActivity with the request code
        // checked in onActivityResult(int, int, Intent), and onCancel does nothing.
        AlertDialogFragment fragment = AlertDialogFragment.newInstance(getString(R.string.dialog_locked_content), AlertDialogFragment.ButtonType.ok_cancel);
        fragment.setButtonListener(this);
        fragment.show(getFragmentManager(), "");
        // Plays system voice 1715 from the shared VoicePlayer while the dialog is shown.
        this.player.playSystemVoice(1715);
    }

    @Override
    public void onConfirm() {
        Intent intent = new Intent(this.rootView.getContext(), ShopActivity.class);
        startActivityForResult(intent, getResources().getInteger(R.integer.result_code_album_voice));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onDestroyView() sets listView to null, so it is looked up again from rootView before refreshing.
        if (this.listView == null) {
            this.listView = (ListView) this.rootView.findViewById(R.id.setting_voice_set_listview);
        }
        // Reading the adapter back from the ListView keeps this field on the instance the list
        // actually displays before redrawing.
        this.adapter = (VoiceAlbumAdapter) this.listView.getAdapter();
        this.adapter.notifyDataSetChanged();
    }
}
