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
  /1  sub-files 0 fontSprite, 1 smallFontSprite (fonts), 2 the splash image (PNG), 3 menuBackdropSprite,
      6 iconSprite (4, 5: unread spares).
  /2  0 cardSprite, 1 chipSprite, 2 dpadSprite, 3 tableMarksSprite, 4 suitSprite, 5 rankSprite,
      6-10 the characters' seat figures (seatFigureSprites via characterFigureResources), 11 the human's,
      12 roomSprite, 13 tableSprite.
  /3  0 dealSprite (also the avatar of characters 1 and 4), 1 headsUpBackdropSprite, 2-6 avatars
      (avatarSprites via characterAvatarResources).
  /6  0-4 the message-row icons (characterIconSprites via characterIconResources).
Sprites are in Sprite.load's format (see the Sprite packs section); the art is placeholder
rectangles.

Every text was written for this project; the comment beside each line says who reads it.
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
# (FORMATS below). 216 must stay empty: setSoftKeyLabels treats a label equal to it as "no label".

STRINGS = {
    0: "Pre-flop",                        # streetNameStrings[0]: title slot of the first betting round
    22: "All in",                         # d-pad up (action 6) and a seat with no chips left
    23: "Buy-in",                         # loading / level intro: starting chips
    24: "Pot",                            # "Pot:$120" top right
    25: "Skipping",                       # skippingStrings: blinking text while skipping others' turns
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
    43: "Bet",                            # d-pad labels (buttonMenuStrings)
    44: "Check",
    45: "Fold",
    46: "Raise",
    47: "Call",
    49: "+",                              # amount entry: more
    50: "-",                              # amount entry: less
    51: "Y",                              # winBannerStrings: "You win!" typed in, one per tick
    52: "You",
    53: "You w",
    54: "You win",
    55: "You win!",
    56: "wins",                           # "<name> wins\n$120"
    57: "Flop",                           # streetNameStrings: street titles
    58: "Turn",
    59: "River",
    60: "Two aces!",                      # remarkStrings: remarks on the human's hole cards
    61: "Ace-king!",
    62: "Two kings!",
    63: "King-nine, woof!",
    64: "Two queens!",
    65: "Two jacks!",
    66: "Jack-five!",
    67: "Two eights!",
    68: "Seven-deuce, ouch!",
    69: "Two deuces!",
    # Characters (characterNameStrings / characterTitleStrings / characterBustStrings): name on the table, full
    # title, line said when busted. Characters 1 and 4 have no lines (their ids are 0).
    70: "Lou", 71: "Lucky Lou", 72: "My luck ran out!",
    73: "Rosa", 74: "Queen Rosa", 75: "Well played, dear.",
    76: "Bud", 77: "Easy Bud", 78: "Aw, I'm broke!",
    82: "Ivy", 83: "Sly Ivy", 84: "You saw through me.",
    85: "Rex", 86: "Wild Rex", 87: "Next time, pal!",
    88: "Resume",                         # pause menu (pauseMenuStrings)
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
    # Hand names (handNameStrings, categories 9..1) and alternatives; each is followed by the
    # detail from describeHandRanks.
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
    163: "Quick game",                     # main menu (mainMenuStrings, rows 1..7)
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
# Strategies (PokerBot.strategy) 0-5; the constructor takes it from characterStrategies, and 6 there means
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


def preflop_estimate_table():
    """Sub-file 13 -> preflopEstimateTable: the preflop estimate of each starting hand, fixed point."""
    return hand_matrix(lambda h, l, s: fixed(preflop_equity(h, l, s) / 100.0))


def hand_table():
    """Sub-file 17 -> handTable: how likely an opponent plays each starting hand, 5..100.
    Read once per computer seat into baseWeightMatrix (score = value / count); after the flop every
    hand with a score counts towards the estimate, weighted by it."""
    def weight(h, l, s):
        eq = preflop_equity(h, l, s)
        return max(5, min(100, int(round(5 + (eq - 34.0) * 95.0 / 51.0))))
    return hand_matrix(weight)


# Estimate thresholds [best, better, medium, worse], descending. chooseAction picks the action
# table by the first one the estimate reaches (premium/good/medium/weak, else junk).
PREFLOP_THRESHOLDS = [  # sub-file 11 -> preflopThresholds: the first betting round (preflop estimates)
    [0.70, 0.60, 0.50, 0.42],
    [0.66, 0.57, 0.49, 0.42],
    [0.74, 0.64, 0.56, 0.50],
    [0.72, 0.62, 0.53, 0.46],
    [0.64, 0.55, 0.47, 0.40],
    [0.70, 0.61, 0.53, 0.46],
]
POSTFLOP_THRESHOLDS = [   # sub-file 5 -> postflopThresholds: later rounds; column 0 also gates slow-playing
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
#   R raise the pot                 F rest: check, else call or fold on pot odds (potOddsTable)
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
POT_ODDS_TABLE = [  # sub-file 12 -> potOddsTable (fixed-point divisors)
    [0.25, 0.75, 1.5, 3.0],
    [0.33, 1.0, 2.0, 4.0],
    [0.5, 1.5, 3.0, 8.0],
    [0.4, 1.2, 2.5, 6.0],
    [0.25, 0.8, 1.5, 3.0],
    [0.4, 1.2, 2.5, 5.0],
]

# Flat tables, one entry per strategy 0-5.
POSTFLOP_PENALTY = [0.05, 0.04, 0.10, 0.08, 0.02, 0.07]    # sub-file 2: estimate cut after the flop
PREFLOP_PENALTY = [0.07, 0.06, 0.15, 0.12, 0.04, 0.10]   # sub-file 3: the same in the first round
# (both apply when the stack is short or the call is large, unless the hand is already "better")
STACK_FACTORS = [2.0, 1.5, 2.5, 2.0, 1.25, 2.0]          # sub-file 15: stack short if < largest
                                                     # stack / x, deep if > largest stack * x
SLOW_PLAY_CHANCE = [0.10, 0.05, 0.08, 0.35, 0.03, 0.10]  # sub-file 16: chance to slow-play (just
                                                     # check/call) a hand at or over postflopThresholds[0]
MAX_CALL = [1.5, 2.0, 4.0, 3.0, 1.25, 3.0]           # sub-file 14: a call > stack / x is "large"
BLUFF_RAISE_CHANCE = [2, 8, 4, 5, 12, 5]                     # sub-file 1: bluff-raise tendency (plain
                                                     # ints; doubled per check, capped at 60)


def ai_tables():
    """Sub-files 1..17 of pack /0 in order, as int lists (see runInitStep)."""
    fx = lambda rows: [[fixed(v) for v in r] for r in rows]
    tables = {
        1: list(BLUFF_RAISE_CHANCE),
        2: [fixed(v) for v in POSTFLOP_PENALTY],
        3: [fixed(v) for v in PREFLOP_PENALTY],
        4: action_table(JUNK_ZONES),
        5: row_table(fx(POSTFLOP_THRESHOLDS)),
        6: action_table(MEDIUM_ZONES),
        7: action_table(WEAK_ZONES),
        8: action_table(PREMIUM_ZONES),
        9: action_table(STRONG_ZONES),
        10: action_table(GOOD_ZONES),
        11: row_table(fx(PREFLOP_THRESHOLDS)),
        12: row_table(fx(POT_ODDS_TABLE)),
        13: preflop_estimate_table(),
        14: [fixed(v) for v in MAX_CALL],
        15: [fixed(v) for v in STACK_FACTORS],
        16: [full_int_chance(p) for p in SLOW_PLAY_CHANCE],
        17: hand_table(),
    }
    for flat in (1, 2, 3, 14, 15, 16):
        assert len(tables[flat]) == STRATEGIES
    for rows in (PREFLOP_THRESHOLDS, POSTFLOP_THRESHOLDS):
        assert all(r[0] > r[1] > r[2] > r[3] for r in rows)
    assert all(v > 0 for k in (12, 14, 15) for v in tables[k][2 if k == 12 else 0:])
    return [tables[i] for i in range(1, 18)]


def pack_0():
    return [string_table()] + [ints(t) for t in ai_tables()]


# --------------------------------------------------------------------------------------------
# Packs /4 and /5: sound clips (placeholders)
# --------------------------------------------------------------------------------------------
# loadSounds adds /4's 3 clips, then /5's 6, so the clip ids are 0-2 and 3-8 (requestSound:
# 0 menu music, 1 another player wins a hand, 2 the human is busted, 3 the human wins a hand,
# 4 the human wins the game, 5 unused (only a pending 15 would play it, and nothing requests 15),
# 6 a bet, call or raise (playChipSound), 7 after a result, 8 the human's turn).
# The stand-in Sound accepts any non-null bytes; these are a few marker bytes, not real tones.

def clip(number):
    return b"SND" + bytes([number])


def pack_4():
    return [clip(i) for i in range(0, 3)]


def pack_5():
    return [clip(i) for i in range(3, 9)]


# --------------------------------------------------------------------------------------------
# Sprite packs /1, /2, /3, /6 (placeholder art)
# --------------------------------------------------------------------------------------------
# Every sub-file is one sprite in the format that Sprite.load reads (documented at the top of
# src/main/java/Sprite.java; all numbers little-endian):
#   u16 modules  { u8 w, u8 h, u8 colour }
#   u16 frames   { u8 parts { u8 module, s16 x, s16 y } }
#   u16 anims    { u8 entries { u8 frame, u8 duration, s16 x, s16 y, u8 flags } }
#   u8 palettes, u8 colours  { u8 r, u8 g, u8 b }
#   u8 fonts     { u8 lineHeight, u16 chars { u16 char, u8 module (255 = none), u8 advance } }
# Sprite draws a module as a rectangle filled with its colour in the current palette, or, if a
# font maps a character to it, as that character in the device's small font. So the art here is
# made of rectangles; fonts are real character maps with advances close to the device font.
#
# The indexes each sprite must hold are the ones GameCanvas.java uses (REQUIRED below, checked
# by check_sprite).

SCREEN_W, SCREEN_H = 176, 206


# ---- What the game reads -------------------------------------------------------------------------
# (pack, sub-file) -> the smallest counts the callers in GameCanvas.java need: the largest module
# (drawModule), frame (drawFrame / render / animation entries), animation (AnimationPlayer.start),
# palette (setPalette) and font (setFont) index used, plus one. "chars": the fonts must map every
# printable ASCII character. Sub-files not listed are not sprites (/1 2, a PNG) or not read
# (/1 4, /1 5).
REQUIRED = {
    ("1", 0): dict(palettes=6, fonts=2, chars=True),            # fontSprite
    ("1", 1): dict(modules=31, palettes=4, fonts=1, chars=True),  # smallFontSprite, arrows 28/30
    ("1", 3): dict(frames=1),                                   # menuBackdropSprite
    ("1", 6): dict(frames=5),                                   # iconSprite
    ("2", 0): dict(modules=16, frames=1, anims=6, palettes=2),  # cardSprite (+ seat figure)
    ("2", 1): dict(modules=6, frames=3),                        # chipSprite
    ("2", 2): dict(frames=1),                                   # dpadSprite
    ("2", 3): dict(modules=11),                                 # tableMarksSprite
    ("2", 4): dict(frames=4),                                   # suitSprite
    ("2", 5): dict(frames=13, palettes=2),                      # rankSprite
    ("2", 12): dict(frames=1),                                  # roomSprite
    ("2", 13): dict(frames=1),                                  # tableSprite
    ("3", 0): dict(modules=7, frames=1, anims=18),              # dealSprite (+ avatar)
    ("3", 1): dict(frames=1),                                   # headsUpBackdropSprite
}
for _sub in range(6, 12):
    REQUIRED[("2", _sub)] = dict(frames=1, palettes=2)          # seatFigureSprites
for _sub in range(2, 7):
    REQUIRED[("3", _sub)] = dict(frames=1, anims=18)            # avatarSprites
for _sub in range(0, 5):
    REQUIRED[("6", _sub)] = dict(frames=1)                      # characterIconSprites


def check_sprite(key, s):
    need = REQUIRED.get(key, {})
    have = dict(modules=len(s.modules), frames=len(s.frames), anims=len(s.anims),
                palettes=len(s.palettes), fonts=len(s.fonts))
    for what, count in need.items():
        if what == "chars":
            for _, entries in s.fonts:
                assert [c for c, _, _ in entries] == list(range(32, 127)), key
        else:
            assert have[what] >= count, "/%s %d: %d %s, needs %d" % (key + (have[what], what, count))
    for anim in s.anims:
        assert all(1 <= e[1] <= 3 for e in anim), key
    return s


def encode_pack(name, sprites):
    """Checks each sprite against REQUIRED and encodes it; bytes items pass through."""
    out = []
    for sub, s in enumerate(sprites):
        out.append(s if isinstance(s, bytes) else check_sprite((name, sub), s).encode())
    return out


class SpriteData:
    """Collects modules, frames, animations, palettes and fonts, and encodes them."""

    def __init__(self, colours):
        # colours: the names of the colour slots that every palette fills (a module's colour is
        # a slot number).
        self.colour_names = list(colours)
        self.modules = []          # (w, h, colour index)
        self.frames = []           # list of (module, x, y)
        self.anims = []            # list of (frame, duration, x, y, flags)
        self.palettes = []         # list of [(r, g, b)] in slot order
        self.fonts = []            # (line height, [(char, module, advance)])
        self._cache = {}

    def colour(self, name):
        return self.colour_names.index(name)

    def module(self, w, h, colour):
        """Appends a module; returns its index."""
        self.modules.append((w, h, self.colour(colour)))
        return len(self.modules) - 1

    def module_at(self, index, w, h, colour):
        """Puts a module at a fixed index (callers draw it by number); gaps get 1x1 spares."""
        while len(self.modules) < index:
            self.module(1, 1, self.colour_names[0])
        assert len(self.modules) == index, "module %d already taken" % index
        return self.module(w, h, colour)

    def rect_module(self, w, h, colour):
        """A module of this size and colour, shared by every frame that needs one."""
        key = (w, h, colour)
        if key not in self._cache:
            self._cache[key] = self.module(w, h, colour)
        return self._cache[key]

    def frame(self, rects):
        """rects: (x, y, w, h, colour) filled in order, or ("m", module, x, y) to place a module
        by number. Returns the frame index."""
        parts = []
        for r in rects:
            if r[0] == "m":
                parts.append((r[1], r[2], r[3]))
            else:
                x, y, w, h, colour = r
                parts.append((self.rect_module(w, h, colour), x, y))
        self.frames.append(parts)
        return len(self.frames) - 1

    def anim(self, entries):
        """entries: (frame, duration, x, y) or (frame, duration, x, y, flags)."""
        self.anims.append([tuple(e) + (0,) * (5 - len(e)) for e in entries])
        return len(self.anims) - 1

    def palette(self, colours):
        """colours: dict name -> (r, g, b); every slot must be given."""
        self.palettes.append([colours[n] for n in self.colour_names])
        return len(self.palettes) - 1

    def font(self, line_height, entries):
        self.fonts.append((line_height, sorted(entries)))
        return len(self.fonts) - 1

    def encode(self):
        out = bytearray(struct.pack("<H", len(self.modules)))
        for w, h, c in self.modules:
            assert 0 < w < 256 and 0 < h < 256 and c < len(self.colour_names)
            out += struct.pack("<BBB", w, h, c)
        out += struct.pack("<H", len(self.frames))
        for parts in self.frames:
            assert len(parts) < 256
            out += struct.pack("<B", len(parts))
            for m, x, y in parts:
                assert 0 <= m < len(self.modules) and m < 256
                out += struct.pack("<Bhh", m, x, y)
        out += struct.pack("<H", len(self.anims))
        for entries in self.anims:
            assert 0 < len(entries) < 256
            out += struct.pack("<B", len(entries))
            for f, d, x, y, flags in entries:
                assert 0 <= f < len(self.frames) and 0 < d < 256
                out += struct.pack("<BBhhB", f, d, x, y, flags)
        assert 0 < len(self.palettes) < 256 and 0 < len(self.colour_names) < 256
        out += struct.pack("<BB", len(self.palettes), len(self.colour_names))
        for pal in self.palettes:
            for r, g, b in pal:
                out += struct.pack("<BBB", r, g, b)
        out += struct.pack("<B", len(self.fonts))
        for line_height, entries in self.fonts:
            out += struct.pack("<BH", line_height, len(entries))
            chars = [c for c, _, _ in entries]
            assert chars == sorted(set(chars))
            for c, m, adv in entries:
                assert m == 255 or m < len(self.modules)
                out += struct.pack("<HBB", c, m, adv)
        return bytes(out)


def bitmap_rects(rows, x0, y0, colour, scale=1):
    """Turns a small bitmap ('#' = set) into horizontal runs: (x, y, w, h, colour) rects."""
    rects = []
    for j, row in enumerate(rows):
        i = 0
        while i < len(row):
            if row[i] == "#":
                k = i
                while k < len(row) and row[k] == "#":
                    k += 1
                rects.append((x0 + i * scale, y0 + j * scale, (k - i) * scale, scale, colour))
                i = k
            else:
                i += 1
    return rects


def grey_out(rgb):
    """A dimmed, greyish version of a colour (palette of a seat that passed)."""
    g = (rgb[0] * 30 + rgb[1] * 59 + rgb[2] * 11) // 100
    return tuple((g * 3 + c) // 4 * 3 // 5 for c in rgb)


# ---- Fonts (/1 sub-files 0 and 1) -------------------------------------------------------------
# Every printable ASCII character 32..126. Character c uses module c - 32, so '<' is module 28
# and '>' module 30: the arrows the menus draw with drawModule(28 / 30). Space has no glyph.
# Advances follow the device's small font (SansSerif 9 in MicroEmulator); glyph modules are
# advance - 1 wide and 8 high (only the character is drawn, the size is nominal).

def char_advance(c):
    if c == " ":
        return 3
    if c in "'":
        return 2
    if c in "!,.:;Iijl|/\\":
        return 3
    if c in "()[]\"frt-":
        return 4
    if c in "%m":
        return 9
    if c == "@":
        return 10
    if c in "#&+<=>^~M":
        return 8
    if c in "BCDGHNOQSUw":
        return 7
    if c in "TYZ?Lkvxysz{}*_`":
        return 5
    return 6


FONT_CHARS = [chr(c) for c in range(32, 127)]


def add_glyph_modules(s):
    for c in FONT_CHARS:
        m = s.module(max(1, char_advance(c) - 1), 8, "text")
        assert m == ord(c) - 32
    # Spare modules past '~' (margin; not mapped by any font).
    s.module(5, 8, "shadow")
    s.module(5, 1, "text")


def font_entries(extra=0):
    return [(ord(c), 255 if c == " " else ord(c) - 32, char_advance(c) + extra)
            for c in FONT_CHARS]


def text_sprite(palettes, line_heights):
    s = SpriteData(["text", "shadow"])
    add_glyph_modules(s)
    s.frame([(0, 0, 5, 1, "text")])               # one frame, never drawn (spare)
    for text, shadow in palettes:
        s.palette({"text": text, "shadow": shadow})
    for lh in line_heights:
        s.font(lh, font_entries())
    return s


WHITE, BLACK = (255, 255, 255), (0, 0, 0)
YELLOW, ORANGE, GREY = (255, 230, 40), (255, 150, 30), (150, 150, 150)
LIGHT_BLUE, GREEN, RED = (120, 200, 255), (90, 240, 90), (255, 80, 80)


def font_sprite():
    """/1 0 fontSprite: body text. Palettes used: 0 plain, 1 amounts, 2 highlights ("All in",
    footers), 3 menu frame, 5 selected rows; fonts 0 (lines 10 px) and 1 (body text, 9 px)."""
    return text_sprite([(WHITE, BLACK), (YELLOW, BLACK), (ORANGE, BLACK), (GREY, BLACK),
                        (LIGHT_BLUE, BLACK), (GREEN, BLACK), (RED, BLACK)], [10, 9])


def small_font_sprite():
    """/1 1 smallFontSprite: titles, Yes/No, arrows (modules 28 '<' and 30 '>'). Palettes used
    0..3 (1 = unselected choice, 2 = titles and the selected choice, 3 = greetings)."""
    return text_sprite([(WHITE, BLACK), (GREY, BLACK), (YELLOW, BLACK), (LIGHT_BLUE, BLACK),
                        (ORANGE, BLACK), (GREEN, BLACK)], [10])


def spare_sprite():
    """Smallest valid sprite, for sub-files no code reads."""
    s = SpriteData(["c"])
    s.frame([(0, 0, 1, 1, "c")])
    s.palette({"c": (128, 128, 128)})
    return s


# ---- /1 sub-file 2: the splash image (a PNG, not a sprite) ----------------------------------
# Case 15 of the screen states decodes it with Image.createImage and draws it centred on the
# white loading screen (88, 103); the progress bar sits at y 153, so the image is 128 x 96.

def png(width, height, pixel):
    """A truecolour PNG; pixel(x, y) -> (r, g, b)."""
    import zlib
    raw = bytearray()
    for y in range(height):
        raw.append(0)
        for x in range(width):
            raw += bytes(pixel(x, y))

    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF))

    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(bytes(raw), 9))
            + chunk(b"IEND", b""))


