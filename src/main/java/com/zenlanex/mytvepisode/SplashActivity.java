/*
 * Plays a bundled intro video on the first launch only, then hands over to the main screen; later
 * launches go straight there. The shown flag is saved only when playback completes, so a launch
 * whose video fails plays it again next time.
 */
package com.zenlanex.mytvepisode;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        VideoView splashVideoView = findViewById(R.id.splashVideoView);

        // Defaults to false, so a fresh install plays the video.
        boolean isVideoShowed = SharedPrefsHelper.getInstance(SplashActivity.this).getBoolean(Constants.SPLASH_VIDEO_SHOWED, false);

        if (isVideoShowed) {
            startMainActivity();
        } else {
            splashVideoView.setVisibility(View.VISIBLE);
            splashVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    SharedPrefsHelper.getInstance(SplashActivity.this).putBoolean(Constants.SPLASH_VIDEO_SHOWED, true);
                    startMainActivity();
                }
            });

            // Returning true marks the error as handled, so the completion listener isn't also
            // called and the main screen isn't started twice.
            splashVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Log.e(TAG, "Videoview Error, what : " + what + " , extra : " + extra);
                    splashVideoView.setVisibility(View.GONE);
                    startMainActivity();
                    return true;
                }
            });

            // An android.resource URI addresses the raw resource by its numeric id inside this
            // package.
            String path = "android.resource://" + getPackageName() + "/" + R.raw.appintro;

            splashVideoView.setVideoURI(Uri.parse(path));
            splashVideoView.requestFocus();
            splashVideoView.start();
        }
    }

    /**
     * Finishing the splash keeps back from the main screen from returning here.
     */
    private void startMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }
}
