/*
 * Shows a circular image with a round shadow behind it and can spin it like a record. On Lollipop
 * and later the shadow comes from elevation over a plain oval background. On older versions a
 * custom oval shape draws a radial gradient ring, the view pads itself by the shadow radius, and
 * onMeasure grows its size to fit. A single animator built at setup drives the rotation; start,
 * stop, pause and resume all act on it, and detaching from the window cancels and drops it.
 */
package com.free.music.download.mp3.song;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShadowImageView extends CircleImageView {

    private int shadowRadius;
    private ObjectAnimator rotationAnimator;
    private long pausedPosition;

    public ShadowImageView(Context context) {
        this(context, null);
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initShadow();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShadowImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context);
        initShadow();
    }

    private void initShadow() {
        ShapeDrawable oval;

        // Sizes are given in dp and turned into pixels. With density 2.0 the shadow radius is 48
        // px and the y offset is 1.75 × 2 = 3.5, cut to 3 by the int cast.
        float density = getContext().getResources().getDisplayMetrics().density;
        int shadowXOffset = (int) (0.0f * density);
        int shadowYOffset = (int) (1.75f * density);
        shadowRadius = (int) (24.0f * density);

        if (supportsElevation()) {
            oval = new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation(this, 16 * density);
        } else {
            ShadowOvalShape ovalShape = new ShadowOvalShape(shadowRadius);
            oval = new ShapeDrawable(ovalShape);
            // A paint shadow layer on shapes is drawn only in software rendering, so the view's
            // layer is switched to software before the shadow is set.
            ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, oval.getPaint());
            oval.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset, 0x1e000000);
            // The padding keeps the image inside the ring the shape draws, one shadow radius in
            // from every edge.
            setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
        }

        oval.getPaint().setAntiAlias(true);
        oval.getPaint().setColor(0xff3c5f78);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(oval);
        } else{
            setBackgroundDrawable(oval);
        }

        // One full turn every 7200 ms at constant speed, repeated forever, by animating the view's
        // rotation property directly.
        rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);

        rotationAnimator.setDuration(7200);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    private boolean supportsElevation() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!supportsElevation()) {
            // Only below Lollipop is extra room added to the measured size. With a 48 px radius, a
            // 200 × 200 measure becomes 296 × 296.
            int height = getMeasuredHeight() + (shadowRadius * 2);
            int width = getMeasuredWidth() + (shadowRadius * 2);
            setMeasuredDimension(width, height);
        }
    }

    public void startRotation() {
        if (rotationAnimator != null){
            // Cancelling first lets start begin again from 0° even when a rotation is already
            // running.
            rotationAnimator.cancel();
            rotationAnimator.start();
        }
    }

    public void stopRotation() {
        // Resetting the saved time means a later resumeRotation starts from 0° rather than from
        // the last pause.
        pausedPosition = 0;
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    public void pauseRotation(){
        if (rotationAnimator != null){
            // The elapsed play time is kept so resume can seek back to it. For example, 1800 ms is
            // a quarter turn, 90°.
            pausedPosition = rotationAnimator.getCurrentPlayTime();
            rotationAnimator.cancel();
        }
    }

    public void resumeRotation(){
        if (rotationAnimator != null){
            // start resets the animation to its beginning, so the seek must come after it.
            rotationAnimator.start();
            rotationAnimator.setCurrentPlayTime(pausedPosition);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotationAnimator != null){
            // With the animator dropped, later rotation calls do nothing to this view.
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
    }

    private class ShadowOvalShape extends OvalShape {
        private RadialGradient shadowGradient;
        private Paint shadowPaint;

        /**
         * This also writes the outer view's shadowRadius with the value it was given. rect() is
         * still empty at this point, so the first gradient is centred at 0 until onResize supplies
         * the real size.
         */
        ShadowOvalShape(int shadowRadius) {
            shadowPaint = new Paint();
            ShadowImageView.this.shadowRadius = shadowRadius;
            updateGradient((int) rect().width());
        }

        @Override
        protected void onResize(float width, float height) {
            super.onResize(width, height);
            updateGradient((int) width);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            int viewWidth = ShadowImageView.this.getWidth();
            int viewHeight = ShadowImageView.this.getHeight();
            // The gradient circle fills the whole view width and the paint circle sits one shadow
            // radius inside it. With a 296 px wide view and a 48 px radius, the radii are 148 and
            // 100. Integer division rounds odd sizes down.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth / 2), shadowPaint);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth / 2) - shadowRadius, paint);
        }

        private void updateGradient(int diameter) {
            // diameter / 2 is integer division done before the float conversion, so a 297 px width
            // gives a centre of 148.
            float cx = diameter / 2;
            float cy = diameter / 2;
            shadowGradient = new RadialGradient(cx, cy, shadowRadius,
                    new int[]{0x3D000000, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);

            shadowPaint.setShader(shadowGradient);
        }
    }

}
