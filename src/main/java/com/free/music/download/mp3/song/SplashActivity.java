/*
 * Shows the launch screen, plays a short logo and name intro, then opens MainActivity and closes
 * itself. If MainActivity is already active it skips the layout and goes straight there. An open
 * interstitial ad load starts alongside the intro, but its callbacks do nothing, so navigation
 * does not depend on them. The resumed flag, kept by the lifecycle callbacks, decides whether the
 * intro's end navigates at once or leaves it to onResume. goToMain does its work at most once,
 * however many paths call it.
 */
package com.free.music.download.mp3.song;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.free.music.download.mp3.song.ads.AdManager;
import com.free.music.download.mp3.song.ad.interstitial.BaseAdLoader;

public class SplashActivity extends AppCompatActivity {
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.logo_iv)
    ImageView logoIv;

    private boolean resumed = false;
    private boolean navigated = false;
    /**
     * Set when the intro ends; a splash that was not resumed then opens MainActivity on its next
     * onResume, and one that was closed never does.
     */
    private boolean introEnded = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No layout is set on this path, so no views are bound and initLaunch must not run.
        if (MainActivity.isActive) {
            goToMain();
        } else {
            setContentView(R.layout.activity_splash);
            bindViews();
            initLaunch();
        }
    }

    protected void bindViews() {
        ButterKnife.bind(this);
    }

    protected void initLaunch() {
        // Posting to nameTv delays the intro to a later turn of the main loop, after the view is
        // attached, so logoIv.getHeight() can supply the slide distance.
        nameTv.post(new Runnable() {
            @Override
            public void run() {
                playIntroAnimation();
            }
        });


        AdManager.getInstance().loadOpenInterstitial(this, new AdManager.InterstitialListener() {
            @Override
            public void onInterstitialLoaded(BaseAdLoader adLoader) {

            }

            @Override
            public void onInterstitialClosed() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (introEnded) {
            goToMain();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // resumed is cleared on pause, stop and destroy, so an intro that ends while the splash is
        // in the background does not navigate until onResume.
        resumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void playIntroAnimation() {
        ValueAnimator alphaIconAnimator = ObjectAnimator.ofFloat(logoIv, "alpha", 0.0f, 1.0f);
        alphaIconAnimator.setDuration(1000);

        ValueAnimator alphaNameAnimator = ObjectAnimator.ofFloat(nameTv, "alpha", 0.0f, 1.0f);
        alphaNameAnimator.setDuration(1000);

        // The logo slides down from a third of its height above its place, so a 300 px tall logo
        // starts at -100 px. The division is integer, so a 301 px logo also gives -100.
        ValueAnimator translateIconAnimator = ObjectAnimator.ofFloat(logoIv, "translationY", -logoIv.getHeight() / 3, 0);
        translateIconAnimator.setDuration(1000);

        // This animator only marks time. Its values go nowhere, and its end is what flags the
        // intro as over.
        ValueAnimator waitAnimator = ObjectAnimator.ofInt(0, 100);
        waitAnimator.setDuration(1000);
        waitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("SplashActivity", "wait onAnimationStart: ");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("SplashActivity", "wait onAnimationEnd: ");
                // introEnded is set before the resumed check, so onResume can finish the job if
                // the activity is paused right now.
                introEnded = true;
                if (resumed) {
                    goToMain();
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("SplashActivity", "wait onAnimationCancel: ");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.d("SplashActivity", "wait onAnimationRepeat: ");
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("SplashActivity", "set onAnimationStart: ");
                logoIv.setVisibility(View.VISIBLE);
                nameTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("SplashActivity", "set onAnimationEnd: ");
                // The set's end also fires after the wait step's end, so goToMain can be reached
                // twice; the navigated flag keeps it to one start.
                if (resumed) {
                    goToMain();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("SplashActivity", "set onAnimationCancel: ");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.d("SplashActivity", "set onAnimationRepeat: ");
            }
        });

        // The two fades and the slide run together for 1000 ms, then the 1000 ms wait runs, so the
        // intro takes 2 seconds.
        animatorSet.play(alphaIconAnimator).with(alphaNameAnimator).with(translateIconAnimator).before(waitAnimator);
        animatorSet.start();
    }

    private void goToMain() {
        // navigated prevents a second MainActivity start when more than one path reaches here.
        if (!navigated) {
            navigated = true;
            MainActivity.start(this);
            finish();
        }
    }

}
