/*
 * Tests hand ranking, kicker comparison, pot splitting and the computer player's choices by
 * building PokerBot seats from card strings and calling static GameCanvas methods by reflection. A
 * one-time setup step fills the PokerBot decision tables from the resource pack before any test
 * runs, and the decision tests depend on it. deal encodes each card as suit<<4|rank into seat
 * slots, and seat then categorises the hand. entry copies a seat's category and best-five ranks
 * into the HandEntry that pickBetterHand, compareKickers and distributePot read. Random seeds are
 * fixed, so the action counts repeat from run to run.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the game rests on: hand ranking and kickers, pot splitting, the computer player's choice. */
public class RulesTest {

    /**
     * Action codes that chooseAction returns and that choices uses as indexes into its counts
     * array; the half-pot test also expects 4 when the player calls.
     */
    private static final int FOLD = 1, BET = 2, RAISE = 5;

    @BeforeClass
    public static void loadTablesAsRunInitStepDoes() {
        // The pack is opened before any entry is read and is unloaded again at the end; each table
        // is the pack entry at the given index, converted from bytes to ints.
        call("loadResource", new Class<?>[] {String.class}, "/0");
        PokerBot.potOddsTable = table(12);
        PokerBot.preflopEstimateTable = table(13);
        PokerBot.strongTable = table(9);
        PokerBot.premiumTable = table(8);
        PokerBot.goodTable = table(10);
        PokerBot.mediumTable = table(6);
        PokerBot.weakTable = table(7);
        PokerBot.junkTable = table(4);
        PokerBot.postflopThresholds = table(5);
        PokerBot.preflopThresholds = table(11);
        PokerBot.handTable = table(17);
        PokerBot.postflopPenalty = table(2);
        PokerBot.preflopPenalty = table(3);
        PokerBot.stackFactors = table(15);
        PokerBot.slowPlayChance = table(16);
        PokerBot.maxCall = table(14);
        PokerBot.bluffRaiseChance = table(1);
        call("unloadResource", new Class<?>[0]);
    }

    @Test
    public void everyCategoryIsFoundWithItsFiveRanksBestFirst() {
        // Ranks are indexes into "23456789TJQKA", so 2 is 0 and A is 12. Here the best five are A
        // K 9 7 4, giving 12, 11, 7, 5, 2; the 3 and the 2 are dropped.
        assertHand("As Kd 9c 7h 4s 3d 2c", 1, 12, 11, 7, 5, 2);
        assertHand("9s 9d Ac Qh 7s 4d 2c", 2, 7, 7, 12, 10, 5);
        // With three pairs, kings and nines count and the third pair's 5 (rank 3) becomes the
        // kicker over the 2.
        assertHand("9s 9d 5c 5h Ks Kd 2c", 3, 11, 11, 7, 7, 3);
        assertHand("9s 9d 9c Ah 7s 4d 2c", 4, 7, 7, 7, 12, 5);
        assertHand("9s Td Jc Qh Ks Kd 2c", 5, 11, 10, 9, 8, 7);
        // The wheel counts the ace low and lists it last (3, 2, 1, 0, 12), so a 6-high straight, 4
        // through 0, beats it.
        assertHand("As 2d 3c 4h 5s Kd Kc", 5, 3, 2, 1, 0, 12);
        assertHand("Ah 2d 3c 4h 5s 6d Kc", 5, 4, 3, 2, 1, 0);
        // Of six hearts only the top five count, and 2h is left out.
        assertHand("Ah Th 9h 5h 2h 3h Kc", 6, 12, 8, 7, 3, 1);
        // 7-5-4-3-2 in one suit has a gap at 6, so it is a flush and not a straight flush.
        assertHand("7h 5h 4h 3h 2h Kc Qd", 6, 5, 3, 2, 1, 0);
        assertHand("9s 9d 9c 5h 5s 5d 2c", 7, 7, 7, 7, 3, 3);
        assertHand("9s 9d 9c 9h 5s Ad Ac", 8, 7, 7, 7, 7, 12);
        assertHand("9s Ts Js Qs Ks 8d Ac", 9, 11, 10, 9, 8, 7);
        assertHand("As 2s 3s 4s 5s 6d Kc", 9, 3, 2, 1, 0, 12);
    }

