"""Byte formats of the resource files, as the game code reads them (big-endian, Java style)."""
import os
import struct
import zlib


def u8(v):
    return struct.pack('>B', v & 0xFF)


def s8(v):
    return struct.pack('>b', v)


def u16(v):
    return struct.pack('>H', v)


def s16(v):
    return struct.pack('>h', v)


def s32(v):
    return struct.pack('>i', v if v < 0x80000000 else v - 0x100000000)


def utf(text):
    """DataInputStream.readUTF: u16 length, then the bytes (plain ASCII here)."""
    data = text.encode('utf-8')
    return u16(len(data)) + data


def int_list(ids):
    """ResourceArchive.getInts (type 5): s16 count, then count s32 ids."""
    return s16(len(ids)) + b''.join(s32(i) for i in ids)


def _chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)


def png_rgba(width, height, pixels):
    """A PNG (8-bit RGBA) from a row-major list of (r, g, b, a) tuples."""
    rows = b''
    for y in range(height):
        rows += b'\0' + b''.join(struct.pack('4B', *pixels[y * width + x]) for x in range(width))
    return (b'\x89PNG\r\n\x1a\n' + _chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + _chunk(b'IDAT', zlib.compress(rows, 9)) + _chunk(b'IEND', b''))


def png(width, height, colour=(0, 0, 0, 0)):
    """A blank PNG of one flat colour (transparent by default)."""
    return png_rgba(width, height, [colour] * (width * height))


def midi(note):
    """A tiny one-track MIDI file: one note of the given pitch, 96 ticks (a quarter) long."""
    track = b'\x00\xc0\x00\x00\x90' + bytes([note, 100]) + b'\x60\x80' + bytes([note, 0]) + b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


def bank(entries):
    """A bank ("pack") file as ResourceArchive.selectBank reads it, from {entry index: bytes}.

    u16 flags (0x8000 ids consecutive from a stored u16 start, 0x4000 offsets are s32), u16 count,
    [u16 first id], per entry [u16 id] and its absolute offset, s32 end offset, then the data.
    """
    ids = sorted(entries)
    n = len(ids)
    consecutive = ids == list(range(ids[0], ids[0] + n))
    large = 10 + 4 * n + sum(len(entries[i]) for i in ids) > 0xFFFF
    head = 4 + (2 if consecutive else 2 * n) + (4 if large else 2) * n + 4
    out = u16((0x8000 if consecutive else 0) | (0x4000 if large else 0)) + u16(n)
    if consecutive:
        out += u16(ids[0])
    offset = head
    for i in ids:
        if not consecutive:
            out += u16(i)
        out += s32(offset) if large else u16(offset)
        offset += len(entries[i])
    out += s32(offset)
    return out + b''.join(entries[i] for i in ids)


class Output:
    """Collects the files: plain files are named by the low 15 bits of the id in lower-case hex
    ("/" + Integer.toHexString(id & 0x7FFF)); bank entries are gathered per bank and written as one
    bank file each by finish()."""

    def __init__(self, out_dir):
        self.out_dir = out_dir
        self.files = {}
        self.banks = {}

    def file(self, res_id, data):
        name = '%x' % (res_id & 0x7FFF)
        if name in self.files and self.files[name] != data:
            raise ValueError('two different files named /' + name)
        self.files[name] = data

    def entry(self, res_id, data):
        """Puts data into the bank entry the id names (bank bits 16-23, entry the low 15 bits)."""
        b, e = (res_id >> 16) & 0xFF, res_id & 0x7FFF
        old = self.banks.setdefault(b, {}).get(e)
        if old is not None and old != data:
            raise ValueError('two different entries %x in bank %x' % (e, b))
        self.banks[b][e] = data

    def finish(self):
        for b, entries in self.banks.items():
            self.file(b, bank(entries))
        os.makedirs(self.out_dir, exist_ok=True)
        for name in os.listdir(self.out_dir):       # drop generated files no longer made
            if name not in self.files and all(c in '0123456789abcdef' for c in name):
                os.remove(os.path.join(self.out_dir, name))
        for name, data in sorted(self.files.items()):
            with open(os.path.join(self.out_dir, name), 'wb') as f:
                f.write(data)
        return sorted(self.files)
