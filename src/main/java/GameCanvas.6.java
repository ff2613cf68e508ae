import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Game screen for a five-seat card table, with almost all of its state static and shared. Seats
 * are 0..4. Opponent layout arrays are indexed by slot, counting from the seat after the local
 * player currentPlayer2 and wrapping after 4. Every routine that narrows the clip pairs pushClip
 * with popClip on each path.
 */
public final class GameCanvas extends Canvas implements Runnable {
   boolean needsRedraw;
   static boolean paused = false;
   static boolean paused2 = false;
   /**
    * These are four label positions forming a cross around (40, 166): above, below, left and
    * right. They are indexed by button number, the same index as the columns of menuItems.
    */
   static final int[][] buttonPositions = new int[][]{{40, 150}, {40, 182}, {21, 166}, {59, 166}};
   public static Display display;
   static boolean inputLocked = false;
   static int buttonHeight = 0;
   static int contentY;
   static boolean inMenu = false;
   static boolean animating = false;
   static boolean ready;
   public static Sprite fontSmall;
   public static Sprite screen;
   public static int currentPlayer2;
   public static Graphics graphics;
   static int roundNumber;
   public static boolean needsRedraw2;
   public static boolean autoPlay;
   public static int phase;
   public static int menuState;
   static int level;
   static int currentIndex;
   static String scoreText;
   static int activePlayer;
   static int bidStep;
   static Sprite gameSprite = null;
   static Sprite dealSprite;
   static Sprite backSprite;
   static Sprite cardBack = null;
   static Sprite cardFront = null;
   static Sprite badgeSprite = null;
   static Sprite markerSprite = null;
   static Sprite[] cardSprites = new Sprite[5];
   static SpriteView activeCard;
   static Sprite[] avatarSprites = new Sprite[4];
   int frameIndex;
   int lastCard = -1;
   static int animCounter = -1;
   static int pendingAction;
   static boolean scoreUpdated;
   static boolean flagJ;
   static int animStep2;
   static int activeTrick = -1;
   static int aiStage;
   static int[] cardValues = new int[5];
   static short[] cardSuits = new short[5];
   static byte currentPlayer;
   static byte currentTurnIndex;
   static Player[] players;
   static final int[] maxTricks = new int[]{2, 2, 2, 3, 4};
   static final int[] bidIconsA;
   static final int[] bidIconsB;
   static final int[] finishOrder;
   static final int[][] menuItems;
   static final int[] labelX;
   static final int[] seatX;
   static final int[] seatY;
   static final int[] slotX;
   static final int[] slotY;
   static final int[] iconX;
   static final int[] iconY;
   static final int[] dirX;
   static final int[] dirY;
   static final int[] chipX;
   static final int[] chipY;
   static final int[] nameX;
   static final int[] nameY;
   static final int[] bidX;
   static final int[] bidY;
   static final int[] cardX;
   static final int[] cardY;
   static final int[][] offsets;
   static final int[] cardXFlat;
   static final int[] bidXFlat;
   static final int[] bidYFlat;

