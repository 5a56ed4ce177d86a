/*
 * Shows the miscellaneous settings list and turns row taps into actions: a wallpaper chooser,
 * route and voice dialogs, web pages, the about screen and an inquiry form. Row positions are int
 * fields chained from one another, and onCreateView moves the later ones down when the app's
 * translate string differs from the Japanese one. The chooser's result comes back through
 * onActivityResult, which writes the chosen illustration number into MainSetting inside a Realm
 * transaction and posts a reload of SettingListAdapter. onVolumeSettingChanged and refreshList
 * reload the same adapter, and onDestroyView cancels a pending reload and drops the adapter and
 * list.
 */
package jp.dranonex.gridmanalarm;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.MainSetting;

public class SettingEtcFragment extends android.support.v4.app.Fragment {

    //ListView表示項目
    int headerItem = 1;
    /**
     * Positions chain from headerItem, giving wallpaper 2, route 4, voice 6, help 8, info 9, about
     * 10 and inquiry 11; positions 0, 3, 5 and 7 match no branch in the click listener, so tapping
     * them does nothing.
     */
    int wallpaperItem = headerItem + 1;
    int routeItem = wallpaperItem + 2;
    int voiceItem = routeItem + 2;
    int helpItem = voiceItem + 2;
    int infoItem = helpItem + 1;
    int aboutItem = infoItem + 1;
    int inquiryItem = aboutItem + 1;
    /**
     * Set in onCreateView: true when R.string.translate differs from R.string.translate_jp, which
     * moves help, info, about and inquiry down two rows.
     */
    private boolean translated = false;

    //ListView表示用
    private SettingListAdapter adapter = null;
    //リスト表示調整用
    private Handler handler = new Handler();
    /**
     * Holds the most recently posted list reload, so that onDestroyView can remove it from handler
     * before it runs.
     */
    private Runnable refreshTask = null;
    private ListView listView = null;

    private static SettingEtcFragment instance = null;
    /**
     * Returns the stored instance when one is set, otherwise a fresh fragment; this method does
     * not store the fresh one, so while instance is null each call creates a new fragment.
     */
    public static SettingEtcFragment getInstance(){
        if (instance == null) {
            return new SettingEtcFragment();
        }
        return instance;
    }

