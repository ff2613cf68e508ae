import org.junit.Test;

public class MenuTest {

    static void p(String s) {
        System.out.println(s + ": screen " + GameCanvas.screenState + " sub " + GameCanvas.subScreen + " px "
                + GameCanvas.pointerX + " stage " + GameCanvas.stage + "/" + GameCanvas.subStage + " var "
                + GameCanvas.variant + " snd " + GameCanvas.soundEnabled + " sp " + SoundPlayer.player + " "
                + SoundPlayer.currentIndex + " fin " + GameCanvas.finished2 + " conf " + GameCanvas.confirmed + " pend " + GameCanvas.pendingScreen + " touchX " + GameCanvas.touchX);
    }

    @Test
    public void explore() {
        GameDriver.startToMenu();
        p("menu");
        GameDriver.press(GameDriver.UP);
        p("7");
        GameDriver.press(GameDriver.FIRE);
        p("exit?");
        GameDriver.press(GameDriver.LEFT);
        p("left");
        GameDriver.press(GameDriver.RIGHT);
        p("right");
        GameDriver.press(GameDriver.FIRE);
        p("no");
        p("1");
        GameDriver.press(GameDriver.FIRE);
        p("game");
        for (int i = 0; i < 10; i++) { GameDriver.sleep(500); p("game"); }
        GameDriver.press(GameDriver.SOFT_LEFT);
        p("pause?");
        GameDriver.sleep(1000);
        p("pause?");
        GameDriver.press(GameDriver.DOWN);
        p("down");
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.sleep(1000);
        p("back");
        GameDriver.display().setCurrent(new javax.microedition.lcdui.Form("x"));
        GameDriver.sleep(500);
        p("hidden");
        GameDriver.display().setCurrent(GloftMHM2.engine);
        GameDriver.sleep(500);
        p("shown");
        GameDriver.sleep(1000);
        p("shown");
    }
}
