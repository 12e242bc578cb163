/*
 * Draws a ring hugging one edge of the view, with five lines of random length trailing away from
 * it in a two-color linear gradient. onMeasure stores the size, fits the ring's radius to the
 * shorter side and rebuilds the gradient. onDraw then picks one of four layouts by comparing width
 * with height and checking the edge position read from layout attributes. startAnimation cancels
 * any pending frameTask and posts it once to the view's handler, with the running flag guarding
 * against double posts. setValue derives interval and travel figures from a level and the current
 * size.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import defaults.SharedDefaults;

import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.R;
import tasks2.DispatchRunnable;

public class Meteor extends View {
    /**
     * Ring stroke width in dp; the constructor multiplies it by screen density.
     */
    private final static int MAIN_SIZE = 6;
    /**
     * Exclusive upper bound, in pixels, for each random line length, so every offset falls in
     * 0..249.
     */
    private final static int SIZE_CONCAT = 250;
    /**
     * Multiplier on the fill stroke width that sets the gap between the ring and the edge lines in
     * the LEFT layout.
     */
    private final static float SPACE_BETWEEN_STOKES = 1.5f;
    /**
     * Step of valueInterval per level: level 0 gives 200, level 1 gives 100, level 2 gives 0.
     */
    private final static int LINE_SPACE = 100;
    /**
     * Fraction of the longer side that travel may cover before the inset is subtracted.
     */
    private final static float TAIL_SIZE = 0.80f;
    /**
     * inset is radius times this, i.e. the ring's diameter.
     */
    private final static float CIRCLE_INNER_SIZE = 2.0f;

    public final Random random = new Random();
    public final Handler handler = new Handler();
    public boolean running = false;
    public final Paint strokePaint;
    public final Paint fillPaint;
    /**
     * Lengths of the five trailing lines, drawn once in the constructor and reused on every frame.
     */
    public final float[] offsets = new float[5];
    public float drawX = 0;
    public float drawY = 0;
    public float mainStrokeWidth = 6f;
    /**
     * Starts in dp; the constructor scales it by density, e.g. 2.5 becomes 5 px at density 2.
     */
    public float positionStrokeWidth = 2.5f;
    public int color;
    public int gradientColor;
    public int travel = 0;
    public int valueInterval = 500;
    public int inset = 0;
    /**
     * Stays TOP when the view is shown in the layout editor, because attributes are not read
     * there.
     */
    public EdgePosition position = EdgePosition.TOP;
    /**
     * Set by onMeasure so the ring plus half its stroke fits the shorter side.
     */
    public float radius = 0;
    /**
     * width and height stay 0 until onMeasure runs; onDraw and setValue return early while either
     * is 0.
     */
    public int height = 0;
    public int width = 0;
    public final Interpolator interpolator;
    /**
     * Only a ColorDrawable background is copied here; any other background leaves 0, so drawColor
     * paints transparent.
     */
    public int backgroundColor = 0;
    public int colorAnimationTime = 900;

    public Meteor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview, attribute reading and density scaling are skipped, so
        // color stays 0 and both stroke widths keep their raw defaults.
        if (!this.isInEditMode()) {
            int defaultColor = 0xFFFFFFFF;
            int defaultBackground = 0xFF0000FF;
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Meteor, 0, 0);
            try {
                // Styleable index 1 is the ring and gradient start color, index 0 the gradient end
                // color, index 2 the edge position.
                this.color = typedArray.getColor(1, defaultColor);
                this.gradientColor = typedArray.getColor(0, defaultBackground);
                Random random = SharedDefaults.RANDOM;
                this.mainStrokeWidth = MAIN_SIZE * context.getResources().getDisplayMetrics().density;
                // Scales the field's current value, so this must run before fillPaint is built
                // below.
                this.positionStrokeWidth = positionStrokeWidth * context.getResources().getDisplayMetrics().density;
                Drawable drawable = getBackground();
                if (drawable instanceof ColorDrawable) {
                    this.backgroundColor = ((ColorDrawable) drawable).getColor();
                }
                setPosition(typedArray.getInteger(2, 0));
            } finally {
                // Recycled in finally so the TypedArray is released even if reading an attribute
                // throws.
                typedArray.recycle();
            }
        }
        // Built after the density scaling above, so it takes the scaled positionStrokeWidth.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(positionStrokeWidth);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(mainStrokeWidth);
        strokePaint.setColor(color);
        // Uses the instance random field, giving each view its own set of line lengths.
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = random.nextInt(SIZE_CONCAT);
        }
        interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_cubic);
    }

    /**
     * Rebuilds the gradient shader; the ring picks up the new color on the next draw, because
     * onDraw reapplies it to strokePaint.
     */
    public void setColor(int color) {
        this.color = color;
        updateShader();
    }

    public void setGradientColor(int color) {
        this.gradientColor = color;
        updateShader();
    }

    public void setColorAnimationTime(int colorAnimationTime) {
        this.colorAnimationTime = colorAnimationTime;
    }

    /**
     * The gradient spans the whole view, so it depends on width and height from onMeasure. Values
     * 0 and 3 run top-left to bottom-right, 1 runs bottom-left to top-right, 2 runs top-right to
     * bottom-left. Any other value throws.
     */
    private Shader getShader() {
        Shader shader = null;
        switch (position.getValue()) {
            case 0:
                shader = new LinearGradient(0, 0, width, height, color,
                        gradientColor, Shader.TileMode.CLAMP);
                break;
            case 1:
                shader = new LinearGradient(0, height, width, 0,
                        color, gradientColor, Shader.TileMode.CLAMP);
                break;
            case 2:
                shader = new LinearGradient(width, 0, 0, height,
                        color, gradientColor, Shader.TileMode.CLAMP);
                break;
            case 3:
                shader = new LinearGradient(0, 0, width, height,
                        color, gradientColor, Shader.TileMode.CLAMP);
                break;
            default:
                throw new IllegalArgumentException("Position wrong");
        }
        return shader;
    }

    /**
     * Maps the attribute integer to an edge: 0 TOP, 1 BOTTOM, 2 RIGHT, 3 LEFT; any unknown value
     * falls back to TOP.
     */
    private void setPosition(int position) {
        switch (position) {
            case 0:
                this.position = EdgePosition.TOP;
                break;
            case 1:
                this.position = EdgePosition.BOTTOM;
                break;
            case 2:
                this.position = EdgePosition.RIGHT;
                break;
            case 3:
                this.position = EdgePosition.LEFT;
                break;
            default:
                this.position = EdgePosition.TOP;
                break;
        }
    }

    public void setValue(int value) {
        // Returns without effect before measurement, so a level set that early is dropped rather
        // than stored.
        if (height == 0 || width == 0)
            return;
        if (value < 0) {
            value = 0;
        }
        // Negative levels are clamped to 0 above, but there is no upper clamp, so a level above 2
        // makes the interval negative.
        this.valueInterval = LINE_SPACE * (2 - value);
        this.inset = (int) (radius * CIRCLE_INNER_SIZE);
        // Example: width 400, height 100, radius 44 gives inset 88; level 1 gives travel (320 -
        // 88) * 1 = 232, and level 0 gives 0.
        this.travel = ((int) (Math.max(width, height) * TAIL_SIZE) - inset) * value;
    }

    /**
     * Blends from the current color to the given one over colorAnimationTime ms. The shown code
     * does not store the target in this.color; any per-frame change happens inside
     * ViewUpdateListener.
     */
    public final void startColorAnimation(int color) {
        ColorTransition viewColorTransition = new ColorTransition(this.color, color);
        final ValueAnimator colorChangingAnimation = ValueAnimator.ofFloat(0, 1);
        colorChangingAnimation.setDuration(colorAnimationTime);
        colorChangingAnimation.addUpdateListener(new ViewUpdateListener(this, viewColorTransition, 2));
        colorChangingAnimation.start();
    }

    /**
     * Only fillPaint gets the gradient; the ring is drawn with strokePaint's plain color.
     */
    public final void updateShader() {
        Shader shader = getShader();
        fillPaint.setShader(shader);
    }

    /**
     * Calling stopAnimation first clears running, so a second call restarts the loop instead of
     * being ignored.
     */
    public final void startAnimation() {
        stopAnimation();
        if (handler != null && !running) {
            running = true;
            handler.post(frameTask);
        }
    }

    /**
     * Clearing running before removing callbacks keeps startAnimation able to post again
     * afterwards.
     */
    public final void stopAnimation() {
        if (handler != null && running) {
            if (frameTask != null) {
                running = false;
                handler.removeCallbacks(frameTask);
            }
        }
    }

    // Posted to the handler while the animation is running
    public final DispatchRunnable frameTask = new DispatchRunnable(this, 6);

    /**
     * Draws the whole picture each frame from the fields; nothing here changes offsets.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (height == 0 || width == 0)
            return;
        canvas.drawColor(backgroundColor);
        // Landscape views put the ring on the left or right edge, with horizontal lines; portrait
        // and square views put it on the top or bottom edge, with vertical lines.
        if (width > height) {
            // Only LEFT puts the ring on the left; TOP, BOTTOM and RIGHT all take the right-edge
            // branch.
            if (position == EdgePosition.LEFT) {
                drawX = radius;
                drawY = fillPaint.getStrokeWidth();
                canvas.drawLine(drawX + fillPaint.getStrokeWidth() * SPACE_BETWEEN_STOKES,
                        StrokeInsets.inset(2.0F, drawY, fillPaint), drawX + fillPaint.getStrokeWidth() + offsets[0],
                        StrokeInsets.inset(2.0F, drawY, fillPaint), fillPaint);

                // Points on the ring centered at height/2. With height 100 and radius 44, angle 0
                // gives x 94, and angle 34 below gives x ≈ 86.5, y ≈ 74.6, so the lines start on
                // the ring's right side and extend right.
                drawX = (float) (height / 2 + radius * Math.cos(Math.toRadians(0)));
                drawY = (float) (height / 2 + radius * Math.sin(Math.toRadians(0)));
                canvas.drawLine(drawX, drawY, drawX + offsets[1], drawY, fillPaint);

                drawX = (float) (height / 2 + radius * Math.cos(Math.toRadians(34)));
                drawY = (float) (height / 2 + radius * Math.sin(Math.toRadians(34)));
                canvas.drawLine(drawX, drawY, drawX + offsets[2], drawY, fillPaint);

                drawX = (float) (height / 2 + radius * Math.cos(Math.toRadians(-34)));
                drawY = (float) (height / 2 + radius * Math.sin(Math.toRadians(-34)));
                canvas.drawLine(drawX, drawY, drawX + offsets[3], drawY, fillPaint);

                // Bottom edge line, mirroring the top one, offset by half the stroke so it stays
                // inside the view.
                drawX = radius;
                drawY = height - fillPaint.getStrokeWidth();
                canvas.drawLine(drawX + fillPaint.getStrokeWidth() * SPACE_BETWEEN_STOKES,
                        drawY + fillPaint.getStrokeWidth() / 2, drawX + fillPaint.getStrokeWidth() + offsets[4],
                        drawY + fillPaint.getStrokeWidth() / 2, fillPaint);

                // Style and color are reapplied on every draw so a changed color field shows on
                // the next frame.
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                canvas.drawCircle(radius + strokePaint.getStrokeWidth() / 2,
                        height / 2, radius, strokePaint);
            } else {
                // Mirror of the LEFT layout: x is measured from the right edge and the lines
                // extend leftward by their offsets.
                drawX = StrokeInsets.inset(2.0F, width - radius, fillPaint);
                drawY = fillPaint.getStrokeWidth() / 2;
                canvas.drawLine(drawX, drawY, drawX - offsets[0], drawY, fillPaint);

                drawX = (float) (width - height / 2 - radius * Math.cos(Math.toRadians(0)));
                drawY = (float) (height / 2 + radius * Math.sin(Math.toRadians(0)));
                canvas.drawLine(drawX, drawY, drawX - offsets[1], drawY, fillPaint);

                drawX = (float) (width - height / 2 - radius * Math.cos(Math.toRadians(-34)));
                drawY = (float) (height / 2 + radius * Math.sin(Math.toRadians(-34)));
                canvas.drawLine(drawX, drawY, drawX - offsets[2], drawY, fillPaint);

                drawX = (float) (width - height / 2 - radius * Math.cos(Math.toRadians(34)));
                drawY = (float) (height / 2 + radius * Math.sin(Math.toRadians(34)));
                canvas.drawLine(drawX, drawY, drawX - offsets[3], drawY, fillPaint);

                drawX = StrokeInsets.inset(2.0F, width - radius, fillPaint);
                drawY = height - fillPaint.getStrokeWidth();
                canvas.drawLine(drawX, drawY + fillPaint.getStrokeWidth() / 2, drawX - offsets[4], drawY + fillPaint.getStrokeWidth() / 2, fillPaint);

                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                canvas.drawCircle(StrokeInsets.inset(2.0F, width - radius, strokePaint), height / 2,
                        radius, strokePaint);
            }
        } else {
            // Only TOP puts the ring at the top; every other position draws it at the bottom, with
            // the lines extending upward.
            if (position == EdgePosition.TOP) {
                drawX = 0;
                drawY = width / 2;
                canvas.drawLine(drawX + fillPaint.getStrokeWidth() / 2, StrokeInsets.inset(4.0F, drawY, fillPaint), drawX + fillPaint.getStrokeWidth() / 2,
                        StrokeInsets.inset(4.0F, drawY, fillPaint) + offsets[0], fillPaint);

                // Angle 90 gives the ring's lowest point, below its center; 57.5 and 122.5 give
                // points to its right and left, each starting a line downward.
                drawX = (float) (width / 2 + radius * Math.cos(Math.toRadians(90)));
                drawY = (float) (width / 2 + radius * Math.sin(Math.toRadians(90)));
                canvas.drawLine(drawX, StrokeInsets.inset(4.0F, drawY, fillPaint), drawX, StrokeInsets.inset(4.0F, drawY, fillPaint) + offsets[1], fillPaint);

                drawX = (float) (width / 2 + radius * Math.cos(Math.toRadians(57.5)));
                drawY = (float) (width / 2 + radius * Math.sin(Math.toRadians(57.5)));
                canvas.drawLine(drawX, StrokeInsets.inset(4.0F, drawY, fillPaint), drawX, StrokeInsets.inset(4.0F, drawY, fillPaint) + offsets[2], fillPaint);

                drawX = (float) (width / 2 + radius * Math.cos(Math.toRadians(122.5)));
                drawY = (float) (width / 2 + radius * Math.sin(Math.toRadians(122.5)));
                canvas.drawLine(drawX, StrokeInsets.inset(4.0F, drawY, fillPaint), drawX, StrokeInsets.inset(4.0F, drawY, fillPaint) + offsets[3], fillPaint);

                drawX = width - fillPaint.getStrokeWidth();
                drawY = (float) (width / 2 + radius * Math.sin(Math.toRadians(0)));
                canvas.drawLine(drawX + fillPaint.getStrokeWidth() / 2,
                        StrokeInsets.inset(4.0F, drawY, fillPaint),
                        drawX + fillPaint.getStrokeWidth() / 2,
                        StrokeInsets.inset(4.0F, drawY, fillPaint) + offsets[4],
                        fillPaint);

                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                canvas.drawCircle(width / 2, radius + strokePaint.getStrokeWidth() / 2, radius, strokePaint);
            } else {
                // Bottom layout: y is flipped with height - drawY, and offsets are subtracted so
                // the lines grow upward from the ring.
                drawX = 0;
                drawY = height - width / 2;
                canvas.drawLine(drawX + fillPaint.getStrokeWidth() / 2, StrokeInsets.inset(4.0F, drawY, fillPaint),
                        drawX + fillPaint.getStrokeWidth() / 2,
                        StrokeInsets.inset(4.0F, drawY, fillPaint) - offsets[0], fillPaint);

                drawX = (float) (width / 2 + radius * Math.cos(Math.toRadians(90)));
                drawY = (float) (width / 2 + radius * Math.sin(Math.toRadians(90)));
                canvas.drawLine(drawX, StrokeInsets.inset(4.0F, height - drawY, fillPaint), drawX, StrokeInsets.inset(4.0F, height - drawY, fillPaint) - offsets[1], fillPaint);

                drawX = (float) (width / 2 + radius * Math.cos(Math.toRadians(57.5)));
                drawY = (float) (width / 2 + radius * Math.sin(Math.toRadians(57.5)));
                canvas.drawLine(drawX, StrokeInsets.inset(4.0F, height - drawY, fillPaint), drawX, StrokeInsets.inset(4.0F, height - drawY, fillPaint) - offsets[2], fillPaint);

                drawX = (float) (width / 2 + radius * Math.cos(Math.toRadians(122.5)));
                drawY = (float) (width / 2 + radius * Math.sin(Math.toRadians(122.5)));
                canvas.drawLine(drawX, StrokeInsets.inset(4.0F, height - drawY, fillPaint), drawX, StrokeInsets.inset(4.0F, height - drawY, fillPaint) - offsets[3], fillPaint);

                drawX = width - fillPaint.getStrokeWidth();
                drawY = (float) (width / 2 + radius * Math.sin(Math.toRadians(0)));
                canvas.drawLine(drawX + fillPaint.getStrokeWidth() / 2,
                        StrokeInsets.inset(4.0F, height - drawY, fillPaint),
                        drawX + fillPaint.getStrokeWidth() / 2,
                        StrokeInsets.inset(4.0F, height - drawY, fillPaint) - offsets[4],
                        fillPaint);

                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                canvas.drawCircle(width / 2, StrokeInsets.inset(2.0F, height - radius, strokePaint), radius, strokePaint);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as they are, whatever the measure mode, so wrap_content receives
        // the parent's limit.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this.width = width;
        this.height = height;
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: height 100 and mainStrokeWidth 12 give radius 50 - 6 = 44, so the ring's outer
        // edge (44 + 6) touches both long edges.
        if (this.width > this.height)
            this.radius = this.height / 2 - mainStrokeWidth / 2f;
        else
            this.radius = this.width / 2 - mainStrokeWidth / 2f;
        // The gradient is sized to the view, so it is rebuilt on every measure before redrawing.
        updateShader();
        invalidate();
    }
}
