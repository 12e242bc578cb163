package kotlin.collections;

import android.graphics.Paint;

// x less the paint's stroke width divided by d.
public final class a_2 {
    public static float a(float d, float x, Paint paint) {
        return x - paint.getStrokeWidth() / d;
    }
}
