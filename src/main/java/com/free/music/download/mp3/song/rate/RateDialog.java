/*
 * Decides when the rating prompt may appear, launches its host activity, and runs the star picker
 * dialog. shouldShowRateDialog() first needs RateManager's total weight to reach 1, then reads the
 * stored next-show time. show() starts DialogActivity at most once while a dialog lives, using a
 * static flag reset in onDestroy. Inside the dialog, the stars set the rating and labels, and the
 * two buttons set nextShowTime before the dismiss animation. onDismiss then adjusts and stores
 * that time and calls the listener, so the chosen delay governs the next shouldShowRateDialog()
 * check.
 */
package com.free.music.download.mp3.song.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.music.download.mp3.song.App;
import com.free.music.download.mp3.song.R;
import com.free.music.download.mp3.song.util.DeviceInfo;
import com.free.music.download.mp3.song.util.Logger;
import com.free.music.download.mp3.song.util.ShareUtils;
import com.free.music.download.mp3.song.util.TimeUtils;

import java.util.Date;

public class RateDialog extends DialogFragment implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Keys in the default shared preferences; the count and last-time keys are read for logging
     * and written only as 0 by onDismiss.
     */
    private static final String KEY_RATE_SHOW_COUNT = "rate_show_count";
    private static final String KEY_RATE_LAST_VERSION = "rate_last_version";
    /**
     * Next-show time: -1 blocks the prompt, 0 allows it now, and a positive value is compared as
     * epoch milliseconds against the current time.
     */
    private static final String KEY_RATE_SHOW_NEXT = "rate_show_next";
    private static final String KEY_RATE_SHOW_LAST = "rate_show_last";

    public static final String KEY_RATE_SCORE_DEFAULT = "rate_score_default";

    public static final String ACTION_RATE_DIALOG = "rateDialog";

    /**
     * Loaded when the class initializes, so App.getInstance() must already return a context by
     * then.
     */
    private static SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(App.getInstance());

    private View rootContainer;
    private TextView actionButton;
    private View cancelButton;
    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;
    private ImageView starFour;
    private ImageView starFive;
    private GestureDetectorCompat gestureDetector;
    private TextView tipsView;

    /**
     * Each dialog starts from the stored value, and onDismiss writes its final value back.
     */
    private long nextShowTime = prefs.getLong(KEY_RATE_SHOW_NEXT, 0);
    private int rating = 5;

    OnRateListener listener;

    /**
     * 0, the value DialogActivity passes without an extra, is shown as 5 stars.
     */
    private int defaultRating = 5;

    /**
     * Set from the dismiss animation's start until its end; dismissWithAnimation ignores calls
     * while it is set.
     */
    private boolean dismissing = false;

    /**
     * Decides by the stored next-show time: -1 returns false, 0 returns true, and a positive time
     * returns true once reached. With a next time of 1000, a current time of 999 gives false and
     * 1000 gives true. Any other negative value returns false.
     */
    public static boolean shouldShowRateDialog() {
        if (!RateManager.canShowRate()) {
            Logger.log("RateDialog", "rate weight not reach the minimum : " + RateManager.getTotalWeight());
            return false;
        }
        long lastTime = prefs.getLong(KEY_RATE_SHOW_LAST, 0);
        long nextTime = prefs.getLong(KEY_RATE_SHOW_NEXT, 0);
        int showCount = prefs.getInt(KEY_RATE_SHOW_COUNT, 0);
        prefs.getInt(KEY_RATE_LAST_VERSION, 0);

        long currentTime = new Date().getTime();
        Logger.log("RateDialog", "rate tip, "
                + "currentTime:" + currentTime + "(" + TimeUtils.formatTimestamp(currentTime) + ") "
                + "lastTime:" + lastTime + "(" + TimeUtils.formatTimestamp(lastTime) + ") "
                + "nextTime:" + nextTime + "(" + TimeUtils.formatTimestamp(nextTime) + ") "
                + "count:" + showCount);
        if (nextTime == -1) {
            Logger.log("RateDialog", "rate tip will not show this version");
            return false;
        } else if (nextTime == 0) {
            Logger.log("RateDialog", "rate tip can start NOW");
            return true;
        } else if (nextTime > 0) {
            if (currentTime - nextTime >= 0) {
                Logger.log("RateDialog", "rate tip reach time, can start NOW");
                return true;
            }

            Logger.log("RateDialog", "rate tip not reach time");
            return false;
        }

        return false;
    }

    /**
     * True from a launch until some dialog's onDestroy, so repeated show() calls in that window
     * start nothing.
     */
    private static boolean shown = false;

    public static void show(Context context, int score) {
        if (!shown) {
            Intent intent = new Intent(context, DialogActivity.class);
            intent.setAction(ACTION_RATE_DIALOG);
            // Needed because startActivity from a context that is not an Activity requires a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(KEY_RATE_SCORE_DEFAULT, score);
            context.startActivity(intent);
            shown = true;
        }
    }

    public static void showIfNeeded(Context context, int score) {
        if (shouldShowRateDialog()) {
            show(context, score);
        }
    }

    public void setDefaultRating(int defaultRating) {
        this.defaultRating = defaultRating;
    }

    public void setOnRateListener(OnRateListener listener) {
        this.listener = listener;
    }

    /**
     * The window gets a transparent background and the RateDialogAnimation style, touches on the
     * root go to the gesture detector, and outside taps no longer cancel the dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setWindowAnimations(R.style.RateDialogAnimation);
        }

        View root = inflater.inflate(R.layout.rate, container, false);
        rootContainer = root.findViewById(R.id.rate_root_container);
        actionButton = root.findViewById(R.id.rate_action);
        cancelButton = root.findViewById(R.id.rate_cancel);
        actionButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        tipsView = root.findViewById(R.id.rate_tips);
        starOne = root.findViewById(R.id.one);
        starTwo = root.findViewById(R.id.two);
        starThree = root.findViewById(R.id.three);
        starFour = root.findViewById(R.id.four);
        starFive = root.findViewById(R.id.five);

        starOne.setOnClickListener(this);
        starTwo.setOnClickListener(this);
        starThree.setOnClickListener(this);
        starFour.setOnClickListener(this);
        starFive.setOnClickListener(this);

        root.setOnTouchListener(this);

        gestureDetector = new GestureDetectorCompat(getContext(), this);

        updateStars(defaultRating == 0 ? 5 : defaultRating);

        getDialog().setCanceledOnTouchOutside(false);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.log("RateDialog", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("RateDialog", "onResume");
        // Shown on resume and hidden on stop, so the content stays hidden while the host is
        // stopped.
        rootContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        rootContainer.setVisibility(View.GONE);
        super.onStop();
        Logger.log("RateDialog", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("RateDialog", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("RateDialog", "onDestroy");
        shown = false;
    }

    /**
     * Stores the score as the rating and colours the first score stars, greying the rest. Only 5
     * gets the rate_content_5 text, and above 3 the action reads rate_us, otherwise rate_feedback.
     * A score of 4 shows four coloured stars, the 1 to 4 text and rate_us, matching the rating >=
     * 4 branch of rate_action.
     */
    private void updateStars(int score) {
        rating = score;
        starOne.setImageResource(score >= 1 ? R.drawable.rate1_normal : R.drawable.rate1_grey);
        starTwo.setImageResource(score >= 2 ? R.drawable.rate2_normal : R.drawable.rate2_grey);
        starThree.setImageResource(score >= 3 ? R.drawable.rate3_normal : R.drawable.rate3_grey);
        starFour.setImageResource(score >= 4 ? R.drawable.rate4_normal : R.drawable.rate4_grey);
        starFive.setImageResource(score >= 5 ? R.drawable.rate5_normal : R.drawable.rate5_grey);

        tipsView.setText((score == 5) ? App.getInstance().getString(R.string.rate_content_5) :
                App.getInstance().getString(R.string.rate_content_1_4));
        actionButton.setText(score > 3 ? App.getInstance().getString(R.string.rate_us) : App.getInstance().getString(
                R.string.rate_feedback));
    }

    @Override
    public void onClick(View v) {
        long currentTime = new Date().getTime();
        switch (v.getId()) {
            case R.id.one:
                updateStars(1);
                break;
            case R.id.two:
                updateStars(2);
                break;
            case R.id.three:
                updateStars(3);
                break;
            case R.id.four:
                updateStars(4);
                break;
            case R.id.five:
                updateStars(5);
                break;
            case R.id.rate_cancel:
                Logger.log("RateDialog", "rate_cancel last time:" + currentTime + "(" + TimeUtils.formatTimestamp(currentTime) + ")");
                // Postpones the prompt to the value from daysFromNowMillis(1); onDismiss stores
                // it.
                long nextTime = TimeUtils.daysFromNowMillis(1);
                Logger.log("RateDialog", "rate_cancel next time:" + nextTime + "(" + TimeUtils.formatTimestamp(nextTime) + ")");
                nextShowTime = nextTime;
                dismissWithAnimation(R.anim.scale_alpha_out);
                break;
            case R.id.rate_action:
                // Ratings of 4 and 5 open the app's market page and store -1, so
                // shouldShowRateDialog() returns false from then on; lower ratings send feedback
                // and postpone by daysFromNowMillis(2).
                if (rating >= 4) {
                    ShareUtils.openAppMarket(App.getInstance(), App.getInstance().getPackageName());
                    nextShowTime = -1;
                } else {
                    ShareUtils.sendFeedback(App.getInstance());
                    nextShowTime = TimeUtils.daysFromNowMillis(2);
                }
                dismissWithAnimation(R.anim.scale_alpha_out);
                break;
        }
    }

    /**
     * Plays the animation on rootContainer; at its end the container is hidden and
     * dismissAllowingStateLoss() closes the dialog, which leads to onDismiss.
     */
    private void dismissWithAnimation(int animationResId) {
        if (dismissing) {
            return;
        }

        dismissing = false;
        Animation anim = AnimationUtils.loadAnimation(App.getInstance(), animationResId);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dismissing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.log("RateDialog", "dismiss onAnimationEnd");
                dismissing = false;
                rootContainer.setVisibility(View.GONE);
                dismissAllowingStateLoss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootContainer.startAnimation(anim);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Logger.log("RateDialog", "onCancel");
    }

    /**
     * A next time already in the past and not -1 is replaced by daysFromNowMillis(1), for example
     * the 0 read at start when the dialog closes without its buttons. A future time, as either
     * button sets, instead resets the count and last time to 0. The time is then stored, along
     * with the app's version code when it is -1. The listener is called last, so the host finishes
     * after the preferences are updated.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        long currentTime = new Date().getTime();
        long lastTime = prefs.getLong(KEY_RATE_SHOW_LAST, 0);
        int showCount = prefs.getInt(KEY_RATE_SHOW_COUNT, 0);
        Logger.log("RateDialog", "onDismiss, "
                + "currentTime:" + currentTime + "(" + TimeUtils.formatTimestamp(currentTime) + ") "
                + "lastTime: " + lastTime + "(" + TimeUtils.formatTimestamp(lastTime) + ") "
                + "nextTime:" + nextShowTime + "(" + TimeUtils.formatTimestamp(nextShowTime) + ") "
                + "count:" + showCount);
        if (nextShowTime < currentTime && nextShowTime != -1) {

            currentTime = new Date().getTime();
            Logger.log("RateDialog", "rate dismiss last time:" + currentTime + "(" + TimeUtils.formatTimestamp(currentTime) + ")");
            long nextTime = TimeUtils.daysFromNowMillis(1);
            Logger.log("RateDialog", "rate dismiss next time:" + nextTime + "(" + TimeUtils.formatTimestamp(nextTime) + ")");
            nextShowTime = nextTime;
        } else if (nextShowTime != -1) {
            prefs.edit().putInt(KEY_RATE_SHOW_COUNT, 0).apply();
            prefs.edit().putLong(KEY_RATE_SHOW_LAST, 0).apply();
        }

        prefs.edit().putLong(KEY_RATE_SHOW_NEXT, nextShowTime).apply();
        if (nextShowTime == -1) {
            prefs.edit().putInt(KEY_RATE_LAST_VERSION, DeviceInfo.getVersionCode(App.getInstance())).apply();
        }
        if (this.listener != null) {
            this.listener.onRated();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result decides whether the root consumes the touch; onDown returns true,
        // so the root keeps receiving each gesture that starts on it.
        return gestureDetector != null && gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Logger.log("RateDialog", "onDown");
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Logger.log("RateDialog", "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Logger.log("RateDialog", "onSingleTapUp");
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Logger.log("RateDialog", "onScroll");
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Logger.log("RateDialog", "onLongPress");
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Called from onDismiss after the next-show time is stored.
     */
    public interface OnRateListener {
        void onRated();
    }
}
