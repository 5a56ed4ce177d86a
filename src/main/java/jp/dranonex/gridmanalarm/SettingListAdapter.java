/*
 * Builds the fixed rows of the settings screen one at a time: getView switches on the row position
 * and inflates a new layout for each row. The rows are section headers, a selector for the random
 * top wallpaper character, a home illustration preview, the volume route, the system voice
 * character, an optional translation section and link rows. The MainSetting record read from Realm
 * in the constructor drives rows 1 and 2, and saveSelectedValue writes its random wallpaper flag
 * back. Greying or restoring the preview is posted to a Handler, so the change is applied to the
 * image once it is in the activity's view tree. Toggling the translation switch saves the flag and
 * calls notifyDataSetChanged to rebuild the rows.
 */
package jp.dranonex.gridmanalarm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.MainSetting;

public class SettingListAdapter extends BaseAdapter {

    /**
     * With no translation section this gives rows 0–12. When isTranslated is true the constructor
     * raises it to 15 (rows 0–14), because the translation header and switch take two more rows.
     */
    private int itemCount = 13;
    private Activity activity = null;
    int viewType = 1;
    private MainSetting settings;
    /**
     * Decides whether the translation header and switch rows are shown. It also decides which row
     * each of positions 7–14 becomes.
     */
    private boolean isTranslated = false;
    private Handler handler;
    /**
     * Holds only the most recent tint runnable, which is the one that finalize can remove.
     */
    private Runnable illustRunnable;