    @Test
    public void kickersDecideWithinACategoryAndEqualHandsTie() {
        String[][] betterWorse = {
            {"As Qd 9c 7h 5s 3d 2c", "As Qd 9c 7h 4s 3d 2c"},
            {"9s 9d Ac Qh 7s 4d 2c", "9s 9d Ac Qh 6s 4d 2c"},
            {"9s 9d 5c 5h Ks Qd 2c", "9s 9d 5c 5h Js Td 2c"},
            {"9s 9d 9c Ah 7s 4d 2c", "9s 9d 9c Ah 6s 4d 2c"},
            {"2h 3d 4c 5h 6s Kd Kc", "As 2d 3c 4h 5s Kd Kc"},
            {"Ah Th 9h 5h 3h 2c Kc", "Ah Th 9h 5h 2h 3c Kc"},
            {"9s 9d 9c 5h 5s Ad 2c", "9s 9d 9c 4h 4s Ad 2c"},
            {"9s 9d 9c 9h 5s Ad 2c", "9s 9d 9c 9h 5s Kd 2c"},
            {"2s 3s 4s 5s 6s 8d Kc", "As 2s 3s 4s 5s 8d Kc"},
        };
        for (String[] pair : betterWorse) {
            HandEntry better = entry(0, seat(pair[0]));
            HandEntry worse = entry(1, seat(pair[1]));
            // The better entry must win whichever argument position it is in, and assertSame
            // requires that exact object to be returned.
            assertSame(pair[0] + " beats " + pair[1], better, pickBetterHand(better, worse));
            assertSame(pair[0] + " beats " + pair[1], better, pickBetterHand(worse, better));
            // compareKickers gives -1 when the first ranks are ahead, 1 when behind and 0 when
            // equal.
            assertEquals(pair[0] + " is ahead of " + pair[1], -1,
                    GameCanvas.compareKickers(better.ranks, worse.ranks, better.handType));
            assertEquals(pair[1] + " is behind " + pair[0], 1,
                    GameCanvas.compareKickers(worse.ranks, better.ranks, better.handType));
        }
        HandEntry one = entry(0, seat("Ks Kd 8c 7h 5s 3d 2c"));
        HandEntry other = entry(1, seat("Kh Kc 8d 7s 5c 3h 2d"));
        // A full tie returns null rather than either entry.
        assertNull("the same ranks in other suits tie", pickBetterHand(one, other));
        assertEquals(0, GameCanvas.compareKickers(one.ranks, other.ranks, one.handType));
        // Ace-high loses to the pair of kings even though its ranks are higher.
        assertSame("a category beats any kicker", other,
                pickBetterHand(entry(0, seat("As Kd Qc 9h 7s 4d 2c")), other));
    }

    @Test
    public void shortStacksWinOnlyWhatTheyCoveredAndTiedHandsShareThePot() {
        PokerBot[] allIn = {
            seat("As Ad Jc 7h 4s 3d 2c"), seat("Ks Kd Jc 7h 4s 3d 2c"), seat("Qs Qd Jc 7h 4s 3d 2c"),
            seat("Js 9d Jc 7h 4s 3d 2c"), seat("Ts 8d Jc 7h 4s 3d 2c")};
        // Ranked AA, KK, QQ, JJ, T-high against bets of 50/100/150/150/300. Up to 50, all five
        // seats put in 250 for the aces. From 50 to 100, four seats put in 200 for the kings. From
        // 100 to 150, three seats put in 150 for the queens. The 150 that only the last seat bet
        // above 150 goes back to that seat.
        assertArrayEquals("side pots", new int[] {250, 200, 150, 0, 150}, payOut(allIn, new int[] {50, 100, 150, 150, 300}));

        PokerBot[] tie = {
            seat("Ks 9d 8c 7h 6s 5d 2c"), seat("Kd 9h 8c 7h 6s 5d 2c"), seat("As Qd 8c 7h 6s 5d 2c"),
            seat("Qs Jd 8c 7h 6s 5d 2c"), seat("3s 2d 8c 7h 6s 5d 2c")};
        // payOut gives folded and out seats category -1, so they pay in but cannot win.
        tie[3].hasFolded = true;
        tie[4].outOfGame = true;
        // Both kings hold the 9-high straight. The 190 that the three 60-bets and the folded
        // seat's 10 cover splits 95/95, and the 140 that only the ace bet returns to it.
        assertArrayEquals("a tie of short stacks", new int[] {95, 95, 140, 0, 0}, payOut(tie, new int[] {60, 60, 200, 10, 0}));

        PokerBot[] unevenTie = {seat("Ks 9d 8c 7h 6s 5d 2c"), seat("Kd 9h 8c 7h 6s 5d 2c"), seat("As Qd 8c 7h 6s 5d 2c")};
        // The 180 at the 60 level splits 90/90. From 60 to 200, the 140 from each of seats 1 and 2
        // goes to the tied seat that covered it: 90 + 280 = 370.
        assertArrayEquals("a tie of unequal bets", new int[] {90, 370, 0}, payOut(unevenTie, new int[] {60, 200, 200}));
    }

