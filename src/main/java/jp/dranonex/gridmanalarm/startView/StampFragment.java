/*
 * Runs the stamp-card screen. It reads the single StampData record from Realm, shows up to five
 * stamps, and keeps a card tilting back and forth between two rotate animators while the screen is
 * visible; the card's face is the next reward illustration. onCreateView loads the data and places
 * the progress row. onResume rebinds the card views in setupViews, starts the front/back loop in
 * animateFront, and runs one award through advance when VariableClass.stampPending is set. An
 * award is a chain of callbacks: a Realm write, the press animation, a whiteout in and out, a
 * popup, and on a completed card a slide out and back in. The fields stampIndex, nextIllustNo,
 * lastStamp and the bound image views are shared by every step, and onDestroyView drops the view
 * references.
 */
package jp.dranonex.gridmanalarm.startView;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

import jp.dranonex.gridmanalarm.CommonHeaderView;
import jp.dranonex.gridmanalarm.CustomViewPager;
import jp.dranonex.gridmanalarm.R;
import jp.dranonex.gridmanalarm.StampProgressLayout;
import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.IllustData;
import jp.dranonex.gridmanalarm.model.MainSetting;
import jp.dranonex.gridmanalarm.model.StampData;

/**
 * Shown inside a CustomViewPager passed in through setViewPager. The award chain turns that
 * pager's flicking off at its start. Flicking comes back when the user presses OK on the popup, or
 * in checkAchievement once the count is past the maximum.
 */
public class StampFragment extends android.support.v4.app.Fragment {
    // 定数
    private  final int noValue = -1; // この画面限定の無効値

    // 変数
    private static StampFragment instance = null;
    /**
     * Inflated layout. It is null after onDestroyView, and rotateCardBack and rotateCardFront
     * return early on null.
     */
    private View rootView = null;
    private CommonHeaderView header;
    /**
     * Card container that both rotate animators target. It is bound in setupViews, and
     * setCardBlack searches inside it for the monochrome overlay.
     */
    private RelativeLayout cardLayout = null;
    /**
     * Display width in pixels, read once in onCreateView and used as the distance for the card
     * slide out and slide in.
     */
    private int screenWidth = 0;
    /**
     * First StampData row in Realm. Progress, rewards and the achievement count are all read from
     * it, and advanceProgress writes to it only inside a Realm transaction.
     */
    private StampData stampData = null;
    private StampProgressLayout progressLayout = null;
    /**
     * Pager whose flicking is switched off and on around an award. It is null until setViewPager
     * is called and again after onDestroyView, and every use checks for null.
     */
    private CustomViewPager viewPager = null;

    // 各カードに乗る絵
    private int stampIndex =  0;
    /**
     * Illustration unlocked by the card that was just completed. advanceProgress sets it from the
     * reward matching the new achievement count.
     */
    private int currentIllustNo = 0;
    /**
     * Illustration number for the card face. noValue (-1) means no illustration: the animate
     * methods show the back for negative values, while setupViews and showCardResult show an
     * illustration only when the value is above 0.
     */
    private int nextIllustNo = 0;

    /**
     * Holds the decoded illustration bitmap. It is hidden whenever the card back is shown.
     */
    private ImageView frontImage = null;
    /**
     * Monochrome overlay above the illustration. setCardBlack chooses its drawable from the stamp
     * count.
     */
    private ImageView frontBlack = null;
    /**
     * Card frame image. setupViews sets it to stamp_img_card01, and it switches to
     * stamp_img_card02 when the back is shown.
     */
    private ImageView frontHolder = null;
    /**
     * Second face image. setupViews always sets it to stamp_img_card03.
     */
    private ImageView frontImage2 = null; // 結果カード(イラスト取得なし)

    // カードのアニメーションに関わる
    private Animator rotateAnimator = null;
    /**
     * Second half of the tilt loop, inflated from rotate_card2. animateBack starts it and its end
     * starts animateFront.
     */
    private Animator rotateAnimator2 = null;
    /**
     * Current end listener of rotateAnimator. It is cleared to null when its turn ends.
     */
    private android.animation.AnimatorListenerAdapter rotateListener = null;
    private android.animation.AnimatorListenerAdapter rotateListener2 = null;

    /**
     * Voice player, fetched lazily in showPopup the first time a popup is shown.
     */
    private VoicePlayer effectPlayer = null;

    /**
     * Set once the achievement count reaches 6 or more. showCardResult then forces nextIllustNo to
     * noValue, so the finished card comes back showing its back.
     */
    private boolean lastStamp = false; // 最終ステージ
    private boolean cardFlipped = false;
    private boolean firstResume = true;

