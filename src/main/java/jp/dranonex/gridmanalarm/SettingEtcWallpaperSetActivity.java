/*
 * Shows illustrations in a grid and returns the one the user picks to the caller. The number
 * preselected by the caller goes to IllustGridAdapter. A tap looks up IllustData by the row id,
 * and only when unLockFlagIsEnabled is true does it log an event, return the number parsed from
 * the tapped view's tag under result_code_alarm_setting_illust, and finish. Tapping a locked item
 * does nothing, and back finishes without setting a result.
 */
package jp.dranonex.gridmanalarm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.model.IllustData;

/**
 * イラスト選択画面。
 */
public class SettingEtcWallpaperSetActivity extends AppCompatActivity implements CommonHeaderView.BackButtonListener{
    protected void onCreate(Bundle savedInstanceState) {
        VariableClass.getRealm(this.getApplicationContext());
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws when the content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setting_etc_wallpaper);

        RelativeLayout v = (RelativeLayout)findViewById(R.id.setEtcWallpaperBackground);
        v.setBackground(VariableClass.getBgDrawable(this.getApplicationContext()));
        CommonHeaderView header = (CommonHeaderView)findViewById(R.id.commonHeader);
        if(header != null){
            header.setHeaderTitle(getString(R.string.header_title_illust));
            header.setBackButtonListener(this);
        }

        // 0 when the caller passed no selection.
        int selectedIllustNo = this.getIntent().getIntExtra(getString(R.string.intent_selected_illustNo), 0);

        GridView gv = (GridView)findViewById(R.id.setting_etc_wallpaper_gridview);

        IllustGridAdapter adp = new IllustGridAdapter(this, this.getApplicationContext(),selectedIllustNo);
        if(gv != null) {
            gv.setAdapter(adp);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's item id is taken as the illustration number for the lookup,
                    // while the returned number comes from the view tag, so the two must agree.
                    IllustData idata = VariableClass.getRealm(getApplicationContext()).where(IllustData.class).equalTo("illustNo", id).findFirst();
                    if(idata.unLockFlagIsEnabled(getApplicationContext())) {
                        VariableClass.logSimpleEvent(getApplicationContext(), getString(R.string.flurry_illust), getString(R.string.flurry_illust_wallpaper), idata.getName());
                        Intent intent = new Intent();
                        intent.putExtra(getResources().getString(R.string.setting_alarm_set_illust), Integer.parseInt(view.getTag().toString()));
                        // This result code is the one SettingAlarmSetActivity tests to save the
                        // illustration number and redraw its image.
                        setResult(getResources().getInteger(R.integer.result_code_alarm_setting_illust), intent);
                        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
                            finish();
                        }else{
                            finishAndRemoveTask();
                        }
                    }
                }
            });
        }
    }

    protected void onRestart(){
        super.onRestart();
    }

    @Override
    public void onBackClicked() {
        // No result is set here, so the caller receives the default canceled result.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            finish();
        }else{
            finishAndRemoveTask();
        }
    }
}
