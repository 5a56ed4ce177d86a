/*
 * A full-screen, portrait-only album screen with two tabs, illustrations and voice, shown through
 * a ViewPager linked to a TabLayout. onCreate sets up the window, background and header, then
 * wires the pager adapter to the tabs. It also posts a runnable that gives the two tabs custom
 * font-styled views once they exist. onPostCreate plays a system voice after 300 ms. The header's
 * back button stops all playback and closes the screen. onDestroy removes the posted styling
 * runnable if it has not yet run.
 */
package jp.dranonex.gridmanalarm;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;

public class AlbumActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, CommonHeaderView.BackButtonListener{
	final int tabCount=19;

	/**
	 * Kept in fields so onDestroy can remove tabStyler if it is still waiting.
	 */
	private Handler handler = null;

	//タブの色設定を実行するための処理
	private Runnable tabStyler = null;
	private VoicePlayer voicePlayer = null;

	private ViewPager viewPager=	null;

	//カスタムフォント用
	private Typeface typeface=null;


	/**
	 * Does nothing if no VoicePlayer instance was obtained.
	 */
	private void playScreenVoice()
	{

		if(voicePlayer==null)
			return;
		voicePlayer.playSystemVoice(1704);

	}


	/**
	 * Registered on the ViewPager in onCreate, but none of the three page callbacks does anything.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}


	@Override
	public void onBackClicked() {
		//音声停止
		if(voicePlayer !=  null) {
			// Stops playback with PlayState.ALL and passes this class's name, before the screen
			// closes.
			voicePlayer.stopPlayback(VoicePlayer.PlayState.ALL, getClass().getName());
		}

		// Same closing rule as AboutActivity: finishAndRemoveTask from API 21, plain finish below.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
			finish();
		else
			finishAndRemoveTask();
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		VariableClass.logScreenOpen(getApplicationContext());

		//カスタムフォントを使用する場合用意しておく
		typeface=Typeface.createFromAsset(getApplicationContext().getAssets(),getApplicationContext().getString(R.string.font_heavy));

		//デフォルトのアクションバーの設定
		// Must precede setContentView().
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


		// Taken from a shared instance, so playback continues to be controlled by that instance
		// beyond this screen.
		voicePlayer =VoicePlayer.getInstance(getApplicationContext());

		//画面回転 縦固定設定
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);




		setContentView(R.layout.activity_album);



		RelativeLayout rootLayout=(RelativeLayout)findViewById(R.id.albumBackground);

		if(rootLayout != null){
			rootLayout.setBackground(VariableClass.getBgDrawable(getApplicationContext()));
		}


		CommonHeaderView header = (CommonHeaderView)findViewById(R.id.commonHeader);
		if(header != null){
			header.setHeaderTitle(getString(R.string.header_title_album));
			header.setBackButtonListener(this);
		}


		//タブ初期セッティング　少し遅延実行
		handler = new Handler();
		  // The runnable is posted rather than run at once: tabs are only created by
		  // setupWithViewPager further down. The message runs after onCreate returns, when
		  // getTabAt(0) and getTabAt(1) exist.
		  handler.post(tabStyler=new Runnable() {
			@Override
			public void run() {

				TabLayout tab = (TabLayout)findViewById(R.id.album_tab);

				if(tab!=null)
				{
					tab.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tab_color));

					//選択中表示用インジケーターの色設定
					tab.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(),R.color.tab_indicator));

					// The indicator height is given in pixels, not dp.
					tab.setSelectedTabIndicatorHeight(15);

					tab.setPadding(0,0,0,0);

					//フォントを指定のものに変更　あと　タブテキストの大きさ変更
					int tabNum=0;
					// The inflated root is cast to TextView, so custom_tab2 must have a TextView
					// as its root. The custom view replaces the tab's own title display.
					View custom_tab = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab2, null);
					((TextView)custom_tab).setText(getString(R.string.tab_album_illust));
					((TextView)custom_tab).setTextSize(19f);

					//フォント指定
					((TextView) custom_tab).setTypeface(typeface);


					// Indexes 0 and 1 match the two pages that getCount reports.
					tab.getTabAt(tabNum).setCustomView(custom_tab);


					tabNum++;
					custom_tab =  LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_tab2, null);
					((TextView)custom_tab).setText(getString(R.string.tab_album_voice));
					((TextView)custom_tab).setTextSize(19f);
					((TextView) custom_tab).setTypeface(typeface);
					tab.getTabAt(tabNum).setCustomView(custom_tab);



				}

				//各タブ内のTextViewにフォントと文字色を設定
				ViewGroup header = (ViewGroup)tab.getChildAt(0);
				// Walks TabLayout's internal view tree: its first child holds one view per tab.
				// Each TextView child of those tab views gets the font and title color. This
				// depends on TabLayout's internal layout.
				for(int i=0;i<header.getChildCount();i++){
					ViewGroup tabView = (ViewGroup)header.getChildAt(i);
					for(int j=0;j<tabView.getChildCount();j++) {
						View tabViewChild = tabView.getChildAt(j);
						if(tabViewChild instanceof TextView) {

							final TextView textView = (TextView)tabViewChild;


							if(textView!=null)
							{
								textView.setTypeface(typeface);
								textView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.tab_title_color));

							}


						}
					}

				}



			}
		});



		viewPager = (ViewPager) findViewById(R.id.album_viewpager);



		//フラグメントをここでPagerAdapterに登録していく
		class SectionsPagerAdapter extends FragmentPagerAdapter {

			public SectionsPagerAdapter(FragmentManager fm) {
				super(fm);
			}

			/**
			 * Position 0 makes a new illustration fragment, and position 1 uses
			 * VoiceSettingFragment.getInstance(). Any other position also gets the voice fragment,
			 * though getCount limits positions to 0 and 1.
			 */
			@Override
			public Fragment getItem(int position) {


				switch (position) {
					case 0:
						return AlbumIllustFragment.newInstance();

					case 1:
						return VoiceSettingFragment.getInstance();

				}
				//いらないけどエラー回避で
				return VoiceSettingFragment.getInstance();
			}


			@Override
			public int getCount() {
				//タブ数
				return 2;
			}

			/**
			 * setupWithViewPager uses these titles as the first tab labels; tabStyler later
			 * replaces them with custom views showing the same strings.
			 */
			@Override
			public CharSequence getPageTitle(int position) {
				Resources res=getResources();

				// ページの位置に応じたタイトルを表示
				switch (position) {
					case 0:
						return res.getString(R.string.tab_album_illust);
					case 1:
						return  res.getString(R.string.tab_album_voice);


				}
				//いらないけどエラー回避で
				return res.getString(R.string.tab_album_illust);
			}
		}





		SectionsPagerAdapter  psAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		TabLayout tab = (TabLayout)findViewById(R.id.album_tab);

		// The adapter must be set before setupWithViewPager, which creates one tab for each
		// adapter page with its title.
		if(viewPager != null){
			viewPager.setAdapter(psAdapter);
			viewPager.addOnPageChangeListener(this);
			if(tab != null){
				tab.setupWithViewPager(viewPager);

			}
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		//タブスタイラーに使ってた処理を削除
		if(handler != null){

			// Removes the styling runnable if it has not run yet, so it cannot touch views after
			// destruction.
			if(tabStyler!=null) {
				handler.removeCallbacks(tabStyler);
				tabStyler = null;
			}
			handler=null;

		}

		viewPager=null;

		typeface=null;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);


		// This is a separate local Handler, so the removal in onDestroy does not cover this
		// delayed call.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				playScreenVoice();
			}
		}, 300);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