    public SettingListAdapter(Activity activity) {

        VariableClass.logScreenOpen(activity.getApplicationContext());
        this.activity = activity;
        this.settings = null;
        this.handler = null;
        this.illustRunnable = null;
        loadSettings();

        // new Handler() binds to the Looper of the thread that constructs the adapter, so the tint
        // runnables run on that thread.
        this.handler = new Handler();

        // The translation rows are shown when the translate string resource resolves to a
        // different value than translate_jp.
        if (!(activity.getString(R.string.translate).equals(activity.getString(R.string.translate_jp)))) {
            isTranslated = true;
        }
        if(isTranslated){
            itemCount = itemCount + 2;
        }

    }
    /**
     * Drops the activity and settings references and removes the last pending tint runnable when
     * the adapter is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable{
        super.finalize();
        activity = null;
        settings = null;
        if(this.handler!=null){
            if(this.illustRunnable != null) {
                this.handler.removeCallbacks(illustRunnable);
                illustRunnable = null;
            }
            this.handler = null;
        }
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id, so ids run from 0 to getCount() - 1.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        TextView textView = null;
        String str = "";
        // Cases 0 and 3–6 break out so the shared setText at the end fills in their text. Every
        // other case builds its row in full and returns from inside the switch.
        switch (position) {
            case 0:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                textView = (TextView) view.findViewById(R.id.custom_listview_header_title);
                str = activity.getString(R.string.setting_etc_wall_title_header);
                break;
            case 1:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_change_top_wallpaper_chara, null);
                textView = (TextView) view.findViewById(R.id.custom_listview_change_system_illust_chara_title);
                textView.setText(activity.getString(R.string.setting_etc_system_ill_chara_random));
                textView = (TextView) view.findViewById(R.id.custom_listview_change_system_illust_chara_content);
                // UNSET, or any flag outside ZERO–FOUR, shows the "off" label. ZERO shows the
                // label for all characters, and ONE to FOUR each show the label for a single
                // character.
                int flag = settings.getRandomTopWallpaperFlag();
                if(flag != MainSetting.UNSET){
                    if(flag == MainSetting.ZERO){
                        str = activity.getString(R.string.system_voice_all);
                    }else if(flag == MainSetting.ONE){
                        str = activity.getString(R.string.system_voice_chara1);
                    }else if(flag == MainSetting.TWO){
                        str = activity.getString(R.string.system_voice_chara2);
                    }else if(flag == MainSetting.THREE){
                        str = activity.getString(R.string.system_voice_chara3);
                    }else if(flag == MainSetting.FOUR){
                        str = activity.getString(R.string.system_voice_chara4);
                    }else{
                        str = activity.getString(R.string.system_voice_off);
                    }
                }else{
                    str = activity.getString(R.string.system_voice_off);
                }
                textView.setText(str);
                // Captured because this inside the click listener would refer to the listener
                // instead of the adapter.
                final SettingListAdapter adapter = this;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CharacterVoiceDialog dialog = new CharacterVoiceDialog();
                        dialog.setListener(adapter);
                        // The cast requires the hosting activity to be a SettingActivity, or the
                        // click throws ClassCastException.
                        dialog.show(((SettingActivity)activity).getSupportFragmentManager(), "topWallpaper");
                    }
                });
                return view;
            case 2:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_illust, null);
                textView = (TextView) view.findViewById(R.id.custom_listview_illust_title);
                if(textView!=null)textView.setText(activity.getString(R.string.setting_etc_wall_title));
                ImageView iv = (ImageView) view.findViewById(R.id.custom_listview_illust_content);
                // Looks up the IllustData whose illustNo equals the home illustration number. If
                // there are no bytes, bmp stays null and the image view is set to no bitmap.
                byte[] resource = VariableClass.readResourceBytes(
                        VariableClass.getRealm(activity.getApplicationContext())
                                .where(IllustData.class)
                                .equalTo("illustNo", settings.getHomeIllustNo())
                                .findFirst(), true, view.getContext());
                Bitmap bmp = null;
                if (resource != null)
                    bmp = BitmapFactory.decodeByteArray(resource, 0, resource.length);
                if (iv != null) iv.setImageBitmap(bmp);
                // When a random top wallpaper flag is set (anything but UNSET), the preview is
                // greyed and its title turns dark grey. Otherwise the colour filter is removed and
                // the title uses alarmDefault.
                if (settings.getRandomTopWallpaperFlag() != MainSetting.UNSET) {
                    desaturateIllust();
                    if (textView == null) return view;
                    else textView.setTextColor(android.support.v4.content.ContextCompat.getColor(activity.getApplicationContext(), android.R.color.darker_gray));
                } else {
                    restoreIllust();
                    if (textView == null) return view;
                    else textView.setTextColor(android.support.v4.content.ContextCompat.getColor(activity.getApplicationContext(), R.color.alarmDefault));
                }
                return view;
            case 3:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                textView = (TextView) view.findViewById(R.id.custom_listview_header_title);
                str = activity.getString(R.string.setting_etc_volume_route);
                break;
            case 4:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_change_volume_route, null);
                textView = (TextView) view.findViewById(R.id.custom_listview_change_volume_route_title);
                textView.setText(activity.getString(R.string.setting_alarm_set_volume_route_title));
                textView = (TextView) view.findViewById(R.id.custom_listview_change_volume_route_content);
                // A stored route of 1 shows the alarm volume label. Any other value shows the
                // media label.
                if (VariableClass.getVolumeRoute(view.getContext()) == 1) {
                    str = activity.getString(R.string.volume_route_alarm);
                } else {
                    str = activity.getString(R.string.volume_route_media);
                }
                break;
            case 5:
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
                textView = (TextView) view.findViewById(R.id.custom_listview_header_title);
                str = activity.getString(R.string.setting_etc_system);
                break;
            case 6:
                view = activity.getLayoutInflater()
                        .inflate(R.layout.custom_listview_content_system_voice_switch, null);
                textView = (TextView) view.findViewById(R.id.custom_listview_content_system_voice_switch_textview);
                textView.setText(activity.getString(R.string.setting_etc_system_voice_chara_switch));

                // The row returned, and the title and content set below, come from this layout.
                view = activity.getLayoutInflater().inflate(R.layout.custom_listview_change_system_voice_chara, null);
                textView = (TextView) view.findViewById(R.id.custom_listview_change_system_voice_chara_title);
                textView.setText(activity.getString(R.string.setting_etc_system_voice_chara_switch));
                textView = (TextView) view.findViewById(R.id.custom_listview_change_system_voice_chara_content);
                // Uses the same label mapping as row 1, read from the system voice character
                // setting instead: UNSET or any value outside ZERO–FOUR shows "off".
                int systemVoiceChara = VariableClass.getSystemVoiceChara(view.getContext());
                str = activity.getString(R.string.system_voice_chara1);
                if(systemVoiceChara != MainSetting.UNSET){
                    if(systemVoiceChara == MainSetting.ZERO){
                        str = activity.getString(R.string.system_voice_all);
                    }else if(systemVoiceChara == MainSetting.ONE){
                        str = activity.getString(R.string.system_voice_chara1);
                    }else if(systemVoiceChara == MainSetting.TWO){
                        str = activity.getString(R.string.system_voice_chara2);
                    }else if(systemVoiceChara == MainSetting.THREE){
                        str = activity.getString(R.string.system_voice_chara3);
                    }else if(systemVoiceChara == MainSetting.FOUR){
                        str = activity.getString(R.string.system_voice_chara4);
                    }else{
                        str = activity.getString(R.string.system_voice_off);
                    }
                }else{
                    str = activity.getString(R.string.system_voice_off);
                }
                break;
            // From here on the rows shift by two when the translate section is shown
            case 7:
                // Worked example: without the translation section, position 7 is the About header
                // and 8 is Help. With it, 7 is the translation header, 8 is its switch, and About
                // and Help move to 9 and 10.
                if(isTranslated){
                    view = createTranslateHeader(convertView);
                    return view;
                }else {
                    view = createAboutHeader(convertView);
                    return view;
                }
            case 8:
                if(isTranslated){
                    view = createTranslateSwitch(convertView);
                    return view;
                }else {
                    view = createHelpLink(convertView);
                    return view;
                }

            case 9:
                if(!isTranslated){
                    view = createWebsiteLink(convertView);
                }else{
                    view = createAboutHeader(convertView);
                }
                return view;
            case 10:
                if(!isTranslated){
                    view = createAboutLink(convertView);
                }else{
                    view = createHelpLink(convertView);
                }
                return view;
            case 11:
                if(!isTranslated){
                    view = createInquiryLink(convertView);
                }else{
                    view = createWebsiteLink(convertView);
                }
                return view;
            case 12:
                if(!isTranslated){
                    view = createEmptyHeader(convertView);
                    return view;
                }else{
                    view = createAboutLink(convertView);
                    return view;
                }
            case 13:
                if(!isTranslated){
                    view = createEmptyHeader(convertView);
                    return view;
                }else{
                    view = createInquiryLink(convertView);
                    return view;
                }
            // When translated, case 14 falls through to default, so position 14 is a blank header
            // in both layouts, as is any position past the last case.
            case 14:
                if(!isTranslated){
                    view = createEmptyHeader(convertView);
                    return view;
                }
            default:
                view = createEmptyHeader(convertView);
                return view;
        }
        // Only the header, volume route and system voice rows reach this line, with textView
        // pointing at the view for their label or value.
        textView.setText(str);

        return view;
    }

    /**
     * Each of these row builders inflates a new layout on every call, sets a single title string
     * and returns it. The convertView argument is not read.
     */
    private View createTranslateHeader(View convertView){
        View view;
        TextView textView;
        String str;
        view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
        textView = (TextView) view.findViewById(R.id.custom_listview_header_title);
        str = activity.getString(R.string.setting_etc_translate);
        textView.setText(str);
        return view;
    }

