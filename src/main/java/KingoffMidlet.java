/*
 * Entry point of the MIDlet. The constructor stores the MIDlet and its Display in public statics
 * that the canvases use to switch screens or exit, then shows the splash screen. The lifecycle
 * callbacks do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class KingoffMidlet extends MIDlet {
    public static Display display;
    public static MIDlet midlet;
    /**
     * Creates the application.
     */
    public KingoffMidlet() {
        midlet = this;
        // Must be set before the splash canvas exists, because that canvas later switches to the
        // menu through this field.
        display = Display.getDisplay(this);
        display.setCurrent(SplashCanvas.getInstance());
    } 

    /**
     * startApp方法的实现.
     */
    protected void startApp() throws MIDletStateChangeException {
    }   

    /**
     * pauseApp()方法的实现.
     */
    protected void pauseApp() {
    }   

    /**
     * destroyApp()方法的实现.
     */
    protected void destroyApp(boolean unconditional)  throws MIDletStateChangeException {
    }
}