    // 進捗に応じた演出情報をログに出す
    private void logProgress(float p1, float p2, int p3, int p4, int kira, int progress){
        // Only progress and kira are written to the log. kira is logged when the achievement count
        // is below stamp_archivement_max and progress is above 5 or not positive. Example: 99 from
        // showCardResult or 0 from setupViews logs kira, while 1 to 5 log progress alone.
        Log.d("_progress = ", String.valueOf(progress));
        if (getResources().getInteger(R.integer.stamp_archivement_max) > stampData.readArchivementCount()) {
            if (0 < progress) {
                if (progress > 5) {
                    Log.d("kira = ", String.valueOf(kira));
                }
            } else {
                Log.d("kira = ", String.valueOf(kira));
            }
        }
    }

    // 最終カードだけ色がつくのでそれ以外は白黒で表示させる。
    private void setCardBlack(int progress){
        // The overlay is searched for inside cardLayout, so this runs only after setupViews has
        // bound that field.
        ImageView cardFrontBlack = (ImageView) cardLayout.findViewById(R.id.card_front_black);
        if(cardFrontBlack != null){
            cardFrontBlack.setImageDrawable(null);

            // progress is the number of stamps already pressed. Values 0 to 4 pick overlays 01b to
            // 05b, and 5 clears the overlay so the card shows in full colour. Example: after the
            // fourth stamp, checkAchievement passes stampIndex 3 + 1 = 4, which picks 05b.
            if( progress == 0){
                cardFrontBlack.setImageResource(R.drawable.card_black_01b);
            }else if( progress == 1){
                cardFrontBlack.setImageResource(R.drawable.card_black_02b);
            }else if( progress == 2){
                cardFrontBlack.setImageResource(R.drawable.card_black_03b);
            }else if( progress == 3){
                cardFrontBlack.setImageResource(R.drawable.card_black_04b);
            }else if( progress == 4){
                cardFrontBlack.setImageResource(R.drawable.card_black_05b);
            }else if( progress == 5){
                cardFrontBlack.setImageResource(android.R.color.transparent);
            }else{
                // 不正値
                cardFrontBlack.setImageResource(R.drawable.card_black_01b);
                // Any other value falls back to the first overlay and logs an error with the value
                // it received.
                VariableClass.logError("スタンプ:進捗情報に不整合あり。アニメーションID progress = " + String.valueOf(progress), "スタンプ画面", getContext());
            }
        }
    }