   /**
    * Draws chip counts for the local player and for the opponents. When chipOverrides is not null,
    * it is indexed by seat and replaces Player.chips(). withBackground repaints the area behind
    * each opponent label first, so old text is erased.
    */
   private static void drawSeatInfo(int[] chipOverrides, boolean withBackground) {
      int unused = 0;
      new String();
      Object unusedObject = null;
      int chips;
      if (chipOverrides != null) {
         chips = chipOverrides[currentPlayer2];
      } else {
         chips = players[currentPlayer2].chips();
      }

      screen.setPalette(2);
      if (chips != 0) {
         String label = (new StringBuffer()).append("$").append(chips).toString();
         abbreviateScore(label, chips);
         if (menuState == 10) {
            // In menuState 10 the 40x12 box behind the local amount is cleared first. The label is
            // right-aligned at x 173, inside that box.
            pushClip();
            setClipBounds(136, 183, 40, 12);
            if (autoPlay) {
               paintBackground(0);
            } else {
               graphics.setColor(34398);
               graphics.fillRect(136, 183, 40, 12);
            }

            popClip();
            if (autoPlay) {
               drawHandStatus();
            }
         }

         // amounts of five digits or more are shown in thousands
         int thousands;
         if ((thousands = chips / 10000) > 0) {
            // For example, 12345 shows as $12K, while 9999 keeps the full $9999.
            label = (new StringBuffer()).append("$").append(chips / 1000).append("K").toString();
         }

         fontSmall.setPalette(1);
         fontSmall.drawString(graphics, label, 173, 184, 8);
         // The chip tier picks the stack frame: below 75 is frame 2, 75 to 149 is frame 1, and 150
         // and up is frame 0. The opponent icons and drawBetMarkers use the same limits.
         if (chips < 75) {
            cardFront.drawFrameTransformed(graphics, 2, 148, 161, 0, 0, 0);
         } else if (chips >= 75 && chips < 150) {
            cardFront.drawFrameTransformed(graphics, 1, 148, 161, 0, 0, 0);
         } else {
            cardFront.drawFrameTransformed(graphics, 0, 148, 161, 0, 0, 0);
         }
      } else {
         fontSmall.setPalette(1);
         // Zero chips show string 22 instead of an amount.
         fontSmall.drawString(graphics, loadString(0, 22), 173, 184, 8);
      }

      // Opponent amounts are drawn unless menuState is 1, 2, 5 or 7. In autoPlay they are always
      // drawn, and in state 5 they are also drawn while it is not the local player's turn.
      if (menuState != 1 && menuState != 7 && menuState != 2 && menuState != 5 || autoPlay || menuState == 5 && !autoPlay && currentTurnIndex != currentPlayer2) {
         if (autoPlay) {
            Player opponent;
            if (!(opponent = players[currentIndex]).folded) {
               int opponentChips;
               if (chipOverrides != null) {
                  opponentChips = chipOverrides[currentIndex];
               } else {
                  opponentChips = opponent.chips();
               }

               if (opponentChips != 0) {
                  if (opponentChips < 75) {
                     cardFront.drawFrameTransformed(graphics, 2, 4, 105, 0, 0, 0);
                  } else if (opponentChips >= 75 && opponentChips < 150) {
                     cardFront.drawFrameTransformed(graphics, 1, 4, 105, 0, 0, 0);
                  } else {
                     cardFront.drawFrameTransformed(graphics, 0, 4, 105, 0, 0, 0);
                  }

                  String opponentLabel = (new StringBuffer()).append("$").append(opponentChips).toString();
                  abbreviateScore(opponentLabel, opponentChips);
                  int opponentThousands;
                  if ((opponentThousands = opponentChips / 10000) > 0) {
                     opponentLabel = (new StringBuffer()).append("$").append(opponentChips / 1000).append("K").toString();
                  }

                  fontSmall.setPalette(0);
                  fontSmall.drawString(graphics, opponentLabel, 4, 108, 4);
                  return;
               }

               pushClip();
               if (withBackground) {
                  // measureString leaves its result in Sprite.width and Sprite.height. These size
                  // the clip as text width plus 4 px.
                  fontSmall.measureString(loadString(0, 22));
                  setClipBounds(2, 98, Sprite.width + 4, Sprite.height);
                  paintBackground(0);
                  drawCardBacks();
               }

               fontSmall.setPalette(2);
               fontSmall.drawString(graphics, loadString(0, 22), 4, 98, 4);
               fontSmall.setPalette(0);
               popClip();
               return;
            }
         } else if (menuState != 3) {
            // walk the other four seats, starting after the local player
            int seat = currentPlayer2 == 4 ? 0 : currentPlayer2 + 1;

            for(int slot = 0; slot < 4; ++slot) {
               Player player = players[seat];
               pushClip();
               // An opponent is shown only if it has not folded and it is the active player, or
               // menuState is 1, 2, 5, 8 or 10, or buttonHeight is positive.
               if ((activePlayer == seat || menuState == 5 || menuState == 10 || menuState == 1 || menuState == 2 || menuState == 8 || buttonHeight > 0) && !player.folded) {
                  int seatChips;
                  if (chipOverrides != null) {
                     seatChips = chipOverrides[seat];
                  } else {
                     seatChips = player.chips();
                  }

                  // Slot 0 is anchored (4) to start at textX, slot 3 (8) to end there, and the
                  // middle slots (1) are centred on it. The clip below follows the same alignment,
                  // with 2 px added on each side.
                  int anchor = 1;
                  int textX = slotX[slot];
                  if (slot == 0) {
                     anchor = 4;
                  } else if (slot == 3) {
                     anchor = 8;
                  }

                  if (seatChips != 0) {
                     String seatLabel = (new StringBuffer()).append("$").append(seatChips).toString();
                     abbreviateScore(seatLabel, seatChips);
                     if (withBackground) {
                        fontSmall.measureString(loadString(0, 22));
                        int width = Sprite.width;
                        fontSmall.measureString(seatLabel);
                        // Clear the wider of the zero-chip string and the amount, so either text
                        // left from an earlier frame is covered.
                        if (width <= Sprite.width) {
                           width = Sprite.width;
                        }

                        if (anchor == 4) {
                           setClipBounds(textX - 2, slotY[slot], width + 4, Sprite.height);
                        } else if (anchor == 8) {
                           setClipBounds(textX - 2 - width, slotY[slot], width + 4, Sprite.height);
                        } else {
                           setClipBounds(textX - 2 - (width >> 1), slotY[slot], width + 4, Sprite.height);
                        }

                        paintBackground(0);
                        drawCardBacks();
                     }

                     fontSmall.setPalette(0);
                     fontSmall.drawString(graphics, seatLabel, textX, slotY[slot], anchor);
                  } else {
                     if (withBackground) {
                        fontSmall.measureString(loadString(0, 22));
                        int width = Sprite.width;
                        if (anchor == 4) {
                           setClipBounds(textX - 2, slotY[slot], width + 4, Sprite.height);
                        } else if (anchor == 8) {
                           setClipBounds(textX - width - 2, slotY[slot], width + 4, Sprite.height);
                        } else {
                           setClipBounds(textX - (width >> 1) - 2, slotY[slot], width + 4, Sprite.height);
                        }

                        paintBackground(0);
                        drawCardBacks();
                     }

                     fontSmall.setPalette(2);
                     fontSmall.drawString(graphics, loadString(0, 22), textX, slotY[slot], anchor);
                     fontSmall.setPalette(0);
                  }
               }

               popClip();
               seat = seat == 4 ? 0 : seat + 1;
            }
         }
      }

   }

