#!/usr/bin/env python3
"""Writes the game's resource packs into src/main/resources/.

Run from anywhere:  python3 tools/make_packs.py

Pack format (read by GameCanvas.loadResource / getResourceBytes):
  u16 little-endian N, then N u32 little-endian ABSOLUTE offsets, then the sub-files back to
  back. The first offset equals the header size 2 + 4N; the last one only marks the end, so a
  pack holds N - 1 sub-files. A zero-length sub-file reads as null.

Packs written here:
  /0  sub-file 0: the string table (loadString); sub-files 1-17: the computer players' tables
      (bytesToInts, big-endian 32-bit ints, into PokerBot's statics).
  /4  3 sound clips, /5 6 sound clips (SoundPlayer.addClip, in that order: clip ids 0-2, 3-8).
The sprite packs /1, /2, /3 and /6 are added later: write a function that returns the list of
sub-files and add it to PACKS at the bottom.

Every text was written for this project. See /work/notes/resources.md for the use of each line.
"""

import os
import struct

OUT_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


# --------------------------------------------------------------------------------------------
# Shared helpers
# --------------------------------------------------------------------------------------------

def write_pack(name, subfiles):
    """Writes pack `name` (a file in src/main/resources) holding the byte strings `subfiles`."""
    count = len(subfiles) + 1          # one offset per sub-file plus the end marker
    offset = 2 + 4 * count             # the first sub-file starts right after the header
    offsets = []
    for data in subfiles:
        offsets.append(offset)
        offset += len(data)
    offsets.append(offset)
    out = bytearray(struct.pack("<H", count))
    for value in offsets:
        out += struct.pack("<I", value)
    for data in subfiles:
        out += data
    os.makedirs(OUT_DIR, exist_ok=True)
    with open(os.path.join(OUT_DIR, name), "wb") as f:
        f.write(out)
    return len(out)


def ints(values):
    """Big-endian 32-bit ints, as GameCanvas.bytesToInts reads them."""
    return b"".join(struct.pack(">i", v) for v in values)


def fixed(x):
    """Fixed point with 10 fractional bits (1.0 = 1024), as PokerBot's intToFixed."""
    return int(round(x * 1024))


def full_int_chance(p):
    """A chance p compared with Math.abs(random.nextInt()): on the full int scale."""
    return int(round(p * 2147483647))


# --------------------------------------------------------------------------------------------
# Pack /0, sub-file 0: the string table
# --------------------------------------------------------------------------------------------
# Line k is the k-th NUL-terminated string. A line no code reads stays empty. loadString passes
# lines >= 267 through wrapText (width 28 for 276-280, 30 otherwise) after turning '\n' into
# spaces; shorter lines are drawn as they stand, so multi-line ones carry their own '\n'.
# formatText replaces each '%' and the character after it by the next argument ("\%" is a
# literal '%'), so a format line holds exactly as many placeholders as its caller fills
# (FORMATS below). 216 must stay empty: setMessages treats a label equal to it as "no label".

