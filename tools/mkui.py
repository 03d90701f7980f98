#!/usr/bin/env python3
# mkui.py - builds the window layout files res/raw/u<W>.ui from the text
# descriptions tools/ui/u<W>.txt, in the binary format that CtrlManager.loadData
# and the controls' newCtrl readers consume (big-endian; the shared part is described in
# ScreenBase's class comment, each type's data below and in build()). Every record starts
#   id:i32 type:i8 px:i16 py:i16 width:i16 height:i16 mode:i32 txtColor:i32
#   upID:i32 downID:i32 leftID:i32 rightID:i32 posyIndex:i32
# (ScreenBase.newCtrl) and goes on with its type's data.
#
# Run from the project root:  python3 tools/mkui.py            (regenerates all)
#                             python3 tools/mkui.py tools/ui/u2.txt   (only these)
#
# Text format, one record per line, '#' starts a comment, values with spaces or '#'
# in double quotes (shell-style). The first record is the window, the rest are its
# children in file order:
#   window <W*1000> x y w h [mode=] [color=] [posy=id] [focus=id] [lsoft=id] [rsoft=id] [back=1]
#   <type> <id> x y w h [mode=] [color=] [up=id] [down=id] [left=id] [right=id] [posy=id,gap]
#          [hidden=1] <data>
# type and data:
#   button  text=  img=0 seq=0 flip=0
#   list    items=a_b_c  cell=w,h          (cell size 1..255 each)
#   edit    limit=20 input=0 text=         (input 0 any text, 1 numbers, 2 password)
#   text    text=                          ("_" separates lines)
#   grid    cols=w,w,..  rows=h,h,..       (w h 0 = sum of cols / rows)
# Child x, y are relative to the window's x, y. Ids are absolute (W*1000+n), 0 = none.
# mode is a number or numbers joined by '|' (e.g. mode=1|4|0x80); color is 0xRRGGBB,
# -1 (default) = the control's default colour. hidden=1 adds ScreenBase.MODE_HIDDEN (0x10000)
# to mode: the control starts hidden, as disactiveCtrl leaves it, until the code activates it.
# On the window line focus, lsoft, rsoft name the first focused control and the left/right
# soft-key controls (stored as offsets from the window id); back=1 stores downID = window id,
# which makes CustomScreen.update leave the Back key to the window's own case instead of
# closing it.
# posy= gives posyIndex, the last field of every record's shared part (0 when left out):
# on a control it names the next control of its vertical chain and the gap between them
# (CustomScreen.setWndCtrlPos puts the next control gap pixels below this one's bottom,
# or at this one's y when the gap is 0 or this control is hidden; gap -49..50, stored as
# id*100 + gap, a negative gap as id*100 + 50 - gap); on the window it names the control
# whose bottom edge sets the window's height there (gap not allowed).

import glob
import os
import shlex
import struct
import sys

TYPES = {'button': 2, 'list': 4, 'edit': 7, 'text': 11, 'grid': 12}
MODE_HIDDEN = 0x10000
SCREEN_TYPE = 1
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))


def utf(s):
    # DataOutput.writeUTF: u16 length, then modified UTF-8 of the UTF-16 code units
    units = s.encode('utf-16-be', 'surrogatepass')
    out = bytearray()
    for i in range(0, len(units), 2):
        c = (units[i] << 8) | units[i + 1]
        if 0 < c < 0x80:
            out.append(c)
        elif c < 0x800:
            out += bytes((0xC0 | c >> 6, 0x80 | c & 0x3F))
        else:
            out += bytes((0xE0 | c >> 12, 0x80 | c >> 6 & 0x3F, 0x80 | c & 0x3F))
    if len(out) > 0xFFFF:
        raise ValueError('string too long')
    return struct.pack('>H', len(out)) + bytes(out)


def num(v):
    n = 0
    for p in v.split('|'):
        n |= int(p, 0)
    return n


def nums(v):
    return [int(p, 0) for p in v.split(',')] if v else []


def u8s(vals, what):
    for v in vals:
        if not 0 <= v <= 255:
            raise ValueError('%s value %d outside 0..255' % (what, v))
    return struct.pack('>b', len(vals)) + bytes(vals)


def parse(path):
    recs = []
    with open(path, encoding='utf-8') as f:
        for n, line in enumerate(f, 1):
            words = shlex.split(line, comments=True)
            if not words:
                continue
            if len(words) < 6:
                raise ValueError('%s:%d: need type id x y w h' % (path, n))
            rec = {'line': n, 'type': words[0], 'id': int(words[1], 0),
                   'pos': [int(w, 0) for w in words[2:6]], 'opt': {}}
            for w in words[6:]:
                k, eq, v = w.partition('=')
                if not eq:
                    raise ValueError('%s:%d: expected key=value, got %r' % (path, n, w))
                rec['opt'][k] = v
            recs.append(rec)
    return recs


