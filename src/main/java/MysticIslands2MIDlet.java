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
            // Resume. A splash saved at pause may have handed over to the game screen since, so it
            // is not brought back: the display still shows whichever screen is current.
            if (!(previousScreen instanceof SplashCanvas)) {
                Display.getDisplay(this).setCurrent(previousScreen);
            }
            previousScreen = null;
        } else {
            started = true;
            // The splash's thread asks for the display as soon as it starts. Asking first makes sure
            // a host that creates the Display on first use creates only one.
            Display display = Display.getDisplay(this);
            SplashCanvas splash = new SplashCanvas(this);
            display.setCurrent(splash);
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
