#!/usr/bin/env python3
"""Writes the game's resource files into src/main/resources (run from anywhere:
python3 tools/resources/make.py). Plain files are named by the low 15 bits of their resource id
in lower-case hex; bank files hold the index, the int lists and the English strings."""
import os
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
sys.dont_write_bytecode = True
import fmt
import font
import strings

OUT = os.path.join(HERE, '..', '..', 'src', 'main', 'resources')

INDEX = 0x202303B9      # ResourceArchive.init: bank 0x23, entry 0x3B9
STRING_BANK = 0x24      # the English language bank (file /24); string ids 0x21FF____ read it
LISTS = 0x25200000      # int lists, bank 0x20: 0x3F9 splash images, 0x3FB and 0x3FC preloads

CLEAR = (0, 0, 0, 0)
PANEL = (24, 40, 88, 255)
TAB = (64, 96, 160, 255)
LIT = (232, 188, 56, 255)
DIM = (112, 112, 112, 255)
DARK = (56, 56, 56, 255)

# (image ids, width, height, colour): blank placeholders for every image the program loads.
IMAGES = [
    ([0x41E], 120, 48, PANEL),                          # logo (cut to 60 and 79 wide)
    (range(0x37C, 0x38F), 18, 18, CLEAR),              # 19 map icons
    ([0x3CB], 144, 18, (240, 128, 32, 255)),           # edge arrows, eight 18x18 frames
    ([0x3CC, 0x3CD, 0x3CE, 0x3CF, 0x3E6], 16, 16, CLEAR),
    ([0x3D9], 40, 5, (64, 200, 64, 255)),              # progress bar over a lot
    ([0x3E0], 7, 7, (64, 200, 64, 255)),               # enough
    ([0x3E1], 7, 7, (220, 48, 48, 255)),               # not enough
    ([0x3DB, 0x3DC, 0x3DD, 0x3DA], 10, 10, (220, 48, 48, 255)),  # lock, repair, alert, injured
    ([0x3DE], 8, 8, (240, 120, 160, 255)),             # heart
    ([0x3DF], 60, 8, (64, 200, 64, 255)),              # popup time bar
    ([0x3E7], 5, 5, (255, 255, 255, 255)),             # bullet
    ([0x3E5], 12, 100, CLEAR),                         # meter frame
    ([0x3E3], 10, 10, (240, 210, 40, 255)),            # money
    ([0x3E4], 10, 10, (170, 110, 50, 255)),            # materials
    ([0x3E2], 10, 10, (80, 160, 240, 255)),            # workers
    (range(0x3D0, 0x3D9), 16, 16, CLEAR),              # meter icons
    ([0x424, 0x423, 0x410, 0x420, 0x409], 29, 30, TAB),  # report button and the four tabs
    ([0x427, 0x40A, 0x429, 0x42A], 240, 42, PANEL),    # panel backgrounds, one per tab
    (list(range(0x38F, 0x3A0)) + [0x3A1, 0x3A2, 0x3A3, 0x3A4, 0x3A5, 0x3A6, 0x3A7, 0x3A8,
                                  0x3A9, 0x3AA, 0x3AB, 0x3AC], 36, 36, LIT),  # command symbols
    ([0x3A0], 36, 36, (150, 120, 60, 255)),            # locked symbol under the cursor
    (list(range(0x3AD, 0x3BE)) + [0x3BF, 0x3C0, 0x3C1, 0x3C2, 0x3C3, 0x3C4, 0x3C5, 0x3C6,
                                  0x3C7, 0x3C8, 0x3C9, 0x3CA], 36, 36, DIM),
    ([0x3BE], 36, 36, DARK),                           # locked symbol
    ([0x41B], 24, 20, (200, 200, 200, 255)),           # level button
    ([0x418], 24, 20, LIT),                            # level button, selected
    ([0x40B], 24, 20, DARK),                           # level button, locked
    (range(0x3E8, 0x3F0), 120, 80, TAB),               # eight chapter pictures
    ([0x413, 0x407], 27, 16, PANEL),                   # menu frame top and bottom (27: the slide)
    ([0x422], 27, 32, PANEL),                          # menu frame body
    ([0x414], 90, 18, DIM),                            # soft-key strip, three cells
]

SOUNDS = range(0x100, 0x117)    # 0x0B000100..: intro, menu, sound-on, music, effects


def main(out_dir=OUT):
    try:
        import levels       # level, map and animation data (another module, optional)
    except ImportError:
        levels = None
    out = fmt.Output(out_dir)
    # The index: s32 n, n header ids, u8 locales, per locale UTF code, UTF name, s32 bank id.
    # The header ids are the map tile sheets WorldMap asks for (levels.py: 8 chapters x (id, -1)).
    heads = levels.HEADER_IDS if levels else []
    out.entry(INDEX, fmt.s32(len(heads)) + b''.join(fmt.s32(i) for i in heads)
              + fmt.u8(1) + fmt.utf('en') + fmt.utf('English') + fmt.s32(STRING_BANK))
    for entry, text in strings.TEXTS.items():
        out.entry(0x20000000 | STRING_BANK << 16 | entry, text.encode('utf-8'))
    for entry in (0x3F9, 0x3FB, 0x3FC):
        out.entry(LISTS | entry, fmt.int_list([]))
    for ids, w, h, colour in IMAGES:
        for i in ids:
            out.file(i, fmt.png(w, h, colour))
    font.write(out, 0x412, 0x41C, (255, 255, 255, 255), False, 10, 4)   # small font
    font.write(out, 0x415, 0x41A, (255, 232, 96, 255), True, 12, 4)     # large font
    for i in SOUNDS:
        out.file(i, fmt.midi(48 + i % 0x20))
    if levels:
        levels.write(out, fmt)
    names = out.finish()
    print('%d files in %s' % (len(names), os.path.normpath(out_dir)))


if __name__ == '__main__':
    main()