    private View createAboutHeader(View convertView){
        View view;
        TextView textView;
        String str;
        view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
        textView = (TextView) view.findViewById(R.id.custom_listview_header_title);
        str = activity.getString(R.string.setting_etc_about_header);
        textView.setText(str);
        return view;
    }

    private View createHelpLink(View convertView){
        View view;
        TextView textView;
        String str;
        view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_link, null);
        textView = (TextView) view.findViewById(R.id.custom_listview_link_title);
        str = activity.getString(R.string.setting_etc_help);
        textView.setText(str);
        return view;
    }

    private View createWebsiteLink(View convertView){
        View view;
        TextView textView;
        String str;
        view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_link, null);
        textView = (TextView) view.findViewById(R.id.custom_listview_link_title);
        str = activity.getString(R.string.setting_etc_website);
        textView.setText(str);
        return view;
    }

    private View createAboutLink(View convertView){
        View view;
        TextView textView;
        String str;
        view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_link, null);
        textView = (TextView) view.findViewById(R.id.custom_listview_link_title);
        str = activity.getString(R.string.setting_etc_about);
        textView.setText(str);
        return view;
    }

    private View createInquiryLink(View convertView){
        View view;
        TextView textView;
        String str;
        view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_inquiry, null);
        textView = (TextView) view.findViewById(R.id.custom_listview_inquiry_title);
        str = activity.getString(R.string.setting_etc_inquiry);
        textView.setText(str);
        return view;
    }

    /**
     * A header row with an empty title, used as blank padding at the end of the list.
     */
    private View createEmptyHeader(View convertView){
        View view;
        TextView textView;
        String str;
        view = activity.getLayoutInflater().inflate(R.layout.custom_listview_header, null);
        textView = (TextView) view.findViewById(R.id.custom_listview_header_title);
        str = "";
        textView.setText(str);
        return view;
    }

    /**
     * Uses the first MainSetting found. getView reads it on every render of rows 1 and 2, so it
     * has to be loaded before the list is shown.
     */
    public void loadSettings() {
        this.settings = VariableClass.getRealm(activity.getApplicationContext()).where(MainSetting.class).findFirst();
    }

    /**
     * Opens a Realm transaction only if one is not already open, then commits. This closes a
     * transaction the caller had open as well.
     */
    public void saveSelectedValue(int id) {
        if (!VariableClass.getRealm(activity.getApplicationContext()).isInTransaction()) {
            VariableClass.getRealm(activity.getApplicationContext()).beginTransaction();
        }
        // The rows pick it up the next time they are rendered.
        settings.setRandomTopWallpaperFlag(id);
        VariableClass.getRealm(activity.getApplicationContext()).commitTransaction();

    }

    /**
     * A saturation of 0 turns the image greyscale. findViewById on the activity returns the first
     * view with this id. If the row is not attached yet, it finds nothing and the filter is
     * skipped.
     */
    private void desaturateIllust(){
        handler.post(illustRunnable = new Runnable() {
            @Override
            public void run() {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0.0f);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
                ImageView imageView = (ImageView) activity.findViewById(R.id.custom_listview_illust_content);
                if(imageView!=null){
                    imageView.setColorFilter(filter);
                    imageView.invalidate();
                }
            }
        });
    }

    /**
     * Setting a null filter shows the illustration in full colour again, looked up the same way as
     * in desaturateIllust.
     */
    private void restoreIllust(){
        handler.post(illustRunnable = new Runnable() {
            @Override
            public void run() {
                ImageView imageView = (ImageView) activity.findViewById(R.id.custom_listview_illust_content);
                if(imageView!=null){
                    imageView.setColorFilter(null);
                    imageView.invalidate();
                }
            }
        });

    }

    /**
     * Builds the row that turns the translation on or off, with its state read from the main
     * shared preferences file.
     */
    private View createTranslateSwitch(View convertView) {
        View view;
        TextView textView;
        Switch switchView;
        String str;
        view = activity.getLayoutInflater().inflate(R.layout.custom_listview_content_translate_switch, null);
        textView = (TextView) view.findViewById(R.id.custom_listview_content_translate_switch_textview);
        str = activity.getString(R.string.setting_etc_translate_switch);
        textView.setText(str);
        switchView = (Switch) view.findViewById(R.id.custom_listview_content_translate_switch_switch);
        if(switchView!=null){
            SharedPreferences shared = activity.getSharedPreferences(activity.getString(R.string.shared_preferences_main_key), Activity.MODE_PRIVATE);
            int flag;
            // Stored value 1 means on. Any other value means off, including a missing key, which
            // reads as 0. It is shown before the listener is attached, so showing it stores nothing.
            flag = shared.getInt(activity.getString(R.string.shared_preferences_translate_flag), 0);
            if(flag == 1) switchView.setChecked(true);
            else switchView.setChecked(false);
            switchView.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is saved first and then every row is rebuilt, so rows that depend
                    // on it are drawn with the new value.
                    VariableClass.saveTranslateFlag(activity.getApplicationContext(), isChecked);
                    notifyDataSetChanged();
                }
            });
        }else{
            return view;
        }
        return view;
    }
}