STRINGS = {
    0: "Pre-flop",                        # iconFrames[0]: title slot of the first betting round
    22: "All in",                         # d-pad up (action 6) and a seat with no chips left
    23: "Buy-in",                         # loading / level intro: starting chips
    24: "Pot",                            # "Pot:$120" top right
    25: "Skipping",                       # suitFrames: blinking text while skipping others' turns
    26: "Skipping.",
    27: "Skipping..",
    28: "Skipping...",
    29: "Hidden",                         # showdown: a seat whose cards stay hidden
    34: "You check",                      # human action notices
    35: "You fold",
    36: "You call",
    37: "Set your bet",                   # amount entry starts (bet)
    38: "Set your raise",                 # amount entry starts (raise)
    39: "Busted!",                        # a seat runs out of chips
    40: "You can check for free. Fold anyway?",   # fold confirmation (wrapped at 21)
    41: "Show",                           # d-pad left after a fold / reveal offer
    42: "Next",                           # d-pad right after a fold / reveal offer
    43: "Bet",                            # d-pad labels (chipFrames)
    44: "Check",
    45: "Fold",
    46: "Raise",
    47: "Call",
    49: "+",                              # amount entry: more
    50: "-",                              # amount entry: less
    51: "Y",                              # stakeFrames: "You win!" typed in, one per tick
    52: "You",
    53: "You w",
    54: "You win",
    55: "You win!",
    56: "wins",                           # "<name> wins\n$120"
    57: "Flop",                           # iconFrames: street titles
    58: "Turn",
    59: "River",
    60: "Two aces!",                      # comboFrames: remarks on the human's hole cards
    61: "Ace-king!",
    62: "Two kings!",
    63: "King-nine, woof!",
    64: "Two queens!",
    65: "Two jacks!",
    66: "Jack-five!",
    67: "Two eights!",
    68: "Seven-deuce, ouch!",
    69: "Two deuces!",
    # Characters (modeFramesStart / modeFramesMiddle / modeFramesEnd): name on the table, full
    # title, line said when busted. Characters 1 and 4 have no lines (their ids are 0).
    70: "Lou", 71: "Lucky Lou", 72: "My luck ran out!",
    73: "Rosa", 74: "Queen Rosa", 75: "Well played, dear.",
    76: "Bud", 77: "Easy Bud", 78: "Aw, I'm broke!",
    82: "Ivy", 83: "Sly Ivy", 84: "You saw through me.",
    85: "Rex", 86: "Wild Rex", 87: "Next time, pal!",
    88: "Resume",                         # pause menu (menuStrings)
    89: "Main Menu",                      # main menu title
    91: "Help",
    94: "Exit game",
    97: "Quit to menu",                   # pause menu item and title of its confirmation
    98: "Leave this game and\ngo back to the menu?",
    115: "Game over",                     # title of the bust screens
    116: "Low on cash",                   # title of the menu cash checks
    119: "You win!",                      # quick / heads-up game won
    120: "Champion!",                     # career finished
    122: "Play",                          # left soft key on bust screens 14/15
    125: "is now unlocked!",              # under the unlocked player's title
    126: "To call: $%s",
    127: "Press 5 to continue",
    128: "You win with %s%s",             # hand name, hand detail
    129: "Best hand: %s%s",
    131: "Everyone folds. %s win!",       # only ever the human's name ("You")
    132: "Split pot: %s%s",
    133: "Choose the amount",
    135: "Raise too small",               # rejected amounts
    136: "Not enough chips",
    137: "Bet at least $%s",
    138: "Bet at least $%s",
    139: "Skip",                          # d-pad right while others act; soft-key icon 4
    140: "%s will show. Look?",           # heads-up: opponent offers to show the cards
    141: "You have ",                     # "You have " + hand name + detail
    # Hand names (handRankFrames, categories 9..1) and alternatives; each is followed by the
    # detail from cardName.
    143: "a royal flush",
    144: "a straight flush, ",
    145: "four ",
    146: "a full house, ",
    147: "a flush, ",
    148: "a straight, ",
    149: "three ",
    150: "two pair, ",
    151: "a pair of ",
    152: "high card ",
    153: "a boat, ",
    154: "trip ",
    155: "a set of ",
    156: "Aces",                            # spoken ranks A, K, Q, J, 8, 2, 2
    157: "Kings",
    158: "Queens",
    159: "Jacks",
    160: "Eights",
    161: "Deuces",
    162: "Twos",
    163: "Quick game",                     # main menu (tutorialFrames, rows 1..7)
    164: "Heads-up",
    165: "Career",
    166: "Options",
    167: "Help",
    168: "About",
    169: "Exit",
    170: "Options",                        # options menu title and rows
    171: "Sound",
    172: "Reset progress",
    173: "Help",                           # help menu title and rows (helpStrings)
    174: "All topics",
    175: "Rules",
    176: "Hand ranks",
    177: "Betting",
    178: "Game modes",
    179: "Career",
    180: "About",
    181: "Career complete!",
    182: "You have beaten every\nlevel. Start a new\ncareer?",
    183: "Exit",
    184: "Leave the game?",
    185: "Reset progress",
    186: "Erase your cash and\nall career progress?",
    187: "Progress erased.",
    188: "On",
    189: "Off",
    190: "%s high",
    191: "Yes",
    192: "No",
    193: "Bankroll",
    194: "Welcome!",
    195: "Turn sound on?",
    196: "Loading...",
    197: "Level",
    198: "Blinds",
    200: "Split pot",
    201: "You",                            # the human player's name
    202: "%s to %s",                       # straight: top rank, bottom rank
    203: "%s's",                           # a rank said as a plural: "7's"
    204: " full of ",
    205: " over ",
    206: " and ",
    207: "bet",                            # action line, upper-cased: "Lou .. RAISE $40"
    208: "raise",
    209: "fold",
    210: "call",
    211: "check",
    212: "Select",                         # soft keys (icons 0-3); 216 = no label
    213: "Back",
    214: "Menu",
    215: "Next",
    216: "",
    217: "challenges you!",
    218: "Table won!",
    219: "Welcome to",
    220: "your career!",
    221: "Texas Hold'em Poker",            # About page (222 is replaced by "Version x.y")
    222: "Version",
    223: "Play hold'em against",
    224: "five computer players.",
    225: "Win cash, beat the",
    226: "bosses, be the champion.",
    227: "Good luck at the tables!",
    228: "Thanks for playing!",
    229: "Rules",                          # help section titles
    230: "Hand ranks",
    231: "Betting",
    232: "Game modes",
    233: "Career",
    234: "After %s hands: blinds $%s/$%s",
    235: "Blinds: $%s/$%s",
    236: "Paused",
    260: "Bet all your chips? (all in)",  # all-in confirmation (wrapped at 21)
    261: "Controls",
    262: ("2/8 move, 5 selects.\nIn a hand the joystick:\nup all in, down fold,\n"
          "left check or call,\nright bet or raise.\nLeft soft key: menu."),
    267: "You are out of chips. Play another game?",
    268: "You are out of chips. Try this level again?",
    269: "You lack the cash for this level. Win some in a quick game first.",
    270: "You are broke! The house stakes you $500 for a new game.",
    271: "Your bankroll is too small for the next career level. Play a quick game instead?",
    272: "A game costs $500 and you have less. Play anyway?",
    273: "You won every chip on the table! Winnings: $%s",
    274: "You beat every boss and finished the career. You are the champion of the tables!",
    275: "This player can now join your quick games and heads-up matches.",
    # Boss lines, levels 1-5 (bosses Lou, Bud, Rex, Ivy, Rosa), wrapped at 28.
    276: "Beat my table? Fine. Now my luck is back, kid!",
    277: "Nice run! But I call everything, so forget bluffing me.",
    278: "I raise every hand. Can you stand the heat?",
    279: "Strong or weak, you will never read my hand.",
    280: "Fifty years at the tables. Show me what you've got.",
    281: "You won $%s in %s hands, $%s a hand on average.",
    282: "Hands won: %s\\%",
    283: ("Win each table, then beat its boss heads-up. Clear five levels with growing "
          "stakes to become the champion."),
    # Help pages 0-20 (284 + page); page 21 is line 262.
    284: "Texas hold'em: make the best five-card hand from your two cards and five shared ones.",
    285: "Each hand starts with blinds: the two players after the dealer put in a small and a big bet.",
    286: "Everyone gets two cards face down, then the first round of betting starts.",
    287: "The flop deals three shared cards, the turn one more, the river the last. Each is followed by betting.",
    288: "If two or more players are left after the river, the best hand takes the pot. Ties split it.",
    289: "Lose all your chips and you are out. The last player with chips wins the game.",
    290: "Hands from best to worst. Royal flush: A K Q J 10 of one suit.",
    291: "Straight flush: five in a row of one suit. Four of a kind: four cards of one rank.",
    292: "Full house: three of a kind plus a pair.",
    293: "Flush: five cards of one suit. Straight: five ranks in a row, in any suits.",
    294: "Three of a kind: three cards of one rank.",
    295: "Two pair: two different pairs. Pair: two cards of one rank.",
    296: "High card: no combination, the highest card plays. Equal hands go to the best kicker.",
    297: "Fold: give up the hand. Check: pass when there is no bet to match.",
    298: "Call: match the bet. Bet: put in chips first. Raise: bet more than the others.",
    299: "All in: push all your chips into the pot.",
    300: "The blinds grow every ten hands, so do not wait too long.",
    301: "Quick game: five players with $500 each. Take all the chips to add them to your bankroll.",
    302: "Heads-up: you against one player, $500 each. A fast duel.",
    303: "Career: five levels with bigger stakes. Beat the table, then its boss, to move up.",
    304: "Each level has a buy-in. Win quick games to build your bankroll.",
}

