/*
 * Shows a full-screen detail dialog for one shop item and forwards the user's choices to a
 * ShopDetailListener. newInstance keeps one static fragment: it dismisses the previous one, then
 * stores the new item's title, price and type in the arguments. onCreateDialog matches the type
 * against four item-code string resources to pick the description and illustration, and sets the
 * same heavy font on all four text views. The sample, buy and close buttons and the back key only
 * notify the listener. None of them closes the dialog, which closes when the fragment pauses or
 * when the caller dismisses it.
 */
package jp.dranonex.gridmanalarm.etc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.dranonex.gridmanalarm.R;

public class ShopDetailDialogFragment extends DialogFragment {

    /**
     * Holds the most recently created dialog. Each newInstance call replaces it and passes the old
     * one to dismiss() first.
     */
    private static ShopDetailDialogFragment instance = null;

    private static String TITLE_KEY = "KEY_TITLE";

    private static String PRICE_KEY = "KEY_PRICE";

    private static String MESSAGE_KEY = "KEY_MESSAGE";

    /**
     * Item code string. onCreateDialog and the sample button compare it with the shop_item_code_*
     * resources, and onBuy receives it unchanged.
     */
    private static String TYPE_KEY = "KEY_TYPE";

    /**
     * Loaded afresh from the app's assets each time onCreateDialog runs.
     */
    private Typeface typeface;

    /**
     * Read at tap time; when null, every button and the back key do nothing.
     */
    private ShopDetailListener shopListener = null;

    /**
     * Only title, price and type are stored. MESSAGE_KEY is never written; onCreateDialog() picks the message
     * from the type.
     */
    public static ShopDetailDialogFragment newInstance(String title, String price, String type) {

        if(instance == null){
            instance =  new ShopDetailDialogFragment();

        }else{
            // Closes the earlier fragment's dialog, so a newer call replaces it instead of
            // stacking on top of it.
            instance.dismiss();
            instance = null;
            instance = new ShopDetailDialogFragment();
        }

        final Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, title);
        bundle.putString(PRICE_KEY, price);
        bundle.putString(TYPE_KEY, type);

        instance.setArguments(bundle);

