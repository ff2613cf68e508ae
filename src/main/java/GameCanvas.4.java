import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
  boolean active;
  static boolean paused = false;
  static boolean paused2 = false;
  static final int[][] padPositions = {{40, 150}, {40, 182}, {21, 166}, {59, 166}};
  public static Display display;
  static String titleText = "";
  static String bodyText = "";
  static boolean inputLocked = false;
  static int buttonHeight = 0;
  static int contentY;
  static boolean finished = false;
  public static boolean hardMode;
  public static int[] coords = new int[2];
  static int prizeMoney;
  static boolean inMenu = false;
  static boolean extraFlag = false;
  static boolean ready;
  static boolean canvasFlag;
  static boolean loopFlag;
  public static Sprite textFont;
  static Image backgroundImage;
  static int screenState;
  static int lastKey;
  public static Random random = new Random();
  public static int currentPlayer2;
  public static Graphics graphics;
  static int keyState = 0;
  static int actionCount = 0;
  static int offsetX;
  static int offsetY;
  public static boolean needsRedraw2;
  public static boolean dirty;
  public static Player gameState;
  public static boolean autoPlay;
  public static int phase;
  public static int phase2;
  public static int betAmount2;
  public static int menuState;
  public static int nextScreen;
  static int level;
  static int mode;
  static int dealStep;
  static int selectedItem;
  static int currentIndex;
  static int roundCount;
  static boolean flagB;
  static boolean flagC;
  static boolean clutchEngaged;
  static boolean bustFlag;
  static boolean flagF;
  static long elapsedTime;
  static int betAmount;
  static boolean bidding;
  static boolean raceFinished;
  static int inputMode;
  static int activePlayer;
  static int turnOrder;
  static int firstFinisher;
  static int roundIndex;
  static int action;
  static int lastAction;
  static int bidStep;
  static int stepCount;
  String caption;
  static int clickCount2;
  static Sprite screen;
  static Sprite[] cardSprites = new Sprite[5];
  static SpriteView activeCard;
  static int selection;
  static Sprite[] avatarSprites = new Sprite[4];
  static Image[] avatarImages = new Image[4];
  static Sprite[] bodySprites = new Sprite[4];
  static SpriteView[] animations = new SpriteView[4];
  int cursor;
  static boolean dragging;
  static long dragStartTime;
  static int tickCount;
  static int frameLimit;
  static int frameCount;
  static int nextPhase;
  long lastTickTime2;
  int frameIndex;
  int lastCard = -1;
  static int animCounter = -1;
  public static int credits = 0;
  public static int topScore;
  static int spacing;
  static int gap;
  static int columnWidth;
  static int rowHeight;
  static boolean messageDone;
  static int elapsedTotal;
  static int baseScore;
  static int bonus;
  static int bonusPoints;
  static int penalty;
  static Player[] players;
  static final int[] carImageIds;
  static final int[] carSoundIds;
  static final int[] cardCounts;
  static final int[][] choiceTable;
  static final int[] avatarIds;
  static final int[] cardValues2;
  static final int[] carIndexMap;
  static final int[] bidLimits;
  static final int[] achievementGoals;
  static final int[] animationFrames;
  static final int[][] resultTable;
  static final int[] blinkSequence;
  static final int tableSize;
  static int animTimer;
  static final int layoutWidth;
  static final int layoutHeight;
  static final int deckX;
  static final int deckY;
  static final int potX;
  static final int potY;
  static final int cardGap;
  static boolean gameEnded2;

  private void updateGameState() {
    // Screen 3 under phase2 1 skips both the delay and the copy of the pending screen.
    if (phase2 != 1 || betAmount2 != 3) {
      if (betAmount2 == 2) {
        pollRaceInput();
      }
      // Wait out the frame delay; on the race screen the fire key skips it
      if (frameCount <= frameLimit && (betAmount2 != 2 || (keyState & 0x10000) == 0)) {
        frameCount++;
        return;
      }
      // Counts frames since the delay ran out; screens use clickCount2 == 1 for one-time setup and
      // updateState10 uses it as its step number.
      clickCount2++;
      // Copied on every frame after the delay, so menuState and betAmount2 always follow
      // nextScreen and phase2 from then on.
      menuState = nextScreen;
      betAmount2 = phase2;
    }
    switch (betAmount2) {
      case 1:
        runStep();
        break;
      case 14:
      case 15:
        updateState14();
        break;
      case 3:
        updateState3();
        break;
      case 2:
        updateRacing();
        break;
      case 5:
        updateState5();
        break;
      case 6:
        updateState6();
        break;
      case 7:
        updateState7();
        break;
      case 9:
        updateState9();
        break;
      case 10:
        updateState10();
        break;
      case 13:
        updateState13();
        break;
      case 11:
        updateState11();
        break;
    }
  }

  private void updateRacing() {
    // The fire key leaves the race after more than 5 frames, except during loading (menuState 11).
    if ((keyState & 0x10000) != 0 && clickCount2 > 5 && menuState != 11) {
      enterScreen();
      enterScreen(3);
      nextPhase = 2;
      queueTask((byte) 9);
      return;
    }

    if (ready) {
      ready = false;
      // ready is consumed once; a detected combo ends this frame.
      if (checkCombo()) {
        return;
      }
    }

    // Step the blinking text every 200 ms
    if (bustFlag && ((System.currentTimeMillis() - elapsedTime) > 200)) {
      loadString(0, blinkSequence[betAmount]);
      // Cycles 0, 1, 2, 3, 0, so blinkSequence needs at least four entries.
      betAmount = (betAmount == 3) ? 0 : betAmount + 1;
      elapsedTime = System.currentTimeMillis();
    }

    if (((keyState & 0x2040) != 0)
        && (players[currentPlayer2].called || inputLocked)
        && menuState != 5
        && menuState != 1
        && menuState != 2
        && menuState != 8
        && menuState != 10
        && !autoPlay) {
      bustFlag = true;
      inputLocked = false;
      setLabels(loadString(0, 216), loadString(0, 214));
      loadString(0, blinkSequence[0]);
      activeCard.playing = false;
      flagF = true;
      elapsedTime = System.currentTimeMillis();
    }

    // In auto play, start an idle animation after 12 seconds without a key press
    if (autoPlay && (activePlayer == currentPlayer2) && (menuState != 5)) {
      // Any key restarts the 12 second wait and stops the idle animation; -1 makes the next idle
      // pick a new animation.
      if (keyState != 0) {
        lastTickTime2 = System.currentTimeMillis();
        dirty = false;
        animations[currentIndex].playing = false;
        frameIndex = -1;
      }

      if (((System.currentTimeMillis() - lastTickTime2) >= 12000) && (!animations[currentIndex].playing)) {
        if (frameIndex == -1) {
          // Picks 0 or 1, one of the first two animationFrames, and keeps it until a key is
          // pressed.
          frameIndex =
              Math.abs(random.nextInt()) & 0x00000001;
        }
        coords[0] = 83;
        coords[1] = 102;
        dirty = true;
        animations[currentIndex].play(animationFrames[frameIndex], coords);
      }
    } else {
      // Outside auto play the timer keeps being reset, so the wait starts fresh when auto play
      // begins.
      lastTickTime2 = System.currentTimeMillis();
    }

    switch (menuState) {
      case 1:
        updateRound();
        break;
      case 2:
        startNewRound();
        break;
      case 12:
        break;
      case 3:
        advanceStage();
        break;
      case 4:
        updateTurnState();
        break;
      case 5:
        beginRound();
        break;
      case 6:
        processPlayerAction(activePlayer);
        break;
      case 7:
        applyPendingAction();
        break;
      case 8:
        handlePlayerInput();
        break;
      case 10:
        decayStamina();
        break;
      case 11:
        runLoadStep();
        break;
      case 14:
        stepPanel();
        break;
      case 15:
        advanceTurn();
        break;
    }
  }

  private static void updateState5() {
    if ((keyState & 0x4020) != 0) {
      needsRedraw2 = true;
      enterScreen(6);
    }
  }

  private static void updateState6() {
    if ((keyState & 0x4020) != 0) {
      for (int i = 0; i < 5; i++) {
        // Assumes five players; everyone's money is reset to the current round's limit.
        players[i].setMoney(bidLimits[gameState.round]);
        players[i].called = false;
        players[i].selected = false;
      }
      for (int i = 0; i < 4; i++) {
        avatarImages[i] = null;
      }
      hardMode = false;
      inMenu = true;
      saveGameRecord();
      saveCareerRecord();

      enterScreen(2);
    }
  }

  private static void updateState7() {
    if (clickCount2 == 1) {
      needsRedraw2 = true;
    }

    if (phase != 1 && phase != 3) {
      if ((keyState & 0x10000) != 0) {
        if (autoPlay) {
          gameState.round++;
          inMenu = false;
          // Round 5 ends the auto play run on screen 11; other rounds return to screen 1.
          if (gameState.round == 5) {
            needsRedraw2 = true;
            enterScreen(11);
          } else {
            enterScreen();
            enterScreen(1);
            releaseResources(true);
            lastKey = 0;
            autoPlay = false;
          }
          hardMode = false;
          inMenu = false;
        } else {
          enterScreen(10);
        }
        gameState.counter = 0;
        // Winnings are added before saving, so the record includes this round.
        gameState.cash += gameState.getMoney();
        saveGameRecord();
        saveCareerRecord();
      }
    } else if ((keyState & 0x10000) != 0) {
      if (phase != 2) {
        // Unlock the first reward whose cash goal has been reached
        for (int i = 0; i < 7; i++) {
          if (gameState.cash >= achievementGoals[i]
              && !gameState.unlocked[i]) {
            selectedItem = i;
            gameState.unlocked[selectedItem] = true;
            enterScreen(13);
            break;
          }
        }
      }
      gameState.cash += gameState.getMoney();
      saveGameRecord();
      // Phase2 13 is the reward screen handled by updateState13; in that case the screen entered
      // above stays.
      if (phase2 != 13) {
        enterScreen();
        setScreenState(11);
      }
    }
  }

  private static void updateState14() {
    if ((keyState & 0x10000) != 0) {
      releaseResources(true);
      enterScreen();
      if (screenState != 3) {
        setScreenState(12);
      }
      enterScreen(1);
      betAmount2 = 1;
      lastKey = 0;
      phase = 1;
    }
  }

  private static void updateState9() {
    if (clickCount2 == 1) {
      needsRedraw2 = true;
      players[currentPlayer2].counter = 0;
    }

    if (((keyState & 0x4000) != 0 || (keyState & 0x20) != 0)
        || (keyState & 0x10000) != 0)
    {
      // gameEnded2 false is the second option and goes back to screen state 11.
      if (!gameEnded2) {
        enterScreen();
        setScreenState(11);
        return;
      }

      // Phases 1 and 3 keep auto play running; other phases clear it, and phase 2 also saves.
      if (phase == 1
          || phase
              == 3) {
        releaseResources(true);
        enterScreen();
        enterScreen(1);
        betAmount2 = 1;
        lastKey = 0;
        return;
      }

      releaseResources(true);
      autoPlay = false;
      hardMode = false;
      inMenu = false;
      enterScreen();
      enterScreen(1);
      betAmount2 = 1;
      lastKey = 0;
      if (phase == 2) {
        inMenu = false;
        saveGameRecord();
      }
      return;
    }

    // Left/up selects the first option, right/down the second
    if (keyState != 0) {
      if (!gameEnded2
          && (((keyState & 0x1000) != 0)
              || ((keyState & 0x10) != 0))) {
        gameEnded2 = true;
        dirty = true;
      } else if (gameEnded2
          && (((keyState & 0x2000) != 0)
              || ((keyState & 0x40) != 0))) {
        gameEnded2 = false;
        dirty = true;
      }
    }
  }

  // Loads the next race step by step, one step per frame
  private static void updateState10() {
    System.gc();
    switch (clickCount2) {
      case 1:
        enterScreen();
        setLabels(
            loadString(0, 216),
            loadString(0, 216));
        removeHand(0);
        // All tables here are indexed through carIndexMap[gameState.round], so round must stay
        // within its range.
        int cprofile = cardValues2[carIndexMap[gameState.round]];

        addHand(
            new Player(
                "",
                cprofile,
                true));
        break;
      case 2:
        players[0].carIndex = carIndexMap[gameState.round];
        players[0].label = loadString(0, carImageIds[carIndexMap[gameState.round]]);
        loadString(0, carSoundIds[carIndexMap[gameState.round]]);
        int j = Math.abs(random.nextInt()) % cardCounts[carIndexMap[gameState.round]];
        players[0].choice = choiceTable[carIndexMap[gameState.round]][j];
        players[0].selected = false;
        // Phase 2 uses the round's bid limit; other phases start both players at 500.
        players[0].setMoney(phase == 2 ? bidLimits[gameState.round] : 500);
        players[currentPlayer2].selected = false;
        players[currentPlayer2].setMoney(phase == 2 ? bidLimits[gameState.round] : 500);
        hardMode = true;
        saveGameRecord();
        saveCareerRecord();
        break;
      case 3:
        // References are dropped and collected one frame before the resource is loaded in step 4.
        backgroundImage = null;
        screen = null;
        for (int i = 0; i < 5; i++) {
          cardSprites[i] = null;
        }
        for (int i = 0; i < 4; i++) {
          animations[i] = null;
          avatarSprites[i] = null;
          avatarImages[i] = null;
          bodySprites[i] = null;
        }
        System.gc();
        break;
      case 4:
        loadResource("/3");
        avatarSprites[0] = null;
        avatarSprites[0] = new Sprite();
        System.gc();
        break;
      case 5:
        System.gc();
        int avatarId = avatarIds[carIndexMap[gameState.round]];
        avatarSprites[0].loadFrames(getResourceBytes(avatarId), 0);
        break;
      case 6:
        System.gc();
        setLabels(loadString(0, 216), loadString(0, 215));
        animations[0] = new SpriteView(avatarSprites[0]);
        currentIndex = 0;
        unloadResource();
        needsRedraw2 = true;
        break;
      default:
        break;
    }
    // Fire starts the race only after all six load steps have run.
    if ((clickCount2 > 6) && ((keyState & 0x10000) != 0)) {
      releaseResources(false);
      autoPlay = true;
      enterScreen();
      enterScreen(1);
      lastKey = 0;
      inMenu = true;
      hardMode = true;
      saveGameRecord();
      saveCareerRecord();
    }
  }

  private static void updateState11() {
    if (clickCount2 == 1) {
      needsRedraw2 = true;
    }
    if ((keyState & 0x10000) != 0) {
      setScreenState(11);
      finished = true;
      enterScreen();
    }
  }

  private static void updateState13() {
    if (clickCount2 == 1) {
      avatarSprites[0] = new Sprite();
      loadResource("/3");
      int avatarId = avatarIds[selectedItem];
      avatarSprites[0].loadImage(getResourceBytes(avatarId), 0);
      unloadResource();
      // Keeps just the first frame as an image and drops the sprite; selectedItem, a reward index
      // 0 to 6, indexes avatarIds here.
      avatarImages[0] = avatarSprites[0].getFrame(0, 0);
      avatarSprites[0] = null;
      needsRedraw2 = true;
    }
    if ((keyState & 0x10000) != 0) {
      setScreenState(11);
    }
  }

  private void updateLayout() {
    // Deals only once per level change; lastCard starts at -1, so the first call always deals.
    if (lastCard == level) {
      return;
    }
    lastCard = level;
    switch (level) {
      case 1:
        computePot();
        dealInitialCards();
        break;
      case 2:
        // Levels 2 to 4 collect the bets before dealing.
        collectBets();
        dealThreeCommon();
        break;
      case 3:
        collectBets();
        dealFourthCard();
        break;
      case 4:
        collectBets();
        dealFifthCard();
        break;
    }
    if (level != 1) {
      animCounter = 0;
      // Runs 35 animation steps at once, so later streets appear already dealt.
      for (int i = 0; i < 116 - 81; i++) {
        animateDeal();
      }
    }
  }

  private void handleInput() {
    // Yes/no confirmation is showing
    if (flagB) {
      if ((keyState & 0x10) != 0 || (keyState & 0x1000) != 0) {
        flagC = true;
        dirty = true;
      } else if ((keyState & 0x40) != 0 || (keyState & 0x2000) != 0) {
        dirty = true;
        flagC = false;
      } else if ((keyState & 0x4000) != 0 || (keyState & 0x20) != 0) {
        if (paused2) {
          paused2 = false;
          if (flagC) {
            // Confirming the state 6 dialog takes column 3 of the row and sets paused so
            // applyGearMove confirms with a reset bid.
            action = resultTable[inputMode - 1][3];
            paused = true;
          } else {
            paused = false;
            cancelAction();
          }
        } else {
          if (flagC) {
            action = 1;
            players[activePlayer].called = true;
            clutchEngaged = false;
          } else {
            cancelAction();
          }
        }
        flagB = false;
        return;
      }

      return;
    }

    int state, i;

    if ((state = mapKeyToResult(inputMode)) >= 0) {
      if (state == 5 || state == 2) {
        action = state;
        clutchEngaged = false;
      }
      if (state == 4 || state == 3) {
        action = state;
        if (action == 4) {
          // Brings the stake up to baseScore before settling; the settled amount is added to
          // elapsedTotal.
          players[activePlayer].raiseStake(baseScore - players[activePlayer].stake);
          i = players[activePlayer].settle();
          elapsedTotal += i;
        }
        clutchEngaged = false;
        messageDone = true;
      }
      if (state == 1) {
        // Calls in input modes 1 and 2 ask for confirmation first unless clutchEngaged is set.
        if (!clutchEngaged
            && (inputMode == 1
                || inputMode
                    == 2)) {
          flagB = true;
          dirty = true;
          flagC = false;
        } else {
          action = 1;
          players[activePlayer].called =
              true;

          clutchEngaged = false;
          messageDone = true;
        }
      }
      if (state == 6) {
        paused2 = true;
        flagB = true;
        dirty = true;
        flagC = false;
      }
    }
  }

  // Maps the pressed direction to an action from the given row of resultTable
  private static int mapKeyToResult(int row) {
    int keys = actionCount;
    int index = -1;

    // Later checks overwrite earlier ones, so with several keys held the last matching group wins.
    // Reads actionCount, not keyState.
    if (((keys & 4) != 0) || ((keys & 1024) != 0)) {
      index = 0;
    }
    if (((keys & 256) != 0) || ((keys & 2048) != 0)) {
      index = 1;
    }
    if (((keys & 16) != 0) || ((keys & 4096) != 0)) {
      index = 2;
    }
    if (((keys & 64) != 0) || ((keys & 8192) != 0)) {
      index = 3;
    }

    if (index >= 0) {
      // Row is 1-based, so inputMode must be at least 1.
      return resultTable[row - 1][index];
    }
    return -1;
  }

  // Raises or lowers the active player's bid and confirms it
  private void applyGearMove() {
        Player player = players[activePlayer];
        // Taken before the bid changes, so the rejection message in checkRaceFinish sees the
        // confirmed amount.
        int cur = player.bid + player.stake;
        int state = mapKeyToResult(inputMode);
        boolean illegal = false;

        if (state >= 0 && !paused) {
          if (state == 7) {
            // Raising stops at the player's money; a step that would pass it is ignored.
            int d = player.bid + bidStep;
            if (d <= player.getMoney()) {
              player.bid = d;
            }
          } else if (state == 8) {
            int d = player.bid - bidStep;
            if (action == 2) {
              // Lowering a bet stops at bonusPoints in modes 1 and 2 and at twice that in modes 3
              // and 4, e.g. 10 and 20.
              if ((mode == 1 || mode == 2) && d >= bonusPoints) {
                player.bid = d;
              } else if ((mode == 4 || mode == 3) && d >= (bonusPoints << 1)) {
                player.bid = d;
              } else {
                // Going below the floor cancels the whole action.
                illegal = true;
              }
            } else {
              // Lowering a raise must keep bid plus stake at least baseScore + bonus and the bid
              // at least contentY.
              if (d + player.stake >= baseScore + bonus && d >= contentY) {
                player.bid = d;
              } else {
                illegal = true;
              }
            }
          }
        }

        if ((keyState & 32) != 0 || (keyState & 16384) != 0 || paused) {
          // A confirmation from the dialog in handleInput resets the bid before it is checked.
          if (paused) {
            player.resetBid();
            paused = false;
          }
          checkRaceFinish(player, cur);
        } else if ((keyState & 32768) != 0 || illegal) {
          cancelAction();
        }
  }

  private static void checkRaceFinish(Player player, int cur) {
    // Accepts a full raise to baseScore + bonus, a bet at the mode's minimum, or an all-in when
    // the player cannot reach the target; in every case the bid must fit in the player's money.
    if ((((action == 5) && ((player.bid + player.stake) >= (baseScore + bonus)))
            || ((action == 2)
                && ((((mode == 1) || (mode == 2)) && (player.bid >= bonusPoints))
                    || (((mode == 4) || (mode == 3)) && (player.bid >= (bonusPoints << 1)))))
            || ((action == 5) && ((player.getMoney() + player.stake) < (baseScore + bonus)) && (player.getMoney() == player.bid))
            || ((action == 2) && (player.getMoney() == player.bid)))
        && (player.bid <= player.getMoney())) {
      int r = baseScore;
      int i = player.settle();
      elapsedTotal += i;
      baseScore = player.stake;
      if (action == 5
          || action
              == 2) {
        // The new bonus is the size of this raise, e.g. baseScore 20 and a stake of 50 after
        // settling give bonus 30.
        bonus =
            baseScore
                - r;
      }

      // Any bet or raise makes this player the new first finisher; a plain call only takes the
      // slot when it is empty.
      if ((firstFinisher == -1)
          || (action == 2)
          || (action
              == 5))
      {
        firstFinisher = activePlayer;
      }
      players[activePlayer]
          .finishes++;
      computeTurnDistance(activePlayer);
      setGameMode(4);
      if (action == 2) {
        players[currentPlayer2]
            .twoCount++;
      } else if (bidding) {
        players[currentPlayer2].bidCount++;
      } else {
        players[currentPlayer2]
            .plainCount++;
      }
      lastAction = action;
      action = 0;
      dealStep = 1;
      inputMode = 7;
      raceFinished = true;
      needsRedraw2 = true;
      setLabels(
          loadString(0, 216),
          loadString(0, 214));
      messageDone = true;
      return;
    }

    // The bid was rejected: pick the message that explains why
    if (action == 2) {
      // cur is bid plus stake from before this key press, so the message reflects what was
      // actually confirmed.
      if (cur <= ((mode != 1 && mode != 2) ? bonusPoints << 1 : bonusPoints)) {
        if (mode != 1 && mode != 2) {
          formatText(loadString(0, 138), Integer.toString(bonusPoints << 1), "", "", "", "");
        } else {
          formatText(loadString(0, 137), Integer.toString(bonusPoints), "", "", "", "");
        }
      } else {
        loadString(0, 136);
      }
    } else if (cur <= baseScore + bonus && bonus == bonusPoints) {
      if (mode != 1 && mode != 2) {
        formatText(loadString(0, 138), Integer.toString(bonusPoints << 1), "", "", "", "");
      } else {
        formatText(loadString(0, 137), Integer.toString(bonusPoints), "", "", "", "");
      }
    } else if (cur > player.getMoney()) {
      loadString(0, 136);
    } else {
      loadString(0, 135);
    }

    // Starts the timer for how long the rejection message stays up.
    dragging =
        true;
    dragStartTime =
        System
            .currentTimeMillis();
  }

  // Draws the loading bar with its caption
  private static void drawProgressBar(int carIndex, int phaseCount) {
        textFont.setFont(2);
        textFont.drawString(graphics, loadString(0, 196),
                88, 103, 1);

        int tmpColor = graphics.getColor();
        // setColor uses only the low 24 bits, so the top byte has no effect.
        graphics.setColor(-16777216);
        graphics.fillRect(43, 115, 90, 6);
        graphics.setColor(-1);
        graphics.drawRect(44, 115, 88, 6);
        graphics.drawRect(43, 115, 90, 6);
        graphics.setColor(-3670016);
        if (carIndex > 0) {
          // Integer division: with 11 phases each step is 90 / 11 = 8 px, so step 3 fills 16 px; 0
          // or less fills the whole bar.
          graphics.fillRect(45, 116, 90 / phaseCount * (carIndex - 1), 5);
        } else {
          graphics.fillRect(45, 116, 88, 5);
        }

        // Restores the caller's colour.
        graphics.setColor(tmpColor);
  }

  private void paintState() {
    // Nothing is painted while the frame delay runs.
    if (frameCount > frameLimit) {
      switch (betAmount2) {
        case 1:
          clearScreen();

          if ((lastKey > 0) || (lastKey == 0 && phase2 != 1)) {

            drawProgressBar(
                lastKey,
                11);

            if (screenState != 5) {

              if (lastKey < 3 && phase2 == 1) {
                // Shows 500 when no cash has been saved yet; updated only during the first load
                // steps.
                prizeMoney = (gameState.cash == 0) ? 500 : gameState.cash;
              }
              textFont.setFont(2);
              textFont.drawString(graphics, loadString(0, 193), 88, 20, 1);
              textFont.setFont(1);
              textFont.drawString(
                  graphics,
                  "$"
                      + prizeMoney,

                  88, 20 + Sprite.lineHeight + 2, 1);

              if (phase == 1
                  || phase
                      == 3) {

                String str;
                str = "$500";
                textFont.setFont(0);
                textFont.drawString(graphics, loadString(0, 23), 88, 173, 1);

                textFont.setFont(2);
                textFont.drawString(graphics, str, 88, 186, 1);
              }
            }

          }
          break;

        case 14:
          paintMessage(269);
          break;
        case 15:
          paintMessage(270);
          break;
        case 3:
          if (phase2 == 3) {
            renderScreen();
          }
          break;
        case 2:
          if (phase2 == 2) {
            paintRace();
            if (((actionCount & 1) != 0 || (buttonHeight > 0))
                && (menuState != 5)
                && (menuState != 15)
                && (!flagB))
            {
              // Blink the seat info while the key is held
              if (buttonHeight > 0) {
                // After the key is released the seat info stays for up to 10 more frames, then a
                // redraw clears it.
                if (--buttonHeight == 0) {
                  needsRedraw2 =
                      true;
                }
              } else {
                buttonHeight =
                    10;
              }

              pushClip();
              // Full 176x206 clip so the seat info draws over the whole screen; the previous clip
              // is restored afterwards.
              setClipBounds(0, 0, 176, 206);
              drawSeatInfo(null, true);
              popClip();
            } else
              buttonHeight = 0;
          }
          break;

        case 5:
          paintState5();
          break;
        case 6:
          paintState6();
          break;
        case 7:
          paintState7();
          break;
        case 9:
          paintState9();
          break;
        case 10:
          paintState10();
          break;
        case 11:
          paintState11();
          break;
        case 13:
          paintState13();
          break;

      }
    }
  }
}