    public SettingEtcFragment() {
        // Required empty public constructor
    }

    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
        //realmの初期化
        VariableClass.getRealm(getContext());
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_setting_etc, container, false);

        // The adapter is created even if the list view is missing, so the reload methods still
        // have something to refresh; the click listener is attached only when the list exists.
        listView = v.findViewById(R.id.setting_etc_listview);
        adapter = new SettingListAdapter(getActivity());
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setItemsCanFocus(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // MainSetting is read again on every tap, so the wallpaper branch sees the
                    // current random flag instead of a value cached when the view was built.
                    MainSetting settings = VariableClass.getRealm(getContext()).where(MainSetting.class).findFirst();

                    if (position == headerItem) {
                        //ヘッダーは何もしない
                    } else if(position == wallpaperItem) {
                        //背景壁紙選択
                        if (settings.getRandomTopWallpaperFlag() == MainSetting.RANDOM_FLAG_OFF) {
                            // The chooser opens only while random top wallpaper is off; with it
                            // on, the tap does nothing. The current home illustration number goes
                            // along under the selected-illust key, and the result-code integer
                            // doubles as the request code.
                            Intent intent = new Intent(getContext(), SettingEtcWallpaperSetActivity.class);
                            intent.putExtra(getString(R.string.intent_selected_illustNo), settings.getHomeIllustNo());
                            startActivityForResult(intent, getResources().getInteger(R.integer.result_code_alarm_setting_illust));
                        }
                    } else if(position == routeItem) {
                        //出力ルート
                        VolumeRouteDialogFragment dialogFragment = new VolumeRouteDialogFragment();
                        // Both dialogs go on the activity's fragment manager, under the tags
                        // "route" and "system_voice".
                        dialogFragment.show(SettingEtcFragment.this.getActivity().getSupportFragmentManager(), "route");
                    } else if(position == voiceItem) {
                        //再生音声
                        VoiceSelectDialogFragment2 dialogFragment = new VoiceSelectDialogFragment2();
                        dialogFragment.show(SettingEtcFragment.this.getActivity().getSupportFragmentManager(), "system_voice");
                    } else if(position == helpItem) {
                        //ヘルプ
                        Uri uri = Uri.parse(getString(R.string.link_help));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else if(position == infoItem) {
                        //お知らせ
                        Uri uri = Uri.parse(getString(R.string.link_info));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else if(position == aboutItem) {
                        //アプリについて
                        Intent i = new Intent(getContext(), AboutActivity.class);
                        startActivity(i);
                    } else if(position == inquiryItem) {
                        //お問い合わせ
                        String url = String.format("?app_name=%s&app_id=%s&app_ver=%s&os_name=%s&os_ver=%s&hardware=%s",
                                getString(R.string.app_name),
                                getContext().getApplicationInfo().packageName,
                                VariableClass.getVersionName(getContext()),
                                "Android",
                                Build.VERSION.RELEASE,
                                Build.MODEL);
                        // Appends a query with the app name, package name, version name, the
                        // literal "Android", Build.VERSION.RELEASE and Build.MODEL to the inquiry
                        // link, giving for example
                        // "...?app_name=A&app_id=P&app_ver=V&os_name=Android&os_ver=R&hardware=M".
                        Uri uri = Uri.parse(getString(R.string.link_inquiry) + url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            });
        }
        // Any translate string other than the Japanese one counts as translated, so every
        // non-Japanese locale takes the shifted layout.
        translated = getString(R.string.translate).equals(getString(R.string.translate_jp)) ? false : true;
        if (translated) {
            // Translated lists put two extra rows before help, so help, info, about and inquiry move
            // down by 2 (help 8 becomes 10), counted from voiceItem so a view made again shifts them
            // only once. The click listener reads these fields at click time, so changing them
            // after the listener is set still takes effect.
            helpItem = voiceItem + 2 + 2;
            infoItem = helpItem + 1;
            aboutItem = infoItem + 1;
            inquiryItem = aboutItem + 1;
        }

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int returnCode = getResources().getInteger(R.integer.result_code_alarm_setting_illust);
        // Matches on resultCode, not requestCode: the chooser's result is recognised when it
        // returns the same integer that was passed as the request code.
        if (resultCode == returnCode) {
            //イラストを選択した結果
            int callItemNo = data.getIntExtra(getString(R.string.setting_alarm_set_illust), 0);
            //イラストを取得
            IllustData selectedIllust = VariableClass.getRealm(getContext()).where(IllustData.class)
                    .equalTo("illustNo", callItemNo).findFirst();

            // Starts a transaction only when none is open; one already open is joined here and
            // then committed by the commit below.
            if (!VariableClass.getRealm(getContext()).isInTransaction()) {
                VariableClass.getRealm(getContext()).beginTransaction();
            }

            //メイン設定に登録
            MainSetting mainSetting = VariableClass.getRealm(getContext()).where(MainSetting.class).findFirst();
            // The MainSetting write must happen between begin and commit, or Realm rejects the
            // change.
            mainSetting.setHomeIllustNo(callItemNo);

            VariableClass.getRealm(getContext()).commitTransaction();

            // 0 is the default when the extra is missing, so a zero result is saved but the list
            // is not refreshed. The refresh is posted so it runs after this callback. It is kept
            // in refreshTask so onDestroyView() can cancel it.
            if (callItemNo != 0) {
                handler.post(refreshTask = new Runnable() {
                    @Override
                    public void run() {
                        if (SettingEtcFragment.this.adapter != null) {
                            SettingEtcFragment.this.adapter.loadSettings();
                            SettingEtcFragment.this.adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reloads the list after a dialog change. Only for the alarm route target does it also show a
     * caution dialog, whose single OK button simply dismisses it.
     */
    public void onVolumeSettingChanged(String target) {
        if (adapter != null) {
            adapter.loadSettings();
            adapter.notifyDataSetChanged();
        }
        if (target.equals(getString(R.string.volume_route_alarm))) {
            //開始アラームチェックボックスの場合は注意があることを伝える
            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(
                    this.getActivity());

            alertDialog.setTitle(R.string.dialog_volume_route_alarm_caution_title);
            alertDialog.setMessage(getString(R.string.dialog_volume_route_alarm_caution_content));

            alertDialog.setPositiveButton(getString(R.string.dialog_ok_button_text), null);
            // show alert
            alertDialog.show();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending reload keeps it from running after the view is gone. With adapter
        // null, later refreshList calls skip the reload, and onVolumeSettingChanged then only
        // shows its dialog.
        if (handler != null) {
            if (refreshTask != null) {
                handler.removeCallbacks(refreshTask);
                refreshTask = null;
            }
            handler = null;
        }
        adapter = null;
        listView = null;
    }

    /**
     * target is not used; this does the same reload as onVolumeSettingChanged, without the dialog.
     */
    public void refreshList(String target) {
        if (adapter != null) {
            adapter.loadSettings();
            adapter.notifyDataSetChanged();
        }
    }
}
