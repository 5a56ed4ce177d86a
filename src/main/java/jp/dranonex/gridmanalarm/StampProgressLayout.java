/*
 * Lays out a progress strip of five stamps separated by four arrows over a background image, with
 * a pressed overlay for each stamp. The constructor inflates the layout into this view and caches
 * the children; onWindowFocusChanged spaces stamps and arrows evenly across the background once
 * widths are known and aligns each overlay with its stamp; setStamp shows the overlays for the
 * reached stage. The cached views are cleared on detach, so neither positioning nor setStamp may
 * run after that.
 */
package jp.dranonex.gridmanalarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.dranonex.gridmanalarm.etc.VariableClass;

public class StampProgressLayout extends RelativeLayout {
    private ImageView stamp1 = null;
    private ImageView stamp2 = null;
    private ImageView stamp3 = null;
    private ImageView stamp4 = null;
    private ImageView stamp5 = null;
    // スタンプ押下画像
    private ImageView stamp1_press = null;
    private ImageView stamp2_press = null;
    private ImageView stamp3_press = null;
    private ImageView stamp4_press = null;
    private ImageView stamp5_press = null;
    // 矢印画像
    private ImageView arrow1 = null;
    private ImageView arrow2 = null;
    private ImageView arrow3 = null;
    private ImageView arrow4 = null;

    public StampProgressLayout(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Passing this as the root attaches the inflated children directly to this layout, so the
        // lookups below find them.
        inflate(context, R.layout.stamp_progress_relative_layout, this);

        VariableClass.logScreenOpen(context);

        // ID取得
        stamp1 = (ImageView) findViewById(R.id.stamp1);
        stamp2 = (ImageView) findViewById(R.id.stamp2);
        stamp3 = (ImageView) findViewById(R.id.stamp3);
        stamp4 = (ImageView) findViewById(R.id.stamp4);
        stamp5 = (ImageView) findViewById(R.id.stamp5);
        stamp1_press = (ImageView) findViewById(R.id.stamp1_press);
        stamp2_press = (ImageView) findViewById(R.id.stamp2_press);
        stamp3_press = (ImageView) findViewById(R.id.stamp3_press);
        stamp4_press = (ImageView) findViewById(R.id.stamp4_press);
        stamp5_press = (ImageView) findViewById(R.id.stamp5_press);
        arrow1 = (ImageView) findViewById(R.id.arrow1);
        arrow2 = (ImageView) findViewById(R.id.arrow2);
        arrow3 = (ImageView) findViewById(R.id.arrow3);
        arrow4 = (ImageView) findViewById(R.id.arrow4);

        // 5つ目の押下画像を少し上に引き上げ
        stamp5_press.setY(stamp5_press.getY() - 12);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // After detach these are null, so setStamp or a focus change on a detached instance would
        // throw.
        stamp1 = null;
        stamp2 = null;
        stamp3 = null;
        stamp4 = null;
        stamp5 = null;
        stamp1_press = null;
        stamp2_press = null;
        stamp3_press = null;
        stamp4_press = null;
        stamp5_press = null;
        arrow1 = null;
        arrow2 = null;
        arrow3 = null;
        arrow4 = null;
    }

    // 横幅が設定されて表示される段階で位置を設定してやる
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain and loss and recomputes positions; before the first layout pass
        // all widths read below are 0.
        super.onWindowFocusChanged(hasFocus);
        //  進行状況表示の下地要素を取得
        ImageView progress_back = (ImageView) findViewById(R.id.progress_back);
        int progress_back_width = progress_back.getWidth();
        //  スタンプの横幅を取得
        int stamp_width = stamp1.getWidth();
        // 矢印の横幅を取得
        int arrow_width = arrow1.getWidth();

        // 位置を決めるうえでの左マージンを算出
        int marginLeft = ((RelativeLayout.LayoutParams) ((ImageView) findViewById(R.id.progress_back)).getLayoutParams()).leftMargin;

        // スタンプ間のマージンを決定する
        // 下地の横幅 - 左右マージン - スタンプの横幅 * 5 - 矢印の横幅 * 4 を10分割にする
        int interval = (progress_back_width - (marginLeft * 2) - (stamp_width * 5) - (arrow_width * 4)) / 10;

        // 下地画像のX軸
        int startX = (int) progress_back.getX();
        // Each X is the start, the margin, the widths of items already placed and one more gap
        // than items placed; with the example above stamp1 sits 40 and arrow1 180 pixels right of
        // the background.
        stamp1.setX(startX + marginLeft + (stamp_width * 0) + (arrow_width * 0) + (interval * 1));
        arrow1.setX(startX + marginLeft + (stamp_width * 1) + (arrow_width * 0) + (interval * 2));
        stamp2.setX(startX + marginLeft + (stamp_width * 1) + (arrow_width * 1) + (interval * 3));
        arrow2.setX(startX + marginLeft + (stamp_width * 2) + (arrow_width * 1) + (interval * 4));
        stamp3.setX(startX + marginLeft + (stamp_width * 2) + (arrow_width * 2) + (interval * 5));
        arrow3.setX(startX + marginLeft + (stamp_width * 3) + (arrow_width * 2) + (interval * 6));
        stamp4.setX(startX + marginLeft + (stamp_width * 3) + (arrow_width * 3) + (interval * 7));
        arrow4.setX(startX + marginLeft + (stamp_width * 4) + (arrow_width * 3) + (interval * 8));
        stamp5.setX(startX + marginLeft + (stamp_width * 4) + (arrow_width * 4) + (interval * 9));

        stamp1_press.setX(stamp1.getX());
        stamp2_press.setX(stamp2.getX());
        stamp3_press.setX(stamp3.getX());
        stamp4_press.setX(stamp4.getX());
        stamp5_press.setX(stamp5.getX() - 12);
    }

    /**
     * 表示するスタンプを設定
     *
     * @param num スタンプの段階
     */
    public void setStamp(int num) {

        // num counts reached stages: 0 or below hides every overlay, 5 or above shows all, and 3
        // shows the first three; hidden overlays are GONE.
        if (1 <= num) {
            stamp1_press.setVisibility(View.VISIBLE);
        } else {
            stamp1_press.setVisibility(View.GONE);
        }

        if (2 <= num) {
            stamp2_press.setVisibility(View.VISIBLE);
        } else {
            stamp2_press.setVisibility(View.GONE);
        }

        if (3 <= num) {
            stamp3_press.setVisibility(View.VISIBLE);
        } else {
            stamp3_press.setVisibility(View.GONE);
        }

        if (4 <= num) {
            stamp4_press.setVisibility(View.VISIBLE);
        } else {
            stamp4_press.setVisibility(View.GONE);
        }

        if (5 <= num) {
            stamp5_press.setVisibility(View.VISIBLE);
        } else {
            stamp5_press.setVisibility(View.GONE);
        }
    }
}
