/*
 * Builds a fixed five-row shop list for ShopActivity: rows 0 to 3 each show one purchasable pack
 * with its title, comment, picture and price, and row 4 shows a restore button. Prices start as a
 * default string from resources and are replaced through the four setters. Each product row asks
 * VariableClass.isRecheckCompleted, with its own index, whether that pack is already owned; if so,
 * its buy button becomes a grayed, inert "purchased" label. Buy taps go to
 * activity.showMessageDialog with a title, a price and a product code string, and restore taps go
 * to activity.refreshShop.
 */
package jp.dranonex.gridmanalarm;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.dranonex.gridmanalarm.etc.VariableClass;

/**
 * btnタイトル
 * 説明文
 * btnプライス
 * imgView
 */

public class ShopAdapter extends BaseAdapter {
    /**
     * Owning activity; it supplies the inflater, strings, assets and drawables, and receives the
     * dialog and refresh callbacks from every row.
     */
    private ShopActivity activity = null;

    /**
     * Widget references for the row last built at each position; getView overwrites them on every
     * call, so they always point to the newest row of that kind.
     */
    private TextView allTitle = null;
    private TextView kaleidATitle = null;
    private TextView kaleidBTitle = null;
    private TextView soineTitle = null;
    private TextView allBuyText = null;
    private TextView kaleidABuyText = null;
    private TextView kaleidBBuyText = null;
    private TextView soineBuyText = null;
    private ImageButton allBuyButton = null;
    private ImageButton kaleidABuyButton = null;
    private ImageButton kaleidBBuyButton = null;
    private ImageButton soineBuyButton = null;
    private ImageButton restoreButton = null;

    /**
     * Loaded once in the constructor from the font asset named by R.string.font_heavy and shared
     * by every text view in every row.
     */
    private Typeface typeface;

    /**
     * Set to true when the all-packs check (index 3) succeeds while the restore row is built;
     * nothing here sets it back to false, so once true the restore button stays disabled for this
     * adapter's lifetime.
     */
    private boolean purchased = false;

    /**
     * Price labels shown in each row's buy text and passed to the purchase dialog; each starts as
     * R.string.shop_item_price_default until its setter replaces it.
     */
    private String allPrice = "";
    private String kaleidAPrice = "";
    private String kaleidBPrice = "";
    private String soinePrice = "";

    /**
     * コンストラクタ
     *
     * @param activity
     */
    public ShopAdapter(ShopActivity activity) {
        this.activity = activity;

        //フォント
        typeface = Typeface.createFromAsset(this.activity.getAssets(), this.activity.getString(R.string.font_heavy));

        // All four prices get the same default, so a row built before real prices arrive still
        // shows a label.
        allPrice = this.activity.getString(R.string.shop_item_price_default);
        kaleidAPrice = this.activity.getString(R.string.shop_item_price_default);
        kaleidBPrice = this.activity.getString(R.string.shop_item_price_default);
        soinePrice = this.activity.getString(R.string.shop_item_price_default);
    }

    /**
     * プライスセット
     *
     * @param price
     */
    public void setAllPrice(String price) {
        // Only stores the value. A row already on screen keeps its old text until getView runs
        // again, but its click listener reads the field at tap time, so the dialog gets the new
        // price.
        allPrice = price;
    }

    public void setKaleidAPrice(String price) {
        kaleidAPrice = price;
    }

    public void setKaleidBPrice(String price) {
        kaleidBPrice = price;
    }

    public void setSoinePrice(String price) {
        soinePrice = price;
    }

    @Override
    public int getCount() {
        // Four product rows (positions 0 to 3) plus the restore row, which the final else branch
        // in getView builds for position 4.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        // The position itself serves as both item and id; no separate item data backs the rows.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: every call inflates a fresh layout, so each row's listeners
        // and purchased styling are rebuilt from the current prices and purchase checks.
        View view;
        if (position == 0) {
            // Position 0 is the bundle of all packs and has its own layout, shop_item_all;
            // positions 1 to 3 share shop_item_para and differ only in strings, picture and check
            // index.
            view = activity.getLayoutInflater().inflate(R.layout.shop_item_all, null);
            allBuyText = (TextView) view.findViewById(R.id.shop_item_buyText);
            allBuyText.setTypeface(typeface);
            allBuyText.setText(allPrice);

            allTitle = (TextView) view.findViewById(R.id.shop_item_title);
            allTitle.setTypeface(typeface);
            allTitle.setText(activity.getString(R.string.shop_item_all_menu));

            TextView comment = (TextView) view.findViewById(R.id.shop_item_comment_message);
            comment.setTypeface(typeface);
            comment.setText(activity.getString(R.string.shop_item_all_comment));

            ImageView pic = (ImageView) view.findViewById(R.id.shop_item_pic);
            pic.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.shop_img_item01));