# Format lines and the number of arguments their callers fill.
FORMATS = {
    126: 1, 128: 2, 129: 2, 131: 1, 132: 2, 137: 1, 138: 1, 140: 1, 190: 1, 202: 2, 203: 1,
    234: 3, 235: 2, 273: 1, 281: 3, 282: 1,
}


def placeholders(text):
    """Counts formatText placeholders: '%' not preceded by a backslash."""
    return sum(1 for i, c in enumerate(text) if c == "%" and (i == 0 or text[i - 1] != "\\"))


def string_table():
    last = max(STRINGS)
    out = bytearray()
    for line in range(last + 1):
        text = STRINGS.get(line, "")
        assert "\0" not in text and all(32 <= ord(c) < 127 or c == "\n" for c in text), line
        assert "_" not in text, line      # wrapText turns '_' into a space
        assert placeholders(text) == FORMATS.get(line, 0), line
        out += text.encode("ascii") + b"\0"
    assert len(out) < 65536              # loadString keeps offsets as unsigned shorts
    return bytes(out)


# --------------------------------------------------------------------------------------------
# Pack /0, sub-files 1-17: the computer players' tables
# --------------------------------------------------------------------------------------------
# Strategies (PokerBot.strategy) 0-5; the constructor takes it from modeOrder, and 6 there means
# "pick 0-4 at random on the first decision". Characters: Lou = 6 (random), Bud = 0, Rex = 4,
# Ivy = 3, Rosa = 2.
#   0 loose-passive: plays many hands, calls a lot, rarely raises.
#   1 loose-aggressive: plays many hands and bets them.
#   2 tight-aggressive: few hands, raises the good ones (the last boss).
#   3 trapper: slow-plays strong hands, bets medium ones.
#   4 maniac: raises and shoves a lot.
#   5 balanced (no character uses it; a safe row).
#
# Row tables hold [0] = row length, [1] = row count (not read), then one row per strategy; entry
# c of strategy s is table[table[0] * s + c + 2]. Flat tables are indexed by the strategy.
# Estimates are fixed point (1024 = 1.0): the chance of beating one opponent, plus a share for
# draws after the flop.