   /**
    * Draws stack icons: in autoPlay, the current opponent's bet pile; otherwise, the chip tier of
    * each unfolded opponent.
    */
   private static void drawBetMarkers() {
      if (autoPlay) {
         if (players[currentIndex].pot != 0) {
            int offsetX = offsets[players[currentIndex].seat][0];
            int offsetY = offsets[players[currentIndex].seat][1];
            // Pot tiers: below 400 is frame 5, 400 to 799 is frame 4, and 800 and up is frame 3.
            // The last two are drawn 1 and 6 px higher.
            if (players[currentIndex].pot < 400) {
               cardFront.drawFrame(graphics, 5, 74 + offsetX, 108 + offsetY, 0);
            } else if (players[currentIndex].pot >= 400 && players[currentIndex].pot < 800) {
               cardFront.drawFrame(graphics, 4, 74 + offsetX, 108 + offsetY - 1, 0);
            } else {
               cardFront.drawFrame(graphics, 3, 74 + offsetX, 108 + offsetY - 6, 0);
            }
         }
      } else {
         int seat;
         if (currentPlayer2 == 4) {
            seat = 0;
         } else {
            seat = currentPlayer2 + 1;
         }

         int slot = 0;

         // This loop ends only when it returns to the local seat, so currentPlayer2 must be 0..4.
         // The four opponents take slots 0..3 of iconX and iconY.
         while(seat != currentPlayer2) {
            Player player;
            if (!(player = players[seat]).folded) {
               if (player.chips() >= 150) {
                  backSprite.drawFrame(graphics, 0, iconX[slot], iconY[slot], 0);
               } else if (player.chips() >= 75) {
                  backSprite.drawFrame(graphics, 1, iconX[slot], iconY[slot], 0);
               } else {
                  backSprite.drawFrame(graphics, 2, iconX[slot], iconY[slot], 0);
               }
            }

            if (seat == 4) {
               seat = 0;
            } else {
               ++seat;
            }

            ++slot;
         }
      }

   }

