/*
 * Drives a quick game in the headless emulator and checks the rules by reading static GameCanvas
 * and PokerBot state between key presses. Every step goes through play(), which polls the phase
 * flags and presses a key: on the human's turn it presses the key a policy picks, and otherwise it
 * skips computer turns, dismisses results and answers leftover prompts. It also checks that chips
 * are conserved and keeps the stacks from just before each payout in beforePayout, which the
 * winner checks compare against. A step starts wherever the previous one left the table, so each
 * one first plays on until its situation comes up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A hand of hold'em in a quick game, from the blinds to the pay-out and the next hand. The
 * steps share one table and run in name order; the last one may end the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HandTest {

    /**
     * Chips expected in the pot plus all five stacks at every check; chips() must equal this
     * whenever nobody is mid-payout.
     */
    private static final int CHIPS = 5 * 500;

    /** Checks when the human may check, folds to any bet. */
    private static final IntSupplier FOLD_OR_CHECK = () -> toCall() == 0 ? GameDriver.LEFT : GameDriver.DOWN;
    /** Checks, calls up to the big blind, folds to more. */
    private static final IntSupplier CALL_THE_BLIND = () -> toCall() <= GameCanvas.bigBlindAmount ? GameDriver.LEFT : GameDriver.DOWN;
    /** The stacks as they last were, all chips counted, before the result of the hand. */
    private static int[] beforePayout;

    /**
     * Policy for stretches where the human must never get a turn, such as after a fold or an
     * all-in; any turn fails the test with the table state.
     */
    private static final IntSupplier NO_TURN = () -> {
        throw new AssertionError("the human is asked to act: " + state());
    };

    /**
     * Runs once for the whole class: from the main menu, fire opens the table, and the wait needs
     * activeGameScreen 2 because in() requires it too.
     */
    @BeforeClass
    public static void startQuickGame() {
        GameDriver.startToMenu();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the table", () -> GameCanvas.screenState == 3 && GameCanvas.activeGameScreen == 2, 20000);
    }

    @Test
    public void step1_aHandRunsFromTheBlindsToThePayoutAndTheNextHand() {
        // toNextHand returns once the hand counter has changed and phase 4 is on street 1, so
        // blinds are posted and hole cards dealt.
        toNextHand();
        int dealer = GameCanvas.dealerSeat;
        assertBlindsAfter(dealer);
        for (int seat = 0; seat < 5; seat++) {
            if (!seat(seat).outOfGame) {
                // A rank below zero means no card, the same rule boardCards() uses.
                assertTrue("two hole cards for seat " + seat, seat(seat).holeRanks[0] >= 0 && seat(seat).holeRanks[1] >= 0);
            }
        }
        assertEquals("no board yet", 0, boardCards());

        // A one-element array, because the lambda below cannot assign a captured local.
        boolean[] computerActed = {false};
        play(HandTest::humanToAct, CALL_THE_BLIND, () -> computerActed[0] |= computerActing());
        // play() stops on the human's turn, so a bet to call here can be checked. With stack 490,
        // pot 30 and 10 to call, a call leaves stack 480, pot 40, and the human's round bet equals
        // currentBet.
        if (toCall() > 0) {
            int stack = human().getStack(), pot = GameCanvas.potAmount, call = toCall();
            act(GameDriver.LEFT);
            assertEquals("a call pays the bet to call", stack - call, human().getStack());
            assertEquals(pot + call, GameCanvas.potAmount);
            assertEquals(GameCanvas.currentBet, human().betThisRound);
        }

        play(HandTest::resultShown, CALL_THE_BLIND, () -> {
            computerActed[0] |= computerActing();
            // The board holds street + 1 cards once past street 1: 3 on street 2, 4 on street 3, 5
            // on street 4.
            if (in(4) && GameCanvas.dealtStreet > 1) {
                assertEquals("board on street " + GameCanvas.dealtStreet, GameCanvas.dealtStreet + 1, boardCards());
            }
        });
        assertTrue("the computer players act", computerActed[0]);
        assertEquals("the pot is paid out", 0, GameCanvas.potAmount);
        assertEquals(CHIPS, chips());
        int winner = GameCanvas.winnerSeat;
        assertTrue("the winner is still in the hand", inHand().contains(winner));
        // beforePayout was taken by play() before phase 5, so a winner's stack must have grown; a
        // split pot is exempt.
        assertTrue("the winner takes the pot", GloftMHM2.engine.splitPot || seat(winner).getStack() > beforePayout[winner]);
        // With more than one seat left, the hand went to a showdown, which needs the full board.
        if (inHand().size() > 1) {
            assertEquals("a showdown comes after the river", 5, boardCards());
        }

        toNextHand();
        assertEquals("the dealer moves on", nextInGame(dealer), GameCanvas.dealerSeat);
        assertBlindsAfter(GameCanvas.dealerSeat);
    }

    @Test
    public void step2_theBetToCallAndTheMinimumRaise() {
        // Waits for a preflop turn where nobody has raised yet (the bet is still the big blind)
        // and button menu 3 is shown; other turns are played out with FOLD_OR_CHECK.
        play(() -> humanToAct() && GameCanvas.dealtStreet == 1 && GameCanvas.currentBet == GameCanvas.bigBlindAmount
                && GameCanvas.buttonMenu == 3, FOLD_OR_CHECK);
        PokerBot human = human();
        int bigBlind = GameCanvas.bigBlindAmount, stack = human.getStack(), pot = GameCanvas.potAmount, paid = human.betThisRound;

        // Right held on the amount screen raises it further, so it is let go once the raise is taken.
        GameDriver.display().keyPressed(GameDriver.RIGHT);
        GameDriver.waitFor("the raise taken", () -> GameCanvas.turnStep == 2, 2000);
        GameDriver.display().keyReleased(GameDriver.RIGHT);
        // Button menu 5 is the amount screen that play() also leaves with the right soft key.
        GameDriver.waitFor("the raise amount", () -> GameCanvas.buttonMenu == 5, 2000);
        // With the big blind at 20, the proposed raise totals 40 this round.
        assertEquals("the raise starts at the bet to call plus the big blind", 2 * bigBlind, human.betAmount + human.betThisRound);
        // Left takes the amount below the minimum, so the raise is dropped and the turn comes back
        // with nothing paid.
        GameDriver.press(GameDriver.LEFT);
        GameDriver.waitFor("the raise to be dropped", HandTest::humanToAct, 2000);
        assertEquals("less than the minimum raise is refused", 0, human.betAmount);
        assertEquals(stack, human.getStack());
        assertEquals(pot, GameCanvas.potAmount);

        GameDriver.press(GameDriver.RIGHT);
        GameDriver.waitFor("the raise amount", () -> GameCanvas.buttonMenu == 5, 2000);
        // One more right raises by the small blind, for example from 40 to 50.
        GameDriver.press(GameDriver.RIGHT);
        int raiseTo = human.betAmount + human.betThisRound;
        assertTrue("right raises by the small blind", raiseTo > 2 * bigBlind && (raiseTo - 2 * bigBlind) % GameCanvas.smallBlindAmount == 0);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the next seat", () -> GameCanvas.actingSeat != GameCanvas.humanSeat, 2000);
        // Only the part not yet paid this round comes out of the stack: from the big blind (20
        // paid) a raise to 50 costs 30.
        assertEquals(stack - (raiseTo - paid), human.getStack());
        assertEquals(pot + raiseTo - paid, GameCanvas.potAmount);
        assertEquals("the raise is the new bet to call", raiseTo, GameCanvas.currentBet);
        // With a raise to 50 over a big blind of 20, raiseSize is 30.
        assertEquals("the next raise must be as big", raiseTo - bigBlind, GameCanvas.raiseSize);
    }

    @Test
    public void step3_aFoldLeavesTheHandAndAsksWhenTheHumanCouldCheck() {
        // Three or more in the hand, so the hand goes on after the human folds and can reach a
        // result without the human.
        play(() -> humanToAct() && toCall() > 0 && inHand().size() > 2, FOLD_OR_CHECK);
        PokerBot human = human();
        int stack = human.getStack(), pot = GameCanvas.potAmount;
        act(GameDriver.DOWN);
        assertTrue("folded at once when facing a bet", human.hasFolded);
        assertEquals(stack, human.getStack());
        assertEquals("the folded chips stay in the pot", pot, GameCanvas.potAmount);
        // NO_TURN makes sure a folded human is never asked to act again.
        play(HandTest::resultShown, NO_TURN);
        assertNotEquals(GameCanvas.humanSeat, GameCanvas.winnerSeat);
        assertEquals("a folded seat is not paid", stack, human.getStack());

        // The second half needs a turn with nothing to call, where a fold has to be confirmed.
        play(() -> humanToAct() && toCall() == 0, CALL_THE_BLIND);
        GameDriver.press(GameDriver.DOWN);
        assertTrue("a fold that could be a check asks first", GameCanvas.confirmQuestionOpen);
        // Right then fire picks no; play() answers any question it finds open the same way.
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the turn again", HandTest::humanToAct, 2000);
        assertFalse("no keeps the human in", human.hasFolded);
        GameDriver.press(GameDriver.DOWN);
        // Left moves to yes, and act() confirms it and waits for the turn to move on.
        GameDriver.press(GameDriver.LEFT);
        act(GameDriver.FIRE);
        assertTrue("yes folds", human.hasFolded);
    }

    @Test
    public void step4_atAShowdownThePotGoesToTheBestHand() {
        // A result with more than one seat still in is a showdown.
        play(() -> resultShown() && inHand().size() > 1, FOLD_OR_CHECK);
        int winner = GameCanvas.winnerSeat;
        for (int seat : inHand()) {
            // Each seat's hand is ranked again from its cards; compare() must never put another
            // seat above the winner.
            assertTrue("seat " + seat + " does not beat the winner " + winner, compare(strength(winner), strength(seat)) >= 0);
        }
        assertTrue("the winner takes the pot", GloftMHM2.engine.splitPot || seat(winner).getStack() > beforePayout[winner]);
        assertEquals(CHIPS, chips());
    }

    @Test
    public void step5_aSeatWithNoChipsIsOutOfTheGame() {
        play(HandTest::resultShown, FOLD_OR_CHECK);
        int out = -1;
        // Looks only at seats 0 to 3; if several qualify, the highest one is used.
        for (int seat = 0; seat < 4; seat++) {
            if (seat(seat).outOfGame || seat(seat).getStack() == 0) {
                out = seat;
            }
        }
        if (out == -1) {
            out = 0;
            // With nobody broke, seat 0's chips go to seat 1, so the total stays CHIPS and seat 0
            // is out next hand.
            seat(1).addStack(seat(0).getStack());
            seat(0).setStack(0);
        }
        // A final copy of out for the lambdas below.
        int gone = out;
        toNextHand();
        assertTrue("the seat is out", seat(gone).outOfGame);
        assertEquals(0, seat(gone).getStack());
        assertTrue("no dealer or blind", gone != GameCanvas.dealerSeat && gone != GameCanvas.smallBlindSeat && gone != GameCanvas.bigBlindSeat);
        play(HandTest::resultShown, FOLD_OR_CHECK, () -> {
            // Only phases 4 and 6 have an acting seat that matters.
            if (in(4) || in(6)) {
                assertNotEquals("the seat that is out never acts", gone, GameCanvas.actingSeat);
            }
        });
        assertEquals(0, seat(gone).getStack());
        assertEquals(CHIPS, chips());
    }

    @Test
    public void step6_anAllInAsksFirstThenStakesTheWholeStack() {
        // Any human turn with button menu 3 or lower is used.
        play(() -> humanToAct() && GameCanvas.buttonMenu <= 3, FOLD_OR_CHECK);
        PokerBot human = human();
        int stack = human.getStack(), pot = GameCanvas.potAmount, paid = human.betThisRound;

        // Up asks about the all-in; right then fire answers no.
        GameDriver.press(GameDriver.UP);
        assertTrue("the all-in asks first", GameCanvas.confirmQuestionOpen);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the turn again", HandTest::humanToAct, 2000);
        assertEquals("no stakes nothing", stack, human.getStack());
        assertEquals(pot, GameCanvas.potAmount);

        GameDriver.press(GameDriver.UP);
        // Up again, left for yes, fire to confirm.
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the all-in", () -> human.getStack() == 0, 2000);
        assertEquals("yes stakes the whole stack", pot + stack, GameCanvas.potAmount);
        assertEquals(paid + stack, human.betThisRound);
        // Here the all-in total becomes the new bet the others must call.
        assertEquals("the all-in is the new bet to call", paid + stack, GameCanvas.currentBet);
        assertFalse(human.hasFolded);

        play(HandTest::resultShown, NO_TURN);
        assertEquals(0, GameCanvas.potAmount);
        assertEquals(CHIPS, chips());
        if (inHand().size() > 1) {
            assertEquals("the board is dealt out with nobody left to bet", 5, boardCards());
        }
        // If the human lost the all-in, the game ends: play() runs until the table screen closes,
        // which must lead to screen 15.
        if (human.getStack() == 0) {
            play(() -> GameCanvas.activeGameScreen != 2, NO_TURN);
            assertTrue("a human with no chips is out", human.outOfGame);
            assertEquals("the game is over", 15, GameCanvas.activeGameScreen);
        }
    }

    private static void toNextHand() {
        int hands = human().handsThisGame;
        // Captures the counter first, so the current hand never counts as the next one.
        play(() -> human().handsThisGame != hands && in(4) && GameCanvas.dealtStreet == 1, FOLD_OR_CHECK);
    }

    private static void play(BooleanSupplier done, IntSupplier humanKey) {
        play(done, humanKey, () -> { });
    }

    /**
     * Plays on until done: the human presses the key the policy gives, computer turns are skipped
     * (right) and results dismissed (fire).
     */
    private static void play(BooleanSupplier done, IntSupplier humanKey, Runnable watch) {
        // Each call of play() has 40 seconds to reach done.
        long end = System.currentTimeMillis() + 40000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + state(), System.currentTimeMillis() < end);
            // The stacks are recorded only outside the result phase, current or pending, and only
            // while all chips are counted. That keeps beforePayout at the stacks of the last poll
            // before the pot was paid.
            if (GameCanvas.pendingTablePhase != 5 && GameCanvas.currentTablePhase != 5 && chips() == CHIPS) {
                beforePayout = stacks();
            }
            watch.run();
            if (humanToAct()) {
                assertEquals("chips are conserved", CHIPS, chips());
                GameDriver.press(humanKey.getAsInt());
            } else if (computerActing()) {
                GameDriver.press(GameDriver.RIGHT);
            } else if (resultShown()) {
                assertEquals("chips are conserved", CHIPS, chips());
                GameDriver.press(GameDriver.FIRE);
            } else if (in(10)) {
                GameDriver.press(GameDriver.FIRE);
            } else if (GameCanvas.confirmQuestionOpen) {
                GameDriver.press(GameDriver.RIGHT);
                GameDriver.press(GameDriver.FIRE);
            } else if (GameCanvas.currentTablePhase == 4 && GameCanvas.actingSeat == GameCanvas.humanSeat && GameCanvas.buttonMenu == 5) {
                GameDriver.press(GameDriver.SOFT_RIGHT);
            } else {
                // Nothing to press yet; polls again after a short wait.
                GameDriver.sleep(30);
            }
        }
    }

    /** The human acts with the key and the turn moves on. */
    private static void act(int key) {
        GameDriver.press(key);
        // Leaving phase 4 also ends the wait, for when the action ends the betting round.
        GameDriver.waitFor("the next seat", () -> GameCanvas.actingSeat != GameCanvas.humanSeat || GameCanvas.currentTablePhase != 4, 2000);
    }

    private static boolean humanToAct() {
        // Every flag must say the turn is ready and nothing is open, so that a key press reaches
        // the action buttons.
        return in(4) && GameCanvas.actingSeat == GameCanvas.humanSeat
                && GameCanvas.turnStep == 1 && !GameCanvas.turnStepSetupPending && GameCanvas.buttonMenu > 0 && !GameCanvas.confirmQuestionOpen;
    }

    private static boolean computerActing() {
        return in(6) && GameCanvas.actingSeat != GameCanvas.humanSeat;
    }

    private static boolean resultShown() {
        // Fire is only pressed once phase 5 has run for at least two ticks.
        return in(5) && GameCanvas.tickCount >= 2;
    }

    /** The hand is in that phase and no other is pending. */
    private static boolean in(int phase) {
        // Both the current and the pending phase must match, so a phase about to change does not
        // count.
        return GameCanvas.activeGameScreen == 2 && GameCanvas.currentTablePhase == phase && GameCanvas.pendingTablePhase == phase;
    }

    private static void assertBlindsAfter(int dealer) {
        int small = nextInGame(dealer), big = nextInGame(small);
        assertEquals("small blind seat", small, GameCanvas.smallBlindSeat);
        assertEquals("big blind seat", big, GameCanvas.bigBlindSeat);
        // Checked at the start of a hand, when betThisHand holds just the blinds.
        assertEquals(GameCanvas.smallBlindAmount, seat(small).betThisHand);
        assertEquals(GameCanvas.bigBlindAmount, seat(big).betThisHand);
        assertEquals("blinds 10/20", 20, GameCanvas.bigBlindAmount);
        assertEquals(10, GameCanvas.smallBlindAmount);
        int staked = 0;
        for (PokerBot seat : GameCanvas.players) {
            staked += seat.betThisHand;
        }
        assertEquals("the pot holds the stakes", staked, GameCanvas.potAmount);
        assertEquals(CHIPS, chips());
    }

    private static int nextInGame(int seat) {
        do {
            // Wraps from seat 4 to seat 0 and skips seats that are out of the game.
            seat = (seat + 1) % 5;
        } while (seat(seat).outOfGame);
        return seat;
    }

    private static PokerBot seat(int seat) {
        return GameCanvas.players[seat];
    }

    private static PokerBot human() {
        return GameCanvas.players[GameCanvas.humanSeat];
    }

    private static int toCall() {
        // With currentBet 20 and 10 already paid this round, 10 is left to call.
        return GameCanvas.currentBet - human().betThisRound;
    }

    private static int chips() {
        int chips = GameCanvas.potAmount;
        for (PokerBot seat : GameCanvas.players) {
            chips += seat.getStack();
        }
        return chips;
    }

    private static int[] stacks() {
        int[] stacks = new int[5];
        for (int seat = 0; seat < 5; seat++) {
            stacks[seat] = seat(seat).getStack();
        }
        return stacks;
    }

    private static List<Integer> inHand() {
        List<Integer> seats = new ArrayList<>();
        for (int seat = 0; seat < 5; seat++) {
            if (!seat(seat).outOfGame && !seat(seat).hasFolded) {
                seats.add(seat);
            }
        }
        return seats;
    }

    private static int boardCards() {
        int cards = 0;
        for (int value : GameCanvas.boardRanks) {
            cards += value >= 0 ? 1 : 0;
        }
        return cards;
    }

    /** The seat's best hand from its hole cards and the board, as a fresh seat ranks it: type, then ranks. */
    private static int[] strength(int seat) {
        // A fresh seat holds the seven cards, so the ranking does not depend on the real seat's
        // own state.
        PokerBot cards = new PokerBot("", 0, false);
        cards.reset();
        for (int i = 0; i < 2; i++) {
            // A card is suit << 4 | rank, so suit 2 and rank 12 give 44; slots 0 and 1 take the
            // hole cards and 2 to 6 the board.
            cards.addCard(seat(seat).holeSuits[i] << 4 | seat(seat).holeRanks[i], i);
        }
        for (int i = 0; i < 5; i++) {
            cards.addCard(GameCanvas.boardSuits[i] << 4 | GameCanvas.boardRanks[i], i + 2);
        }
        cards.updateCategory();
        int[] strength = new int[6];
        strength[0] = cards.handCategory;
        System.arraycopy(cards.bestFiveRanks, 0, strength, 1, 5);
        return strength;
    }

    private static int compare(int[] a, int[] b) {
        // Compares element by element, hand type first and then the best five ranks in order; the
        // first difference decides.
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return Integer.compare(a[i], b[i]);
            }
        }
        return 0;
    }

    private static String state() {
        // Builds the table summary used in assertion messages.
        StringBuilder seats = new StringBuilder();
        for (PokerBot seat : GameCanvas.players) {
            seats.append(' ').append(seat.getStack()).append(seat.outOfGame ? "out" : seat.hasFolded ? "folded" : "");
        }
        return "table phase " + GameCanvas.currentTablePhase + ", street " + GameCanvas.dealtStreet + ", seat " + GameCanvas.actingSeat
                + ", dealer " + GameCanvas.dealerSeat + ", pot " + GameCanvas.potAmount + ", to call " + GameCanvas.currentBet
                + ", stacks" + seats;
    }
}