    @Test
    public void aStrongHandRaisesMoreAndFoldsLessThanAWeakOneForEveryStrategy() {
        for (int strategy = 0; strategy <= 6; strategy++) {
            int[] strong = choices(strategy, "As Ah", (short) 1);
            int[] weak = choices(strategy, "7s 2d", (short) 1);
            assertTrue("strategy " + strategy + ": aces fold less than 7-2", strong[FOLD] < weak[FOLD]);
            assertTrue("strategy " + strategy + ": aces raise more than 7-2",
                    strong[BET] + strong[RAISE] > weak[BET] + weak[RAISE]);
            // These other streets make no assertion; they only have to run through chooseAction
            // without an exception.
            for (short street = 1; street <= 4; street++) {
                choices(strategy, "Ks Qs", street);
            }
        }

        PokerBot set = seat("9s 9d 9c Kh 4s");
        PokerBot air = seat("2s 3d 9c Kh 4s");
        // Both seats show the same board cards 9c Kh 4s, and the tables are filled once, from the
        // set's seat.
        fillPairTables(set);
        set.computeEstimate((short) 2);
        air.computeEstimate((short) 2);
        assertTrue("a flopped set (" + set.estimate + ") is worth more than no pair (" + air.estimate + ")",
                set.estimate > air.estimate);

        PokerBot board = seat("3s 2d Kc Jh 9s 7d 5c");
        fillPairTables(board);
        board.computeEstimate((short) 4);
        // Best five is K J 9 7 5, all from the board. The estimate is read against 1024, so it has
        // to stay below 102.
        assertTrue("playing the board's high cards, which can at best tie (" + board.estimate + "), is worth under a tenth",
                board.estimate < 1024 / 10);
    }

    @Test
    public void aWeakHandSometimesBluffRaisesAndAHalfPotRaiseIsMadeWhenTheStackCoversIt() throws Exception {
        // Seed 7 fixes all 200 draws, so the bluff count repeats from run to run.
        GameCanvas.random = new Random(7);
        int bluffs = 0;
        for (int i = 0; i < 200; i++) {
            PokerBot bot = new PokerBot("", 4, true);
            deal(bot, "7s 2d");
            bot.setStack(1000);
            bot.computeEstimate((short) 1);
            bot.chooseAction(130, 20, 20, false, false, (short) 2, false, 0, false);
            if (bot.bluffed) {
                bluffs++;
            }
        }
        // More than 10 in 200 means a bluff rate above 5 %.
        assertTrue("bluff raises in 200 weak hands: " + bluffs, bluffs > 10);

        // halfPotAction is private, so it is reached by reflection.
        Method halfPot = PokerBot.class.getDeclaredMethod("halfPotAction",
                boolean.class, boolean.class, boolean.class, int.class, int.class, int.class);
        halfPot.setAccessible(true);
        PokerBot bot = new PokerBot("", 0, true);
        bot.setStack(1000);
        assertEquals("a raise the stack covers", (short) RAISE, halfPot.invoke(bot, false, false, false, 20, 0, 150));
        // Half of the 150 pot is 75, rounded to whole raises of 20, which gives 80.
        assertEquals("half the pot on the raise, in whole raises", 80, bot.betAmount);
        bot.setStack(10);
        // The 10 stack is short of the 20 raise, so code 4 (a call) comes back.
        assertEquals("a stack short of the raise calls", (short) 4, halfPot.invoke(bot, false, false, false, 20, 0, 150));
    }

    /** Fills the two-card tables for the seat's board through the game's pair-table filling, as before an estimate. */
    private static void fillPairTables(PokerBot bot) {
        GameCanvas.players = new PokerBot[] {bot};
        GameCanvas.humanSeat = 0;
        // The loop has no increment of its own; each fillNextPairTables call advances
        // pairTableFillStep until it reaches 208.
        for (GameCanvas.pairTableFillStep = 0; GameCanvas.pairTableFillStep < 208;) {
            call("fillNextPairTables", new Class<?>[0]);
        }
        // -1 marks that no fill is in progress, the same value the deal leaves when it is done.
        GameCanvas.pairTableFillStep = -1;
    }

