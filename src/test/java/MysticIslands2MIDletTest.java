/*
 * Starts the MIDlet once in the headless host. It checks that the splash hands over to the game
 * screen only after both logos have had their time, and that pausing and resuming keeps the screen
 * that was current. The start time and the two screens captured in startTheMIDlet are shared by
 * the tests. The last test exits the running MIDlet and starts a fresh one to pause it during the
 * splash.
 */
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MysticIslands2MIDletTest {

    private static Displayable firstScreen;
    private static Displayable gameScreen;
    private static long millisToGameScreen;

    @BeforeClass
    public static void startTheMIDlet() throws Exception {
        long started = System.currentTimeMillis();
        Host.start();
        MysticIslands2MIDlet midlet = (MysticIslands2MIDlet) MIDletBridge.getCurrentMIDlet();
        // Waiting for any Displayable captures the first screen the MIDlet sets.
        firstScreen = Host.waitForScreen(midlet, Displayable.class);
        gameScreen = Host.waitForScreen(midlet, GameCanvas.class);
        millisToGameScreen = System.currentTimeMillis() - started;
    }

    @Test
    public void startShowsTheSplashThenTheGameScreen() {
        assertTrue(String.valueOf(firstScreen), firstScreen instanceof SplashCanvas);
        assertTrue(gameScreen instanceof GameCanvas);
        // The first logo stays over 1.5 s and the company logo over 2 s.
        assertTrue(millisToGameScreen > 3500);
    }

    @Test
    public void splashPaintsWhileItHasNoLogo() {
        // Once it has handed over, the splash holds no logo, as while the company logo loads.
        Image screen = Image.createImage(firstScreen.getWidth(), firstScreen.getHeight());
        ((SplashCanvas) firstScreen).paint(screen.getGraphics());
    }

    @Test
    public void resumeShowsTheScreenThatWasCurrentWithoutASecondSplash() throws Exception {
        MysticIslands2MIDlet running = Host.midlet();
        Displayable game = Host.waitForScreen(running, GameCanvas.class);
        // Pausing and then starting the same MIDlet must bring back the game screen, not a second
        // splash.
        running.pauseApp();
        running.startApp();
        assertSame(game, shownAfterQueuedScreens(running));
    }

    @Test
    public void pauseDuringTheSplashResumesOnTheGameScreen() throws Exception {
        Host.midlet().exit();
        Host.start();
        MysticIslands2MIDlet restarted = (MysticIslands2MIDlet) MIDletBridge.getCurrentMIDlet();
        Host.waitForScreen(restarted, SplashCanvas.class);
        restarted.pauseApp();
        // The splash's thread hands over while the MIDlet is paused.
        Displayable game = Host.waitForScreen(restarted, GameCanvas.class);
        restarted.startApp();
        assertSame(game, shownAfterQueuedScreens(restarted));
    }

    /** The host sets screens from its event queue: waits for the queue to reach this point. */
    private static Displayable shownAfterQueuedScreens(MysticIslands2MIDlet running) throws InterruptedException {
        // The Runnable runs after the screen changes queued before it, so once the latch opens,
        // getCurrent reflects those changes.
        final CountDownLatch reached = new CountDownLatch(1);
        Display.getDisplay(running).callSerially(new Runnable() {
            public void run() {
                reached.countDown();
            }
        });
        reached.await();
        return Display.getDisplay(running).getCurrent();
    }
}
