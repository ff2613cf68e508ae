import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that paints the table and the menu screens from shared static state; updateCountdown
 * draws the in-game overlay for the current menuState and the paintStateN methods each draw one
 * full screen.
 */
public final class GameCanvas extends Canvas implements Runnable {
    boolean needsRedraw;
    static boolean paused = false;
    static boolean paused2 = false;
    static final int[][] buttonPositions = { { 40, 150 }, { 40, 182 }, { 21, 166 }, { 59, 166 } };
    public static Display display;
    static String statusText = "";
    static String currentText = null;
    static int delayCounter = 0;
    static int buttonHeight = 0;
    static int contentY;
    public static boolean hardMode;
    public static int[] coords = new int[2];
    static boolean inMenu = false;
    static boolean animating = false;
    static boolean ready;
    static boolean levelComplete;
    static boolean busy;
    public static Sprite fontSmall;
    public static Sprite screen;
    static Image backgroundImage;
    static int lastKey;
    public static int currentPlayer2;
    public static Graphics graphics;
    static int roundNumber;
    public static boolean needsRedraw2;
    public static boolean dirty;
    public static Player gameState;
    public static boolean autoPlay;
    public static int selectedMode;
    public static int phase;
    public static int betAmount2;
    public static int menuState;
    public static int nextScreen;
    static String message;
    static int level;
    static int selectedItem;
    static int currentIndex;
    static int animStep;
    static boolean finishedRound;
    static boolean flagB;
    static boolean flagC;
    static boolean flagD;
    static boolean bustFlag;
    static boolean flagF;
    static int inputMode;
    static int activePlayer;
    static int betPlayer;
    static int action;
    static int blinkPhase;
    String labelText;
    static int clickCount2;
    static Sprite headerFont;
    static Sprite backgroundFont;
    static Sprite gameSprite = null;
    static Sprite backSprite;
    static Sprite cardBack = null;
    static Sprite cardFront = null;
    static Sprite badgeSprite = null;
    static Sprite helpSprite;
    static SpriteView activeCard;
    static int cardIndex;
    static Sprite[] avatarSprites = new Sprite[4];
    static Image[] avatarImages = new Image[4];
    static SpriteView[] animations = new SpriteView[4];
    int cardCount;
    static boolean[] cardRevealed = new boolean[4];
    static boolean flagG;
    static boolean canceled;
    static boolean flagI;
    static String hintText;
    static int activeIndex;
    static int pendingRound;
    static int frameCount;
    static int nextPhase;
    long lastTickTime2;
    int frameIndex;
    int lastCard = -1;
    static int lastSelection = -1;
    static int pendingAction;
    static boolean flagJ;
    static int animStep2;
    static int activeTrick = -1;
    static int aiStage;
    static byte playerCount;
    static int hintX;
    static int[] bonusCounts = new int[5];
    static int elapsedTotal;
    static int[] roundCounts = new int[5];
    static int bonusPoints;
    static int bonusBase;
    static Player[] players;
    static final int[] cardOffsets = { 0, 57, 58, 59 };
    static final int[] carIndexMap;
    static final int[] bidLimits;
    static final int[][] payoutTable;
    static final int[] labelIndexes;
    static final int[] xPositions;
    static final int[] yPositions;
    static final int[] nameX;
    static final int[] nameY;
    static final int[] bidX;
    static final int[] bidY;
    static final int[] cardX;
    static final int[] cardY;
    static final int[] seatLabelX;
    static final int[] seatLabelY;
    static final int[] chipX2;
    static final int[] chipY2;
    static final int cardSpacing;

