import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GloftMHM2 in MicroEmulator without a window, on the phone and descriptor of the README's
 * headless command, and sends keys through the emulator's display as a phone's keypad does.
 */
final class GameDriver {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -202, SOFT_RIGHT = -203;

    private static boolean started;

    /**
     * Starts the MIDlet once per test JVM and goes to the main menu: answers the sound prompt
     * (sound stays off) and leaves the title screen.
     */
    static synchronized void startToMenu() {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--rms", "memory", "--device", "org/microemu/device/default/holdem-phone.xml",
                    "--propertiesjad", "holdem.jad", "--appclassloader", "system", "GloftMHM2"});
            waitFor("the sound prompt", () -> GameCanvas.screenState == 8, 20000);
            press(FIRE);
            waitFor("the title screen", () -> GameCanvas.screenState == 14, 20000);
            press(FIRE);
        }
        waitFor("the main menu", () -> GameCanvas.screenState == 2 && GameCanvas.subScreen == 0, 20000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** One press and release, held over a frame (the game reads keys once a frame). */
    static void press(int keyCode) {
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        sleep(200);
        display.keyReleased(keyCode);
        sleep(200);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screenState " + GameCanvas.screenState
                        + ", subScreen " + GameCanvas.subScreen + ", table phase " + GameCanvas.currentTablePhase + ")");
            }
            sleep(50);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
