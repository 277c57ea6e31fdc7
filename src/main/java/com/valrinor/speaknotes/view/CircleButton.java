/*
 * Draws a filled circle centred in the view, plus a translucent ring whose radius grows while the
 * view is pressed and shrinks on release. onSizeChanged computes the centre and radii from the
 * view size. setColor sets the fill, pressed and ring colours, and init reads the colour and
 * stroke width from XML attributes. An ObjectAnimator drives the animationProgress property
 * through its public getter and setter, and each set invalidates the view so onDraw repaints the
 * ring at the new radius.
 */
package com.valrinor.speaknotes.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.valrinor.speaknotes.R;

/**
 * A circular image button that draws a filled circle and animates a
 * translucent ring around it while pressed.
 */
public class CircleButton extends ImageView {

    /**
     * Ring stroke width in pixels, 4 dp unless the cb_strokeWidth attribute overrides it; it also
     * caps the ring's growth.
     */
    private int strokeWidth;
    private Paint fillPaint;
    private Paint strokePaint;
    /**
     * Extra pixels added to the ring radius, animated between 0 and strokeWidth.
     */
    private float animationProgress;
    private ObjectAnimator animator;
    private int pressedColor;
    private int color = Color.BLACK;
    private int centerX;
    private int centerY;
    private int outerRadius;
    private int ringRadius;
    
    public CircleButton(Context context) {
        super(context);
        init(context, null);
    }

    public CircleButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public CircleButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context, attributeSet);
    }
    /**
     * Always shrinks from the full strokeWidth down to 0, whatever the current progress is.
     */
    private void animateRelease() {
        animator.setFloatValues(strokeWidth, 0f);
        animator.start();
    }
    /**
     * Adds the amount to each RGB channel, capped at 255, and leaves alpha unchanged; (250, 20,
     * 30) lightened by 10 becomes (255, 30, 40).
     */
    private int lighten(int color, int amount) {
        return Color.argb(
                Math.min(255, Color.alpha(color)),
                Math.min(255, Color.red(color) + amount),
                Math.min(255, Color.green(color) + amount),
                Math.min(255, Color.blue(color) + amount));
    }
    public float getAnimationProgress() {
        return animationProgress;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn first so the fill covers its inner part, and super.onDraw runs last so
        // the image sits on top of both.
        canvas.drawCircle(centerX, centerY, ringRadius + animationProgress, strokePaint);
        canvas.drawCircle(centerX, centerY, outerRadius - strokeWidth, fillPaint);

        super.onDraw(canvas);
    }
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Position and size the circle
        centerX = width / 2;
        centerY = height / 2;
        outerRadius = Math.min(width, height) / 2;
        // For a 100x80 view with a 4 px stroke: outer radius 40, ring radius 34, fill radius 36.
        // At rest the ring spans 32–36 and is hidden under the fill; fully pressed, it spans 36–40
        // and shows at the edge.
        ringRadius = outerRadius - strokeWidth - (strokeWidth / 2);
    }

    public void setAnimationProgress(float animationProgress) {
        this.animationProgress = animationProgress;
        invalidate();
    }
    public void setColor(int color) {
        this.color = color;
        this.pressedColor = lighten(color, 10);
        fillPaint.setColor(this.color);
        strokePaint.setColor(this.color);
        // The alpha must be set after setColor, because setColor replaces the paint's alpha with
        // the colour's own alpha.
        strokePaint.setAlpha(75);
        invalidate();
    }
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (fillPaint != null) {
            fillPaint.setColor(pressed ? pressedColor : color);
        }
        if (pressed) {
            animatePress();
        } else {
            animateRelease();
        }
    }
    private void animatePress() {
        // Starts from the current progress, so pressing during a release animation grows the ring
        // again without jumping.
        animator.setFloatValues(animationProgress, strokeWidth);
        animator.start();
    }
    private void init(Context context, AttributeSet attributeSet) {
        setFocusable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Defaults, may be overridden by the following calls...
        strokeWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4f,
                getResources().getDisplayMetrics());
        // A local default, passed to setColor so the field and paints are set together.
        int color = Color.BLACK;

        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.CircleButton);
            color = a.getColor(R.styleable.CircleButton_cb_color, color);
            strokeWidth = (int) a.getDimension(R.styleable.CircleButton_cb_strokeWidth, strokeWidth);
            a.recycle();
        }

        setColor(color);

        // Applied after the attributes are read, so a width given in XML is the one drawn.
        strokePaint.setStrokeWidth(strokeWidth);

        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The property name binds the animator to getAnimationProgress and setAnimationProgress;
        // the placeholder values are replaced before each start.
        animator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 0f);
        animator.setDuration(duration);
    }

}