   /**
    * In autoPlay this draws the current opponent's avatar and the chip amounts. Otherwise it draws
    * card backs for every unfolded seat across five slots, where slot 4 is the local player.
    */
   private static void drawCardBacks() {
      if (autoPlay) {
         avatarSprites[currentIndex].drawFrameTransformed(graphics, 0, 83, 102, 0, 0, 0);
         drawChipAmounts();
      } else {
         int seat;
         if (currentPlayer2 == 4) {
            seat = 0;
         } else {
            seat = currentPlayer2 + 1;
         }

         for(int slot = 0; slot < 5; ++slot) {
            if (!players[seat].folded) {
               // Players who passed use palette 1.
               if (players[seat].passed) {
                  cardSprites[slot].setPalette(1);
               } else {
                  cardSprites[slot].setPalette(0);
               }

               // Slots 2 and 3 are drawn with transform 1.
               if (slot == 3 || slot == 2) {
                  cardSprites[slot].drawFrameTransformed(graphics, 0, seatX[slot], seatY[slot], 1, 0, 0);
               } else {
                  cardSprites[slot].drawFrameTransformed(graphics, 0, seatX[slot], seatY[slot], 0, 0, 0);
               }
            }

            if (seat == 4) {
               seat = 0;
            } else {
               ++seat;
            }
         }
      }

   }

   /**
    * Redraws the round score only when it differs from the last one shown (kept in pendingAction),
    * or when needsRedraw2 or flagJ forces a redraw. flagJ is cleared once used.
    */
   private static void showRoundScore(int score) {
      if (pendingAction != score) {
         scoreUpdated = true;
      } else {
         scoreUpdated = false;
      }

      if (scoreUpdated || needsRedraw2 || flagJ) {
         scoreText = (new StringBuffer()).append("").append(score).toString();
         abbreviateScore(scoreText, score);
         String label = (new StringBuffer()).append(loadString(0, 24)).append(":$").append(scoreText).toString();
         pushClip();
         setClipBounds(120, 1, 55, 10);
         paintBackground(0);
         fontSmall.setPalette(1);
         // The label is right-aligned at 175, the right edge of the 55 px clip that starts at 120.
         fontSmall.drawString(graphics, label, 175, 1, 8);
         popClip();
         flagJ = false;
      }

      pendingAction = score;
   }

   private static void drawBidCell(int suit, int suitX, int suitY, int value, int valueX, int valueY) {
      badgeSprite.drawFrameTransformed(graphics, suit, suitX, suitY, 0, 0, 0);
      // Suits 0 and 1 use marker palette 1, and all other suits use palette 0.
      markerSprite.setPalette(suit != 0 && suit != 1 ? 0 : 1);
      markerSprite.drawFrameTransformed(graphics, value, valueX, valueY, 0, 0, 0);
   }

   /**
    * Shows the local player's two hole cards, where -1 in bidValues marks an empty card. A player
    * who passed gets box slots 2 and 3 instead of 0 and 1.
    */
   private static void drawHandStatus() {
      Player player;
      if ((player = players[currentPlayer2]).bidValues[0] != -1 || player.bidValues[1] != -1) {
         if (player.passed) {
            drawCardSlot(2, 80, 186);
            drawCardSlot(3, 93, 186);
         } else {
            drawCardSlot(0, 80, 186);
            drawCardSlot(1, 93, 186);
         }
      }

      if (player.bidValues[0] != -1) {
         drawBidCell(player.bidIcons[0], 85, 197, player.bidValues[0], 85, 188);
      }

      if (player.bidValues[1] != -1) {
         drawBidCell(player.bidIcons[1], 98, 197, player.bidValues[1], 98, 188);
      }

   }

