/*
 * Header bar showing a title, a back button and a live date and time, with each text drawn twice:
 * as a plain TextView and as an outlined MagicTextView copy. The constructor inflates the layout,
 * loads two asset fonts and starts a short AsyncTask. When that task finishes on the UI thread, it
 * applies the fonts and outline strokes, fills in the date and time, and starts a Timer whose
 * background ticks post updateDate and updateTime back to the main thread. release stops the task,
 * the posted runnable and the timer, then drops the view and font references. It runs on detach
 * and on finalization, and nothing here restarts the clock afterwards.
 */
package jp.dranonex.gridmanalarm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.dranonex.gridmanalarm.etc.MagicTextView;
import jp.dranonex.gridmanalarm.etc.VariableClass;

public class CommonHeaderView extends RelativeLayout {
    private TextView                          date         = null;
    private MagicTextView                     dateOutline  = null;
    private TextView                          time         = null;
    private MagicTextView                     timeOutline  = null;
    private MagicTextView                     title        = null;
    private Timer                             timer        = null;
    private Typeface                          revengeTypeface = null, heavyTypeface = null;
    private BackButtonListener                backButtonListener = null;
    /**
     * Replaced with a fresh main-looper Handler on every timer tick; release works with whichever
     * one the latest tick stored.
     */
    public  Handler                           uiHandler    = null;
    /**
     * Holds only the runnable posted by the latest tick, so that is the one release removes from
     * uiHandler.
     */
    private Runnable                          clockRunnable = null;
    /**
     * Non-null only while the startup task is pending; it is cleared when the task finishes or is
     * cancelled, so release cancels it only before then.
     */
    private AsyncTask                         startupTask  = null;

    public CommonHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(context, R.layout.fragment_common_header, this);

