import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MysticIslands2MIDlet extends MIDlet {

    /**
     * startApp runs on first launch and again after every pause. This flag stops the splash from
     * being built twice.
     */
    private boolean started = false;
    private Displayable previousScreen;

    protected void startApp() {
        if (started) {
            // Resume
            Display.getDisplay(this).setCurrent(previousScreen);
            previousScreen = null;
        } else {
            started = true;
            SplashCanvas splash = new SplashCanvas(this);
            Display.getDisplay(this).setCurrent(splash);
        }
    }

    /**
     * Saves the screen that was current, so that resuming puts the player back where they left
     * off.
     */
    public void pauseApp() {
        previousScreen = Display.getDisplay(this).getCurrent();
    }

    public void destroyApp(boolean unconditional) {
    }

    void exit() {
        destroyApp(false);
        notifyDestroyed();
    }
}
