/*
 * Shows every IllustData record as a grid cell whose thumbnail and card frame come from bitmaps
 * decoded off the UI thread. The constructor queries the records that back getCount, getItem and
 * getItemId. It then starts a background task that fills the bitmaps and loadedFlags lists in
 * record order and calls notifyDataSetChanged when it finishes. getView reads both lists by
 * position and shows a blank cell while they are shorter than the position. It marks the cell
 * whose illustNo equals selectedId with the light and check images.
 */
package jp.dranonex.gridmanalarm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.model.IllustData;

public class IllustGridAdapter extends BaseAdapter{
    private Activity activity = null;
    private Context context = null;
    /**
     * Compared against getIllustNo() in getView; the matching cell shows the light and check
     * overlays.
     */
    private int selectedId = 0;
    private io.realm.RealmResults<IllustData> items = null;
    private Drawable normalCard,selectedCard;
    /**
     * Filled by the background task with one entry per record, in the order of its own query;
     * locked records also get an entry, so indexes stay aligned with loadedFlags.
     */
    private List<Bitmap> bitmaps = null;
    /**
     * True where the record was unlocked and its bytes were read, false for a locked record;
     * getView uses it to choose selectedCard or normalCard.
     */
    private List<Boolean> loadedFlags = null;

    public IllustGridAdapter(final Activity activity, final Context context, final int selectedId) {

        VariableClass.logScreenOpen(context);

        this.activity = activity;
        this.context = context;
        this.selectedId = selectedId;
        this.items = VariableClass.getRealm(context).where(IllustData.class).findAll();
        this.bitmaps = new ArrayList<>();
        this.loadedFlags = new ArrayList<>();
        this.normalCard = ContextCompat.getDrawable(context, R.drawable.common_card);
        this.selectedCard = ContextCompat.getDrawable(context, R.drawable.common_card2);

        AsyncTask<Void, Void, Void> asyncCallRoompia = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                byte[] bytes = null;
                Bitmap bitmap = null;
                String realmName = activity.getResources().getString(R.string.realmName);

                // Realm instances are bound to the thread that opened them, so the task opens its
                // own instance by the configured name instead of using the constructor's items,
                // and closes it after the loop.
                io.realm.Realm realm = io.realm.Realm.getInstance(new io.realm.RealmConfiguration.Builder().name(realmName).build());

                io.realm.RealmResults<IllustData> items = realm.where(IllustData.class).findAll();
                for (int i = 0; i < items.size(); i++) {

                    // Each record adds one flag and one bitmap whichever branch it takes; a null
                    // byte result still counts as loaded and stores a null bitmap.
                    if (items.get(i).unLockFlagIsEnabled(context)) {
                        bytes = VariableClass.readResourceBytes(items.get(i), true, activity);
                        if (bytes == null) {
                            bitmap = null;
                        } else {
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        }
                        loadedFlags.add(true);
                    }else {
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), android.R.color.transparent);
                        loadedFlags.add(false);
                    }
                    bitmaps.add(bitmap);
                }
                realm.close();
                return null;
            }
            @Override
            protected void onPostExecute(Void result){
                super.onPostExecute(result);
                // Runs on the UI thread after the loop, so the grid redraws with the decoded
                // thumbnails.
                notifyDataSetChanged();
            }
        };
        asyncCallRoompia.execute();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        this.activity = null;
        this.context = null;
        this.items = null;
        this.normalCard = null;
        this.selectedCard = null;
        this.bitmaps = null;
        this.loadedFlags = null;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The illustration number is the row id, the same value getView stores as the view's tag.
        return this.items.get(position).getIllustNo();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View returnView = convertView;
        ImageView imageView, lightImageView, checkImageView, imageCard = null;
        if(returnView == null) {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            returnView = inflater.inflate(R.layout.illust_grid_item, null);
        }
        // カード枠
        imageCard = (ImageView)returnView.findViewById(R.id.cardHolder);

        // サムネイル開ける
        imageView = (ImageView)returnView.findViewById(R.id.illust_grid_imageView);
        if (imageView != null) {
            // position + 1 <= size means an entry for this position has already been added. For
            // example, with 3 bitmaps loaded, positions 0 to 2 pass and position 3 gets the blank
            // fallback until the task adds more.
            if (this.bitmaps.size() > 0 && position + 1 <= this.bitmaps.size()) {
                if (this.loadedFlags.get(position)) {
                    if(imageCard != null) imageCard.setImageDrawable(this.selectedCard);
                }else{
                    if(imageCard != null) imageCard.setImageDrawable(this.normalCard);
                }
                imageView.setImageBitmap(this.bitmaps.get(position));
            }else{
                if(imageCard != null) imageCard.setImageDrawable(this.normalCard);
                imageView.setImageDrawable(ContextCompat.getDrawable(this.context, android.R.color.transparent));
            }
        }
        // ライト
        lightImageView = (ImageView) returnView.findViewById(R.id.illust_grid_light);
        // チェック
        checkImageView = (ImageView) returnView.findViewById(R.id.illust_grid_check);
        // Visibility is set in both branches because a recycled convertView may still show the
        // overlays from another cell.
        if(this.items.get(position).getIllustNo() == this.selectedId){
            if(lightImageView != null) lightImageView.setVisibility(View.VISIBLE);
            if(checkImageView != null) checkImageView.setVisibility(View.VISIBLE);
        } else {
            if(lightImageView != null) lightImageView.setVisibility(View.INVISIBLE);
            if(checkImageView != null) checkImageView.setVisibility(View.INVISIBLE);
        }
        //アクセス用のタグ
        if(returnView != null) returnView.setTag(this.items.get(position).getIllustNo());

        return returnView;
    }
}
