/*
 * Lists the stored alarm settings and lets the user add an alarm, open one for editing, or delete
 * one after a long press and a confirm dialog. Each add, delete and result reads the alarm count
 * or record from Realm through VariableClass. The add button is dimmed once the count reaches the
 * max_alarm_setting resource. When the editing activity returns, every enabled alarm is cancelled
 * and scheduled again, and the edited one is switched on. The fragment is the delete dialog's own
 * ButtonListener, so the long press must store selectedItemId before onConfirm reads it.
 */
package jp.dranonex.gridmanalarm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import io.realm.Realm;
import io.realm.RealmResults;
import jp.dranonex.gridmanalarm.etc.AlertDialogFragment;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.model.AlarmSetting;

public class AlarmSettingFragment extends android.support.v4.app.Fragment implements AlertDialogFragment.ButtonListener{

    /**
     * Set only by newInstance().
     */
    private static AlarmSettingFragment instance;
    /**
     * Alpha given to the add button when no more alarms can be added. Full alpha (1.0) marks it as
     * usable again.
     */
    private final float disabledAlpha = 0.6f;
    ArrayList<Object> alarms = null;
    ListView listView = null;
    Context context = null;
    AlarmListAdapter adapter = null;
    Handler handler;
    Runnable updateRunnable;
    /**
     * Set on each item click. selectedId is also the id that onActivityResult switches on, so it
     * must still name the edited alarm when the result arrives.
     */
    int selectedPosition = 0;
    int selectedId = 0;
    TextView noSetTextView = null;
    private Typeface typeface;
    /**
     * Row id from the last long press. onConfirm deletes the AlarmSetting whose "id" equals it,
     * and onCancel leaves it as it is.
     */
    private long selectedItemId = 0;
    private FloatingActionButton addButton = null;
    /**
     * Keeps repeated taps at the limit from stacking several limit dialogs. Either dialog button
     * clears it.
     */
    boolean isDialogShowing;

    public AlarmSettingFragment() {
        handler = null;
        updateRunnable = null;
    }

