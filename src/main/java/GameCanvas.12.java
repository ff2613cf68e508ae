import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	boolean active;
	static boolean paused = false, paused2 = false, skipNextPaint = false;
	static String statusText = "", messageText = "";
	static int delayCounter = 0;
	static boolean inputLocked = false, finished = false;
	public static boolean restarted;
	static boolean inMenu = false, animating = false;
	static boolean ready;
	public static Sprite fontSmall, buttonSprites;
	static Image backgroundImage;
	static int screenState;
	public static Graphics graphics;

	static int keyState = 0; // bitmask of pressed keys
	static int animFrame;
	public static boolean needsRedraw2;
	public static boolean dirty;
	public static Player gameState;
	public static boolean autoPlay;
	public static int phase;
	public static int phase2;
	public static int menuState;
	static int level, dealStep, currentIndex;
	static boolean flagB;
	static boolean raceFinished;
	static int inputMode, activePlayer, betPlayer;
	static int action;
	static String statusText2;
	static int clickCount2;
	static Sprite[] bodySprites = new Sprite[4];
	static int nextPhase;
	int animCounter = -1;
	static int lastCard = -1;
	static boolean firstMessage = true;
	static Player[] players;
	static final int[] bidLimits;
	static int highlightFrom;
	static final int buttonLabelY, arrowY, labelX2;
	static final int[][] itemValueIds;
	static final int itemBaseFlag, itemTitleY;
	static byte gameMode;
	public static int selectedMenuIndex;
	public static int previousMenuIndex;
	static int lastEventTick;
	static int firstMenuIndex;
	static boolean gameEnded2;
	public static int[] optionIndexes;
	static int difficulty, maxDifficulty, minDifficulty;
	static boolean fastMode;

	/**
	 * Acts on keyState for the current gameMode. Each branch returns after one action, so a single
	 * press never triggers two.
	 */
	private static void handleInput() {
		switch (gameMode) {
		case 0:
			if ((keyState & 0x404) != 0) {
				// previousMenuIndex is saved before the move. Moving up wraps from firstMenuIndex
				// to lastEventTick; moving down wraps the other way.
				previousMenuIndex = selectedMenuIndex;
				if (--selectedMenuIndex < firstMenuIndex) {
					selectedMenuIndex = lastEventTick;
				}
				dirty = true;
				return;
			}
			if ((keyState & 0x900) != 0) {
				previousMenuIndex = selectedMenuIndex;
				if (++selectedMenuIndex > lastEventTick) {
					selectedMenuIndex = firstMenuIndex;
				}
				dirty = true;
				return;
			}
			if ((keyState & 0x14020) != 0) {
				if (selectedMenuIndex == 1 || selectedMenuIndex == 2 || selectedMenuIndex == 3) {
					firstMessage = true;
					phase = selectedMenuIndex;
					if (selectedMenuIndex == 2) {
						// cursor % 5 keeps the bidLimits index in 0..4.
						if (gameState.stage < bidLimits[gameState.cursor % 5]) {
							changeState((byte) 14);
						} else if (gameState.cursor >= 5) {
							changeState((byte) 5);
						} else {
							startAnimation(12);
							resetGame();
						}
						// changeState(5) has just cleared gameEnded2, so it is left alone there.
						// Every other outcome sets it true.
						if (gameMode != 5) {
							gameEnded2 = true;
						}
					} else if (gameState.stage >= 500) {
						autoPlay = selectedMenuIndex == 3;
						startAnimation(12);
						resetGame();
					} else {
						changeState((byte) 13);
					}
					return;
				}
				switch (selectedMenuIndex) {
				case 4:
					changeState((byte) 1);
					return;
				case 5:
					resetGame();
					changeState((byte) 2);
					return;
				case 6:
					resetGame();
					changeState((byte) 4);
					return;
				case 7:
					gameEnded2 = false;
					changeState((byte) 6);
					return;
				}
			}
			break;

		case 1:
			if ((keyState & 0x8000) != 0) {
				saveGameRecord();
				goBack();
				return;
			}
			if ((keyState & 0x404) != 0) {
				previousMenuIndex = selectedMenuIndex;
				if (--selectedMenuIndex < firstMenuIndex) {
					selectedMenuIndex = lastEventTick;
				}
				dirty = true;
				return;
			}
			if ((keyState & 0x900) != 0) {
				previousMenuIndex = selectedMenuIndex;
				if (++selectedMenuIndex > lastEventTick) {
					selectedMenuIndex = firstMenuIndex;
				}
				dirty = true;
				return;
			}
			if (keyState != 0) {
				if (selectedMenuIndex == 1) {
					if ((keyState & 0x14020) != 0) {
						changeState((byte) 7);
					}
				} else if (itemValueIds[selectedMenuIndex][0] != -1
						&& (keyState & 0x17070) != 0) {
					// 1 - x flips the option between 0 and 1. Option 0 is mirrored by fastMode.
					optionIndexes[selectedMenuIndex] = 1 - optionIndexes[selectedMenuIndex];
					if (selectedMenuIndex == 0) {
						fastMode = !fastMode;
						if (!fastMode) {
							resetGame();
						} else if (fastMode && screenState == 2) {
							enterScreen(0);
						}
					}
				}
			}
			break;

		case 2:
			if ((keyState & 0x8000) != 0) {
				if (screenState == 2) {
					enterScreen(0);
				}
				goBack();
				return;
			}
			if ((keyState & 0x404) != 0) {
				previousMenuIndex = selectedMenuIndex;
				if (--selectedMenuIndex < firstMenuIndex) {
					selectedMenuIndex = lastEventTick;
				}
				dirty = true;
				return;
			}
			if ((keyState & 0x900) != 0) {
				previousMenuIndex = selectedMenuIndex;
				if (++selectedMenuIndex > lastEventTick) {
					selectedMenuIndex = firstMenuIndex;
				}
				dirty = true;
				return;
			}
			if ((keyState & 0x14020) != 0) {
				switch (selectedMenuIndex) {
				case 0:
					// Each item fixes the range that adjustDifficulty moves within. changeState(3)
					// then starts difficulty at maxDifficulty.
					minDifficulty = 21;
					maxDifficulty = 0;
					break;
				case 1:
					minDifficulty = 5;
					maxDifficulty = 0;
					break;
				case 2:
					minDifficulty = 12;
					maxDifficulty = 6;
					break;
				case 3:
					minDifficulty = 16;
					maxDifficulty = 13;
					break;
				case 4:
					minDifficulty = 18;
					maxDifficulty = 17;
					break;
				case 5:
					minDifficulty = 20;
					maxDifficulty = 19;
					break;
				case 6:
					minDifficulty = 21;
					maxDifficulty = 21;
					break;
				}
				changeState((byte) 3);
				return;
			}
			break;

		case 3:
		case 4:
			if ((keyState & 0x2040) != 0) {
				adjustDifficulty(true);
				return;
			}
			if ((keyState & 0x1010) != 0) {
				adjustDifficulty(false);
				return;
			}
			if ((keyState & 0x8000) != 0) {
				if (gameMode == 3) {
					changeState((byte) 2);
					return;
				}
				// In mode 4, back leaves only while not finished. Once finished, only the 0x10000
				// key leaves, and it clears finished.
				if (!finished) {
					enterScreen(0);
					changeState((byte) 0);
					return;
				}
			} else if ((keyState & 0x10000) != 0 && gameMode == 4 && finished) {
				enterScreen(0);
				changeState((byte) 0);
				finished = false;
				return;
			}
			break;

		case 5:
			if ((keyState & 0x14020) != 0) {
				if (gameEnded2) {
					gameState.cursor = 0;
					gameState.statusText2 = true;
					autoPlay = selectedMenuIndex == 3;
					startAnimation(12);
					saveGameRecord();
					saveCareerRecord();
					resetGame();
				} else {
					changeState((byte) 0);
				}
				return;
			}
			if ((keyState & 0x8000) != 0) {
				changeState((byte) 0);
				return;
			}
			if ((keyState & 0x3050) != 0) {
				gameEnded2 = !gameEnded2;
				dirty = true;
				return;
			}
			break;

		case 6:
			if ((keyState & 0x14020) != 0) {
				if (gameEnded2) {
					if (phase == 1 || phase == 3) {
						gameState.stage += gameState.earnings();
					}
					inMenu = true;
					resetGame();
					saveGameRecord();
					startAnimation(6);
				} else {
					goBack();
				}
				return;
			}
			if ((keyState & 0x8000) != 0) {
				goBack();
				return;
			}
			if ((keyState & 0x3050) != 0) {
				gameEnded2 = !gameEnded2;
				dirty = true;
				return;
			}
			break;

		case 7:
			if ((keyState & 0x14020) != 0) {
				if (gameEnded2) {
					// The old Player is dropped before the collection so that it can be reclaimed
					// before the new one is allocated.
					gameState = null;
					System.gc();
					gameState = new Player(loadString(0, 201), 0, false);
					inMenu = false;
					restarted = false;
					gameState.cursor = 0;
					gameState.gameMode = 0;
					gameState.statusText2 = true;
					saveGameRecord();
					changeState((byte) 8);
				} else {
					changeState((byte) 1);
				}
				return;
			}
			if ((keyState & 0x8000) != 0) {
				changeState((byte) 1);
				return;
			}
			if ((keyState & 0x3050) != 0) {
				gameEnded2 = !gameEnded2;
				dirty = true;
				return;
			}
			break;

		case 8:
			if ((keyState & 0x8000) != 0) {
				changeState((byte) 1);
				return;
			}
			break;

		case 9:
			if ((keyState & 0x404) != 0) {
				previousMenuIndex = selectedMenuIndex;
				if (--selectedMenuIndex < firstMenuIndex) {
					selectedMenuIndex = lastEventTick;
				}
				dirty = true;
				return;
			}
			if ((keyState & 0x900) != 0) {
				previousMenuIndex = selectedMenuIndex;
				if (++selectedMenuIndex > lastEventTick) {
					selectedMenuIndex = firstMenuIndex;
				}
				dirty = true;
				return;
			}
			if ((keyState & 0x14020) != 0) {
				if (selectedMenuIndex == 0) {
					resolveNextPhase();
					return;
				}
				if (selectedMenuIndex == 3) {
					changeState((byte) 12);
					return;
				}
				if (selectedMenuIndex == 1) {
					needsRedraw2 = true;
					fastMode = !fastMode;
					// Keeps optionIndexes[0] in step with fastMode, as the mode 1 toggle does.
					optionIndexes[0] = 1 - optionIndexes[0];
					if (!fastMode) {
						resetGame();
					} else if (fastMode) {
						enterScreen(8);
					}
					return;
				}
				if (selectedMenuIndex == 4) {
					changeState((byte) 6);
					return;
				}
				if (selectedMenuIndex == 2) {
					changeState((byte) 2);
					return;
				}
			} else if ((keyState & 0x8000) != 0) {
				resolveNextPhase();
				return;
			}
			break;

		case 12:
			if ((keyState & 0x14020) != 0) {
				if (gameEnded2) {
					if (phase == 1 || phase == 3) {
						gameState.stage += gameState.earnings();
					}
					saveGameRecord();
					startAnimation(11);
					lastCard = -1;
				} else {
					changeState((byte) 9);
				}
				return;
			}
			if ((keyState & 0x8000) != 0) {
				changeState((byte) 9);
				return;
			}
			if ((keyState & 0x3050) != 0) {
				gameEnded2 = !gameEnded2;
				dirty = true;
				return;
			}
			break;

		case 13:
		case 14:
			if ((keyState & 0x14020) != 0) {
				if (gameEnded2) {
					// Item 2 is treated as item 1 here, which also leaves autoPlay false.
					if (selectedMenuIndex == 2) {
						phase = 1;
						selectedMenuIndex = 1;
					}
					autoPlay = selectedMenuIndex == 3;
					startAnimation(12);
					resetGame();
				} else {
					changeState((byte) 0);
				}
				return;
			}
			if ((keyState & 0x8000) != 0) {
				changeState((byte) 0);
				return;
			}
			if ((keyState & 0x3050) != 0) {
				gameEnded2 = !gameEnded2;
				dirty = true;
				return;
			}
			break;
		}
	}

	/**
	 * minDifficulty is the upper bound and maxDifficulty the lower one: the value rises only while
	 * below minDifficulty and falls only while above maxDifficulty. Example: item 2 gives 6..12,
	 * and six increases take 6 to 12.
	 */
	private static void adjustDifficulty(boolean increase) {
		needsRedraw2 = true;
		if (difficulty < minDifficulty && increase || difficulty > maxDifficulty && !increase) {
			difficulty = increase ? difficulty + 1 : difficulty - 1;
		}
	}

	/**
	 * Switches gameMode and sets that mode's menu bounds, confirmation default and soft-key
	 * labels.
	 */
	private static void changeState(byte newState) {
		gameMode = newState;
		needsRedraw2 = true;
		// Clearing keyState stops the press that caused the change from being read again by the
		// new mode.
		keyState = 0;

		switch (newState) {
		case 0:
			selectedMenuIndex = 1;
			lastEventTick = highlightFrom;
			firstMenuIndex = 1;
			showMessages(loadString(0, 216), loadString(0, 212));
			break;
		case 1:
			selectedMenuIndex = 0;
			// The second item is reachable only when screenState is 2.
			lastEventTick = screenState == 2 ? 1 : 0;
			firstMenuIndex = 0;
			showMessages(loadString(0, 213), loadString(0, 212));
			break;
		case 2:
			selectedMenuIndex = 0;
			lastEventTick = 6;
			firstMenuIndex = 0;
			showMessages(loadString(0, 213), loadString(0, 212));
			break;
		case 3:
			difficulty = maxDifficulty;
			showMessages(loadString(0, 213), loadString(0, 216));
			break;
		case 4:
			maxDifficulty = 0;
			difficulty = 0;
			minDifficulty = 0;
			if (finished) {
				showMessages(loadString(0, 216), loadString(0, 212));
			} else {
				showMessages(loadString(0, 213), loadString(0, 216));
			}
			break;
		case 5:
			gameEnded2 = false;
			showMessages(loadString(0, 213), loadString(0, 212));
			break;
		case 6:
			gameEnded2 = false;
			showMessages(loadString(0, 213), loadString(0, 212));
			break;
		case 7:
			gameEnded2 = false;
			showMessages(loadString(0, 213), loadString(0, 212));
			break;
		case 8:
			showMessages(loadString(0, 213), loadString(0, 216));
			break;
		case 9:
			showMessages(loadString(0, 213), loadString(0, 212));
			lastEventTick = 4;
			firstMenuIndex = 0;
			selectedMenuIndex = 0;
			break;
		case 10:
			maxDifficulty = 0;
			difficulty = 0;
			minDifficulty = 2;
			showMessages(loadString(0, 213), loadString(0, 216));
			break;
		case 11:
			showMessages(loadString(0, 213), loadString(0, 216));
			break;
		case 12:
			gameEnded2 = false;
			showMessages(loadString(0, 213), loadString(0, 212));
			break;
		case 13:
			gameEnded2 = false;
			showMessages(loadString(0, 213), loadString(0, 212));
			break;
		case 14:
			showMessages(loadString(0, 213), loadString(0, 212));
			break;
		default:
			break;
		}
	}

	/**
	 * Any screenState other than 2 or 3 leaves the mode unchanged.
	 */
	private static void goBack() {
		if (screenState == 2) {
			changeState((byte) 0);
			return;
		}
		if (screenState == 3) {
			changeState((byte) 9);
		}
	}

	/**
	 * Draws one frame of a message row that opens and closes as delayCounter advances by one per
	 * call. The height is 0 at counts 0 and 19, 10 at counts 1 and 18, and 16 in between. Counts
	 * from 20 on draw nothing.
	 */
	private static void drawMessageLine(String text) {
		if (delayCounter >= 20) {
			return;
		}

		int rowTop = autoPlay ? 40 : 10;
		int rowHeight = 16;
		if (delayCounter <= 0 || delayCounter >= 19) {
			rowHeight = 0;
		}
		if (delayCounter == 1 || delayCounter == 18) {
			rowHeight = 10;
		}

		int savedDelay = delayCounter++;
		// The shift binds after the subtraction, so this centres the row. Example: rowHeight 10
		// gives textY = rowTop + 3.
		int textY = rowTop + (16 - rowHeight >> 1);

		// The clip set below is rowHeight + 1 high, so the bottom border at textY + rowHeight
		// stays inside it.
		pushClip();

		// From count 17 on the row is shrinking, so the background under it is repainted first,
		// unless autoPlay is set.
		if (savedDelay >= 17 && !autoPlay) {
			setClipBounds(0, rowTop, 176, 17);
			paintBackground(0);
			drawCardBacks();
		}

		// Set clip to message row area
		setClipBounds(0, textY, 176, rowHeight + 1);

		// Background
		graphics.setColor(7405895);
		graphics.fillRect(0, rowTop, 176, 16);

		// Icon
		bodySprites[autoPlay ? currentIndex : betPlayer].draw(graphics, 0, 150, rowTop + 1, 0, 0, 0);

		// Text
		fontSmall.setAnchor(0);
		fontSmall.drawText(graphics, text, 3, rowTop + 5, 4);

		// Border lines
		graphics.setColor(16777215);
		graphics.drawLine(0, textY, 176, textY);
		graphics.drawLine(0, textY + rowHeight, 176, textY + rowHeight);

		popClip();
	}

	/**
	 * Splits text into lines of about lineWidth characters, breaking only at spaces. A word longer
	 * than the line runs on to the next space. Example: "ab cd ef" with width 4 gives
	 * "ab\ncd\nef".
	 */
	private static String wrapText(String text, int lineWidth) {
		int textLength = text.length();
		int lineStart = 0;
		int lineEnd = 0;
		String result = "";

		// The 99 cap bounds the loop even if the break index stops advancing.
		for (int lineCount = 0; lineCount < 99; ++lineCount) {
			if ((lineEnd += lineWidth) < textLength) {
				int limit = lineEnd;
				for (; lineEnd > lineStart; --lineEnd) {
					if (text.charAt(lineEnd) == ' ') {
						break;
					}
				}
				// no space inside the line: break at the next space instead
				if (lineEnd == lineStart) {
					lineEnd = limit;
					while (lineEnd < textLength) {
						if (text.charAt(lineEnd) == ' ') {
							break;
						}
						++lineEnd;
					}
				}
			} else {
				lineEnd = textLength;
			}
			result = result.concat(text.substring(lineStart, lineEnd));
			if (lineEnd < textLength) {
				result = result.concat("\n");
			}
			// Step past the space the line broke on, so the next line does not start with it. An
			// empty line leaves the index where it is.
			if (lineEnd > lineStart) {
				++lineEnd;
			}
			lineStart = lineEnd;
			if (lineEnd >= textLength) {
				break;
			}
		}

		// Underscores become spaces only after wrapping, so an underscore keeps two words on one
		// line.
		return result.replace('_', ' ');
	}

	private static void prepareRace() {
		Player player;
		(player = players[activePlayer]).spriteIndexA = 0;
		dealStep = 1;
		needsRedraw2 = true;
		raceFinished = true;
		inputMode = 0;
		dealStep = 1;
		action = 0;
		showMessages(loadString(0, 216), loadString(0, 214));
	}

	private static void drawStatus() {
		// skipNextPaint suppresses exactly one call.
		if (skipNextPaint) {
			skipNextPaint = false;
			return;
		}

		setClipBounds(0, 0, 176, 206);

		if (fontSmall == null) {
			return;
		}

		fontSmall.setAnchor(0);

		// Labels that match strings 212–215 or 139 are drawn as button sprites 0–4. Any other text
		// is drawn with the small font, on the left at x 0 and on the right at x 173.
		if (messageText != null) {
			if (messageText.equals(loadString(0, 212))) {
				buttonSprites.draw(graphics, 0, 0, 195, 4, 0, 0);
			} else if (messageText.equals(loadString(0, 213))) {
				buttonSprites.draw(graphics, 1, 0, 195, 4, 0, 0);
			} else if (messageText.equals(loadString(0, 214))) {
				buttonSprites.draw(graphics, 2, 0, 195, 4, 0, 0);
			} else if (messageText.equals(loadString(0, 215))) {
				buttonSprites.draw(graphics, 3, 0, 195, 4, 0, 0);
			} else if (messageText.equals(loadString(0, 139))) {
				buttonSprites.draw(graphics, 4, 0, 195, 4, 0, 0);
			} else {
				fontSmall.drawText(graphics, messageText, 0, 195, 0);
			}
		}

		if (statusText != null) {
			if (statusText.equals(loadString(0, 212))) {
				buttonSprites.draw(graphics, 0, 163, 195, 4, 0, 0);
			} else if (statusText.equals(loadString(0, 213))) {
				buttonSprites.draw(graphics, 1, 163, 195, 4, 0, 0);
			} else if (statusText.equals(loadString(0, 214))) {
				buttonSprites.draw(graphics, 2, 163, 195, 4, 0, 0);
			} else if (statusText.equals(loadString(0, 215))) {
				buttonSprites.draw(graphics, 3, 163, 195, 4, 0, 0);
			} else if (statusText.equals(loadString(0, 139))) {
				buttonSprites.draw(graphics, 4, 163, 195, 4, 0, 0);
			} else {
				fontSmall.drawText(graphics, statusText, 173, 195, 8);
			}
		}
	}

	private static void resolveNextPhase() {
		// Does nothing until clickCount2 exceeds 5.
		if (clickCount2 <= 5) {
			return;
		}

		if (nextPhase == 2) {
			showHand(2);
		}

		if (nextPhase == 2 && menuState != 5) {
			if (nextPhase == 2) {
				showHand(2);
			}
		} else if (nextPhase == 2 && menuState == 5) {
			// With menuState 5, phase2 moves to 2 and keyState is cleared instead of the hand
			// being shown.
			phase2 = 2;
			keyState = 0;
			needsRedraw2 = true;
			showMessages(loadString(0, 216), loadString(0, 214));
		}

		if (flagB) {
			dirty = true;
		}
	}
}