        return instance;
    }

    /**
     * ボタンタップ時のコールバック.
     *
     */
    public interface ShopDetailListener {

        /**
         * sampleId is one value picked at random from the item's voice sample array, and type is
         * the item code.
         */
        void onSamplePlay(int sampleId, String type);

        /**
         * itemCode is the type string that was passed to newInstance.
         */
        void onBuy(String itemCode);

        /**
         * Called for both the close button and the back key; the dialog stays open unless the
         * listener closes it.
         */
        void onClose();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses on pause, so the dialog does not stay shown while the fragment is paused.
        this.dismiss();
    }

    public void setShopListener(ShopDetailListener listener){
        shopListener = listener;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(this.getActivity());

        // Requested before setContentView, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_shop_detail);

        final String itemType = this.getArguments().getString(TYPE_KEY);

        typeface = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.font_heavy));

        final Context con = this.getContext();

        String message = "";

        ImageView sample_image = (ImageView)(dialog.findViewById(R.id.dialog_shop_detail_sample_illust));
        // The constant is on the left, so a null type skips all four cases. An unmatched type
        // leaves the message empty and the illustration as the layout defines it.
        if(getString(R.string.shop_item_code_matomete_pack).equals(itemType)){
            message = getContext().getString(R.string.shop_item_all_comment);
            sample_image.setImageDrawable(ContextCompat.getDrawable(con, R.drawable.shop_img_item01));
        }else if(getString(R.string.shop_item_code_add_pack1).equals(itemType)){
            message = getContext().getString(R.string.shop_item_kaleidA_comment_dialog);
            sample_image.setImageDrawable(ContextCompat.getDrawable(con, R.drawable.shop_img_item02));
        }else if(getString(R.string.shop_item_code_add_pack2).equals(itemType)){
            message = getContext().getString(R.string.shop_item_kaleidB_comment_dialog);
            sample_image.setImageDrawable(ContextCompat.getDrawable(con, R.drawable.shop_img_item03));
        }else if(getString(R.string.shop_item_code_oyasumi_pack).equals(itemType)){
            message = getContext().getString(R.string.shop_item_soine_menu_comment_dialog);
            sample_image.setImageDrawable(ContextCompat.getDrawable(con, R.drawable.shop_img_soine));
        }

        final String title = this.getArguments().getString(TITLE_KEY);
        final String price = this.getArguments().getString(PRICE_KEY);

        final Drawable drawable = new ColorDrawable(Color.BLACK);
        // Dims the backdrop with the shared transparency resource; the window is then stretched to
        // full screen.
        drawable.setAlpha(this.getResources().getInteger(R.integer.dialog_background_transparent));
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);


        TextView title_text = ((TextView) dialog.findViewById(R.id.dialog_shop_detail_title_text));
        title_text.setTypeface(typeface);
        title_text.setText(title);

        TextView message_text = ((TextView) dialog.findViewById(R.id.dialog_shop_detail_message_text));
        message_text.setTypeface(typeface);
        message_text.setText(message);

        TextView price_text = (TextView) dialog.findViewById(R.id.dialog_shop_detail_price_text);
        price_text.setTypeface(typeface);
        price_text.setText(price);

        TextView buy_text = (TextView) dialog.findViewById(R.id.dialog_shop_detail_buy_text);
        buy_text.setTypeface(typeface);
        buy_text.setText(getString(R.string.shop_dialog_buy_title));

        ((ImageButton) dialog.findViewById(R.id.dialog_shop_detail_sample_play)).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {

                        // Rebuilt on each tap from the int array resource that matches the item
                        // type.
                        List<Integer> voiceList = new ArrayList<>();

                        if(itemType.equals(getString(R.string.shop_item_code_matomete_pack))){

                            int[] ids_arr = getResources().getIntArray(R.array.voice_sample_matomete_pack);
                            for(int i=0; i<ids_arr.length; i++){
                                voiceList.add(ids_arr[i]);
                            }

                        }else if(itemType.equals(getString(R.string.shop_item_code_add_pack1))){

                            int[] ids_arr = getResources().getIntArray(R.array.voice_sample_kaleid_a_pack);
                            for(int i=0; i<ids_arr.length; i++){
                                voiceList.add(ids_arr[i]);
                            }

                        }else if(itemType.equals(getString(R.string.shop_item_code_add_pack2))){

                            int[] ids_arr = getResources().getIntArray(R.array.voice_sample_kaleid_b_pack);
                            for(int i=0; i<ids_arr.length; i++){
                                voiceList.add(ids_arr[i]);
                            }

                        }else if(itemType.equals(getString(R.string.shop_item_code_oyasumi_pack))){

                            int[] ids_arr = getResources().getIntArray(R.array.voice_sample_soine_pack);
                            for(int i=0; i<ids_arr.length; i++){
                                voiceList.add(ids_arr[i]);
                            }
                        }

                        Random rand = new Random();
                        // nextInt needs a positive bound, so this relies on itemType matching one
                        // of the four codes with a non-empty array. With 5 ids, index falls
                        // between 0 and 4.
                        int index = rand.nextInt(voiceList.size());
                        if(shopListener != null){
                            shopListener.onSamplePlay(voiceList.get(index), itemType);
                        }

                    }
                });
        ((ImageButton) dialog.findViewById(R.id.dialog_shop_detail_close)).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {

                        if(shopListener != null){
                            // Only notifies the listener; the dialog stays shown until the
                            // listener dismisses it.
                            shopListener.onClose();
                        }
                    }
                });
        ((ImageButton) dialog.findViewById(R.id.dialog_shop_detail_button_buy)).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {

                        if(shopListener != null){
                            shopListener.onBuy(itemType);
                        }
                    }
                });

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //Back key pressed
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if(shopListener != null) shopListener.onClose();
                    // Consuming the back key's up event stops the Dialog's own back handling, so
                    // the dialog is not cancelled. The down event returns false and is passed on.
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }
}
