"""Level files, their tile maps, and the animation header and pages (AnimationPages).

Level objects (GameController.loadLevel, GameState readers), all big-endian shorts:
  s16 0, s16 0 (skipped); s16 lots, houses, businesses, others, decorations; s16 0 (skipped);
  then per kind 0..3 in order, one record per unit: s16 x, y, type, state, premium flag, n,
  n x (s16 x, s16 y) path points (always 0 here); then the decorations (none here).
  Story level L is /2ae + 5L, challenge level L is /35d + 5L, the main menu's town is /37b.
Tile map (WorldMap.load): the four ids before each objects file: header, tile table, grids.
Animation header /42b and pages /42c + p, p 0..27 (AnimationPages.loadHeader / loadPage): each page has a
frame per placeholder image it shows and sequences 0..3 of one step; the images are flat boxes in
bank /8, entries 0x41d + slot (the ids AnimationPages.encodeIndex builds).
"""
import os
import sys

STORY_BASE = 0x2AE        # GameController.loadLevel: 50332334 + level * 5
CHALLENGE_BASE = 0x35D    # campaignMode: 50332509 + level * 5
MENU_TOWN = 0x37B         # screen 1792: 50332539
STORY_LEVELS = 35
CHALLENGE_LEVELS = 6

ANIM_HEADER = 0x42B       # AnimationPages.loadHeader: 50332715
ANIM_PAGE_BASE = 0x42C    # AnimationPages.loadPage: page + 50332716
ANIM_PAGES = 28           # pages 0..27 are asked for (MainMenu and GameController use 27)
HEADER_BANK_SIZES = 27    # the header's table of image-bank sizes: 27 shorts, whatever the pages
ANIM_IMAGE = 0x2208041D   # encodeIndex(slot) with every slot in bank 0: bank /8, entry 0x41d + slot

MAP_W, MAP_H = 640, 480   # the town is laid out round the middle of this area
COL_W, ROW_H, COLS = 72, 64, 6

# Story goals, copied from LevelTables only to size each town: per level the
# four (type, amount, extra) triples with a non-zero type. The game reads its goals from the code.
GOALS = [
    [(2, 2, 0)], [(1, 2, 0), (16, 4000, 0)], [(2, 2, 0), (18, 2, 0), (11, 115000, 0)],
    [(21, 2, 1), (9, 2, 1), (9, 1, 2), (16, 6000, 0)], [(9, 2, 3), (17, 2, 0), (16, 10000, 0)],
    [(21, 10, 0), (9, 2, 5), (16, 12000, 0)], [(4, 1, 0), (21, 3, 3), (9, 3, 3), (24, 1, 1)],
    [(9, 3, 4), (11, 150000, 0), (24, 1, 2), (16, 25000, 0)],
    [(21, 8, 0), (26, 1, 1), (20, 6, 0), (24, 5, 3)], [(21, 11, 0), (24, 2, 1), (16, 30000, 0)],
    [(9, 4, 2), (8, 0, 0), (16, 35000, 0)], [(26, 1, 1), (10, 1, 0), (9, 4, 4), (11, 250000, 0)],
    [(26, 2, 1), (24, 2, 3), (16, 40000, 0)], [(24, 5, 4), (8, 0, 0), (11, 500000, 0), (16, 75000, 0)],
    [(26, 2, 1), (5, 1, 0), (16, 80000, 0)], [(15, 2, 0), (8, 0, 0), (24, 3, 3), (16, 85000, 0)],
    [(9, 5, 1), (11, 1000000, 0), (16, 100000, 0)], [(13, 5, 3), (23, 2, 4), (8, 0, 0), (16, 150000, 0)],
    [(9, 5, 7), (10, 5, 0), (11, 1000000, 0)], [(26, 3, 1), (24, 1, 3), (16, 180000, 0)],
    [(26, 4, 1), (13, 4, 2), (11, 4000000, 0)], [(26, 3, 1), (12, 3, 0), (25, 3, 5), (24, 5, 4)],
    [(13, 3, 1), (13, 4, 1), (13, 5, 1), (16, 200000, 0)], [(11, 2000000, 0), (9, 2, 5), (25, 1, 4)],
    [(11, 2500000, 1), (16, 250000, 0)], [(9, 6, 1), (25, 3, 3), (25, 4, 4), (16, 275000, 0)],
    [(13, 6, 3), (7, 3, 0), (8, 0, 0), (16, 350000, 0)], [(9, 6, 5), (26, 3, 1), (25, 3, 5), (16, 400000, 0)],
    [(26, 2, 1), (11, 5000000, 0), (6, 18, 0)], [(14, 5, 1), (24, 4, 4), (16, 400000, 0)],
    [(11, 7000000, 1), (25, 6, 1), (13, 2, 1), (20, 12, 0)],
    [(13, 6, 3), (25, 4, 5), (25, 5, 4), (16, 500000, 0)],
    [(14, 6, 1), (10, 10, 0), (3, 8, 0), (11, 10000000, 0)], [(11, 10000000, 0), (25, 5, 5)],
    [(13, 6, 3), (11, 17000000, 0), (16, 500000, 0)],
]
HOUSE_UNLOCK = (0, 3, 6, 10, 16, 25)   # story level from which each house type can be built
PROTECT_LEVEL, GUARD_LEVEL = 11, 21     # story levels from which actions 4 and 5 are offered

