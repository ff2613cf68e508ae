/*
 * Runs one nine-seat poker table with two hole cards per seat and a five-card board. It builds and
 * seats opponents, shuffles and deals, posts blinds and tracks bets street by street. It also
 * splits main and side pots, animates chips, draws the table and shows coaching hints. update
 * drives each street; resolveBet and handleResult frame and apply each seat's action, advanceTurn
 * passes the turn, nextStreet closes a street, settlePot pays out at street 6 and advanceTurnAll
 * starts the next hand. The static tables must be set before a Table is built, and the static
 * scratch written by analyzeCards and classifyHand is shared by every caller.
 */
import javax.microedition.lcdui.Graphics;

final class Table {
	/**
	 * Blind schedule read in pairs: entry stageIndex*2 becomes stakeFloor, which is posted as the
	 * small blind, and entry stageIndex*2+1 becomes stakeUnit, which is posted as the big blind
	 * and is the minimum raise. It must be assigned before a variant 0 table is built, because the
	 * constructor reads stage 0 from it.
	 */
	public static int[] stops;
	/**
	 * Data tables filled elsewhere and only read here. rankCodes, suitCodes, valueCodes,
	 * colorCodes and faceCodes hold [min, max] pairs that fillSlot draws from. slotCodes holds 16
	 * rows of 7 bytes, and handCodes holds six stat bytes per seat kind for setStats.
	 */
	public static byte[] rankCodes;
	public static byte[] suitCodes;
	public static byte[] valueCodes;
	public static byte[] colorCodes;
	public static byte[] faceCodes;
	public static byte[] slotCodes;
	public static byte[] handCodes;
	/**
	 * Filled by sortScores with each seat's bonus and then replaced by the array Rng.order
	 * returns.
	 */
	public static int[] scores;
	/**
	 * Log of the last nine eliminations written by pushHistory; historyCount grows to 9 and then
	 * stays there while older entries shift out.
	 */
	public static int[] history;
	public static int historyCount;
	static byte[][] layouts;
	/**
	 * Scratch results of classifyHand, zeroed at the start of each call; rankMask becomes the
	 * union of all four suit masks.
	 */
	private static int straightHigh;
	private static int flushSuit;
	private static int flushHigh;
	private static int straightFlushHigh;
	private static int quadRank;
	private static int rankMask;
	/**
	 * Outputs of analyzeCards, shared statically. minRank and maxRank are 0-based board ranks,
	 * rankCounts holds cards per suit, madeFlags has bit n set when bestCards row n (4 to 10) was
	 * filled, and slotCounts holds how many real cards each row lists.
	 */
	static int minRank;
	static int maxRank;
	static int[] rankCounts;
	static boolean doubled;
	static int madeFlags;
	private static int bestSuit;
	private static int[] slotCounts;
	static Card[][] bestCards;

	private byte tier;
	public byte mode;
	public byte variant;
	private byte level;
	/**
	 * Percentage that setStats applies to two of each kind's stats.
	 */
	private byte bonusPercent;
	/**
	 * Capped at 5 by the constructor; it bounds how many fixed kinds fillSeats and evaluateRules
	 * place.
	 */
	private byte rounds;
	/**
	 * In variant 0, decideAction counts this down each time it adds a batch of seats; at 1 no more
	 * seats are added.
	 */
	public byte phase;
	/**
	 * Set to phase*9 at construction; times 1500 it gives the chip pool that evaluateRules spreads
	 * over new seats.
	 */
	private byte budget;
	public byte stageIndex;
	/**
	 * Hands between stake stage increases in variant 0: 5 on level 1, otherwise 10.
	 */
	private byte interval;
	private String status;
	public boolean compact;
	public int stakeFloor;
	public int stakeUnit;
	private int seatCount;
	/**
	 * seatedCount counts seats still in the hand, waitingCount those that can still act, and
	 * activeCount seats at the table with chips. toAct is how many actions remain on the street;
	 * nextStreet sets it from waitingCount.
	 */
	private int activeCount;
	private int waitingCount;
	private int seatedCount;
	private int toAct;
	public Player[] seats;
	private Card[] communal;
	private Card[] deck;
	private byte deckPos;
	/**
	 * Pool of the five fixed kinds 0 to 4: true means the kind is not yet used, and freeSeats
	 * counts the true entries.
	 */
	public boolean[] seatFree;
	public int freeSeats;
	/**
	 * Six rows of ten bits. A set bit marks a kind/face pairing already handed out by assignSeat;
	 * advanceTurnAll clears it again when such a seat leaves.
	 */
	public int[] rankUsed;
	public int[] suitUsed;
	/**
	 * Per-seat kind chosen before players are created, -1 when empty; seatFaces and seatSuits keep
	 * the face and row that assignSeat picked for kinds 5 to 8.
	 */
	public byte[] seatKinds;
	public byte[] seatFaces;
	public byte[] seatSuits;
	public int handNumber;
	/**
	 * Hand stage: 0 deal and blinds, 1 deal animation, 2 pre-flop betting, 3 flop, 4 turn, 5
	 * river, 6 showdown.
	 */
	private byte street;
	/**
	 * Set to 1 once the current street's cards are dealt, so that update does not deal them again
	 * on later calls.
	 */
	private byte actionDone;
	/**
	 * topBet is the highest bet on the street. roundBet totals chips added since beginRound, and
	 * lastRoundBet snapshots it when a street closes. maxRaise is the largest raise so far and is
	 * reset to stakeUnit each street.
	 */
	private int topBet;
	private int roundBet;
	private int lastRoundBet;
	private int raiseKind;
	private int maxRaise;
	private int nextDelay;
	private int actionCount;
	private int passCount;
	private int turn;
	public int dealer;
	public int smallBlind;
	public int bigBlind;
	/**
	 * Seat whose bet last exceeded topBet, or -1; at showdown update picks a seat when nobody
	 * raised.
	 */
	private int lastAggressor;
	private int maxQuota;
	/**
	 * Set by settlePot. It makes update return false and makes advanceTurnAll count the finished
	 * hand.
	 */
	private boolean showdown;
	/**
	 * True while the rest of the board is run out face up, because at most one live seat still has
	 * chips.
	 */
	public boolean extended;
	public boolean reveal;
	private int winnerCount;
	/**
	 * Seats that won the pot being reported; once settlePot ends it holds the main-pot winners
	 * only.
	 */
	private int[] winners;
	/**
	 * One message per pot, built by settlePot and stepped through by nextStatus.
	 */
	private String[] statusLines;
	private int statusIndex;
	private int countdown;
	/**
	 * Seat whose deal indicator is drawn on street 1; update sets it back to -1 after seeding
	 * seatAction.
	 */
	int nextSeat;
	private int actionIndex;
	/**
	 * Deal animation frame per seat, -1 when none.
	 */
	public byte[] seatAction;
	private int idleTicks;
	private int roundPot;
	/**
	 * Chip sprite position per seat, with x packed in the high 16 bits and y in the low 16 bits;
	 * -1 when no chips are moving.
	 */
	private int[] seatPos;
	private boolean idle;
	private boolean[] acted;
	public boolean pending;
	/**
	 * River flags set by evaluateHints; nextStreet clears them along with passedOn, which
	 * suppresses that check.
	 */
	boolean flushDraw;
	boolean weakDraw;
	boolean passedOn;

	/**
	 * Seat anchor points as nine (x, y) pairs, read at index seat*2 and seat*2+1; the other
	 * position tables use the same layout for their own sprites.
	 */
	private static int[] seatXY = new int[]{120, 224, 66, 224, 11, 204, 11, 106, 66, 82, 173, 82, 229, 106, 229, 204, 173, 224};
	static int[] cardXY = new int[]{132, 236, 76, 224, 34, 204, 34, 106, 81, 82, 161, 82, 205, 106, 205, 204, 161, 224};
	private static int[] chipXY = new int[]{120, 193, 77, 193, 36, 180, 36, 114, 77, 101, 162, 101, 203, 114, 203, 180, 162, 193};
	private static int[] holeXY = new int[]{112, 185, 62, 184, 21, 166, 21, 132, 62, 106, 159, 106, 203, 132, 203, 166, 159, 184};
	private static int[] labelXY = new int[]{120, 191, 78, 178, 31, 162, 31, 128, 78, 114, 161, 114, 208, 128, 208, 162, 161, 178};
	private static int[] boardXY = new int[]{120, 179, 78, 184, 35, 169, 35, 135, 78, 121, 161, 121, 205, 135, 205, 169, 161, 184};
	/**
	 * Added to the boardXY point when the dealer marker is placed.
	 */
	private static int[] offsets = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private static int[] buttonXY = new int[]{66, 110, 44, 190, 0, 170, 0, 70, 46, 51, 142, 52, 190, 74, 188, 170, 145, 192};

	/**
	 * Per-seat animation bits. The low 16 bits hold a frame remainder stored by settlePot, bit 17
	 * (0x20000) marks a hasFlag4 seat whose pose reached its committed value, and bit 18 (0x40000)
	 * is tested and cleared by paint.
	 */
	public static int[] seatFlags = new int[9];
	private static boolean debugFlag = false;

	/**
	 * Hint state shared by every table. callCount and repeatCount feed hints 10 and 0, lockedRules
	 * and lockMask hold one blocking bit per hint id, and cooldown must reach 0 before showHint
	 * shows anything.
	 */
	public static int callCount = 0;
	private static int repeatCount = 0;
	public static int lockedRules = 0;
	public static int lockMask = 0;
	public static int cooldown = 1;
	public static boolean hintShown = false;
	public static boolean ready = false;
	public static boolean alert = false;
	/**
	 * Set to 60 each time a hint is shown.
	 */
	public static int alertTimer = -1;

	static {
		// unused layout table
		int[] spare = {105, 246, 51, 246, 6, 228, 1, 62, 52, 89, 156, 89, 208, 62, 207, 228, 158, 246};
	}

	/**
	 * Deals from the top of the shuffled deck; a position outside 0 to 51 yields null, so a 53rd
	 * draw returns null instead of throwing.
	 */
	private Card drawCard() {
		if (deckPos >= 0 && deckPos < 52) {
			return deck[deckPos++];
		}
		return null;
	}

	/**
	 * Fills communal[start..start+count-1] from the deck and gives each card to every live seat
	 * through addTile, so each seat's evaluation sees the board as it is dealt.
	 */
	public final void dealBoard(int start, int count) {
		int pos = start;
		int cnt = 0;
		while (cnt++ < count) {
			communal[pos] = drawCard();
			for (int idx = 0; idx < seatCount; idx++) {
				if (isLive(idx)) {
					seats[idx].addTile(communal[pos]);
				}
			}
			pos++;
		}
	}