    // 該当スタンプの押印演出
    private void playPressStamp(ImageView stamp){
        // The stamp view is made visible before its animation starts. The animator is still built
        // and started when the view is missing.
        if(stamp != null) {
            stamp.setVisibility(View.VISIBLE);
        }
        // A fresh AnimatorSet is inflated on every call, so the listener below belongs to this one
        // press only.
        AnimatorSet set = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), R.animator.press_stamp);
        set.setTarget(stamp);
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The achievement count here has already been increased by advanceProgress. With a
                // count of 6 or less the whiteout follows; above 6 the chain stops after the
                // press, so no whiteout, popup or card slide follows.
                if( 6 >= stampData.readArchivementCount()){
                    playWhiteout();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled press only logs; nothing later in the chain runs.
                VariableClass.logError("スタンプ:スタンプ押下時にアニメーションがキャンセルされた。", "スタンプ画面", getContext());
            }
        };
        set.addListener(listener);
        set.start();
    }

    private void resetState(){
    }

    // 表面アニメーションを設定する
    private void animateFront() {
        // Drops any view Animation still on the card, such as the slide-in set with fillAfter,
        // before the property animator takes over the card.
        if (cardLayout != null) {
            cardLayout.clearAnimation();
        }
        // カードの回転
        if(rotateAnimator != null){
            // Strips listeners left from an earlier turn, so one end of this animator triggers a
            // single animateBack.
            rotateAnimator.removeAllListeners();
        }

        // Only a negative nextIllustNo shows the back during the front half. In that case the
        // illustration and overlay are hidden, frontImage2 is shown, and the frame becomes
        // stamp_img_card02.
        if( nextIllustNo < 0 ) {
            // イラストの代わりに裏がセンター
            if( frontHolder == null){
                // The frame is looked up again when the field is null but the layout still exists.
                if( rootView != null) {
                    frontHolder = (ImageView) rootView.findViewById(R.id.card_front_holder);
                }
            }

            // 裏
            if(frontImage != null) {
                frontImage.setVisibility(View.GONE);
            }

            // 画像表示
            if( frontImage2 != null){
                frontImage2.setVisibility(View.VISIBLE);
            }

            // 白黒
            if(frontBlack != null) {
                frontBlack.setVisibility(View.GONE);
            }

            if(frontHolder != null){
                frontHolder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.stamp_img_card02));
            }
            rotateCardBack();
        }else{
            rotateCardFront();
            // 表
            if(frontImage != null) {
                frontImage.setVisibility(View.VISIBLE);
            }
            if(frontImage2 != null){
                frontImage2.setVisibility(View.VISIBLE);
            }

            // 白黒
            if(frontBlack != null) {
                frontBlack.setVisibility(View.VISIBLE);
            }
        }
        if (rotateAnimator != null) {
            // The target is set on every turn because setupViews rebinds cardLayout on each
            // resume.
            rotateAnimator.setTarget(cardLayout);
        }
        if (rotateListener != null) {
            rotateListener.onAnimationCancel(rotateAnimator);
            rotateListener = null;
        }
        // A new listener is made per turn. Its end starts animateBack, whose own end calls
        // animateFront again, so the card keeps alternating until onPause removes the listeners.
        rotateListener = new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation ){
                super.onAnimationStart(animation);
            }
            @Override
            public void onAnimationEnd(Animator animation ){
                super.onAnimationEnd(animation);
                // The field is cleared before the hand-off, so the next turn does not treat this
                // listener as still pending.
                rotateListener = null;
                animateBack();
            }
            @Override
            public void onAnimationPause(Animator animation ){
                super.onAnimationPause(animation);
            }
            @Override
            public void onAnimationCancel(Animator animation ){
                super.onAnimationCancel(animation);
            }
            @Override
            public void onAnimationResume(Animator animation ){
                super.onAnimationResume(animation);
            }
            @Override
            public void onAnimationRepeat(Animator animation ){
                super.onAnimationRepeat(animation);
            }
        };
        if( rotateAnimator != null){
            rotateAnimator.addListener(rotateListener);
            rotateAnimator.start();
        }
    }

    // 裏面アニメーションを設定する
    private void animateBack() {
        // Mirrors animateFront for the second half of the tilt, using rotateAnimator2 and
        // rotateListener2.
        if( cardLayout != null) {
            cardLayout.clearAnimation();
        }
        if(rotateAnimator2 != null){
            rotateAnimator2.removeAllListeners();
        }

        // In the back half a card without an illustration hides all three face images. A card with
        // an illustration only makes them INVISIBLE, so they keep their layout space for the next
        // front half.
        if( nextIllustNo < 0 ) {
            // イラストの代わりに裏がセンター
            if( frontHolder == null){
                if( rootView != null) {
                    frontHolder = (ImageView) rootView.findViewById(R.id.card_front_holder);
                }
            }

            // 非表示
            if(frontImage != null) {
                frontImage.setVisibility(View.GONE);
            }
            if(frontImage2 != null) {
                frontImage2.setVisibility(View.GONE);
            }
            if(frontBlack != null) {
                frontBlack.setVisibility(View.GONE);
            }

            // 裏
            if(frontHolder != null){
                frontHolder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.stamp_img_card02));
            }
            rotateCardBack();
        }else{
            rotateCardFront();
            // 非表示
            if(frontImage != null) {
                frontImage.setVisibility(View.INVISIBLE);
            }
            if(frontImage2 != null) {
                frontImage2.setVisibility(View.INVISIBLE);
            }
            if(frontBlack != null) {
                frontBlack.setVisibility(View.INVISIBLE);
            }
        }

        if( rotateAnimator2 != null ) {
            rotateAnimator2.setTarget(cardLayout);
        }
        if( rotateListener2 != null ) {
            rotateListener2.onAnimationCancel(rotateAnimator2);
            rotateListener2 = null;
        }
        rotateListener2 = new android.animation.AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation ){
                super.onAnimationStart(animation);
            }
            @Override
            public void onAnimationEnd(Animator animation ){
                super.onAnimationEnd(animation);
                rotateListener2 = null;
                // The end of the back half starts the front half again, which closes the loop.
                animateFront();
            }
            @Override
            public void onAnimationPause(Animator animation ){
                super.onAnimationPause(animation);
            }
            @Override
            public void onAnimationCancel(Animator animation ){
                super.onAnimationCancel(animation);
            }
            @Override
            public void onAnimationResume(Animator animation ){
                super.onAnimationResume(animation);
            }
            @Override
            public void onAnimationRepeat(Animator animation ){
                super.onAnimationRepeat(animation);
            }
        };

        if( rotateAnimator2 != null) {
            rotateAnimator2.addListener(rotateListener2);
            rotateAnimator2.start();
        }
    }

    /**
     * Entry point used by onResume when a stamp is pending. It only forwards to advanceProgress.
     */
    private void advance(){
        advanceProgress();
    }

    // 進捗処理
    private void advanceProgress() {
        if (viewPager != null) {
            // Flicking stays off until the popup's OK button or checkAchievement turns it back on,
            // so the page cannot change during the award animations.
            viewPager.setCanFlickFlag(false);
        }
        // Realm does not allow a nested beginTransaction, so an already open transaction is
        // reused. The commit below closes it either way.
        if( ! VariableClass.getRealm(getContext()).isInTransaction() ){
            VariableClass.getRealm(getContext()).beginTransaction();
        }
        // stampIndex is the number of stamps before this award. Example: 0 becomes progress 1 and
        // is saved as is, while 4 becomes 5, which completes the card.
        int progress = stampIndex + 1; // 進捗 1～6
        if( (1 <= progress) && (progress <= 4) ){
            // Progress 1 to 4 are saved as is. Any other value resets progress to 0 and counts one
            // more completed card.
            stampData.writeProgress(progress);

        }else{
            // 押されるスタンプ無し
            stampData.writeProgress(0);
            // 実績解除
            // イラスト取得処理
            int archivementCount = stampData.readArchivementCount();
            // The new count decides which reward is unlocked and which is shown next.
            archivementCount++;

            // Count n unlocks reward n and sets reward n+1 as the next face; count 6 uses reward 6
            // for both and marks the last card. Example: a count going from 2 to 3 unlocks reward
            // 3 and makes reward 4 next. A count above 6 changes neither number.
            if( archivementCount == 1){
                currentIllustNo = stampData.readReward1();
                nextIllustNo = stampData.readReward2();
            }else if( archivementCount == 2){
                currentIllustNo = stampData.readReward2();
                nextIllustNo = stampData.readReward3();
            }else if( archivementCount == 3){
                currentIllustNo = stampData.readReward3();
                nextIllustNo = stampData.readReward4();
            }else if( archivementCount == 4){
                currentIllustNo = stampData.readReward4();
                nextIllustNo = stampData.readReward5();
            }else if( archivementCount == 5){
                currentIllustNo = stampData.readReward5();
                nextIllustNo = stampData.readReward6();
            }else if( archivementCount == 6){
                lastStamp = true;
                currentIllustNo = stampData.readReward6();
                nextIllustNo = stampData.readReward6();
            }else{
                // 該当なし
                lastStamp = true;
            }
            // The illustration is unlocked only for counts 1 to 6. Its record is looked up by
            // illustNo inside the open transaction.
            if( (1 <= archivementCount) && (archivementCount <= 6) ){
                IllustData currentIllust = (IllustData)VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", currentIllustNo).findFirst();
                currentIllust.setUnlockFlag(true);
            }


            // The count is stored even when it goes past 6.
            stampData.writeArchivementCount(archivementCount);

        }
        // The write is committed before any animation starts, so the award is saved even if the
        // animations are cut short.
        VariableClass.getRealm(getContext()).commitTransaction();

        // stampIndex still holds its value from before the award, which is the index of the stamp
        // being pressed now.
        pressCurrentStamp();
    }

    // 該当進捗のスタンプをバッチリ押す
    private void pressCurrentStamp(){
        ImageView pressedStamp = null;

        // Index 0 to 3 pick stamp1_press to stamp4_press. Index 4 or more picks stamp5_press, the
        // stamp that completes the card.
        if( stampIndex < 4 ) {
            if( stampIndex == 0 ) {
                pressedStamp = (ImageView) progressLayout.findViewById(R.id.stamp1_press);
                pressedStamp.setTag(0);
            } else if( stampIndex == 1 ) {
                pressedStamp = (ImageView) progressLayout.findViewById(R.id.stamp2_press);
            } else if( stampIndex == 2) {
                pressedStamp = (ImageView) progressLayout.findViewById(R.id.stamp3_press);
            } else if( stampIndex == 3 ) {
                pressedStamp = (ImageView) progressLayout.findViewById(R.id.stamp4_press);
            }else{
                // 不正値
                stampIndex = 0;
                VariableClass.logError("スタンプ:進捗情報に不整合あり。 progress = " + String.valueOf(stampIndex), "スタンプ画面", getContext());
                return;
            }
        }else{
            pressedStamp = (ImageView) progressLayout.findViewById(R.id.stamp5_press);
        }
        playPressStamp(pressedStamp);
    }

    // ホワイトアウトする
    private void playWhiteout(){
        // The white view is shown first so the whiteout_anime animator has something visible to
        // fade.
        ImageView whiteout = (ImageView) rootView.findViewById(R.id.stamp_whiteout);

        if(whiteout != null) {
            whiteout.setVisibility(View.VISIBLE);
        }
        AnimatorSet set = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), R.animator.whiteout_anime);
        set.setTarget(whiteout);
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // checkAchievement runs while the screen is white, so the new overlay or the pager
                // change is hidden, and then the white is faded back out.
                checkAchievement();
                finishWhiteout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        };
        set.addListener(listener);
        set.start();
    }

    // ホワイトアウトを終了する
    private void finishWhiteout(){
        // The view is captured as final so the end callback can hide it after whiteout_anime2
        // finishes.
        final ImageView whiteout = (ImageView) rootView.findViewById(R.id.stamp_whiteout);
        if(whiteout != null) {
            whiteout.setVisibility(View.VISIBLE);
        }
        AnimatorSet set = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), R.animator.whiteout_anime2);
        set.setTarget(whiteout);
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(whiteout != null) {
                    whiteout.setVisibility(View.GONE);
                }

                // 全スタンプ押したら
                if( 4 <= stampIndex ){
                    ImageView pressedStamp1 = (ImageView) progressLayout.findViewById(R.id.stamp1_press);
                    ImageView pressedStamp2 = (ImageView) progressLayout.findViewById(R.id.stamp2_press);
                    ImageView pressedStamp3 = (ImageView) progressLayout.findViewById(R.id.stamp3_press);
                    ImageView pressedStamp4 = (ImageView) progressLayout.findViewById(R.id.stamp4_press);
                    ImageView pressedStamp5 = (ImageView) progressLayout.findViewById(R.id.stamp5_press);
                    if(pressedStamp1 != null) {
                        pressedStamp1.setVisibility(View.GONE);
                    }
                    if(pressedStamp2 != null) {
                        pressedStamp2.setVisibility(View.GONE);
                    }
                    if(pressedStamp3 != null) {
                        pressedStamp3.setVisibility(View.GONE);
                    }
                    if(pressedStamp4 != null) {
                        pressedStamp4.setVisibility(View.GONE);
                    }
                    if(pressedStamp5 != null) {
                        pressedStamp5.setVisibility(View.GONE);
                    }
                }

                // Logs the effect for the new stamp count, for example 5 after the final stamp.
                playStampEffect(stampIndex + 1);
                // ポップアップの表示
                showPopup();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        };
        set.addListener(listener);
        set.start();
    }

    // 上限を超えていればフリックを許可し、そうでなければ次のカードを白黒にする
    private void checkAchievement(){
        // Flicking is turned on here only when the count is strictly greater than
        // stamp_archivement_max. Otherwise the overlay for the next stamp count is applied, for
        // example stampIndex 2 selects card_black_04b.
        if ( getResources().getInteger(R.integer.stamp_archivement_max) < stampData.readArchivementCount()) {
            if (viewPager != null) {
                viewPager.setCanFlickFlag(true);
            }
        }else{
            setCardBlack(stampIndex + 1);
        }
    }

    // ポップアップの表示
    private void showPopup(){
        // An index below 4 is an ordinary stamp and shows the stamp-got message. Index 4 or more
        // means the card is complete and shows the illustration message.
        if( stampIndex < 4 ){
            // スタンプ獲得通知 またはイラスト取得通知
            final RelativeLayout popupLayout = (RelativeLayout) rootView.findViewById(R.id.popup_relative);
            if (popupLayout != null) {
                popupLayout.setVisibility(View.VISIBLE);
            }
            // テキスト
            TextView popupText = (TextView) popupLayout.findViewById(R.id.popup_message);
            if (popupText != null) {
                popupText.setText( getString(R.string.stamp_get_stamp_message));
            }
            TextView okButtonTitle = (TextView) popupLayout.findViewById(R.id.dialog_ok_buttonOK_title);
            if (okButtonTitle != null) {
                okButtonTitle.setText(getString(R.string.dialog_ok_button_text));
            }
            ImageButton okButton = (ImageButton) popupLayout.findViewById(R.id.dialog_ok_buttonOK);
            if (okButton != null) {
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // For an ordinary stamp, OK only closes the popup and turns flicking back
                        // on.
                        popupLayout.setVisibility(View.INVISIBLE);
                        if (viewPager != null) {
                            viewPager.setCanFlickFlag(true);
                        }
                    }
                });
            }
            // The player is fetched on first use and then kept in effectPlayer.
            if(effectPlayer == null){
                effectPlayer = VoicePlayer.getInstance(getContext());

            }
            if(effectPlayer != null) {
                effectPlayer.playSystemVoice(1719);
            }
        }else{
            final RelativeLayout popupLayout = (RelativeLayout) rootView.findViewById(R.id.popup_relative);
            if (popupLayout != null) {
                popupLayout.setVisibility(View.VISIBLE);
            }
            TextView popupText = (TextView) popupLayout.findViewById(R.id.popup_message);
            if (popupText != null) {
                // コンプリートの確認
                if( stampData.readArchivementCount() < getContext().getResources().getInteger(R.integer.stamp_archivement_max)) {

                    popupText.setText(getString(R.string.stamp_get_illust_message));
                }else{
                    popupText.setText(getString(R.string.stamp_get_illust_message_max));
                }
            }
            TextView okButtonTitle = (TextView) popupLayout.findViewById(R.id.dialog_ok_buttonOK_title);
            if (okButtonTitle != null) {
                okButtonTitle.setText(getString(R.string.dialog_ok_button_text));
            }
            ImageButton okButton = (ImageButton) popupLayout.findViewById(R.id.dialog_ok_buttonOK);
            if (okButton != null) {
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupLayout.setVisibility(View.INVISIBLE);
                        // For a completed card, OK also slides the card away, and showCardResult
                        // then brings it back.
                        animateCardOut();
                        if (viewPager != null) {
                            viewPager.setCanFlickFlag(true);
                        }
                    }
                });
            }
            if(effectPlayer == null){
                effectPlayer = VoicePlayer.getInstance(getContext());
            }
            if(effectPlayer != null) {
                // コンプリートの確認
                if( stampData.readArchivementCount() < getContext().getResources().getInteger(R.integer.stamp_archivement_max)) {
                    effectPlayer.playSystemVoice(1720);
                }else{
                    effectPlayer.playSystemVoice(1720);
                }
            }
        }
    }

    // カードが横流れする。
    private void animateCardOut(){
        // This local variable hides the cardLayout field and is looked up again by the same id.
        RelativeLayout cardLayout = (RelativeLayout)rootView.findViewById(R.id.card_front_layout);
        // The x offset runs from the card's current x to minus the screen width, so the card
        // leaves on the left. Example: with a width of 1080 it ends at -1080, while y runs from
        // getY() to 0 over one second.
        TranslateAnimation card = new TranslateAnimation(Animation.ABSOLUTE, cardLayout.getX(), Animation.ABSOLUTE, screenWidth*-1, Animation.ABSOLUTE, cardLayout.getY(), Animation.ABSOLUTE, 0);
        card.setDuration(1000);
        card.setFillAfter(true);
        // The end of the slide-out is the only path into showCardResult.
        card.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showCardResult();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (cardLayout != null) {
            cardLayout.startAnimation(card);
        }
        TranslateAnimation card2 = new TranslateAnimation(Animation.ABSOLUTE, cardLayout.getX(), Animation.ABSOLUTE, screenWidth, Animation.ABSOLUTE, cardLayout.getY(), Animation.ABSOLUTE, 0);
        card2.setDuration(1000);
        card2.setFillAfter(true);


    }

    // カード横流れが終わったら結果を表示する
    private void showCardResult(){

        // After the last card there is no next illustration, so the card returns showing its back.
        if(lastStamp){
            nextIllustNo = noValue;
        }

        final RelativeLayout cardLayout = (RelativeLayout)rootView.findViewById(R.id.card_front_layout);

        // A positive number loads that illustration's bytes and decodes them to a bitmap. When no
        // bytes are returned, the image is set to null.
        if( 0 < nextIllustNo ) {
            Bitmap bitmap = null;
            byte[] dat = null;
            IllustData illust = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", nextIllustNo).findFirst();
            dat = VariableClass.readResourceBytes(illust, false, getContext());

            if (dat != null) {
                bitmap = BitmapFactory.decodeByteArray(dat, 0, dat.length);
            }
            if(frontImage != null) {
                frontImage.setImageBitmap(bitmap);
            }
            ImageView cardFrontBlack = (ImageView) cardLayout.findViewById(R.id.card_front_black);
            if(cardFrontBlack != null) {
                // The new card starts under the first monochrome overlay, matching zero pressed
                // stamps.
                cardFrontBlack.setImageResource(R.drawable.card_black_01b);
            }

            // Logs effect 99 for a card with an illustration and 5 for the back.
            playStampEffect(99);
            rotateCardFront();
        }else{

            if(frontImage != null) {
                frontImage.setVisibility(View.GONE);
            }
            if(frontBlack != null) {
                frontBlack.setVisibility(View.GONE);
            }
            if(frontHolder != null){
                frontHolder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.stamp_img_card02));
            }
            rotateCardBack();
            playStampEffect(5);
        }
        // The card starts twice the screen width to the right and slides to 0 over 1.5 seconds.
        // Example: a width of 1080 starts it 2160 px off to the right.
        TranslateAnimation card = new TranslateAnimation(Animation.ABSOLUTE, screenWidth*2, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, cardLayout.getY(), Animation.ABSOLUTE, 0);
        card.setDuration(1500);
        card.setFillAfter(true);
        card.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cardLayout.startAnimation(card);
        TranslateAnimation card2 = new TranslateAnimation(Animation.ABSOLUTE, screenWidth*2, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, cardLayout.getY(), Animation.ABSOLUTE, 0);
        card2.setDuration(1500);
        card2.setFillAfter(true);

        VariableClass.onStartupNoOp(getContext());
    }

    // カードを裏向きの傾きにする
    private void rotateCardBack(){
        // Returns once the view is destroyed. Otherwise it uses the four image fields that
        // setupViews bound.
        if(rootView == null) return;

        // Every face layer gets the same -30 degree tilt so the layers stay aligned.
        frontImage.setRotation(-30);
        frontBlack.setRotation(-30);
        frontImage2.setRotation(-30);
        frontHolder.setRotation(-30);
    }

    // カードを表向きの傾きにする
    private void rotateCardFront(){
        if(rootView == null) return;

        // The front tilt is the same 30 degrees in the other direction.
        frontImage.setRotation(30);
        frontBlack.setRotation(30);
        frontImage2.setRotation(30);
        frontHolder.setRotation(30);
    }

    // スタンプ演出の種類を調べる
    private void playStampEffect(int progress){
        // Passes a random value from 750 to 1499 (nextInt(750) is 0 to 749, plus 750), along with
        // kira 1. logProgress writes only progress and kira to the log.
        logProgress(1, 0, new Random().nextInt(750) + 750, noValue, 1, progress);
    }


    // コンストラクタ
    public StampFragment() {
        // Every construction resets the shared static instance to null.
        instance = null;
    }

    // インスタンスを返す。無ければ新しく作る
    public static StampFragment getInstance(){
        // Returns the stored instance when one is set, or else a new fragment. The new fragment is
        // not stored here.
        return (instance != null) ? instance : new StampFragment();
    }

    // カードの画像とアニメーションを準備する
    private void setupViews() {

        // FrontBlack
        frontImage = (ImageView) rootView.findViewById(R.id.card_front_image);
        // Runs on every resume, so each image is cleared before it is filled again from the
        // current data.
        frontImage.setImageDrawable(null);
        frontBlack = (ImageView) rootView.findViewById(R.id.card_front_black);
        frontBlack.setImageDrawable(null);

        // 裏に使う
        frontHolder = (ImageView) rootView.findViewById(R.id.card_front_holder);
        frontHolder.setImageDrawable(null);
        frontHolder.setImageResource(R.drawable.stamp_img_card01);

        frontImage2 = (ImageView) rootView.findViewById(R.id.card_front_image2);
        frontImage2.setImageDrawable(null);
        frontImage2.setImageResource(R.drawable.stamp_img_card03);


        // ローテーションアニメーションの初期化
        rotateAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.rotate_card);
        // Both halves of the tilt loop are inflated again on every setupViews call, which replaces
        // the animators a previous resume left behind.
        rotateAnimator2 = AnimatorInflater.loadAnimator(getContext(), R.animator.rotate_card2);

        int archivementCount = stampData.readArchivementCount();

        // Count n from 0 to 5 picks reward n+1 as the face. Example: count 0 shows reward 1, count
        // 5 shows reward 6, and 6 or more gives noValue, which shows the back.
        nextIllustNo = (archivementCount == 0) ?
                stampData.readReward1() :
                (archivementCount == 1) ?
                        stampData.readReward2() :
                        (archivementCount == 2) ?
                                stampData.readReward3() :
                                (archivementCount == 3) ?
                                        stampData.readReward4() :
                                        (archivementCount == 4) ?
                                                stampData.readReward5() :
                                                (archivementCount == 5) ?
                                                        stampData.readReward6() : noValue;

        // Logs the effect for the current index, or 6 once the count has reached
        // stamp_archivement_max.
        playStampEffect((stampData.readArchivementCount() < getResources().getInteger(R.integer.stamp_archivement_max)) ? stampIndex : 6);
        if(0<nextIllustNo) {
            MainSetting mainSetting = VariableClass.getRealm(getContext()).where(MainSetting.class).findFirst();

            byte[] dat = null;
            Bitmap bitmap = null;

            IllustData illust = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", nextIllustNo).findFirst();

            dat = VariableClass.readResourceBytes(illust, false, getContext());

            if(dat != null){
                bitmap = BitmapFactory.decodeByteArray(dat, 0, dat.length);
            }

            if(frontImage != null) {
                frontImage.setImageBitmap(bitmap);
            }

            // With an illustration the card starts at the front tilt. The else branch shows the
            // stamp_img_card02 frame at the back tilt.
            rotateCardFront();
        }else{


            if(frontImage != null) {
                frontImage.setVisibility(View.GONE);
            }
            if(frontHolder != null){
                frontHolder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.stamp_img_card02));
            }
            rotateCardBack();

            // frontImage2 is bound and set to stamp_img_card03 again, the same image set before
            // the branch.
            frontImage2 = (ImageView) rootView.findViewById(R.id.card_front_image2);
            frontImage2.setImageDrawable(null);
            frontImage2.setImageResource(R.drawable.stamp_img_card03);
        }

        // cardLayout is bound after the branch, so setCardBlack and the animators in animateFront
        // find it.
        cardLayout = (RelativeLayout) rootView.findViewById(R.id.card_front_layout);

        setCardBlack(stampIndex);

        final float scale = getContext().getResources().getDisplayMetrics().density;
        if( cardLayout != null) {
            // A wider camera distance flattens the perspective of the card's rotation. It is
            // scaled by density, for example 8000 × 3 = 24000 on a density-3 screen.
            cardLayout.setCameraDistance(8000 * scale);
        }
    }

    // この画面初期化
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        VariableClass.getRealm(getContext());
        rootView = inflater.inflate(R.layout.fragment_stamp, container, false);

        header = (CommonHeaderView) rootView.findViewById(R.id.commonHeader);
        if( header != null){
            header.setHeaderTitle( getString(R.string.header_title_stamp));
            // The header's back button is turned off on this screen.
            header.setBackButtonDisable(true);
        }

        RelativeLayout stamp_background = (RelativeLayout) rootView.findViewById(R.id.stamp_background);

        Display display = VariableClass.getDisplay(getContext());
        Point size = new Point();
        display.getSize(size);
        // Width in pixels from the display size, used later for the slide distances.
        screenWidth = size.x;


        // The first StampData row is read, and stampIndex starts at its saved progress.
        stampData = VariableClass.getRealm(getContext()).where(StampData.class).findFirst();
        stampIndex = stampData.readProgress();

        progressLayout = (StampProgressLayout) rootView.findViewById(R.id.stamp_progress_layout);
        if(progressLayout != null){
            // The listener stays registered, so the margin is recalculated on every layout pass.
            // Example: a header 200 px high gives a top margin of 110.
            final ViewTreeObserver vto = header.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int headerHeight = header.getHeight();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)progressLayout.getLayoutParams();
                    layoutParams.topMargin = headerHeight - 90;
                    progressLayout.setLayoutParams(layoutParams);
                }
            });

            // コンプリート時は全スタンプ表示
            progressLayout.setStamp( (getResources().getInteger(R.integer.stamp_archivement_max) <= stampData.readArchivementCount()) ? 5 : stampData.readProgress());

            // Above, a count at or past stamp_archivement_max shows all five stamps, and any other
            // count shows the saved progress. The row is then placed at y = 70 px.
            progressLayout.setY(70);
        }

        return rootView;
    }

    @Override
    public void onPause(){
        super.onPause();

        // アニメーションを中止
        if(rotateAnimator != null){
            // Only running animators are cancelled. Their listeners go first, so the end that a
            // cancel reports starts no opposite turn; onResume starts the turning again.
            if(rotateAnimator.isRunning()){
                rotateAnimator.removeAllListeners();
                rotateAnimator.cancel();
            }
        }
        // アニメーションを中止
        if(rotateAnimator2 != null){
            if(rotateAnimator2.isRunning()){
                rotateAnimator2.removeAllListeners();
                rotateAnimator2.cancel();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setViewPager(CustomViewPager viewPager){
        this.viewPager = viewPager;
    }

    @Override
    public void onStop() {
        super.onStop();
        resetState();
    }

    @Override
    public void onDestroyView(){
        // View and animator references are dropped. Later callbacks that reach rotateCardBack or
        // rotateCardFront then return early on the null rootView.
        super.onDestroyView();
        cardLayout = null;
        viewPager = null;
        frontImage = null;
        frontImage2 = null;
        frontBlack = null;
        frontHolder = null;

        rotateAnimator = null;
        rotateAnimator2 = null;
        rotateListener = null;
        rotateListener2 = null;
        rootView = null;
        // The static instance is cleared as well, so getInstance returns a new fragment
        // afterwards.
        instance = null;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Progress is read again because advanceProgress may have changed it since the last
        // resume.
        if(  stampData != null ) {
            stampIndex = stampData.readProgress();
        }

        // 変化があるので画像も再取得
        setupViews();

        // カードの表面表示演出
        animateFront();

        // A pending stamp is handled once per flag. The flag is cleared before advance, so a later
        // resume does not award the same stamp again.
        if(VariableClass.stampPending){
            // Keeps the screen on while the award animation runs.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            VariableClass.stampPending = false;

            advance();
        }
    }
}