LOT, HOUSE, BUSINESS = 0, 1, 2
OWNED_LOT, NOT_OWNED, NORMAL, ON_MARKET = 2, 3, 0, 4


def story_town(level):
    """(kind, type, state, premium) per unit: enough lots for the level's goals, an owned house
    (sell, upgrade, renovate, demolish), houses not owned (they come up on the market), a lot to
    buy, and the businesses that protect (type 0) and guard (type 2) need once those are offered."""
    goals = GOALS[level]
    lots, premium_lots, premium_buy, keep_lots, build, market = 0, 0, 0, 0, 0, 2
    counted_business = set()
    for kind, amount, extra in goals:
        if kind == 9:
            lots += extra
        elif kind in (22, 23, 24, 25):
            lots += amount
        elif kind in (5, 7):
            lots += amount
        elif kind == 26:
            lots += extra
            counted_business.add(amount - 1)
        elif kind in (13, 14):
            premium_lots += extra
        elif kind == 15:
            premium_buy += amount
        elif kind == 6:
            keep_lots = amount
        elif kind == 2:
            build = amount
        elif kind == 1:
            market = amount + 1
    all_built = any(kind == 8 for kind, _, _ in goals)
    units = [(LOT, 0, OWNED_LOT, 0)] * (max(lots, build) + keep_lots + 1)
    units += [(LOT, 0, OWNED_LOT, 1)] * premium_lots
    units += [(LOT, 0, NOT_OWNED, 1)] * premium_buy
    if not all_built:
        units.append((LOT, 0, NOT_OWNED, 0))
    best = max(t for t in range(6) if HOUSE_UNLOCK[t] <= level)
    units.append((HOUSE, 0, NORMAL, 0))
    units += [(HOUSE, (0, best)[i % 2], NOT_OWNED, 0) for i in range(market)]
    if level >= 3:
        units[-1] = (HOUSE, 0, ON_MARKET, 0)   # one house is on the market from the start
    for business, from_level in ((0, PROTECT_LEVEL), (2, GUARD_LEVEL)):
        if level >= from_level and business not in counted_business:
            units.append((BUSINESS, business, 1, 0))
    return units


def challenge_town(level):
    """Challenge levels have one goal (money) and everything unlocked: a larger mixed town."""
    units = [(LOT, 0, OWNED_LOT, 0)] * (3 + level) + [(LOT, 0, OWNED_LOT, 1)]
    units += [(LOT, 0, NOT_OWNED, 0), (LOT, 0, NOT_OWNED, 1)]
    units += [(HOUSE, 0, NORMAL, 0), (HOUSE, 1, NORMAL, 0), (HOUSE, 2, NORMAL, 1)]
    units += [(HOUSE, 0, NOT_OWNED, 0), (HOUSE, 3, NOT_OWNED, 0), (HOUSE, 1, NOT_OWNED, 1)]
    units += [(BUSINESS, 0, 1, 0), (BUSINESS, 1, 1, 0), (BUSINESS, 2, 1, 0)]
    return units


