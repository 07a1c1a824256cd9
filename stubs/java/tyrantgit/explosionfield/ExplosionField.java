// Stand-in for tyrantgit's ExplosionField (tyrantgit.explosionfield.ExplosionField): a transparent
// overlay view attached over an activity's content; explode(view) plays a short shrink-and-fade on
// the view and then restores it. No particle rendering.
package tyrantgit.explosionfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class ExplosionField extends View {

    private static final long DURATION_MS = 200;

    public ExplosionField(Context context) {
        super(context);
    }

    /** Adds a new full-size ExplosionField over the activity's content root and returns it. */
    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup root = activity.findViewById(Window.ID_ANDROID_CONTENT);
        ExplosionField field = new ExplosionField(activity);
        root.addView(field, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    /** Shrinks and fades the view out, then puts its scale and alpha back. */
    public void explode(final View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        final float scaleX = view.getScaleX();
        final float scaleY = view.getScaleY();
        final float alpha = view.getAlpha();
        view.animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setDuration(DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean done;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        restore();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        restore();
                    }

                    private void restore() {
                        if (done) {
                            return;
                        }
                        done = true;
                        view.animate().setListener(null);
                        view.setScaleX(scaleX);
                        view.setScaleY(scaleY);
                        view.setAlpha(alpha);
                    }
                })
                .start();
        invalidate();
    }
}
