"""The two bitmap fonts: a 5x7 pixel glyph for every printable ASCII character, drawn into an
atlas PNG, and the metrics file BitmapFont.load reads."""
import fmt

# One line per character: seven rows of five pixels, as hex, the leftmost pixel is 0x10.
GLYPHS = r'''
! 04 04 04 04 04 00 04
" 0A 0A 0A 00 00 00 00
# 0A 0A 1F 0A 1F 0A 0A
$ 04 0F 14 0E 05 1E 04
% 18 19 02 04 08 13 03
& 0C 12 14 08 15 12 0D
' 0C 04 08 00 00 00 00
( 02 04 08 08 08 04 02
) 08 04 02 02 02 04 08
* 00 04 15 0E 15 04 00
+ 00 04 04 1F 04 04 00
, 00 00 00 00 0C 04 08
- 00 00 00 1F 00 00 00
. 00 00 00 00 00 0C 0C
/ 00 01 02 04 08 10 00
0 0E 11 13 15 19 11 0E
1 04 0C 04 04 04 04 0E
2 0E 11 01 02 04 08 1F
3 1F 02 04 02 01 11 0E
4 02 06 0A 12 1F 02 02
5 1F 10 1E 01 01 11 0E
6 06 08 10 1E 11 11 0E
7 1F 01 02 04 08 08 08
8 0E 11 11 0E 11 11 0E
9 0E 11 11 0F 01 02 0C
: 00 0C 0C 00 0C 0C 00
; 00 0C 0C 00 0C 04 08
< 02 04 08 10 08 04 02
= 00 00 1F 00 1F 00 00
> 08 04 02 01 02 04 08
? 0E 11 01 02 04 00 04
@ 0E 11 01 0D 15 15 0E
A 0E 11 11 11 1F 11 11
B 1E 11 11 1E 11 11 1E
C 0E 11 10 10 10 11 0E
D 1C 12 11 11 11 12 1C
E 1F 10 10 1E 10 10 1F
F 1F 10 10 1E 10 10 10
G 0E 11 10 17 11 11 0F
H 11 11 11 1F 11 11 11
I 0E 04 04 04 04 04 0E
J 07 02 02 02 02 12 0C
K 11 12 14 18 14 12 11
L 10 10 10 10 10 10 1F
M 11 1B 15 15 11 11 11
N 11 11 19 15 13 11 11
O 0E 11 11 11 11 11 0E
P 1E 11 11 1E 10 10 10
Q 0E 11 11 11 15 12 0D
R 1E 11 11 1E 14 12 11
S 0F 10 10 0E 01 01 1E
T 1F 04 04 04 04 04 04
U 11 11 11 11 11 11 0E
V 11 11 11 11 11 0A 04
W 11 11 11 15 15 15 0A
X 11 11 0A 04 0A 11 11
Y 11 11 11 0A 04 04 04
Z 1F 01 02 04 08 10 1F
[ 0E 08 08 08 08 08 0E
\ 00 10 08 04 02 01 00
] 0E 02 02 02 02 02 0E
^ 04 0A 11 00 00 00 00
_ 00 00 00 00 00 00 1F
` 08 04 02 00 00 00 00
a 00 00 0E 01 0F 11 0F
b 10 10 16 19 11 11 1E
c 00 00 0E 10 10 11 0E
d 01 01 0D 13 11 11 0F
e 00 00 0E 11 1F 10 0E
f 06 09 08 1C 08 08 08
g 00 0F 11 11 0F 01 0E
h 10 10 16 19 11 11 11
i 04 00 0C 04 04 04 0E
j 02 00 06 02 02 12 0C
k 10 10 12 14 18 14 12
l 0C 04 04 04 04 04 0E
m 00 00 1A 15 15 11 11
n 00 00 16 19 11 11 11
o 00 00 0E 11 11 11 0E
p 00 00 1E 11 1E 10 10
q 00 00 0D 13 0F 01 01
r 00 00 16 19 10 10 10
s 00 00 0E 10 0E 01 1E
t 08 08 1C 08 08 09 06
u 00 00 11 11 11 13 0D
v 00 00 11 11 11 0A 04
w 00 00 11 11 15 15 0A
x 00 00 11 0A 04 0A 11
y 00 00 11 11 0F 01 0E
z 00 00 1F 02 04 08 1F
{ 02 04 04 08 04 04 02
| 04 04 04 04 04 04 04
} 08 04 04 02 04 04 08
~ 00 00 08 15 02 00 00
'''
TABLE = [(line[0], [int(v, 16) for v in line[2:].split()]) for line in GLYPHS.strip().split('\n')]
PER_ROW = 16


def make(colour, bold, height, space):
    """Returns (atlas PNG, metrics). A glyph is 5x7 pixels (6x7 when bold: every pixel doubled
    to the right) with a black shadow one pixel right and down; it sits 1 px below the line top."""
    w = 7 if bold else 6
    cell_h = 8
    rows = (len(TABLE) + PER_ROW - 1) // PER_ROW
    aw, ah = PER_ROW * w, rows * cell_h
    pix = [(0, 0, 0, 0)] * (aw * ah)
    records = b''
    for n, (ch, bits) in enumerate(TABLE):
        x0, y0 = (n % PER_ROW) * w, (n // PER_ROW) * cell_h
        on = set()
        for y, row in enumerate(bits):
            if bold:
                row = (row << 1) | row
            for x in range(w - 1):
                if row & (1 << (w - 2 - x)):
                    on.add((x, y))
        for x, y in on:
            pix[(y0 + y + 1) * aw + x0 + x + 1] = (0, 0, 0, 255)
        for x, y in on:
            pix[(y0 + y) * aw + x0 + x] = colour
        # s16 srcX, s16 srcY, s8 w, s8 h, s8 offX, s8 offY, s8 advance, s8 (unused)
        records += fmt.s16(x0) + fmt.s16(y0) + fmt.s8(w) + fmt.s8(cell_h) + fmt.s8(0) + fmt.s8(1) + fmt.s8(w) + fmt.s8(0)
    # 4 unused bytes, u8 baseline, u8 height, s8 spacing, s8 unused, u16 glyphs, u16 specials,
    # UTF glyph chars (sorted), glyph records, UTF special chars, per special s8 width, s8 advance
    metrics = (b'\0\0\0\0' + fmt.u8(8) + fmt.u8(height) + fmt.s8(0) + fmt.s8(0)
               + fmt.u16(len(TABLE)) + fmt.u16(1) + fmt.utf(''.join(c for c, _ in TABLE)) + records
               + fmt.utf(' ') + fmt.s8(0) + fmt.s8(space))
    return fmt.png_rgba(aw, ah, pix), metrics


def write(out, image_id, metrics_id, colour, bold, height, space):
    atlas, metrics = make(colour, bold, height, space)
    out.file(image_id, atlas)
    out.file(metrics_id, metrics)