        // Font asset paths come from string resources; both typefaces are applied only in the
        // startup task's onPostExecute.
        revengeTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_revenge));
        heavyTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_heavy));

        ImageView iv = (ImageView)findViewById(R.id.commonHeaderLayoutBack);
        iv.setImageDrawable(VariableClass.getHeadDrawable(getContext()));
        dateOutline = (MagicTextView) findViewById(R.id.rightDateOutline); // 日付
        date = (TextView) findViewById(R.id.rightDate); // 日付
        title = (MagicTextView) findViewById(R.id.common_header_title);
        // Clicks reach the host only when a listener has been set; otherwise they do nothing.
        ImageButton backButton = (ImageButton)findViewById (R.id.backButton);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(backButtonListener != null) {
                    backButtonListener.onBackClicked();
                }
            }
        });

        timeOutline = (MagicTextView) findViewById(R.id.rightTimeOutlie);
        time = (TextView) findViewById(R.id.rightTime);

        // The outlined copies start invisible, and no code in this class makes them visible again,
        // though they still receive fonts, strokes and text.
        dateOutline.setVisibility(View.INVISIBLE);
        timeOutline.setVisibility(View.INVISIBLE);

        // Applies the fonts after a short delay, then refreshes date and time every 5 seconds
        startupTask = new AsyncTask() {
            // The only background work is a 10 ms sleep, so onPostExecute runs on the UI thread
            // after the constructor has returned; an interrupt is just printed.
            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            }

            // Both cancel callbacks clear startupTask, so release and onPostExecute then see no
            // pending task.
            @Override
            protected void onCancelled() {
                super.onCancelled();
                if(startupTask != null) {
                    startupTask.cancel(true);
                    startupTask = null;
                }
            }

            @Override
            protected void onCancelled(Object o) {
                super.onCancelled(o);
                if(startupTask != null) {
                    startupTask.cancel(true);
                    startupTask = null;
                }

            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                int         topColor = ContextCompat.getColor (getContext (), R.color.homeDateTimeTop);
                int         bottomColor = ContextCompat.getColor (getContext (), R.color.homeDateTimeBottom);

                if(dateOutline != null) {
                    dateOutline.setTypeface(revengeTypeface);
                    // The outline copy gets a white stroke of width 10, while the plain TextView
                    // gets only the font.
                    dateOutline.setStroke(10, Color.WHITE);
                }
                if(date != null) {
                    date.setTypeface(revengeTypeface);
                }
                if(title != null) {
                    title.setTypeface(heavyTypeface);
                }

                updateDate();

                if(dateOutline != null) {
                    timeOutline.setTypeface(heavyTypeface);
                    timeOutline.setStroke(10, Color.WHITE);
                }
                if(time != null) {
                    time.setTypeface(heavyTypeface);
                }

                updateTime();

                if (timer != null) {
                    timer = null;
                }

                timer = new Timer();
                // The first tick fires 1000 ms after scheduling, then every 5000 ms, e.g. at 1 s,
                // 6 s and 11 s.
                timer.scheduleAtFixedRate(
                        new TimerTask () {
                            @Override
                            public void run () {
                                // This runs on the Timer's own thread, so the views are touched
                                // only inside the runnable posted to the main looper.
                                uiHandler = new Handler (Looper.getMainLooper ());
                                uiHandler.post (
                                        clockRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                updateDate();
                                                updateTime();
                                            }
                                        }
                                );
                            }
                        },
                        1000,
                        1000 * 5
                );
                // The task has completed by now, so cancel has no effect here; nulling startupTask
                // marks it finished for release.
                if(startupTask != null) {
                    startupTask.cancel(true);
                    startupTask = null;
                }
            }
        };
        startupTask.execute();
    }

    /**
     * Formats the current time with the dateFormat resource and writes it to both date views,
     * using Locale.JAPANESE on Japanese-language devices and the default locale otherwise. The
     * null checks let it run after release has cleared the views.
     */
    private void updateDate() {
        String strDate = null;
        if (Locale.getDefault().getLanguage().equals("ja")) {
            strDate = new SimpleDateFormat(getResources ().getString (R.string.dateFormat), Locale.JAPANESE).format(Calendar.getInstance().getTime());
            if(dateOutline != null) {
                dateOutline.setText(strDate);
            }
            if(date != null) {
                date.setText(strDate);
            }
        } else {
            strDate = new SimpleDateFormat(getResources ().getString (R.string.dateFormat), Locale.getDefault ()).format(Calendar.getInstance().getTime());
            if(dateOutline != null) {
                dateOutline.setText(strDate);
            }
            if(date != null) {
                date.setText(strDate);
            }
        }
    }

    private void updateTime() {
        // The no-locale SimpleDateFormat constructor formats the timeFormat pattern in the default
        // locale.
        String strTime = new SimpleDateFormat(getResources().getString(R.string.timeFormat)).format(Calendar.getInstance().getTime());
        if(timeOutline != null) {
            timeOutline.setText(strTime);
        }
        if(time != null) {
            time.setText(strTime);
        }
    }

    /**
     * The task is cancelled first so that it cannot go on to start a timer; then the posted
     * runnable and the timer are stopped, and only then are references dropped. Every step is
     * null-guarded, so a second call does nothing more.
     */
    public void release() {
        if(startupTask != null) {
            startupTask.cancel(true);
            startupTask = null;
        }
        if(uiHandler != null) {
            if(clockRunnable != null) {
                uiHandler.removeCallbacks(clockRunnable);
                clockRunnable = null;
            }
            uiHandler = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if(dateOutline != null) {
            dateOutline = null;
        }
        if(date != null) {
            date = null;
        }
        if(timeOutline != null) {
            timeOutline = null;
        }
        if(time != null) {
            time = null;
        }

        if(title != null) {
            title = null;
        }

        revengeTypeface = null;
        heavyTypeface = null;
    }

    /**
     * Finalization calls release as well; because all its steps are guarded, it does nothing if
     * onDetachedFromWindow already ran.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    /**
     * Detaching stops the clock for good, since only the constructor starts it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * GONE hides the back button and also removes its layout space; nothing in this class shows it
     * again.
     */
    public void setBackButtonDisable(boolean _isRecheck) {
        ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        if (backButton != null) {
            backButton.setVisibility(GONE);
        }
    }

    /**
     * A null listener is ignored and the previous one stays, so the listener cannot be cleared
     * this way.
     */
    public void setBackButtonListener(BackButtonListener _listener) {
        if(_listener != null) {
            backButtonListener = _listener;
        }
    }

    /**
     * Sets the outlined title's text; the heavy font reaches it only when the startup task
     * finishes.
     */
    public void setHeaderTitle(String _title) {
        if(title != null) {
            title.setText(_title);
        }
    }


    /**
     * Called on the UI thread from the back button's click handler.
     */
    public interface BackButtonListener {
        void onBackClicked();
    }
}
