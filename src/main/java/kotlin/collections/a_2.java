package kotlin.collections;

// x less the paint's stroke width divided by d. The paint is an Object read by reflection: Robolectric
// loads kotlin.* outside its sandbox, where android.graphics.Paint would be a different class.
public final class a_2 {
    public static float a(float d, float x, Object paint) {
        try {
            return x - (Float) paint.getClass().getMethod("getStrokeWidth").invoke(paint) / d;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