    private void updateCountdown() {
        // Reads as (needsRedraw2 && neither state is 11) || flagF || needsRedraw, so flagF or
        // needsRedraw forces a full repaint even on the loading screen; needsRedraw is not cleared
        // here, so while it stays set the table is redrawn every frame.
        if (needsRedraw2 && menuState != 11 && nextScreen != 11 || flagF || needsRedraw) {
            paintBackground(0);
            drawBidSlots();
            drawFrame2();
            drawBetMarkers();
            drawCardBacks();
            drawChipAmounts();
            if (!autoPlay) {
                graphics.setColor(34398);
                graphics.fillRect(0, 138, 176, 68);
                graphics.setColor(16777215);
                graphics.drawLine(0, 138, 176, 138);
                gameSprite.drawSprite(graphics, 0, 40, 170, 0, 0, 0);
            }
            // -1 in cardSuits marks an empty card slot, so the hand status appears only once both
            // cards of the local seat are dealt.
            if (players[currentPlayer2].cardSuits[1] != -1 && players[currentPlayer2].cardSuits[0] != -1) {
                drawHandStatus();
            }
            // Only the result states 5 and 10 pass roundCounts for the seat labels; every other
            // state passes null.
            if (menuState != 10 && menuState != 5) {
                drawSeatInfo(null, true);
            } else {
                drawSeatInfo(roundCounts, true);
            }
            // The full repaint shows elapsedTotal + hintX, while the score strip near the end
            // shows elapsedTotal or hintX alone depending on the state.
            showRoundScore(elapsedTotal + hintX);
            needsRedraw2 = false;
            flagF = false;
        }
        switch (menuState) {
        case 1:
            if (flagD) {
                drawMenu(6);
            }
            break;
        case 2:
            // The overlay shows only while activeTrick is between 1 and 9.
            if (activeTrick < 10 && activeTrick > 0) {
                // darken the screen with a diagonal hatch before the overlay text
                graphics.setColor(0);
                // Stepping by 2 leaves every other diagonal undrawn so the table shows through,
                // and the second line mirrors the first to make a cross-hatch.
                for (int offset = -176; offset < 176; offset += 2) {
                    graphics.drawLine(offset, 0, offset + 206, 206);
                    graphics.drawLine(176 - offset, 0, 176 - offset - 206, 206);
                }
                screen.setStyle(0);
                screen.drawString(graphics, loadString(0, 198), 88, 48, 1);
                screen.setStyle(2);
                screen.drawString(graphics, new StringBuffer().append("$").append(bonusBase).append(" / $").append(bonusPoints).toString(), 88, 60, 1);
            }
            break;
        case 3:
            // Bets are zeroed only on the first click of this state.
            if (clickCount2 == 1) {
                for (int i = 0; i < playerCount; i++) {
                    players[i].bet = 0;
                    players[i].betTotal = 0;
                }
            }
            if (!bustFlag) {
                // A seat counts as out when it has no chips, is eliminated or has folded; once at
                // most one seat is still in, the player boxes and hand status are redrawn.
                int outCount = 0;
                for (int i = 0; i < playerCount; i++)
                    if (players[i].getChips() == 0 || players[i].eliminated || players[i].folded)
                        outCount++;
                if (outCount >= playerCount - 1) {
                    drawPlayerBoxes();
                    drawHandStatus();
                    drawSeatInfo(null, true);
                    if (clickCount2 == 0)
                        needsRedraw2 = true;
                }
                if (cardIndex >= 88) {
                    if (activeCard != null && activeCard.gameActive) {
                        pushClip();
                        int clipWidth;
                        int clipHeight;
                        if (autoPlay) {
                            // Level 2 uses a clip three times as wide as the other levels (66 = 3
                            // x 22, 45 = 3 x 15).
                            clipWidth = level == 2 ? 66 : 22;
                            clipHeight = 17;
                        } else {
                            clipWidth = level == 2 ? 45 : 15;
                            clipHeight = 22;
                        }
                        setClipBounds(activeCard.bounds[0], activeCard.bounds[1], clipWidth, clipHeight);
                        paintBackground(0);
                        activeCard.step();
                        activeCard.draw(0, 0);
                        popClip();
                    }
                    if (!activeCard.gameActive)
                        drawBidSlots();
                }
                // cardOffsets is indexed by level - 1, so level must be 1 to 4; level 1 never
                // reaches it here, leaving entries 57, 58 and 59 for levels 2 to 4.
                if (outCount < playerCount - 1 && level != 1) {
                    pushClip();
                    int textY = 26;
                    if (autoPlay)
                        textY += 2;
                    screen.measure(loadString(0, cardOffsets[level - 1]));
                    // measure sets Sprite.textHeight, so it has to run before the clip height is
                    // taken from it.
                    setClipBounds(0, textY + 2, 176, Sprite.textHeight);
                    screen.setStyle(0);
                    // On level 4 the text stays hidden while cardIndex is negative.
                    if (cardIndex >= 0 || level != 4)
                        screen.drawString(graphics, loadString(0, cardOffsets[level - 1]), 88, textY + 2, 1);
                    popClip();
                }
            }
            break;
        case 4:
            if (!bustFlag && !players[activePlayer].allIn && !players[activePlayer].finished) {
                if (flagB) {
                    // The question box is redrawn only when dirty or in autoPlay, and dirty is
                    // cleared after one draw; the two options below are drawn every frame so the
                    // highlight can move.
                    if (dirty || autoPlay) {
                        drawMenu(inputMode);
                        dirty = false;
                        drawFramedRect(20, 30, 135, 70, 0, 16777215);
                        fontSmall.setStyle(0);
                        if (paused2)
                            fontSmall.drawMultiline(graphics, abbreviateScore(loadString(0, 260), 21), 88, 40, 1);
                        else
                            fontSmall.drawMultiline(graphics, abbreviateScore(loadString(0, 40), 21), 88, 40, 1);
                    }
                    // flagC true highlights the left option (style 2) and dims the right one;
                    // false does the reverse.
                    screen.setStyle(flagC ? 2 : 1);
                    screen.drawString(graphics, loadString(0, 191), 55, 85, 4);
                    screen.setStyle(!flagC ? 2 : 1);
                    screen.drawString(graphics, loadString(0, 192), 120, 85, 8);
                    // Each measure overwrites Sprite.textWidth, so each width is copied right
                    // after its own measure; the arrow positions follow the text length.
                    screen.measure(loadString(0, 191));
                    int leftWidth = Sprite.textWidth;
                    screen.measure(loadString(0, 192));
                    int rightWidth = Sprite.textWidth;
                    screen.setStyle(2);
                    // selection arrows around the highlighted option
                    if (flagC) {
                        screen.drawFrame(graphics, 28, 24 + leftWidth, 86, 0);
                        screen.drawFrame(graphics, 30, 80, 86, 0);
                    } else {
                        screen.drawFrame(graphics, 28, 93, 86, 0);
                        screen.drawFrame(graphics, 30, 85 - rightWidth + 55, 86, 0);
                    }
                } else if (inputMode != 0)
                    drawMenu(inputMode);
            }
            break;
        case 5:
            drawStatusPanel();
            break;
        case 6:
            if (!bustFlag) {
                if (autoPlay) {
                    if (animations[currentIndex] != null) {
                        if (animations[currentIndex].gameActive) {
                            pushClip();
                            setClipBounds(animations[currentIndex].bounds[0], animations[currentIndex].bounds[1], 176 - animations[currentIndex].bounds[0], animations[currentIndex].bounds[3] - 15);
                            animations[currentIndex].prepare();
                            paintBackground(0);
                            pushClip();
                            setClipBounds(animations[currentIndex].bounds[0], animations[currentIndex].bounds[1], animations[currentIndex].bounds[2], animations[currentIndex].bounds[3]);
                            animations[currentIndex].draw(0, 0);
                            animations[currentIndex].step();
                            drawBetMarkers();
                            drawChipAmounts();
                            // The busy latch lets a finished animation's result act only once;
                            // results 0, 1 and 2 all set it, and only 2 also shows prompt 6.
                            if (!busy && !bustFlag)
                                if (animations[currentIndex].result[0] == 2) {
                                    showPrompt(6);
                                    busy = true;
                                } else if (animations[currentIndex].result[0] == 1)
                                    busy = true;
                                else if (animations[currentIndex].result[0] == 0)
                                    busy = true;
                            flagJ = true;
                            showRoundScore(elapsedTotal);
                            popClip();
                            popClip();
                        } else
                            needsRedraw2 = true;
                    }
                } else {
                    if (!flagI && nextScreen == 6) {
                        setClipBounds(0, 8, 176, 198);
                        drawChipAmounts();
                    }
                    if (nextScreen == 6) {
                        fontSmall.setStyle(0);
                        fontSmall.drawString(graphics, loadString(0, 139), buttonPositions[3][0], buttonPositions[3][1], 1);
                    }
                }
                // In autoPlay the action line is built only when the current animation has a
                // result of 0, 1 or 2 and the next screen is still 6.
                if (!autoPlay && !flagI
                        || autoPlay && (animations[currentIndex].result[0] == 0 || animations[currentIndex].result[0] == 2 || animations[currentIndex].result[0] == 1) && nextScreen == 6) {
                    Object pending = null;
                    String amount = "";
                    fontSmall.setStyle(0);
                    int extraX = 0;
                    int extraY = 0;
                    String actionText;
                    // A cancelled action reuses a copy of hintText; otherwise an action code
                    // outside 1 to 5 breaks out of the whole switch, skipping the name line below.
                    // Only actions 2 and 5 add the bet amount.
                    if (canceled) {
                        actionText = new String(hintText);
                        if (action == 2)
                            amount = new StringBuffer().append("$").append(players[activePlayer].bet).toString();
                        else if (action == 5)
                            amount = new StringBuffer().append("$").append(players[activePlayer].bet).toString();
                        else if (action == 1)
                            ;
                        else if (action == 4)
                            ;
                    } else if (action == 2) {
                        actionText = loadString(0, 207);
                        amount = new StringBuffer().append("$").append(players[activePlayer].bet).toString();
                    } else if (action == 5) {
                        actionText = loadString(0, 208);
                        amount = new StringBuffer().append("$").append(players[activePlayer].bet).toString();
                    } else if (action == 1)
                        actionText = loadString(0, 209);
                    else if (action == 4)
                        actionText = loadString(0, 210);
                    else if (action == 3)
                        actionText = loadString(0, 211);
                    else
                        break;
                    String upperText = actionText.toUpperCase();
                    // currentText is kept once set, so the first action text stays until it is
                    // cleared to null elsewhere.
                    if (currentText == null) {
                        currentText = upperText;
                        // The amount is appended only when one was built, so actions without a bet
                        // get no trailing space.
                        if (amount.compareTo("") != 0)
                            currentText = new StringBuffer().append(currentText).append(" ").append(amount).toString();
                    }
                }
                // In selectedMode 2 with autoPlay the line always names seat 0; otherwise it names
                // betPlayer.
                String line = new StringBuffer()
                        .append(players[selectedMode == 2 && autoPlay ? 0 : betPlayer].name).append(" .. ")
                        .toString();
                // In autoPlay with nothing to show, the counter is held at 8 instead of running
                // on.
                if (autoPlay && delayCounter >= 8 && currentText == null)
                    delayCounter = 8;
                // The action text is added only once delayCounter reaches 8, giving a short pause
                // after the name.
                if (delayCounter >= 8 && currentText != null)
                    line = new StringBuffer().append(line).append(currentText).toString();
                loadResource(line);
            }
            break;
        case 8:
            if (flagG) {
                drawMenu(6);
                break;
            }
            if (nextScreen == 8) {
                // autoPlay shows only the current seat's cards at a fixed spot; otherwise every
                // seat but the last is drawn at its own table position.
                if (autoPlay) {
                    if (!players[currentIndex].folded)
                        if (cardRevealed[currentIndex]) {
                            cardBack.drawFrame(graphics, 13, 27, 9, 0);
                            drawBidCell(players[currentIndex].cardRanks[0], 34, 20, players[currentIndex].cardSuits[0], 34, 11);
                            cardBack.drawFrame(graphics, 13, 43, 9, 0);
                            drawBidCell(players[currentIndex].cardRanks[1], 49, 20, players[currentIndex].cardSuits[1], 49, 11);
                            drawBidSlots();
                        } else {
                            cardBack.drawFrame(graphics, 15, 27, 9, 0);
                            cardBack.drawFrame(graphics, 15, 43, 9, 0);
                            fontSmall.drawString(graphics, loadString(0, 29), 42, 39, 3);
                        }
                } else {
                    for (int i = 0; i < playerCount - 1; i++)
                        if (!players[i].folded && cardRevealed[i]) {
                            cardBack.drawFrame(graphics, 13, nameX[i], nameY[i], 0);
                            drawBidCell(players[i].cardRanks[0], cardX[i], cardY[i], players[i].cardSuits[0], bidX[i],
                                    bidY[i]);
                            // The second card sits 15 pixels right of the first.
                            cardBack.drawFrame(graphics, 13, nameX[i] + 15, nameY[i], 0);
                            drawBidCell(players[i].cardRanks[1], cardX[i] + 15, cardY[i], players[i].cardSuits[1], bidX[i] + 15,
                                    bidY[i]);
                            drawBidSlots();
                        }
                    for (int i = 0; i < playerCount - 1; i++) {
                        if (!players[i].folded && !cardRevealed[i]) {
                            fontSmall.setStyle(2);
                            // Seats 0 and 1 use anchor 4 and the others anchor 8 for the
                            // hidden-cards label.
                            if (i < 2)
                                fontSmall.drawString(graphics, loadString(0, 29), seatLabelX[i], seatLabelY[i], 4);
                            else
                                fontSmall.drawString(graphics, loadString(0, 29), seatLabelX[i], seatLabelY[i], 8);
                        }
                    }
                }
                // The footer gets a full-screen clip so an earlier clip cannot cut it off.
                pushClip();
                setClipBounds(0, 0, 176, 206);
                fontSmall.setStyle(0);
                fontSmall.drawString(graphics, abbreviateScore(loadString(0, 127), 20), 1, 1, 0);
                popClip();
            }
            break;
        case 10: {
            showRoundScore(hintX);
            // Gain is the change in chips against bonusCounts for that seat, e.g. 1200 chips
            // against 1000 shows 200; bonusCounts holds 5 entries, so playerCount must not exceed
            // 5.
            int[] gains = new int[playerCount];
            for (int i = 0; i < playerCount; i++)
                gains[i] = players[i].getChips() - bonusCounts[i];
            drawSeatInfo(gains, true);
            break;
        }
        case 11:
            clearScreen();
            // While lastKey is 1 to 10 only the progress bar is drawn (lastKey 5 fills 5 of 11),
            // and the return skips the redraw flag, score strip and player boxes for this frame.
            if (lastKey > 0 && lastKey < 11) {
                drawProgressBar(lastKey, 11);
                return;
            }
            break;
        case 14:
            pushClip();
            if (autoPlay)
                drawCardBacks();
            screen.setStyle(0);
            screen.drawString(graphics, message, 88, 26, 1);
            popClip();
            break;
        case 15:
            if (nextScreen == 15) {
                fontSmall.setStyle(0);
                fontSmall.measure(loadString(0, players[activeIndex].speechId));
                // seat of the speaking player relative to the local player's seat
                int nextSeat;
                // Example: currentPlayer2 = 1 and activeIndex = 3 give nextSeat 2 and seat 1;
                // currentPlayer2 = 4 wraps nextSeat to 0, so activeIndex 2 gives seat 2.
                int seat = (activeIndex == 0) ? (4 - currentPlayer2) : ((nextSeat = ((currentPlayer2 == 4) ? 0 : (currentPlayer2 + 1))) > activeIndex)
                        ? nextSeat - activeIndex
                        : activeIndex - nextSeat;
                int boxWidth = Sprite.textWidth + 5;
                int boxHeight = Sprite.textHeight + 6;
                int padX = 0;
                int padY = 0;
                int boxX;
                // The bubble extends left of the seat anchor and is pushed back to x = 0 if it
                // would start off-screen.
                if ((boxX = xPositions[seat] - boxWidth) < 0)
                    boxX = 0;
                drawFramedRect(boxX, yPositions[seat] - boxHeight, boxWidth, boxHeight, 15012884, 9309710);
                int tailX = xPositions[seat] - 10;
                // The tail is moved 5 pixels right for seat 0 and 10 pixels left for seat 1, and
                // seat 0 uses icon variant 1.
                if (seat == 0)
                    tailX += 5;
                if (seat == 1)
                    tailX -= 10;
                drawIcon(tailX, yPositions[seat], (seat == 0) ? 1 : 0, 15012884, 9309710);
                fontSmall.drawString(graphics, loadString(0, players[activeIndex].speechId), boxX + 3, yPositions[seat] - boxHeight + 3, 4);
            }
            break;
        default:
            break;
        }
        // Leaving any state other than toward 6 forces a full repaint on the next frame.
        if (nextScreen != menuState && nextScreen != 6)
            needsRedraw2 = true;
        if (checkWinner()) {
            pushClip();
            // The score strip occupies only the top 8 rows.
            setClipBounds(0, 0, 176, 8);
            if (!bustFlag)
                if (menuState != 5 && menuState != 10)
                    showRoundScore(elapsedTotal);
                else
                    showRoundScore(hintX);
            popClip();
        }
        if (!bustFlag && levelComplete)
            drawPlayerBoxes();
        if (autoPlay) {
            if (activePlayer == currentPlayer2 && dirty && !flagB && menuState != 3) {
                // In autoPlay the current seat's animation plays one more step only after 12000 ms
                // (12 s) since lastTickTime2, and only on the local seat's turn with dirty set and
                // flagB clear.
                if (System.currentTimeMillis() - lastTickTime2 >= 12000L)
                    if (animations[currentIndex].gameActive)
                        if (14 != menuState) {
                            animations[currentIndex].step();
                            animations[currentIndex].draw(0, 0);
                            drawChipAmounts();
                        }
            }
        }
        if (levelComplete)
            drawPlayerBoxes();
    }

