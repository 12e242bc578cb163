/*
 * Draws the home layout's Meteor and SmoothProgressBar into bitmaps and steps their animations one
 * main-looper task at a time. Each test instance builds its own activity and an unattached
 * inflation of fragment_home, so the views have no size until draw measures and lays them out.
 * seenUntil records each distinct value a view shows while the looper advances, which is how the
 * colour fades are checked for intermediate values.
 */
package meteor.test.and.grade.internet.connection.speed.customviews

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomViewsTest {
    @After
    fun stopApp() = stopKoin()

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val home = LayoutInflater.from(activity).inflate(R.layout.fragment_home, null)
    private val looper = shadowOf(Looper.getMainLooper())

    private fun draw(view: View, width: Int, height: Int): Bitmap {
        // EXACTLY specs force the given size, so the pixel positions below depend only on the
        // width and height passed in.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    @Test
    fun meteorReadsItsAttributesDrawsMovesItsLinesAndFadesItsColour() {
        val meteor = home.requireViewById<Meteor>(R.id.meteor)
        val lineColor = ContextCompat.getColor(activity, R.color.meteor_line)
        assertEquals(lineColor, meteor.color)
        assertEquals(ContextCompat.getColor(activity, R.color.meteor_gradient), meteor.gradientColor)
        assertEquals(EdgePosition.LEFT, meteor.position)

        meteor.setValue(1)
        assertEquals(0, meteor.travel) // no size yet
        meteor.offsets[1] = 100f
        // y 60 is the vertical middle of the 120-pixel height.
        val bitmap = draw(meteor, 600, 120)
        val stroke = meteor.mainStrokeWidth.toInt()
        assertEquals(lineColor, bitmap.getPixel(stroke / 2, 60)) // the ring on the left edge
        assertTrue(Color.alpha(bitmap.getPixel((60 + meteor.radius).toInt() + 50, 60)) > 0) // the middle line

        meteor.setValue(1)
        meteor.offsets.fill(0f)
        meteor.startAnimation() // reposts itself for ever, so the looper is stepped
        repeat(100) { looper.runOneTask() }
        meteor.stopAnimation()
        looper.idleFor(1, TimeUnit.SECONDS)
        // After 100 steps, every offset stays within the track that the laid-out size gives.
        assertTrue(meteor.offsets.all { it >= meteor.inset && it < meteor.inset + meteor.travel })
        val moved = meteor.offsets.toList()
        looper.idleFor(1, TimeUnit.SECONDS)
        assertEquals(moved, meteor.offsets.toList()) // stopped

        meteor.startColorAnimation(Color.RED)
        val colors = seenUntil(Color.RED) { meteor.color }
        // More than two distinct colours means at least one step between the starting line colour
        // and red.
        assertTrue(colors.toString(), colors.size > 2 && lineColor in colors)
    }

    /** The values that [read] gives, step by step, until it gives [end]. */
    private fun seenUntil(end: Int, read: () -> Int): Set<Int> {
        val seen = LinkedHashSet<Int>()
        // read is called twice per step: the first value is recorded and the second decides
        // whether to stop. After 1000 tasks without reaching end, it throws with the values seen
        // so far.
        for (i in 0 until 1000) {
            seen += read()
            if (read() == end) return seen
            looper.runOneTask()
        }
        throw AssertionError("never reached: $seen")
    }

    @Test
    fun progressBarFadesItsTint() {
        val bar = home.requireViewById<SmoothProgressBar>(R.id.progress_bar)
        bar.progress = 100
        bar.setColor(Color.BLUE)
        // With progress 100, the middle pixel lies on the filled part and shows the colour just
        // set.
        assertEquals(Color.BLUE, draw(bar, 200, 20).getPixel(100, 10))
        bar.setColorChangeAnimationDuration(400)
        bar.animateColor(Color.RED)
        // The target colour is reported at once, while the drawn tint still fades over 400 ms.
        assertEquals(Color.RED, bar.color)
        val tints = seenUntil(Color.RED) { draw(bar, 200, 20).getPixel(100, 10) }
        assertTrue(tints.toString(), tints.size > 2 && Color.BLUE in tints)
    }
}
