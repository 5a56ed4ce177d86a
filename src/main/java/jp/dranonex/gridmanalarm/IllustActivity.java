/*
 * Full-screen, portrait-only viewer for one illustration. onCreate reads an illustration number
 * from the launching intent, looks up the matching IllustData in Realm and decodes its image bytes
 * into a zoomable PhotoView. It then logs an album-display event carrying the illustration's name,
 * and a tap on the image closes the screen.
 */
package jp.dranonex.gridmanalarm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.github.chrisbanes.photoview.PhotoView;

import jp.dranonex.gridmanalarm.etc.VariableClass;
import jp.dranonex.gridmanalarm.etc.VoicePlayer;
import jp.dranonex.gridmanalarm.model.IllustData;

public class IllustActivity extends AppCompatActivity {
    private VoicePlayer                             voicePlayer = null;

    /**
     * finishAndRemoveTask exists only from API 21 (Lollipop), so older versions use plain finish.
     */
    private void closeActivity() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        } else {
            finishAndRemoveTask();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VariableClass.logScreenOpen(getApplicationContext());
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().
                addFlags(
                        WindowManager.
                                LayoutParams.
                                FLAG_FULLSCREEN
                );
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_illust);

        voicePlayer = VoicePlayer.getInstance(getApplicationContext());
        PhotoView gImageView = (PhotoView) findViewById(R.id.illust_activity_gImageView);
        // Everything below, including the Realm lookup and the event log, runs only when the
        // layout provides the PhotoView.
        if(gImageView != null) {
            // Zoom ranges from the unscaled image up to twice its size.
            gImageView.setMaximumScale(2.0f);
            gImageView.setMinimumScale(1.0f);
            gImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    closeActivity();
                }
            });

            Intent intent = getIntent();
            // A missing extra defaults to illustration number 0.
            int illustNo = intent.getIntExtra("ACT_ILLUST_ACTIVITY", 0);

            // findFirst yields the first stored record whose illustNo equals the requested number.
            IllustData data = VariableClass.getRealm(getApplicationContext())
                    .where(IllustData.class)
                    .equalTo("illustNo", illustNo)
                    .findFirst()
            ;

            byte[] imageBytes = VariableClass.readResourceBytes(data, false, getApplicationContext());
            Bitmap bitmap = null;
            // With no bytes, or bytes BitmapFactory cannot decode, bitmap stays null and the view
            // shows no image.
            if(imageBytes != null) {
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            }
            gImageView.setImageBitmap(bitmap);

            VariableClass.logSimpleEvent(getApplicationContext(),
                    getString(R.string.flurry_album),
                    getString(R.string.flurry_album_display),
                    data.getName()
            );
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