STRATEGIES = 6


def row_table(rows):
    length = len(rows[0])
    assert len(rows) == STRATEGIES and all(len(r) == length for r in rows)
    return [length, len(rows)] + [v for r in rows for v in r]


def preflop_equity(high, low, suited):
    """A plain estimate of a starting hand's chance (percent) against one random hand.
    Ranks 0 (two) to 12 (ace). Pairs run from 50 (22) to 85 (AA); other hands score the two
    ranks, lose a little for each gap (up to 4) and gain 3.5 when suited."""
    if high == low:
        return 50.0 + 35.0 * high / 12.0
    gap = min(high - low - 1, 4)
    eq = 32.0 + 2.0 * high + 0.9 * low - 0.75 * gap + (3.5 if suited else 0.0)
    return max(30.0, min(88.0, eq))


def hand_matrix(value_of):
    """13x13 grid as PokerBot reads it: [row * 13 + col]; row > col is suited (row = higher
    rank), row < col is offsuit (row = lower rank), the diagonal holds the pairs."""
    grid = []
    for row in range(13):
        for col in range(13):
            if row == col:
                grid.append(value_of(row, col, False))
            elif row > col:
                grid.append(value_of(row, col, True))
            else:
                grid.append(value_of(col, row, False))
    return [13, 13] + grid


def rank_table():
    """Sub-file 13 -> rankTable: the preflop estimate of each starting hand, fixed point."""
    return hand_matrix(lambda h, l, s: fixed(preflop_equity(h, l, s) / 100.0))


def hand_table():
    """Sub-file 17 -> handTable: how likely an opponent plays each starting hand, 5..100.
    Read once per computer seat into rankMatrix (score = value / count); after the flop every
    hand with a score counts towards the estimate, weighted by it."""
    def weight(h, l, s):
        eq = preflop_equity(h, l, s)
        return max(5, min(100, int(round(5 + (eq - 34.0) * 95.0 / 51.0))))
    return hand_matrix(weight)


