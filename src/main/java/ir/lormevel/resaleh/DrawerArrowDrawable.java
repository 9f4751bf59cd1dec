/*
 * Draws a square stroked icon of three lines that morph from stacked bars into a left-pointing
 * arrow as the parameter goes from 0 to 1, mirrored when flipped. The setters only store colour,
 * parameter or flip and then invalidate, so the host redraws and draw() recomputes every line from
 * the current state.
 */
package ir.lormevel.resaleh;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer indicator: three bars that turn into an arrow as the parameter goes from 0 to 1,
 * mirrored when flipped.
 */
public class DrawerArrowDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private float parameter;
    private boolean flip;

    public DrawerArrowDrawable(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        // The icon is 24 dp square, so at density 2 it is 48 px, and both intrinsic sizes report
        // that value.
        size = Math.round(24 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * density);
    }

    public void setStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setParameter(float parameter) {
        this.parameter = parameter;
        invalidateSelf();
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float half = size * 0.4f;
        float gap = size * 0.25f;
        float arm = half * 0.8f;
        // The translate and the optional mirror are undone by restore, so they do not carry into
        // later drawing on the same canvas.
        canvas.save();
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        if (flip) {
            canvas.scale(-1, 1);
        }
        // The middle bar is the arrow's shaft; the outer bars fold in to become its head at the
        // left end.
        canvas.drawLine(-half, 0, half, 0, paint);
        for (int side = -1; side <= 1; side += 2) {
            float startY = side * gap * (1 - parameter);
            // At density 1 (size 24, half 9.6, gap 6, arm 7.68), parameter 0 gives each outer bar
            // (-9.6, ±6) to (9.6, ±6). Parameter 1 gives (-9.6, 0) to (-1.92, ±7.68), which forms
            // the head.
            float endX = half + (arm - 2 * half) * parameter;
            float endY = side * (gap + (arm - gap) * parameter);
            canvas.drawLine(-half, startY, endX, endY, paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