def build(path):
    wnd = int(os.path.basename(path)[1:-4])
    base = wnd * 1000
    recs = parse(path)
    if not recs or recs[0]['type'] != 'window' or recs[0]['id'] != base:
        raise ValueError('%s: first record must be "window %d ..."' % (path, base))
    ids = set()
    for r in recs[1:]:
        if r['type'] not in TYPES or not base < r['id'] < base + 1000 or r['id'] in ids:
            raise ValueError('%s:%d: bad type or id' % (path, r['line']))
        ids.add(r['id'])
    if len(recs) - 1 > 127:
        raise ValueError('%s: more than 127 children' % path)

    def ref(r, key):
        v = num(r['opt'].pop(key, '0'))
        if v != 0 and v not in ids:
            raise ValueError('%s:%d: %s=%d names no control' % (path, r['line'], key, v))
        return v

    def posy(r):
        v = nums(r['opt'].pop('posy', ''))
        if not v:
            return 0
        if v[0] not in ids or len(v) > 2 or (r['type'] == 'window' and len(v) > 1):
            raise ValueError('%s:%d: posy must be id,gap (window: id) with id a control'
                             % (path, r['line']))
        gap = v[1] if len(v) > 1 else 0
        if not -49 <= gap <= 50:
            raise ValueError('%s:%d: posy gap %d outside -49..50' % (path, r['line'], gap))
        return v[0] * 100 + (gap if gap >= 0 else 50 - gap)

    def head(r, x, y, w, h, up, down, left, right):
        mode = num(r['opt'].pop('mode', '0'))
        if num(r['opt'].pop('hidden', '0')):
            mode |= MODE_HIDDEN
        return struct.pack('>ibhhhhiiiiiii', r['id'], r['type_code'], x, y, w, h,
                           mode, num(r['opt'].pop('color', '-1')),
                           up, down, left, right, posy(r))

    w = recs[0]
    wx, wy, ww, wh = w['pos']
    w['type_code'] = SCREEN_TYPE
    offs = [ref(w, k) for k in ('focus', 'lsoft', 'rsoft')]
    back = base if num(w['opt'].pop('back', '0')) else 0
    out = head(w, wx, wy, ww, wh, 0, back, 0, 0)
    out += struct.pack('>bbb', *[o - base if o else 0 for o in offs])
    out += struct.pack('>b', len(recs) - 1)

    for r in recs[1:]:
        t = r['type']
        r['type_code'] = TYPES[t]
        o = r['opt']
        x, y, cw, ch = r['pos']
        data = b''
        if t == 'button':
            data = utf(o.pop('text', '')) + struct.pack(
                '>ibbb', num(o.pop('img', '0')), num(o.pop('seq', '0')), 0, num(o.pop('flip', '0')))
        elif t == 'list':
            cell = nums(o.pop('cell', ''))
            if len(cell) != 2:
                raise ValueError('%s:%d: list needs cell=w,h' % (path, r['line']))
            data = b'\0' + utf(o.pop('items', '')) + u8s(cell, 'cell') + struct.pack('>i', 0)
        elif t == 'edit':
            data = struct.pack('>hb', num(o.pop('limit', '20')), num(o.pop('input', '0')))
            data += utf(o.pop('text', ''))
        elif t == 'text':
            data = utf(o.pop('text', ''))
        elif t == 'grid':
            cols, rows = nums(o.pop('cols', '')), nums(o.pop('rows', ''))
            if not cols or not rows:
                raise ValueError('%s:%d: grid needs cols= and rows=' % (path, r['line']))
            if (cw, ch) == (0, 0):
                cw, ch = sum(cols), sum(rows)
            elif (cw, ch) != (sum(cols), sum(rows)):
                raise ValueError('%s:%d: grid w h must be 0 0 or the sums %d %d'
                                 % (path, r['line'], sum(cols), sum(rows)))
            data = u8s(cols, 'cols') + u8s(rows, 'rows') + b'\0'
        nav = [ref(r, k) for k in ('up', 'down', 'left', 'right')]
        out += head(r, wx + x, wy + y, cw, ch, *nav) + data
    for r in recs:
        if r['opt']:
            raise ValueError('%s:%d: unknown keys %s' % (path, r['line'], ', '.join(r['opt'])))
    dest = os.path.join(ROOT, 'res', 'raw', 'u%d.ui' % wnd)
    with open(dest, 'wb') as f:
        f.write(out)
    return dest


def main(args):
    paths = args or sorted(glob.glob(os.path.join(ROOT, 'tools', 'ui', 'u*.txt')))
    for p in paths:
        print(os.path.relpath(build(p), ROOT))


if __name__ == '__main__':
    main(sys.argv[1:])