    /**
     * needsRedraw2 is cleared only when phase equals betAmount2, so until then this screen is
     * repainted on every call.
     */
    private static void paintState5() {
        if (needsRedraw2) {
            paintBackground(1);
            screen.setStyle(2);
            screen.drawMultiline(graphics, loadString(0, 219), 88, 8, 1);
            screen.drawMultiline(graphics, loadString(0, 220), 88, 18, 1);
            // fontSmall is shared, so font 1 is switched back to font 0 once the body text is
            // drawn.
            fontSmall.setFont(1);
            fontSmall.setStyle(0);
            fontSmall.drawMultiline(graphics, loadString(0, 283), 88, 40, 1);
            fontSmall.setFont(0);
            fontSmall.setStyle(2);
            fontSmall.drawString(graphics, loadString(0, 127), 88, 186, 1);
            if (phase == betAmount2)
                needsRedraw2 = false;
        }
    }

    private static void paintState6() {
        if (needsRedraw2 && phase == 6) {
            paintBackground(1);
            // gameState.level is 0-based, so the title shows level + 1; the same level indexes
            // payoutTable and bidLimits.
            String title = new StringBuffer().append(loadString(0, 197)).append(" ").append(gameState.level + 1).toString();
            screen.setStyle(2);
            screen.drawString(graphics, title, 88, 5, 1);
            String range = new StringBuffer().append("$").append(payoutTable[gameState.level][0]).append(" / $")
                    .append(payoutTable[gameState.level][1]).toString();
            screen.setStyle(0);
            screen.drawString(graphics, loadString(0, 198), 88, 19, 1);
            screen.setStyle(2);
            screen.drawString(graphics, range, 88, 19 + Sprite.textHeight + 3, 1);
            for (int i = 0; i < 4; i++)
                graphics.drawImage(avatarImages[i], chipX2[i], chipY2[i] + 9 - avatarImages[i].getHeight(), 0);
            String limit = new StringBuffer().append("$").append(bidLimits[gameState.level]).toString();
            screen.setStyle(0);
            screen.drawString(graphics, loadString(0, 23), 88, 153, 1);
            screen.setStyle(2);
            screen.drawString(graphics, limit, 88, 166, 1);
            fontSmall.setFont(0);
            fontSmall.setStyle(2);
            fontSmall.drawString(graphics, loadString(0, 127), 88, 186, 1);
            needsRedraw2 = false;
        }
    }

