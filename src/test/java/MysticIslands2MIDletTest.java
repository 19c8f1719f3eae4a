import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MysticIslands2MIDletTest {

    private static MysticIslands2MIDlet midlet;
    private static Displayable firstScreen;
    private static Displayable gameScreen;
    private static long millisToGameScreen;

    @BeforeClass
    public static void startTheMIDlet() throws Exception {
        long started = System.currentTimeMillis();
        Host.start();
        midlet = (MysticIslands2MIDlet) MIDletBridge.getCurrentMIDlet();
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
    public void resumeShowsTheScreenThatWasCurrentWithoutASecondSplash() {
        midlet.pauseApp();
        midlet.startApp();
        assertSame(gameScreen, Display.getDisplay(midlet).getCurrent());
    }
}
