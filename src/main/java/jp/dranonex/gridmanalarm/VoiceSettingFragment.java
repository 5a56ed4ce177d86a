/*
 * Hosts the voice-setting screen: a TabLayout bound to a CustomViewPager whose pages come from
 * CharacterPagerAdapter, with tab text styled with a custom asset font. onCreateView builds the
 * pager and posts a runnable to the main Handler so the tab styling runs after setupWithViewPager
 * has created the tabs. When the dialog's confirm button opens ShopActivity for a result,
 * onActivityResult uses the same request code to rebuild the custom views of the first three tabs.
 * For tabs 1 and 2 it picks a plain or an icon-marked view from VariableClass.isRecheckCompleted.
 * The handler, root view, context and typeface fields are shared by these deferred runnables.
 */
package jp.dranonex.gridmanalarm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.dranonex.gridmanalarm.etc.AlertDialogFragment;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;

public class VoiceSettingFragment extends Fragment implements ViewPager.OnPageChangeListener, AlertDialogFragment.ButtonListener {

    private Handler handler = null;
    private Runnable tabRunnable = null;
    private View rootView = null;
    Context context = null;

    final int tabIndicatorHeight = 15;

    private Typeface typeface;

    /**
     * Static, so every instance of this fragment shares the value through the static getter and
     * setter; nothing in this class reads or writes it otherwise.
     */
    private static int selectedVoiceNo;

    private VoiceSettingFragment fragmentRef = null;
    private CharacterPagerAdapter pagerAdapter;
    private VoicePlayer player = null;
    public CustomViewPager viewPager = null;

    private static VoiceSettingFragment instance;

    /**
     * Returns the stored static instance if one is set; otherwise it builds a fresh fragment
     * without storing it, so each such call yields a distinct object.
     */
    public static VoiceSettingFragment getInstance(){
        if(instance == null){
            return new VoiceSettingFragment();
        }
        return instance;
    }

    public static int getSelectedVoiceNo(){
        return selectedVoiceNo;
    }
    public static void setSelectedVoiceNo(int voiceNo){
        selectedVoiceNo = voiceNo;
    }