	/**
	 * streetIdx 0 deals the hole cards; 1, 2 and 3 deal flop, turn and river.
	 */
	private void advanceStreet(byte streetIdx) {
		switch (streetIdx) {
			case 0: {
				// Two passes around the table starting at turn, one card per live seat per pass.
				// With turn 3 and seats 0, 3 and 5 live, the order is 3, 5, 0, 3, 5, 0.
				for (int pass = 0; pass < 2; pass++) {
					int cur = turn;
					do {
						if (isLive(cur)) {
							Card dealt = drawCard();
							seats[cur].addTile(dealt);
						}
					} while ((cur = (cur + 1) % seatCount) != turn);
				}
				// Only the first hand sets blinds here; later hands set them in update after the
				// dealer moves.
				if (handNumber == 0) {
					setBlindSeats();
				}
				break;
			}
			case 1: {
				// burn one card before dealing
				drawCard();
				// The flop goes to communal 0 to 2, the turn to 3 and the river to 4, each after
				// one burned card.
				dealBoard(0, 3);
				break;
			}
			case 2: {
				drawCard();
				dealBoard(3, 1);
				break;
			}
			case 3: {
				drawCard();
				dealBoard(4, 1);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Repaints seat animations into Game.screen and then attaches g again. State 1 redraws every
	 * seated seat in pose 0. Other states redraw the two neighbours of idx inside a 50x60 clip at
	 * buttonXY, restoring the overlap, and then draw idx itself for state 4 or 2.
	 */
	public final void paintSeats(Graphics g, int state, int idx) {
		if (mode == 2) {
			return;
		}
		Rng.attach(Game.screen);

		int bx;
		int by;
		int prevIdx;
		int nextIdx;
		if (state == 1) {
			for (int i = 0; i < seatCount; i++) {
				bx = seatXY[i << 1];
				by = seatXY[(i << 1) + 1];
				if (isSeated(i)) {
					// Skips seats that are both human and flagged 8.
					if (!seats[i].isHuman() || !seats[i].hasFlag8()) {
						seats[i].startAnimation(0);
						seats[i].playAnimation(bx, by, Rng.frame, false);
					}
				}
			}
		} else {
			bx = buttonXY[idx << 1];
			by = buttonXY[(idx << 1) + 1];
			Game.screen.setClip(bx, by, 50, 60);
			Game.board().refresh();
			// Neighbours wrap around: with nine seats, seat 0's previous is 8 and seat 8's next is
			// 0.
			prevIdx = idx - 1 < 0 ? seatCount - 1 : idx - 1;
			nextIdx = idx + 1 >= seatCount ? 0 : idx + 1;
			if (seats[prevIdx] != null) {
				// A hasFlag4 neighbour with bit 17 or above set, whose animation has reached its
				// committed value, is drawn in its final frame; any other neighbour is drawn
				// normally.
				if (seats[prevIdx].hasFlag4() && seatFlags[prevIdx] >> 17 != 0 && seats[prevIdx].getAnimValue() == seats[prevIdx].committed) {
					seats[prevIdx].playAnimation(seatXY[prevIdx << 1], seatXY[(prevIdx << 1) + 1], Rng.frame, true);
				} else {
					seats[prevIdx].playAnimation(seatXY[prevIdx << 1], seatXY[(prevIdx << 1) + 1], Rng.frame, false);
				}
			}
			if (seats[nextIdx] != null) {
				if (seats[nextIdx].hasFlag4() && seatFlags[nextIdx] >> 17 != 0 && seats[nextIdx].getAnimValue() == seats[nextIdx].committed) {
					seats[nextIdx].playAnimation(seatXY[nextIdx << 1], seatXY[(nextIdx << 1) + 1], Rng.frame, true);
				} else {
					seats[nextIdx].playAnimation(seatXY[nextIdx << 1], seatXY[(nextIdx << 1) + 1], Rng.frame, false);
				}
			}
			// Restores the full 240x320 clip before idx itself is drawn.
			Game.screen.setClip(0, 0, 240, 320);

			// State 4 comes from resolveBet and paint for hasFlag4 seats; state 2 comes from
			// settlePot and paint, and redraws only when the frame is a multiple of 9.
			if (state == 4) {
				if (seatFlags[idx] >> 17 != 0 && seats[idx].getAnimValue() == seats[idx].committed) {
					seats[idx].playAnimation(seatXY[idx << 1], seatXY[(idx << 1) + 1], Rng.frame, true);
				}
			} else if (state == 2) {
				if ((seatFlags[idx] & 0xffff) != 0 && seats[idx].animator.frame() % 9 == 0) {
					seats[idx].playAnimation(seatXY[idx << 1], seatXY[(idx << 1) + 1], Rng.frame, false);
				}
			}
		}
		Rng.attach(g);
	}

	/**
	 * Draws the table for the current street: deal indicator, dealer marker, seat animations and
	 * stakes, optional hole cards, balances, all-in labels and run-out cards. The full layout uses
	 * the per-seat position tables, while the compact layout puts cards at fixed spots.
	 */
	public final void paint(Graphics g) {
		Rng.attach(g);
		// On street 1 the seat receiving the next card gets indicator frame nextSeat+1.
		if (!compact && street == 1 && nextSeat != -1) {
			Game.sprites[9].drawFrame(g, nextSeat + 1, 0, 119, 99, 0);
		}

		if (street >= 1 && street <= 6) {
			if (!compact) {
				// Dealer marker frame 15+dealer, drawn at that seat's boardXY point.
				int ddx = boardXY[dealer << 1] + offsets[dealer << 1];
				int ddy = boardXY[(dealer << 1) + 1] + offsets[(dealer << 1) + 1];
				Game.sprites[0].draw(g, 15 + dealer, ddx, ddy, 0, 0, 0);
			}
			if (!Game.board().isIdle()) {
				int chipCount;
				if (street >= 6) {
					// At showdown the pot figure falls back to roundPot when lastRoundBet is 0.
					chipCount = lastRoundBet == 0 ? roundPot : lastRoundBet;
				} else {
					chipCount = lastRoundBet;
				}
				if (chipCount != 0) {
					Game.numbers[4].setFrame(0);
				}
			}
		}

		if (!compact) {
			Sprite card = Game.sprites[4];
			for (int idx = 0; idx < seatCount; idx++) {
				if (!isSeated(idx)) {
					continue;
				}
				int sx = seatXY[idx << 1];
				int sy = seatXY[(idx << 1) + 1];

				if (!seats[idx].hasFlag4()) {
					int cx = chipXY[idx << 1];
					int cy = chipXY[(idx << 1) + 1];

					// During the deal animation, seatAction indexes frames of row idx; values past
					// that row's frame count continue in row idx+seatCount. With 4 frames, a value
					// of 6 draws row idx+9, frame 2.
					if (street == 1) {
						if (seatAction[idx] != -1) {
							int frame = idx;
							int sub = seatAction[idx];
							if (seatAction[idx] >= Game.sprites[4].frameCount(idx)) {
								sub -= Game.sprites[4].frameCount(idx);
								frame += seatCount;
							}
							card.drawFrame(g, frame, sub, cx, cy, 0);
						}
					} else if (street > 0 && street < 6 && !extended) {
						card.draw(g, 5, cx, cy, 0, 0, 0);
					}

					if (seats[idx].isAnimating()) {
						seats[idx].playAnimation(sx, sy, Rng.frame, false);
					}

					// The low bits were stored by settlePot. When the seat's frame is again a
					// multiple of 9, the neighbours are repainted once and the bits are cleared so
					// this does not repeat.
					if ((seatFlags[idx] & 0xffff) != 0 && seats[idx].animator.frame() % 9 == 0) {
						paintSeats(g, 2, idx);
						seatFlags[idx] &= ~0xffff;
					}
				} else if ((seatFlags[idx] >> 16 & 4) == 4) {
					if (seats[idx].getAnimValue() == seats[idx].committed) {
						seats[idx].playAnimation(sx, sy, Rng.frame, true);
						seatFlags[idx] &= ~0x40000;
						seatFlags[idx] |= 0x20000;
						paintSeats(g, 4, idx);
					} else {
						seats[idx].playAnimation(sx, sy, Rng.frame, false);
					}
				}

				// Stakes are labelled during the deal and on betting streets 2 to 5 before the
				// showdown.
				if (street == 1) {
					paintRaise(g, idx);
				}

				if (!showdown && street >= 2 && street <= 5) {
					paintRaise(g, idx);
				}

				// Game.showCards reveals every seated hand, two cards 17 px apart starting at
				// cardXY.
				if (Game.showCards) {
					Card[] hole = seats[idx].getHand();
					int hx = cardXY[idx << 1];
					int hy = cardXY[(idx << 1) + 1];
					for (int ci = 0; ci < 2; ci++) {
						paintCardLarge(g, hole[ci], 0, hx, hy);
						hx += 17;
					}
				}
			}
			Game.board().flush();
		} else {
			if (!Game.hideCards) {
				// The compact layout has two places only: the marker sits at y 262 when seat 0
				// deals and at 190 otherwise. Hole cards sit at x 112, at y 182 for the human and
				// 283 for the other seat.
				if (dealer == 0) {
					Game.sprites[0].draw(g, 10, 90, 262, 0, 0, 0);
				} else {
					Game.sprites[0].draw(g, 10, 90, 190, 0, 0, 0);
				}
			}
			for (int idx = 0; idx < seatCount; idx++) {
				if (seats[idx] != null && seats[idx].isHuman()) {
					Game.board().showAt(Rng.width() / 2, Rng.height() / 2 - 17, Rng.frame);
					seats[idx].playAnimation(Rng.width() / 2, Rng.height() / 2 - 17, Rng.frame, false);
				}
				if (isSeated(idx) && Game.showCards) {
					Card[] hole = seats[idx].getHand();
					int hx = 112;
					int hy = seats[idx].isHuman() ? 182 : 283;
					for (int ci = 0; ci < 2; ci++) {
						paintCardSmall(g, hole[ci], 0, hx, hy);
						hx += 14;
					}
				}
			}
		}

		// Balances are drawn during the deal and at showdown; paintHands draws the human's balance
		// on other streets.
		if (street == 1 || street == 6) {
			if (!compact) {
				for (int idx = 0; idx < seatCount; idx++) {
					if (isSeated(idx) && !seats[idx].hasFlag4() && !Game.hidden) {
						paintBet(g, idx);
					}
				}
			}
		}

		// all-in labels are drawn on every street
		if (!compact && !Game.hideCards) {
			for (int idx = 0; idx < seatCount; idx++) {
				if (isSeated(idx) && !seats[idx].hasFlag4() && seats[idx].getBalance() <= 0) {
					Sprite sp = Game.numbers[4];
					int gx = cardXY[idx << 1];
					int gy = cardXY[(idx << 1) + 1];
					// Seats 0 to 4 put the label 32 px left of cardXY with anchor 6, and seats 5
					// to 8 put it 33 px right with anchor 10. Seat 2, for example, lands at x 34 -
					// 32 = 2.
					int ddx = 34 * (idx <= 4 ? -1 : 1) + (idx <= 4 ? 2 : -1);
					int anchor = idx <= 4 ? 6 : 10;
					sp.drawText(g, Rng.text(37), gx + ddx, gy, anchor);
				}
			}
		}

		// During a run-out every live seat's two cards are drawn face up.
		if (extended) {
			for (int idx = 0; idx < seatCount; idx++) {
				if (isLive(idx)) {
					Card[] hole = seats[idx].getHand();
					int cx;
					int cy;
					if (!compact) {
						cx = holeXY[idx << 1];
						cy = holeXY[(idx << 1) + 1];
					} else {
						cx = 112;
						cy = seats[idx].isHuman() ? 182 : 283;
					}

					for (int ci = 0; ci < 2; ci++) {
						if (!compact) {
							paintCardLarge(g, hole[ci], 0, cx, cy);
							cx += 17;
						} else {
							paintCardSmall(g, hole[ci], 0, cx, cy);
							cx += 14;
						}
					}
				}
			}
		}

		// Detaches the graphics from Rng once drawing is done.
		Rng.attach(null);
	}

	/**
	 * Outside the deal and showdown only human seats get balances drawn; the compact layout draws
	 * none.
	 */
	public final void paintHands(Graphics g) {
		if (compact) {
			return;
		}
		for (int idx = 0; idx < seatCount; idx++) {
			if (isSeated(idx) && seats[idx].isHuman()) {
				paintBet(g, idx);
			}
		}
	}

	/**
	 * Draws a seat's chip balance beside its cards; skipped when the seat has no chips or cards
	 * are hidden.
	 */
	private void paintBet(Graphics g, int idx) {
		if (seats[idx].getBalance() <= 0 || Game.hideCards) {
			return;
		}
		Sprite sp = Game.numbers[4];
		int ix = cardXY[idx << 1];
		int iy = cardXY[(idx << 1) + 1];
		int ex = 34 * (idx <= 4 ? -1 : 1) + (idx <= 4 ? 2 : -1);
		int anchor = idx <= 4 ? 6 : 10;

		sp.setFrame(0);
		int fv = seats[idx].getBalance();
		boolean isMax = true;
		for (int k = 0; k < seatCount; k++) {
			if (seats[k] != null && fv < seats[k].getBalance() && k != idx) {
				isMax = false;
				break;
			}
		}

		if (isMax) {
			sp.setFrame(0);
		}

		// While chips fly to winners (idleTicks under 1000), a flagged seat shows its balance
		// minus its pot share, so the count does not jump early. A balance of 900 with roundPot
		// 300 and two winners shows 750.
		int val = seats[idx].getBalance();
		if (seats[idx].isFlagged() && idleTicks < 1000) {
			val -= roundPot / winners.length;
		}
		// Clamped so that the label never shows a negative figure.
		if (val < 0) {
			val = 0;
		}
		sp.drawText(g, Game.digits(val), ix + ex, iy, anchor);
	}

	/**
	 * Cards are centred on x 120: the first sits at 120 - 2*29 = 62, then 91, 120, 149 and 178.
	 * They are drawn at y 148, or 223 in the compact layout, and null cards are skipped by
	 * paintCardSmall.
	 */
	public final void paintBoard(Graphics g) {
		int cx = 120 - (communal.length >> 1) * 29;
		int cy = compact ? 223 : 148;
		for (int ci = 0; ci < communal.length; ci++) {
			paintCardSmall(g, communal[ci], reveal ? 1 : 0, cx, cy);
			cx += 29;
		}
	}

	/**
	 * States 0 and 1 draw a face over background frame 0 or 1; state 2 draws only frame 2 as a
	 * back; any other state draws nothing.
	 */
	private static void paintCardLarge(Graphics g, Card card, int state, int x, int y) {
		if (card == null) {
			return;
		}
		Sprite dig = Game.sprites[4];
		Sprite hand = Game.sprites[1];
		Sprite bet = Game.sprites[2];

		if (state != 0 && state != 1) {
			if (state == 2) {
				dig.draw(g, 2, x, y, 0, 0, 0);
			}
			return;
		}
		dig.draw(g, state + 0, x, y, 0, 0, 0);

		// Suits 1 and 2 select the second frame of the rank sprite.
		int fi = (card.suit() == 2 || card.suit() == 1) ? 1 : 0;
		hand.setFrame(fi);
		// The rank glyph goes 5 px above the given point and the suit glyph 8 px below it, both 1
		// px in.
		hand.draw(g, card.rank(), x + 1, y - 6 + 1, 0, 0, 0);
		bet.draw(g, card.suit(), x + 1, y + 6 + 2, 0, 0, 0);
	}

	/**
	 * Small cards are one frame per card at rank*4+suit (rank 12, suit 3 is frame 51), and state
	 * picks the sprite's frame set; other states draw nothing.
	 */
	public static final void paintCardSmall(Graphics g, Card card, int state, int x, int y) {
		if (card == null) {
			return;
		}
		if (state == 0 || state == 1) {
			int diff = (card.rank() << 2) + card.suit();
			Game.cards[1].setFrame(state);
			Game.cards[1].draw(g, diff, x, y, 0, 0, 0);
		}
	}

	/**
	 * Labels a seat's total stake at labelXY with anchor 33; a zero stake shows nothing.
	 */
	private void paintRaise(Graphics g, int idx) {
		if (!isSeated(idx)) {
			return;
		}
		Sprite sp = Game.numbers[4];
		int ix = labelXY[idx << 1];
		int iy = labelXY[(idx << 1) + 1];
		sp.setFrame(0);
		if (seats[idx].getTotalStake() > 0) {
			sp.drawText(g, Game.digits(seats[idx].getTotalStake()), ix, iy, 33);
		}
	}

	/**
	 * Before showdown this only draws the board. At showdown, board cards the first winner canBeat
	 * are raised 4 px in state 0, and the rest drop to state 1.
	 */
	public final void paintAll(Graphics g) {
		if (street != 6) {
			paintBoard(g);
			return;
		}

		int outcome;
		Card[] hand;
		int cx = 120 - (communal.length >> 1) * 29;
		int cy = compact ? 223 : 148;
		for (int ci = 0; ci < communal.length; ci++) {
			if (seats[winners[0]].canBeat(communal[ci])) {
				paintCardSmall(g, communal[ci], 0, cx, cy - 4);
			} else {
				paintCardSmall(g, communal[ci], 1, cx, cy);
			}
			cx += 29;
		}

		// Each live seat's hole cards: those of flagged seats that canBeat stay in state 0, and
		// all others use state 1.
		for (int idx = 0; idx < seatCount; idx++) {
			if (!isLive(idx)) {
				continue;
			}
			hand = seats[idx].getHand();

			int dx;
			int dy;
			if (!compact) {
				dx = holeXY[idx << 1];
				dy = holeXY[(idx << 1) + 1];
			} else {
				dx = 112;
				dy = seats[idx].isHuman() ? 182 : 283;
			}

			for (int ci = 0; ci < 2; ci++) {
				outcome = 1;
				if (seats[idx].isFlagged() && seats[idx].canBeat(hand[ci])) {
					outcome = 0;
				}
				if (!compact) {
					paintCardLarge(g, hand[ci], outcome, dx, dy);
					dx += 17;
				} else {
					paintCardSmall(g, hand[ci], outcome, dx, dy);
					dx += 14;
				}
			}
		}
	}

	/**
	 * Reads settings from cfg: [0] tier, [3] level, [4] mode, [5] variant, [8] phase, [9] and [10]
	 * the variant 1 stakes, [11] bonusPercent and [12] rounds. Arrays are allocated before
	 * resetSeats, clearSlots and beginRound, which write into them.
	 */
	public Table(int[] cfg) {
		level = (byte) cfg[3];
		variant = (byte) cfg[5];
		mode = (byte) cfg[4];
		bonusPercent = (byte) cfg[11];
		rounds = (byte) cfg[12];
		// rounds is capped at 5, the number of fixed kinds in seatFree.
		if (rounds > 5) {
			rounds = 5;
		}
		phase = (byte) cfg[8];
		tier = (byte) cfg[0];
		stageIndex = 0;
		// Variant 1 takes its blinds from cfg. Other variants start at stage 0 of stops and get a
		// budget of phase*9, so phase 3 gives 27.
		if (variant == 1) {
			stakeFloor = cfg[9];
			stakeUnit = cfg[10];
		} else {
			stakeFloor = stops[stageIndex << 1];
			stakeUnit = stops[(stageIndex << 1) + 1];
			budget = (byte) (phase * 9);
		}
		extended = false;
		compact = false;

		seatCount = 9;
		activeCount = 0;
		waitingCount = 0;
		seatedCount = 0;
		statusLines = new String[9];
		handNumber = 0;
		seats = new Player[seatCount];
		deck = new Card[52];
		communal = new Card[5];
		seatAction = new byte[seatCount];
		acted = new boolean[9];
		flushDraw = false;
		weakDraw = false;
		passedOn = false;
		history = new int[9];
		// Also clears the static seatFlags, which outlive any one table.
		for (int h = 0; h < 9; h++) {
			history[h] = 0;
			acted[h] = false;
			seatFlags[h] = 0;
		}
		pending = false;
		ready = true;
		historyCount = 0;
		seatFree = new boolean[5];
		rankUsed = new int[6];
		for (int i = 0; i < 6; i++) {
			rankUsed[i] = 0;
		}
		suitUsed = new int[6];
		for (int i = 0; i < 6; i++) {
			suitUsed[i] = 0;
		}
		resetSeats();
		seatKinds = new byte[9];
		seatFaces = new byte[9];
		seatSuits = new byte[9];
		for (int si = 0; si < 9; si++) {
			seatKinds[si] = -1;
			seatFaces[si] = -1;
			seatSuits[si] = 0;
		}
		dealer = 0;
		smallBlind = 0;
		bigBlind = 0;
		// seatPos must exist before clearSlots fills it with -1.
		seatPos = new int[seatCount];
		clearSlots();
		beginRound();
		// Hands between stake increases in variant 0: 5 at level 1, otherwise 10.
		if (level == 1) {
			interval = 5;
		} else {
			interval = 10;
		}
		countdown = -1;
		alert = false;
	}

	/**
	 * Seats the human at 0 and creates players for seats whose seatKinds were filled by fillSeats;
	 * mode 2 creates a single opponent at seat 1 instead. It then picks a random dealer among
	 * occupied seats.
	 */
	public final void dealSeats(Player human, int[] slotData, int buyIn) {
		setSeat(human, 0);
		callCount = 0;
		repeatCount = 0;
		// Starting stack for the human in variant 1: 100 big blinds in mode 0, buyIn in mode 1.
		if (mode == 0 && variant == 1) {
			human.setBalanceAmount(100 * stakeUnit);
		}
		if (mode == 1 && variant == 1) {
			human.setBalanceAmount(buyIn);
		}

		if (mode != 2) {
			// With nine seats, step is 1.
			int step = seatCount / 9;
			int s = 0;
			int processed = 0;
			// processed counts the empty seats examined, so the eighth one ends the loop. Seat 0
			// is occupied and skipped without counting, and processed also selects each six-value
			// block of slotData for kinds 5 to 8.
			while (processed < 8) {
				if (seats[s] == null) {
					byte roleA = seatFaces[s];
					byte roleB = seatSuits[s];
					byte horse = seatKinds[s];
					// An empty seat without a kind stays empty but still uses up its slotData
					// block.
					if (horse == -1) {
						processed++;
						s += step;
						continue;
					}
					String display = cardName(roleA, roleB, horse);
					Player contestant = new Player(display, horse, (byte) 0, this, s);
					// Kinds 5 to 8 keep their face and row as originX and originY, so that
					// advanceTurnAll can free the rankUsed or suitUsed bit when the seat leaves.
					if (horse >= 5 && horse <= 8) {
						contestant.originX = roleA;
						contestant.originY = roleB;
					} else {
						contestant.originX = -1;
						contestant.originY = 0;
					}
					if (variant == 1) {
						int units;
						if (mode == 1) {
							// Mode 1 draws a stack between two stake bounds of the current tier,
							// converted to big blinds; mode 0 draws Rng.range(20, 151) big blinds.
							units = Rng.range(Game.stakes[Game.board().tiers[6]][4] / stakeUnit, Game.stakes[Game.board().tiers[6]][5] / stakeUnit);
						} else {
							units = Rng.range(20, 151);
						}
						contestant.setBalanceAmount(units * stakeUnit);
					}

					if (horse >= 5 && horse <= 8) {
						// The block layout matches what fillSlot writes: index 4 goes to pressure
						// and index 5 to chance.
						int entry = processed * 6;
						contestant.baseFrame = slotData[entry];
						contestant.animValue = slotData[entry + 1];
						contestant.ratio = slotData[entry + 2];
						contestant.aggression = slotData[entry + 3];
						contestant.chance = slotData[entry + 5];
						contestant.pressure = slotData[entry + 4];
					} else {
						setStats(contestant, horse);
					}
					setSeat(contestant, s);
					processed++;
				}
				s += step;
			}
		} else {
			byte picked = (byte) Game.board().picks[Game.board().pickIndex];
			byte syntheticKind = picked;
			// Picks 0 to 4 map to 0, 1, 4, 8 and 10, and picks of 5 and above add 6; the result is
			// the text id offset from 117.
			if (picked >= 5) {
				syntheticKind = (byte) (picked + 6);
			} else if (picked == 0) {
				syntheticKind = 0;
			} else if (picked == 1) {
				syntheticKind = 1;
			} else if (picked == 2) {
				syntheticKind = 4;
			} else if (picked == 3) {
				syntheticKind = 8;
			} else if (picked == 4) {
				syntheticKind = 10;
			}

			String display = Rng.text(syntheticKind + 117);
			Player bot = new Player(display, picked, (byte) 0, this, 1);
			setStats(bot, picked);
			setSeat(bot, 1);
		}

		dealer = 0;
		// Dealer becomes the firstPos-th occupied seat after seat 0. With seats 0, 1 and 3 filled
		// and firstPos 2, dealer stops at 3.
		int firstPos = Rng.range(0, seatedCount);
		while (firstPos > 0) {
			dealer++;
			if (seats[dealer] != null) {
				firstPos--;
			}
		}

		status = "";
		Game.board().clearMessages();
		// The board's pot display starts from the human's balance.
		Game.board().setPot(human.getBalance());
	}

	/**
	 * Copies six stats for kind horse from handCodes. Two of them are scaled by bonusPercent with
	 * integer division, so 40 at 50 percent gives 20.
	 */
	private void setStats(Player bot, int horse) {
		int base = horse * 6;
		int pressure = handCodes[base + 4] * bonusPercent / 100;
		int bonus = handCodes[base + 1] * bonusPercent / 100;
		bot.baseFrame = handCodes[base];
		bot.animValue = bonus;
		bot.ratio = handCodes[base + 2];
		bot.aggression = handCodes[base + 3];
		bot.chance = handCodes[base + 5];
		bot.pressure = pressure;
	}

	/**
	 * Kinds 5 to 6 and 7 to 8 pick a text id from face (rank), row (suit) and kind: kind 6, row 2,
	 * face 3 gives 30+10+3+129 = 172. Kinds 0 to 4 have fixed ids, and any other kind gets a
	 * single space.
	 */
	public static String cardName(byte rank, byte suit, byte sval) {
		String name;
		if (sval >= 5 && sval <= 6) {
			int offset = (sval - 5) * 5 * 6;
			name = Rng.text(offset + suit * 5 + rank + 129);
		} else if (sval >= 7 && sval <= 8) {
			int offset = (sval - 7) * 5 * 6;
			name = Rng.text(offset + suit * 5 + rank + 189);
		} else {
			name = " ";
			switch (sval) {
			case 0:
				name = Rng.text(117);
				break;
			case 1:
				name = Rng.text(118);
				break;
			case 2:
				name = Rng.text(121);
				break;
			case 3:
				name = Rng.text(125);
				break;
			case 4:
				name = Rng.text(127);
				break;
			default:
				break;
			}
		}
		return name;
	}

	/**
	 * Marks all five fixed kinds as available again.
	 */
	private void resetSeats() {
		for (int i = 0; i < 5; i++) {
			seatFree[i] = true;
		}
		freeSeats = 5;
	}

	private void takeFreeSeat(int sval) {
		seatFree[sval] = false;
		freeSeats--;
	}

	/**
	 * Returns the index of the n-th still-free kind, counting from 0; when fewer than n+1 are free
	 * it prints n and returns -1.
	 */
	private int findFreeSeat(int n) {
		int idx = 0;
		for (int i = 0; i < 5; i++) {
			if (seatFree[i]) {
				if (n == idx) {
					return i;
				}
				idx++;
			}
		}
		System.out.println("_________ n = " + n);
		return -1;
	}

	/**
	 * Placement rule: kinds 0 to 2 may not sit at seats 4 or 5, kinds 3 and up not at seats 3 or
	 * 6, and a negative kind fits anywhere.
	 */
	private static boolean canSeat(int sval, int seatIdx) {
		if (sval < 0) {
			return true;
		}
		if (sval < 3 && seatIdx != 4 && seatIdx != 5) {
			return true;
		}
		if (sval >= 3 && seatIdx != 3 && seatIdx != 6) {
			return true;
		}
		return false;
	}

	/**
	 * Walks seats whose kind is unset. It returns the first allowed seat once index empty seats
	 * have been passed, otherwise the last allowed seat seen, or -1. With index 2, sval 3 and
	 * seats 1 to 8 empty, seat 3 is reached at count 2 but is barred, so seat 4 is returned.
	 */
	private int findSeat(int index, int sval) {
		int emptyCount = 0;
		int seatResult = -1;
		for (int i = 0; i < 9; i++) {
			if (seatKinds[i] != -1) {
				continue;
			}
			boolean possible = canSeat(sval, i);
			if (emptyCount >= index && possible) {
				return i;
			}
			if (possible) {
				seatResult = i;
			}
			emptyCount++;
		}
		return seatResult;
	}

	/**
	 * Seat 0 gets kind 9. Up to rounds attempts then place between 1 and 3 fixed kinds (exactly 1
	 * with two players), and the remaining seats, in index order, get random kinds from assignSeat
	 * until players seats have kinds.
	 */
	public final void fillSeats(int players) {
		int freeSlots = 9;
		seatKinds[0] = 9;
		int count = 1;
		int nw_rnd = (players == 2) ? 1 : ((players == 6) ? Rng.range(1, 3) : Rng.range(2, 4));
		freeSlots--;
		for (int k = this.rounds; k != 0 && count <= nw_rnd; k--) {
			int rnd_star = Rng.range(0, freeSeats);
			int rnd_seat = Rng.range(0, freeSlots);

			System.out.println("________ rnd_star = " + rnd_star);
			System.out.println("________ rnd_seat = " + rnd_seat);

			// The drawn kind leaves the pool even when no seat accepts it, so every attempt uses
			// up one of the five kinds.
			int sval = findFreeSeat(rnd_star);
			int seatIdx;
			if ((seatIdx = findSeat(rnd_seat, sval)) != -1) {
				seatKinds[seatIdx] = (byte) sval;
				freeSlots--;
				count++;
			}
			takeFreeSeat(sval);
		}

		for (int i = 0; i < 9 && count < players; i++) {
			if (seatKinds[i] == -1) {
				seatKinds[i] = (byte) assignSeat(i);
				count++;
			}
		}
	}

	/**
	 * Picks an unused kind/face/row triple: one time in three from suitUsed (kinds 7 to 8),
	 * otherwise from rankUsed (kinds 5 to 6). It chooses a random non-full row, then a random
	 * clear bit, marks it and returns base + bit/5, with face bit%5. Base 5, row 2, bit 7 gives
	 * kind 6, face 2.
	 */
	private int assignSeat(int seatIdx) {
		int base;
		int[] used;
		if (Rng.range(0, 3) == 0) {
			base = 7;
			used = suitUsed;
		} else {
			base = 5;
			used = rankUsed;
		}

		int count = 0;
		int freeBits = 0;
		int fullMask = 0;
		// fullMask has the low ten bits set; a row equal to it has no pairings left.
		for (int i = 0; i < 10; i++) {
			fullMask |= 1 << i;
		}
		for (int i = 0; i < 6; i++) {
			if (used[i] != fullMask) {
				count++;
			}
		}
		// idx starts as a position among the non-full rows and is turned into the actual row
		// index.
		int idx = Rng.range(0, count);
		int current = 0;
		for (int i = 0; i < 6; i++) {
			// current counts only the rows that are not full.
			if (used[i] == fullMask) {
				continue;
			}
			if (current == idx) {
				idx = i;
				break;
			}
			current++;
		}
		for (int i = 0; i < 10; i++) {
			if ((used[idx] & 1 << i) == 0) {
				freeBits++;
			}
		}
		int pos = Rng.range(0, freeBits);

		current = 0;
		for (int i = 0; i < 10; i++) {
			if ((used[idx] & 1 << i) == 0) {
				if (pos == current) {
					pos = i;
					break;
				}
				current++;
			}
		}

		used[idx] |= 1 << pos;
		int sval = base + pos / 5;
		seatFaces[seatIdx] = (byte) (pos % 5);
		seatSuits[seatIdx] = (byte) idx;
		return sval;
	}

	/**
	 * Fills eight six-value slots for kinds 5 to 8 in random order. It steps level up from 1,
	 * takes the first of the 16 slotCodes rows whose byte 6 equals level, and gives that row
	 * between byte 2 and byte 3 slots, so lower levels are placed first.
	 */
	public final void dealSlots(int[] out) {
		int level = 1;
		int seen = 0;
		int remaining = 8;
		boolean[] chosen = new boolean[8];
		for (int i = 0; i < 8; i++) {
			chosen[i] = false;
		}
		byte[] slotTable = slotCodes;
		while (seen < 8) {
			for (int i = 0; i < 16; i++) {
				int base = i * 7;
				if (slotTable[base + 6] != level) {
					continue;
				}
				int configCount = Rng.range(slotTable[base + 2], slotTable[base + 3] + 1);
				byte configId = slotTable[base];
				byte perType = slotTable[base + 1];
				// Picks the pick-th slot not yet chosen; remaining tracks how many are left, so
				// every pick lands on a free slot.
				for (int j = 0; j < configCount && seen < 8; j++) {
					int pick = Rng.range(0, remaining);
					int idx = 0;
					for (int k = 0; k < 8; k++) {
						if (chosen[k]) {
							continue;
						}
						if (pick == idx) {
							chosen[k] = true;
							idx = k;
							break;
						}
						idx++;
					}
					fillSlot(out, idx, base, configId, perType);
					seen++;
					remaining--;
				}
				// Only the first matching row of each level is used before level moves on.
				break;
			}
			level++;
		}
	}

	/**
	 * Writes six random stats at out[idx*6] to out[idx*6+5]. Rank and score ranges are keyed by
	 * configId and suit and colour ranges by perType; a count comes from the slotCodes row, and a
	 * decal range is keyed by configId*4+perType.
	 */
	private static void fillSlot(int[] out, int idx, int base, int configId, int perType) {
		byte[] slotTable = slotCodes;
		byte[] rankTable = rankCodes;
		byte[] suitTable = suitCodes;
		byte[] scoreTable = valueCodes;
		byte[] sprites = colorCodes;
		byte[] decals = faceCodes;

		int dst = idx * 6;
		out[dst] = Rng.range(rankTable[configId << 1], rankTable[(configId << 1) + 1]);
		out[dst + 1] = Rng.range(suitTable[perType << 1], suitTable[(perType << 1) + 1]);
		out[dst + 2] = Rng.range(scoreTable[configId << 1], scoreTable[(configId << 1) + 1]);
		out[dst + 3] = Rng.range(sprites[perType << 1], sprites[(perType << 1) + 1]);
		int decalIdx = (configId << 2) + perType;
		out[dst + 4] = Rng.range(slotTable[base + 4], slotTable[base + 5] + 1);
		out[dst + 5] = Rng.range(decals[decalIdx << 1], decals[(decalIdx << 1) + 1]);
	}

	/**
	 * Rebuilds the deck in rank*4+suit order and clears the board and all per-hand betting state;
	 * update shuffles the deck on street 0.
	 */
	private void beginRound() {
		deckPos = 0;
		for (byte rval = 0; rval < 13; rval++) {
			for (byte s = 0; s < 4; s++) {
				deck[(rval << 2) + s] = new Card(rval, s);
			}
		}
		for (int c = 0; c < 5; c++) {
			communal[c] = null;
		}
		toAct = 0;
		maxQuota = 0;
		street = 0;
		actionDone = 0;
		topBet = 0;
		roundBet = 0;
		lastRoundBet = 0;
		raiseKind = 0;
		maxRaise = 0;
		nextDelay = 0;
		actionCount = 0;
		passCount = 0;
		turn = 0;
		lastAggressor = -1;
		showdown = false;
		winnerCount = 0;
		winners = null;
	}

	/**
	 * Starts a hand. Seats with chips are reset and their balance is saved in bonus, which
	 * settlePot later subtracts to get each seat's net result; broke seats get mode 8 and are not
	 * counted.
	 */
	public final void resetRound() {
		seatedCount = 0;
		toAct = 0;
		pending = false;
		for (int k = 0; k < seatCount; k++) {
			acted[k] = false;
			if (isSeated(k)) {
				if (seats[k].getBalance() > 0) {
					seats[k].reset();
					seats[k].bonus = seats[k].getBalance();
					seatedCount++;
				} else {
					seats[k].setMode((byte) 8);
				}
			}
		}
		activeCount = waitingCount = seatedCount;
	}

	/**
	 * Counts seats the same way as resetRound without touching the players.
	 */
	public final void countActive() {
		seatedCount = 0;
		toAct = 0;
		for (int i = 0; i < seatCount; i++) {
			if (isSeated(i) && seats[i].getBalance() > 0) {
				seatedCount++;
			}
		}
		activeCount = waitingCount = seatedCount;
	}

	/**
	 * Clears every chip animation.
	 */
	final void clearSlots() {
		for (int seatIdx = 0; seatIdx < seatCount; seatIdx++) {
			seatPos[seatIdx] = -1;
		}
		idle = false;
	}

	/**
	 * Orders two hands of the same shape by classifyHand's rank arrays, returning -1, 0 or 1 from
	 * r1's side. Rank 0 decides first. On a tie, high card, straight, flush and straight flush
	 * compare ranks 1 to 4, a pair compares 2 to 4, two pair compares 2 then 4, trips 3 to 4, full
	 * house 3 and quads 4. Score 0 always ties.
	 */
	public static int rankHand(int[] r1, int[] r2, int score) {
		if (score == 0) {
			return 0;
		}
		int basic = compareValues(r1[0], r2[0]);
		if (basic == 0) {
			switch (score) {
			case 1:
			case 5:
			case 6:
			case 9: {
				for (int i = 1; i < 5; i++) {
					if (r1[i] < r2[i]) {
						return -1;
					}
					if (r1[i] > r2[i]) {
						return 1;
					}
				}
				return 0;
			}
			case 2: {
				for (int i = 2; i < 5; i++) {
					if (r1[i] < r2[i]) {
						return -1;
					}
					if (r1[i] > r2[i]) {
						return 1;
					}
				}
				return 0;
			}
			case 3: {
				// Ranks 11,11,5,5,2 against 11,11,5,5,9 tie on both pairs, and the second hand
				// wins on index 4.
				int stop = compareValues(r1[2], r2[2]);
				if (stop == 0) {
					return compareValues(r1[4], r2[4]);
				}
				return stop;
			}
			case 4: {
				for (int i = 3; i < 5; i++) {
					if (r1[i] < r2[i]) {
						return -1;
					}
					if (r1[i] > r2[i]) {
						return 1;
					}
				}
				return 0;
			}
			case 7: {
				return compareValues(r1[3], r2[3]);
			}
			case 8: {
				return compareValues(r1[4], r2[4]);
			}
			default:
				break;
			}
		}
		return basic;
	}

	public static int compare(int a, int b) {
		if (a < b) {
			return -1;
		}
		if (a > b) {
			return 1;
		}
		return 0;
	}

	private static int compareValues(int a, int b) {
		if (a < b) {
			return -1;
		}
		if (a > b) {
			return 1;
		}
		return 0;
	}

	/**
	 * Text for a shape: the top rank plus a word for shapes 1 and 6, all ranks joined for 2, 3, 4,
	 * 7 and 8, and first to last rank for 5, 9 and 10; null otherwise.
	 */
	private static String describeHand(byte score, int[] arr) {
		switch (score) {
		case 1:
		case 6:
			return Card.label(arr[0]) + " " + Rng.text(100);
		case 2:
		case 3:
		case 4:
		case 7:
		case 8: {
			String crd = "";
			for (int k = 0; k < arr.length; k++) {
				crd += Card.label(arr[k]);
			}
			return crd;
		}
		case 5:
		case 9:
		case 10:
			return Card.label(arr[0]) + " - " + Card.label(arr[4]);
		default:
			return null;
		}
	}

	/**
	 * Reads the first numCards board cards and, for each kind of draw, finds the one or two cards
	 * that would complete it, filling bestCards rows 4 to 10 and their madeFlags bits. Rank r is
	 * stored at bit r+1, so an ace can also be copied to bit 0 for low runs. Rank 13 with suit 4
	 * fills unused places; suit 4 otherwise means any suit.
	 */
	private static void analyzeCards(Card[] reference, int numCards) {
		if (slotCounts == null) {
			slotCounts = new int[11];
		}
		for (int i = 0; i < 11; i++) {
			slotCounts[i] = -1;
		}
		if (bestCards == null) {
			bestCards = new Card[11][2];
		}
		for (int i = 0; i < 11; i++) {
			for (int j = 0; j < 2; j++) {
				bestCards[i][j] = new Card();
			}
		}
		if (rankCounts == null) {
			rankCounts = new int[4];
		}
		for (int rl = 0; rl < 4; rl++) {
			rankCounts[rl] = 0;
		}
		madeFlags = 0;
		bestSuit = -1;
		minRank = -1;
		maxRank = -1;
		doubled = false;
		int[] table = new int[4];
		// limit equals numCards; update passes the street number, which equals the number of board
		// cards on streets 3 to 5.
		int limit = 3 + (numCards - 3);
		for (int k = 0; k < limit; k++) {
			table[reference[k].suit()] |= 1 << reference[k].rank() + 1;
		}
		int anyMask = table[0] | table[1] | table[2] | table[3];
		// Scanning downward, minRank keeps the first (highest) rank found and maxRank ends on the
		// lowest, both converted back to 0-based ranks.
		for (int r = 13; r > 0; r--) {
			if ((anyMask & 1 << r) != 0) {
				if (minRank == -1) {
					minRank = r - 1;
				}
				maxRank = r - 1;
			}
		}
		int streak = 0;
		int streakHigh = -1;
		boolean found = false;
		// doubled becomes true once two present ranks fall within four of the current run start.
		for (int r = 13; r > -1; r--) {
			if ((anyMask & 1 << r) != 0) {
				if (streakHigh == -1) {
					streakHigh = r;
				}
				if (streakHigh - r < 4) {
					if (++streak >= 2) {
						found = true;
					}
				} else {
					streakHigh = r;
					streak = 1;
				}
			}
		}
		doubled = found;
		for (int s = 0; s < 4; s++) {
			int cnt = 0;
			for (int r = 13; r > 0; r--) {
				if ((table[s] & 1 << r) != 0) {
					cnt++;
				}
			}
			rankCounts[s] = cnt;
		}
		for (int s = 0; s < 4; s++) {
			// Bit 13 is the ace; copying it to bit 0 lets A-2-3-4-5 be seen.
			if ((table[s] & 0x2000) != 0) {
				table[s] |= 1;
			}
			streak = 0;
			streakHigh = -1;
			boolean hit = false;
			// Row 10 covers one suit holding three or more of the five top ranks (bits 9 to 13).
			// The row lists the missing ones of those five in that suit, which is never more than
			// two.
			for (int r = 9; r < 14; r++) {
				if ((table[s] & 1 << r) != 0) {
					if (streakHigh == -1) {
						streakHigh = r;
					}
					if (r - streakHigh < 5) {
						if (++streak >= 3) {
							hit = true;
						}
					} else {
						streakHigh = r;
						streak = 1;
					}
				}
			}
			if (hit) {
				madeFlags |= 0x400;
				bestSuit = s;
			}
		}
		if ((madeFlags & 0x400) != 0) {
			int cidx = 0;
			for (int r = 9; r < 14; r++) {
				if ((table[bestSuit] & 1 << r) == 0) {
					bestCards[10][cidx].setRank((byte) (r - 1));
					bestCards[10][cidx].setSuit((byte) bestSuit);
					cidx++;
				}
			}
			slotCounts[10] = cidx;
			for (; cidx < 2; cidx++) {
				bestCards[10][cidx].setRank((byte) 13);
				bestCards[10][cidx].setSuit((byte) 4);
			}
		}
		// Row 9 covers a suit with three cards within any five-rank span. Every five-wide window
		// with at most two gaps overwrites the row, so the highest such window wins; a gap at bit
		// 0 is stored as rank 12.
		for (int s = 0; s < 4; s++) {
			if ((table[s] & 0x2000) != 0) {
				table[s] |= 1;
			}
			streak = 0;
			streakHigh = -1;
			boolean hit = false;
			for (int r = 0; r < 13; r++) {
				if ((table[s] & 1 << r) != 0) {
					if (streakHigh == -1) {
						streakHigh = r;
					}
					if (r - streakHigh < 5) {
						if (++streak >= 3) {
							hit = true;
						}
					} else {
						streakHigh = r;
						streak = 1;
					}
				}
			}
			if (hit) {
				madeFlags |= 0x200;
				bestSuit = s;
			}
		}
		if ((madeFlags & 0x200) != 0) {
			for (int start = 0; start < 9; start++) {
				int mask = 31 << start;
				int present = table[bestSuit] & mask;
				int missing = ~present & mask;
				int emptyCount = 0;
				for (int r = start; r < start + 5; r++) {
					if ((missing & 1 << r) != 0) {
						emptyCount++;
					}
				}
				if (emptyCount <= 2) {
					int cidx = 0;
					for (int r = start; r < start + 5; r++) {
						if ((missing & 1 << r) != 0) {
							bestCards[9][cidx].setRank((byte) (r == 0 ? 12 : r - 1));
							bestCards[9][cidx].setSuit((byte) bestSuit);
							cidx++;
						}
					}
					slotCounts[9] = cidx;
					for (; cidx < 2; cidx++) {
						bestCards[9][cidx].setRank((byte) 13);
						bestCards[9][cidx].setSuit((byte) 4);
					}
				}
			}
		}
		// Row 8 is set whenever some rank appears in two suits. It lists the missing suits of the
		// highest rank held in at least two suits, the cards that would make four of a kind.
		int pairRank = -1;
		for (int r = 1; r < 14; r++) {
			int cnt = 0;
			for (int s = 0; s < 4; s++) {
				if ((table[s] & 1 << r) != 0) {
					cnt++;
				}
			}
			if (cnt >= 2) {
				pairRank = r - 1;
			}
		}
		if (pairRank != -1) {
			madeFlags |= 0x100;
			madeFlags |= 0x80;
		}
		if ((madeFlags & 0x100) != 0) {
			for (int r = 1; r < 14; r++) {
				int cnt = 0;
				int missingSuits = 0;
				for (int s = 0; s < 4; s++) {
					if ((table[s] & 1 << r) == 0) {
						missingSuits |= 1 << s;
						cnt++;
					}
				}
				if (cnt <= 2) {
					int cidx = 0;
					for (int s = 0; s < 4; s++) {
						if ((missingSuits & 1 << s) != 0) {
							bestCards[8][cidx].setRank((byte) (r - 1));
							bestCards[8][cidx].setSuit((byte) s);
							cidx++;
						}
					}
					slotCounts[8] = cidx;
					for (; cidx < 2; cidx++) {
						bestCards[8][cidx].setRank((byte) 13);
						bestCards[8][cidx].setSuit((byte) 4);
					}
				}
			}
		}

		// Row 7 scans from the ace down, starting at the highest paired rank, and collects up to
		// two ranks (suit 4) that would make a full house. Board ranks 11, 11, 3 yield 11 and 3. A
		// rank held three times restarts the scan from the top, skipping that rank.
		if ((madeFlags & 0x80) != 0) {
			int cidx = 0;
			int pr = -1;
			for (int r = 13; r > 0; r--) {
				if (pr == r) {
					continue;
				}
				int cnt = 0;
				for (int s = 0; s < 4; s++) {
					if ((table[s] & 1 << r) != 0) {
						cnt++;
					}
				}
				if (pr == -1 && cnt >= 2) {
					pr = r;
				}
				if (cnt == 0) {
					if (pr != -1 && cidx == 0) {
						for (; cidx < 2; cidx++) {
							bestCards[7][cidx].setRank((byte) (r - 1));
							bestCards[7][cidx].setSuit((byte) 4);
						}
						break;
					}
				} else {
					if (cnt == 1) {
						if (pr == -1) {
							for (; cidx < 2; cidx++) {
								bestCards[7][cidx].setRank((byte) (r - 1));
								bestCards[7][cidx].setSuit((byte) 4);
							}
							break;
						}
						bestCards[7][cidx].setRank((byte) (r - 1));
						bestCards[7][cidx].setSuit((byte) 4);
						cidx++;
						break;
					}
					if (cnt == 2) {
						if (pr == -1) {
							bestCards[7][cidx].setRank((byte) (r - 1));
							bestCards[7][cidx].setSuit((byte) 4);
							cidx++;
						} else {
							if (pr != r) {
								break;
							}
							bestCards[7][cidx].setRank((byte) (r - 1));
							bestCards[7][cidx].setSuit((byte) 4);
							cidx++;
						}
					} else if (cnt >= 3) {
						if (pr != r) {
							break;
						}
						r = 14;
					}
				}
				if (cidx == 2) {
					break;
				}
			}
			slotCounts[7] = cidx;
			for (; cidx < 2; cidx++) {
				bestCards[7][cidx].setRank((byte) 13);
				bestCards[7][cidx].setSuit((byte) 4);
			}
		}

		// Row 6 uses the first suit with three or more cards; the highest missing rank among that
		// suit's top five goes in slot 0. With exactly three suited cards, slotCounts counts one
		// extra and the filler keeps that suit.
		int suitCount = 0;
		for (int s = 0; s < 4; s++) {
			int cnt = 0;
			for (int r = 1; r < 14; r++) {
				if ((table[s] & 1 << r) != 0) {
					cnt++;
				}
			}
			if (cnt >= 3) {
				madeFlags |= 0x40;
				bestSuit = s;
				suitCount = cnt;
				break;
			}
		}

		if ((madeFlags & 0x40) != 0) {
			int checked = 0;
			int hits = 0;
			for (int r = 13; r > 0; r--) {
				if ((table[bestSuit] & 1 << r) == 0) {
					bestCards[6][0].setRank((byte) (r - 1));
					bestCards[6][0].setSuit((byte) bestSuit);
					hits++;
					break;
				}
				if (++checked == 5) {
					break;
				}
			}
			slotCounts[6] = suitCount == 3 ? hits + 1 : hits;
			for (; hits < 2; hits++) {
				bestCards[6][hits].setRank((byte) 13);
				bestCards[6][hits].setSuit(suitCount == 3 ? (byte) bestSuit : (byte) 4);
			}
		}

		// The ace is copied to bit 0 for every suit before the unsuited run check.
		for (int s = 0; s < 4; s++) {
			if ((table[s] & 0x2000) != 0) {
				table[s] |= 1;
			}
		}

		// Row 5 needs three ranks within a five-rank span in any suits; the highest window with at
		// most two gaps lists its missing ranks with suit 4.
		int streakLen = 0;
		int streakTop = -1;
		boolean longest = false;
		for (int r = 0; r < 14; r++) {
			boolean any = false;
			for (int s = 0; s < 4; s++) {
				if ((table[s] & 1 << r) != 0) {
					any = true;
				}
			}
			if (any) {
				if (streakTop == -1) {
					streakTop = r;
				}
				if (r - streakTop < 5) {
					if (++streakLen >= 3) {
						longest = true;
					}
				} else {
					streakTop = r;
					streakLen = 1;
				}
			}
		}
		if (longest) {
			madeFlags |= 0x20;
		}
		if ((madeFlags & 0x20) != 0) {
			int mask = table[0] | table[1] | table[2] | table[3];
			int idx = 0;
			for (int start = 9; start > -1; start--) {
				int run = 31 << start;
				int present = mask & run;
				int missing = ~present & run;
				int missCount = 0;
				for (int i = start; i < start + 5; i++) {
					if ((missing & 1 << i) != 0) {
						missCount++;
					}
				}
				if (missCount > 2) {
					continue;
				}
				for (int i = start; i < start + 5; i++) {
					if ((missing & 1 << i) != 0) {
						bestCards[5][idx].setRank((byte) (i == 0 ? 12 : i - 1));
						bestCards[5][idx].setSuit((byte) 4);
						idx++;
					}
				}
				break;
			}
			slotCounts[5] = idx;
			for (; idx < 2; idx++) {
				bestCards[5][idx].setRank((byte) 13);
				bestCards[5][idx].setSuit((byte) 4);
			}
		}

		// Row 4 is always filled: the highest board rank gets as many copies as three of a kind
		// needs. One card of it on board adds two copies, a pair adds one, and trips add none.
		madeFlags |= 0x10;
		if ((madeFlags & 0x10) != 0) {
			int idx = 0;
			for (int r = 13; r > 0; r--) {
				int hits = 0;
				int missSuit = 0;
				for (int s = 0; s < 4; s++) {
					if ((table[s] & 1 << r) == 0) {
						missSuit |= 1 << s;
						hits++;
					}
				}
				if (hits == 0 || hits == 4) {
					continue;
				}
				if (hits != 1) {
					for (int s = 0; s < 4 && idx < hits - 1; s++) {
						if ((missSuit & 1 << s) != 0) {
							bestCards[4][idx].setRank((byte) (r - 1));
							bestCards[4][idx].setSuit((byte) 4);
							idx++;
						}
					}
				}
				break;
			}
			slotCounts[4] = idx;
			for (; idx < 2; idx++) {
				bestCards[4][idx].setRank((byte) 13);
				bestCards[4][idx].setSuit((byte) 4);
			}
		}
		// Each filled row is ordered higher card first, with filler counting as -1; on equal ranks
		// the higher suit goes first.
		for (int row = 0; row < 11; row++) {
			int flag = 10 - row;
			if ((madeFlags & 1 << flag) != 0) {
				Card first = bestCards[flag][0];
				Card second = bestCards[flag][1];
				byte ar = first.rank() == 13 ? (byte) -1 : first.rank();
				byte br = second.rank() == 13 ? (byte) -1 : second.rank();
				if (ar != br) {
					Card tmp = ar > br ? first : second;
					Card tmp2 = ar > br ? second : first;
					bestCards[flag][0] = tmp;
					bestCards[flag][1] = tmp2;
				} else {
					byte as = first.suit() == 4 ? (byte) -1 : first.suit();
					byte bs = second.suit() == 4 ? (byte) -1 : second.suit();
					if (as != bs) {
						Card tmp = as > bs ? first : second;
						Card tmp2 = as > bs ? second : first;
						bestCards[flag][0] = tmp;
						bestCards[flag][1] = tmp2;
					}
				}
			}
		}
	}

	/**
	 * Classifies up to seven cards, given as four 13-bit rank masks indexed by suit, and writes
	 * the best five ranks and suits. Checks run as a chain: straight/flush, quads, trips/full
	 * house, two pair, pair, high card; each failure moves st on. Returns 10 straight flush to
	 * rank 12, 9 straight flush, 8 quads, 7 full house, 6 flush, 5 straight, 4 trips, 3 two pair,
	 * 2 pair, 1 high card.
	 */
	public static byte classifyHand(int[] masks, int[] outRanks, int[] outSuits) {
		int st = 9;
		int idx = 0;
		straightHigh = 0;
		flushSuit = 0;
		flushHigh = 0;
		straightFlushHigh = 0;
		quadRank = 0;
		rankMask = 0;
		for (int outer = 0; outer < 6; outer++) {
			switch (st) {
			case 1: {
				idx = 1;
				// High card: the five highest ranks, each cleared from the mask once taken.
				int mask = masks[2] | masks[1] | masks[0] | masks[3];
				for (int u = 0; u < 5; u++) {
					outRanks[u] = highestBit(mask);
					outSuits[u] = suitOf(masks, outRanks[u]);
					mask &= ~(1 << outRanks[u]);
				}
				break;
			}
			case 2: {
				// common holds the ranks present in at least two suits.
				int common = masks[1] & masks[2] | masks[1] & masks[3] | masks[1] & masks[0] | masks[2] & masks[3]
						| masks[2] & masks[0] | masks[3] & masks[0];
				int res = highestBit(common);
				int result;
				if (res != -1) {
					int leftA = (masks[1] | masks[2] | masks[3] | masks[0]) & ~(1 << res);
					int pick1 = highestBit(leftA);
					int leftB = leftA & ~(1 << pick1);
					int pick2 = highestBit(leftB);
					int leftC = leftB & ~(1 << pick2);
					int pick3 = highestBit(leftC);
					outRanks[0] = res;
					outRanks[1] = res;
					outRanks[2] = pick1;
					outRanks[3] = pick2;
					outRanks[4] = pick3;
					// The two suits holding the pair follow from which two suits lack the rank: if
					// suits 1 and 2 lack it, suits 3 and 0 hold it.
					if ((masks[1] & 1 << res) == 0 && (masks[2] & 1 << res) == 0) {
						outSuits[0] = 3;
						outSuits[1] = 0;
					} else if ((masks[1] & 1 << res) == 0 && (masks[3] & 1 << res) == 0) {
						outSuits[0] = 2;
						outSuits[1] = 0;
					} else if ((masks[1] & 1 << res) == 0 && (masks[0] & 1 << res) == 0) {
						outSuits[0] = 2;
						outSuits[1] = 3;
					} else if ((masks[2] & 1 << res) == 0 && (masks[3] & 1 << res) == 0) {
						outSuits[0] = 1;
						outSuits[1] = 0;
					} else if ((masks[2] & 1 << res) == 0 && (masks[0] & 1 << res) == 0) {
						outSuits[0] = 1;
						outSuits[1] = 3;
					} else {
						outSuits[0] = 1;
						outSuits[1] = 2;
					}
					outSuits[2] = suitOf(masks, pick1);
					outSuits[3] = suitOf(masks, pick2);
					outSuits[4] = suitOf(masks, pick3);
					result = 2;
				} else {
					result = 0;
				}
				idx = result;
				if (result == 0) {
					st = 1;
				}
				break;
			}
			case 3: {
				int common = masks[1] & masks[2] | masks[1] & masks[3] | masks[1] & masks[0] | masks[2] & masks[3]
						| masks[2] & masks[0] | masks[3] & masks[0];
				int res = highestBit(common);
				int leftA;
				int result;
				// Two pair needs a second rank in common; the kicker excludes both pairs.
				if (res != -1 && (leftA = common & ~(1 << res)) != 0) {
					int pick1 = highestBit(leftA);
					int pick2 = highestBit((masks[1] | masks[2] | masks[3] | masks[0]) & ~(1 << res) & ~(1 << pick1));
					outRanks[0] = res;
					outRanks[1] = res;
					outRanks[2] = pick1;
					outRanks[3] = pick1;
					outRanks[4] = pick2;
					if ((masks[1] & 1 << res) == 0 && (masks[2] & 1 << res) == 0) {
						outSuits[0] = 3;
						outSuits[1] = 0;
					} else if ((masks[1] & 1 << res) == 0 && (masks[3] & 1 << res) == 0) {
						outSuits[0] = 2;
						outSuits[1] = 0;
					} else if ((masks[1] & 1 << res) == 0 && (masks[0] & 1 << res) == 0) {
						outSuits[0] = 2;
						outSuits[1] = 3;
					} else if ((masks[2] & 1 << res) == 0 && (masks[3] & 1 << res) == 0) {
						outSuits[0] = 1;
						outSuits[1] = 0;
					} else if ((masks[2] & 1 << res) == 0 && (masks[0] & 1 << res) == 0) {
						outSuits[0] = 1;
						outSuits[1] = 3;
					} else {
						outSuits[0] = 1;
						outSuits[1] = 2;
					}
					if ((masks[1] & 1 << pick1) == 0 && (masks[2] & 1 << pick1) == 0) {
						outSuits[2] = 3;
						outSuits[3] = 0;
					} else if ((masks[1] & 1 << pick1) == 0 && (masks[3] & 1 << pick1) == 0) {
						outSuits[2] = 2;
						outSuits[3] = 0;
					} else if ((masks[1] & 1 << pick1) == 0 && (masks[0] & 1 << pick1) == 0) {
						outSuits[2] = 2;
						outSuits[3] = 3;
					} else if ((masks[2] & 1 << pick1) == 0 && (masks[3] & 1 << pick1) == 0) {
						outSuits[2] = 1;
						outSuits[3] = 0;
					} else if ((masks[2] & 1 << pick1) == 0 && (masks[0] & 1 << pick1) == 0) {
						outSuits[2] = 1;
						outSuits[3] = 3;
					} else {
						outSuits[2] = 1;
						outSuits[3] = 2;
					}
					outSuits[4] = suitOf(masks, pick2);
					result = 3;
				} else {
					result = 0;
				}
				idx = result;
				if (result == 0) {
					st = 2;
				}
				break;
			}
			case 7: {
				// triple holds ranks present in at least three suits. Another rank in two suits
				// makes a full house (7); otherwise two kickers make trips (4).
				int triple = masks[1] & masks[2] & masks[3] | masks[1] & masks[3] & masks[0] | masks[1] & masks[2] & masks[0]
						| masks[2] & masks[3] & masks[0];
				boolean hasTriple;
				if (triple != 0) {
					quadRank = highestBit(triple);
					hasTriple = true;
				} else {
					hasTriple = false;
				}
				int result;
				if (hasTriple) {
					outRanks[0] = quadRank;
					outRanks[1] = quadRank;
					outRanks[2] = quadRank;
					// The trip suits are the three left after the first suit found lacking the
					// rank.
					if ((masks[1] & 1 << quadRank) == 0) {
						outSuits[0] = 2;
						outSuits[1] = 3;
						outSuits[2] = 0;
					} else if ((masks[2] & 1 << quadRank) == 0) {
						outSuits[0] = 1;
						outSuits[1] = 3;
						outSuits[2] = 0;
					} else if ((masks[3] & 1 << quadRank) == 0) {
						outSuits[0] = 2;
						outSuits[1] = 1;
						outSuits[2] = 0;
					} else {
						outSuits[0] = 2;
						outSuits[1] = 3;
						outSuits[2] = 1;
					}
					int pairBits = (masks[1] & masks[2] | masks[1] & masks[3] | masks[1] & masks[0] | masks[2] & masks[3]
							| masks[2] & masks[0] | masks[3] & masks[0]) & ~(1 << quadRank);
					if (pairBits != 0) {
						int kick = highestBit(pairBits);
						outRanks[3] = kick;
						outRanks[4] = kick;
						if ((masks[1] & 1 << kick) == 0 && (masks[2] & 1 << kick) == 0) {
							outSuits[3] = 3;
							outSuits[4] = 0;
						} else if ((masks[1] & 1 << kick) == 0 && (masks[3] & 1 << kick) == 0) {
							outSuits[3] = 2;
							outSuits[4] = 0;
						} else if ((masks[1] & 1 << kick) == 0 && (masks[0] & 1 << kick) == 0) {
							outSuits[3] = 2;
							outSuits[4] = 3;
						} else if ((masks[2] & 1 << kick) == 0 && (masks[3] & 1 << kick) == 0) {
							outSuits[3] = 1;
							outSuits[4] = 0;
						} else if ((masks[2] & 1 << kick) == 0 && (masks[0] & 1 << kick) == 0) {
							outSuits[3] = 1;
							outSuits[4] = 3;
						} else {
							outSuits[3] = 1;
							outSuits[4] = 2;
						}
						result = 7;
					} else {
						int mask = (masks[0] | masks[1] | masks[2] | masks[3]) & ~(1 << quadRank);
						outRanks[3] = highestBit(mask);
						outRanks[4] = highestBit(mask & ~(1 << outRanks[3]));
						outSuits[3] = suitOf(masks, outRanks[3]);
						outSuits[4] = suitOf(masks, outRanks[4]);
						result = 4;
					}
				} else {
					result = 0;
				}
				idx = result;
				if (result == 0) {
					st = 3;
				}
				break;
			}
			case 8: {
				// Quads: a rank set in all four masks, plus the best other rank as kicker.
				int commonAll = masks[2] & masks[3] & masks[1] & masks[0];
				int result;
				if (commonAll != 0) {
					int res = highestBit(commonAll);
					for (int suitIdx = 0; suitIdx < 4; suitIdx++) {
						outRanks[suitIdx] = res;
						outSuits[suitIdx] = suitIdx;
					}
					outRanks[4] = highestBit((masks[2] | masks[3] | masks[1] | masks[0]) & ~(1 << res));
					outSuits[4] = suitOf(masks, outRanks[4]);
					result = 8;
				} else {
					result = 0;
				}
				idx = result;
				if (result == 0) {
					st = 7;
				}
				break;
			}
			case 9: {
				for (int s = 0; s < 4; s++) {
					rankMask |= masks[s];
				}
				boolean hasStraight = false;
				// A window of five set bits at i..i+4 is a straight with high card i+4, and the
				// highest window wins; ranks 4 to 8 give straightHigh 8.
				for (int i = 8; i >= 0; i--) {
					if ((rankMask >> i & 0x1f) == 31) {
						straightHigh = i + 4;
						hasStraight = true;
						break;
					}
				}
				// ace-low straight A-2-3-4-5
				if (!hasStraight && (rankMask & 0x100f) == 4111) {
					straightHigh = 3;
					hasStraight = true;
				}
				boolean hasFlush = false;
				// Flush: the first suit with five ranks; flushHigh becomes its top rank.
				suits: for (int s = 0; s < 4; s++) {
					int cnt = 0;
					if (masks[s] > 0) {
						for (int r = 0; r < 13; r++) {
							if ((1 << r & masks[s]) != 0) {
								cnt++;
							}
							if (cnt == 5) {
								flushSuit = s;
								// Five flush cards always reach at least rank 4.
								for (int hi = 13; hi >= 4; hi--) {
									if ((masks[s] >> hi & 1) == 1) {
										flushHigh = hi;
										break;
									}
								}
								hasFlush = true;
								break suits;
							}
						}
					}
				}
				int result;
				check: {
					// Searches downward from straightHigh for five suited ranks, so a suited run
					// below the top of the unsuited straight is still found.
					if (hasStraight && hasFlush) {
						int suited = rankMask & masks[flushSuit];
						for (int r = straightHigh; r >= 3; r--) {
							if ((suited >> r - 4 & 0x1f) == 31) {
								straightFlushHigh = r;
								for (int i = 0; i < 5; i++) {
									outRanks[i] = straightFlushHigh - i;
									outSuits[i] = suitOf(masks, outRanks[i]);
								}
								result = straightFlushHigh != 12 ? 9 : 10;
								break check;
							}
						}
						if ((suited & 0x100f) == 4111) {
							straightFlushHigh = 3;
							for (int i = 0; i < 4; i++) {
								outRanks[i] = straightFlushHigh - i;
								outSuits[i] = suitOf(masks, outRanks[i]);
							}
							outRanks[4] = 12;
							outSuits[4] = suitOf(masks, outRanks[4]);
							result = 9;
						} else {
							result = hasFlush ? 6 : hasStraight ? 5 : 0;
						}
					} else {
						result = hasFlush ? 6 : hasStraight ? 5 : 0;
					}
				}
				idx = result;
				// A flush lists the suit's five highest ranks, and a straight lists its ranks high
				// to low with 12 last in the ace-low case. Anything else moves on to the quads
				// check.
				if (idx != 9 && idx != 10) {
					if (idx == 6) {
						straightFlushHigh = flushHigh;
						outRanks[0] = flushHigh;
						outSuits[0] = flushSuit;
						int mask = masks[flushSuit] & ~(1 << flushHigh);
						for (int r = 1; r < 5; r++) {
							outRanks[r] = highestBit(mask);
							outSuits[r] = flushSuit;
							mask &= ~(1 << outRanks[r]);
						}
						break;
					}
					if (idx == 5) {
						straightFlushHigh = straightHigh;
						outRanks[0] = straightHigh;
						outRanks[1] = straightHigh - 1;
						outRanks[2] = straightHigh - 2;
						outRanks[3] = straightHigh - 3;
						if (straightHigh == 3) {
							outRanks[4] = 12;
						} else {
							outRanks[4] = straightHigh - 4;
						}
						outSuits[0] = suitOf(masks, straightHigh);
						outSuits[1] = suitOf(masks, straightHigh - 1);
						outSuits[2] = suitOf(masks, straightHigh - 2);
						outSuits[3] = suitOf(masks, straightHigh - 3);
						if (straightHigh == 3) {
							outSuits[4] = suitOf(masks, 12);
							break;
						}
						outSuits[4] = suitOf(masks, straightHigh - 4);
						break;
					}
					st = 8;
				}
				break;
			}
			default:
				break;
			}
		}
		return (byte) idx;
	}

	/**
	 * Highest set rank bit among 0 to 12, or -1 for an empty mask.
	 */
	private static int highestBit(int mask) {
		for (int i = 12; i >= 0; i--) {
			if ((mask >> i & 1) == 1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns a suit that holds the rank, preferring 2, then 3, 1 and 0; -1 if none does.
	 */
	private static int suitOf(int[] arr, int rank) {
		if ((arr[2] & 1 << rank) != 0) {
			return 2;
		}
		if ((arr[3] & 1 << rank) != 0) {
			return 3;
		}
		if ((arr[1] & 1 << rank) != 0) {
			return 1;
		}
		if ((arr[0] & 1 << rank) != 0) {
			return 0;
		}
		return -1;
	}

	/**
	 * Moves to the next hand. After a showdown the hand counter rises, and in variant 0 every
	 * interval-th hand moves to the next stake stage (interval 10 raises at hands 10, 20 and so
	 * on). Board, betting and seats are then reset, per-seat board events are posted, and human
	 * seats flagged 8 are removed.
	 */
	public final void advanceTurnAll() {
		if (showdown) {
			handNumber++;
			if (variant == 0 && handNumber % interval == 0) {
				stageIndex++;
				stakeFloor = stops[stageIndex << 1];
				stakeUnit = stops[(stageIndex << 1) + 1];
				Game.board().rotated = true;
				Game.board().addMessage(Game.board().text(328), true);
			}
			extended = false;
		}
		beginRound();
		resetRound();
		boolean hasSlot = false;
		for (int i = 0; i < 9; i++) {
			if (seats[i] != null) {
				if (seats[i].getKind() == 9) {
					Game.board().setPot(seats[i].getBalance());
					Game.board().addEvent(0, 0);
				}
				if (seats[i].getKind() != 9 && (mode == 2 || compact)) {
					Game.board().addEvent(14, 0);
				}
				if (seats[i].isHuman() && seats[i].hasFlag8()) {
					if (seats[i].getKind() >= 5 && seats[i].getKind() <= 8) {
						hasSlot = true;
					}
					// In variant 1 a leaving kind 5 to 8 seat clears the same bit assignSeat set:
					// originX + (kind-5)*5 in rankUsed, or originX + (kind-7)*5 in suitUsed, in
					// row originY.
					if (variant == 1) {
						if (seats[i].getKind() >= 5 && seats[i].getKind() <= 6) {
							int row = seats[i].originY;
							int bit = seats[i].originX + (seats[i].getKind() - 5) * 5;
							rankUsed[row] &= ~(1 << bit);
						}
						if (seats[i].getKind() >= 7 && seats[i].getKind() <= 8) {
							int row = seats[i].originY;
							int bit = seats[i].originX + (seats[i].getKind() - 7) * 5;
							suitUsed[row] &= ~(1 << bit);
						}
					}
					seats[i].clearSprite();
					seats[i] = null;
				}
			}
		}
		// Remaining kind 5 to 8 seats reload their frames whenever such a seat left.
		if (hasSlot) {
			for (int i = 0; i < 9; i++) {
				if (isSeated(i) && seats[i].getKind() >= 5 && seats[i].getKind() <= 8) {
					seats[i].loadFrames();
				}
			}
		}
		status = "";
		Game.dirty |= 1;
	}

	/**
	 * True only in full-layout variant 0 with at most two players left and a seated non-computer
	 * of a kind outside 5 to 8; it also records that kind as the board's first pick.
	 */
	public final boolean canDeclare() {
		if (variant != 0) {
			return false;
		}
		if (compact) {
			return false;
		}
		if (activeCount > 2) {
			return false;
		}
		Player activePlayer = null;
		for (int a = 0; a < 9; a++) {
			if (isSeated(a) && !seats[a].isComputer()) {
				activePlayer = seats[a];
				break;
			}
		}
		if (activePlayer != null && (activePlayer.getKind() < 5 || activePlayer.getKind() > 8)) {
			Game.board().picks[0] = activePlayer.getKind();
			Game.board().pickIndex = 0;
			return true;
		}
		return false;
	}

	/**
	 * Decides whether to add opponents now and returns true when evaluateRules was called; it
	 * returns false when activeCount already equals the seat limit.
	 */
	public final boolean decideAction() {
		int limit;
		if (variant == 1 && mode == 0) {
			limit = Game.board().playerCount;
		} else {
			limit = 9;
		}
		// Once all five fixed kinds are used, the pool is refilled, and kinds still held by seated
		// human seats outside 5 to 8 are taken out again.
		if (variant == 1 && freeSeats == 0) {
			resetSeats();
			for (int i = 0; i < limit; i++) {
				if (isSeated(i) && seats[i].isHuman() && (seats[i].getKind() < 5 || seats[i].getKind() > 8)) {
					takeFreeSeat(seats[i].getKind());
				}
			}
		}
		if (activeCount == limit) {
			return false;
		}
		if (variant == 1) {
			// With fewer than two thirds of the limit seated the countdown expires at once;
			// otherwise it is drawn from Rng.range(2, 6) and runs down one per call.
			if (activeCount < (limit << 1) / 3) {
				countdown = 0;
			}

			if (countdown == -1) {
				countdown = Rng.range(2, 6);
			} else {
				countdown--;
				if (countdown <= 0) {
					countdown = -1;
					// Adds at least enough seats to reach two thirds of the limit, or at least
					// one, and up to every free seat. Limit 9 with 4 active gives minNeed 2 and
					// free 5.
					int free = limit - activeCount;
					int minNeed = (limit << 1) / 3;
					minNeed = (activeCount < minNeed) ? (minNeed - activeCount) : 1;

					int target = Rng.range(minNeed, free + 1);
					evaluateRules(target, 0);
					if (activeCount + target < limit) {
						countdown = Rng.range(2, 6);
					}
					return true;
				}
			}

		} else {
			if (phase == 1) {
				return false;
			}
			// Variant 0 fills in batches while phase counts down. With phase 3, 4 active and a
			// draw of 1, phaseVal is 3*6-1 = 17 and the target is 17/2 = 8, so 4 seats are added
			// and phase drops to 2.
			if (phase > 2) {
				int total = (activeCount < 6) ? 6 : activeCount;
				int phaseVal = phase * total - Rng.range(0, phase);
				int target1 = phaseVal / (phase - 1);

				if (target1 <= 9) {
					target1 -= activeCount;
					phase--;
					evaluateRules(target1, phaseVal);
					return true;
				}
			} else {
				// At phase 2 the table roughly doubles: 4 active gives a total of 8 or 7 seats.
				int phaseVal = (activeCount << 1) - Rng.range(0, 2);
				if (phaseVal <= 9) {
					int target1 = phaseVal - activeCount;
					phase--;
					evaluateRules(target1, phaseVal);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates need new players in empty seats. budgetDivisor scales variant 0 stacks, and at phase
	 * 1 in variant 0 chips are then rebalanced so the total moves toward budget*1500.
	 */
	private void evaluateRules(int need, int budgetDivisor) {
		int freeCount = 9 - activeCount;
		int k = 0;
		int humans = 0;
		for (int q = 0; q < 9; q++) {
			if (isSeated(q) && seats[q].isHuman() && (seats[q].getKind() < 5 || seats[q].getKind() > 8)) {
				humans++;
			}
		}
		int qval;
		if (mode == 2) {
			qval = 1;
		} else if (mode == 0) {
			if (Game.board().playerCount == 6) {
				qval = Rng.range(1, 3);
			} else {
				qval = Rng.range(2, 4);
			}
		} else {
			qval = rounds;
		}

		while (k < need) {
			// Chooses the pick1-th seat that is neither seated nor a non-null empty seat.
			int pick1 = Rng.range(0, freeCount);
			int idx = 0;
			for (int q = 0; q < 9; q++) {
				if (isSeated(q)) {
					continue;
				}
				if (seats[q] != null && seats[q].isEmpty()) {
					continue;
				}
				if (idx == pick1) {
					idx = q;
					break;
				}
				idx++;
			}

			boolean shouldMutate;
			// Fixed kinds are used while the pool has any; in variant 1 only while such human
			// seats number fewer than both rounds and qval.
			if (variant == 1) {
				shouldMutate = humans < rounds && freeSeats > 0 && humans < qval;
			} else {
				shouldMutate = freeSeats > 0;
			}

			if (shouldMutate) {
				int bestF = findFreeSeat(Rng.range(0, freeSeats));
				// A fixed kind that canSeat rejects for this seat stays in the pool, and a random
				// kind is assigned instead.
				if (bestF != -1 && canSeat(bestF, idx)) {
					seatKinds[idx] = (byte) bestF;
					takeFreeSeat(bestF);
					humans++;
				} else {
					seatKinds[idx] = (byte) assignSeat(idx);
				}
			} else {
				seatKinds[idx] = (byte) assignSeat(idx);
			}

			byte roleA = seatFaces[idx];
			byte roleB = seatSuits[idx];
			byte horse = seatKinds[idx];
			String display = cardName(roleA, roleB, horse);
			Player contestant = new Player(display, horse, (byte) 0, this, idx);
			if (horse >= 5 && horse <= 8) {
				contestant.originX = roleA;
				contestant.originY = roleB;
			} else {
				contestant.originX = -1;
				contestant.originY = 0;
			}

			if (variant == 1) {
				int units;
				if (mode == 1) {
					units = Rng.range(Game.stakes[Game.board().tiers[6]][4] / stakeUnit, Game.stakes[Game.board().tiers[6]][5] / stakeUnit);
				} else {
					units = Rng.range(20, 101);
				}
				contestant.setBalanceAmount(units * stakeUnit);
			} else {
				// Budget 27 gives a pool of 40500. With divisor 17 the scale is 2382, so the stack
				// is drawn from 794 up to about 7146 and rounded down to a multiple of stakeUnit.
				int pool = budget * 1500;
				int scale = pool / budgetDivisor;
				int jitter = Rng.range(scale / 3, scale * 3);
				contestant.setBalanceAmount(jitter - jitter % stakeUnit);
			}

			if (horse >= 5 && horse <= 8) {
				byte[] table = slotCodes;
				int entry = Rng.range(0, 16);
				byte cfgId = 0;
				byte perType = 0;
				int base = 0;
				boolean found = false;
				// Walks slotCodes rows from a random start, wrapping at 16, until a row with a
				// non-zero max count passes a random draw.
				while (!found) {
					base = entry * 7;
					int candidate = Rng.range(0, table[base + 3] + 1);
					if (table[base + 3] != 0 && candidate != 0) {
						cfgId = table[base];
						perType = table[base + 1];
						found = true;
					}
					entry = (entry + 1) % 16;
				}

				int[] tmp = new int[6];
				fillSlot(tmp, 0, base, cfgId, perType);
				contestant.baseFrame = tmp[0];
				contestant.animValue = tmp[1];
				contestant.ratio = tmp[2];
				contestant.aggression = tmp[3];
				contestant.chance = tmp[5];
				contestant.pressure = tmp[4];
			} else {
				setStats(contestant, horse);
			}

			setSeat(contestant, idx);
			k++;
			freeCount--;
		}

		if (variant != 0 || phase != 1) {
			return;
		}

		int pool = budget * 1500;
		int total = 0;
		for (int i = 0; i < 9; i++) {
			if (isSeated(i)) {
				total += seats[i].getBalance();
			}
		}
		int diff = pool - total;
		// The gap is split evenly over need seats and rounded down to stakeUnit: a gap of 1000
		// over 4 seats with unit 20 gives steps of 240. A seat takes the whole remainder once it
		// is smaller than a step.
		int per = Math.abs(diff) / need;
		per -= per % stakeUnit;
		int step = per * (diff < 0 ? -1 : 1);
		for (int i = 0; i < 9; i++) {
			if (seats[i] != null && seats[i].isEmpty()) {
				seats[i].adjustBalance(step);
				diff -= step;
				if (Math.abs(diff) < Math.abs(step)) {
					seats[i].adjustBalance(diff);
				}
			}
		}
	}

	public final int countEmpty() {
		int cnt = 0;
		int step = seatCount / 9;
		int seatPtr = 0;
		for (int i = 0; i < 9; i++) {
			if (!isSeated(seatPtr)) {
				cnt++;
			}
			seatPtr += step;
		}
		return cnt;
	}

	/**
	 * Splits the showdown pot into main and side pots, pays each, and sets up messages, winner
	 * animations and board totals. Taking seats in Rng.order order, each live seat that is all-in
	 * or matched topBet caps a pot: every seat pays in up to that cap, and live payers become its
	 * hands. Levels 50, 100 and 100, taken smallest first, make a 150 pot for three hands and a
	 * 100 pot for two.
	 */
	public final void settlePot() {
		int savedRoundBet = roundBet;
		int[] potLevels = new int[9];
		int[] potTotals = new int[9];
		int[] orderList = new int[9];
		int[][] potHands = new int[9][9];
		int[][] potContrib = new int[9][9];
		for (int i = 0; i < 9; i++) {
			statusLines[i] = null;
		}
		statusIndex = 0;
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				potHands[i][j] = -1;
				potContrib[i][j] = 0;
			}
		}
		for (int i = 0; i < 9; i++) {
			if (isSeated(i)) {
				potLevels[i] = seats[i].bet;
			} else {
				potLevels[i] = -1;
			}
		}
		int[] sortedContrib = Rng.order(potLevels);
		int potsSize = 0;
		for (int i = 0; i < 9; i++) {
			int idx = sortedContrib[i];
			if (potLevels[idx] <= 0 || !isLive(idx)) {
				continue;
			}
			// Seats that neither matched topBet nor went all-in do not cap a pot, but still pay
			// into the others.
			if (!seats[idx].isAllIn() && seats[idx].bet != topBet) {
				continue;
			}
			int cap = potLevels[idx];
			int handCount = 0;
			for (int j = 0; j < 9; j++) {
				if (potLevels[j] <= 0) {
					continue;
				}
				int subtract = potLevels[j] > cap ? cap : potLevels[j];
				potLevels[j] -= subtract;
				potTotals[potsSize] += subtract;
				if (isLive(j)) {
					potHands[potsSize][handCount++] = j;
				}
			}
			potsSize++;
		}
		// Pots end at the first empty total.
		for (int i = 0; i < 9 && potTotals[i] != 0; i++) {
			statusIndex = i;
			Player reference = seats[potHands[i][0]];
			int winnersCount = 1;
			orderList[0] = potHands[i][0];
			// The best hand is found by walking the hands in order, comparing shape first and
			// rankHand on ties; equal hands join the winner list.
			for (int j = 1; j < 9 && potHands[i][j] != -1 && (!Game.strictRank || reference.isHuman()); j++) {
				int other = potHands[i][j];
				int result = compare(reference.getShape(), seats[other].getShape());
				if (Game.humanFirst && !reference.isHuman()) {
					result = -1;
				}
				if (result == 0) {
					result = rankHand(reference.getRanks(), seats[other].getRanks(), reference.getShape());
				}
				if (result < 0) {
					reference = seats[other];
					orderList[0] = other;
					winnersCount = 1;
				} else if (result == 0) {
					orderList[winnersCount++] = other;
				}
			}
			roundBet = potTotals[i];
			winnerCount = winnersCount;
			winners = new int[winnerCount];
			for (int k = 0; k < winnerCount; k++) {
				winners[k] = orderList[k];
				// Each winner gets potTotals[i] / winnerCount, so 150 shared by two is 75 each.
				seats[winners[k]].adjustBalance(potTotals[i] / winnerCount);
			}
			if (winnersCount == 1) {
				potContrib[i][orderList[0]] = potTotals[i];
				int msg;
				if (seats[orderList[0]].isHuman()) {
					msg = i == 0 ? 53 : 57;
				} else {
					msg = i == 0 ? 54 : 58;
				}
				statusLines[i] = Game.board().text(msg);
			} else {
				boolean containsPlayer = false;
				for (int k = 0; k < winnersCount; k++) {
					potContrib[i][orderList[k]] = potTotals[i] / winnersCount;
					if (orderList[k] == 0) {
						containsPlayer = true;
					}
				}
				int msg;
				if (containsPlayer) {
					msg = i == 0 ? 56 : 60;
				} else {
					msg = i == 0 ? 55 : 59;
				}
				statusLines[i] = Game.board().text(msg);
			}
		}

		// The final winners are the main-pot winners, rebuilt from potContrib[0].
		int count = 0;
		for (int i = 0; i < 9; i++) {
			if (potContrib[0][i] != 0) {
				count++;
			}
		}
		roundBet = savedRoundBet;
		winnerCount = count;
		winners = new int[winnerCount];
		int next = 0;
		for (int i = 0; i < 9; i++) {
			if (potContrib[0][i] != 0) {
				winners[next++] = i;
			}
		}
		showdown = true;
		roundBet = 0;
		lastRoundBet = 0;
		// roundPot keeps the main pot for paintBet's display while chips are in flight.
		roundPot = potTotals[0];
		for (int i = 0; i < winnerCount; i++) {
			seats[winners[i]].setResult((byte) 16);
		}

		for (int i = 0; i < 9; i++) {
			if (isSeated(i)) {
				int aux;
				if (seats[i].isFlagged()) {
					aux = 6;
				} else {
					aux = 7;
				}
				if (!seats[i].hasFlag4()) {
					seats[i].startAnimation(aux);
					if (i != 0) {
						paintSeats(Rng.canvas, 2, i);
						// Stores the frame remainder in seatFlags' low bits for paint to act on.
						seatFlags[i] |= seats[i].animator.frame() % 9;
					}
					if (compact) {
						Game.board().setBanner(aux);
					}
				}
			}
		}
		for (int i = 0; i < 9; i++) {
			if (isSeated(i)) {
				// extra is the net change since resetRound saved bonus; it feeds the board totals.
				int extra = seats[i].balance - seats[i].bonus;
				if (seats[i].getKind() == 9 && street > 2) {
					if (extra < 0) {
						Game.board().takeBet(extra, seats[i].getShape(), seats[i].getRanks(), seats[i].getSuits());
					} else if (seats[i].isFlagged()) {
						Game.board().addBet(extra, seats[i].getShape(), seats[i].getRanks(), seats[i].getSuits());
					}
					Game.board().recordHand(seats[i].getShape(), seats[i].getRanks(), seats[i].getSuits());
				}
				if (seats[i].getKind() == 9) {
					if (seats[i].grade == 5 && seats[i].isFlagged()) {
						Game.board().setChips(seats[i].balance);
					} else {
						Game.board().addTotal(extra);
					}
				} else if (compact) {
					if (seats[i].grade == 5 && seats[i].isFlagged()) {
						Game.board().addChips(seats[i].balance);
					} else {
						Game.board().shiftTotal(extra);
					}
				}
			}
		}

		statusIndex = 0;
		status = statusLines[statusIndex];
	}

	/**
	 * Winner names joined with ", ".
	 */
	public final String winnerNames() {
		String str = "";
		String names;
		if (winnerCount == 1) {
			names = seats[winners[0]].getName();
		} else {
			for (int i = 0; i < winnerCount - 1; i++) {
				str = str + seats[winners[i]].getName() + ", ";
			}
			names = str + seats[winners[winnerCount - 1]].getName();
		}
		return names;
	}

	/**
	 * At showdown the text id follows the first winner's shape and is followed by its hand
	 * description; otherwise one of two ids is used, depending on whether more than two players
	 * remain.
	 */
	public final String describeStatus() {
		String holder;
		if (street == 6) {
			holder = Rng.text(73 + ((winners == null) ? 0 : seats[winners[0]].getShape()) - 1) + " ("
					+ describeHand(getSeat(winners[0]).getShape(), getSeat(winners[0]).getRanks()) + ")";
		} else if (activeCount > 2) {
			holder = Rng.text(62);
		} else {
			holder = Rng.text(61);
		}
		return holder;
	}

	/**
	 * Blank when statusIndex is 1 and there is a single winner.
	 */
	public final String roundLabel() {
		String text = " " + statusIndex;
		if (statusIndex == 1 && winnerCount == 1) {
			text = "";
		}
		return text;
	}

	/**
	 * Moves turn to the next live seat that is not all-in, stopping if it comes back to the start.
	 * With several players waiting it returns true while toAct is positive or the new seat is
	 * below topBet; with one waiting, only when that seat is below topBet.
	 */
	public final boolean advanceTurn() {
		if (waitingCount >= 1) {
			int origin = turn;
			turn = (turn + 1) % seatCount;
			while ((!isLive(turn) || seats[turn].isAllIn()) && turn != origin) {
				turn = (turn + 1) % seatCount;
			}
			if (waitingCount > 1) {
				if (toAct > 0) {
					return true;
				}
				return seats[turn].getBet() < topBet;
			}
			return seats[turn].getBet() < topBet;
		}
		return false;
	}

	/**
	 * Starting from the dealer makes the seat after the dealer act first.
	 */
	public final boolean selectTurn() {
		turn = dealer;
		return advanceTurn();
	}

	/**
	 * Prepares the current seat's options before it acts; toPut is what it needs to call. Each
	 * option code becomes 6 when its condition fails, and action 2 is set when chips are owed, 3
	 * when nothing is.
	 */
	public final void resolveBet() {
		int toPut = topBet - seats[turn].getBet();
		Player player = seats[turn];
		boolean others = false;
		boolean canRaise = false;
		boolean canAllIn = false;

		// Any hasFlag4 seat is put back to pose 0, takes its committed value from its animation,
		// gets bit 17, and has its neighbours repainted.
		for (int i = 0; i < seatCount; i++) {
			if (seats[i] != null && seats[i].hasFlag4()) {
				seats[i].startAnimation(0);
				seats[i].committed = seats[i].getAnimValue();
				seatFlags[i] |= 0x20000;
				paintSeats(Rng.canvas, 4, i);
			}
			if (seats[i] != null && seats[i] != player && isLive(i)) {
				// others means another live seat has chips and this seat can cover the call.
				// canRaise and canAllIn mean another live seat has bet at least as much and either
				// still has chips or bet more.
				if (seats[i].getBalance() > 0 && player.getBalance() >= toPut) {
					others = true;
				}
				if (seats[i].getBet() >= player.getBet() && (seats[i].getBet() != player.getBet() || seats[i].getBalance() > 0)) {
					canRaise = true;
					canAllIn = true;
				}
			}
		}

		player.setStake(toPut);
		player.setRoundStake(toPut);

		if (toPut > 0) {
			if (player.getBalance() > toPut) {
				byte call = (byte) (others ? 0 : 6);
				byte raise = (byte) (canRaise ? 2 : 6);
				byte allIn = (byte) (canAllIn ? 4 : 6);
				// When the balance barely covers the call plus a raise, the first option uses code
				// 5 instead of 0.
				if (player.getBalance() <= toPut + maxRaise) {
					call = (byte) (others ? 5 : 6);
				}

				player.setStatuses(call, raise, allIn);
				player.setAction((byte) 2);
				return;
			}

			// The seat cannot cover the call, so the first option is unavailable and its round
			// stake is its whole balance.
			player.setStatuses((byte) 6, canRaise ? (byte) 2 : (byte) 6, canAllIn ? (byte) 4 : (byte) 6);
			player.setAction((byte) 2);
			player.setRoundStake(seats[turn].getBalance());
			return;
		}

		// Pre-flop, the big blind with nothing to call gets code 0 rather than 1 as its first
		// option.
		if (turn == bigBlind && street == 2) {
			player.setStatuses(others ? (byte) 0 : (byte) 6, canRaise ? (byte) 3 : (byte) 6, canAllIn ? (byte) 4 : (byte) 6);
		} else {
			player.setStatuses(others ? (byte) 1 : (byte) 6, canRaise ? (byte) 3 : (byte) 6, canAllIn ? (byte) 4 : (byte) 6);
		}

		player.setAction((byte) 3);
	}

	/**
	 * Applies the current seat's chosen action and updates the counters. lastAggressor is set
	 * before addBet moves topBet, because the comparison needs the old top. Code 4 drops the seat
	 * from the hand; code 5 counts as an action if the bet reaches topBet and as a pass otherwise.
	 */
	public final void handleResult() {
		Player player = currentSeat();
		player.applyAction();
		if (player.getBet() > topBet) {
			lastAggressor = turn;
		}
		byte action = player.getAction();
		switch (action) {
		case 0:
		case 1: {
			actionCount++;
			passCount = 0;
			if (player.getStake() > roundBet) {
				acted[turn] = true;
			}
			// maxRaise keeps the largest amount any bet has gone above the previous top.
			if (player.getBet() - topBet > maxRaise) {
				maxRaise = player.getBet() - topBet;
			}
			nextDelay = 9999999;
			break;
		}
		case 2: {
			passCount++;
			nextDelay = 9999999;
			break;
		}
		case 4: {
			seatedCount--;
			waitingCount--;
			break;
		}
		case 5: {
			waitingCount--;
			if (player.getBet() >= topBet) {
				action = 0;
				actionCount++;
				passCount = 0;
				if (player.getBet() - topBet > maxRaise) {
					maxRaise = player.getBet() - topBet;
				}
			} else {
				action = 2;
				passCount++;
			}
			nextDelay = 9999999;
			break;
		}
		default:
			break;
		}
		// toAct drops once per action, whatever the action was.
		toAct--;
		if (action == 1 || action == 0) {
			byte streetIndex = street;
			// After a bet or call, every other live seat that is not all-in must act again, so its
			// acted and street flags are cleared.
			for (int i = (turn + 1) % seatCount; i != turn; i = (i + 1) % seatCount) {
				if (isLive(i) && !seats[i].isAllIn()) {
					seats[i].acted = false;
					seats[i].flagged[streetIndex] = false;
				}
			}
			player.flagged[streetIndex] = true;
			player.typeCounts[streetIndex]++;
		}
		// Kind 9 reports its stake as a board event and removes it from the total; in mode 2 or
		// the compact layout other seats report under event 14.
		if (player.getKind() == 9) {
			Game.board().addEvent(0, player.getStake());
			Game.board().addTotal(-player.getStake());
		}
		if (player.getKind() != 9 && (mode == 2 || compact)) {
			Game.board().addEvent(14, player.getStake());
			Game.board().shiftTotal(-player.getStake());
		}

		addBet(player.getStake(), false);
	}

	/**
	 * Removes broke seats unless keep is true, and tracks the largest remaining stack in maxQuota.
	 * Eliminated kind 5 to 8 seats are logged as serial<<16 | originX<<8 | originY, and other
	 * seats by kind.
	 */
	public final void checkEliminations(boolean keep) {
		boolean[] outSeats = new boolean[seatCount];
		boolean anyOut = false;
		maxQuota = 0;
		for (int i = 0; i < seatCount; i++) {
			if (isSeated(i)) {
				if (seats[i].getBalance() <= 0) {
					if (!keep) {
						seats[i].setMode((byte) 8);
						if (seats[i].getKind() >= 5 && seats[i].getKind() <= 8) {
							pushHistory(seats[i].serial << 16 | seats[i].originX << 8 | seats[i].originY);
						} else {
							pushHistory(seats[i].getKind());
						}
						if (variant != 0) {
							if (seats[i].getKind() != 9) {
								Game.board().addMessage(seats[i].getName() + " " + Rng.text(326), false);
							} else {
								Game.board().addMessage(seats[i].getName() + " " + Rng.text(327), false);
							}
						} else {
							anyOut = true;
							outSeats[i] = true;
						}
						activeCount--;
					}
				} else if (maxQuota < seats[i].getBalance()) {
					maxQuota = seats[i].getBalance();
				}
			}
		}
		if (variant == 0 && anyOut) {
			// Variant 0 reports a finishing place. With phase above 1 the place is estimated from
			// the planned table size, otherwise it is activeCount; place 1 also announces the
			// player still holding chips.
			int place;
			if (phase > 1) {
				int base = activeCount < 6 ? 6 : activeCount;
				place = phase * base - Rng.range(0, phase);
			} else {
				place = activeCount;
			}
			if (place == 1) {
				for (int i = 0; i < seatCount; i++) {
					if (isSeated(i) && seats[i].getBalance() > 0) {
						if (seats[i].getKind() != 9) {
							Game.board().addMessage(seats[i].getName() + " " + Rng.text(324) + Rng.text(419), false);
						} else {
							Game.board().addMessage(seats[i].getName() + " " + Rng.text(325) + Rng.text(419), false);
						}
					}
				}
			}
			for (int i = 0; i < seatCount; i++) {
				if (outSeats[i]) {
					if (i == 0) {
						// Seat 0's finish is stored as place+1.
						Game.board().finishPlace = place + 1;
					}
					if (seats[i].getKind() != 9) {
						Game.board().addMessage(seats[i].getName() + " " + Rng.text(324) + Rng.text(place + 419), false);
					} else {
						Game.board().addMessage(seats[i].getName() + " " + Rng.text(325) + Rng.text(place + 419), false);
					}
				}
			}
		}
	}

	/**
	 * Closes the current street and opens the next, up to 6: per-street counters are cleared,
	 * toAct becomes waitingCount and maxRaise resets to one big blind. It also starts or stops
	 * music, returns an uncalled top bet, and clears every seat's stakes.
	 */
	public final void nextStreet() {
		if (street < 6) {
			for (int i = 0; i < 9; i++) {
				acted[i] = false;
			}
			pending = false;
			passedOn = false;
			flushDraw = false;
			weakDraw = false;
			if (street >= 2) {
				lastRoundBet = roundBet;
			}
			actionCount = 0;
			passCount = 0;
			street++;
			actionDone = 0;
			toAct = waitingCount;
			raiseKind = 0;
			maxRaise = stakeUnit;
			nextDelay = 9999999;
			if (!extended) {
				int withChips = 0;
				int live = 0;
				for (int i = 0; i < seatCount; i++) {
					if (isLive(i)) {
						if (seats[i].getBalance() > 0) {
							withChips++;
						}
						live++;
					}
				}
				// The board is run out face up from the flop to the river when at most one live
				// seat still has chips but two or more are live.
				if (withChips <= 1 && live > 1 && street > 2 && street < 6) {
					extended = true;
				}
			}
		}
		// Music on channel 0 starts when a grade 5 seat is present, stops on the turn unless track
		// 3 is playing, and starts again on the river.
		if (hasSpecialSeat() && !Sound.isPlaying(0)) {
			Sound.play(0, 3, 1, Game.soundOn ? 100 : 0, 0);
		} else if (street == 4 && Sound.isPlaying(0) && Sound.current() != 3) {
			Sound.stop(0);
		} else if (street == 5 && !Sound.isPlaying(0)) {
			Sound.play(0, 3, 1, Game.soundOn ? 100 : 0, 0);
		}
		// return the uncalled part of a lone top bet
		if (street > 2 && street <= 6 && waitingCount <= 1) {
			int atTop = 0;
			int topSeat = 0;
			for (int i = 0; i < seatCount; i++) {
				if (isLive(i) && seats[i].getBet() == topBet) {
					atTop++;
					topSeat = i;
				}
			}
			// A top bet of 300 with the next highest at 120 returns 180 to the top seat and takes
			// it off roundBet and topBet.
			if (atTop == 1) {
				int second = 0;
				for (int i = 0; i < seatCount; i++) {
					if (seats[i] != null && seats[i].getBet() < topBet && second < seats[i].getBet()) {
						second = seats[i].getBet();
					}
				}
				int excess = topBet - second;
				seats[topSeat].bet -= excess;
				seats[topSeat].adjustBalance(excess);
				seats[topSeat].setBalanceAmount(seats[topSeat].getBalance());
				roundBet -= excess;
				topBet -= excess;
				lastRoundBet = roundBet;
			}
		}
		for (int i = 0; i < seatCount; i++) {
			if (isSeated(i)) {
				seats[i].raiseCount = 0;
				seats[i].acted = false;
				seats[i].setStake(0);
				seats[i].setRoundStake(0);
				if (seats[i].getAction() == 4) {
					seats[i].clearAction();
				}
				if (seats[i].isHuman()) {
					seats[i].announced = false;
					seats[i].bubbleShown = false;
				}
				if (street > 2) {
					seats[i].clearAction();
					if (seats[i].getKind() == 9) {
						Game.board().addEvent(0, 0);
					}
					if (seats[i].getKind() != 9 && (mode == 2 || compact)) {
						Game.board().addEvent(14, 0);
					}
				}
			}
		}
	}

	/**
	 * Shifts dealLog one place toward the end so slot 0 can take the newest entry; entry 4 is
	 * dropped.
	 */
	private static void shiftDealLog() {
		for (int i = 4; i > 0; i--) {
			Game.dealLog[i] = Game.dealLog[i - 1];
		}
	}

	/**
	 * Advances the hand by street and returns false after showdown. Street 0 shuffles, moves the
	 * dealer, may adjust the deal, deals hole cards, posts blinds and calls nextStreet. Streets 3
	 * to 5 deal and analyse the board once each, and street 6 sets lastAggressor when nobody
	 * raised.
	 */
	public final boolean update() {
		if (showdown) {
			return false;
		}
		switch (street) {
		case 0: {
			// Each card is swapped with a random position among the cards not yet placed.
			for (int i = 0; i < 52; i++) {
				int j = Rng.range(i, 52);
				Card tmp = deck[i];
				deck[i] = deck[j];
				deck[j] = tmp;
			}
			if (handNumber > 0) {
				// Without keepDealer the button moves to the next live seat; with it the button
				// stays put once and the flag is cleared.
				if (!Game.keepDealer) {
					do {
						dealer = (dealer + 1) % seatCount;
					} while (!isLive(dealer));
					setBlindSeats();
				} else {
					setBlindSeats();
					Game.keepDealer = false;
				}
			}
			if (cooldown > 0) {
				cooldown--;
			}
			// after a run of weak starting hands, swap better cards into the opponent's deal
			if ((mode == 0 || mode == 1) && Game.board().tiers[1] == 0) {
				Player preview = new Player((byte) 9, Game.playerData, 0);
				int target = 0;
				int pos = deckPos;
				for (int i = 0; i < seatCount; i++) {
					if (isLive(i) && !getSeat(i).isHuman()) {
						target = i;
					}
				}
				int[] dealt = {-1, -1};
				for (int pass = 0; pass < 2; pass++) {
					int cur = turn;
					do {
						if (isLive(cur)) {
							if (cur == target) {
								Card c = deck[pos];
								preview.suitMasks[c.suit()] |= 1 << c.rank();
								preview.hole[pass] = c;
								dealt[pass] = pos;
							}
							pos++;
						}
					} while ((cur = (cur + 1) % seatCount) != turn);
				}
				preview.computeStrength();
				if (preview.strength <= 750) {
					int total = 0;
					int good = 0;
					shiftDealLog();
					Game.dealLog[0] = 0;
					for (int i = 0; i < 5; i++) {
						if (Game.dealLog[i] == 1) {
							total++;
							good++;
						} else if (Game.dealLog[i] == 0) {
							total++;
						}
					}
					if (total >= 5 && good * 5 - total * 1 < 0) {
						int first = dealt[0];
						int second = dealt[1];
						boolean haveFirst = false;
						boolean haveSecond = false;
						Card firstCard = null;
						int firstIdx = -1;
						int secondIdx = -1;
						int scan = 0;
						// The first card of rank 6 or above is kept. A second card matches when it
						// pairs the first, when both lie in ranks 10 to 12, or when it is suited
						// under the rules below.
						while (!haveFirst || !haveSecond) {
							Card c = deck[scan];
							if (c.rank() >= 6) {
								if (!haveFirst) {
									firstIdx = scan;
									haveFirst = true;
									firstCard = c;
								} else {
									if (firstCard.rank() != c.rank()) {
										if (c.rank() == 12 || c.rank() == 11 || c.rank() == 10) {
											if (c.rank() == 12) {
												if (firstCard.rank() == 11 || firstCard.rank() == 10) {
													secondIdx = scan;
													haveSecond = true;
												}
											} else if (c.rank() == 11) {
												if (firstCard.rank() == 12 || firstCard.rank() == 10) {
													secondIdx = scan;
													haveSecond = true;
												}
											} else if (c.rank() == 10 && (firstCard.rank() == 12 || firstCard.rank() == 11)) {
												secondIdx = scan;
												haveSecond = true;
											}
										}
									} else {
										secondIdx = scan;
										haveSecond = true;
									}
									if (!haveSecond && firstCard.suit() == c.suit()) {
										if (c.rank() != 12 && firstCard.rank() != 12) {
											if (c.rank() != 6 && firstCard.rank() != 6
													&& (c.rank() != 7 || firstCard.rank() != 8)
													&& (c.rank() != 8 || firstCard.rank() != 7)) {
												secondIdx = scan;
												haveSecond = true;
											}
										} else {
											secondIdx = scan;
											haveSecond = true;
										}
									}
								}
							}
							scan++;
						}
						// When a chosen card already sits at the other dealt position, one swap is
						// enough; otherwise each dealt position is swapped with its chosen card.
						if (first == secondIdx) {
							Card tmp = deck[second];
							deck[second] = deck[firstIdx];
							deck[firstIdx] = tmp;
						} else if (second == firstIdx) {
							Card tmp = deck[first];
							deck[first] = deck[secondIdx];
							deck[secondIdx] = tmp;
						} else {
							if (first != firstIdx) {
								Card tmp = deck[first];
								deck[first] = deck[firstIdx];
								deck[firstIdx] = tmp;
							}
							if (second != secondIdx) {
								Card tmp = deck[second];
								deck[second] = deck[secondIdx];
								deck[secondIdx] = tmp;
							}
						}
						Game.dealLog[0] = 1;
					}
				} else {
					shiftDealLog();
					Game.dealLog[0] = 1;
				}
			}
			// Dealing must follow the shuffle and the dealer move. Blinds are checked again
			// because setBlindSeats may have picked a seat that is no longer live.
			advanceStreet((byte) 0);
			evaluateHints(6);
			if (!isLive(smallBlind)) {
				setBlindSeats();
			}
			// turn is pointed at each blind so that addBet reads that seat's bet; a blind that
			// empties the stack is marked action 5 and stops waiting.
			turn = smallBlind;
			addBet(seats[smallBlind].postBlind(stakeFloor), true);
			if (seats[smallBlind].getBalance() <= 0) {
				waitingCount--;
				seats[smallBlind].setAction((byte) 5);
			}
			if (!isLive(bigBlind)) {
				setBlindSeats();
			}
			turn = bigBlind;
			addBet(seats[bigBlind].postBlind(stakeUnit), true);
			if (seats[bigBlind].getBalance() <= 0) {
				waitingCount--;
				seats[bigBlind].setAction((byte) 5);
			}
			maxRaise = stakeUnit;
			advanceTurn();
			// nextStreet moves the hand to street 1, where the deal animation runs from the first
			// seated seat after the dealer.
			nextStreet();
			nextSeat = (dealer + 1) % seatCount;
			while (!isSeated(nextSeat)) {
				nextSeat = (nextSeat + 1) % seatCount;
			}
			actionIndex = 0;
			for (int i = 0; i < seatCount; i++) {
				seatAction[i] = -1;
			}
			seatAction[nextSeat] = 0;
			// seatAction for that seat starts at 0 and nextSeat is then cleared.
			nextSeat = -1;
			Game.dirty |= 0x20;
			break;
		}
		case 1:
			Game.delay = 30;
			break;
		case 2:
			// Street 2 has nothing to deal.
			if (actionDone == 0) {
				actionDone = 1;
			}
			break;
		case 3:
			if (actionDone == 0) {
				advanceStreet((byte) 1);
				analyzeCards(communal, street);
				actionDone = 1;
			}
			break;
		case 4:
			if (actionDone == 0) {
				advanceStreet((byte) 2);
				evaluateHints(6);
				analyzeCards(communal, street);
				actionDone = 1;
			}
			break;
		case 5:
			if (actionDone == 0) {
				advanceStreet((byte) 3);
				evaluateHints(6);
				analyzeCards(communal, street);
				actionDone = 1;
			}
			break;
		case 6:
			// With two or more waiting and no raise this hand, lastAggressor becomes the first
			// live seat going backwards from the dealer.
			if (waitingCount > 1 && lastAggressor < 0) {
				lastAggressor = dealer;
				do {
					lastAggressor = (lastAggressor + seatCount - 1) % seatCount;
				} while (!isLive(lastAggressor));
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Skips the deal animation and starts pre-flop betting.
	 */
	public final void finishDeal() {
		if (street == 1) {
			Game.board().dealSkipped = true;
			nextStreet();
			Game.dirty |= 0x20;
		}
	}

	/**
	 * Moves each chip sprite a quarter of its remaining distance toward (120, 112). The arithmetic
	 * shift rounds down, so chips coming from the left end exactly on target (117, 118, 119, 120)
	 * and chips from the right stop within 3 px. The slot then clears and a sound plays; idle
	 * stays true only when nothing moved.
	 */
	final void moveChipsToPot() {
		idle = true;
		for (int i = 0; i < seatCount; i++) {
			if (seatPos[i] != -1) {
				idle = false;
				int dx = ((seatPos[i] >> 16) - 120) >> 2;
				int dy = ((seatPos[i] & 0xffff) - 112) >> 2;
				if (dx == 0 && dy == 0) {
					seatPos[i] = -1;
					Sound.play(0, 19, 1, Game.soundOn ? 100 : 0, 0);
				} else {
					seatPos[i] = (((seatPos[i] >> 16) - dx) & 0xffff) << 16 | (((seatPos[i] & 0xffff) - dy) & 0xffff);
				}
			}
		}
	}

	/**
	 * The compact layout has no chip animation, so it always counts as settled.
	 */
	final boolean chipsSettled() {
		if (compact) {
			return true;
		}
		return idle;
	}

	/**
	 * Starts a chip sprite at each seat with a stake, for moveChipsToPot to animate.
	 */
	final void collectChips() {
		for (int i = 0; i < seatCount; i++) {
			if (seats[i] != null && seats[i].getTotalStake() > 0) {
				int bx = boardXY[i << 1];
				int by = boardXY[(i << 1) + 1];
				seatPos[i] = (bx & 0xffff) << 16 | by & 0xffff;
			}
		}
	}

	/**
	 * Places every winner's chip slot at the pot centre, so that moveChipsToSeats can carry chips
	 * out to them.
	 */
	final void sendPotToWinners() {
		if (winners == null) {
			return;
		}
		for (int i = 0; i < winners.length; i++) {
			// packed pot position (120, 112)
			seatPos[winners[i]] = 7864432;
		}
	}

	/**
	 * Moves winners' chips half the remaining distance toward each seat's boardXY point per call.
	 * Once all have arrived, idle stays false until elapsed adds up to 2000; then the winners'
	 * slots clear and a sound plays. idleTicks resets while chips still move.
	 */
	final void moveChipsToSeats(int elapsed) {
		idle = true;
		for (int i = 0; i < seatCount; i++) {
			// -983056 marks chips that have arrived
			if (seatPos[i] != -1 && seatPos[i] != -983056) {
				int tx = boardXY[i << 1];
				int ty = boardXY[(i << 1) + 1];
				idle = false;
				int dx = ((seatPos[i] >> 16) - tx) >> 1;
				int dy = ((seatPos[i] & 0xffff) - ty) >> 1;
				if (dx == 0 && dy == 0) {
					seatPos[i] = -983056;
				} else {
					seatPos[i] = (((seatPos[i] >> 16) - dx) & 0xffff) << 16 | (((seatPos[i] & 0xffff) - dy) & 0xffff);
				}
			}
		}
		if (idle) {
			idleTicks += elapsed;
			if (idleTicks < 2000) {
				idle = false;
				return;
			}
			idleTicks = 0;
			for (int i = 0; i < winners.length; i++) {
				seatPos[winners[i]] = -1;
			}
			Sound.play(0, 19, 1, Game.soundOn ? 100 : 0, 0);
			return;
		}
		idleTicks = 0;
	}

	/**
	 * True if any seated player has grade 5.
	 */
	final boolean hasSpecialSeat() {
		boolean found = false;
		for (int i = 0; i < 9; i++) {
			if (isSeated(i) && seats[i].grade == 5) {
				found = true;
			}
		}
		return found;
	}

	public final Player getSeat(int idx) {
		if (idx >= 0 && idx < seatCount) {
			return seats[idx];
		}
		return null;
	}

	/**
	 * Counters rise only when the slot was not already seated, so replacing a seated player leaves
	 * the counts unchanged; out-of-range indices are refused.
	 */
	public final boolean setSeat(Player p, int seatIdx) {
		if (seatIdx >= 0 && seatIdx < seatCount) {
			if (!isSeated(seatIdx)) {
				waitingCount++;
				seatedCount++;
				activeCount++;
			}
			seats[seatIdx] = p;
			return true;
		}
		return false;
	}

	/**
	 * Live means still in the hand: not flagged 4 or 8 and not removed, so an empty seat can be
	 * live. isSeated instead allows flag 4 but excludes empty seats.
	 */
	public final boolean isLive(int idx) {
		return seats[idx] != null && !seats[idx].hasFlag4() && !seats[idx].hasFlag8() && !seats[idx].isRemoved();
	}

	public final boolean isSeated(int idx) {
		return seats[idx] != null && !seats[idx].hasFlag8() && !seats[idx].isRemoved() && !seats[idx].isEmpty();
	}

	public final Card[] getCommunal() {
		return communal;
	}

	public final int getStakeFloor() {
		return stakeFloor;
	}

	public final int getStakeUnit() {
		return stakeUnit;
	}

	public final int getMaxRaise() {
		return maxRaise;
	}

	public final int getNextDelay() {
		return nextDelay;
	}

	public final int getTopBet() {
		return topBet;
	}

	public final int getActiveCount() {
		return activeCount;
	}

	public final int getSeatCount() {
		return seatCount;
	}

	public final int getWaitingCount() {
		return waitingCount;
	}

	public final int getSeatedCount() {
		return seatedCount;
	}

	public final int getTurn() {
		return turn;
	}

	public final Player currentSeat() {
		return seats[turn];
	}

	public final boolean isShowdown() {
		return showdown;
	}

	public final byte getStreet() {
		return street;
	}

	public final int getRoundBet() {
		return roundBet;
	}

	public final int getRaiseKind() {
		return raiseKind;
	}

	/**
	 * Adds a stake to roundBet. The street's first voluntary non-zero bet sets raiseKind to 1 when
	 * it equals one big blind, otherwise to 2; topBet follows the current seat's bet, so turn must
	 * point at the bettor.
	 */
	private void addBet(int amount, boolean forced) {
		roundBet += amount;
		if (amount != 0 && raiseKind == 0 && !forced) {
			if (amount == stakeUnit) {
				raiseKind = 1;
			} else {
				raiseKind = 2;
			}
		}

		if (topBet < seats[turn].getBet()) {
			topBet = seats[turn].getBet();
		}
	}

	public final int getActionCount() {
		return actionCount;
	}

	public final int getPassCount() {
		return passCount;
	}

	/**
	 * Counts seated seats from the small blind up to p: small blind at 3, p at 5 and seats 3 and 4
	 * seated gives 2.
	 */
	public final int positionOf(Player p) {
		int i = smallBlind;
		int count = 0;
		for (; seats[i] != p; i = (i + 1) % seatCount) {
			if (isSeated(i)) {
				count++;
			}
		}
		return count;
	}

	public final byte getTier() {
		return tier;
	}

	public final byte[] getSeatKinds() {
		return seatKinds;
	}

	public final String getStatus() {
		return status;
	}

	public final void nextStatus() {
		statusIndex++;
		status = statusLines[statusIndex];
	}

	public final boolean anyAnimating() {
		for (int i = 0; i < seatCount; i++) {
			if (seats[i] != null && seats[i].isAnimating() && seats[i].getAction() != 4) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends until there are nine entries; after that the newest goes to index 8 and each older
	 * entry moves down one, dropping index 0.
	 */
	private static void pushHistory(int value) {
		if (historyCount < 9) {
			history[historyCount++] = value;
			return;
		}
		int carry = value;
		for (int i = 8; i >= 0; i--) {
			int prev = history[i];
			history[i] = carry;
			carry = prev;
		}
	}

	/**
	 * Scores are the seats' bonus values, 0 for empty seats, replaced by Rng.order's result.
	 */
	public final void sortScores() {
		scores = new int[9];
		for (int i = 0; i < 9; i++) {
			if (seats[i] != null) {
				scores[i] = seats[i].bonus;
			}
		}
		scores = Rng.order(scores);
	}

	/**
	 * The small blind is the next live seat after the dealer, or the dealer itself when at most
	 * one seat is active; the big blind is the next live seat after the small blind.
	 */
	private void setBlindSeats() {
		smallBlind = dealer;
		if (activeCount > 1) {
			do {
				smallBlind = (smallBlind + 1) % seatCount;
			} while (!isLive(smallBlind));
		}
		bigBlind = smallBlind;
		do {
			bigBlind = (bigBlind + 1) % seatCount;
		} while (!isLive(bigBlind));
	}

	public final void evaluateIdleHints() {
		evaluateHints(6);
	}

	/**
	 * Checks coaching tips for seat 0 and shows at most one, returning after the first shown: hint
	 * 15 on the flop, hint 16 or 18 when facing a bet on the flop or turn, and hint 17 for draws.
	 */
	public final void checkTips() {
		Player human = seats[0];
		pending = true;
		if (!isHintUsed(15) && street == 3) {
			boolean tip;
			byte suit = communal[0].suit();
			// Tip 15 fires for a one-suit flop with neither hole card of that suit.
			if (suit == communal[1].suit() && suit == communal[2].suit() && human.hole[0].suit() != suit && human.hole[1].suit() != suit) {
				tip = true;
			} else {
				byte[] outs = new byte[4];
				byte[] ranks = new byte[3];
				for (int i = 0; i < 3; i++) {
					ranks[i] = communal[i].rank();
				}
				boolean straightRisk;
				check: {
					if (ranks[0] != ranks[1] && ranks[0] != ranks[2] && ranks[1] != ranks[2]) {
						boolean sorted = false;
						while (!sorted) {
							sorted = true;
							for (int i = 0; i < 2; i++) {
								if (ranks[i] > ranks[i + 1]) {
									byte tmp = ranks[i];
									ranks[i] = ranks[i + 1];
									ranks[i + 1] = tmp;
									sorted = false;
								}
							}
						}
						// Three distinct ranks spanning exactly 2, such as 3, 4, 5, count as
						// connected with outs 2, 1, 6 and 7; ranks 0, 1 and 12 also count, with
						// outs 2 and 3.
						boolean connected = ranks[2] - ranks[0] == 2;
						int outCount;
						if (ranks[2] == 12 && ranks[0] == 0 && ranks[1] == 1) {
							connected = true;
							outCount = 2;
							outs[0] = 2;
							outs[1] = 3;
						} else {
							if (!connected) {
								straightRisk = false;
								break check;
							}
							if (ranks[0] > 1 && ranks[2] < 11) {
								outs[0] = (byte) (ranks[0] - 1);
								outs[1] = (byte) (ranks[0] - 2);
								outs[2] = (byte) (ranks[2] + 1);
								outs[3] = (byte) (ranks[2] + 2);
								outCount = 4;
							} else if (ranks[0] == 1) {
								outs[0] = 12;
								outs[1] = 0;
								outs[2] = 4;
								outs[3] = 5;
								outCount = 4;
							} else if (ranks[0] == 0) {
								outs[0] = 12;
								outs[1] = 3;
								outs[2] = 4;
								outCount = 3;
							} else if (ranks[2] == 11) {
								outs[0] = 7;
								outs[1] = 8;
								outs[2] = 12;
								outCount = 3;
							} else {
								outs[0] = 8;
								outs[1] = 9;
								outCount = 2;
							}
						}
						// The tip fires when neither hole card matches any out.
						if (connected) {
							boolean clear = true;
							for (int i = 0; i < outCount && clear; i++) {
								if (human.hole[0].rank() == outs[i]) {
									clear = false;
								}
								if (human.hole[1].rank() == outs[i]) {
									clear = false;
								}
							}
							straightRisk = clear;
						} else {
							straightRisk = false;
						}
					} else {
						straightRisk = false;
					}
				}
				if (straightRisk) {
					tip = true;
				} else if (human.hole[0].rank() != human.hole[1].rank()) {
					// Otherwise, two different hole cards of ranks 9 to 12 that both missed the
					// flop give the tip.
					boolean high0 = human.hole[0].rank() == 12 || human.hole[0].rank() == 11 || human.hole[0].rank() == 10 || human.hole[0].rank() == 9;
					boolean high1 = human.hole[1].rank() == 12 || human.hole[1].rank() == 11 || human.hole[1].rank() == 10 || human.hole[1].rank() == 9;
					if (high0 && high1) {
						boolean missed = true;
						for (int i = 0; i < 3 && missed; i++) {
							if (human.hole[0].rank() == communal[i].rank()) {
								missed = false;
							}
							if (human.hole[1].rank() == communal[i].rank()) {
								missed = false;
							}
						}
						tip = missed;
					} else {
						tip = false;
					}
				} else {
					tip = false;
				}
			}
			if (tip && showHint(15)) {
				return;
			}
		}
		// Tip 16 fires when a bet is owed on the flop or turn and the player has a draw or the
		// pocket pair case; hint 18 replaces it once 16 and 17 are both locked.
		if (!isHintUsed(16) && (street == 3 || street == 4) && isLive(0) && topBet - seats[turn].getBet() > 0) {
			boolean hint = hasDraw(human);
			if (!hint) {
				// pocket pair below a paired board
				boolean pairedBoard = false;
				if (human.hole[0].rank() == human.hole[1].rank()) {
					// shown is the number of board cards for the street: 3 on the flop, 4 on the
					// turn, 5 on the river.
					int shown = 3 + (street - 3);
					byte pocket = human.hole[0].rank();
					boolean hit = false;
					for (int i = 0; i < shown; i++) {
						if (communal[i].rank() == pocket) {
							hit = true;
							break;
						}
					}
					if (!hit) {
						for (int i = 0; i < shown; i++) {
							int same = 1;
							for (int j = i + 1; j < shown; j++) {
								if (communal[j].rank() == communal[i].rank()) {
									same++;
								}
							}
							// A board rank seen twice, counting from position i, marks the board
							// as paired.
							if (same == 2) {
								pairedBoard = true;
								break;
							}
						}
					}
				}
				hint = pairedBoard;
			}
			if (hint) {
				if (isHintLocked(16) && isHintLocked(17)) {
					if (showHint(18)) {
						return;
					}
				} else if (showHint(16)) {
					return;
				}
			}
		}
		if (!isHintUsed(17)) {
			if (street >= 3 && isLive(0) && hasDraw(human)) {
				int shown = 3 + (street - 3);
				Card[] all = new Card[shown + 2];
				for (int i = 0; i < shown; i++) {
					all[i] = communal[i];
				}
				all[shown] = human.hole[0];
				all[shown + 1] = human.hole[1];
				// Tip 17 needs the draw with no rank repeated among the board and hole cards.
				boolean distinct = true;
				scan: for (int i = 0; i < shown + 1; i++) {
					for (int j = i + 1; j < shown + 2; j++) {
						if (all[i].rank() == all[j].rank()) {
							distinct = false;
							break scan;
						}
					}
				}
				if (distinct && showHint(17)) {
					return;
				}
			}
			// On the turn it counts ranks of the flop plus the hole cards. With exactly two pairs
			// and no triple it finds the single rank, and tips when the turn card matches it and
			// it ranks above one of the pairs.
			if (street == 4 && isLive(0)) {
				byte[] ranks = new byte[5];
				for (int i = 0; i < 3; i++) {
					ranks[i] = communal[i].rank();
				}
				ranks[3] = human.hole[0].rank();
				ranks[4] = human.hole[1].rank();
				byte[] counts = new byte[13];
				byte[] pairs = new byte[2];
				byte pairCount = 0;
				boolean tip = false;
				int i = 0;
				while (true) {
					if (i < 5) {
						counts[ranks[i]]++;
						if (counts[ranks[i]] == 2) {
							pairs[pairCount] = ranks[i];
							pairCount++;
						}
						if (counts[ranks[i]] <= 2) {
							i++;
							continue;
						}
					} else if (pairCount == 2) {
						byte single;
						for (single = 0; counts[single] != 1; single++) {
						}
						if (communal[3].rank() == single && (single > pairs[0] || single > pairs[1])) {
							tip = true;
						}
					}
					break;
				}
				if (tip) {
					showHint(17);
				}
			}
		}
	}

	/**
	 * Shows situational hints after the human acts, trying them in priority order and returning
	 * after the first shown. Action 6, passed by update and evaluateIdleHints, leaves repeatCount
	 * alone; action 2 also re-evaluates the river flags.
	 */
	public final void evaluateHints(int action) {
		if (2 == action) {
			flushDraw = false;
			weakDraw = false;
			repeatCount++;
			if (street == 5 && !passedOn) {
				Player human = seats[0];
				// Without a made hand, weakDraw is set on the river when no hole card makes trips
				// or a pair above rank 7, no five-card flush uses a hole card (a lone suited card
				// must be above rank 4), and the seven cards sorted high to low hold no
				// five-in-a-row among the top six.
				if (!human.hasMadeHand()) {
					Card[] all = new Card[7];
					for (int i = 0; i < 5; i++) {
						all[i] = communal[i];
					}
					all[5] = human.hole[0];
					all[6] = human.hole[1];
					byte[] counts = new byte[13];
					for (int i = 0; i < 7; i++) {
						counts[all[i].rank()]++;
					}
					boolean weak = true;
					for (int i = 0; i < 2 && weak; i++) {
						byte r = human.hole[i].rank();
						if (counts[r] > 2 || counts[r] == 2 && r > 7) {
							weak = false;
						}
					}
					if (weak) {
						byte s0 = human.hole[0].suit();
						byte s1 = human.hole[1].suit();
						int n0 = 0;
						int n1 = 0;
						for (int i = 0; i < 7; i++) {
							if (all[i].suit() == s0) {
								n0++;
							}
							if (all[i].suit() == s1) {
								n1++;
							}
						}
						if (n0 >= 5 && (s0 == s1 || human.hole[0].rank() > 4)) {
							weak = false;
						} else if (n1 >= 5 && (s0 == s1 || human.hole[1].rank() > 4)) {
							weak = false;
						} else {
							boolean sorted = false;
							while (!sorted) {
								sorted = true;
								for (int j = 0; j < 6; j++) {
									if (all[j].rank() < all[j + 1].rank()) {
										Card tmp = all[j];
										all[j] = all[j + 1];
										all[j + 1] = tmp;
										sorted = false;
									}
								}
							}
							boolean straight = false;
							for (int s = 0; s < 2 && !straight; s++) {
								boolean run = true;
								for (int t = s; run && t < s + 4; t++) {
									if (all[t].rank() - all[t + 1].rank() != 1) {
										run = false;
									}
								}
								if (run) {
									straight = true;
								}
							}
							weak = !straight;
						}
					}
					if (weak) {
						weakDraw = true;
					}
				} else {
					// With a made hand, flushDraw is set instead.
					flushDraw = true;
				}
			}
		} else if (6 != action) {
			repeatCount = 0;
		}
		if (!isHintUsed(10)) {
			if (action != 5) {
				callCount = 0;
			}
			// Hint 10 fires after three calls with more than two players seated; cooldown is
			// zeroed so that showHint can fire at once.
			if (callCount >= 3 && seatedCount > 2) {
				cooldown = 0;
				if (showHint(10)) {
					return;
				}
			}
		}
		if (street == 2) {
			Player human = seats[0];
			// Pre-flop hints by starting-hand rank. Hint 14 is tried for rank below 7; then 0
			// after three repeats at rank 3 or 4, 1 for action 2 below rank 7, 2 for action 2 or 3
			// at rank 21, and 3 for action 0 at rank 18 with a stake above two big blinds.
			int strength = human.preflopRank();
			if (strength >= 7 || !showHint(14)) {
				if (repeatCount >= 3 && seatedCount > 2 && (strength == 3 || strength == 4) && showHint(0)) {
					return;
				}
				if ((action != 2 || strength >= 7 || !showHint(1))
						&& (action != 2 && action != 3 || strength != 21 || !showHint(2)) && action == 0) {
					if (human.getStake() > stakeUnit << 1 && strength == 18) {
						showHint(3);
					}
				}
			}
			return;
		}
		if (street != 6 && street > 2) {
			Player human = seats[0];
			// Post-flop hints use the human's current shape.
			byte shape = classifyHand(human.suitMasks, human.bestRanks, human.bestSuits);
			human.evaluate();
			human.updateOdds();
			// Hint 4 fires on the flop after a large stake with one pair: either a pocket pair
			// below rank 4 and below the whole board, or a pair made with the board's lowest card.
			if (!isHintUsed(4) && 3 == street && seatedCount > 2 && action == 1 && human.getStake() > roundBet << 1 && shape == 2) {
				byte lowest = 127;
				int shown = 3 + (street - 3);
				for (int i = 0; i < shown; i++) {
					if (communal[i].rank() < lowest) {
						lowest = communal[i].rank();
					}
				}
				if (human.hole[0].rank() == human.hole[1].rank() && human.hole[0].rank() < 4 && human.hole[0].rank() < lowest) {
					if (showHint(4)) {
						return;
					}
				} else if ((human.bestRanks[0] == human.hole[0].rank() || human.bestRanks[0] == human.hole[1].rank())
						&& human.bestRanks[0] == lowest && showHint(4)) {
					return;
				}
			}
			// Hint 7 fires when, on the river, the human's shape does not beat the board's own; or
			// for a pocket pair under the board's two pair; or for two pair whose top pair is at
			// or below the board's pair.
			if (!isHintUsed(7) && !Game.board().human.hasFlag4()) {
				boolean boardPlays;
				if (street != 5) {
					boardPlays = false;
				} else {
					int[] masks = new int[4];
					int[] ranks = new int[5];
					int[] suits = new int[5];
					int shown = 3 + (street - 3);
					for (int i = 0; i < shown; i++) {
						masks[communal[i].suit()] |= 1 << communal[i].rank();
					}
					boardPlays = shape <= classifyHand(masks, ranks, suits);
				}
				if (boardPlays) {
					if (showHint(7)) {
						return;
					}
				} else {
					boolean underPair;
					if (human.hole[0].rank() == human.hole[1].rank()) {
						int[] masks = new int[4];
						int[] ranks = new int[5];
						int[] suits = new int[5];
						int shown = 3 + (street - 3);
						for (int i = 0; i < shown; i++) {
							masks[communal[i].suit()] |= 1 << communal[i].rank();
						}
						byte boardShape = classifyHand(masks, ranks, suits);
						underPair = boardShape == 3 && human.hole[0].rank() < ranks[0] && human.hole[0].rank() < ranks[2];
					} else {
						underPair = false;
					}
					if (underPair) {
						if (showHint(7)) {
							return;
						}
					} else if (shape == 3) {
						int top = human.bestRanks[0];
						int[] masks = new int[4];
						int[] ranks = new int[5];
						int[] suits = new int[5];
						int shown = 3 + (street - 3);
						for (int i = 0; i < shown; i++) {
							masks[communal[i].suit()] |= 1 << communal[i].rank();
						}
						byte boardShape = classifyHand(masks, ranks, suits);
						if (boardShape == 2 && top <= ranks[0] && showHint(7)) {
							return;
						}
					}
				}
			}
			// For a flush, hint 5 fires when a higher card of that suit is still unseen. Otherwise
			// hint 6 fires when the board alone could hold a straight flush in that suit: a
			// five-rank window with at most two gaps and no hole card.
			if ((!isHintUsed(5) || !isHintUsed(6)) && shape == 6) {
				int shown = 3 + (street - 3);
				byte[] taken = new byte[13];
				byte s0 = human.hole[0].suit();
				byte s1 = human.hole[1].suit();
				byte suit;
				byte myHigh;
				if (s0 == s1) {
					suit = s0;
					myHigh = human.hole[0].rank();
					if (human.hole[1].rank() > myHigh) {
						myHigh = human.hole[1].rank();
					}
					taken[human.hole[0].rank()] = 1;
					taken[human.hole[1].rank()] = 1;
				} else {
					int n = 0;
					for (int i = 0; i < shown; i++) {
						if (communal[i].suit() == s0) {
							n++;
						}
					}
					if (n >= 3) {
						suit = s0;
						myHigh = human.hole[0].rank();
						taken[myHigh] = 1;
					} else {
						suit = s1;
						myHigh = human.hole[1].rank();
						taken[myHigh] = 1;
					}
				}
				for (int i = 0; i < shown; i++) {
					if (communal[i].suit() == suit) {
						taken[communal[i].rank()] = 1;
					}
				}
				int top;
				// Finds the highest rank of the suit that is neither on the board nor in hand.
				for (top = 12; taken[top] != 0; top--) {
				}
				if (top > myHigh) {
					if (showHint(5)) {
						return;
					}
				} else {
					short[] ranks = new short[14];
					byte t0 = human.hole[0].suit();
					byte t1 = human.hole[1].suit();
					byte flushColor;
					if (t0 == t1) {
						flushColor = t0;
					} else {
						int n = 0;
						for (int i = 0; i < shown; i++) {
							if (communal[i].suit() == t0) {
								n++;
							}
						}
						flushColor = n >= 3 ? t0 : t1;
					}
					for (int i = 0; i < 14; i++) {
						ranks[i] = 0;
					}
					for (int i = 0; i < shown; i++) {
						if (communal[i].suit() == flushColor) {
							int r = communal[i].rank() + 1;
							ranks[r] = 1;
							if (r == 13) {
								ranks[0] = 1;
							}
						}
					}
					for (int i = 0; i < 2; i++) {
						if (human.hole[i].suit() == flushColor) {
							int r = human.hole[i].rank() + 1;
							ranks[r] = 2;
							if (r == 13) {
								ranks[0] = 2;
							}
						}
					}
					boolean boardStraight = false;
					for (int start = 0; !boardStraight && start < 10; start++) {
						int gaps = 0;
						int boardCards = 0;
						for (int o = 0; o < 5 && gaps < 3; o++) {
							if (ranks[start + o] == 0) {
								gaps++;
							} else if (ranks[start + o] == 1) {
								boardCards++;
							}
						}
						if (gaps < 3 && gaps + boardCards == 5) {
							boardStraight = true;
						}
					}
					if (boardStraight && showHint(6)) {
						return;
					}
				}
			}
			// Hint 8 fires for four board cards of one suit when neither hole card has it, unless
			// the human holds a full house or quads.
			if (!isHintUsed(8) && seatedCount > 2 && (4 == street || 5 == street)) {
				byte c0 = 0;
				byte c1 = 0;
				byte c2 = 0;
				byte c3 = 0;
				int fourSuit = -1;
				int shown = 3 + (street - 3);
				for (int i = 0; i < shown; i++) {
					if (communal[i].suit() == 0) {
						if (++c0 >= 4) {
							fourSuit = 0;
							break;
						}
					} else if (communal[i].suit() == 1) {
						if (++c1 >= 4) {
							fourSuit = 1;
							break;
						}
					} else if (communal[i].suit() == 2) {
						if (++c2 >= 4) {
							fourSuit = 2;
							break;
						}
					} else if (communal[i].suit() == 3 && ++c3 >= 4) {
						fourSuit = 3;
						break;
					}
				}
				if (fourSuit != -1 && human.hole[0].suit() != fourSuit && human.hole[1].suit() != fourSuit && shape != 7 && shape != 8 && showHint(8)) {
					return;
				}
			}
			// Hint 9 fires for a drawing hand no better than high card after action 2.
			if (!isHintUsed(9) && human.isDrawing() && action == 2 && shape < 2) {
				showHint(9);
			}
		}
	}

	/**
	 * True when the board plus p's two cards hold four of one suit, or four of some five
	 * consecutive ranks without a complete run of five; the ace counts both high and low.
	 */
	private boolean hasDraw(Player p) {
		int shown = 3 + (street - 3);
		byte[] suitCounts = new byte[4];
		Card[] all = new Card[shown + 2];
		for (int i = 0; i < shown; i++) {
			all[i] = communal[i];
		}
		all[shown] = p.hole[0];
		all[shown + 1] = p.hole[1];
		for (int i = 0; i < shown + 2; i++) {
			suitCounts[all[i].suit()]++;
		}
		boolean four = false;
		boolean five = false;
		for (int s = 0; s < 4 && !four && !five; s++) {
			if (suitCounts[s] == 4) {
				four = true;
			}
			if (suitCounts[s] >= 5) {
				five = true;
			}
		}
		if (four) {
			return true;
		}
		boolean openEnded = false;
		boolean made = false;
		boolean[] ranks = new boolean[14];
		for (int i = 0; i < 14; i++) {
			ranks[i] = false;
		}
		for (int i = 0; i < shown + 2; i++) {
			ranks[all[i].rank() + 1] = true;
			if (all[i].rank() == 12) {
				ranks[0] = true;
			}
		}
		// A window stops counting at its second gap, so hit reaches 4 only with exactly one gap:
		// ranks 5, 6, 7 and 9 fill four of the window 5 to 9.
		for (int start = 0; !made && start < 10; start++) {
			int hit = 0;
			int miss = 0;
			for (int o = 0; o < 5 && miss < 2; o++) {
				if (ranks[start + o]) {
					hit++;
				} else {
					miss++;
				}
			}
			if (hit == 4) {
				openEnded = true;
			}
			if (hit == 5) {
				made = true;
			}
		}
		return openEnded && !made;
	}

	/**
	 * A hint counts as used when either mask blocks it, and as locked once it has been shown.
	 */
	private static boolean isHintUsed(int id) {
		return (lockMask & 1 << id) != 0 || (lockedRules & 1 << id) != 0;
	}

	private static boolean isHintLocked(int id) {
		return (lockedRules & 1 << id) != 0;
	}

	/**
	 * Shows hint id only when cooldown is 0 and neither mask blocks it. Ids below 11 are locked
	 * after showing, so they appear once; ids 11 and up stay repeatable.
	 */
	public static boolean showHint(int id) {
		if (cooldown == 0) {
			if ((lockMask & 1 << id) == 0 && (lockedRules & 1 << id) == 0) {
				Game.hintId = id;
				if (id >= 11) {
					Game.hintPage = 0;
					alertTimer = 60;
					Game.hintKind = 1;
					alert = true;
				} else {
					lockedRules |= 1 << id;
					hintShown = true;
					alertTimer = 60;
					Game.hintKind = 0;
					alert = true;
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Advice level for the human: 1 for a made hand or strength above 750, 2 for strength above
	 * 350, 3 for a draw on the flop or later, and 4 otherwise.
	 */
	public final int handAdvice() {
		Player human = seats[0];
		human.computeStrength();
		if (human.hasMadeHand()) {
			return 1;
		}
		human.computeStrength();
		if (human.strength > 750) {
			return 1;
		}
		if (human.strength > 350) {
			return 2;
		}
		if (street >= 3) {
			if (hasDraw(human)) {
				return 3;
			}
			return 4;
		}
		return 4;
	}
}
