/*
 * Shows a message in a full-screen dimmed dialog with one of several button layouts, and passes
 * taps back to the caller. A newInstance factory packs the texts and the ButtonType ordinal into
 * the fragment arguments. onCreateDialog reads them back, picks a layout by comparing that ordinal
 * with each ButtonType, fills the views, and wires each button to call the matching listener
 * before the dialog closes. Listeners are fields read at tap time, so they can be set after the
 * fragment is built. The dialog closes whenever the fragment pauses, and each dismissal is
 * reported to the DismissListener if one is set.
 */
package jp.dranonex.gridmanalarm.etc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.weltalin.android.mobileinsight.MobileInsight;
import jp.co.weltalin.android.mobileinsight.event2.ViewListingEvent;
import jp.dranonex.gridmanalarm.R;

/**
 * アラートダイアログ.
 *
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * Bundle keys shared by the factories and by onCreateDialog(). A key that a factory leaves out reads back
     * as null from getString and as 0 from getInt.
     */
    private static String TITLE_KEY = "title";
    private static String MESSAGE_KEY = "message";
    private static String BUTTON_OK_KEY = "button_ok";
    private static String BUTTON_NG_KEY = "button_ng";

    /**
     * Holds ButtonType.ordinal() rather than the enum. An absent value reads back as 0, which
     * selects no_button; for example, ok_cancel_checkbox is stored as 4.
     */
    private static String TYPE_KEY = "type";
    /**
     * Written only by the message-and-checkbox factory and read only by the ok_cancel_checkbox
     * branch, where it becomes the checkbox label.
     */
    private static String CHECKBOX_MESSAGE_KEY = "checkbox_message";

    /** コールバック. */
    private ButtonListener buttonListener = null;
    /**
     * Notified from onDismiss after a dismissal; setDismissListener also installs the same object
     * as buttonListener.
     */
    private DismissListener dismissListener = null;
    /**
     * Used only by the ok_cancel_checkbox branch, whose buttons call it instead of buttonListener.
     */
    private CheckBoxCallback checkBoxListener = null;

    /** キャンセルボタン押した時に自動でダイアログを閉じるかを判断する変数 */
    public boolean autoDismiss = true;

    /** ボタンタイプ　*/
    public enum ButtonType {
        /** ボタンを持たない */
        no_button,
        /** OKボタン１つのみ */
        ok_only,
        /** OKとキャンセルボタン */
        ok_cancel,
        /** カスタムボタン */
        custom,
        /** OKとキャンセルボタンとチェックボックス */
        ok_cancel_checkbox,
        /** カスタムのOKボタン１つのみ */
        custom_ok_only,
        /** OKボタン１つのみランドスケープ */
        ok_only_landscape
    }

    /**
     * アラートダイアログ生成.
     * @return AlertDialogFragment
     */
    public static AlertDialogFragment newInstance(String title, String message, String buttonOk, String btnNg, ButtonType type) {
        final AlertDialogFragment instance = new AlertDialogFragment();

        final Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, title);
        bundle.putString(MESSAGE_KEY, message);
        bundle.putString(BUTTON_OK_KEY, buttonOk);
        bundle.putString(BUTTON_NG_KEY, btnNg);
        // onCreateDialog compares this int with each ButtonType ordinal, so the type travels in
        // the arguments as a plain number.
        bundle.putInt(TYPE_KEY, type.ordinal());
        instance.setArguments(bundle);

        return instance;
    }

    /**
     * Stores no title or button texts, so it fits ok_cancel_checkbox, which reads only the message
     * and checkboxMessage and takes its button labels from string resources.
     */
    public static AlertDialogFragment newInstance(String message, String checkboxMessage, ButtonType type) {
        final AlertDialogFragment instance = new AlertDialogFragment();

        final Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_KEY, message);
        bundle.putString(CHECKBOX_MESSAGE_KEY, checkboxMessage);
        bundle.putInt(TYPE_KEY, type.ordinal());
        instance.setArguments(bundle);

        return instance;
    }

    /**
     * Stores only the message, so types that read a title or caller-given labels (custom,
     * custom_ok_only) would get null for them.
     */
    public static AlertDialogFragment newInstance(String message, ButtonType type) {
        final AlertDialogFragment instance = new AlertDialogFragment();

        final Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_KEY, message);
        bundle.putInt(TYPE_KEY, type.ordinal());
        instance.setArguments(bundle);

        return instance;
    }

    /**
     * ボタンタップ時のコールバック.
     *
     */
    public interface ButtonListener {
        /** OKボタンをタップした時 */
        void onConfirm();

        /** キャンセルボタンをタップした時 */
        void onCancel();
    }

    /**
     * Checkbox variant of ButtonListener; each method receives the checkbox state as it was when
     * the button was tapped.
     */
    public interface CheckBoxCallback {
        void onConfirm(boolean isChecked);

        void onCancel(boolean isChecked);
    }

    /**
     * The field is read when a button is tapped, not when the dialog is built, so it may be set at
     * any time before the tap.
     */
    public void setCheckBoxListener(CheckBoxCallback checkBoxListener) {
        this.checkBoxListener = checkBoxListener;
    }

    /**
     * リスナー設定.
     * @param buttonListener ButtonListenerインスタンス
     */
    public void setButtonListener(final ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * Extends ButtonListener so one object can receive both the button taps and the final
     * dismissal.
     */
    public interface DismissListener extends ButtonListener{
        void onDismissed();
    }

    public void setDismissListener(DismissListener listener){
        this.dismissListener = listener;
        // Replaces any listener given to setButtonListener. A later setButtonListener call swaps
        // the button callbacks again but keeps dismissal reports going to this listener.
        this.buttonListener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the dialog whenever the fragment pauses, so it never stays shown across a pause;
        // the caller must show a new one to bring it back.
        this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Needs arguments from a newInstance factory, and keys that factory skipped come back null
        // here.
        final String title = this.getArguments().getString(TITLE_KEY);
        final String message = this.getArguments().getString(MESSAGE_KEY);
        final String buttonOk = this.getArguments().getString(BUTTON_OK_KEY);
        final String buttonNg = this.getArguments().getString(BUTTON_NG_KEY);
        final String checkboxMessage = this.getArguments().getString(CHECKBOX_MESSAGE_KEY);
        final int type = this.getArguments().getInt(TYPE_KEY);

        // Each branch below sets its own layout on this bare Dialog and returns it, except
        // ok_cancel and ok_cancel_checkbox, which fall through to the shared cancel label.
        final Dialog dialog = new Dialog(this.getActivity());
        TextView textView;
        if(type == ButtonType.no_button.ordinal()) {
            // Must run before setContentView, because Android rejects window feature requests once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_no_button);
            final Drawable drawable = new ColorDrawable(Color.BLACK);
            // Tints the window black with an alpha read from resources (Drawable alpha spans 0 to
            // 255), which dims whatever is behind the dialog.
            drawable.setAlpha(this.getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(drawable);
            // Stretches the window to the whole screen so the dimmed backdrop covers everything
            // behind the dialog.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
            textView = ((TextView) dialog.findViewById(R.id.dialog_no_button_message));
            textView.setText(message);
            // No buttons are wired here, so no listener is called; the dialog closes through the
            // back key or through code such as onPause.
            return dialog;

        }else if(type == ButtonType.ok_only.ordinal()) {

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ok);
            final Drawable drawable = new ColorDrawable(Color.BLACK);
            drawable.setAlpha(this.getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(drawable);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

            ((TextView) dialog.findViewById(R.id.dialog_ok_message)).setText(message);
            ((ImageButton) dialog.findViewById(R.id.dialog_ok_buttonOK)).setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            if (AlertDialogFragment.this.buttonListener != null) {
                                // Runs before cancel(), so the caller sees onConfirm first and
                                // only afterwards the dismissal reported through onDismiss.
                                AlertDialogFragment.this.buttonListener.onConfirm();
                            }
                            dialog.cancel();
                        }
                    });

            textView = ((TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title));
            textView.setText(this.getString(R.string.dialog_ok_button_text));
            return dialog;
        } else if(type == ButtonType.ok_only_landscape.ordinal()) {

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Same wiring and button label as ok_only; only the layout differs.
            dialog.setContentView(R.layout.dialog_ok_only_landscape);
            final Drawable drawable = new ColorDrawable(Color.BLACK);
            drawable.setAlpha(this.getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(drawable);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

            ((TextView) dialog.findViewById(R.id.dialog_ok_message)).setText(message);
            ((ImageButton) dialog.findViewById(R.id.dialog_ok_buttonOK)).setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            if (AlertDialogFragment.this.buttonListener != null) {
                                AlertDialogFragment.this.buttonListener.onConfirm();
                            }
                            dialog.cancel();
                        }
                    });

            textView = ((TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title));
            textView.setText(this.getString(R.string.dialog_ok_button_text));
            return dialog;
        } else if(type == ButtonType.ok_cancel.ordinal()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ok_cancel);
            final Drawable drawable = new ColorDrawable(Color.BLACK);
            drawable.setAlpha(this.getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(drawable);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
            ((TextView) dialog.findViewById(R.id.dialog_ok_message)).setText(message);
            ((ImageButton) dialog.findViewById(R.id.dialog_ok_buttonOK)).setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            // Logs a view event tagged with getClass().getName(), which inside
                            // this anonymous listener names the listener class. It runs before any
                            // callback.
                            MobileInsight.addEvent(new ViewListingEvent().setCustomParam(
                                    "Dialog", getClass().getName()));
                            if (AlertDialogFragment.this.buttonListener != null) {
                                AlertDialogFragment.this.buttonListener.onConfirm();
                            }
                            dialog.cancel();
                        }
                    });
            ((ImageButton) dialog.findViewById(R.id.dialog_cancel_buttonCancel)).setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            MobileInsight.addEvent(new ViewListingEvent().setCustomParam(
                                    "Dialog", getClass().getName()));
                            if (AlertDialogFragment.this.buttonListener != null) {
                                // Cancel reports onCancel and then closes the dialog, in the same
                                // order as OK.
                                AlertDialogFragment.this.buttonListener.onCancel();
                            }
                            dialog.cancel();
                        }
                    });
            ((TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title)).setText(
                    this.getString(R.string.dialog_ok_button_text));
            // This branch does not return. It leaves the cancel title view in textView and
            // falls through to the text set after the chain.
            textView = ((TextView) dialog.findViewById(R.id.dialog_cancel_buttonCancel_title));
        } else if(type == ButtonType.custom.ordinal()){

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The only two-button layout whose title and button labels come from the caller, so it
            // needs the five-argument factory.
            dialog.setContentView(R.layout.dialog_custom);
            final Drawable drawable = new ColorDrawable(Color.BLACK);
            drawable.setAlpha(this.getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(drawable);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_ok_message)).setText(message);
            ((ImageButton) dialog.findViewById(R.id.dialog_ok_buttonOK)).setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {

                            MobileInsight.addEvent(new ViewListingEvent().setCustomParam(
                                    "Dialog", getClass().getName()));

                            if (AlertDialogFragment.this.buttonListener != null) {
                                AlertDialogFragment.this.buttonListener.onConfirm();
                            }
                            dialog.cancel();
                        }
                    });
            ((ImageButton) dialog.findViewById(R.id.dialog_cancel_buttonCancel)).setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            MobileInsight.addEvent(new ViewListingEvent().setCustomParam(
                                    "Dialog", getClass().getName()));

                            if (AlertDialogFragment.this.buttonListener != null) {
                                AlertDialogFragment.this.buttonListener.onCancel();
                            }
                            dialog.cancel();
                        }
                    });
            //--- タイトル文字設定 ---//
            ((TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title)).setText(buttonOk);
            ((TextView) dialog.findViewById(R.id.dialog_cancel_buttonCancel_title)).setText(buttonNg);

            return dialog;

        } else if(type == ButtonType.ok_cancel_checkbox.ordinal()){
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Same two buttons as ok_cancel plus a checkbox. Taps go to checkBoxListener, and
            // buttonListener is never called in this branch.
            dialog.setContentView(R.layout.dialog_ok_cancel_checkbox);
            final Drawable drawable = new ColorDrawable(Color.BLACK);
            drawable.setAlpha(this.getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(drawable);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
            ((TextView) dialog.findViewById(R.id.dialog_ok_message)).setText(message);
            // Declared final so both click listeners can read its state at tap time.
            final CheckBox box = ((CheckBox) dialog.findViewById(R.id.dialog_checkbox));
            box.setText(checkboxMessage);
            ((ImageButton) dialog.findViewById(R.id.dialog_ok_buttonOK)).setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            MobileInsight.addEvent(new ViewListingEvent().setCustomParam(
                                    "Dialog", getClass().getName()));
                            if (AlertDialogFragment.this.checkBoxListener != null) {
                                AlertDialogFragment.this.checkBoxListener.onConfirm(box.isChecked());
                            }
                            // OK always closes the dialog; only the cancel button honours
                            // autoDismiss.
                            dialog.cancel();
                        }
                    });
            ((ImageButton) dialog.findViewById(R.id.dialog_cancel_buttonCancel)).setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            MobileInsight.addEvent(new ViewListingEvent().setCustomParam(
                                    "Dialog", getClass().getName()));
                            if (AlertDialogFragment.this.checkBoxListener != null) {
                                AlertDialogFragment.this.checkBoxListener.onCancel(box.isChecked());
                            }
                            if(autoDismiss){
                                // Closes through the fragment's dismiss() instead of
                                // dialog.cancel(), and the dismissal still reaches onDismiss.
                                dismiss();
                            }

                        }
                    });
            ((TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title)).setText(
                    this.getString(R.string.dialog_ok_button_text));
            textView = ((TextView) dialog.findViewById(R.id.dialog_cancel_buttonCancel_title));
        } else if(type == ButtonType.custom_ok_only.ordinal()){

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Single button whose label, like the dialog title, comes from the caller.
            dialog.setContentView(R.layout.dialog_custom_ok_only);
            final Drawable drawable = new ColorDrawable(Color.BLACK);
            drawable.setAlpha(this.getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(drawable);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_ok_message)).setText(message);
            ((ImageButton) dialog.findViewById(R.id.dialog_ok_buttonOK)).setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View v) {
                            MobileInsight.addEvent(new ViewListingEvent().setCustomParam(
                                    "Dialog", getClass().getName()));

                            if (AlertDialogFragment.this.buttonListener != null) {
                                AlertDialogFragment.this.buttonListener.onConfirm();
                            }
                            dialog.cancel();
                        }
                    });
            //--- タイトル文字設定 ---//
            textView = ((TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title));
            textView.setText(buttonOk);
            return dialog;

        } else {
            // Any ordinal not matched above returns the Dialog with no layout, backdrop or
            // buttons.
            return dialog;
        }

        // Reached only from ok_cancel and ok_cancel_checkbox, where textView holds the cancel
        // button title.
        textView.setText(this.getString(R.string.dialog_cancel_button_text));

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for each dismissal path, whether a button tap, the back key or onPause, after the
        // base class has done its own dismissal handling.
        if(dismissListener != null) dismissListener.onDismissed();
    }
}