   /**
    * Draws bet amounts beside the stacks. In autoPlay only the local player and the current
    * opponent are shown; otherwise every unfolded seat with a nonzero pot is shown.
    */
   private static void drawChipAmounts() {
      new String();
      Object unusedObject = null;
      fontSmall.setPalette(0);
      String label;
      if (autoPlay) {
         if (cardFront != null) {
            if (players[currentPlayer2].pot != 0) {
               if (players[currentPlayer2].pot < 400) {
                  cardFront.drawFrame(graphics, 5, 80, 167, 0);
               } else if (players[currentPlayer2].pot >= 400 && players[currentPlayer2].pot < 800) {
                  cardFront.drawFrame(graphics, 4, 80, 166, 0);
               } else {
                  cardFront.drawFrame(graphics, 3, 80, 162, 0);
               }

               label = (new StringBuffer()).append("$").append(players[currentPlayer2].pot).toString();
               abbreviateScore(label, players[currentPlayer2].pot);
               fontSmall.setPalette(1);
               fontSmall.drawString(graphics, label, 90, 175, 1);
            }

            if (players[currentIndex].pot != 0) {
               int offsetX = offsets[players[currentIndex].seat][0];
               int offsetY = offsets[players[currentIndex].seat][1];
               label = (new StringBuffer()).append("$").append(players[currentIndex].pot).toString();
               abbreviateScore(label, players[currentIndex].pot);
               fontSmall.setPalette(1);
               fontSmall.drawString(graphics, label, 85 + offsetX, 108 + offsetY + 8, 1);
            }
         }
      } else {
         int seat;
         if (currentPlayer2 == 4) {
            seat = 0;
         } else {
            seat = currentPlayer2 + 1;
         }

         fontSmall.setPalette(1);

         for(int slot = 0; slot < 5; ++slot) {
            Player player;
            if (!(player = players[seat]).folded && player.pot != 0) {
               label = (new StringBuffer()).append("$").append(player.pot).toString();
               abbreviateScore(label, player.pot);
               // Slots 2 and 3 are right-aligned at their chip position, and the others are
               // left-aligned.
               if (slot >= 2 && slot < 4) {
                  fontSmall.drawString(graphics, label, chipX[slot], chipY[slot], 8);
               } else {
                  fontSmall.drawString(graphics, label, chipX[slot], chipY[slot], 4);
               }
            }

            if (seat == 4) {
               seat = 0;
            } else {
               ++seat;
            }
         }
      }

   }

   /**
    * Draws the table cards, with display slots mapped to card indexes through finishOrder.
    */
   private static void drawBidSlots() {
      if (autoPlay) {
         for(int slot = 0; slot < 5; ++slot) {
            // A table card shows once it is set (value not -1) and either level has passed its
            // maxTricks entry or no card animation is active. With {2, 2, 2, 3, 4}, cards 0 to 2
            // appear from level 3, card 3 from level 4 and card 4 from level 5.
            if (cardValues[finishOrder[slot]] != -1 && (level > maxTricks[finishOrder[slot]] || !activeCard.active)) {
               cardBack.drawFrame(graphics, bidIconsA[finishOrder[slot]], cardXFlat[slot], 121, 0);
               drawBidCell(cardSuits[finishOrder[slot]], bidYFlat[slot], 130, cardValues[finishOrder[slot]], bidXFlat[slot], 122);
            }
         }
      } else {
         pushClip();

         for(int slot = 0; slot < 5; ++slot) {
            if (cardValues[finishOrder[slot]] != -1 && (level > maxTricks[finishOrder[slot]] || !activeCard.active)) {
               // Each cell is 15x22, so slot 4 clips to x 110..124 and its frame cannot spill into
               // the next cell.
               setClipBounds(50 + 15 * slot, 75, 15, 22);
               cardBack.drawFrame(graphics, 13, 50 + 15 * slot, 75, 0);
               drawBidCell(cardSuits[finishOrder[slot]], 57 + 15 * slot, 87, cardValues[finishOrder[slot]], 57 + 15 * slot, 78);
               backSprite.drawFrame(graphics, 4, labelX[finishOrder[slot]], 69, 0);
            }
         }

         popClip();
      }
   }

