#!/usr/bin/env python3
"""Builds the game's run-time data from the text sources beside this script.

Writes into ../src/main/resources: 1.pak (pack index + blobs), lang.dat, de.dat, multi.dat,
brand0.png and the tracks L0..L9. Standard library only. Run: python3 tools/gen_data.py
"""
import math, os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')
CAR_COLOURS = ['#c00000', '#0040c0', '#00a040', '#e0a000', '#8000a0', '#00a0a0', '#e06000', '#404040']


def lines(name):
    """Non-blank lines of a source file without comments ('#' at line start, or after two spaces)."""
    for ln in open(os.path.join(HERE, name), encoding='utf-8'):
        ln = ln.split('  #', 1)[0].strip()
        if ln and not ln.startswith('#'):
            yield ln


def java_hash(s):
    """Java's String.hashCode over UTF-16 units, as a signed 32-bit int."""
    u, h = s.encode('utf-16-be'), 0
    for i in range(0, len(u), 2):
        h = (31 * h + (u[i] << 8 | u[i + 1])) & 0xFFFFFFFF
    return h - (1 << 32) if h >= 1 << 31 else h


def utf(s):
    """DataOutputStream.writeUTF (modified UTF-8)."""
    b = bytearray()
    for ch in s:
        c = ord(ch)
        if 0 < c < 0x80:
            b.append(c)
        elif c < 0x800:
            b += bytes([0xC0 | c >> 6, 0x80 | c & 0x3F])
        else:
            b += bytes([0xE0 | c >> 12, 0x80 | c >> 6 & 0x3F, 0x80 | c & 0x3F])
    return struct.pack('>H', len(b)) + bytes(b)


def png(w, h, colour):
    """Flat RGBA PNG: '#rrggbb' opaque or 'none' transparent."""
    px = b'\0\0\0\0' if colour == 'none' else bytes.fromhex(colour[1:]) + b'\xff'
    raw = (b'\0' + px * w) * h
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def midi(notes):
    """Format-0 MIDI file: piano, each note an eighth at 120 bpm."""
    ev = b'\0\xff\x51\x03\x07\xa1\x20' + b'\0\xc0\x00'
    for n in notes:
        ev += bytes([0, 0x90, n, 100, 48, 0x80, n, 0])
    ev += b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev


def sprite(frames, cw, ch, seqs, data):
    """.sprite: frames, cell size, (cell, transform) per frame, sequences, per-frame data."""
    b = bytes([frames, cw, ch]) + b''.join(bytes([i, 0]) for i in range(frames))
    b += bytes([len(seqs)]) + b''.join(bytes([len(s)] + s) for s in seqs)
    return b + bytes([len(data[0]) if data else 0]) + b''.join(struct.pack('%db' % len(d), *d) for d in data)


def car_sprite():
    # 9 steering frames of 48x32. Bytes: 0/1 body edge insets, 2-5 left/right wheel points,
    # 6 = -1 (no middle wheel), 7, 8 = steering threshold, 9-16 shadow corners around the car's bottom centre.
    data = []
    for f, limit in enumerate([-60, -45, -30, -15, 0, 15, 30, 45, 60]):
        data.append([2, 2, 8, 28, 40, 28, -1, 0, limit, -22, -8, 22, -8, -22, 0, 22, 0])
    return sprite(9, 48, 32, [], data)


def light_sprite():
    # 16 frames (two rear lights per car), data = x/y offset from the car's top-left.
    return sprite(16, 4, 4, [], [[10 if f % 2 == 0 else 38, 24] for f in range(16)])


def fx_sprite():
    return sprite(4, 8, 8, [[0, 1], [2, 3]], [])


