/*
 * Starts the game in a headless emulator, drives it by key presses through GameDriver, and checks
 * sound and animation state through GameCanvas, SoundPlayer and AnimationPlayer statics. The steps
 * run in name order and share one running game: step1 starts it and leaves it at the main menu,
 * and step2 carries on from there, so it cannot pass on its own. Whether a Sound is playing is
 * read from its private playing field by reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Headless;

import com.nokia.mid.sound.Sound;

/** Sound clips and music through SoundPlayer; avatar and card animations and auto play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundAndAnimationTest {

    @Test
    public void step1_clipsLoadAndTheMusicFollowsTheSoundOption() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GloftMHM2"});
        GameDriver.waitFor("the sound prompt", () -> GameCanvas.screenState == 8, 20000);
        // Each clip's data is expected to be the four bytes 'S', 'N', 'D' and its id.
        assertEquals("3 clips from /4 and 6 from /5", 9, SoundPlayer.clipCount);
        for (int id = 0; id < 9; id++) {
            assertArrayEquals("clip " + id, new byte[] {'S', 'N', 'D', (byte) id}, SoundPlayer.clips[id]);
        }
        assertNull("nothing plays before the prompt is answered", SoundPlayer.currentSound);

        // RIGHT then FIRE answers the prompt; waitForMusic then requires sound to be on and the
        // music playing.
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        Sound music = waitForMusic();
        GameDriver.waitFor("the title screen", () -> GameCanvas.screenState == 14, 20000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the main menu", () -> GameCanvas.screenState == 2 && GameCanvas.subScreen == 0, 20000);

        // Three DOWN presses from the first entry reach the options entry.
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the options", () -> GameCanvas.subScreen == 1, 5000);
        // In the options, FIRE turns sound off and stops the music; the second FIRE below turns it
        // back on.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the sound to stop", () -> SoundPlayer.currentSound == null, 5000);
        assertFalse(GameCanvas.soundEnabled);
        assertFalse("the music was stopped", playing(music));

        GameDriver.press(GameDriver.FIRE);
        // assertNotSame requires a new Sound object for the restarted music, not the stopped one.
        assertNotSame("the music starts again", music, waitForMusic());
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitFor("the main menu", () -> GameCanvas.subScreen == 0, 5000);
    }

    @Test
    public void step2_avatarsAndCardsAnimateDuringAHandAndAutoPlayIdles() {
        GameDriver.waitFor("the main menu", () -> GameCanvas.screenState == 2 && GameCanvas.subScreen == 0, 20000);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the auto play table", () -> GameCanvas.screenState == 3 && GameCanvas.headsUp
                && GameCanvas.animations[0] != null && GameCanvas.dealAnimation != null, 10000);
        AnimationPlayer avatar = GameCanvas.animations[0];
        assertSame("the opponent's avatar from pack /3", GameCanvas.avatarSprites[0], avatar.sprite);
        assertSame("cards from pack /2", GameCanvas.cardSprite, GameCanvas.dealAnimation.sprite);

        boolean avatarMoved = false;
        // A single 30 s deadline covers both waiting loops below.
        long end = System.currentTimeMillis() + 30000;
        while (!GameCanvas.dealAnimation.active) {
            assertTrue("no flop was dealt", System.currentTimeMillis() < end);
            // LEFT is pressed on every human turn until the flop starts dealing.
            if (humanToAct()) {
                GameDriver.press(GameDriver.LEFT);
            }
            // The avatar counts as moved once it is active with an animation id of 0 or more and
            // has passed its first frame.
            avatarMoved |= avatar.active && avatar.animIds[0] >= 0 && avatar.frames[0] > 0;
            GameDriver.sleep(20);
        }
        assertEquals("the flop drops in", 0, GameCanvas.dealAnimation.animIds[0]);
        // pairTableFillStep rises above 0 while the deal fills the tables and returns to -1 when
        // it is done.
        GameDriver.waitFor("the deal to run", () -> GameCanvas.pairTableFillStep > 0, 2000);
        GameDriver.waitFor("the flop to land", () -> !GameCanvas.dealAnimation.active && GameCanvas.pairTableFillStep == -1, 5000);
        assertTrue("the deal filled the opponent pair tables", filled(PokerBot.pairCategory));

        while (!avatarMoved || !humanToAct()) {
            assertTrue("the opponent never acted, or the turn never came back", System.currentTimeMillis() < end);
            avatarMoved |= avatar.active && avatar.animIds[0] >= 0 && avatar.frames[0] > 0;
            GameDriver.sleep(20);
        }
        // After 2 s of the human's turn no animation may run; an idle one must then start within
        // 12 s more.
        GameDriver.sleep(2000);
        assertFalse("no idle animation before 12 s", avatar.active);
        GameDriver.waitFor("the idle animation", () -> avatar.active, 12000);
        assertTrue("an idle animation", avatar.animIds[0] == 16 || avatar.animIds[0] == 17);
        GameDriver.waitFor("the idle animation to play", () -> avatar.frames[0] > 0, 3000);
    }

    private static boolean humanToAct() {
        // The test treats phase 4 with the human's seat acting as the human's turn.
        return GameCanvas.actingSeat == GameCanvas.humanSeat && GameCanvas.currentTablePhase == 4;
    }

    private static Sound waitForMusic() {
        GameDriver.waitFor("the menu music", () -> SoundPlayer.currentSound != null && SoundPlayer.currentClip == 0, 5000);
        assertTrue(GameCanvas.soundEnabled);
        assertTrue("the music plays", playing(SoundPlayer.currentSound));
        return SoundPlayer.currentSound;
    }

    private static boolean filled(byte[][] table) {
        for (byte[] row : table) {
            for (byte value : row) {
                if (value != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean playing(Sound sound) {
        try {
            Field field = Sound.class.getDeclaredField("playing");
            field.setAccessible(true);
            return field.getBoolean(sound);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