    private static void paintState7() {
        if (phase == 7 && needsRedraw2) {
            // Modes 1 and 3 get a short summary on a black band; the other modes get the full
            // statistics.
            if (selectedMode != 1 && selectedMode != 3) {
                paintBackground(1);
                fontSmall.setFont(1);
                fontSmall.setStyle(0);
                screen.setStyle(2);
                screen.drawString(graphics, loadString(0, 218), 88, 69, 1);
                // Zero hands played gives an average of 0 instead of a division by zero.
                int average = (gameState.handsPlayed == 0)
                        ? 0
                        : gameState.winnings / gameState.handsPlayed;
                String stats = formatStats(loadString(0, 281), new StringBuffer().append("").append(gameState.winnings).toString(), new StringBuffer().append("").append(gameState.handsPlayed).toString(), new StringBuffer().append("").append(average).toString(), "", "");
                screen.setStyle(0);
                fontSmall.drawMultiline(graphics, stats, 88, 88, 1);
                // Multiplying before dividing keeps whole percents, e.g. 7 wins in 20 hands gives
                // 35; zero hands dealt gives 0.
                int percent = (gameState.handsDealt == 0)
                        ? 0
                        : 100 * gameState.handsWon / gameState.handsDealt;
                String ratio = formatStats(loadString(0, 282), new StringBuffer().append("").append(percent).toString(), "", "", "", "");
                fontSmall.drawMultiline(graphics, ratio, 88, 133, 1);
                fontSmall.setFont(0);
                drawTextPair(loadString(0, 216), loadString(0, 215));
            } else {
                paintBackground(0);
                fillRectColor(-2, 21, 178, 104, 0);
                fillRectColor(-2, 21, 178, 1, 16777215);
                fillRectColor(-2, 125, 178, 1, 16777215);
                screen.measure(loadString(0, 119));
                screen.setStyle(2);
                screen.drawString(graphics, loadString(0, 119), 88, 34, 1);
                fontSmall.measure(loadString(0, 273));
                fontSmall.setStyle(0);
                String summary = formatStats(loadString(0, 273),
                        new StringBuffer().append("").append(gameState.winnings).toString(), "", "", "", "");
                fontSmall.drawMultiline(graphics, summary, 88, 54, 1);
            }
            needsRedraw2 = false;
        }
    }

