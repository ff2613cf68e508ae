import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point that creates one GameCanvas on first start, shows it and runs it on its own
 * thread. Pausing is forwarded to that canvas.
 */
public class GloftMHM2 extends MIDlet {

    public GloftMHM2() {
        System.gc();
        instance = this;
    }

    static Display display = null;

    public void startApp() {
        if (display == null) {
            display = Display.getDisplay(this);
        }

        // The null check keeps a resumed startApp from creating a second canvas and thread.
        if (engine == null) {
            engine = new GameCanvas();
            display.setCurrent(engine);
            new Thread(engine).start();
        }

    }

    public void pauseApp() {
        engine.pause();
    }

    public void destroyApp(boolean unconditional) {
        GameCanvas.stopSoundAndCollectGarbage();
        System.gc();
        notifyDestroyed();
    }

    public static GloftMHM2 instance;
    public static GameCanvas engine;
}
