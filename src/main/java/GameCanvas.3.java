import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    static long lastActivityTime = 0L;
    boolean needsRedraw;
    static boolean started = false;
    static boolean paused2 = false;
    static final int[][] keypadPositions = {
        {40, 150},
        {40, 182},
        {21, 166},
        {59, 166}
    };
    public static Display display;
    static String currentText = null;
    static int delayCounter = 0;
    static boolean inputLocked = false;
    static int dealerIndex = 0;
    public static boolean finished2 = false;
    public static boolean hardMode;
    static boolean inMenu = false;
    // Düwmäniň soňky basylan kody
    static int lastInput;
    static boolean ready;
    static boolean levelComplete;
    static boolean busy;
    static Image backgroundImage;
    static int lastKey;
    public static Random random = new Random();
    public static int currentPlayer2;
    public static Graphics graphics;
    static int keyMask = 0;
    static int keyState = 0;
    static int actionCount = 0;
    static int frameCounter = 0;
    static String resourceName;
    static int cursorX;
    /**
     * Only slot 0 exists, and loadString returns "" for any other slot.
     */
    static byte[][] layerData = new byte[1][];
    static short[][] layerTables = new short[1][];
    /**
     * Ten saved clips in the currentClip layout. roundNumber indexes the top one.
     */
    static int[][] clipStack = new int[10][6];
    static int roundNumber;
    /**
     * Clip layout: 0 is x, 1 is y, 2 is the right edge, 3 is the bottom edge, 4 is width and 5 is
     * height.
     */
    static int[] currentClip = new int[6];
    public static boolean needsRedraw2;
    public static Player gameState;
    public static boolean autoPlay;
    public static int phase;
    public static int phase2;
    public static int betAmount2;
    public static int menuState;
    public static int nextScreen;
    static int level;
    static int[] sliceSizes = new int[3];
    static int currentIndex;
    static boolean finishedRound;
    static boolean flagB;
    static boolean clutchEngaged;
    static boolean blinkToggle;
    static boolean flagD;
    static boolean bustFlag;
    static boolean flagF;
    static long elapsedTime;
    static int betAmount;
    static boolean bonusPending;
    static boolean bidding;
    static int sceneIndex;
    static int activePlayer;
    static int betPlayer;
    static int firstFinisher;
    static int action;
    static int bidStep;
    static int blinkPhase;
    static boolean blinkUp;
    static int tickCount;
    static Sprite headerFont;
    static Sprite backgroundFont;
    static Sprite gameSprite = null;
    static Sprite dealSprite;
    static Sprite backSprite;
    static Sprite cardBack = null;
    static Sprite cardFront = null;
    static Sprite badgeSprite = null;
    static Sprite markerSprite = null;
    static Sprite helpSprite;
    static Sprite[] cardSprites = new Sprite[5];
    static SpriteView activeCard;
    static int cardIndex;
    static Sprite[] avatarSprites = new Sprite[4];
    static Image[] avatarImages = new Image[4];
    static Sprite[] bodySprites = new Sprite[4];
    static SpriteView[] animations = new SpriteView[4];
    static short[] chanceLimit = new short[4];
    static boolean[] cardRevealed = new boolean[4];
    static short roundScore;
    static boolean canceled;
    static boolean flagI;
    static int activeIndex;
    static long lastTimeMillis;
    static int pendingRoundPhase;
    static int frameCount;
    static int[] inputBuffer = new int[4];
    int lastCard = -1;
    static int animCounter = -1;
    static int pendingAction;
    static int[] cardValues = new int[5];
    static byte playerCount;
    static int elapsedTotal;
    static int hintX;
    static Player[] players;
    String[] textLines = new String[13];
    static final int[] carImageIds;
    static final int[] carSoundIds;
    static final int[] cardCounts;
    static final int[][] choiceTable;
    static final int[] avatarIds;
    static final int[] pileIds;
    static final int[] cardIds;
    static final int[] carCounts;
    static final int[] playerOrder;
    static final int[] partnerOrder;
    static final int[][] choiceMatrix;
    static final int[] carIndexMap;
    static final int[] bidLimits;
    static final int[] splitDivisors;
    static final int[] finishOrder;
    static final int baseValue;
    static final int[][] combos;
    static boolean fastMode;

    /**
     * Builds the line index for one text slot. Every zero byte ends a string, and the table
     * records the offset just after each zero. Bytes after the last zero get no entry and cannot
     * be loaded.
     */
    private static void indexLines(int slot) {
        int count = 0;
        for (int j = 0; j < layerData[slot].length; j++) {
            if (layerData[slot][j] == 0) {
                ++count;
            }
        }
        layerTables[slot] = new short[count];
        int k = 0;
        for (int m = 0; m < layerData[slot].length; m++) {
            if (layerData[slot][m] == 0) {
                layerTables[slot][k++] = (short) (m + 1);
            }
        }
    }

    private static String loadString(int slot, int line) {
        // A bad slot, missing data or a line out of range yields an empty string.
        if (slot < 0 || slot >= 1 || layerData[slot] == null) {
            return "";
        }
        if (line < 0 || line >= layerTables[slot].length) {
            return "";
        }
        // Offsets are stored as shorts, so the 0xFFFF mask reads them unsigned and keeps offsets
        // above 32767 usable.
        int start = line == 0 ? 0 : layerTables[slot][line - 1] & 0xFFFF;
        // Length leaves out the zero terminator. With bytes "ab\0c\0" the table is {3, 5}, so line
        // 1 starts at 3 and has length 5 - 3 - 1 = 1, giving "c".
        int length = (layerTables[slot][line] & 0xFFFF) - start - 1;
        // Two zero bytes in a row give a length of 0.
        if (length == 0) {
            return "";
        }
        // From line 267 on, newlines become spaces and the text passes through abbreviateScore
        // with 28 for lines 276 to 280 and 30 otherwise.
        if (line >= 236 + 31) {
            String text;
            String shortened;

            shortened = abbreviateScore(
                    (text = new String(layerData[slot], start, length)).replace('\n', ' '),
                    (line >= 236 + 31 + 9 && line <= 236 + 31 + 13) ? 28 : 30
            );
            return shortened;
        }
        return new String(layerData[slot], start, length);
    }

    // Kesiş meýdanyny stege goşýar
    private static void pushClip() {
        // At depth 9 all ten slots are used, so the depth is lowered first and the write index
        // stays at 9 or below.
        if (roundNumber == 9) {
            for (int i = 0; i < 9; i++) {
                System.arraycopy(clipStack[i], 0, clipStack[i + 1], 0, 6);
            }
            roundNumber--;
        }
        // roundNumber is the index of the top saved clip, so a push writes at roundNumber + 1.
        System.arraycopy(currentClip, 0, clipStack[(roundNumber + 1)], 0, 6);
        roundNumber++;
    }

    private static void popClip() {
        // A negative depth means nothing is saved, and the clip is left unchanged.
        if (roundNumber < 0) {
            return;
        }
        System.arraycopy(clipStack[roundNumber], 0, currentClip, 0, 6);
        roundNumber--;
        // Uses x, y, width and height, which are indices 0, 1, 4 and 5 of the saved layout.
        graphics.setClip(currentClip[0], currentClip[1], currentClip[4],
                currentClip[5]);
    }

    /**
     * Clamps a clip rectangle to the 176 by 206 screen and records it in currentClip. An
     * off-screen or empty rectangle zeroes currentClip and leaves the graphics clip untouched.
     */
    private static void setClipBounds(int x, int y, int width, int height) {
        if (x >= 176 || y >= 206) {
            for (int index = 0; index < currentClip.length; index++) {
                currentClip[index] = 0;
            }
            return;
        }
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x + width > 176) {
            // Example: x 150 with width 40 becomes width 26.
            width = 176 - x;
        }
        if (y + height > 206) {
            height = 206 - y;
        }
        if (width <= 0 || height <= 0) {
            for (int index = 0; index < currentClip.length; index++) {
                currentClip[index] = 0;
            }
            return;
        }
        currentClip[4] = width;
        currentClip[5] = height;
        currentClip[0] = x;
        currentClip[1] = y;
        currentClip[2] = x + width;
        currentClip[3] = y + height;
        graphics.setClip(x, y, width, height);
    }

    private static void fillRectColor(int x, int y, int width, int height, int color) {
        // Soňky reňk saklanylýar, soňra gaýtarylýar
        int savedColor = graphics.getColor();
        // Boş bolsa (-1) soňky reňki saýlamak
        if (color == -1) {
            color = savedColor;
        }
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(savedColor);

    }

    private static void drawFramedRect(int x, int y, int width, int height,
            int fillColor, int borderColor) {
        // Soňky reňk saklanylýar.
        int savedColor = graphics.getColor();
        if (fillColor == -1) {
            fillColor = savedColor;
        }
        // The clip is grown by one pixel on each side so the border fits. It is not restored on
        // return, so afterward it differs from currentClip.
        graphics.setClip(x - 1, y - 1, width + 2, height + 2);
        graphics.setColor(fillColor);
        // The fill starts one pixel in from the left. The single-pixel lines below trim the square
        // corners.
        graphics.fillRect(x + 1, y, width - 1, height);
        if (borderColor == -1) {
            borderColor = fillColor;
        }
        graphics.setColor(borderColor);
        graphics.drawLine(x + 1, y, x + width, y); // 1
        graphics.drawLine(x + 1, y + 1, x + 1, y + 1); // 2
        graphics.drawLine(x, y + 1, x + 1, y + 1); // 3
        graphics.drawLine(x + width - 1, y + 1, x + width, y + 1); // 4
        graphics.drawLine(x + 1, y + height, x + width, y + height); // 5
        graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + 1); // 6
        graphics.drawLine(x, y + height - 1, x + 1, y + height - 1); // 7
        graphics.drawLine(x + width - 1, y + height - 1, x + width, y
                + height - 1); // 8
        graphics.drawLine(x, y + 1, x, y + height - 1); // 9
        graphics.drawLine(x + width, y + 1, x + width, y + height - 1); // 10
        graphics.setColor(savedColor);
    }

    private static void drawCardSlot(int mode, int x, int y) {

        int backgroundColor = 0,
                shineColor = 0,
                kind = 0;

        // Modes 0 and 1 are light, and 2 and 3 are dark. Even modes draw a 15-pixel slot with a
        // shine line, and odd modes draw a 27-pixel slot outlined on both sides. Any other mode
        // keeps kind 0 and colour 0, so it is drawn black.
        switch (mode) {
            case 0:
                backgroundColor = 0xDDDDDD;
                shineColor = 0xAAAAAA;
                kind = 0;
                break;
            case 1:
                backgroundColor = 0xDDDDDD;
                kind = 1;
                break;
            case 2:
                backgroundColor = 0x778888;
                shineColor = 0x666666;
                kind = 0;
                break;
            case 3:
                backgroundColor = 0x778888;
                kind = 1;
                break;
        }

        switch (kind) {
            case 0:
                graphics.setColor(backgroundColor);
                graphics.fillRoundRect(x + 1, y + 1, 14, 20, 3, 3);
                graphics.setColor(0x000000);
                // Vertical edges run down to y 206, the screen bottom, whatever y is.
                graphics.drawLine(x + 0, y + 2, x + 0, 206);
                graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
                graphics.drawLine(x + 2, y + 0, x + 15 - 1, y + 0);
                graphics.setColor(shineColor);
                graphics.drawLine(x + 15 - 2, y + 1, x + 15 - 2, y + 1);
                graphics.drawLine(x + 15 - 3, y + 2, x + 15 - 3, 206);
                return;
            case 1:
                graphics.setColor(backgroundColor);
                graphics.fillRoundRect(x + 1, y + 1, 26, 20, 3, 3);
                graphics.setColor(0x000000);
                graphics.drawLine(x + 0, y + 2, x + 0, 206);
                graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
                graphics.drawLine(x + 2, y + 0, x + 27 - 2, y + 0);
                graphics.drawLine(x + 27 - 1, y + 1, x + 27 - 1, y + 1);
                graphics.drawLine(x + 27, y + 2, x + 27, 206);
                return;
            default:
                break;
        }
    }

    // Ekran gara reňk bilen doldurylýar.
    private static void clearScreen() {
        // The clip is reset to the whole screen first, otherwise the fill would stop at the last
        // clip.
        setClipBounds(0, 0, 176, 206);
        graphics.setColor(0xFF000000);
        // -1 fills with the colour just set. setColor ignores the high byte of 0xFF000000, so the
        // fill is black.
        fillRectColor(0, 0, 176, 206, -1);
    }

    private static void enterScreen(int screen) {
        phase2 = screen;
        tickCount = 0;
        keyState = 0;
        needsRedraw2 = true;

        // Screen 3 leaves the key state for codes -203 and -202 as it is. Every other screen
        // updates the masks for both codes.
        if (screen != 3) {
            int mask = keyCodeToMask(-203);
            if ((keyMask & mask) != 0) {
                actionCount &= ~mask;
            } else {
                frameCounter |= mask;
            }
            mask = keyCodeToMask(-202);
            if ((keyMask & mask) != 0) {
                actionCount &= ~mask;
            } else {
                frameCounter |= mask;
            }
        }
        if (screen == 1) {
            releaseImages();
        }
        switch (screen) {
            case 2:
                if (menuState == 4 && (sceneIndex == 8
                        || sceneIndex == 5)) {

                    playMusic(loadString(0, 213), loadString(0, 214));
                    break;
                }
                playMusic(loadString(0, 216), loadString(0, 214));
                break;
            case 3:
                playMusic(loadString(0, 213), loadString(0, 212));
                break;
            case 5:
            case 6:
                playMusic(loadString(0, 216), loadString(0, 216));
                // Screens 5, 6 and 13 also reset elapsedTotal and hintX.
                elapsedTotal = 0;
                hintX = 0;
                break;
            case 7:
                playMusic(loadString(0, 216), loadString(0, 215));
                break;
            case 9:
                playMusic(loadString(0, 216), loadString(0, 212));
                break;
            case 10:
                playMusic(loadString(0, 216), loadString(0, 216));
                break;
            case 11:
                playMusic(loadString(0, 216), loadString(0, 215));
                break;
            case 13:
                playMusic(loadString(0, 216), loadString(0, 215));
                elapsedTotal = 0;
                hintX = 0;
                break;
            case 14:
            case 15:
                playMusic(loadString(0, 216), loadString(0, 122));
                break;
            default:
                break;
        }
    }

    private static void setGameMode(int mode) {
        nextScreen = mode;
        if (mode == 6) {
            currentText = null;
            delayCounter = 0;
            dealerIndex = 0;
            // Input is locked only for a human player who is still in the round and not bust.
            if (!autoPlay && !players[currentPlayer2].finished && !bustFlag && !inputLocked) {
                inputLocked = true;
            }
        } else if (mode == 3) {
            needsRedraw2 = false;
        }
        // tickCount resets on every mode change.
        tickCount = 0;
        if (mode == 5) {
            // Mode 5 records the time it was entered.
            lastActivityTime = System.currentTimeMillis();
            playMusic(loadString(0, 216), loadString(0, 214));
        }
    }

    private static void setPhase(int value) {
        pendingRoundPhase = value;
        frameCount = 0;
    }

    // Dört düwmeli gizlin kombinasiýany barlaýar
    private static boolean checkCombo() {
        // A -1 input clears the buffer without matching.
        if (lastInput == -1) {
            for (int i = 0; i < 4; i++) {
                inputBuffer[i] = -1;
            }
            return false;
        }
        boolean handled = false;
        // Each input fills the first empty slot. The buffer is compared only once the fourth slot
        // is filled, and it is cleared after that comparison whether or not it matched.
        for (int slot = 0; slot < 4; slot++) {
            if (inputBuffer[slot] != -1) {
                continue;
            }
            inputBuffer[slot] = lastInput;
            if (slot == 3) {
                handled = false;
                for (int combo = 0; combo < 4; combo++) {
                    if (inputBuffer[0] != combos[combo][0]
                            || inputBuffer[1] != combos[combo][1]
                            || inputBuffer[2] != combos[combo][2]
                            || inputBuffer[3] != combos[combo][3]) {
                        continue;
                    }
                    switch (combo) {
                        case 0:
                            for (int i = 0; i < 4; i++) {
                                // Stacks of seats 0 to 3 move to the current player. Each amount
                                // is read by addStack before setStack zeroes it.
                                players[currentPlayer2].addStack(players[i].getStack());
                                players[i].setStack(0);
                            }
                            setGameMode(1);
                            handled = true;
                            break;
                        case 1:
                            for (int i = 0; i < 4; i++) {
                                players[i].finished = true;
                            }
                            setGameMode(5);
                            handled = true;
                            break;
                        case 2:
                            players[currentPlayer2].setStack(0);
                            setGameMode(1);
                            handled = true;
                            break;
                        case 3:
                            // This combo only toggles levelComplete, and unlike the other three it
                            // returns false.
                            levelComplete = !levelComplete;
                            if (!levelComplete) {
                                needsRedraw2 = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                for (int i = 0; i < 4; i++) {
                    inputBuffer[i] = -1;
                }
                return handled;
            }
            break;
        }
        return false;
    }

    private static void resetRound() {
        lastKey = 0;
        // With lastKey at 0, runStep starts again from the empty step.
        frameCount = 1;
        needsRedraw2 = true;
    }

    private static void loadMenuSprites() {
        if (backgroundFont == null) {
            backgroundFont = new Sprite();
            backgroundFont.load(getResourceBytes(12), 0);
            backgroundFont.finish();
        }
        if (headerFont == null) {
            headerFont = new Sprite();
            headerFont.flipped = true;
            headerFont.load(getResourceBytes(13), 0);
            headerFont.finish();
        }
    }

    // Ýüklemegiň indiki ädimini ýerine ýetirýär
    private void runStep() {
        Player added;
        int pick = 0;
        switch (lastKey) {
            case 0:
                break;
            case 1:
                resetGame();
                playMusic(loadString(0, 216), loadString(0, 216));
                bidding = false;
                bonusPending = false;
                bustFlag = false;
                inputLocked = false;
                flagF = false;
                activePlayer = 0;
                betPlayer = activePlayer;
                firstFinisher = -1;
                pendingAction = -1;
                flagB = false;
                lastCard = -1;
                action = 0;
                roundScore = 50;
                // Only the first playerCount - 1 entries are reset, and later slots keep their old
                // values.
                for (int i = 0; i < playerCount - 1; i++) {
                    chanceLimit[i] = 600;
                    cardRevealed[i] = false;
                }
                needsRedraw = false;
                clutchEngaged = false;
                blinkToggle = false;
                flagD = false;
                paused2 = false;
                cardIndex = 0;
                elapsedTime = 0L;
                betAmount = 0;
                bidStep = 0;
                canceled = false;
                flagI = false;
                blinkPhase = 0;
                blinkUp = true;
                activeIndex = -1;
                lastTimeMillis = 0L;
                levelComplete = false;
                for (int i = 0; i < 4; i++) {
                    inputBuffer[i] = -1;
                }
                break;
            case 2:
                for (int seat = 0; seat < 4; seat++) {
                    // Only empty seats are filled, so a seat already taken keeps its player.
                    if (players[seat] == null) {
                        if (phase != 2) {
                            if (autoPlay && seat == 0) {
                                pick = -1;
                                for (int i = 0; i < 7; i++) {
                                    if (gameState.unlocked[i] && !gameState.autoUsed[i]
                                            && i != 1 && i != 4) {
                                        gameState.autoUsed[i] = true;
                                        pick = i;
                                        break;
                                    }
                                }
                                if (pick == -1) {
                                    // Needs at least one unlocked index from 0 to 6 other than 1
                                    // and 4, otherwise this loop never ends.
                                    do {
                                        pick = Math.abs(random.nextInt()) % 7;
                                    } while (!gameState.unlocked[pick] || pick == 1 || pick == 4);
                                }
                                currentIndex = seat;
                            } else {
                                if (seat == 0 || seat == 3) {
                                    pick = -1;
                                    for (int i = 0; i < 3; i++) {
                                        if (gameState.unlocked[playerOrder[i]]
                                                && !gameState.opponentUsed[playerOrder[i]]) {
                                            gameState.opponentUsed[playerOrder[i]] = true;
                                            pick = playerOrder[i];
                                            break;
                                        }
                                    }
                                    if (pick == -1) {
                                        // The random fallback repeats until it finds an unlocked
                                        // entry. Seat 3 also rejects the pick already held by seat
                                        // 0.
                                        do {
                                            pick = playerOrder[Math.abs(random.nextInt()) % 3];
                                        } while (!gameState.unlocked[pick]
                                                || (seat != 0 && players[0].carType == pick));
                                    }
                                } else {
                                    pick = -1;
                                    for (int i = 0; i < 2; i++) {
                                        if (gameState.unlocked[partnerOrder[i]]
                                                && !gameState.opponentUsed[partnerOrder[i]]) {
                                            gameState.opponentUsed[partnerOrder[i]] = true;
                                            pick = partnerOrder[i];
                                            break;
                                        }
                                    }
                                    if (pick == -1) {
                                        do {
                                            // Seat 2 rejects the pick held by seat 1. If only one
                                            // partnerOrder entry is unlocked and seat 1 holds it,
                                            // this loop never ends.
                                            pick = partnerOrder[Math.abs(random.nextInt()) % 2];
                                        } while (!gameState.unlocked[pick]
                                                || (seat != 1 && players[1].carType == pick));
                                    }
                                }
                            }
                        } else {
                            // Phase 2 takes a fixed pick per stage and seat. Hard mode replaces it
                            // with one pick for the whole stage.
                            pick = choiceMatrix[gameState.stage][seat];
                        }
                        if (hardMode && phase == 2) {
                            pick = carIndexMap[gameState.stage];
                        }
                        int soundId = carCounts[pick];
                        addHand(added = new Player("", soundId, true));
                        players[seat].carType = pick;
                        players[seat].carName = loadString(0, carImageIds[pick]);
                        loadString(0, carSoundIds[pick]);
                        int sample = Math.abs(random.nextInt()) % cardCounts[pick];
                        players[seat].choice = choiceTable[pick][sample];
                        players[seat].hidden = false;
                        // In phase 2 each seat starts with the stage's bid limit, and in other
                        // phases with 500.
                        players[seat].setStack(phase == 2 ? bidLimits[gameState.stage] : 500);
                    }
                }
                break;
            case 3: {
                // After this step the human player always sits in slot 4, apart from seats 0 to 3.
                currentPlayer2 = 4;
                if (players[currentPlayer2] == null) {
                    addHand(gameState);
                }
                players[currentPlayer2].hidden = false;
                int limit = phase == 2 ? bidLimits[gameState.stage] : 500;
                players[currentPlayer2].setStack(limit);
                players[currentPlayer2].wager = 0;
                if (phase == 2) {
                    players[currentPlayer2].wager = 0;
                    if (hardMode) {
                        autoPlay = true;
                    }
                } else if (players[currentPlayer2].chips > limit) {
                    players[currentPlayer2].chips -= limit;
                } else {
                    players[currentPlayer2].chips = 0;
                }
                for (int seat = 0; seat < 4; seat++) {
                    if (!autoPlay) {
                        Player seated;
                        (seated = players[seat]).clearHand();
                    } else if (autoPlay && seat != 0) {
                        players[seat].hidden = true;
                        players[seat].setStack(0);
                    }
                }
                if (phase == 2) {
                    if (inMenu) {
                        loadCareerRecord();
                    } else {
                        if (players[currentPlayer2].chips > limit) {
                            players[currentPlayer2].chips -= limit;
                        } else {
                            players[currentPlayer2].chips = 0;
                        }
                        saveCareerRecord();
                    }

                }
                for (int i = 0; i < 3; i++) {
                    // Integer division: a limit of 500 with a divisor of 3 gives 166.
                    sliceSizes[i] = limit / splitDivisors[i];
                }
                resetMessage();
                break;
            }
            case 4: {
                if (autoPlay) {
                    if (backSprite != null) {
                        backSprite = null;
                    }
                    loadResource("/3");
                    helpSprite = new Sprite();
                    helpSprite.load(getResourceBytes(1), 0);
                    helpSprite.finish();
                    unloadResource();
                } else {
                    if (dealSprite != null) {
                        dealSprite = null;
                    }
                    loadResource("/2");
                    loadMenuSprites();
                    for (int i = 0; i < 4; i++) {
                        cardSprites[i] = new Sprite();
                        // Seats 2 and 3 use flipped card sprites.
                        if (i == 3 || i == 2) {
                            cardSprites[i].flipped = true;
                        }
                        cardSprites[i].load(getResourceBytes(cardIds[players[i].carType]), 0);
                    }
                    cardSprites[4] = new Sprite();
                    cardSprites[4].load(getResourceBytes(11), 0);
                    unloadResource();
                }
                break;
            }
            case 5:
                if (phase != 2 || autoPlay || gameState.newUnlock || !inMenu) {
                    if (phase == 2 || autoPlay) {
                        loadResource("/3");
                        for (int i = 0; i < 4; i++) {
                            if (!autoPlay || i == 0) {
                                int id = avatarIds[players[i].carType];
                                avatarSprites[i] = new Sprite();
                                avatarSprites[i].load(getResourceBytes(id), 0);
                                // Without auto play, each avatar is rendered once to an image and
                                // the sprite is dropped. Auto play keeps the sprite for seat 0 as
                                // an animation.
                                if (!autoPlay) {
                                    avatarImages[i] = avatarSprites[i].render(0, 0);
                                    avatarSprites[i] = null;
                                } else {
                                    animations[i] = new SpriteView(avatarSprites[i]);
                                }
                            }
                        }
                        unloadResource();
                    }
                }
                if (!autoPlay) {
                    loadMenuSprites();
                }
                break;
            case 6:
                if (autoPlay) {
                    loadResource("/3");
                    backSprite = null;
                    dealSprite = new Sprite();
                    dealSprite.load(getResourceBytes(0), 0);
                    dealSprite.finish();
                    unloadResource();
                }
                if (cardBack == null) {
                    // No unloadResource call follows here. Steps 6 to 9 call loadResource("/2")
                    // again only when resourceName is null, and step 9 ends with unloadResource.
                    loadResource("/2");
                    cardBack = new Sprite();
                    cardBack.load(getResourceBytes(0), 0);
                    cardBack.finish();
                }
                activeCard = new SpriteView(cardBack);
                if (!autoPlay) {
                    dealSprite = null;
                    if (resourceName == null) {
                        loadResource("/2");
                    }
                    backSprite = new Sprite();
                    backSprite.load(getResourceBytes(3), 0);
                }
                break;
            case 7:
                if (gameSprite == null) {
                    if (resourceName == null) {
                        loadResource("/2");
                    }
                    gameSprite = new Sprite();
                    gameSprite.load(getResourceBytes(2), 0);
                    gameSprite.finish();
                }
                break;
            case 8:
                // Skipped when both sprites are already loaded.
                if (badgeSprite != null && markerSprite != null) {
                    break;
                }
                if (resourceName == null) {
                    loadResource("/2");
                }
                badgeSprite = new Sprite();
                badgeSprite.loadOutline(getResourceBytes(4), 0);
                markerSprite = new Sprite();
                markerSprite.loadOutline(getResourceBytes(5), 0);
                break;
            case 9:
                if (cardFront == null) {
                    if (resourceName == null) {
                        loadResource("/2");
                    }
                    cardFront = new Sprite();
                    cardFront.load(getResourceBytes(1), 0);
                    cardFront.finish();
                }
                unloadResource();
                break;
            case 10: {
                loadResource("/6");
                // Auto play loads only seat 0.
                for (int i = 0; i < (autoPlay ? 1 : 4); i++) {
                    bodySprites[i] = new Sprite();
                    int id = pileIds[players[i].carType];
                    bodySprites[i].loadOutline(getResourceBytes(id), 0);
                }
                unloadResource();
                tickCount = 0;
                needsRedraw2 = false;
                if (fastMode) {
                    // Fast mode skips one more step number. Any number above 10 reaches the
                    // default branch.
                    lastKey++;
                }
                break;
            }
            default:
                if (phase == 2 && !autoPlay) {
                    if (gameState.newUnlock) {
                        enterScreen(5);
                        gameState.newUnlock = false;
                    } else {
                        if (!inMenu) {
                            enterScreen(6);
                        } else {
                            enterScreen(2);
                        }
                    }
                } else {
                    enterScreen(2);
                }
                setGameMode(1);
                // gameSprite must already be loaded by step 7 when this runs.
                gameSprite.setFrame(0);
                // Set to -1 so the increment at the end of the method leaves lastKey at 0, the
                // empty step.
                lastKey = -1;
                finishedRound = true;
                releaseImages();
                for (int i = 0; i < 5; i++) {
                    cardValues[finishOrder[i]] = -1;
                }
                players[currentPlayer2].handSlots[0] = -1;
                players[currentPlayer2].handSlots[1] = -1;
                break;
        }
        // A collection is requested after every step, so memory freed by one load is available to
        // the next.
        System.gc();
        // lastKey is the step number. Each call runs exactly one step and then advances, so the
        // loading is spread over many calls.
        lastKey++;
    }

    private static void animateDeal() {
        // The round is started once, just before the first card.
        if (animCounter == 0) {
            players[currentPlayer2].startRound();
        }
        if (animCounter >= 0 && animCounter < 208) {
            Player.suitIndex = animCounter % 4;
            Player.rankIndex = (animCounter / 4) % 13;
            // The counter runs over four 52-card decks. For example, counter 57 gives suit 1, rank
            // 1 and deck 1. Values outside 0 to 207 do nothing, so -1 keeps the deal idle and 208
            // ends it.
            Player.deckIndex = (animCounter / 52);
            players[currentPlayer2].nextCard();
            animCounter++;
        }

    }
}