# Estimate thresholds [best, better, medium, worse], descending. chooseAction picks the action
# table by the first one the estimate reaches (premium/good/medium/weak, else junk).
SLOW_TABLE = [  # sub-file 11 -> slowTable: the first betting round (preflop estimates)
    [0.70, 0.60, 0.50, 0.42],
    [0.66, 0.57, 0.49, 0.42],
    [0.74, 0.64, 0.56, 0.50],
    [0.72, 0.62, 0.53, 0.46],
    [0.64, 0.55, 0.47, 0.40],
    [0.70, 0.61, 0.53, 0.46],
]
BID_TABLE = [   # sub-file 5 -> bidTable: later rounds; column 0 also gates slow-playing
    [0.85, 0.70, 0.55, 0.40],
    [0.80, 0.65, 0.52, 0.38],
    [0.88, 0.74, 0.60, 0.47],
    [0.84, 0.70, 0.56, 0.43],
    [0.78, 0.62, 0.48, 0.35],
    [0.84, 0.70, 0.56, 0.43],
]

# Action tables: a roll n in [0, 100) picks the first zone it falls in. Zones, in order:
#   P check, or call a bet          A bet / raise all the chips
#   S bet a quarter pot, or call    H bet / raise half the pot
#   R raise the pot                 F rest: check, else call or fold on pot odds (thresholdTable)
# Stored cumulatively as columns 0-4 (ends of P, A, S, H, R), column 5 (not read, = column 4)
# and column 6 = 100, the total.
def action_table(zones):
    rows = []
    for p, a, s, h, r in zones:
        c = [p, p + a, p + a + s, p + a + s + h, p + a + s + h + r]
        assert c[4] <= 100
        rows.append(c + [c[4], 100])
    return row_table(rows)

#                  P   A   S   H   R      (F = 100 - sum)
STRONG_ZONES = [  # sub-file 9 -> strongTable: best hands on the river
    (30, 0, 40, 20, 10),
    (5, 10, 20, 35, 30),
    (5, 10, 25, 35, 25),
    (20, 10, 20, 25, 25),
    (0, 25, 10, 25, 40),
    (10, 10, 30, 30, 20),
]
PREMIUM_ZONES = [  # sub-file 8 -> premiumTable: estimate >= best
    (40, 0, 30, 20, 10),
    (10, 5, 20, 35, 30),
    (10, 5, 20, 35, 30),
    (40, 0, 20, 20, 20),
    (5, 15, 10, 30, 40),
    (20, 5, 25, 30, 20),
]
GOOD_ZONES = [  # sub-file 10 -> goodTable: better <= estimate < best
    (55, 0, 30, 10, 0),
    (25, 2, 35, 25, 8),
    (30, 0, 35, 25, 5),
    (45, 0, 30, 15, 5),
    (15, 5, 30, 30, 15),
    (35, 0, 35, 20, 5),
]
MEDIUM_ZONES = [  # sub-file 6 -> mediumTable: medium <= estimate < better
    (60, 0, 20, 5, 0),
    (35, 0, 30, 10, 5),
    (35, 0, 25, 5, 0),
    (45, 0, 20, 5, 2),
    (25, 3, 30, 15, 7),
    (40, 0, 25, 5, 0),
]
WEAK_ZONES = [  # sub-file 7 -> weakTable: worse <= estimate < medium
    (45, 0, 5, 0, 0),
    (25, 0, 15, 5, 2),
    (15, 0, 5, 0, 0),
    (25, 0, 8, 2, 0),
    (20, 2, 18, 8, 4),
    (25, 0, 5, 0, 0),
]
JUNK_ZONES = [  # sub-file 4 -> junkTable: estimate < worse
    (20, 0, 2, 0, 0),
    (10, 0, 8, 3, 1),
    (3, 0, 2, 0, 0),
    (8, 0, 4, 1, 0),
    (8, 1, 10, 5, 2),
    (6, 0, 3, 0, 0),
]

