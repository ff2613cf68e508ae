/*
 * Checks that the profile and an unfinished career survive a restart. Step 1 starts a career, sets
 * the table's stacks and folds a hand, gives every profile counter a distinct value, and quits to
 * the menu. It then checks that exactly one record store holds the 44-byte profile, restarts, and
 * compares the profile, hand number and chips after resuming. Step 2 continues on that resumed
 * table, wins it with ModesTest's stacked deck and saves during the boss match. A restart is
 * imitated by clearing the static state and sending the MIDlet back to its first screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The profile and a career left for the menu are saved, and resumed after a restart. The
 * steps share one MIDlet and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest {

    /**
     * Seat index of the human player.
     */
    private static final int HUMAN = 4;

    @After
    public void stopStacking() {
        ModesTest.stopStackingTheDeck();
    }

    @Test
    public void step1_aCareerTableLeftForTheMenuResumesAfterARestartWithItsChipsAndTheProfile() throws Exception {
        GameDriver.startToMenu();
        PokerBot me = GameCanvas.player;
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the career intro", () -> GameCanvas.screenState == 3 && GameCanvas.gameScreen == 5, 5000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the level screen", () -> GameCanvas.gameScreen == 6, 5000);
        GameDriver.press(GameDriver.FIRE);
        // Seats 0 to 3 get 40, 70, 45 and 55 chips, and the human keeps the rest of the table's
        // total.
        int[] saved = foldAHandWithStacks(40, 70, 45, 55);
        int hand = me.handsThisGame;

        // Each counter gets its own value from 1001 to 1013, so a field that is swapped or lost in
        // the save and load changes the compared array.
        me.handsPlayed = 1001;
        me.handsWon = 1002;
        me.gamesLost = 1003;
        me.gamesWon = 1004;
        me.foldCount = 1005;
        me.callCount = 1006;
        me.openRaiseCount = 1007;
        me.betCount = 1008;
        me.showdownCount = 1009;
        me.showdownWinCount = 1010;
        me.checkCount = 1011;
        me.reraiseCount = 1012;
        me.actionsTaken = 1013;
        // Unlock bits 2 and 6 are set opposite ways, so the saved bitmask holds both a cleared and
        // a set bit.
        me.unlockedCharacters[2] = false;
        me.unlockedCharacters[6] = true;
        GameCanvas.showCallHint = false;
        int[] profile = profile(me);
        leaveForTheMenu();
        // The stake paid at the table stays there, so leaving for the menu does not return it to
        // the bankroll.
        assertEquals("a career's chips stay on its table", 450, me.bankroll);
        List<Integer> profileStores = profileStoresRecordCounts();
        assertEquals("one store with the profile's 44 bytes", 1, profileStores.size());
        assertEquals("one record", 1, (int) profileStores.get(0));

        restart();
        // Loading builds a new profile object, so equal fields prove they came from the record
        // store.
        assertNotSame(me, GameCanvas.player);
        me = GameCanvas.player;
        assertArrayEquals(profile, profile(me));
        assertTrue("a career to resume", GameCanvas.careerTableSaved);

        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the game", () -> GameCanvas.screenState == 3
                && (GameCanvas.gameScreen == 2 || GameCanvas.gameScreen == 5 || GameCanvas.gameScreen == 6), 5000);
        // Resuming skips the career intro and the level screen and opens the table directly.
        assertEquals("straight back to the table", 2, GameCanvas.gameScreen);
        GameDriver.waitFor("the human's turn", ModesTest::humansTurn, 20000);
        assertEquals("no second stake", 450, me.bankroll);
        // The saved hand number is the one after the folded hand, so resuming continues from
        // there.
        assertEquals("the hand after the saved one", hand, me.handsThisGame);
        assertArrayEquals("the chips after the saved hand", saved, chipsBeforeTheHand());
    }

    @Test
    public void step2_aBossFightLeftForTheMenuResumesHeadsUpAgainstTheBossAfterARestart() {
        // Continues on the table resumed in step 1.
        PokerBot me = GameCanvas.player;
        ModesTest.stackTheDeck(true);
        ModesTest.leaveOneOpponent(3, false);
        ModesTest.playToTheEnd();
        assertEquals("the table won", 7, GameCanvas.gameScreen);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the boss", () -> GameCanvas.gameScreen == 10 && GameCanvas.tickCount > 6, 5000);
        GameDriver.press(GameDriver.SOFT_LEFT);
        // Stacking stops before the boss table, so the hand folded there is dealt normally.
        ModesTest.stopStackingTheDeck();
        // Seat 0, the boss, gets 61 chips, the folded seats 0, and the human the rest.
        int[] saved = foldAHandWithStacks(61, 0, 0, 0);
        int hand = me.handsThisGame, bank = me.bankroll;
        leaveForTheMenu();

        restart();
        me = GameCanvas.player;
        // The boss match flag is restored from storage after restart cleared it.
        assertTrue("a boss fight to resume", GameCanvas.inBossMatch);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the human's turn", ModesTest::humansTurn, 20000);
        assertTrue("heads-up", GameCanvas.headsUp);
        assertEquals("level 1's boss", 0, GameCanvas.players[0].characterId);
        for (int seat = 1; seat < 4; seat++) {
            assertTrue(GameCanvas.players[seat].outOfGame);
        }
        assertEquals(bank, me.bankroll);
        assertEquals(hand, me.handsThisGame);
        assertArrayEquals(saved, chipsBeforeTheHand());
    }

    /**
     * At the human's turn seats 0 to 3 are given the stacks (the human the rest), seats 1 to 3 fold
     * and the human folds. Returns each seat's chips before the next hand, read at the human's turn
     * in it.
     */
    private static int[] foldAHandWithStacks(int... stacks) {
        // The current hand number is read first, so the wait below can recognize the next hand.
        GameDriver.waitFor("the human's turn", ModesTest::humansTurn, 20000);
        int hand = GameCanvas.player.handsThisGame;
        ModesTest.onGameThread(() -> {
            PokerBot[] seats = GameCanvas.players;
            int total = 0;
            for (PokerBot seat : seats) {
                total += seat.getStack();
            }
            // Subtracts each given stack from the table's total. For example, with 1000 in play
            // and stacks 40, 70, 45 and 55, the human is left 790. Seat 0 stays in the hand, and
            // seats 1 to 3 are marked folded.
            for (int seat = 0; seat < 4; seat++) {
                total -= stacks[seat];
                seats[seat].setStack(stacks[seat]);
                seats[seat].hasFolded = seat > 0;
            }
            seats[HUMAN].setStack(total);
        });
        // DOWN is the fold key here. A confirmation, when one opens, is answered yes with LEFT and
        // FIRE.
        GameDriver.press(GameDriver.DOWN);
        if (GameCanvas.confirmQuestionOpen) {
            GameDriver.press(GameDriver.LEFT);
            GameDriver.press(GameDriver.FIRE);
        }
        // Waits until the hand count has risen and the human acts again, which is the next hand's
        // first human turn.
        GameDriver.waitFor("the next hand", () -> GameCanvas.player.handsThisGame > hand && ModesTest.humansTurn(), 20000);
        // A one-element array is used because the lambda cannot assign a local variable.
        int[][] chips = new int[1][];
        // Reads the chips on the display thread so the stacks and bets come from the same frame.
        ModesTest.onGameThread(() -> chips[0] = chipsBeforeTheHand());
        return chips[0];
    }

    /**
     * The record counts of the stores whose first record has the profile's 44 bytes; the game names
     * its stores, so the test picks the profile's by its content.
     */
    private static List<Integer> profileStoresRecordCounts() throws Exception {
        List<Integer> counts = new ArrayList<>();
        for (String name : RecordStore.listRecordStores()) {
            // The stores are opened without creation, and each one is closed again after its first
            // record's size is checked.
            RecordStore store = RecordStore.openRecordStore(name, false);
            if (store.getNumRecords() > 0 && store.getRecordSize(1) == 44) {
                counts.add(store.getNumRecords());
            }
            store.closeRecordStore();
        }
        return counts;
    }

    /** Each seat's stack with what it has put in this hand. */
    private static int[] chipsBeforeTheHand() {
        int[] chips = new int[5];
        for (int seat = 0; seat < 5; seat++) {
            // Adding betThisHand puts back the chips already committed in this hand, such as
            // blinds, so the values match the stacks the hand started with.
            chips[seat] = GameCanvas.players[seat].getStack() + GameCanvas.players[seat].betThisHand;
        }
        return chips;
    }

    /** Pause menu, quit to menu, yes. */
    private static void leaveForTheMenu() {
        // Waits until tickCount passes 5, so the SOFT_LEFT below is taken as the pause key.
        GameDriver.waitFor("the key to pause taken", () -> GameCanvas.tickCount > 5, 5000);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the pause menu", () -> GameCanvas.gameScreen == 3 && GameCanvas.subScreen == 9, 5000);
        // Three DOWNs from the pause menu's first row reach the quit entry, and LEFT then picks
        // yes in its confirmation.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals("quit asks first", 12, GameCanvas.subScreen);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.startToMenu();
    }

    /**
     * The profile fields the game record holds: the fifteen counters, the career intro flag, the
     * unlocked players and the two options.
     */
    private static int[] profile(PokerBot me) {
        int unlocked = 0;
        for (int i = 0; i < 7; i++) {
            // Bit i is set when character i is unlocked; for example, characters 0 and 6 give 1 +
            // 64 = 65.
            unlocked |= me.unlockedCharacters[i] ? 1 << i : 0;
        }
        return new int[] {me.handsPlayed, me.handsWon, me.gamesLost, me.gamesWon, me.careerLevel, me.bankroll, me.foldCount,
                me.callCount, me.openRaiseCount, me.betCount, me.showdownCount, me.showdownWinCount, me.checkCount, me.reraiseCount,
                me.actionsTaken, me.careerIntroPending ? 1 : 0, unlocked, GameCanvas.showCallHint ? 1 : 0,
                GameCanvas.showStreetTitle ? 1 : 0};
    }

    /**
     * A restart in this JVM: the profile and the saved flags are dropped and the MIDlet loads again
     * from its first screen, through the sound prompt and the title to the menu.
     */
    private static void restart() {
        // Clearing these fields on the display thread leaves no profile or players in memory, so
        // the state after the restart can only come from the record store.
        ModesTest.onGameThread(() -> {
            GameCanvas.player = null;
            GameCanvas.players = null;
            GameCanvas.careerTableSaved = false;
            GameCanvas.inBossMatch = false;
            GameCanvas.screenState = 15;
        });
        // The loading screens take up to 20 s each. FIRE answers the sound prompt (state 8) and
        // then passes the title (state 14).
        GameDriver.waitFor("the sound prompt", () -> GameCanvas.screenState == 8, 20000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the title screen", () -> GameCanvas.screenState == 14, 20000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.startToMenu();
    }
}
