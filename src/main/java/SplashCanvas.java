/*
 * Shows a two-stage splash on a full-screen canvas, then hands the display to a game screen. The
 * constructor loads the first logo and starts a thread that repaints with 5 ms sleeps and advances
 * the stage by elapsed time. After more than 1500 ms it swaps in a second logo, and after more
 * than a further 2000 ms it switches the display and ends. paint reads the image and stage that
 * the thread sets.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable {

    private MysticIslands2MIDlet midlet;
    private Image logo;
    private int stage;
    private long stageStartTime;
    private boolean stopped;

    public SplashCanvas(MysticIslands2MIDlet midlet) {
        this.midlet = midlet;
        stage = 0;
        stageStartTime = 0;
        stopped = false;

        try {
            // If this load fails, logo stays null and stage 0 shows only the white background,
            // while the timing still runs.
            logo = Image.createImage("/mw.png");
        } catch (IOException ioe) {
        }
        new Thread(this).start();
    }

    protected void paint(Graphics g) {
        // The logo is null while the company logo loads and after the handover. It is read once,
        // because the splash's thread may change it meanwhile.
        Image shown = logo;
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (shown == null) {
            return;
        }
        // Both stages draw at the same spot; what differs between them is which image logo holds.
        switch (stage) {
            case 0: {
                g.drawImage(shown, getWidth() / 2,102, Graphics.HCENTER | Graphics.VCENTER);
            }
            break;
            case 1: {
                g.drawImage(shown, getWidth() / 2, 102, Graphics.HCENTER | Graphics.VCENTER);
            }
            break;
        }
    }

    public void run() {
        // The game screen is built before the first stage's clock starts, so its construction time
        // does not shorten how long the first logo is shown.
        GameCanvas gameScreen = new GameCanvas(midlet, Display.getDisplay(midlet), "\u5bbd");
        stageStartTime = System.currentTimeMillis();
        while (true) {
            if (stopped) {
                return;
            }
            repaint();
            try {
                Thread.sleep(5);

            } catch (InterruptedException ex) {
            }
            switch (stage) {
                case 0: {
                     if ((System.currentTimeMillis() - stageStartTime) > 1500) {
                    // First logo is over.
                    // Load the company logo for the next stage.
                    try {
                        // Cleared before loading so paint shows plain white during the load, and
                        // stays blank for all of stage 1 if the load fails.
                        logo = null;
                        logo = Image.createImage("/company.png");
                    } catch (Exception e) {
                    }
                    stageStartTime = System.currentTimeMillis();
                    stage++;
                }
                }
                break;
                case 1: {
                     if ((System.currentTimeMillis() - stageStartTime) > 2000) {
                    // Company logo is over.
                    // Hand over to the game screen.
                    stopped = true;
                    Display.getDisplay(midlet).setCurrent(gameScreen);
                    logo = null;
                    // After the handover the splash keeps no references, and stopped makes the
                    // loop return at its next check, so no more repaints follow.
                    midlet = null;
                }
                }break;
               
            }

}
    }
}