    public static AlarmSettingFragment newInstance() {
        instance = new AlarmSettingFragment();
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        VariableClass.logScreenOpen(getContext());
        final View rootView = inflater.inflate(R.layout.fragment_setting_alarm, container, false);
        context = rootView.getContext();
        typeface = Typeface.createFromAsset(
                context.getAssets(),
                context.getString(R.string.font_heavy));
        handler = new Handler();

        alarms = new ArrayList<>();
        noSetTextView = (TextView) rootView.findViewById(R.id.setting_alarm_no_set_textview);
        noSetTextView.setTypeface(typeface, Typeface.NORMAL);
        // This local hides the listView field, which stays null. The adapter and the listeners
        // below are all bound to this local.
        ListView listView = (ListView) rootView.findViewById(R.id.setting_alarm_listview);

        adapter = new AlarmListAdapter(getContext(), R.layout.custom_setting_alarm_cell, listView);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setItemsCanFocus(true);
        }
        addButton = (FloatingActionButton) rootView.findViewById(R.id.setting_alarm_listview_addFloatingButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealmResults<AlarmSetting> results = VariableClass.getRealm(getContext()).where(AlarmSetting.class).findAll();
                // Worked example with a max of 10: with 9 stored, 9 < 10 lets the add through, and
                // 10 - 1 <= 9 dims the button because this add reaches the limit. With 8 stored, 9
                // <= 8 is false, so the button stays at full alpha.
                if (results.size() < getResources().getInteger(R.integer.max_alarm_setting)) {
                    if (getResources().getInteger(R.integer.max_alarm_setting) - 1 <= results.size()) {
                        if (addButton != null) addButton.setAlpha(disabledAlpha);
                    } else {
                        if (addButton != null) addButton.setAlpha(1.0f);
                    }
                    adapter.addDefaultAlarm();
                    updateEmptyMessage();
                } else {
                    // At the limit, the tap shows the limit dialog at most once until it is
                    // dismissed, and the button is dimmed again.
                    if(!isDialogShowing){
                        AlertDialogFragment dialog = AlertDialogFragment.newInstance("アラームは最大10個までです。", AlertDialogFragment.ButtonType.ok_only);
                        dialog.show(AlarmSettingFragment.this.getActivity().getSupportFragmentManager(), "");
                        isDialogShowing = true;
                        dialog.setButtonListener(new AlertDialogFragment.ButtonListener() {
                            @Override
                            public void onConfirm() {
                                isDialogShowing = false;
                            }

                            @Override
                            public void onCancel() {
                                isDialogShowing = false;
                            }
                        });

                        if (addButton != null) addButton.setAlpha(disabledAlpha);
                    }
                }
            }
        });
        // Dims the button when the view is built if the store is already at or past the limit,
        // before any tap.
        RealmResults<AlarmSetting> results = VariableClass.getRealm(getContext()).where(AlarmSetting.class).findAll();
        if (getResources().getInteger(R.integer.max_alarm_setting) <= results.size()) {
            if (addButton != null) addButton.setAlpha(disabledAlpha);
        }

        if (listView != null) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                    selectedItemId = id;

                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(context.getResources().getString(R.string.delete_alarm_dialog_message_content), AlertDialogFragment.ButtonType.ok_cancel);
                    // With the fragment as listener, confirming runs onConfirm below and deletes
                    // the alarm stored in selectedItemId.
                    dialog.setButtonListener(AlarmSettingFragment.this);
                    dialog.show(AlarmSettingFragment.this.getActivity().getSupportFragmentManager(), "");
                    return true;
                }

            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedPosition = position;
                    // The row id is narrowed to int and sent as the intent_position_int extra. The
                    // result comes back under the result_code_alarm_setting request code.
                    selectedId = (int)id;
                    Intent intent = new Intent(rootView.getContext(), SettingAlarmSetActivity.class);
                    intent.putExtra(getResources().getString(R.string.intent_position_int), selectedId);
                    int code = getResources().getInteger(R.integer.result_code_alarm_setting);
                    startActivityForResult(intent, code);
                }
            });
        }
        updateEmptyMessage();
        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list and the empty message are refreshed for any result, whatever the request code.
        if (adapter != null) adapter.notifyDataSetChanged();
        updateEmptyMessage();
        int alarmCode = getResources().getInteger(R.integer.result_code_alarm_setting);
        // Only for the alarm setting request: each alarm whose getAlarmOn() is true gets its
        // alarms cancelled and scheduled again. After that, the alarm with selectedId is switched
        // on and scheduled.
        if(requestCode == alarmCode) {
            RealmResults<AlarmSetting> results = VariableClass.getRealm(getContext()).where(AlarmSetting.class).findAll();
            for(int i=0;i<results.size();i++){
                AlarmSetting alarm = results.get(i);
                if(alarm.getAlarmOn()){
                    VariableClass.cancelAlarms(alarm, context);
                    VariableClass.rescheduleAlarm(alarm, context);
                }
            }
            // A transaction that is already open is reused instead of begun again. The commit
            // below closes it in either case.
            if (!VariableClass.getRealm(getContext()).isInTransaction()) {
                VariableClass.getRealm(getContext()).beginTransaction();
            }
            AlarmSetting alarm = VariableClass.getRealm(getContext()).where(AlarmSetting.class).equalTo("id", selectedId).findFirst();
            alarm.setAlarmOn(true);
            VariableClass.getRealm(getContext()).commitTransaction();

            // The edited alarm is scheduled after the commit, so it is scheduled with alarmOn
            // already true. If it was on before, this cancels and schedules it a second time.
            VariableClass.cancelAlarms(alarm, context);
            VariableClass.rescheduleAlarm(alarm, context);

        }
    }


    /**
     * Shows the "no alarms" text only when the store is empty. The check is posted to the handler,
     * so it runs after the current pass, once inserts and deletes have gone through. Precondition:
     * handler is non-null. It is created when the view is built and cleared in onDestroyView().
     */
    public void updateEmptyMessage(){
        // Only the latest posted runnable is tracked, so onDestroyView() can remove only that one.
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                if(VariableClass.getRealm(getContext()).where(AlarmSetting.class).findAll().size()> 0){
                    if (noSetTextView != null){
                        noSetTextView.setVisibility(View.INVISIBLE);
                    }else{
                        // The view may already be cleared by onDestroyView() when a posted runnable runs. In
                        // that case there is nothing to update.
                        return;
                    }
                }else {
                    if(noSetTextView != null){
                        noSetTextView.setVisibility(View.VISIBLE);
                    }else{
                        return;
                    }
                }
            }
        };
        handler.post(updateRunnable);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending empty-message runnable is removed along with the view references, so it
        // cannot touch views after the view is gone.
        alarms = null;
        listView = null;
        context = null;
        adapter = null;
        if(handler != null){
            if(updateRunnable != null){
                handler.removeCallbacks(updateRunnable);
                updateRunnable = null;
            }
            handler = null;
        }
        noSetTextView = null;
        addButton = null;

   }

    @Override
    public void onConfirm() {
        // A delete frees a slot, so the add button goes back to full alpha before the record is
        // removed.
        if(addButton != null) addButton.setAlpha(1.0f);
        AlarmSetting deleteAlarm = VariableClass.getRealm(getContext()).where(AlarmSetting.class).equalTo("id", selectedItemId).findFirst();
        // The scheduled alarms are cancelled while the record still exists, because the delete
        // below removes the object that cancelAlarms is given.
        VariableClass.cancelAlarms(deleteAlarm, context);
        VariableClass.getRealm(getContext()).executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
            // Every record with this id is deleted in a single transaction. The adapter reload and
            // the empty-message post run inside the same transaction callback.
            RealmResults<AlarmSetting> results = realm.where(AlarmSetting.class).equalTo("id", selectedItemId).findAll();
            results.deleteAllFromRealm();
            if (adapter != null) adapter.reload();

            updateEmptyMessage();
            }
        });
    }

    /**
     * Cancelling the delete changes nothing. selectedItemId is overwritten by the next long press.
     */
    @Override
    public void onCancel() {

    }
}
