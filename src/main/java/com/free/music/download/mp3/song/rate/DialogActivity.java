/*
 * Hosts RateDialog: it finishes unless started with ACTION_RATE_DIALOG, passes the default score
 * from the intent extras to the dialog, and closes itself shortly after the dialog reports that
 * rating is done.
 */
package com.free.music.download.mp3.song.rate;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.free.music.download.mp3.song.App;

public class DialogActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        String action = getIntent().getAction();

        // A null or empty action closes the activity at once, as does any action other than the
        // rate one.
        if (TextUtils.isEmpty(action)) {
            finish();
            return;
        }

        if (RateDialog.ACTION_RATE_DIALOG.equals(action)) {
            // Stays 0 without extras, which RateDialog shows as 5 stars.
            int score = 0;

            if (getIntent() != null && getIntent().getExtras() != null) {
                score = getIntent().getExtras().getInt(RateDialog.KEY_RATE_SCORE_DEFAULT, 0);
            }

            showRateDialog(score);
        } else {
            finish();
        }
    }

    private void showRateDialog(int defaultScore) {
        // The activity window wraps its content rather than filling the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // After a recreation the restored dialog is reused, so only one shows and it closes this
        // host.
        RateDialog restored = (RateDialog) getSupportFragmentManager().findFragmentByTag("rate_fragment");
        RateDialog dialog = restored != null ? restored : new RateDialog();
        dialog.setDefaultRating(defaultScore);
        // The listener is set on a restored dialog too, because a recreated fragment comes back
        // without this field's value.
        dialog.setOnRateListener(new RateDialog.OnRateListener() {
            @Override
            public void onRated() {
                App.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300L);
            }
        });
        if (restored != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "rate_fragment");
        // commitAllowingStateLoss lets the add proceed even after state was saved, at the cost of
        // the dialog not being restored from that state.
        transaction.commitAllowingStateLoss();
    }
}
