/*
 * Shows a dialog that offers two volume routes, media and alarm, as a tappable list under a bold,
 * centred custom title. Tapping an entry saves the matching route string through
 * VariableClass.saveVolumeRoute and passes it to the host activity's setEtcText, so the host must
 * be a SettingActivity.
 */
package jp.dranonex.gridmanalarm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

import jp.dranonex.gridmanalarm.etc.VariableClass;

public class VolumeRouteDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] routeText = {getString(R.string.volume_route_media), getString(R.string.volume_route_alarm)};

        TextView textView = new TextView(getContext());
        textView.setText(getString(R.string.dialog_volume_route_title));
        textView.setTextSize(17);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setGravity(Gravity.CENTER);

        android.app.AlertDialog.Builder checkboxDialog = new android.app.AlertDialog.Builder(getContext())
                .setCustomTitle(textView);

        // The list order must match the switch in onClick: index 0 is media and index 1 is alarm.
        ArrayList<String> checkboxList = new ArrayList<>();
        for(int i=0; i<routeText.length; i++){
            checkboxList.add(routeText[i]);
        }

        checkboxDialog.setItems(
                checkboxList.toArray(new String[checkboxList.size()]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String volumeRoute;
                        // Any index other than 0 or 1 falls back to the media route, so a value is
                        // always saved.
                        switch (which){
                            case 0:
                                volumeRoute = getString(R.string.volume_route_media);
                                break;
                            case 1:
                                volumeRoute = getString(R.string.volume_route_alarm);
                                break;
                            default:
                                volumeRoute = getString(R.string.volume_route_media);
                                break;
                        }
                        //saving
                        VariableClass.saveVolumeRoute(volumeRoute, getContext());
                        ((SettingActivity)getActivity()).setEtcText(volumeRoute);
                    }
                });

        return checkboxDialog.create();
    }
}