def splash_png():
    w, h = 128, 96
    cards = [(22, 30, RED), (44, 24, BLACK), (66, 24, RED), (88, 30, BLACK)]

    def pixel(x, y):
        if x < 3 or y < 3 or x >= w - 3 or y >= h - 3:
            return (120, 70, 30)                       # wooden frame
        for cx, cy, pip in cards:                       # four cards, 18 x 26, with a pip
            if cx <= x < cx + 18 and cy <= y < cy + 26:
                if cx + 6 <= x < cx + 12 and cy + 10 <= y < cy + 16:
                    return pip
                return WHITE
        if 64 <= y < 72 and 24 <= x < 104:
            return (230, 190, 40)                       # title bar
        return (20, 110, 50)                            # felt
    return png(w, h, pixel)


# ---- /1 sub-file 3: menuBackdropSprite, /1 sub-file 6: iconSprite ---------------------------------

def menu_backdrop_sprite():
    """Frame 0: the full-screen backdrop of the title and menu screens (176 x 206)."""
    s = SpriteData(["back", "felt", "band", "card", "red", "black", "gold"])
    rects = [(0, 0, SCREEN_W, SCREEN_H, "back"),
             (8, 60, 160, 100, "felt"),
             (0, 22, SCREEN_W, 26, "band"),
             (30, 30, SCREEN_W - 60, 10, "gold")]
    for i, (x, pip) in enumerate([(46, "red"), (68, "black"), (90, "red"), (112, "black")]):
        y = 84 + (i % 2) * 6
        rects += [(x, y, 18, 26, "card"), (x + 6, y + 10, 6, 6, pip)]
    s.frame(rects)
    s.frame([(0, 0, 32, 16, "gold")])              # spare
    s.palette({"back": (10, 40, 25), "felt": (25, 100, 50), "band": (90, 20, 20),
               "card": WHITE, "red": (200, 20, 20), "black": (20, 20, 20),
               "gold": (230, 190, 40)})
    return s