    private static void paintMessage(int textId) {
        if (needsRedraw2) {
            drawFrame();
            screen.setStyle(2);
            screen.drawString(graphics, loadString(0, 115), 88, 7 + cardSpacing, 1);
            fontSmall.setStyle(0);
            String text = loadString(0, textId);
            fontSmall.measure(text);
            // The text is centred on y = 103, half the 206-pixel screen height, using the height
            // just set by measure.
            fontSmall.drawMultiline(graphics, text, 88, 103 - (Sprite.textHeight >> 1), 1);
            // Sets dirty so the next overlay pass redraws its box.
            dirty = true;
            needsRedraw2 = false;
        }
    }

    /**
     * No needsRedraw2 check, so this screen is redrawn on every call; modes 1 and 3 use message
     * 267, the others 268.
     */
    private static void paintState9() {
        drawFrame();
        drawMessage(115, (selectedMode != 1 && selectedMode != 3) ? 268 : 267);
    }

    private static void paintState10() {
        // Results show only after clickCount2 reaches 7; before that a progress bar fills
        // clickCount2 of 7 steps.
        if (clickCount2 >= 7 && needsRedraw2 && phase == 10) {
            paintBackground(1);
            screen.setStyle(2);
            screen.drawString(graphics, loadString(0, labelIndexes[carIndexMap[gameState.level]]), 88, 48, 1);
            screen.drawString(graphics, loadString(0, 217), 88, 63, 1);
            drawFramedRect(5, 78, 166, 50, 2034791, 5854945);
            drawIcon(50, 136, 1, 2034791, 5854945);
            fontSmall.setStyle(0);
            fontSmall.drawString(graphics, loadString(0, 276 + gameState.level), 10, 83, 4);
            avatarSprites[0].drawSprite(graphics, 0, 30, 206, 4, 0, 0);
            String label;
            // shift the label when it wraps onto two lines
            int textShift = (label = abbreviateScore(loadString(0, 193), 10)).indexOf("\n") != -1 ? 10 : 0;
            // A wrapped label moves 10 pixels right and 12 pixels up so both lines stay above the
            // prize amount.
            int lineShift = label.indexOf("\n") != -1 ? 12 : 0;
            screen.drawString(graphics, label, 89 + textShift, 136 - lineShift + 15, 1);
            screen.setStyle(1);
            screen.drawString(graphics, new StringBuffer().append("$").append(gameState.prize).toString(), 89 + textShift, 166, 1);
            needsRedraw2 = false;
        } else if (clickCount2 < 7 && phase == 10) {
            clearScreen();
            drawProgressBar(clickCount2, 7);
        }
    }