            this.allBuyButton = (ImageButton) view.findViewById(R.id.shop_item_buyButton);
            // A tap opens the purchase dialog with the menu title, the price current at tap time
            // and this pack's product code string.
            this.allBuyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showMessageDialog(activity.getString(R.string.shop_item_all_menu), allPrice, activity.getString(R.string.shop_item_code_matomete_pack));
                }
            });
            allBuyText.setTypeface(typeface);

            //購入済みか判断し購入済み表示
            boolean purchaseCheck = false;

            // Index 3 is the check this adapter uses for the all-packs bundle; the same index also
            // drives the restore row.
            purchaseCheck = VariableClass.isRecheckCompleted(view.getContext(), 3);
            //全バンドルが購入済みの場合
            if (purchaseCheck) {
                // Purchased state: the button is tinted, its listener is dropped so taps do
                // nothing, it switches to the gray frame, the price is replaced by the purchased
                // title and the price text's padding is cleared.
                this.allBuyButton.setColorFilter(ContextCompat.getColor(activity, R.color.buy_button_purchased_color));
                this.allBuyButton.setOnClickListener(null);
                this.allBuyButton.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                this.allBuyText.setText(activity.getString(R.string.shop_item_buy_button_purchased_title));
                allBuyText.setPadding(0, 0, 0, 0);
            }
        }
        else if (position == 1) {
            // Same layout as positions 2 and 3, filled with the first add-on pack's strings and
            // picture.
            view = activity.getLayoutInflater().inflate(R.layout.shop_item_para, null);
            this.kaleidABuyText = (TextView) view.findViewById(R.id.shop_item_buyText);
            this.kaleidABuyText.setTypeface(typeface);
            this.kaleidABuyText.setText(this.kaleidAPrice);
            this.kaleidATitle = (TextView) view.findViewById(R.id.shop_item_title);
            this.kaleidATitle.setTypeface(typeface);
            this.kaleidATitle.setText(activity.getString(R.string.shop_item_kaleidA_menu));

            TextView comment = (TextView) view.findViewById(R.id.shop_item_comment_message);
            comment.setTypeface(typeface);
            comment.setText(activity.getString(R.string.shop_item_kaleidA_comment));

            ImageView pic = (ImageView) view.findViewById(R.id.shop_item_pic);
            pic.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.shop_img_item02));

            this.kaleidABuyButton = (ImageButton) view.findViewById(R.id.shop_item_buyButton);
            this.kaleidABuyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showMessageDialog(activity.getString(R.string.shop_item_kaleidA_menu), kaleidAPrice, activity.getString(R.string.shop_item_code_add_pack1));
                }
            });
            // The purchase check below uses index 0 for this row; positions 1, 2 and 3 map to
            // indices 0, 1 and 2.
            this.kaleidABuyText.setTypeface(typeface);

            //購入済みか判断し購入済み表示（追加パック1）
            if(VariableClass.isRecheckCompleted(view.getContext(), 0)){
                Log.d("check pack1更新","");
                this.kaleidABuyButton.setColorFilter(ContextCompat.getColor(activity, R.color.buy_button_purchased_color));
                this.kaleidABuyButton.setOnClickListener(null);
                this.kaleidABuyButton.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                this.kaleidABuyText.setText(activity.getString(R.string.shop_item_buy_button_purchased_title));
                kaleidABuyText.setPadding(0, 0, 0, 0);
            }
        }
        else if (position == 2) {
            view = activity.getLayoutInflater().inflate(R.layout.shop_item_para, null);
            this.kaleidBBuyText = (TextView) view.findViewById(R.id.shop_item_buyText);
            this.kaleidBBuyText.setTypeface(typeface);
            this.kaleidBBuyText.setText(this.kaleidBPrice);
            this.kaleidBTitle = (TextView) view.findViewById(R.id.shop_item_title);
            this.kaleidBTitle.setTypeface(typeface);
            this.kaleidBTitle.setText(activity.getString(R.string.shop_item_kaleidB_menu));

            TextView comment = (TextView) view.findViewById(R.id.shop_item_comment_message);
            comment.setTypeface(typeface);
            comment.setText(activity.getString(R.string.shop_item_kaleidB_comment));

            ImageView pic = (ImageView) view.findViewById(R.id.shop_item_pic);
            pic.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.shop_img_item03));

            this.kaleidBBuyButton = (ImageButton) view.findViewById(R.id.shop_item_buyButton);
            this.kaleidBBuyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showMessageDialog(activity.getString(R.string.shop_item_kaleidB_menu), kaleidBPrice, (activity.getString(R.string.shop_item_code_add_pack2)));
                }
            });
            this.kaleidBBuyText.setTypeface(typeface);

            //購入済みか判断し購入済み表示（追加パック2）
            boolean purchaseCheck = false;

            // Index 1 is the check for this row's pack.
            purchaseCheck = VariableClass.isRecheckCompleted(view.getContext(),1);
            //購入済みの場合
            if (purchaseCheck) {
                this.kaleidBBuyButton.setColorFilter(ContextCompat.getColor(activity, R.color.buy_button_purchased_color));
                this.kaleidBBuyButton.setOnClickListener(null);
                this.kaleidBBuyButton.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                this.kaleidBBuyText.setText(activity.getString(R.string.shop_item_buy_button_purchased_title));
                kaleidBBuyText.setPadding(0, 0, 0, 0);
            }
        }
        else if (position == 3) {
            view = activity.getLayoutInflater().inflate(R.layout.shop_item_para, null);
            this.soineBuyText = (TextView) view.findViewById(R.id.shop_item_buyText);
            this.soineBuyText.setTypeface(typeface);
            this.soineBuyText.setText(this.soinePrice);

            this.soineTitle = (TextView) view.findViewById(R.id.shop_item_title);
            this.soineTitle.setTypeface(typeface);
            this.soineTitle.setText(activity.getString(R.string.shop_item_soine_menu));

            TextView comment = (TextView) view.findViewById(R.id.shop_item_comment_message);
            comment.setTypeface(typeface);
            comment.setText(activity.getString(R.string.shop_item_soine_menu_comment));

            ImageView pic = (ImageView) view.findViewById(R.id.shop_item_pic);
            pic.setImageDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.shop_img_soine));

            this.soineBuyButton = (ImageButton) view.findViewById(R.id.shop_item_buyButton);
            this.soineBuyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showMessageDialog(activity.getString(R.string.shop_item_soine_menu), soinePrice, activity.getString(R.string.shop_item_code_oyasumi_pack));
                }
            });
            this.soineBuyText.setTypeface(typeface);

            //購入済みか判断し購入済み表示
            boolean purchaseCheck = false;

            // Index 2 is the check for this row's pack.
            purchaseCheck = VariableClass.isRecheckCompleted(view.getContext(), 2);
            //購入済みの場合
            if (purchaseCheck) {
                this.soineBuyButton.setColorFilter(ContextCompat.getColor(activity, R.color.buy_button_purchased_color));
                this.soineBuyButton.setOnClickListener(null);
                this.soineBuyButton.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
                this.soineBuyText.setText(activity.getString(R.string.shop_item_buy_button_purchased_title));
                soineBuyText.setPadding(0, 0, 0, 0);
            }
        }
        else {
            //リストア部分ビュー取得
            view = activity.getLayoutInflater().inflate(R.layout.shop_restore_layout, null);

            TextView restoreText = (TextView) view.findViewById(R.id.shop_restore_button_text);

            //フォント
            restoreText.setTypeface(typeface);

            //全バンドルが購入済みであるかどうか
            if(VariableClass.isRecheckCompleted(view.getContext(),3)) {
                // Only ever turns the flag on; a false check leaves an earlier true in place.
                purchased = true;
            }

            this.restoreButton = (ImageButton) view.findViewById(R.id.shop_restore_button);

            // When everything is owned, the button is disabled and gray and the text view has any
            // listener removed, so the restore row takes no taps.
            if (this.purchased) {
                this.restoreButton.setEnabled(false);
                restoreText.setOnClickListener(null);
                this.restoreButton.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.shape_rounded_corners_10dp_frame_gray));
            }
            else {
                // Not fully owned yet: a tap asks the activity to refresh the shop, which serves
                // as the restore path.
                this.restoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //リストア
                        activity.refreshShop();
                    }
                });
            }
        }
        // Every branch assigns view; any position other than 0 to 3 produces the restore row.
        return view;
    }
}
