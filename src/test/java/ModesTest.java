/*
 * Plays every mode to its end with a fixed outcome. stackTheDeck keeps rewriting the dealt cards
 * on the display thread so that either the human or seat 0 holds the winning aces.
 * leaveOneOpponent clears seats 1 to 3 at the human's first turn, and playToTheEnd answers each
 * turn with an all in until an end screen appears. State passes between steps: step 1 unlocks
 * character 6, whom step 2 faces. Step 3 leaves the career on level 1's screen, which step 4
 * continues from. The deck counter and the all-in count are shared by these helpers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The quick game, heads-up and career modes played to their end, and the profile's
 * statistics. The steps share one MIDlet and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModesTest {

    /**
     * Seat index of the human player; seats 0 to 3 are the opponents.
     */
    private static final int HUMAN = 4;

    /**
     * Generation number of the active deck-stacking loop. Each stackTheDeck captures a new value,
     * and a pending runnable whose value no longer matches returns without re-posting itself. It
     * is volatile because the test thread writes it and the display thread reads it.
     */
    private static volatile int deck;
    /**
     * Number of all-in confirmations playToTheEnd made since the last stackTheDeck, checked in
     * step 1 against the actions and bets counters.
     */
    private static int allIns;

    @After
    public void stopStacking() {
        // Runs after each step, even a failed one, so a stacking loop never carries into the next
        // step's hands.
        stopStackingTheDeck();
    }

    @Test
    public void step1_quickGameWonPaysTheTableIntoTheBankUnlocksAPlayerAndReturnsToTheMenu() {
        GameDriver.startToMenu();
        PokerBot me = GameCanvas.player;
        // 700 before the table and 200 after it opens means the quick game's buy-in is 500.
        me.bankroll = 700;
        int[] before = statistics(me);
        int showdowns = me.showdownCount, showdownsWon = me.showdownWinCount;
        stackTheDeck(true);

        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the table", () -> GameCanvas.screenState == 3 && GameCanvas.gameScreen == 2, 5000);
        assertEquals(1, GameCanvas.gameMode);
        assertFalse(GameCanvas.headsUp);
        assertEquals("the buy-in", 200, me.bankroll);
        // Seat 0 keeps 30 chips and the human holds all the rest, so one won all in ends the game.
        leaveOneOpponent(30, false);
        playToTheEnd();

        assertEquals("the table won", 7, GameCanvas.gameScreen);
        assertEquals("the winnings shown", 2500, me.lastWinnings);
        assertEquals(200 + 2500, me.bankroll);
        int hands = me.handsThisGame;
        // Every hand is won with aces, so hands won grows by the same amount as hands played.
        // Folds, checks and calls stay unchanged because the human only goes all in, and each all
        // in adds one action and one bet or raise.
        assertArrayEquals("hands, hands won, games lost, games won, folds, checks, calls, actions, bets and raises",
                new int[] {before[0] + hands, before[1] + hands, before[2], before[3] + 1, before[4], before[5],
                        before[6], before[7] + allIns, before[8] + allIns},
                statistics(me));
        assertTrue("the last hand went to the showdown", me.showdownCount > showdowns);
        assertEquals("every showdown won", me.showdownCount - showdowns, me.showdownWinCount - showdownsWon);

        // SOFT_LEFT leaves the win screen, and the raised bankroll leads to the unlock screen
        // (13).
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the unlock", () -> GameCanvas.gameScreen == 13, 5000);
        assertEquals("a bank of $2500 unlocks the last player", 6, GameCanvas.unlockedCharacter);
        assertTrue(me.unlockedCharacters[6]);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.startToMenu();
        // 2700 is the 200 left after the buy-in plus the 2500 won.
        assertEquals(2700, me.bankroll);
    }

    @Test
    public void step2_headsUpFacesOneNewlyMetPlayerAndABustEndsInGameOverAndTheMenu() {
        GameDriver.startToMenu();
        PokerBot me = GameCanvas.player;
        int lost = me.gamesLost, won = me.gamesWon;
        stackTheDeck(false);

        // Two DOWNs from row 1 reach the heads-up entry (game mode 3).
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the table", () -> GameCanvas.screenState == 3 && GameCanvas.gameScreen == 2, 5000);
        assertEquals(3, GameCanvas.gameMode);
        assertTrue(GameCanvas.headsUp);
        // 2700 minus the 500 buy-in leaves 2200.
        assertEquals("the buy-in", 2200, me.bankroll);
        PokerBot[] seats = GameCanvas.players;
        for (int seat = 1; seat < 4; seat++) {
            assertTrue("only seat 0 plays", seats[seat].outOfGame);
        }
        assertEquals("the player just unlocked, not met before", 6, seats[0].characterId);
        assertTrue(me.headsUpOpponentsMet[6]);
        // Here the human keeps only 30 chips and holds the kings, so the first all in busts them.
        leaveOneOpponent(30, true);
        playToTheEnd();

        assertEquals("game over, play again?", 9, GameCanvas.gameScreen);
        assertTrue(GameCanvas.yesSelected);
        assertEquals(lost + 1, me.gamesLost);
        assertEquals(won, me.gamesWon);
        assertEquals("a bust pays nothing in", 2200, me.bankroll);
        // RIGHT moves the play-again question to no, and FIRE declines it.
        GameDriver.press(GameDriver.RIGHT);
        assertFalse(GameCanvas.yesSelected);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.startToMenu();
    }

    @Test
    public void step3_careerTableThenItsBossWonMoveTheProfileToTheNextLevel() {
        GameDriver.startToMenu();
        PokerBot me = GameCanvas.player;
        assertEquals(0, me.careerLevel);
        // With 500 before and 450 at the table, the first level's stake is 50.
        me.bankroll = 500;
        // a new career: step 1's bust line set the flag of a career to resume
        GameCanvas.careerTableSaved = false;
        stackTheDeck(true);

        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the career intro", () -> GameCanvas.screenState == 3 && GameCanvas.gameScreen == 5, 5000);
        assertFalse("the intro shows once", me.careerIntroPending);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the level screen", () -> GameCanvas.gameScreen == 6, 5000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the table", () -> GameCanvas.gameScreen == 2, 5000);
        assertEquals(2, GameCanvas.gameMode);
        assertEquals("the level's stake", 450, me.bankroll);
        // Seat 0 keeps 3 chips, so the first won all in clears it.
        leaveOneOpponent(3, false);
        playToTheEnd();

        assertEquals("the table won", 7, GameCanvas.gameScreen);
        // The expected win is written as five times the 50 stake on top of the 450 left.
        assertEquals(450 + 5 * 50, me.bankroll);
        // Winning the table alone does not raise the career level; only beating the boss does.
        assertEquals(0, me.careerLevel);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the boss", () -> GameCanvas.gameScreen == 10 && GameCanvas.tickCount > 6, 5000);
        assertEquals("level 1's boss", 0, GameCanvas.players[0].characterId);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the boss table", () -> GameCanvas.gameScreen == 2, 5000);
        assertTrue("the boss is played heads-up", GameCanvas.headsUp);
        leaveOneOpponent(3, false);
        playToTheEnd();

        assertEquals("the boss beaten", 7, GameCanvas.gameScreen);
        // After the boss, the bankroll is 750 plus 50 more, 800 in all, and the level only
        // advances on the next screen.
        assertEquals(700 + 2 * 50, me.bankroll);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the next level's screen", () -> GameCanvas.gameScreen == 6 && GameCanvas.activeGameScreen == 6, 5000);
        assertEquals(1, me.careerLevel);
        assertFalse(GameCanvas.headsUp);
        // Level 1's stake is 100, taken from 800, and every seat, the human included, starts with
        // exactly that.
        assertEquals("the next level's stake", 800 - 100, me.bankroll);
        for (PokerBot seat : GameCanvas.players) {
            assertEquals(100, seat.getStack());
        }
    }

    @Test
    public void step4_theLastLevelsBossBeatenEndsTheCareerAndTheMenuOffersANewOne() {
        // Continues from the level screen step 3 left open, and jumps straight to the last level
        // by setting careerLevel.
        PokerBot me = GameCanvas.player;
        me.careerLevel = 4;
        stackTheDeck(true);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the table", () -> GameCanvas.gameScreen == 2, 5000);
        // The last level seats each player with 1000.
        assertEquals("the last level's stakes", 1000, GameCanvas.players[0].getStack());
        leaveOneOpponent(30, false);
        playToTheEnd();
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the boss", () -> GameCanvas.gameScreen == 10 && GameCanvas.tickCount > 6, 5000);
        assertEquals("level 5's boss", 2, GameCanvas.players[0].characterId);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the boss table", () -> GameCanvas.gameScreen == 2, 5000);
        leaveOneOpponent(30, false);
        playToTheEnd();
        assertEquals("the boss beaten", 7, GameCanvas.gameScreen);

        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the champion screen", () -> GameCanvas.gameScreen == 11, 5000);
        assertEquals(5, me.careerLevel);
        // Finishing the career clears the resume flag, so the menu's career entry asks about a new
        // career instead of resuming.
        assertFalse("no career to resume", GameCanvas.careerTableSaved);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the credits", () -> GameCanvas.screenState == 2 && GameCanvas.subScreen == 4, 5000);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.startToMenu();

        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        // With careerLevel at 5, the career entry opens a confirmation. LEFT picks yes, which
        // restarts at level 0 with the intro.
        assertEquals("career complete, start a new one?", 5, GameCanvas.subScreen);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the new career's intro", () -> GameCanvas.screenState == 3 && GameCanvas.gameScreen == 5, 5000);
        assertEquals(0, me.careerLevel);
    }

    /** Hands played, won, games lost, won, folds, checks, calls, actions, bets and raises. */
    private static int[] statistics(PokerBot me) {
        // Bets, open raises and reraises are summed because an all in may be counted as any one of
        // them, depending on the betting before it.
        return new int[] {me.handsPlayed, me.handsWon, me.gamesLost, me.gamesWon, me.foldCount, me.checkCount, me.callCount,
                me.actionsTaken, me.betCount + me.openRaiseCount + me.reraiseCount};
    }

    /**
     * At the human's first turn seats 1 to 3 fold and lose their chips (their bust lines taken as
     * said); seat 0 keeps a short stack, or the chips the short human lacks.
     */
    static void leaveOneOpponent(int shortStack, boolean humanShort) {
        // Waits up to 20 s, since the opponents act before the human's first turn.
        GameDriver.waitFor("the human's turn", ModesTest::humansTurn, 20000);
        // The stacks change on the display thread between two frames, so no frame sees a
        // half-rewritten table.
        onGameThread(() -> {
            PokerBot[] seats = GameCanvas.players;
            // The total chip count is kept: with 1000 on the table and shortStack 30, seat 0 gets
            // 30 and the human 970, or the reverse when humanShort is set.
            int total = 0;
            for (PokerBot seat : seats) {
                total += seat.getStack();
            }
            for (int seat = 1; seat < 4; seat++) {
                seats[seat].setStack(0);
                seats[seat].hasFolded = true;
                seats[seat].saidBustLine = true;
            }
            seats[0].setStack(humanShort ? total - shortStack : shortStack);
            seats[HUMAN].setStack(humanShort ? shortStack : total - shortStack);
        });
    }

    /**
     * From now on, in every hand dealt, one of the human and seat 0 holds aces and the other kings,
     * and the board (the part dealt and the cards left in the deck) makes the aces win.
     */
    static void stackTheDeck(boolean humanWins) {
        // card() puts the suit in the high bits and the rank in the low four; rank 12 is used for
        // the aces and 11 for the kings.
        int[] aces = {card(0, 12), card(1, 12)}, kings = {card(2, 11), card(3, 11)};
        // The board's first card is a third rank-12 card, so the aces hold three of a kind.
        int[] board = {card(2, 12), card(3, 5), card(1, 3), card(0, 1), card(2, 0)};
        // Starts a new generation, which also stops any loop a previous call left running.
        int stacked = ++deck;
        allIns = 0;
        Display display = Display.getDisplay(GloftMHM2.instance);
        // The runnable posts itself again at the end, so it runs once per pass of the display
        // queue and rewrites the cards after every deal until the generation changes.
        display.callSerially(new Runnable() {
            public void run() {
                if (deck != stacked) {
                    return;
                }
                GameCanvas game = GloftMHM2.engine;
                PokerBot[] seats = GameCanvas.players;
                // Acts only at the table once something has been dealt and the human holds hole
                // cards (rank not -1).
                if (GameCanvas.screenState == 3 && GameCanvas.gameScreen == 2 && game.lastDealtStreet != -1
                        && seats[HUMAN].holeRanks[0] != -1) {
                    int dealt = 0;
                    // Only board slots already dealt (not -1) are overwritten, in order, which
                    // keeps the dealt count the game has. For example, card(2, 12) is 44, giving
                    // rank 44 & 15 = 12 and suit 44 >> 4 = 2.
                    while (dealt < 5 && GameCanvas.boardRanks[dealt] != -1) {
                        GameCanvas.boardRanks[dealt] = board[dealt] & 15;
                        GameCanvas.boardSuits[dealt] = (short) (board[dealt] >> 4);
                        dealt++;
                    }
                    // 0x1fff sets the 13 rank bits of every suit. The loop below then clears the
                    // bits of the board cards still to be dealt.
                    for (int suit = 0; suit < 4; suit++) {
                        game.dealtCards[suit] = 0x1fff;
                    }
                    for (int i = dealt; i < 5; i++) {
                        game.dealtCards[board[i] >> 4] &= ~(1 << (board[i] & 15));
                    }
                    setCards(seats[HUMAN], humanWins ? aces : kings, board, dealt);
                    setCards(seats[0], humanWins ? kings : aces, board, dealt);
                }
                // Re-posts unconditionally, so the loop keeps running even while no hand is in
                // play.
                display.callSerially(this);
            }
        });
    }

    static void stopStackingTheDeck() {
        // Bumping the generation makes the pending runnable return without posting itself again.
        deck++;
    }

    private static void setCards(PokerBot seat, int[] hole, int[] board, int dealt) {
        // The per-suit rank bits and counts are cleared first, because the loop re-adds the same
        // cards on every pass and would otherwise count them twice.
        for (int suit = 0; suit < 4; suit++) {
            seat.rankBits[suit] = 0;
            seat.suitCounts[suit] = 0;
        }
        // The second argument is the card's slot: 0 and 1 for the hole cards, 2 and up for the
        // board.
        seat.addCard(hole[0], 0);
        seat.addCard(hole[1], 1);
        for (int i = 0; i < dealt; i++) {
            seat.addCard(board[i], 2 + i);
        }
    }

    private static int card(int suit, int rank) {
        // For example, card(3, 5) is 3 << 4 | 5 = 53.
        return suit << 4 | rank;
    }

    static boolean humansTurn() {
        PokerBot human = GameCanvas.players[HUMAN];
        // Table phase 4 with the human acting and still in the hand. An open confirmation excludes
        // it, so playToTheEnd does not press UP into the question again.
        return GameCanvas.screenState == 3 && GameCanvas.gameScreen == 2 && GameCanvas.currentTablePhase == 4
                && GameCanvas.actingSeat == HUMAN && human.getStack() > 0 && !human.hasFolded && !GameCanvas.confirmQuestionOpen;
    }

    /**
     * Plays hands until the game's end screen: the human goes all in whenever asked and declines
     * to see a folded opponent's cards.
     */
    static void playToTheEnd() {
        // The whole game has 40 s. The loop ends on any of the end screens 7, 9, 14 or 15, and the
        // failure message reports the screen and phase it got stuck on.
        long end = System.currentTimeMillis() + 40000;
        while (!(GameCanvas.screenState == 3 && (GameCanvas.gameScreen == 7 || GameCanvas.gameScreen == 9
                || GameCanvas.gameScreen == 14 || GameCanvas.gameScreen == 15))) {
            assertTrue("the game ends (game screen " + GameCanvas.gameScreen + ", table phase " + GameCanvas.currentTablePhase + ")",
                    System.currentTimeMillis() < end);
            if (humansTurn()) {
                // UP asks to go all in. When a confirmation opens, LEFT selects yes and FIRE
                // confirms, and each confirmed all in is counted.
                GameDriver.press(GameDriver.UP);
                if (GameCanvas.confirmQuestionOpen) {
                    GameDriver.press(GameDriver.LEFT);
                    GameDriver.press(GameDriver.FIRE);
                    allIns++;
                }
            } else if (GameCanvas.gameScreen == 2 && GameCanvas.currentTablePhase == 8 && GameCanvas.revealOfferOpen) {
                // In phase 8 the offer to show a folded opponent's cards is declined with RIGHT.
                GameDriver.press(GameDriver.RIGHT);
            } else {
                // Polls every 30 ms while the game plays itself.
                GameDriver.sleep(30);
            }
        }
    }

    /** Runs action on the display thread, between two frames, and waits for it. */
    static void onGameThread(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the action between frames, and the latch lets the caller wait. If it
        // has not run within 2 s, the assertion fails.
        Display.getDisplay(GloftMHM2.instance).callSerially(() -> {
            action.run();
            done.countDown();
        });
        try {
            assertTrue(done.await(2, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
