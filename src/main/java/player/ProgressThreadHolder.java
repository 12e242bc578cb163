/*
 * VideoPlayerTest extends this, and finishTest interrupts progressThread when it is set.
 */
package player;

// The progress thread as a plain field: the video task tests it for null and then uses it directly.
public abstract class ProgressThreadHolder {
    public Thread progressThread;
}
