package jp.dranonex.gridmanalarm.etc;

import android.os.CountDownTimer;

import jp.dranonex.gridmanalarm.startView.MainActivity;
import jp.dranonex.gridmanalarm.startView.TimerFragment;

public class ViewCountdownTimer extends CountDownTimer {

    TimerFragment callback = null;

    public ViewCountdownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * callback must not be null here, because getContext() is called on it at once.
     */
    public void setCallback(TimerFragment callback){
        this.callback = callback;
        VariableClass.getRealm(callback.getContext());
    }

    @Override
    public void onFinish() {

        if (callback!=null){
            callback.refreshDisplay();
        }

        MainActivity mainActivity = callback != null ? (MainActivity)callback.getActivity() : null;

        // onTimerFinished runs only when the activity is on tab 2. The cast requires the
        // activity to be a MainActivity and throws for any other activity.
        if(mainActivity != null && mainActivity.getCurrentPage()==2){

            callback.onTimerFinished();
        }

        this.cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(callback!=null){
            callback.refreshDisplay();
        }
    }
}