def font(sheet):
    """(png, metrics) for one font sheet; the glyph list is printable ASCII plus the texts' other chars."""
    cfg = {int(l.split()[0]): list(map(int, l.split()[1:])) for l in lines('fonts.txt')}[sheet]
    line_h, base, spacing, space_w, cell_w = cfg
    chars = [chr(c) for c in range(33, 127)]
    for f in ('en.txt', 'de.txt'):
        chars += sorted(set(open(os.path.join(HERE, 'lang', f), encoding='utf-8').read()) - set(chars) - set(' \n'))
    rows = (len(chars) + 15) // 16
    met = bytes([spacing, space_w, line_h, base, len(chars)]) + utf(''.join(chars))
    met += bytes([cell_w - 1] * len(chars))
    met += b''.join(struct.pack('>hh', i % 16 * cell_w, i // 16 * line_h) for i in range(len(chars)))
    return png(16 * cell_w, rows * line_h, 'none'), met


def build(kind, args, i=0):
    if kind == 'png':
        w, h = map(int, args[0].split('x'))
        return png(w, h, args[1])
    if kind == 'carpng':
        return png(432, 32, CAR_COLOURS[i])
    if kind in ('fontpng', 'fontmet'):
        return font(int(args[0]))[kind == 'fontmet']
    if kind == 'midi':
        return midi([int(a) for a in args])
    return {'carsprite': car_sprite, 'lightsprite': light_sprite, 'fxsprite': fx_sprite}[kind]()


def track(radius, width, period):
    """Stadium ring centred on 0,0 (straights to x=+-1800), then an empty scenery block."""
    half = 1800 - radius
    perim = 4 * half + 2 * math.pi * radius
    n = int(round(perim / 32))
    pts = []
    for k in range(n):
        d = perim * k / n
        if d < 2 * half:                                  # bottom straight, left to right
            x, y = -half + d, -radius
        elif d < 2 * half + math.pi * radius:             # right bend
            a = (d - 2 * half) / radius - math.pi / 2
            x, y = half + radius * math.cos(a), radius * math.sin(a)
        elif d < 4 * half + math.pi * radius:             # top straight, right to left
            x, y = half - (d - 2 * half - math.pi * radius), radius
        else:                                             # left bend
            a = (d - 4 * half - math.pi * radius) / radius + math.pi / 2
            x, y = -half + radius * math.cos(a), radius * math.sin(a)
        pts.append((int(x * 1024), int(y * 1024), k // period % 2))
    # start in the middle of the bottom straight; close the ring with point 0 again
    s = n // 8
    pts = pts[s:] + pts[:s]
    pts.append(pts[0])
    b = struct.pack('>h', len(pts))
    b += b''.join(struct.pack('>iiBBb', x, y, width, 0, f) for x, y, f in pts)
    return b + b'\0' + b'\0' * len(pts)                 # nSpr = 0; every section cnt = 0


def main():
    os.makedirs(OUT, exist_ok=True)
    write = lambda name, data: open(os.path.join(OUT, name), 'wb').write(data)
    indexed, named = {}, []
    for ln in lines('pack.txt'):
        key, kind, *args = ln.split()
        for i in (range(8) if '%d' in key else [0]):
            name = key.replace('%d', str(i))
            data = build(kind, args, i)
            if name.startswith('/'):
                write(name[1:], data)
            elif name.isdigit():
                indexed[int(name)] = data
            else:
                named.append((name, data))
    entries = [(0, indexed.get(i, b'')) for i in range(max(indexed) + 1)]
    entries += [(java_hash(n), d) for n, d in named]
    hashes = [h for h, _ in entries if h]
    assert len(hashes) == len(set(hashes)), 'name hash collision'
    head, off = struct.pack('>h', len(entries)), 2 + 12 * len(entries)
    for h, d in entries:
        head += struct.pack('>iii', h, off, len(d))
        off += len(d)
    write('1.pak', head + b''.join(d for _, d in entries))
    # strings: one per line, "\n" = newline, "\s" = space (kept visible at line ends)
    langs = [l.split() for l in lines('lang/multi.txt')]
    for (name, code), src in zip(langs, ('en.txt', 'de.txt')):
        strs = [l.rstrip('\n').replace('\\n', '\n').replace('\\s', ' ')
                for l in open(os.path.join(HERE, 'lang', src), encoding='utf-8')]
        write(code, struct.pack('>i', len(strs)) + b''.join(utf(s) for s in strs))
    write('multi.dat', struct.pack('>i', len(langs)) + b''.join(utf(n) for n, _ in langs)
          + b''.join(utf(c) for _, c in langs))
    for ln in lines('tracks.txt'):
        lvl, r, w, p = map(int, ln.split())
        write('L%d' % lvl, track(r, w, p))
    print('1.pak: %d entries (%d named)' % (len(entries), len(named)))


if __name__ == '__main__':
    main()
