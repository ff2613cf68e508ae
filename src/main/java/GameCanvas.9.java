import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly all game state lives in static fields shared by every instance; lastCard is the only
 * instance field.
 */
public final class GameCanvas
extends Canvas
implements Runnable {
    static boolean loading = false;
    static boolean ready = false;
    static final int[][] buttonPositions = {{40, 150}, {40, 182}, {21, 166}, {59, 166}};
    static boolean paused = false;
    static int tickCount = 0;
    public static boolean finished = false;
    static boolean inMenu = false;
    static boolean inputLocked;
    public static Sprite overlaySprites;
    public static Sprite screen;
    static Image backgroundImage;
    static long startTime;
    static int stepIndex;
    public static int currentPlayer2;
    public static Graphics graphics;
    static boolean needsRedraw = false;
    static int keyState = 0;
    static int cursorX;
    static int cursorY;
    public static boolean needsRedraw2;
    public static boolean autoPlay;
    public static int phase;
    static int mode;
    static int currentIndex;
    static boolean panelOpen;
    static int inputMode;
    static int activePlayer;
    static int clickCount;
    static int action;
    static int lastAction;
    static int clickCount2;
    static Sprite headerFont;
    static Sprite backgroundFont;
    static Sprite dealSprite;
    static Sprite backSprite;
    static Sprite helpSprite;
    static Sprite[] cardSprites = new Sprite[5];
    static SpriteView activeCard;
    static int cardIndex;
    static Sprite[] avatarSprites = new Sprite[4];
    static Image[] avatarImages = new Image[4];
    static Sprite[] bodySprites = new Sprite[4];
    static SpriteView[] animations = new SpriteView[4];
    static int activeIndex;
    static long lastTimeMillis;
    int lastCard = -1;
    public static int maxRank = 0;
    public static short highestSuit;
    public static int highBit = 0;
    public static int bestIndex = 0;
    public static int highScore;
    public static short combinedMask = 0;
    static byte playerCount;
    static byte currentPlayer;
    static byte firstSlot;
    static byte homeSlot;
    static int hintX;
    static int[] bonusCounts = new int[5];
    static int elapsedTotal;
    static int baseScore;
    static int bonus;
    static int bonusPoints;
    static int bonusBase;
    static Player[] players;
    static final int[] avatarIds;

    /**
     * Each call cuts every nonzero count by half, with a minimum step of 1, and takes the same
     * step off hintX. Example: 9 becomes 5, then 3, 2, 1 and 0. When every count is empty or
     * keyState is nonzero, all counts and hintX are zeroed and mode 1 is set.
     */
    private static void decayStamina() {
        int emptyCount = 0;
        // The loop runs to playerCount over a five-slot array, so playerCount must not exceed 5.
        for (int i = 0; i < playerCount; ++i) {
            if (bonusCounts[i] != 0) {
                int step = bonusCounts[i] / 2;
                if (step < 1) {
                    step = 1;
                }
                bonusCounts[i] = bonusCounts[i] - step;
                // Only a count that started negative can drop below zero here. It is clamped to 0
                // and hintX is left unchanged.
                if (bonusCounts[i] < 0) {
                    bonusCounts[i] = 0;
                } else {
                    hintX -= step;
                }
            }
            if (bonusCounts[i] <= 0) {
                ++emptyCount;
            }
        }
        if (emptyCount == playerCount || keyState != 0) {
            for (int i = 0; i < playerCount; ++i) {
                GameCanvas.bonusCounts[i] = 0;
            }
            GameCanvas.hintX = 0;
            GameCanvas.setGameMode(1);
        }
    }

    /**
     * Runs one loading step per call, and stepIndex advances after each step. Resource bytes are
     * read only in steps 3, 6 and 9, all between loadResource in step 3 and unloadResource in step
     * 10. While clickCount2 is 1, stepIndex is reset to 0 and nothing runs.
     */
    private void runLoadStep() {
        if (clickCount2 == 1) {
            stepIndex = 0;
            return;
        }
        switch (stepIndex) {
            case 0: {
                GameCanvas.setLabels(GameCanvas.loadString(0, 216), GameCanvas.loadString(0, 216));
                lastCard = -1;
                // currentIndex stays -1 when every player is seated. Steps 1, 5, 6 and 7 index
                // arrays with it, so at least one unseated player is required.
                currentIndex = -1;
                // pick the first free seat
                for (int i = 0; i < playerCount; ++i) {
                    if (GameCanvas.players[i].seated) continue;
                    currentIndex = i;
                    break;
                }
                ++stepIndex;
                return;
            }
            case 1: {
                // The old avatar and the shared sprites are released before steps 3 to 9 build the
                // new ones.
                avatarSprites[currentIndex] = null;
                animations[currentIndex] = null;
                backSprite = null;
                break;
            }
            case 2: {
                for (int i = 0; i < 5; ++i) {
                    cardSprites[i] = null;
                }
                screen = null;
                backgroundImage = null;
                backgroundFont = null;
                headerFont = null;
                helpSprite = null;
                break;
            }
            case 3: {
                GameCanvas.loadResource("/3");
                helpSprite = new Sprite();
                helpSprite.loadFrames(GameCanvas.getResourceBytes(1), 0);
                break;
            }
            case 5: {
                avatarSprites[currentIndex] = new Sprite();
                break;
            }
            case 6: {
                avatarSprites[currentIndex].loadFrames(GameCanvas.getResourceBytes(avatarIds[GameCanvas.players[currentIndex].avatarIndex]), 0);
                break;
            }
            case 7: {
                animations[currentIndex] = new SpriteView(avatarSprites[currentIndex]);
                break;
            }
            case 8: {
                dealSprite = new Sprite();
                break;
            }
            case 9: {
                dealSprite.loadImage(GameCanvas.getResourceBytes(0), 0);
                break;
            }
            case 4: {
                break;
            }
            case 10: {
                GameCanvas.unloadResource();
                GameCanvas.setLabels(GameCanvas.loadString(0, 216), GameCanvas.loadString(0, 214));
                break;
            }
            // Any step past 10 ends loading: autoPlay is turned on and mode 1 is set.
            default: {
                autoPlay = true;
                GameCanvas.setGameMode(1);
                break;
            }
        }
        ++stepIndex;
    }

    /**
     * Advances cardIndex by 5 per call. While closed, it stops at 88, sets phase 5 and opens.
     * While open, it keeps stepping until it reaches 176, then sets mode 4 and closes. From 88 it
     * takes 18 steps to reach 178, and the next call closes the panel.
     */
    private static void stepPanel() {
        if (panelOpen) {
            if (cardIndex >= 176) {
                GameCanvas.setGameMode(4);
                panelOpen = false;
            } else {
                cardIndex += 5;
            }
            return;
        }
        if (cardIndex >= 88) {
            cardIndex = 88;
            GameCanvas.setPhase(5);
            panelOpen = true;
        } else if (cardIndex < 88) {
            cardIndex += 5;
        }
    }

    /**
     * Every 2500 ms the player at activeIndex is revealed and the turn passes to the next seated,
     * unrevealed player after it, skipping currentPlayer2. Only higher indices up to 4 are
     * scanned, so players needs at least five entries. When none is left, activeIndex becomes -1,
     * mode 1 is set, and in phase 2 saveCareerRecord runs.
     */
    private static void advanceTurn() {
        if (System.currentTimeMillis() - lastTimeMillis >= 2500L) {
            GameCanvas.players[activeIndex].revealed = true;
            inMenu = true;
            for (int i = activeIndex + 1; i < 5; ++i) {
                if (!GameCanvas.players[i].seated || GameCanvas.players[i].revealed || i == currentPlayer2) continue;
                activeIndex = i;
                lastTimeMillis = System.currentTimeMillis();
                needsRedraw2 = true;
                return;
            }
            activeIndex = -1;
            lastTimeMillis = 0L;
            GameCanvas.setGameMode(1);
            if (phase == 2) {
                GameCanvas.saveCareerRecord();
            }
        }
    }

    private static void evaluateAction(int stage) {
        Player player = players[activePlayer];
        int elapsed = elapsedTotal;
        int handTotal = maxHandTotal();
        // clickCount grows each time the previous action was 5, before it is passed to
        // chooseAction.
        if (lastAction == 5) {
            ++clickCount;
        }
        if (stage == 1) {
            // firstSlot's amount is baseScore minus bonusBase, homeSlot's is baseScore minus
            // bonusPoints, and everyone else's is the full baseScore. bonus is then added for all.
            // Example: baseScore 20, bonusPoints 10 and bonus 0 give homeSlot 10.
            int amount = activePlayer == firstSlot ? baseScore - bonusBase : (activePlayer == homeSlot ? baseScore - bonusPoints : baseScore);
            amount += bonus;
            boolean modeTwo = inputMode == 2;
            boolean modeFour = inputMode == 4;
            boolean isCurrent = activePlayer == currentPlayer;
            boolean isFirst = activePlayer == firstSlot;
            action = player.chooseAction(elapsed, handTotal, amount, modeTwo, modeFour, (short) mode, isCurrent, clickCount, isFirst);
            return;
        }
        int amount = baseScore;
        // With baseScore 0, the amount falls back to bonusPoints in mode 2 and to twice that
        // otherwise. Example: bonusPoints 10 in mode 1 gives 20.
        if (amount == 0) {
            amount = mode == 2 ? bonusPoints : bonusPoints * 2;
        }
        if (inputMode == 3) {
            amount += bonus;
        }
        boolean modeOneOrTwo = inputMode == 2 || inputMode == 1;
        boolean modeFour = inputMode == 4;
        boolean isCurrent = activePlayer == currentPlayer;
        action = player.chooseAction(elapsed, handTotal, amount, modeOneOrTwo, modeFour, (short) mode, isCurrent, clickCount, false);
    }

    /**
     * Draws a 6 by 5 pixel triangle with a one-pixel edge column. The edge is on the left when
     * direction is 1 and on the right otherwise. The clip is pushed and popped around the drawing,
     * so nothing lands outside that box.
     */
    private static void drawIcon(int x, int y, int direction, int fillColor, int edgeColor) {
        GameCanvas.pushClip();
        GameCanvas.setClipBounds(x, y, 6, 5);
        if (direction == 1) {
            GameCanvas.fillRectColor(x + 1, y, 4, 1, fillColor);
            GameCanvas.fillRectColor(x + 1, y + 1, 3, 1, fillColor);
            GameCanvas.fillRectColor(x + 1, y + 2, 2, 1, fillColor);
            // The current color is saved and restored, so the caller's color survives the direct
            // Graphics calls.
            int color = GameCanvas.graphics.getColor();
            GameCanvas.graphics.setColor(fillColor);
            GameCanvas.graphics.fillRect(x + 1, y + 3, 1, 1);
            GameCanvas.graphics.setColor(edgeColor);
            GameCanvas.graphics.drawLine(x + 5, y, x + 1, y + 4);
            GameCanvas.graphics.drawLine(x + 1, y + 4, x + 1, y + 4);
            GameCanvas.graphics.setColor(color);
            GameCanvas.fillRectColor(x, y, 1, 5, edgeColor);
        } else {
            GameCanvas.fillRectColor(x + 1, y, 4, 1, fillColor);
            GameCanvas.fillRectColor(x + 2, y + 1, 3, 1, fillColor);
            GameCanvas.fillRectColor(x + 3, y + 2, 2, 1, fillColor);
            int color = GameCanvas.graphics.getColor();
            GameCanvas.graphics.setColor(fillColor);
            GameCanvas.graphics.fillRect(x + 4, y + 3, 1, 1);
            GameCanvas.graphics.setColor(edgeColor);
            GameCanvas.graphics.drawLine(x, y, x + 4, y + 4);
            GameCanvas.graphics.drawLine(x + 4, y + 4, x + 4, y + 4);
            GameCanvas.graphics.setColor(color);
            GameCanvas.fillRectColor(x + 5, y, 1, 5, edgeColor);
        }
        GameCanvas.popClip();
    }

    /**
     * Drops every image and sprite reference, and with clearHands also calls removeHand for all
     * five slots. System.gc runs only after the references are cleared, so the dropped objects can
     * be reclaimed.
     */
    private static void releaseResources(boolean clearHands) {
        GameCanvas.backgroundFont = null;
        GameCanvas.headerFont = null;
        GameCanvas.screen = null;
        backgroundImage = null;
        GameCanvas.helpSprite = null;
        for (int i = 0; i < 5; ++i) {
            cardSprites[i] = null;
            if (!clearHands) continue;
            GameCanvas.removeHand(i);
        }
        activeCard = null;
        for (int i = 0; i < 4; ++i) {
            animations[i] = null;
            avatarSprites[i] = null;
            GameCanvas.avatarImages[i] = null;
            bodySprites[i] = null;
        }
        dealSprite = null;
        backSprite = null;
        System.gc();
    }

    /**
     * Returns the stronger of two ranked hands, or null when they tie. Hand type decides first,
     * then slot 0, then per type: slots 2 to 4 for type 2, slots 2 and 4 for type 3, 3 and 4 for
     * type 4, 3 for type 7, 4 for type 8, and slots 1 to 4 for the rest.
     */
    private static HandEntry pickBetterHand(HandEntry first, HandEntry second) {
        if (first.handType > second.handType) {
            return first;
        }
        if (first.handType < second.handType) {
            return second;
        }
        if (first.ranks[0] > second.ranks[0]) {
            return first;
        }
        if (first.ranks[0] < second.ranks[0]) {
            return second;
        }
        switch (first.handType) {
            case 2: {
                if (first.ranks[2] > second.ranks[2]) {
                    return first;
                }
                if (first.ranks[2] < second.ranks[2]) {
                    return second;
                }
                if (first.ranks[3] > second.ranks[3]) {
                    return first;
                }
                if (first.ranks[3] < second.ranks[3]) {
                    return second;
                }
                if (first.ranks[4] > second.ranks[4]) {
                    return first;
                }
                if (first.ranks[4] < second.ranks[4]) {
                    return second;
                }
                return null;
            }
            case 3: {
                if (first.ranks[2] > second.ranks[2]) {
                    return first;
                }
                if (first.ranks[2] < second.ranks[2]) {
                    return second;
                }
                if (first.ranks[4] > second.ranks[4]) {
                    return first;
                }
                if (first.ranks[4] < second.ranks[4]) {
                    return second;
                }
                return null;
            }
            case 4: {
                if (first.ranks[3] > second.ranks[3]) {
                    return first;
                }
                if (first.ranks[3] < second.ranks[3]) {
                    return second;
                }
                if (first.ranks[4] > second.ranks[4]) {
                    return first;
                }
                if (first.ranks[4] < second.ranks[4]) {
                    return second;
                }
                return null;
            }
            case 7: {
                if (first.ranks[3] > second.ranks[3]) {
                    return first;
                }
                if (first.ranks[3] < second.ranks[3]) {
                    return second;
                }
                return null;
            }
            case 8: {
                if (first.ranks[4] > second.ranks[4]) {
                    return first;
                }
                if (first.ranks[4] < second.ranks[4]) {
                    return second;
                }
                return null;
            }
            case 1:
            case 5:
            case 6:
            case 9: {
                for (byte i = 1; i < 5; i = (byte)(i + 1)) {
                    if (first.ranks[i] > second.ranks[i]) {
                        return first;
                    }
                    if (first.ranks[i] >= second.ranks[i]) continue;
                    return second;
                }
                return null;
            }
        }
        return null;
    }

    // Tries hand categories from straight flush (9) down to high card (1).
    static short rankHand(short[] suitMasks, int[] rankedCards, short[] cardSuits, byte[] suitCounts) {
        // Each pass runs one state, and a state that finds nothing drops to a lower one in the
        // order 9, 8, 7, 3, 2, 1. Six passes are therefore enough to reach high card, and the
        // first result other than -1 ends the search.
        int state = 9;
        short result = -1;
        int pairMask;
        // Each term ANDs two suits, so pairMask holds every rank present in at least two suits.
        // topPair is its highest rank, or -1 when nothing pairs.
        int topPair = GameCanvas.highestSetBit(pairMask = suitMasks[1] & suitMasks[0] | suitMasks[1] & suitMasks[3] | suitMasks[1] & suitMasks[2] | suitMasks[0] & suitMasks[3] | suitMasks[0] & suitMasks[2]
                | suitMasks[3] & suitMasks[2]);
        // The detection helpers report through these static fields, so they are cleared before
        // each hand is ranked.
        GameCanvas.maxRank = 0;
        GameCanvas.highBit = 0;
        GameCanvas.bestIndex = 0;
        for (int step = 0; step < 6; ++step) {
            switch (state) {
                case 1: {
                    result = 1;
                    int count = 0;
                    // High card takes the five highest ranks present. Where a rank sits in several
                    // suits, suit 1 is preferred, then 0, 3 and 2.
                    for (int rank = 12; rank >= 0 && count < 5; --rank) {
                        if (((suitMasks[1] >> rank) & 0x1) == 1) {
                            rankedCards[count] = rank;
                            cardSuits[count++] = 1;
                        } else if (((suitMasks[0] >> rank) & 0x1) == 1) {
                            rankedCards[count] = rank;
                            cardSuits[count++] = 0;
                        } else if (((suitMasks[3] >> rank) & 0x1) == 1) {
                            rankedCards[count] = rank;
                            cardSuits[count++] = 3;
                        } else if (((suitMasks[2] >> rank) & 0x1) == 1) {
                            rankedCards[count] = rank;
                            cardSuits[count++] = 2;
                        }
                    }
                    break;
                }
                case 2: {
                    if (topPair != -1) {
                        if ((result = GameCanvas.planSecondSplit(suitMasks, rankedCards, cardSuits, pairMask, topPair)) == -1) {
                            state = 1;
                        }
                        break;
                    }
                    state = 1;
                    break;
                }
                case 3: {
                    if (topPair != -1) {
                        if ((result = GameCanvas.planFirstSplit(suitMasks, rankedCards, cardSuits, pairMask, topPair)) == -1) {
                            state = 2;
                        }
                        break;
                    }
                    state = 2;
                    break;
                }
                case 7: {
                    if ((result = GameCanvas.detectThreeOfKind(suitMasks, rankedCards, cardSuits, pairMask)) == -1) {
                        state = 3;
                    }
                    break;
                }
                case 8: {
                    if (topPair != -1) {
                        if ((result = GameCanvas.detectFourOfKind(suitMasks, rankedCards, cardSuits)) == -1) {
                            state = 7;
                        }
                        break;
                    }
                    state = 7;
                    break;
                }
                case 9: {
                    // Straight flush, flush and straight are tested before quads and full house. A
                    // result of 9 returns at once, 6 and 5 fill the five cards here, and anything
                    // else moves on to state 8.
                    if ((result = GameCanvas.detectHighRank(suitMasks, rankedCards, cardSuits, suitCounts)) != 9) {
                        if (result == 6) {
                            GameCanvas.bestIndex = GameCanvas.highBit;
                            rankedCards[0] = GameCanvas.highBit;
                            cardSuits[0] = GameCanvas.highestSuit;
                            // The flush's top card is already in slot 0, so the next four highest
                            // ranks of the same suit are taken off the mask one at a time.
                            int mask = suitMasks[GameCanvas.highestSuit] & ~(1 << GameCanvas.highBit);
                            for (int i = 1; i < 5; ++i) {
                                rankedCards[i] = GameCanvas.highestSetBit(mask);
                                cardSuits[i] = GameCanvas.highestSuit;
                                mask &= ~(1 << rankedCards[i]);
                            }
                            break;
                        }
                        if (result == 5) {
                            GameCanvas.bestIndex = GameCanvas.maxRank;
                            rankedCards[0] = GameCanvas.maxRank;
                            rankedCards[1] = GameCanvas.maxRank - 1;
                            rankedCards[2] = GameCanvas.maxRank - 2;
                            rankedCards[3] = GameCanvas.maxRank - 3;
                            // maxRank 3 marks the ace-low straight, where the ace (rank 12) goes
                            // last. The ranks then read 3, 2, 1, 0, 12, so slot 0 holds 3 rather
                            // than the ace.
                            if (GameCanvas.maxRank == 3) {
                                rankedCards[4] = 12;
                            } else {
                                rankedCards[4] = GameCanvas.maxRank - 4;
                            }
                            cardSuits[0] = GameCanvas.firstSuitWith(suitMasks, GameCanvas.maxRank);
                            cardSuits[1] = GameCanvas.firstSuitWith(suitMasks, GameCanvas.maxRank - 1);
                            cardSuits[2] = GameCanvas.firstSuitWith(suitMasks, GameCanvas.maxRank - 2);
                            cardSuits[3] = GameCanvas.firstSuitWith(suitMasks, GameCanvas.maxRank - 3);
                            if (GameCanvas.maxRank == 3) {
                                cardSuits[4] = GameCanvas.firstSuitWith(suitMasks, 12);
                                break;
                            }
                            cardSuits[4] = GameCanvas.firstSuitWith(suitMasks, GameCanvas.maxRank - 4);
                            break;
                        }
                        state = 8;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    /**
     * Compares two rank arrays, checking slot 0 and then the slots listed for the given type. The
     * type itself is not compared, so both arrays must belong to hands of that type.
     */
    static short compareKickers(int[] ranks, int[] otherRanks, int handType) {
        switch (handType) {
            case 2: {
                // -1 marks ranks as ahead at this slot and 1 marks otherRanks; 0 means no checked
                // slot differed.
                if (ranks[0] > otherRanks[0]) {
                    return -1;
                }
                if (ranks[0] < otherRanks[0]) {
                    return 1;
                }
                if (ranks[2] > otherRanks[2]) {
                    return -1;
                }
                if (ranks[2] < otherRanks[2]) {
                    return 1;
                }
                if (ranks[3] > otherRanks[3]) {
                    return -1;
                }
                if (ranks[3] < otherRanks[3]) {
                    return 1;
                }
                if (ranks[4] < otherRanks[4]) {
                    return -1;
                }
                if (ranks[4] > otherRanks[4]) {
                    return 1;
                }
                return 0;
            }
            case 3: {
                if (ranks[0] > otherRanks[0]) {
                    return -1;
                }
                if (ranks[0] < otherRanks[0]) {
                    return 1;
                }
                if (ranks[2] > otherRanks[2]) {
                    return -1;
                }
                if (ranks[2] < otherRanks[2]) {
                    return 1;
                }
                if (ranks[4] > otherRanks[4]) {
                    return -1;
                }
                if (ranks[4] < otherRanks[4]) {
                    return 1;
                }
                return 0;
            }
            case 4: {
                if (ranks[0] > otherRanks[0]) {
                    return -1;
                }
                if (ranks[0] < otherRanks[0]) {
                    return 1;
                }
                if (ranks[3] > otherRanks[3]) {
                    return -1;
                }
                if (ranks[3] < otherRanks[3]) {
                    return 1;
                }
                if (ranks[4] > otherRanks[4]) {
                    return -1;
                }
                if (ranks[4] < otherRanks[4]) {
                    return 1;
                }
                return 0;
            }
            case 7: {
                if (ranks[0] > otherRanks[0]) {
                    return -1;
                }
                if (ranks[0] < otherRanks[0]) {
                    return 1;
                }
                if (ranks[3] > otherRanks[3]) {
                    return -1;
                }
                if (ranks[3] < otherRanks[3]) {
                    return 1;
                }
                return 0;
            }
            case 8: {
                if (ranks[0] > otherRanks[0]) {
                    return -1;
                }
                if (ranks[0] < otherRanks[0]) {
                    return 1;
                }
                if (ranks[4] > otherRanks[4]) {
                    return -1;
                }
                if (ranks[4] < otherRanks[4]) {
                    return 1;
                }
                return 0;
            }
            case 1:
            case 5:
            case 6:
            case 9: {
                for (int i = 0; i < 5; ++i) {
                    if (ranks[i] > otherRanks[i]) {
                        return -1;
                    }
                    if (ranks[i] >= otherRanks[i]) continue;
                    return 1;
                }
                return 0;
            }
        }
        return 0;
    }

    // Returns 9 for a straight flush, 6 for a flush, 5 for a straight, -1 for none.
    private static short detectHighRank(short[] suitMasks, int[] rankedCards, short[] cardSuits, byte[] suitCounts) {
        // isStraight must run first because it sets combinedMask and maxRank. findFlushSuit sets
        // highestSuit; all three are read below.
        boolean straight = GameCanvas.isStraight(suitMasks);
        boolean flush = GameCanvas.findFlushSuit(suitMasks, suitCounts);
        if (straight && flush) {
            // flushMask keeps only the flush suit's ranks, so a straight counts as a straight
            // flush only when all five of its ranks sit in that suit.
            int flushMask = combinedMask & suitMasks[highestSuit];
            // Windows are tried from the highest straight downward, so the first full five-bit run
            // found is the best straight flush.
            for (int top = maxRank; top >= 3; --top) {
                if ((flushMask >> top - 4 & 0x1F) == 0x1F) {
                    bestIndex = top;
                    for (int i = 0; i < 5; ++i) {
                        rankedCards[i] = bestIndex - i;
                        cardSuits[i] = GameCanvas.firstSuitWith(suitMasks, rankedCards[i]);
                    }
                    return 9;
                }
            }
            // ace-low straight flush: A, 2, 3, 4, 5
            if ((flushMask & 0x100F) == 4111) {
                bestIndex = 3;
                rankedCards[0] = 3;
                cardSuits[0] = GameCanvas.firstSuitWith(suitMasks, rankedCards[0]);
                rankedCards[1] = 2;
                cardSuits[1] = GameCanvas.firstSuitWith(suitMasks, rankedCards[1]);
                rankedCards[2] = 1;
                cardSuits[2] = GameCanvas.firstSuitWith(suitMasks, rankedCards[2]);
                rankedCards[3] = 0;
                cardSuits[3] = GameCanvas.firstSuitWith(suitMasks, rankedCards[3]);
                rankedCards[4] = 12;
                cardSuits[4] = GameCanvas.firstSuitWith(suitMasks, rankedCards[4]);
                return 9;
            }
            if (flush) {
                return 6;
            }
            if (straight) {
                return 5;
            }
            return 0;
        }
        if (flush) {
            return 6;
        }
        if (straight) {
            return 5;
        }
        return -1;
    }

    private static short detectFourOfKind(short[] suitMasks, int[] rankedCards, short[] cardSuits) {
        // A rank set in all four suit masks is four of a kind. The kicker is the highest remaining
        // rank in any suit.
        int quadMask = suitMasks[0] & suitMasks[1] & suitMasks[2] & suitMasks[3];
        if (quadMask != 0) {
            int rank = GameCanvas.highestSetBit(quadMask);
            rankedCards[0] = rank;
            rankedCards[1] = rank;
            rankedCards[2] = rank;
            rankedCards[3] = rank;
            cardSuits[0] = 0;
            cardSuits[1] = 1;
            cardSuits[2] = 2;
            cardSuits[3] = 3;
            rankedCards[4] = GameCanvas.highestSetBit((suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3]) & ~(1 << rank));
            cardSuits[4] = GameCanvas.firstSuitWith(suitMasks, rankedCards[4]);
            return 8;
        }
        return -1;
    }

    private static short detectThreeOfKind(short[] suitMasks, int[] rankedCards, short[] cardSuits, int pairMask) {
        if (GameCanvas.findCommonRank(suitMasks)) {
            // Any other rank held in at least two suits, a second trips included, makes a full
            // house. The highest such rank becomes the pair.
            int otherPairs = pairMask & ~(1 << GameCanvas.highScore);
            if (otherPairs != 0) {
                int pairRank = GameCanvas.highestSetBit(otherPairs);
                rankedCards[0] = GameCanvas.highScore;
                rankedCards[1] = GameCanvas.highScore;
                rankedCards[2] = GameCanvas.highScore;
                rankedCards[3] = pairRank;
                rankedCards[4] = pairRank;
                // The trips take three suits that hold highScore. The first suit found lacking it,
                // in the order 1, 0, 3, is left out; otherwise suit 2 is left out.
                if ((suitMasks[1] & 1 << GameCanvas.highScore) == 0) {
                    cardSuits[0] = 0;
                    cardSuits[1] = 3;
                    cardSuits[2] = 2;
                } else if ((suitMasks[0] & 1 << GameCanvas.highScore) == 0) {
                    cardSuits[0] = 1;
                    cardSuits[1] = 3;
                    cardSuits[2] = 2;
                } else if ((suitMasks[3] & 1 << GameCanvas.highScore) == 0) {
                    cardSuits[0] = 0;
                    cardSuits[1] = 1;
                    cardSuits[2] = 2;
                } else {
                    cardSuits[0] = 0;
                    cardSuits[1] = 3;
                    cardSuits[2] = 1;
                }
                // The pair takes the first two suits, in order 0 to 3, that hold pairRank, filling
                // slots 3 and 4.
                int slot = 3;
                for (short suit = 0; suit < 4; ++suit) {
                    if ((suitMasks[suit] & 1 << pairRank) != 0) {
                        cardSuits[slot] = suit;
                        ++slot;
                    }
                    if (slot != 5) continue;
                    break;
                }
                return 7;
            }
            rankedCards[0] = GameCanvas.highScore;
            rankedCards[1] = GameCanvas.highScore;
            rankedCards[2] = GameCanvas.highScore;
            // With no second pair, the two highest other ranks become the kickers.
            int kickers = (suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3]) & ~(1 << GameCanvas.highScore);
            rankedCards[3] = GameCanvas.highestSetBit(kickers);
            rankedCards[4] = GameCanvas.highestSetBit(kickers & ~(1 << rankedCards[3]));
            if ((suitMasks[1] & 1 << GameCanvas.highScore) == 0) {
                cardSuits[0] = 0;
                cardSuits[1] = 3;
                cardSuits[2] = 2;
            } else if ((suitMasks[0] & 1 << GameCanvas.highScore) == 0) {
                cardSuits[0] = 1;
                cardSuits[1] = 3;
                cardSuits[2] = 2;
            } else if ((suitMasks[3] & 1 << GameCanvas.highScore) == 0) {
                cardSuits[0] = 0;
                cardSuits[1] = 1;
                cardSuits[2] = 2;
            } else {
                cardSuits[0] = 0;
                cardSuits[1] = 3;
                cardSuits[2] = 1;
            }
            cardSuits[3] = GameCanvas.firstSuitWith(suitMasks, rankedCards[3]);
            cardSuits[4] = GameCanvas.firstSuitWith(suitMasks, rankedCards[4]);
            return 4;
        }
        return -1;
    }

    private static boolean findFlushSuit(short[] suitMasks, byte[] suitCounts) {
        // The first suit with at least five cards is taken as the flush suit. highBit is set to
        // its highest rank found while scanning from 13 down to 6.
        for (int suit = 0; suit < 4; ++suit) {
            if (suitCounts[suit] < 5) continue;
            GameCanvas.highestSuit = (short) suit;
            for (int rank = 13; rank > 5; rank--) {
                if (((suitMasks[GameCanvas.highestSuit] >> rank) & 0x1) != 1) continue;
                GameCanvas.highBit = rank;
                break;
            }
            return true;
        }
        return false;
    }

    private static boolean isStraight(short[] suitMasks) {
        combinedMask = (short) (suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3]);
        // Five-rank windows are tested from the top (i = 8, ranks 8 to 12) downward, and maxRank
        // is the top rank of the first full window. Example: with ranks 4 to 8 held, i = 4 matches
        // and maxRank = 8.
        for (int i = 8; i >= 0; --i) {
            if (((combinedMask >> i) & 0x1F) != 0x1F) continue;
            maxRank = i + 4;
            return true;
        }
        // ace-low straight: A, 2, 3, 4, 5
        if ((combinedMask & 0x100F) == 4111) {
            maxRank = 3;
            return true;
        }
        return false;
    }

    private static boolean findCommonRank(short[] suitMasks) {
        // Each term ANDs three of the four suits, so a bit survives when that rank is held in at
        // least three suits. highScore receives the highest such rank.
        int tripsMask = suitMasks[1] & suitMasks[0] & suitMasks[3] | suitMasks[1] & suitMasks[3] & suitMasks[2] | suitMasks[1] & suitMasks[0] & suitMasks[2] | suitMasks[0] & suitMasks[3] & suitMasks[2];
        if (tripsMask != 0) {
            GameCanvas.highScore = GameCanvas.highestSetBit(tripsMask);
            return true;
        }
        return false;
    }
}
