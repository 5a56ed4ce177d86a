/*
 * Shows a full-screen, portrait-only About screen with the shared background and the app version.
 * The back button in the header closes it.
 */
package jp.dranonex.gridmanalarm;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.dranonex.gridmanalarm.etc.VariableClass;

public class AboutActivity extends AppCompatActivity implements CommonHeaderView.BackButtonListener {
	Activity activity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		//デフォルトのアクションバーの設定
		// It must be requested before setContentView(), or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


		//画面回転 縦固定設定
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_about);


		// The cast assumes the layout's root with this id is a RelativeLayout.
		RelativeLayout rootLayout=(RelativeLayout)findViewById(R.id.aboutBackground);

		rootLayout.setBackground(VariableClass.getBgDrawable(getApplicationContext()));
		VariableClass.logScreenOpen(getApplicationContext());

		CommonHeaderView header = (CommonHeaderView)findViewById(R.id.commonHeader);
		if(header != null){
			// The header is given an empty title.
			header.setHeaderTitle("");
			header.setBackButtonListener(this);
		}


		int verCode = VariableClass.getVersionCode(getApplicationContext());
		String verName = VariableClass.getVersionName(getApplicationContext());

		((TextView)findViewById(R.id.verText)).setText("ver:"+ verName + "(" + String.valueOf(verCode) + ")");
	}


	@Override
	public void onBackClicked() {
		// From API 21, finishAndRemoveTask also removes the task from the recent apps list; older
		// versions only finish.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
			finish();
		else
			finishAndRemoveTask();
	}
}