    private static void paintState11() {
        if (phase == 11 && needsRedraw2) {
            // Setting autoPlay here, before paintBackground, makes this screen and everything
            // after it use the autoPlay layout.
            autoPlay = true;
            paintBackground(1);
            screen.measure(loadString(0, 120));
            screen.setStyle(2);
            screen.drawString(graphics, loadString(0, 120), 88, 69, 1);
            fontSmall.measure(loadString(0, 274));
            fontSmall.setStyle(0);
            fontSmall.drawMultiline(graphics, loadString(0, 274), 88, 89, 1);
            needsRedraw2 = false;
        }
    }

    private static void paintState13() {
        if (needsRedraw2 && phase == 13) {
            paintBackground(1);
            screen.drawMultiline(graphics, loadString(0, 125), 88, 50, 1);
            fontSmall.setStyle(0);
            screen.drawString(graphics, loadString(0, labelIndexes[selectedItem]), 88, 30, 1);
            fontSmall.drawMultiline(graphics, loadString(0, 275), 88, 90 + Sprite.textHeight, 1);
            graphics.drawImage(avatarImages[0], 78, 176, 0);
            needsRedraw2 = false;
        }
    }

    /**
     * Leaves the graphics color changed (0 after a hatch), so callers set their own color
     * afterwards.
     */
    private static void paintBackground(int style) {
        // style 1 draws style 0 and then darkens it with a hatch
        int hatch = 0;
        if (style == 1) {
            style = 0;
            hatch = 1;
        }
        // autoPlay draws helpSprite and fills the lower part from y = 104; otherwise the table
        // fill starts at y = 78 and the optional sprites are skipped when null.
        if (autoPlay) {
            helpSprite.setStyle(style);
            helpSprite.drawSprite(graphics, 0, 0, 0, 0, 0, 0);
            graphics.setColor(1179545);
            graphics.fillRect(0, 104, 176, 102);
        } else {
            graphics.setColor(1118498);
            graphics.fillRect(0, 78, 176, 128);
            if (backgroundFont != null) {
                int color = graphics.getColor();
                graphics.setColor(1118498);
                graphics.fillRect(0, 80, 176, 40);
                graphics.setColor(color);
                backgroundFont.drawSprite(graphics, 0, 0, 0, 0, 0, 0);
            }
            if (headerFont != null) {
                headerFont.setStyle(style);
                headerFont.drawSprite(graphics, 0, 24, 43, 0, 0, 0);
            }
        }
        if (hatch != 0) {
            graphics.setColor(0);
            for (int offset = -176; offset < 176; offset += 2) {
                graphics.drawLine(offset, 0, offset + 206, 206);
                graphics.drawLine(176 - offset, 0, 176 - offset - 206, 206);
            }
        }
    }
}