def menu_town():
    """The self-playing town behind the main menu."""
    return [(LOT, 0, OWNED_LOT, 0), (LOT, 0, OWNED_LOT, 0), (LOT, 0, NOT_OWNED, 0),
            (HOUSE, 0, NORMAL, 0), (HOUSE, 1, NORMAL, 0), (HOUSE, 2, NORMAL, 0),
            (HOUSE, 0, NOT_OWNED, 0), (BUSINESS, 0, 1, 0)]


def level_file(fmt, units):
    """The level file for units [(kind, type, state, premium)], laid out on a grid round the
    middle of the map, 72 px apart across and 64 down (an actor's hit box is 50 x 40)."""
    units = sorted(units, key=lambda u: u[0])
    counts = [sum(1 for u in units if u[0] == k) for k in range(4)]
    rows = (len(units) + COLS - 1) // COLS
    cols = min(len(units), COLS)
    left = MAP_W // 2 - (cols - 1) * COL_W // 2
    top = MAP_H // 2 - (rows - 1) * ROW_H // 2
    # The kinds take turns on the grid, so the rows mix lots, houses and businesses.
    groups = [[i for i, u in enumerate(units) if u[0] == k] for k in range(4)]
    order = []
    while any(groups):
        order += [g.pop(0) for g in groups if g]
    place = {}
    for cell, i in enumerate(order):
        place[i] = (left + (cell % COLS) * COL_W, top + (cell // COLS) * ROW_H)
    out = fmt.s16(0) + fmt.s16(0) + b''.join(fmt.s16(c) for c in counts) + fmt.s16(0) + fmt.s16(0)
    for i, (kind, type_, state, premium) in enumerate(units):
        x, y = place[i]
        out += b''.join(fmt.s16(v) for v in (x, y, type_, state, premium, 0))
    return out


# Placeholder images of the animation pages: name -> (width, height, colour, outline only).
# They are drawn with their top-left at the unit's position plus the part offset, so the offsets
# below centre each box on its unit.
IMAGES = [
    ('house0', 30, 22, (200, 80, 60, 255), False), ('house1', 30, 22, (220, 140, 60, 255), False),
    ('house2', 30, 22, (200, 190, 70, 255), False), ('house3', 30, 22, (90, 170, 80, 255), False),
    ('house4', 30, 22, (70, 150, 200, 255), False), ('house5', 30, 22, (150, 90, 190, 255), False),
    ('house0x', 30, 22, (200, 80, 60, 255), True), ('house1x', 30, 22, (220, 140, 60, 255), True),
    ('house2x', 30, 22, (200, 190, 70, 255), True), ('house3x', 30, 22, (90, 170, 80, 255), True),
    ('house4x', 30, 22, (70, 150, 200, 255), True), ('house5x', 30, 22, (150, 90, 190, 255), True),
    ('lot', 36, 26, (170, 140, 100, 255), False), ('lotx', 36, 26, (170, 140, 100, 255), True),
    ('site', 30, 22, (128, 128, 128, 255), False), ('ruin', 30, 22, (80, 80, 80, 255), False),
    ('shop', 34, 24, (40, 110, 170, 255), False), ('mark', 44, 34, (255, 230, 60, 255), True),
    ('dot', 5, 5, (255, 255, 255, 255), False), ('busy', 16, 16, (240, 240, 240, 255), False),
    ('coin', 6, 6, (250, 210, 40, 255), False), ('sign', 8, 8, (250, 150, 40, 255), False),
    ('offer', 8, 8, (80, 220, 80, 255), False), ('repair', 8, 8, (230, 50, 50, 255), False),
    ('work', 6, 6, (80, 160, 250, 255), False), ('demand', 8, 8, (190, 80, 220, 255), False),
    ('title', 120, 24, (24, 40, 88, 255), False), ('header', 159, 20, (24, 40, 88, 255), False),
    ('none', 1, 1, (0, 0, 0, 0), False),
]
SLOT = dict((image[0], i) for i, image in enumerate(IMAGES))   # tile t = slot t = image t
CENTRE = {'mark': (-22, -17), 'dot': (-2, -2), 'busy': (-8, -8), 'title': (-60, -12), 'header': (0, 0)}
ABOVE = (-4, -26)             # small state markers sit above the unit


def _offset(name):
    w, h = [image[1:3] for image in IMAGES if image[0] == name][0]
    if name in CENTRE:
        return CENTRE[name]
    if w <= 8:
        return ABOVE
    return (-(w // 2), -(h // 2))


def _house(t):
    # sequences: 0 owned house, 1 being built or upgraded, 2 not owned
    return ['house%d' % t, 'site', 'house%dx' % t], [0, 1, 2, 0]


# page -> (frames as image names, sequences as frame indices). Pages and sequences from the
# callers: 0 loading screen (0, 3), 0..5 house types, 6 lot (0 owned, 1 not owned), 7 demolition,
# 8 touch pointer, 9 selection (0, 1), 10..15 business built on a lot (0 being built, 1 done),
# 16..24 state markers, 25 win effect, 26 menu layers (0..2), 27 menu title (0), picker header (1).
# A business read from a level file gets no page of its own in Actor.init: it shows page 0,
# sequence 1, so that sequence is the business box.
PAGES = {0: (['busy', 'shop'], [0, 1, 0, 0]), 6: (['lot', 'lotx'], [0, 1, 0, 0]),
         7: (['ruin'], [0, 0, 0, 0]), 8: (['dot'], [0, 0, 0, 0]), 9: (['mark'], [0, 0, 0, 0]),
         16: (['coin'], [0, 0, 0, 0]), 17: (['sign'], [0, 0, 0, 0]), 18: (['offer'], [0, 0, 0, 0]),
         19: (['repair'], [0, 0, 0, 0]), 20: (['ruin'], [0, 0, 0, 0]), 21: (['coin'], [0, 0, 0, 0]),
         22: (['work'], [0, 0, 0, 0]), 23: (['none'], [0, 0, 0, 0]), 24: (['demand'], [0, 0, 0, 0]),
         25: (['none'], [0, 0, 0, 0]), 26: (['none'], [0, 0, 0, 0]), 27: (['title', 'header'], [0, 1, 0, 0])}
PAGES.update((t, _house(t)) for t in range(6))
PAGES.update((p, (['site', 'shop'], [0, 1, 0, 0])) for p in range(10, 16))
STEP_MS = {27: 500}           # the menu title plays once before the menu opens; others 100 ms


def anim_header(fmt):
    """AnimationPages.loadHeader: 11 x (s16 length + bytes) blobs; 27 x s16 image-bank sizes; 83 x
    (s16 image slot, s8 blob index or -1); 99 x (s16 slot, s8 bits); 2 x (s32, s16, s16)."""
    out = fmt.s16(0) * 11
    out += fmt.s16(len(IMAGES)) + fmt.s16(0) * (HEADER_BANK_SIZES - 1)   # all images in bank /8
    out += b''.join(fmt.s16(s if s < len(IMAGES) else 0) + fmt.s8(-1) for s in range(83))
    # Tile t uses slot t (tiles past 82 share slot 82, which is never loaded): no two tiles in
    # use share a sprite, so revoking one page cannot drop an image another page still holds.
    out += b''.join(fmt.s16(min(t, 82)) + fmt.s8(0) for t in range(99))
    out += (fmt.s32(0) + fmt.s16(0) + fmt.s16(0)) * 2
    return out


def anim_page(fmt, page):
    """AnimationPages.loadPage: s16 nA, nA x (s8 n, n x (s16 part, s16 x, s16 y)); s16 nB (0); s16 nC,
    nC x (s8 n, n x (s16 frame, s16 time / 10)); s8 masks, per mask u16 bits, u16 set bits and
    (bits + 7) / 8 bitmap bytes, lowest tile in the lowest bit."""
    frames, sequences = PAGES[page]
    out = fmt.s16(len(frames))
    for name in frames:
        dx, dy = _offset(name)
        out += fmt.s8(1) + fmt.s16(SLOT[name]) + fmt.s16(dx) + fmt.s16(dy)
    out += fmt.s16(0)
    out += fmt.s16(len(sequences))
    for frame in sequences:
        out += fmt.s8(1) + fmt.s16(frame) + fmt.s16(STEP_MS.get(page, 100) // 10)
    bits = bytearray(13)
    for name in set(frames):
        bits[SLOT[name] // 8] |= 1 << SLOT[name] % 8
    return out + fmt.s8(1) + fmt.u16(99) + fmt.u16(len(set(frames))) + bytes(bits)


def anim_image(fmt, name, w, h, colour, outline):
    if not outline:
        return fmt.png(w, h, colour)
    clear = (0, 0, 0, 0)
    return fmt.png_rgba(w, h, [colour if x in (0, 1, w - 2, w - 1) or y in (0, 1, h - 2, h - 1)
                               else clear for y in range(h) for x in range(w)])


# The level's tile map (WorldMap.load): per level a block of five ids, the map's header, tile
# table and two layer grids first, the objects file last. Layer 0 is grass, layer 1 is empty.
MAP_TILE = 16
ATLAS = 0x448             # eight tile sheets /448../44f, one per chapter: cell 0 unused, 1 grass
GRASS = [(60, 130, 60), (70, 140, 60), (80, 130, 50), (60, 120, 80),
         (90, 140, 70), (70, 120, 60), (100, 130, 60), (60, 110, 70)]
HEADER_IDS = [v for t in range(8) for v in (0x02000000 | ATLAS + t, -1)]   # index file's table


def map_files(fmt, start):
    """{id: bytes} of the map whose block starts at start (header, tiles, grid 0, grid 1)."""
    cols, rows = MAP_W // MAP_TILE, MAP_H // MAP_TILE
    head = [2, 2, cols, rows, cols, rows, MAP_TILE, MAP_TILE, MAP_W, MAP_H, 2, 0, 0]
    tiles = [0] * 12 + [1] + [0] * 11          # row 0 is never drawn, row 1 is grass
    return {start: b''.join(fmt.s32(v) for v in head),
            start + 1: b''.join(fmt.s16(v) for v in tiles),
            start + 2: fmt.s16(1) * (cols * rows),
            start + 3: fmt.s16(0) * (cols * rows)}


def check_code(src_dir):
    """Warns when the Java readers ask for other ids than the ones written here."""
    import re
    want = {
        'GameController.java': [50332334, 50332509, 50332539],
        'AnimationPages.java': [0x03000000 | ANIM_HEADER, 0x03000000 | ANIM_PAGE_BASE, 570950685],
    }
    for name, ids in want.items():
        path = os.path.join(src_dir, name)
        if not os.path.exists(path):
            continue
        text = open(path).read()
        for i in ids:
            if not re.search(r'\b%d\b' % i, text):
                print('levels.py: %s no longer reads id %d' % (name, i), file=sys.stderr)


def write(out, fmt=None):
    """Adds the level and animation files to make.py's Output (or writes them into a directory)."""
    here = os.path.dirname(os.path.abspath(__file__))
    if fmt is None:
        sys.path.insert(0, here)
        import fmt
    own = isinstance(out, str)
    if own:
        out = fmt.Output(out)
    check_code(os.path.join(here, '..', '..', 'src', 'main', 'java'))
    blocks = [(STORY_BASE + 5 * level, story_town(level)) for level in range(STORY_LEVELS)]
    blocks += [(CHALLENGE_BASE + 5 * level, challenge_town(level)) for level in range(CHALLENGE_LEVELS)]
    blocks += [(MENU_TOWN, menu_town())]
    for objects, units in blocks:
        out.file(objects, level_file(fmt, units))
        for res_id, data in map_files(fmt, objects - 4).items():
            out.file(res_id, data)
    for t, (r, g, b) in enumerate(GRASS):
        out.file(ATLAS + t, fmt.png_rgba(2 * MAP_TILE, MAP_TILE, [(0, 0, 0, 0) if x < MAP_TILE else
                 (r, g, b, 255) for y in range(MAP_TILE) for x in range(2 * MAP_TILE)]))
    out.file(ANIM_HEADER, anim_header(fmt))
    for page in range(ANIM_PAGES):
        out.file(ANIM_PAGE_BASE + page, anim_page(fmt, page))
    for slot, image in enumerate(IMAGES):
        out.entry(ANIM_IMAGE + slot, anim_image(fmt, *image))
    if own:
        return out.finish()


if __name__ == '__main__':
    names = write(sys.argv[1] if len(sys.argv) > 1 else '/tmp/levels-out')
    print('%d files' % len(names))
