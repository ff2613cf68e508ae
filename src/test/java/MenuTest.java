/*
 * Drives the running MIDlet through its menus with GameDriver key presses and checks the static
 * GameCanvas fields after each press: subScreen for the open screen, selectedMenuRow for the
 * cursor and currentPage for paged text. The steps share one MIDlet and run in name order. Step 3
 * leaves a quick game running, and step 4 waits for that table. Step 4 ends by destroying the
 * MIDlet, so it has to stay last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Main menu, options, help/about, pause on hide, exit; run in name order on one MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @Test
    public void step1_optionsToggleSoundAndResetTheProgress() {
        // startToMenu leaves the cursor on row 1, as step 3 asserts, so three DOWNs land on the
        // options entry.
        GameDriver.startToMenu();
        press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
        assertEquals("options", 1, GameCanvas.subScreen);
        assertEquals(0, GameCanvas.selectedMenuRow);

        // FIRE on the first options row turns sound on (value 0, shown as On), and LEFT turns it
        // off again (value 1), which must also stop the menu clip.
        press(GameDriver.FIRE);
        assertTrue(GameCanvas.soundEnabled);
        assertEquals("the option shows On", 0, GameCanvas.optionValues[0]);
        // The music starts asynchronously, so the test polls for clip 0 for up to 2 s instead of
        // asserting at once.
        GameDriver.waitFor("the menu music", () -> SoundPlayer.currentSound != null && SoundPlayer.currentClip == 0, 2000);
        press(GameDriver.LEFT);
        assertFalse(GameCanvas.soundEnabled);
        assertEquals("the option shows Off", 1, GameCanvas.optionValues[0]);
        assertNull("the music stops", SoundPlayer.currentSound);

        // The profile object is kept and given non-default bankroll and level, so assertSame and
        // assertNotSame can tell whether the reset replaced it, and the 500 and 0 defaults become
        // visible.
        PokerBot profile = GameCanvas.player;
        profile.bankroll = 20;
        profile.careerLevel = 3;
        press(GameDriver.DOWN, GameDriver.FIRE);
        assertEquals("the reset asks first", 7, GameCanvas.subScreen);
        // The reset confirmation starts on no, so a bare FIRE declines and the profile must stay
        // the same object.
        press(GameDriver.FIRE);
        assertEquals("no keeps the progress", 1, GameCanvas.subScreen);
        assertSame(profile, GameCanvas.player);
        // LEFT moves the confirmation to yes before FIRE confirms the reset.
        press(GameDriver.DOWN, GameDriver.FIRE, GameDriver.LEFT, GameDriver.FIRE);
        assertEquals("progress erased", 8, GameCanvas.subScreen);
        assertNotSame(profile, GameCanvas.player);
        assertEquals(500, GameCanvas.player.bankroll);
        assertEquals(0, GameCanvas.player.careerLevel);

        // SOFT_RIGHT backs out one level per press: from the reset-done screen to options, then to
        // the main menu.
        press(GameDriver.SOFT_RIGHT);
        assertEquals(1, GameCanvas.subScreen);
        press(GameDriver.SOFT_RIGHT);
        assertEquals(0, GameCanvas.subScreen);
    }

    @Test
    public void step2_helpPagesAndAboutGoBackToTheMenu() {
        GameDriver.startToMenu();
        // Four DOWNs from row 1 reach the help entry.
        press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE);
        assertEquals("help topics", 2, GameCanvas.subScreen);
        // UP from the top row wraps to the bottom of the topic list, so three UPs end on row 4.
        press(GameDriver.UP, GameDriver.UP, GameDriver.UP);
        assertEquals("the list wraps to Game modes", 4, GameCanvas.selectedMenuRow);
        press(GameDriver.FIRE);
        assertEquals("a help page", 3, GameCanvas.subScreen);
        assertEquals("the topic's first page", 17, GameCanvas.currentPage);
        // RIGHT pages forward only within the topic. At page 18 it stops instead of moving into
        // another topic, and LEFT likewise stops at page 17.
        press(GameDriver.RIGHT);
        assertEquals(18, GameCanvas.currentPage);
        press(GameDriver.RIGHT);
        assertEquals("the topic's last page", 18, GameCanvas.currentPage);
        press(GameDriver.LEFT, GameDriver.LEFT);
        assertEquals(17, GameCanvas.currentPage);
        press(GameDriver.SOFT_RIGHT);
        assertEquals(2, GameCanvas.subScreen);
        press(GameDriver.SOFT_RIGHT);
        assertEquals(0, GameCanvas.subScreen);

        // getAppProperty reads the MIDlet-Version attribute from the application descriptor, not
        // from the game's own code.
        press(GameDriver.UP, GameDriver.UP, GameDriver.FIRE);
        assertEquals("about", 4, GameCanvas.subScreen);
        assertEquals("the version from the descriptor", "1.0", GloftMHM2.instance.getAppProperty("MIDlet-Version"));
        // About has a single page, so RIGHT leaves currentPage at 0.
        press(GameDriver.RIGHT);
        assertEquals("one page", 0, GameCanvas.currentPage);
        press(GameDriver.SOFT_RIGHT);
        assertEquals(0, GameCanvas.subScreen);
    }

    @Test
    public void step3_mainMenuMovesWrapsAsksBeforeExitAndStartsAGame() {
        GameDriver.startToMenu();
        assertEquals(1, GameCanvas.selectedMenuRow);
        // The main menu's rows run from 1 to 7 here: UP on row 1 wraps to 7, and DOWN on 7 wraps
        // back to 1.
        press(GameDriver.UP);
        assertEquals("up wraps to the last entry", 7, GameCanvas.selectedMenuRow);
        press(GameDriver.DOWN);
        assertEquals("down wraps to the first entry", 1, GameCanvas.selectedMenuRow);

        // Row 7 is exit, and its confirmation opens with no selected, so FIRE returns to the menu
        // (screenState 2) without quitting.
        press(GameDriver.UP, GameDriver.FIRE);
        assertEquals("exit asks first", 6, GameCanvas.subScreen);
        assertFalse(GameCanvas.yesSelected);
        press(GameDriver.FIRE);
        assertEquals("no stays", 0, GameCanvas.subScreen);
        assertEquals(2, GameCanvas.screenState);

        // FIRE on row 1 starts a quick game, which is left running for step 4.
        press(GameDriver.FIRE);
        GameDriver.waitFor("a game", () -> GameCanvas.screenState == 3, 2000);
        assertEquals("a quick game", 1, GameCanvas.gameMode);
    }

    @Test
    public void step4_hidingPausesTheGameShowingResumesItAndExitEndsTheMidlet() throws Exception {
        // Waits up to 10 s for the table of the game step 3 started, excluding table phase 11.
        GameDriver.waitFor("the table", () -> GameCanvas.screenState == 3 && GameCanvas.gameScreen == 2
                && GameCanvas.activeGameScreen == 2 && GameCanvas.currentTablePhase != 11, 10000);
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        // keyPressed without a matching keyReleased leaves '0' held, so the test can check that
        // hiding the canvas clears heldKeys.
        GameDriver.display().keyPressed('0');
        GameDriver.waitFor("the key held", () -> GameCanvas.heldKeys != 0, 2000);

        // pauseApp followed by showing another Form imitates an incoming call, covering both the
        // lifecycle callback and the display change.
        midlet.pauseApp();
        GameDriver.display().setCurrent(new Form("call"));
        assertTrue("hidden", GameCanvas.canvasHidden);
        assertEquals("no key stays held", 0, GameCanvas.heldKeys);
        // The first 300 ms lets any frame in progress finish. The counters sampled afterwards must
        // then stay unchanged for 700 ms.
        GameDriver.sleep(300);
        int frame = GameCanvas.frameCount, tick = GameCanvas.tickCount, tablePhase = GameCanvas.currentTablePhase;
        GameDriver.sleep(700);
        assertEquals("no frame runs while hidden", frame, GameCanvas.frameCount);
        assertEquals(tick, GameCanvas.tickCount);
        assertEquals(tablePhase, GameCanvas.currentTablePhase);

        // After startApp and showing the engine again, play does not continue directly: the pause
        // menu (subScreen 9) opens with Resume on row 0.
        midlet.startApp();
        GameDriver.display().setCurrent(GloftMHM2.engine);
        GameDriver.waitFor("the pause menu", () -> GameCanvas.activeGameScreen == 3 && GameCanvas.tickCount > 5, 3000);
        assertFalse(GameCanvas.canvasHidden);
        assertEquals(9, GameCanvas.subScreen);
        assertEquals("Resume", 0, GameCanvas.selectedMenuRow);
        press(GameDriver.FIRE);
        GameDriver.waitFor("the table again", () -> GameCanvas.gameScreen == 2 && GameCanvas.activeGameScreen == 2, 2000);

        // This time only the display changes, without pauseApp, and the canvas must still see
        // itself hidden and open the pause menu on return.
        GameDriver.display().setCurrent(new Form("call"));
        GameDriver.waitFor("hidden", () -> GameCanvas.canvasHidden, 2000);
        GameDriver.display().setCurrent(GloftMHM2.engine);
        GameDriver.waitFor("the pause menu", () -> GameCanvas.gameScreen == 3 && GameCanvas.subScreen == 9, 2000);
        press(GameDriver.UP, GameDriver.FIRE);
        assertEquals("exit asks first", 6, GameCanvas.subScreen);
        // Records exceptions that escape any thread, including the game loop. A
        // CopyOnWriteArrayList is used because the handler runs on threads other than the test's.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // LEFT selects yes in the exit confirmation.
        press(GameDriver.LEFT, GameDriver.FIRE);
        // MIDletBridge drops the MIDlet's context once it is destroyed, so a null context marks
        // the exit as finished.
        GameDriver.waitFor("the MIDlet destroyed",
                () -> MIDletBridge.getMIDletContext(GloftMHM2.instance) == null, 2000);
        assertEquals(6, GameCanvas.screenState);
        GameDriver.sleep(300);
        // Comparing with an empty list, rather than checking isEmpty, puts any caught exceptions
        // into the failure message.
        assertEquals("the game loop ends without an error", new ArrayList<Throwable>(), uncaught);
    }

    /**
     * Sends the keys in order, each through GameDriver.press.
     */
    private static void press(int... keys) {
        for (int key : keys) {
            GameDriver.press(key);
        }
    }
}