   /**
    * Marks the dealer seat. Nothing is drawn in menuState 1, 2 or 7.
    */
   private static void drawDealerMarker() {
      if (1 == menuState || menuState == 2 || 7 == menuState) {
         return;
      }

      int distance;
      if (autoPlay) {
         if (currentPlayer == currentPlayer2) {
            dealSprite.drawFrame(graphics, 6, 120, 176, 0);
         } else {
            dealSprite.drawFrame(graphics, 5, 115, 110, 0);
         }
      } else {
         // seat distance from the first opponent to the dealer
         if ((distance = currentPlayer2 == 4 ? 0 : currentPlayer2 + 1) > currentPlayer) {
            distance -= currentPlayer;
         } else {
            distance = currentPlayer - distance;
         }

         // distance is the absolute difference of the two seat numbers, so it runs 0..4 and dirX
         // and dirY need five entries. Example: local seat 1 makes the first opponent seat 2, and
         // dealer 4 gives 4 - 2 = 2.
         backSprite.drawFrame(graphics, 10, dirX[distance] - 2, dirY[distance] - 2, 0);
      }

   }

   /**
    * Draws the four-button menu, where menu is 1-based into menuItems. The panel area is cleared
    * first, and while paused only the cleared panel remains.
    */
   private static void drawMenu(int menu) {
      pushClip();
      setClipBounds(0, 139, 79, 68);
      if (!autoPlay) {
         graphics.setColor(34398);
         graphics.fillRect(0, 139, 79, 68);
      } else {
         paintBackground(0);
      }

      if (paused) {
         // The clip must still be popped on this early exit.
         popClip();
         return;
      }

      gameSprite.drawFrameTransformed(graphics, 0, 40, 170, 0, 0, 0);
      fontSmall.setPalette(0);

      for(int button = 0; button < 4; ++button) {
         int item;
         // -1 marks an empty button.
         if ((item = menuItems[menu - 1][button]) != -1) {
            // item 49 is hidden when the bet cannot be raised any further
            if (item == 49 && (players[activePlayer].roundBet == players[activePlayer].chips() || players[activePlayer].roundBet + bidStep > players[activePlayer].chips())) {
               // For example, with chips 500, roundBet 450 and bidStep 100 the sum is 550 > 500,
               // so the item is skipped.
               continue;
            }

            // While roundBet equals contentY, item 50 is drawn as sprite frame 28, 3 px left of
            // its button, instead of as text.
            if (item == 50 && players[activePlayer].roundBet == contentY) {
               screen.setPalette(3);
               screen.drawFrame(graphics, 28, buttonPositions[button][0] - 3, buttonPositions[button][1], 0);
            } else {
               fontSmall.drawString(graphics, loadString(0, item), buttonPositions[button][0], buttonPositions[button][1], 1);
            }
         }
      }

      // Menu 5 shows the current roundBet at (40, 166), the centre of the four button positions.
      if (menu == 5) {
         fontSmall.drawString(graphics, (new StringBuffer()).append("").append(players[activePlayer].roundBet).toString(), 40, 166, 1);
      }

      popClip();
   }

   /**
    * Draws the two hole cards of each opponent still in play. The second card sits 15 px right of
    * the first.
    */
   private static void drawPlayerBoxes() {
      if (autoPlay) {
         Player player = players[currentIndex];
         cardBack.drawFrame(graphics, 13, 27, 9, 0);
         drawBidCell(player.bidIcons[0], 34, 20, player.bidValues[0], 34, 11);
         cardBack.drawFrame(graphics, 13, 43, 9, 0);
         drawBidCell(player.bidIcons[1], 49, 20, player.bidValues[1], 49, 11);
      } else {
         int seat;
         if (currentPlayer2 == 4) {
            seat = 0;
         } else {
            seat = currentPlayer2 + 1;
         }

         for(int slot = 0; slot < 4; ++slot) {
            if (!players[seat].passed && !players[seat].folded) {
               cardBack.drawFrame(graphics, 13, nameX[slot], nameY[slot], 0);
               drawBidCell(players[seat].bidIcons[0], cardX[slot], cardY[slot], players[seat].bidValues[0], bidX[slot], bidY[slot]);
               cardBack.drawFrame(graphics, 13, nameX[slot] + 15, nameY[slot], 0);
               drawBidCell(players[seat].bidIcons[1], cardX[slot] + 15, cardY[slot], players[seat].bidValues[1], bidX[slot] + 15, bidY[slot]);
            }

            if (seat == 4) {
               seat = 0;
            } else {
               ++seat;
            }
         }
      }

   }

