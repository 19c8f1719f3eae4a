import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, inside the test's JVM, the way the phone
 * starts it.
 */
class Host {

    static void start() {
        Headless.main(new String[] {"--appclassloader", "system", "MysticIslands2MIDlet"});
    }

    /**
     * Returns the running MIDlet. When none runs, or the last one has exited, it starts one and
     * waits until its splash has handed over to the game screen.
     */
    static MysticIslands2MIDlet midlet() throws InterruptedException {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof MysticIslands2MIDlet)) {
            start();
            waitForScreen((MysticIslands2MIDlet) MIDletBridge.getCurrentMIDlet(), GameCanvas.class);
        }
        return (MysticIslands2MIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Waits, with a generous limit for slow machines, until the current screen is of the type. */
    static Displayable waitForScreen(MysticIslands2MIDlet midlet, Class type) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        Displayable current = Display.getDisplay(midlet).getCurrent();
        while (!type.isInstance(current) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            current = Display.getDisplay(midlet).getCurrent();
        }
        return current;
    }
}