ICON_MARKS = [
    # 0 Select: a tick
    ["......#", ".....#.", "#...#..", ".#.#...", "..#...."],
    # 1 Back: a cross
    ["#...#", ".#.#.", "..#..", ".#.#.", "#...#"],
    # 2 Menu: three bars
    ["#####", ".....", "#####", ".....", "#####"],
    # 3 Next: an arrow
    ["..#..", "...#.", "#####", "...#.", "..#.."],
    # 4 Skip: a double arrow
    ["#..#..", ".#..#.", "..#..#", ".#..#.", "#..#.."],
    # 5 spare: a dot
    [".....", "..#..", ".###.", "..#..", "....."],
]


def icon_sprite():
    """Frames 0-4: the 13 x 11 soft-key buttons drawn at (0, 195) and (163, 195) for the labels
    Select, Back, Menu, Next and Skip; frame 5 is a spare."""
    fills = ["green", "red", "blue", "green", "orange", "blue"]
    s = SpriteData(["edge", "mark", "green", "red", "blue", "orange"])
    for mark, fill in zip(ICON_MARKS, fills):
        w = len(mark[0])
        s.frame([(0, 0, 13, 11, "edge"), (1, 1, 11, 9, fill)]
                + bitmap_rects(mark, (13 - w) // 2, 3, "mark"))
    s.palette({"edge": (20, 20, 20), "mark": WHITE, "green": (30, 150, 60),
               "red": (190, 40, 40), "blue": (40, 80, 180), "orange": (220, 130, 20)})
    return s


def pack_1():
    return encode_pack("1", [font_sprite(), small_font_sprite(), splash_png(), menu_backdrop_sprite(),
                             spare_sprite(), spare_sprite(), icon_sprite()])


# ---- Characters --------------------------------------------------------------------------------
# Character numbers 0..6 as GameCanvas's static block uses them (1 and 4 have no character).
# The tables below are copies of GameCanvas.java's, to give each sub-file its character's colours.
CHARACTER_FIGURE_RESOURCES = [6, 0, 7, 8, 0, 10, 9]         # /2 sub-file of the seated figure (seatFigureSprites)
CHARACTER_AVATAR_RESOURCES = [4, 0, 3, 2, 0, 5, 6]    # /3 sub-file of the portrait (avatarSprites)
CHARACTER_ICON_RESOURCES = [0, 0, 1, 2, 0, 3, 4]          # /6 sub-file of the small icon (characterIconSprites)

SKIN = (240, 195, 150)
CHARACTERS = {
    # number: (name, clothes, hair, accessory colour)
    0: ("Lou", (40, 140, 60), (110, 70, 30), (60, 200, 90)),       # green jacket, visor
    2: ("Rosa", (200, 40, 70), (30, 20, 20), (240, 200, 40)),       # red dress, crown
    3: ("Bud", (200, 120, 40), (230, 200, 90), (120, 70, 30)),      # orange shirt, cap
    5: ("Ivy", (130, 60, 170), (150, 40, 30), (230, 230, 230)),     # purple, pearls
    6: ("Rex", (40, 60, 140), (20, 20, 20), (10, 10, 10)),          # blue leather, shades
}
GENERIC = ("nobody", (120, 120, 120), (80, 80, 80), (160, 160, 160))
HUMAN = ("You", (50, 90, 170), (90, 60, 30), (200, 200, 200))


def character_of(table, sub):
    for number, value in enumerate(table):
        if value == sub and number in CHARACTERS:
            return CHARACTERS[number]
    return GENERIC


def figure_colours(look):
    _, clothes, hair, extra = look
    return {"clothes": clothes, "hair": hair, "extra": extra, "skin": SKIN,
            "dark": (30, 20, 20)}


def seated_figure_rects(accessory):
    """A seated player seen across the table, origin at the torso's top centre, about 24 x 26.
    A glass on the right side shows the mirroring of seats 2 and 3."""
    rects = [(-9, -2, 18, 12, "clothes"),           # torso
             (-12, 0, 3, 9, "clothes"), (9, 0, 3, 9, "clothes"),   # arms
             (-12, 9, 3, 2, "skin"), (9, 9, 3, 2, "skin"),          # hands
             (-2, -4, 4, 2, "skin"),                  # neck
             (-5, -13, 10, 9, "skin"),                # head
             (-6, -15, 12, 3, "hair"), (-6, -12, 2, 5, "hair"),
             (-3, -10, 2, 2, "dark"), (1, -10, 2, 2, "dark"),       # eyes
             (13, 5, 3, 5, "extra")]                  # glass / token on the right
    return rects + accessory


ACCESSORIES_SMALL = {
    "Lou": [(-7, -15, 14, 2, "extra")],               # visor
    "Rosa": [(-4, -18, 8, 3, "extra")],               # crown
    "Bud": [(-7, -17, 14, 3, "extra")],               # cap
    "Ivy": [(-4, -3, 8, 1, "extra")],                 # pearls
    "Rex": [(-4, -10, 8, 2, "extra")],                # shades
}


def human_sprite_rects():
    """The human player's figure (seat 4, bottom centre) seen from behind: head and shoulders."""
    return [(-14, 0, 28, 14, "clothes"), (-5, -10, 10, 10, "hair"), (-3, 0, 6, 2, "skin"),
            (-17, 4, 3, 10, "clothes"), (14, 4, 3, 10, "clothes")]


def add_figure_palettes(s, look, base):
    """Palette 0 normal, 1 dimmed; base: colours of the other slots."""
    normal = dict(base)
    normal.update(figure_colours(look))
    s.palette(normal)
    s.palette({k: grey_out(v) for k, v in normal.items()})


# ---- Pack /2 -------------------------------------------------------------------------------------
CARD_COLOURS = {"face": (250, 250, 245), "facegrey": (150, 150, 150), "back": (40, 70, 170),
                "backdark": (20, 40, 110), "edge": (40, 40, 40)}
TABLE_CARD = (14, 20)        # table cards: cells 15 x 22 from (50, 75), hole cards 16 apart
HEADS_UP_CARD = (18, 25)     # heads-up table cards at x 32, 52, 73, 93, 112


def card_sprite():
    """/2 0 cardSprite. Modules (drawModule): 0-4 heads-up table cards face up, 8-12 the same
    greyed (not in the winning hand), 13 a table card face up, 14 greyed, 15 face down; 5-7 and
    16-17 heads-up back and spares. Frames: 0 a generic seated figure (this sub-file is also the
    seat figure of characters 1 and 4), 1 table card back, 2 heads-up card back, 3-4 faces.
    Animations (dealAnimation.start): 0-2 heads-up flop / turn / river deals from (32, 121),
    3-5 the same on the table from (50, 75); 6-7 spares. Palettes 0 normal, 1 dimmed."""
    s = SpriteData(["clothes", "hair", "extra", "skin", "dark", "face", "facegrey", "back",
                    "backdark", "edge"])
    hw, hh = HEADS_UP_CARD
    tw, th = TABLE_CARD
    for i in range(5):
        s.module_at(i, hw, hh, "face")
    s.module_at(5, hw, hh, "back")
    s.module_at(6, hw - 4, hh - 4, "backdark")
    s.module_at(7, tw - 4, th - 4, "backdark")
    for i in range(8, 13):
        s.module_at(i, hw, hh, "facegrey")
    s.module_at(13, tw, th, "face")
    s.module_at(14, tw, th, "facegrey")
    s.module_at(15, tw, th, "back")
    s.module_at(16, hw, 1, "edge")
    s.module_at(17, tw, 1, "edge")
    s.frame(seated_figure_rects([]))                                   # 0
    table_back = s.frame([("m", 15, 0, 0), ("m", 7, 2, 2)])            # 1
    heads_back = s.frame([("m", 5, 0, 0), ("m", 6, 2, 2)])             # 2
    s.frame([("m", 13, 0, 0), ("m", 17, 0, th - 1)])                   # 3
    s.frame([("m", 0, 0, 0), ("m", 16, 0, hh - 1)])                    # 4

    def deal(frame, xs):
        # Each card drops 6 px into its place, one after the other.
        entries = []
        for x in xs:
            entries += [(frame, 1, x, -6), (frame, 2, x, -3), (frame, 1, x, 0)]
        return entries

    heads_up_x = [0, 20, 41, 61, 80]      # headsUpBoardX - 32
    table_x = [0, 15, 30, 45, 60]         # 15 px cells from x 50
    s.anim(deal(heads_back, heads_up_x[0:3]))      # 0 heads-up flop
    s.anim(deal(heads_back, heads_up_x[3:4]))      # 1 heads-up turn
    s.anim(deal(heads_back, heads_up_x[4:5]))      # 2 heads-up river
    s.anim(deal(table_back, table_x[0:3]))         # 3 table flop
    s.anim(deal(table_back, table_x[3:4]))         # 4 table turn
    s.anim(deal(table_back, table_x[4:5]))         # 5 table river
    s.anim([(table_back, 2, 0, 0)])                # 6 spare
    s.anim([(heads_back, 2, 0, 0)])                # 7 spare
    add_figure_palettes(s, GENERIC, CARD_COLOURS)
    return s


def chip_sprite():
    """/2 1 chipSprite: the human's and the heads-up opponent's chip stacks. Frames 0-2 (drawn
    at 148,161 and 4,105): 150 chips and up, 75-149, below 75. Modules 3-5 (drawModule): the
    heads-up bet piles, 800 and up, 400-799, below 400. Modules 0-2 are the chips."""
    s = SpriteData(["red", "blue", "green", "gold", "edge"])
    s.module_at(0, 8, 3, "red")
    s.module_at(1, 8, 3, "blue")
    s.module_at(2, 8, 3, "green")
    s.module_at(3, 16, 12, "gold")
    s.module_at(4, 14, 7, "gold")
    s.module_at(5, 12, 6, "gold")
    s.module_at(6, 8, 1, "edge")

    def column(x, chip, count, bottom=21):
        parts = []
        for k in range(count):
            y = bottom - 3 - 4 * k
            parts += [("m", chip, x, y), ("m", 6, x, y + 3)]
        return parts
    s.frame(column(0, 0, 5) + column(8, 1, 4) + column(16, 2, 3))     # 0: 150 and up
    s.frame(column(4, 0, 4) + column(12, 1, 3))                        # 1: 75-149
    s.frame(column(8, 0, 3))                                           # 2: below 75
    s.frame([("m", 3, 0, 0)])                                          # 3: spare
    s.palette({"red": (200, 30, 30), "blue": (40, 70, 200), "green": (30, 150, 60),
               "gold": (230, 190, 40), "edge": (250, 250, 250)})
    s.palette({"red": (230, 120, 120), "blue": (120, 150, 240), "green": (120, 210, 130),
               "gold": (250, 230, 140), "edge": (60, 60, 60)})           # spare
    return s


def dpad_sprite():
    """/2 2 dpadSprite: frame 0 is the d-pad drawn centred on (40, 170), with the action labels
    around it (up 40,150; down 40,182; left 21,166; right 59,166)."""
    s = SpriteData(["pad", "edge", "centre"])
    s.frame([(-5, -11, 10, 22, "edge"), (-11, -5, 22, 10, "edge"),
             (-4, -10, 8, 20, "pad"), (-10, -4, 20, 8, "pad"), (-2, -2, 4, 4, "centre")])
    s.frame([(-2, -2, 4, 4, "centre")])                                # spare
    s.palette({"pad": (70, 70, 80), "edge": (20, 20, 20), "centre": (230, 190, 40)})
    s.palette({"pad": (40, 80, 160), "edge": (10, 20, 60), "centre": WHITE})   # spare
    return s


def table_marks_sprite():
    """/2 3 tableMarksSprite (drawModule only): 0-2 an opponent's chip stack (150 and up, 75-149,
    below 75) at chipX/chipY, 4 the small mark over a dealt table card, 10 the dealer button."""
    s = SpriteData(["chips", "mark", "button", "spare"])
    s.module_at(0, 10, 9, "chips")
    s.module_at(1, 10, 6, "chips")
    s.module_at(2, 10, 3, "chips")
    s.module_at(3, 6, 6, "spare")
    s.module_at(4, 3, 3, "mark")
    s.module_at(10, 8, 8, "button")
    s.module_at(11, 6, 6, "spare")
    s.frame([("m", 10, 0, 0)])
    s.palette({"chips": (220, 60, 40), "mark": (240, 240, 120), "button": WHITE,
               "spare": (128, 128, 128)})
    return s


SUITS = [   # 0, 1 red; 2, 3 black (rankSprite uses palette 1 for suits 0 and 1)
    ([".#.#.", "#####", "#####", ".###.", "..#.."], "red"),     # hearts
    (["..#..", ".###.", "#####", ".###.", "..#.."], "red"),     # diamonds
    (["..#..", ".###.", "#####", "#.#.#", "..#.."], "black"),   # clubs
    (["..#..", ".###.", "#####", "#####", ".#.#."], "black"),   # spades
]


def suit_sprite():
    """/2 4 suitSprite: frames 0-3 the suits (5 x 5, centred on x), drawn 7 px right of a
    card's left edge and 12 px down; frames 4-5 spares."""
    s = SpriteData(["red", "black"])
    for rows, colour in SUITS:
        s.frame(bitmap_rects(rows, -2, 0, colour))
    s.frame([(-2, 0, 5, 5, "black")])
    s.frame([(-2, 0, 5, 5, "red")])
    s.palette({"red": (210, 20, 20), "black": (10, 10, 10)})
    return s


DIGITS = {
    "0": ["###", "#.#", "#.#", "#.#", "###"], "1": [".#", "##", ".#", ".#", ".#"],
    "2": ["###", "..#", "###", "#..", "###"], "3": ["###", "..#", ".##", "..#", "###"],
    "4": ["#.#", "#.#", "###", "..#", "..#"], "5": ["###", "#..", "###", "..#", "###"],
    "6": ["###", "#..", "###", "#.#", "###"], "7": ["###", "..#", ".#.", ".#.", ".#."],
    "8": ["###", "#.#", "###", "#.#", "###"], "9": ["###", "#.#", "###", "..#", "###"],
    "J": ["..#", "..#", "..#", "#.#", "###"], "Q": ["###", "#.#", "#.#", "###", "..#"],
    "K": ["#.#", "##.", "#..", "##.", "#.#"], "A": [".#.", "#.#", "###", "#.#", "#.#"],
    "?": ["###", "..#", ".##", "...", ".#."],
}
RANK_NAMES = ["2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"]


def rank_sprite():
    """/2 5 rankSprite: frames 0-12 the ranks 2..A (card & 0xF: 0 = two, 12 = ace) as 3 x 5
    pixel glyphs centred on x, drawn 7 px right of a card's left edge and 3 px down; 13-15 are
    spares ('?'). Palette 0 black (clubs, spades), 1 red (hearts, diamonds), 2 blue (spare)."""
    s = SpriteData(["ink"])
    for name in RANK_NAMES + ["?", "?", "?"]:
        rects = []
        x = 0
        for ch in name:
            rects += bitmap_rects(DIGITS[ch], x, 0, "ink")
            x += len(DIGITS[ch][0]) + 1
        width = x - 1
        s.frame([(rx - width // 2, ry, w, h, c) for rx, ry, w, h, c in rects])
    s.palette({"ink": (10, 10, 10)})
    s.palette({"ink": (210, 20, 20)})
    s.palette({"ink": (30, 60, 200)})
    return s


def seat_sprite(look, human=False):
    """/2 6-10 a computer character seated at the table, /2 11 the human (seat 4, from behind).
    Frame 0 is drawn at the seat (mirrored for seats 2 and 3); palette 1 dims a seat that
    passed."""
    s = SpriteData(["clothes", "hair", "extra", "skin", "dark"])
    if human:
        s.frame(human_sprite_rects())
    else:
        s.frame(seated_figure_rects(ACCESSORIES_SMALL.get(look[0], [])))
    s.frame([(-2, -2, 4, 4, "dark")])                                  # spare
    add_figure_palettes(s, look, {})
    return s


def room_sprite():
    """/2 12 roomSprite: frame 0 is the room behind the table, 176 x 124 from (0, 0); the
    game fills the rest of the screen itself."""
    s = SpriteData(["wall", "trim", "floor", "lamp"])
    s.frame([(0, 0, SCREEN_W, 80, "wall"), (0, 76, SCREEN_W, 4, "trim"),
             (0, 80, SCREEN_W, 44, "floor"),
             (30, 0, 2, 6, "trim"), (24, 6, 14, 6, "lamp"),
             (144, 0, 2, 6, "trim"), (138, 6, 14, 6, "lamp")])
    s.palette({"wall": (60, 30, 40), "trim": (120, 80, 40), "floor": (35, 25, 25),
               "lamp": (250, 220, 120)})
    return s


def table_sprite():
    """/2 13 tableSprite: frame 0 is the card table, 128 x 84, drawn at (24, 43). Palette 0
    green felt, 1 blue felt (spare; paintBackground only passes 0). The game sets `buildMirrored`, so
    prepare() also builds the mirrored images."""
    s = SpriteData(["rim", "felt", "line"])
    s.frame([(8, 0, 112, 84, "rim"), (0, 8, 128, 68, "rim"), (3, 3, 122, 78, "rim"),
             (10, 5, 108, 74, "felt"), (5, 10, 118, 64, "felt"),
             (24, 60, 80, 1, "line"), (14, 42, 2, 12, "line"), (112, 42, 2, 12, "line")])
    s.palette({"rim": (110, 60, 25), "felt": (25, 110, 55), "line": (90, 170, 110)})
    s.palette({"rim": (110, 60, 25), "felt": (30, 70, 140), "line": (100, 140, 210)})
    return s


def pack_2():
    subs = [card_sprite(), chip_sprite(), dpad_sprite(), table_marks_sprite(),
            suit_sprite(), rank_sprite()]
    for sub in range(6, 11):
        subs.append(seat_sprite(character_of(CHARACTER_FIGURE_RESOURCES, sub)))
    subs.append(seat_sprite(HUMAN, human=True))
    subs.append(room_sprite())
    subs.append(table_sprite())
    return encode_pack("2", subs)


# ---- Pack /3: the portraits of heads-up play and the menus -------------------------------------
# An avatar's frame 0 has its origin at the bottom centre: the game draws it at (83, 102) above
# the heads-up table and at (30, 206) on the boss screen, and render(0, 0) images are drawn
# bottom-aligned. About 36 x 62.
# Animations (AnimationPlayer.start, palette 0): 0 fold, 1 check, 2 call/bet/raise, 13 first
# remark, 3-5 10-12 15 strong-hand remarks (strongHandAnimations), 6-9 14 weak-hand remarks
# (weakHandAnimations), 16-17 idle after 12 s (idleAnimations); 18-19 spares.

AVATAR_FRAMES = ["neutral", "talk", "blink", "arms up", "lean", "smile"]


def avatar_rects(look, pose):
    name = look[0]
    dx = 2 if pose == "lean" else 0
    rects = [(-14, -30, 28, 30, "clothes"), (-3, -30, 6, 10, "skin"),       # torso, open collar
             (-3 + dx, -34, 6, 4, "skin"),                                   # neck
             (-9 + dx, -54, 18, 20, "skin"),                                 # head
             (-10 + dx, -58, 20, 6, "hair"), (-10 + dx, -52, 3, 8, "hair"),
             (7 + dx, -52, 3, 8, "hair")]
    if pose == "arms up":
        rects += [(-19, -52, 5, 24, "clothes"), (14, -52, 5, 24, "clothes"),
                  (-19, -57, 5, 5, "skin"), (14, -57, 5, 5, "skin")]
    else:
        rects += [(-19, -28, 5, 24, "clothes"), (14, -28, 5, 24, "clothes"),
                  (-19, -5, 5, 5, "skin"), (14, -5, 5, 5, "skin")]
    eye_h = 1 if pose == "blink" else 2
    rects += [(-6 + dx, -47, 3, eye_h, "dark"), (3 + dx, -47, 3, eye_h, "dark")]
    if pose == "talk":
        rects.append((-3 + dx, -41, 6, 4, "dark"))
    elif pose == "smile":
        rects += [(-4 + dx, -40, 8, 2, "dark"), (-5 + dx, -41, 1, 1, "dark"),
                  (4 + dx, -41, 1, 1, "dark")]
    else:
        rects.append((-3 + dx, -40, 6, 2, "dark"))
    extra = {
        "Lou": [(-11 + dx, -57, 22, 3, "extra")],                           # visor
        "Rosa": [(-6 + dx, -63, 12, 5, "extra"), (-6 + dx, -65, 2, 2, "extra"),
                 (-1 + dx, -65, 2, 2, "extra"), (4 + dx, -65, 2, 2, "extra")],   # crown
        "Bud": [(-10 + dx, -62, 20, 5, "extra"), (-10 + dx, -58, 26, 2, "extra")],  # cap
        "Ivy": [(-8, -28, 16, 2, "extra")],                                  # pearls
        "Rex": [(-8 + dx, -48, 16, 4, "extra")],                             # shades
    }.get(name, [])
    return rects + extra


def avatar_anim_entries(anim):
    f = {n: i for i, n in enumerate(AVATAR_FRAMES)}
    special = {
        0: [(f["lean"], 2, 0, 0), (f["neutral"], 1, 0, 0), (f["lean"], 2, 0, 0)],      # fold
        1: [(f["talk"], 2, 0, 0), (f["neutral"], 1, 0, 0), (f["talk"], 2, 0, 0)],      # check
        2: [(f["arms up"], 3, 0, 0), (f["talk"], 2, 0, 0), (f["neutral"], 1, 0, 0)],   # call/raise
        13: [(f["smile"], 2, 0, 0), (f["talk"], 2, 0, 0), (f["smile"], 2, 0, 0)],      # opening
        16: [(f["blink"], 1, 0, 0), (f["neutral"], 3, 0, 0), (f["blink"], 1, 0, 0)],   # idle
        17: [(f["lean"], 3, 0, 0), (f["neutral"], 2, 0, -1), (f["lean"], 3, 0, 0)],    # idle
    }
    if anim in special:
        return special[anim]
    strong = anim in (3, 4, 5, 10, 11, 12, 15)
    first = f["smile"] if strong else f["talk"]
    second = f["arms up"] if strong else f["blink"]
    return [(first, 1 + anim % 3, 0, 0), (second, 2, 0, -1 if anim % 2 else 0),
            (first, 1 + (anim + 1) % 3, 0, 0), (f["neutral"], 1, 0, 0)]


AVATAR_ANIMS = 20


def avatar_sprite(look):
    """An avatar: frames AVATAR_FRAMES (0 is drawn and rendered), AVATAR_ANIMS animations.
    Modules 5 and 6 are the dealer buttons of heads-up play, used only through /3 0 (dealSprite:
    drawModule 5 at (115, 110) for the opponent, 6 at (120, 176) for the human); every avatar
    keeps them at those numbers so the layout is the same."""
    s = SpriteData(["clothes", "hair", "extra", "skin", "dark", "button", "buttonmark"])
    for i in range(5):
        s.module_at(i, 2, 2, "dark")               # 0-4: spare dots (the art uses shared rects)
    s.module_at(5, 10, 10, "button")
    s.module_at(6, 12, 12, "button")
    s.module_at(7, 4, 4, "buttonmark")
    for pose in AVATAR_FRAMES:
        s.frame(avatar_rects(look, pose))
    s.frame([("m", 6, -6, -6), ("m", 7, -2, -2)])       # spare: the button as a frame
    for a in range(AVATAR_ANIMS):
        s.anim(avatar_anim_entries(a))
    add_figure_palettes(s, look, {"button": WHITE, "buttonmark": (200, 30, 30)})
    return s


def heads_up_backdrop():
    """/3 1 headsUpBackdropSprite: frame 0 is the heads-up backdrop, 176 x 104 from (0, 0) (the game fills
    the rest from y 104). Palette 0 used; 1 a spare with another wall colour."""
    s = SpriteData(["wall", "felt", "rim", "lamp"])
    s.frame([(0, 0, SCREEN_W, 104, "wall"), (0, 96, SCREEN_W, 8, "felt"),
             (0, 94, SCREEN_W, 2, "rim"), (80, 0, 16, 8, "lamp"), (86, 8, 4, 4, "lamp")])
    s.palette({"wall": (50, 30, 60), "felt": (25, 110, 55), "rim": (110, 60, 25),
               "lamp": (250, 220, 120)})
    s.palette({"wall": (30, 50, 70), "felt": (25, 110, 55), "rim": (110, 60, 25),
               "lamp": (250, 220, 120)})
    return s


def pack_3():
    subs = [avatar_sprite(GENERIC), heads_up_backdrop()]
    for sub in range(2, 7):
        subs.append(avatar_sprite(character_of(CHARACTER_AVATAR_RESOURCES, sub)))
    return encode_pack("3", subs)


# ---- Pack /6: the small icons of the message rows ----------------------------------------------

def icon_portrait(look):
    """/6 0-4 characterIconSprites: frame 0 is a 14 x 14 portrait drawn at (150, row top + 1) in the
    16 px message row."""
    s = SpriteData(["clothes", "hair", "extra", "skin", "dark", "frame"])
    s.frame([(0, 0, 14, 14, "frame"), (1, 10, 12, 4, "clothes"), (4, 3, 6, 7, "skin"),
             (3, 1, 8, 3, "hair"), (5, 5, 1, 1, "dark"), (8, 5, 1, 1, "dark"),
             (6, 8, 2, 1, "dark"), (10, 11, 2, 2, "extra")])
    s.frame([(0, 0, 14, 14, "frame")])                                 # spare
    add_figure_palettes(s, look, {"frame": (20, 20, 30)})
    return s


def pack_6():
    return encode_pack("6", [icon_portrait(character_of(CHARACTER_ICON_RESOURCES, sub)) for sub in range(5)])


# --------------------------------------------------------------------------------------------

PACKS = [
    ("0", pack_0),
    ("1", pack_1),
    ("2", pack_2),
    ("3", pack_3),
    ("4", pack_4),
    ("5", pack_5),
    ("6", pack_6),
]


def main():
    for name, make in PACKS:
        subfiles = make()
        size = write_pack(name, subfiles)
        print("/%s: %d sub-files, %d bytes" % (name, len(subfiles), size))


if __name__ == "__main__":
    main()