# Pot odds when falling back (F zone, a bet to face): call while toCall <= pot / divisor.
# Columns by estimate: > 0.8, > 0.5, > 0.3, below.
THRESHOLD_TABLE = [  # sub-file 12 -> thresholdTable (fixed-point divisors)
    [0.25, 0.75, 1.5, 3.0],
    [0.33, 1.0, 2.0, 4.0],
    [0.5, 1.5, 3.0, 8.0],
    [0.4, 1.2, 2.5, 6.0],
    [0.25, 0.8, 1.5, 3.0],
    [0.4, 1.2, 2.5, 5.0],
]

# Flat tables, one entry per strategy 0-5.
PENALTY_LOW = [0.05, 0.04, 0.10, 0.08, 0.02, 0.07]    # sub-file 2: estimate cut after the flop
PENALTY_HIGH = [0.07, 0.06, 0.15, 0.12, 0.04, 0.10]   # sub-file 3: the same in the first round
# (both apply when the stack is short or the call is large, unless the hand is already "better")
BET_SIZES = [2.0, 1.5, 2.5, 2.0, 1.25, 2.0]          # sub-file 15: stack short if < bet / x,
                                                     # deep if > bet * x
BLUFF_CHANCE = [0.10, 0.05, 0.08, 0.35, 0.03, 0.10]  # sub-file 16: chance to slow-play (just
                                                     # check/call) a hand at or over bidTable[0]
MAX_CALL = [1.5, 2.0, 4.0, 3.0, 1.25, 3.0]           # sub-file 14: a call > stack / x is "large"
RAISE_BONUS = [2, 8, 4, 5, 12, 5]                     # sub-file 1: bluff-raise tendency (plain
                                                     # ints; doubled per check, capped at 60)


def ai_tables():
    """Sub-files 1..17 of pack /0 in order, as int lists (see runInitStep)."""
    fx = lambda rows: [[fixed(v) for v in r] for r in rows]
    tables = {
        1: list(RAISE_BONUS),
        2: [fixed(v) for v in PENALTY_LOW],
        3: [fixed(v) for v in PENALTY_HIGH],
        4: action_table(JUNK_ZONES),
        5: row_table(fx(BID_TABLE)),
        6: action_table(MEDIUM_ZONES),
        7: action_table(WEAK_ZONES),
        8: action_table(PREMIUM_ZONES),
        9: action_table(STRONG_ZONES),
        10: action_table(GOOD_ZONES),
        11: row_table(fx(SLOW_TABLE)),
        12: row_table(fx(THRESHOLD_TABLE)),
        13: rank_table(),
        14: [fixed(v) for v in MAX_CALL],
        15: [fixed(v) for v in BET_SIZES],
        16: [full_int_chance(p) for p in BLUFF_CHANCE],
        17: hand_table(),
    }
    for flat in (1, 2, 3, 14, 15, 16):
        assert len(tables[flat]) == STRATEGIES
    for rows in (SLOW_TABLE, BID_TABLE):
        assert all(r[0] > r[1] > r[2] > r[3] for r in rows)
    assert all(v > 0 for k in (12, 14, 15) for v in tables[k][2 if k == 12 else 0:])
    return [tables[i] for i in range(1, 18)]


def pack_0():
    return [string_table()] + [ints(t) for t in ai_tables()]


# --------------------------------------------------------------------------------------------
# Packs /4 and /5: sound clips (placeholders)
# --------------------------------------------------------------------------------------------
# loadStartupData adds /4's 3 clips, then /5's 6, so the clip ids are 0-2 and 3-8 (setPendingScreen:
# 0 menu music, 1 another player wins a hand, 2 the human is busted, 3 the human wins a hand,
# 4 the human wins the game, 5, 6 a comment, 7 after a result, 8 the human's turn).
# The stand-in Sound accepts any non-null bytes; these are a few marker bytes, not real tones.

def clip(number):
    return b"SND" + bytes([number])


def pack_4():
    return [clip(i) for i in range(0, 3)]


def pack_5():
    return [clip(i) for i in range(3, 9)]


# --------------------------------------------------------------------------------------------

PACKS = [
    ("0", pack_0),
    ("4", pack_4),
    ("5", pack_5),
]


def main():
    for name, make in PACKS:
        subfiles = make()
        size = write_pack(name, subfiles)
        print("/%s: %d sub-files, %d bytes" % (name, len(subfiles), size))


if __name__ == "__main__":
    main()