    /**
     * Inflates the layout, prepares the pager and tabs, and defers tab styling to a posted
     * runnable; the returned root view is the one those runnables search later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        VariableClass.logScreenOpen(getContext());
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_voice_album, container, false);

        VariableClass.logScreenOpen(getContext());
        fragmentRef = this;

        player = VoicePlayer.getInstance(getContext());

        Intent intent = getActivity().getIntent();
        intent.getIntExtra(getString(R.string.intent_selected_voiceNo), 0);

        context = getContext();
        // Loads the font from the asset path held in the font_heavy string resource; the runnables
        // below reuse this typeface for every tab label.
        typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_heavy));

        //Handler()の生成
        handler = new Handler();
        // Posting defers the body until onCreateView has returned, so setupWithViewPager at the
        // end of this method has already filled the TabLayout from the adapter and getTabAt(0) has
        // a tab to style.
        handler.post(tabRunnable = new Runnable() {
            @Override
            public void run() {
                TabLayout tabLayout = rootView.findViewById(R.id.setting_voice_tab);
                // The styling block is skipped when the tab layout or context is missing, but the
                // font loop after it still reads tabLayout.
                if (context != null && tabLayout != null) {
                    //セットアップ時にタブの色を設定
                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            // The cast works only for tabs whose custom view is a TextView, such
                            // as the custom_tab2 label set below; tabs with no custom view give
                            // null and are left as they are.
                            TextView textView = (TextView) tab.getCustomView();
                            if (textView != null) {
                                textView.setTextColor(
                                        getResources().getColor(
                                                R.color.tab_selected));
                            }
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            TextView textView = (TextView) tab.getCustomView();
                            if (textView != null) {
                                textView.setTextColor(getResources().getColor(
                                        R.color.tab_not_select));
                            }
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                            //色を変えたい場合ここに書く
                        }
                    });
                    //セットアップ時にタブの色を設定
                    tabLayout.setTabTextColors(
                            ContextCompat.getColor(
                                    getContext(), R.color.tab_not_select)
                            , ContextCompat.getColor(getContext(), R.color.tab_indicator2));
                    tabLayout.setBackgroundColor(ContextCompat.getColor(
                            getContext(), R.color.tab_color2));
                    //タブの選択されている部分の色を設定
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(
                            getContext(), R.color.tab_indicator2));

                    //タブのIFのヘイト
                    tabLayout.setSelectedTabIndicatorHeight(tabIndicatorHeight);

                    //タブのIFパディングを０へ設置
                    tabLayout.setPadding(0, 0, 0, 0);

                    TextView textView;
                    textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab2, null);
                    textView.setText(getString(R.string.tab_chara01));
                    textView.setTextSize(15);
                    textView.setTextColor(getResources().getColor(R.color.tab_selected));
                    textView.setTypeface(typeface);
                    // Only the first tab gets a custom label here, drawn in the selected color
                    // because it is the page shown first; the other tabs keep their default labels
                    // until the loop below restyles them.
                    tabLayout.getTabAt(0).setCustomView(textView);
                }

                //タブ内の全TextViewにフォントとサイズを設定
                ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
                int tabCount = vg.getChildCount();
                for (int i = 0; i < tabCount; i++) {
                    ViewGroup vgTab = (ViewGroup)vg.getChildAt(i);
                    int tabChildCount = vgTab.getChildCount();
                    for (int j = 0; j < tabChildCount; j++) {
                        View tabViewChild = vgTab.getChildAt(j);
                        // Tab views also hold non-text children such as icon views; those are
                        // skipped.
                        if (!(tabViewChild instanceof TextView)) {
                            continue;
                        }
                        ((TextView) tabViewChild).setTypeface(typeface, Typeface.NORMAL);
                        ((TextView) tabViewChild).setTextSize(15);
                    }
                }
            }
        });

        //TabLayoutの初期化
        final TabLayout tabLayout = rootView.findViewById(R.id.setting_voice_tab);

        //Viewpagerとリスナーの設定
        viewPager = (CustomViewPager) rootView.findViewById(R.id.setting_voice_viewpager);
        // Leaves swiping between pages on for this screen; the flag is read inside
        // CustomViewPager.
        viewPager.setCanFlickFlag(true);
        pagerAdapter = new CharacterPagerAdapter(getChildFragmentManager(), getContext());
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // Registers this fragment for page events; its page callbacks are empty, so this
        // registration has no effect on the pages.
        viewPager.addOnPageChangeListener(fragmentRef);
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onPageSelected(int i) {}
    @Override
    public void onPageScrolled(int i, float v, int i1) {}

    /**
     * Reacts only to the album-voice request code, the one onConfirm uses when it starts
     * ShopActivity, and then rebuilds the tab labels so they reflect the state VariableClass
     * reports after the shop returns.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == getResources().getInteger(R.integer.result_code_album_voice)){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //Handler()の生成
                    handler = new Handler();
                    handler.post(tabRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The view may not exist yet or any more when the result comes back;
                            // without a root view there are no tabs to restyle.
                            if(rootView == null){
                                return;
                            }
                            TabLayout tabLayout = rootView.findViewById(R.id.setting_voice_tab);
                            TextView textView;
                            if (context != null && tabLayout != null) {
                                //セットアップ時にタブの色を設定
                                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                    @Override
                                    public void onTabSelected(TabLayout.Tab tab) {
                                        TextView textView = (TextView) tab.getCustomView();
                                        if (textView != null) {
                                            textView.setTextColor(
                                                    getResources().getColor(
                                                            R.color.tab_selected));
                                        }
                                    }

                                    @Override
                                    public void onTabUnselected(TabLayout.Tab tab) {
                                        TextView textView = (TextView) tab.getCustomView();
                                        if (textView != null) {
                                            textView.setTextColor(getResources().getColor(
                                                    R.color.black));
                                        }
                                    }

                                    @Override
                                    public void onTabReselected(TabLayout.Tab tab) {
                                        //色を変えたい場合ここに書く
                                    }
                                });
                                //セットアップ時にタブの色を設定
                                tabLayout.setTabTextColors(
                                        ContextCompat.getColor(
                                                getContext(), R.color.tab_not_select)
                                        , ContextCompat.getColor(getContext(), R.color.tab_indicator2));
                                tabLayout.setBackgroundColor(ContextCompat.getColor(
                                        getContext(), R.color.tab_color2));
                                //タブの選択されている部分の色を設定
                                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(
                                        getContext(), R.color.tab_indicator2));

                                //タブのIFのヘイト
                                tabLayout.setSelectedTabIndicatorHeight(tabIndicatorHeight);

                                //タブのIFパディングを０へ設置
                                tabLayout.setPadding(0, 0, 0, 0);

                                textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab2, null);
                                textView.setText(getString(R.string.tab_chara01));
                                textView.setTextSize(15);
                                textView.setTextColor(getResources().getColor(R.color.tab_selected));
                                textView.setTypeface(typeface);
                                // The old custom view is cleared first, and then the newly
                                // inflated label is set in its place.
                                tabLayout.getTabAt(0).setCustomView(null);
                                tabLayout.getTabAt(0).setCustomView(textView);
                            }

                            // Index 0 maps to tab 1. While the check is incomplete, the label
                            // comes from custom_tab with a leading space before its icon and
                            // without the custom typeface; once it is complete, a plain
                            // custom_tab2 label is used instead.
                            if(!VariableClass.isRecheckCompleted(getContext(), 0)) {
                                RelativeLayout rLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
                                textView = rLayout.findViewById(R.id.tabContent);
                                textView.setText(" " + getString(R.string.tab_chara02));
                                textView.setTextSize(15);

                                //iconを半分のサイズで表示
                                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.common_icon02, null);
                                int drawable_w = drawable.getIntrinsicWidth();
                                int drawable_h = drawable.getIntrinsicHeight();
                                // setCompoundDrawables draws the drawable at its bounds, so
                                // halving them shrinks the icon; for example, a 48×48 intrinsic
                                // size becomes 24×24, and an odd size of 25 truncates to 12.
                                drawable.setBounds(0, 0, (int) (drawable_w * 0.5), (int) (drawable_h * 0.5));
                                textView.setCompoundDrawables(drawable, null, null, null);
                            }else{
                                textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab2, null);
                                textView.setText(getString(R.string.tab_chara02));
                                textView.setTextSize(15);
                                textView.setTypeface(typeface);
                            }
                            tabLayout.getTabAt(1).setCustomView(null);
                            tabLayout.getTabAt(1).setCustomView(textView);

                            // Same choice as above, but index 1 decides the label of tab 2.
                            if(!VariableClass.isRecheckCompleted(getContext(), 1)) {
                                RelativeLayout rLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
                                textView = rLayout.findViewById(R.id.tabContent);
                                textView.setText(" " + getString(R.string.tab_chara03));
                                textView.setTextSize(15);

                                //iconを半分のサイズで表示
                                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.common_icon02, null);
                                int drawable_w = drawable.getIntrinsicWidth();
                                int drawable_h = drawable.getIntrinsicHeight();
                                drawable.setBounds(0, 0, (int) (drawable_w * 0.5), (int) (drawable_h * 0.5));
                                textView.setCompoundDrawables(drawable, null, null, null);
                            }else{
                                textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab2, null);
                                textView.setText(getString(R.string.tab_chara03));
                                textView.setTextSize(15);
                                textView.setTypeface(typeface);
                            }
                            tabLayout.getTabAt(2).setCustomView(null);
                            tabLayout.getTabAt(2).setCustomView(textView);

                            //タブ内の全TextViewにフォントとサイズを設定
                            ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
                            int tabCount = vg.getChildCount();
                            for (int i = 0; i < tabCount; i++) {
                                ViewGroup vgTab = (ViewGroup)vg.getChildAt(i);
                                int tabChildCount = vgTab.getChildCount();
                                for (int j = 0; j < tabChildCount; j++) {
                                    View tabViewChild = vgTab.getChildAt(j);
                                    if (!(tabViewChild instanceof TextView)) {
                                        continue;
                                    }
                                    ((TextView) tabViewChild).setTypeface(typeface, Typeface.NORMAL);
                                    ((TextView) tabViewChild).setTextSize(15);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCancel() {
        // Both dialog buttons return the pager to the first page.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrollStateChanged(int i) {}

    @Override
    public void onConfirm() {
        viewPager.setCurrentItem(0);
        Intent intent = new Intent(getContext(), ShopActivity.class);
        // The request code sent here is the one onActivityResult checks before rebuilding the
        // tabs.
        startActivityForResult(intent, getResources().getInteger(R.integer.result_code_album_voice));
    }
}