    /** Counts each action over many decisions of a fresh computer player holding the given cards. */
    private static int[] choices(int strategy, String holeCards, short street) {
        // The seed is derived from strategy and street, for example strategy 2 on street 1 gives
        // 63, so each combination replays the same draws.
        GameCanvas.random = new Random(strategy * 31 + street);
        int[] counts = new int[6];
        for (int i = 0; i < 400; i++) {
            PokerBot bot = new PokerBot("", strategy, true);
            deal(bot, holeCards);
            bot.setStack(1000);
            bot.computeEstimate((short) 1);
            // The modulo flags cycle at different rates, so the 400 decisions mix the boolean and
            // small int arguments.
            boolean canCheck = i % 2 == 0;
            counts[bot.chooseAction(130, 1000, 100, canCheck, false, street, i % 3 == 0, i % 4, i % 5 == 0)]++;
        }
        return counts;
    }

    private static int[] payOut(PokerBot[] seats, int[] bets) {
        GameCanvas.seatCount = (byte) seats.length;
        GameCanvas.players = seats;
        GameCanvas.rankedHands = new HandEntry[seats.length];
        GameCanvas.potAmount = 0;
        for (int i = 0; i < seats.length; i++) {
            // Stacks start at 0, so after distributePot each stack equals what that seat won.
            seats[i].setStack(0);
            seats[i].betThisHand = bets[i];
            GameCanvas.potAmount += bets[i];
            if (seats[i].outOfGame || seats[i].hasFolded) {
                seats[i].handCategory = -1;
            }
            GameCanvas.rankedHands[i] = entry(i, seats[i]);
        }
        // distributePot is given seats already in best-first order; ties may stand next to each
        // other, but no later entry may beat an earlier one.
        for (int i = 0; i + 1 < seats.length; i++) {
            assertTrue("seats are listed best first", pickBetterHand(GameCanvas.rankedHands[i + 1], GameCanvas.rankedHands[i]) != GameCanvas.rankedHands[i + 1]);
        }
        call("distributePot", new Class<?>[0]);
        int[] stacks = new int[seats.length];
        int paid = 0;
        for (int i = 0; i < seats.length; i++) {
            stacks[i] = seats[i].getStack();
            paid += stacks[i];
        }
        assertTrue("no more is paid than was bet", paid <= sum(bets));
        return stacks;
    }

    /** A seat given its cards as a deal gives them: two hole cards, then the board. */
    private static PokerBot seat(String cards) {
        PokerBot bot = new PokerBot("", 0, true);
        deal(bot, cards);
        bot.updateCategory();
        return bot;
    }

    private static void deal(PokerBot bot, String cards) {
        bot.reset();
        String[] names = cards.split(" ");
        for (int slot = 0; slot < names.length; slot++) {
            // For example "As" gives rank 12 and suit 3, which encodes as 3<<4|12 = 60.
            int rank = "23456789TJQKA".indexOf(names[slot].charAt(0));
            int suit = "hdcs".indexOf(names[slot].charAt(1));
            // Hole cards take slots 0 and 1; the board starts at slot 5.
            bot.addCard(suit << 4 | rank, slot < 2 ? slot : slot + 3);
        }
    }

    private static void assertHand(String cards, int category, int... ranks) {
        PokerBot bot = seat(cards);
        assertEquals(cards, category, bot.handCategory);
        assertArrayEquals(cards, ranks, bot.bestFiveRanks);
    }

    private static HandEntry entry(int seat, PokerBot bot) {
        HandEntry entry = new HandEntry();
        entry.ownerSeat = (byte) seat;
        entry.handType = bot.handCategory;
        // The entry holds the bot's own ranks array, since only the reference is assigned.
        entry.ranks = bot.bestFiveRanks;
        return entry;
    }

    private static HandEntry pickBetterHand(HandEntry first, HandEntry second) {
        return (HandEntry) call("pickBetterHand", new Class<?>[] {HandEntry.class, HandEntry.class}, first, second);
    }

    private static int[] table(int index) {
        return (int[]) call("bytesToInts", new Class<?>[] {byte[].class},
                call("getResourceBytes", new Class<?>[] {int.class}, index));
    }

    private static int sum(int[] values) {
        int total = 0;
        for (int value : values) {
            total += value;
        }
        return total;
    }

    private static Object call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = GameCanvas.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            // The null receiver works because every method called this way is static.
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            // The exception the target threw is unwrapped, so a failure reports it rather than the
            // reflection wrapper.
            throw new AssertionError(name + " threw", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