   /**
    * hands[0] is the leading hand, and hands holds five entries. Table cards found in the leader's
    * trickCards get frame 13, and the rest get frame 14.
    */
   private static void drawTrickResults(HandEntry[] hands) {
      byte leaderIndex = hands[0].player;
      Player leader = players[leaderIndex];
      int missing = 1;

      // table cards: highlighted when they belong to the leading hand
      for(int slot = 0; slot < 5; ++slot) {
         int card = 0;
         while(card < 5) {
            if (leader.trickCards[card] != cardValues[slot] || leader.trickSuits[card] != cardSuits[slot]) {
               ++card;
               continue;
            }

            if (autoPlay) {
               cardBack.drawFrame(graphics, bidIconsA[slot], cardXFlat[slot], 121, 0);
            } else {
               cardBack.drawFrame(graphics, 13, 50 + 15 * slot, 75, 0);
            }

            missing = 0;
            break;
         }

         if (missing != 0) {
            if (autoPlay) {
               cardBack.drawFrame(graphics, bidIconsB[slot], cardXFlat[slot], 121, 0);
            } else {
               cardBack.drawFrame(graphics, 14, 50 + 15 * slot, 75, 0);
            }
         }

         int suitX;
         int suitY;
         int valueX;
         int valueY;
         if (autoPlay) {
            suitX = bidYFlat[slot];
            suitY = 130;
            valueX = bidXFlat[slot];
            valueY = 122;
         } else {
            suitX = 57 + 15 * slot;
            suitY = 87;
            valueX = 57 + 15 * slot;
            valueY = 78;
         }

         drawBidCell(cardSuits[slot], suitX, suitY, cardValues[slot], valueX, valueY);
         // Reset the flag for the next table card, because the match loop only ever clears it.
         missing = 1;
      }

      // hole cards of every player still in the hand
      for(int index = 0; index < 5; ++index) {
         if (!players[hands[index].player].folded && !players[hands[index].player].passed) {
            Player player = players[hands[index].player];
            int boxX;
            int boxY;
            int suitX;
            int suitY;
            int valueX;
            int valueY;
            if (hands[index].player == currentPlayer2) {
               boxX = 80;
               boxY = 186;
               suitX = 85;
               suitY = 197;
               valueX = 85;
               valueY = 188;
            } else if (autoPlay) {
               boxX = 27;
               boxY = 9;
               suitX = 34;
               suitY = 20;
               valueX = 34;
               valueY = 11;
            } else {
               boxX = nameX[hands[index].player];
               boxY = nameY[hands[index].player];
               suitX = cardX[hands[index].player];
               suitY = cardY[hands[index].player];
               valueX = bidX[hands[index].player];
               valueY = bidY[hands[index].player];
            }

            // When pickBetterHand gives null for the leading hand and this one, each hole card is
            // marked by whether it appears in this player's trickCards. Otherwise both cards get
            // frame 14, or box slots 2 and 3 for the local player.
            if (pickBetterHand(hands[0], hands[index]) == null) {
               for(int card = 0; card < 5; ++card) {
                  if (player.trickCards[card] == player.bidValues[0] && player.trickSuits[card] == player.bidIcons[0]) {
                     missing = 0;
                     break;
                  }
               }

               if (missing != 0) {
                  if (hands[index].player == currentPlayer2) {
                     drawCardSlot(2, boxX, boxY);
                  } else {
                     cardBack.drawFrame(graphics, 14, boxX, boxY, 0);
                  }
               } else if (hands[index].player == currentPlayer2) {
                  // In autoPlay the local player's matching first card box is not redrawn.
                  if (!autoPlay) {
                     drawCardSlot(0, boxX, boxY);
                  }
               } else {
                  cardBack.drawFrame(graphics, 13, boxX, boxY, 0);
               }

               drawBidCell(player.bidIcons[0], suitX, suitY, player.bidValues[0], valueX, valueY);
               // Reset the flag before the second hole card is checked, since that check reuses
               // it.
               missing = 1;

               for(int card = 0; card < 5; ++card) {
                  if (player.trickCards[card] == player.bidValues[1] && player.trickSuits[card] == player.bidIcons[1]) {
                     missing = 0;
                     break;
                  }
               }

               int secondBoxX;
               int secondBoxY;
               int secondSuitX;
               int secondSuitY;
               int secondValueX;
               int secondValueY;
               if (hands[index].player == currentPlayer2) {
                  secondBoxX = 93;
                  secondBoxY = 186;
                  secondSuitX = 98;
                  secondSuitY = 197;
                  secondValueX = 98;
                  secondValueY = 188;
               } else if (autoPlay) {
                  secondBoxX = 43;
                  secondBoxY = 9;
                  secondSuitX = 49;
                  secondSuitY = 20;
                  secondValueX = 49;
                  secondValueY = 11;
               } else {
                  secondBoxX = nameX[hands[index].player] + 15;
                  secondBoxY = nameY[hands[index].player];
                  secondSuitX = cardX[hands[index].player] + 15;
                  secondSuitY = cardY[hands[index].player];
                  secondValueX = bidX[hands[index].player] + 15;
                  secondValueY = bidY[hands[index].player];
               }

               if (missing != 0) {
                  if (hands[index].player == currentPlayer2) {
                     drawCardSlot(3, secondBoxX, secondBoxY);
                  } else {
                     cardBack.drawFrame(graphics, 14, secondBoxX, secondBoxY, 0);
                  }
               } else if (hands[index].player == currentPlayer2) {
                  drawCardSlot(1, secondBoxX, secondBoxY);
               } else {
                  cardBack.drawFrame(graphics, 13, secondBoxX, secondBoxY, 0);
               }

               drawBidCell(player.bidIcons[1], secondSuitX, secondSuitY, player.bidValues[1], secondValueX, secondValueY);
               missing = 1;
               continue;
            }

            if (hands[index].player == currentPlayer2) {
               drawCardSlot(2, boxX, boxY);
            } else {
               cardBack.drawFrame(graphics, 14, boxX, boxY, 0);
            }

            drawBidCell(player.bidIcons[0], suitX, suitY, player.bidValues[0], valueX, valueY);
            missing = 1;
            int secondBoxX;
            int secondBoxY;
            int secondSuitX;
            int secondSuitY;
            int secondValueX;
            int secondValueY;
            if (hands[index].player == currentPlayer2) {
               secondBoxX = 93;
               secondBoxY = 186;
               secondSuitX = 98;
               secondSuitY = 197;
               secondValueX = 98;
               secondValueY = 188;
            } else if (autoPlay) {
               secondBoxX = 43;
               secondBoxY = 9;
               secondSuitX = 49;
               secondSuitY = 20;
               secondValueX = 49;
               secondValueY = 11;
            } else {
               secondBoxX = nameX[hands[index].player] + 15;
               secondBoxY = nameY[hands[index].player];
               secondSuitX = cardX[hands[index].player] + 15;
               secondSuitY = cardY[hands[index].player];
               secondValueX = bidX[hands[index].player] + 15;
               secondValueY = bidY[hands[index].player];
            }

            if (hands[index].player == currentPlayer2) {
               drawCardSlot(3, secondBoxX, secondBoxY);
            } else {
               cardBack.drawFrame(graphics, 14, secondBoxX, secondBoxY, 0);
            }

            drawBidCell(player.bidIcons[1], secondSuitX, secondSuitY, player.bidValues[1], secondValueX, secondValueY);
         }
      }

   }
}
