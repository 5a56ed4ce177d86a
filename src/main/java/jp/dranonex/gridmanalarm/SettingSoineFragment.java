/*
 * Shows the soine settings list using SoineSettingAdapter and gates it behind an upgrade lock
 * checked through VariableClass.isRecheckCompleted(context, 2). When unlocked, tapping row 1, 2 or
 * 3 opens SettingSoineListActivity for a result. The returned soine number is written into
 * SoineSetting inside a Realm transaction, and a reload of the adapter is posted on handler.
 * onResume repeats the lock check, so the overlay updates whenever the user returns to this
 * screen.
 */
package jp.dranonex.gridmanalarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.model.SoineSetting;

public class SettingSoineFragment extends android.support.v4.app.Fragment {
	
    private static SettingSoineFragment instance;
	private View rootView;
    /**
     * Created in onCreateView and used by onActivityResult to post the reload, so a result can
     * only be handled after the view has been built.
     */
    private Handler handler;

    //リスト項目の位置
    private final int soineSlot1 = 1;
    private final int soineSlot2 = 2;
    private final int soineSlot3 = 3;
	
    private SoineSettingAdapter adapter;
	/**
	 * 新しいFragmentを生成する
	 * @return SettingSoineFragment
	 */
	public static SettingSoineFragment newInstance() {
		// Each call returns a new fragment; the static instance field is not involved.
		return new SettingSoineFragment();
	}

	public SettingSoineFragment(){
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
        //realmの初期化
        VariableClass.getRealm(getContext());
        rootView = inflater.inflate(R.layout.fragment_setting_soine, container, false);

        // A new Handler is made for each created view, on the thread running onCreateView.
        handler = new Handler();
        //有料ロックの確認
        ImageView locked = (ImageView)rootView.findViewById(R.id.setteing_soine_locked);
        // isRecheckCompleted(…, 2) decides both whether the lock overlay shows and whether the rows
        // can be clicked.
        if (VariableClass.isRecheckCompleted(getContext(), 2)) {
            locked.setVisibility(View.GONE);
        } else {
            locked.setVisibility(View.VISIBLE);
        }
        adapter = new SoineSettingAdapter(getActivity());

        ListView listView = (ListView) rootView.findViewById(R.id.setting_soine_listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The lock is checked again at tap time, so rows become usable as soon as the
                // check passes without the view being rebuilt. Rows 1–3 all open the same list
                // activity, and any other row is ignored.
                if ((position == soineSlot1 || position == soineSlot2 || position == soineSlot3) && VariableClass.isRecheckCompleted(getContext(), 2)) {
                    //ロック解除済みの場合のみリスト選択可能
                    Intent intent = new Intent(rootView.getContext(), SettingSoineListActivity.class);
                    int code = getResources().getInteger(R.integer.result_code_setting_soine);
                    // The request code comes from R.integer.result_code_setting_soine;
                    // onActivityResult compares requestCode with the same value.
                    startActivityForResult(intent, code);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result can arrive with null data, so nothing is read or written in
        // that case.
        if (data == null) {
            return;
        }
        if (requestCode == getResources().getInteger(R.integer.result_code_setting_soine)) {
            int picked = data.getIntExtra(getString(R.string.intent_selected_soineNo), 0);
            // Zero, which is the default when the extra is missing, and negative numbers are
            // ignored, so SoineSetting is changed only for a positive selection.
            if (picked > 0) {
                // Joins a transaction that is already open instead of starting a second one; the
                // commit below closes it either way.
                if (!VariableClass.getRealm(getContext()).isInTransaction()) {
                    VariableClass.getRealm(getContext()).beginTransaction();
                }
                SoineSetting currentSetting = VariableClass.getRealm(getContext())
                        .where(SoineSetting.class).findFirst();
                // adapter.loadSettings later looks up the SoinePattern whose patternId equals this
                // value, so the stored number selects the pattern shown in the list.
                currentSetting.writeVoicePattern(picked);

                VariableClass.getRealm(getContext()).commitTransaction();

                // Posted so the reload runs after this callback returns; loadSettings re-reads the
                // pattern and voices before the list redraws.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.loadSettings();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Only redraws the rows from the objects already loaded; it does not call loadSettings.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        //アップグレード確認
        ImageView locked = (ImageView)rootView.findViewById(R.id.setteing_soine_locked);
        // Repeated on each resume, so an unlock made on another screen hides the overlay on
        // return.
        if (VariableClass.isRecheckCompleted(getContext(), 2)) {
            locked.setVisibility(View.GONE);
        } else {
            locked.setVisibility(View.VISIBLE);
        }

    }
}
