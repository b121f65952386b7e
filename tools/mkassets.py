#!/usr/bin/env python3
"""Writes src/main/assets: the tables, the world, sin.dat, shaders, font and placeholder art.
Layouts follow the code that reads them (CData, CItem, CSkill, CQuest, CEnemy, CMap, CBattle)."""
import math, os, shutil, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')

def put(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(bytes(data))

def text(s, n):
    b = s.encode('shift_jis')
    assert len(b) <= n, s
    return b + bytes(n - len(b))

def u16(v):
    return [v >> 8 & 255, v & 255]

# ---- cfg.sys -------------------------------------------------------------------------------
def cfg():
    head = [0x52, 0x50, 0x4e, 0x01, 1, 11, 28, 3, 10, 8, 8, 0, 0, 0, 0, 0]
    body = bytearray(head)
    for s in ['Poison', 'Blind', 'Forget', 'Paralysis', 'Down']:
        body += text(s, 16)
    for s in ['Weapon', 'Armour', 'Charm']:
        body += text(s, 16)
    mates = bytearray(32); mates[0] = 0x07
    body += mates + bytes(32) + bytes(64) + bytes(64) + bytes(64)
    for i in range(32):
        body += text('System %d' % i, 64)
    check = sum(body) % 101
    body += bytes(15) + bytes([check])
    assert len(body) == 2464
    put('cfg.sys', body)

# ---- player.sys ----------------------------------------------------------------------------
# name, equip, chr, lv, base (HP MP AP DP SP LP), growth (HP MP AP DP SP LP), {skill: learn level}
PLAYERS = [
    ('Hero', (5, 7, 0), 0, 1, (40, 10, 10, 5, 8, 5), (8, 2, 2, 1, 1, 1), {2: 100, 7: 2}),
    ('Mage', (6, 8, 9), 1, 1, (30, 30, 6, 3, 7, 8), (5, 4, 1, 1, 1, 2), {3: 100, 2: 100}),
    ('Fighter', (5, 7, 0), 2, 1, (50, 6, 12, 6, 6, 3), (10, 1, 3, 2, 1, 1), {7: 3}),
]

def player():
    body = bytearray()
    for i in range(256):
        rec = bytearray(320)
        if i < len(PLAYERS):
            name, eq, chr_, lv, base, grow, skills = PLAYERS[i]
            r = bytearray(text(name, 16)) + bytes(eq) + bytes([chr_, lv])
            r += bytes(u16(base[0]) + u16(base[1]) + list(base[2:]))
            r += bytes(u16(grow[0]) + u16(grow[1]) + list(grow[2:]))
            learn = bytearray(256)
            for k, v in skills.items():
                learn[k] = v
            rec = r + learn + bytes(27)
        body += rec
    # party, 5 bytes, gold, map, x, y, map BGM, then ship and aero (no, x, y, BGM)
    body += bytes([0, 1, 2]) + bytes(5) + struct.pack('>I', 200) + bytes([0, 10, 6, 1])
    body += bytes([0, 0, 0, 0, 0, 0, 0, 0])
    put('player.sys', body)

# ---- item.sys ------------------------------------------------------------------------------
# name, explanation, target, type, price, HP, MP, AP, DP, SP, LP
ITEMS = [
    ('', '', 0, 6, 0, 0, 0, 0, 0, 0, 0),
    ('Herb', 'Restores 30 HP.', 0, 0, 10, 30, 0, 0, 0, 0, 0),
    ('Magic Water', 'Restores 20 MP.', 0, 0, 30, 0, 20, 0, 0, 0, 0),
    ('Bomb', 'Hurts every enemy.', 1, 8, 40, 0, 0, 0, 0, 0, 30),
    ('Old Key', 'A key from the town.', 0, 6, 0, 0, 0, 0, 0, 0, 0),
    ('Sword', 'A plain sword.', 0, 24, 100, 0, 0, 6, 0, 0, 0),
    ('Staff', 'A wooden staff.', 0, 24, 60, 0, 0, 3, 0, 0, 4),
    ('Leather', 'Light armour.', 0, 25, 80, 0, 0, 0, 4, 0, 0),
    ('Robe', 'A cloth robe.', 0, 25, 50, 0, 0, 0, 2, 0, 3),
    ('Charm', 'Brings luck.', 0, 26, 120, 0, 0, 0, 0, 2, 2),
]

def item():
    body = bytearray()
    for i in range(128):
        if i < len(ITEMS):
            name, exp, tgt, typ, price, hp, mp, ap, dp, sp, lp = ITEMS[i]
            r = bytearray(text(name, 16) + text(exp, 48)) + bytes([tgt, typ, i])
            r += bytes(8) + bytes([0]) + bytes(u16(price) + u16(hp) + u16(mp) + [ap, dp, sp, lp])
            r += bytes([0xff] * 32) + bytes([0]) + bytes(8) + bytes(8) + bytes(9)
        else:
            r = bytearray(text('', 64)) + bytes([0, 6]) + bytes(78)
        assert len(r) == 144
        body += r
    put('item.sys', body)

# ---- skill.sys -----------------------------------------------------------------------------
# name, explanation, target, type, MP cost, HP, AP, LP
SKILLS = [
    ('', '', 0, 6, 0, 0, 0, 0),
    ('Attack', 'Strikes one enemy.', 0, 7, 0, 0, 0, 0),
    ('Heal', 'Restores 30 HP to one.', 0, 0, 4, 30, 0, 0),
    ('Fire', 'Burns one enemy.', 0, 8, 5, 0, 0, 30),
    ('Defend', 'Halves damage taken.', 0, 6, 0, 0, 0, 0),
    ('Escape', 'Runs from battle.', 0, 6, 0, 0, 0, 0),
    ('Heal All', 'Restores 25 HP to all.', 1, 0, 8, 25, 0, 0),
    ('Power', 'A heavy blow.', 0, 7, 3, 0, 15, 0),
]

def skill():
    body = bytearray()
    for i in range(256):
        if i < len(SKILLS):
            name, exp, tgt, typ, cmp, hp, ap, lp = SKILLS[i]
            r = bytearray(text(name, 16) + text(exp, 48)) + bytes([tgt, typ, i, 0, 0, cmp])
            r += bytes(u16(hp) + u16(0) + [ap, 0, 0, lp, 0]) + bytes(16) + bytes(1)
        else:
            r = bytearray(text('', 64)) + bytes([0, 6]) + bytes(30)
        assert len(r) == 96
        body += r
    put('skill.sys', body)

# ---- quest.sys -----------------------------------------------------------------------------
def quest():
    body = bytearray()
    for i in range(256):
        name, exp = ('Wanted: Ogre', 'Beat the ogre that roams the field.') if i == 6 else ('', '')
        body += text(name, 32) + text(exp, 224)
    put('quest.sys', body)

# ---- enemy.sys -----------------------------------------------------------------------------
# name, chr, lv, HP, MP, AP, DP, SP, LP, gold, exp, item1, item2, drop %
ENEMIES = [
    ('Slime', 0, 1, 20, 5, 3, 2, 5, 3, 10, 50, 1, 2, 30),
    ('Bat', 1, 2, 30, 5, 4, 3, 9, 3, 15, 60, 1, 2, 30),
    ('Ogre', 64, 5, 200, 10, 8, 6, 6, 5, 200, 99, 4, 4, 100),
]

def enemy():
    body = bytearray()
    for i in range(128):
        r = bytearray(128)
        if i < len(ENEMIES):
            name, chr_, lv, hp, mp, ap, dp, sp, lp, gold, exp, i1, i2, drop = ENEMIES[i]
            cmd = bytearray(32); cmd[0] = 0x02       # skill 1 (attack)
            r = bytearray(text(name, 16)) + bytes([chr_, lv] + u16(hp) + u16(mp) + [ap, dp, sp, lp, 0])
            r += bytes([32] * 8) + bytes([0]) + bytes(u16(gold) + [exp, i1, i2, 0, drop])
            r += bytes(8) + cmd + bytes([1]) + bytes(44)
        assert len(r) == 128
        body += r
    put('enemy.sys', body)

# ---- world ---------------------------------------------------------------------------------
WALL, FLOOR, GRASS, ROAD = 0x60, 0x01, 0x02, 0x03

def walled(w, h, ground, exit_x, exit_y):
    t = [[ground] * w for _ in range(h)]
    for x in range(w):
        t[0][x] = t[h - 1][x] = WALL
    for y in range(h):
        t[y][0] = t[y][w - 1] = WALL
    t[exit_y][exit_x] = ROAD
    return w, h, t

def mapfile(w, h, t, encount, patterns):
    d = bytearray(18748)
    d[1] = 1 if encount else 0
    d[2] = 1
    d[5], d[6] = w - 1, h - 1
    d[0x0e] = 0
    for r in range(64):
        for p in patterns:
            d[0x13c + r * 32 + p // 8] |= 1 << (p % 8)
    for y in range(h):
        for x in range(w):
            d[0x93c + y * w + x] = t[y][x]
    return d

def msg(*lines):
    assert len(lines) <= 3
    return b'\x5f'.join(s.encode('ascii') for s in lines) + b'\x00'

def cmd(op, *args):
    return bytes([0x60, ord(op)] + list(args))

# (x, y, pics, psws, dirs, execs, sw, script); pages 2-4 repeat page 1 unless given
def event(x, y, pics, psws, execs, sw, script, dirs=(0, 0, 0, 0)):
    pics = (list(pics) + [pics[-1]] * 4)[:4]
    psws = (list(psws) + [0] * 4)[:4]
    execs = (list(execs) + [execs[-1]] * 4)[:4]
    head = bytes([x, y] + pics + psws + list(dirs) + [0] * 4 + [0] * 4 + execs + [sw, 0, 255, 255, 0, 0])
    assert len(head) == 32 and script.count(0xff) == 1 and script[-1] == 0xff
    return head + script

def evtfile(events):
    d = bytearray(32768)
    body = b''.join(events) + b'\xff'
    assert len(body) <= 4096
    d[:len(body)] = body
    d[32767] = sum(d[:4096]) % 79
    return d

def world():
    town, field = walled(20, 12, FLOOR, 19, 6), walled(32, 32, GRASS, 0, 8)
    w, h, t = town
    put('0.map', mapfile(w, h, t, False, []))
    put('0.evt', evtfile([
        # auto event on the start tile: shows the leader, starts BGM 1, hides itself (switch 1)
        event(10, 6, [0], [0], [2], 1,
              cmd('Y', 1) + cmd('A', 0, 1) + msg('Welcome to the town.', 'Talk with A, menu with B.')
              + cmd('V', 0, 1, 1) + b'\xff'),
        # elder: quest 6 to 1, yes/no; yes heals the party
        event(10, 3, [5], [0], [0], 0,
              msg('I am the elder.', 'An ogre roams the field to the east.') + cmd('D', 0, 6, 1)
              + msg('Shall I heal you?') + cmd('H', 1)
              + cmd('d', 0) + msg('You are healed.') + cmd('z')
              + cmd('h', 1) + msg('Farewell.') + b'\xff'),
        # shopkeeper: the shop, then the closing message
        event(15, 3, [6], [0], [0], 0,
              msg('Welcome to my shop!') + cmd('E', 1, 2, 3, 5, 6, 7, 8, 9)
              + msg('Come again.') + b'\xff'),
        # chest: herbs and gold once (switch 2 turns it to its open picture), then empty
        event(4, 8, [7, 8], [2, 0], [0], 0,
              cmd('J', 1, 0, 2, 0) + cmd('C', 1, 0, 2, 1) + cmd('C', 0, 0, 0, 100)
              + cmd('V', 0, 2, 1) + msg('Found 2 Herbs and 100 gold.') + cmd('z')
              + cmd('j', 1) + msg('The chest is empty.') + b'\xff'),
        # sage: teaches the hero Heal All from level 2
        event(4, 3, [9], [0], [0], 0,
              cmd('J', 1, 6, 0, 2) + cmd('l', 0, 6) + msg('I taught you Heal All.') + cmd('z')
              + cmd('j', 1) + msg('Come back at level 2.') + b'\xff'),
        # exit to the field
        event(19, 6, [0], [0], [1], 0, cmd('K', 1, 1, 8, 3, 0) + b'\xff'),
    ]))
    w, h, t = field
    put('1.map', mapfile(w, h, t, True, [0, 1]))
    put('1.evt', evtfile([
        event(0, 8, [0], [0], [1], 0, cmd('K', 0, 18, 6, 2, 0) + b'\xff'),
        # the wanted monster: yes starts battle pattern 32
        event(16, 16, [10], [0], [0], 0,
              msg('Grr... You want a fight?') + cmd('H', 1) + cmd('F', 32, 0) + cmd('z')
              + cmd('h', 1) + msg('Then leave me be.') + b'\xff'),
    ]))
    # escape (0 allowed), BGM, background (255 map's), format, wanted quest, 3 pad, slots 4-7
    put('0.ept', [0, 0, 255, 0, 255, 0, 0, 0, 0, 0, 255, 255])
    put('1.ept', [0, 0, 255, 0, 255, 0, 0, 0, 1, 0, 255, 255])
    put('32.ept', [1, 2, 255, 0, 6, 0, 0, 0, 255, 2, 255, 255])
    return {0: town, 1: field}

# ---- sin.dat, shaders, font ----------------------------------------------------------------
def misc():
    put('sin.dat', b''.join(struct.pack('>H', round(32768 * math.sin(i * math.pi / 8192))) for i in range(4096)))
    with open(os.path.join(OUT, '0.vsc'), 'w') as f:
        f.write('attribute vec4 i_vPos;\nattribute vec2 i_vUV;\nuniform mat4 i_mP;\nuniform mat4 i_mV;\n'
                'uniform mat4 i_mW;\nuniform mat4 i_mT;\nvarying vec2 v_vUV;\nvoid main() {\n'
                '\tgl_Position = i_mP * i_mV * i_mW * i_vPos;\n'
                '\tv_vUV = (i_mT * vec4(i_vUV, 0.0, 1.0)).xy;\n}\n')
    with open(os.path.join(OUT, '0.fsc'), 'w') as f:
        f.write('precision mediump float;\nuniform sampler2D i_tTex0;\nuniform float i_fAlpha;\n'
                'varying vec2 v_vUV;\nvoid main() {\n\tvec4 c = texture2D(i_tTex0, v_vUV);\n'
                '\tgl_FragColor = vec4(c.rgb, c.a * i_fAlpha);\n}\n')
    shutil.copyfile('/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf', os.path.join(OUT, 'mplus1mmk.ttf'))

# ---- placeholder art: solid colours, cells that must tell apart in their own colour ---------
GLYPHS = {  # 5x7 letters for the button words
    'O': '01110100011000110001100011000101110', 'K': '10001100101010011000101001001010001',
    'B': '11110100011000111110100011000111110', 'A': '01110100011000111111100011000110001',
    'C': '01110100011000010000100001000101110', 'M': '10001110111010110001100011000110001',
    'E': '11111100001000011110100001000011111', 'N': '10001110011010110011100011000110001',
    'U': '10001100011000110001100011000101110', 'S': '01111100001000001110000010000111110',
    'V': '10001100011000110001100010101000100', 'T': '11111001000010000100001000010000100',
}

def png(name, w, h, base, cells=(), size=None):
    rows = [bytearray(base * w) for _ in range(h)]
    for x, y, cw, ch, col in cells:
        for yy in range(y, min(y + ch, h)):
            rows[yy][x * 3:(x + cw) * 3] = bytes(col) * cw
    raw = b''.join(b'\x00' + bytes(r) for r in rows)
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    head = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
    body = chunk(b'IDAT', zlib.compress(raw, 9))
    pad = b''
    if size is not None:
        room = size - len(head) - len(body) - 12 - 12
        assert room >= 0, name
        pad = chunk(b'paDd', bytes(room))
    data = head + body + pad + chunk(b'IEND', b'')
    assert size is None or len(data) == size
    put(name, data)

def word(x, y, s, col, scale=3):
    cells = []
    for n, ch in enumerate(s):
        bits = GLYPHS[ch]
        for i, b in enumerate(bits):
            if b == '1':
                cells.append((x + n * 6 * scale + (i % 5) * scale, y + (i // 5) * scale, scale, scale, col))
    return cells

def art(maps):
    png('font.png', 2048, 2048, (24, 24, 48),
        [(960, 72, 32, 32, (255, 230, 0)), (648, 80, 16, 16, (0, 0, 0))], size=194611)
    ui = []
    words = {5: 'OK', 6: 'BACK', 7: 'OK', 8: 'MENU', 9: 'SAVE', 10: 'AUTO'}
    for i in range(4):
        ui.append((256 + i * 64, 0, 64, 64, (240, 140, 20)))
    for row in (64, 160):
        ui.append((0, row + 192, 480, 96, (240, 140, 20)))
    for c, s in words.items():
        u, v = (c - 4) % 5 * 96, 64 if c < 9 else 160
        for dv in (0, 192):
            ui += word(u + 48 - len(s) * 9 + 2, v + dv + 38, s, (255, 255, 255))
    png('ui.png', 1024, 512, (60, 70, 110), ui, size=46020)
    colours = {'chr.png': (1024, 1024, (200, 60, 60)), 'schr.png': (2048, 2048, (200, 120, 160)),
               'name.png': (2048, 2048, (40, 40, 40)), 'item.png': (2048, 2048, (50, 60, 40)),
               'skill.png': (2048, 2048, (40, 50, 70)), 'quest.png': (2048, 2048, (70, 50, 40)),
               'effect.png': (1024, 1024, (250, 250, 180)), 'still.png': (2048, 1024, (90, 60, 120)),
               'btlmap.png': (2048, 1024, (30, 90, 60)), 'enemy0.png': (2048, 2048, (150, 40, 150)),
               'enemy1.png': (2048, 2048, (120, 30, 30))}
    for name, (w, h, col) in colours.items():
        png(name, w, h, col)
    tile = {WALL: (110, 90, 70), FLOOR: (190, 170, 120), GRASS: (60, 150, 60), ROAD: (220, 200, 100)}
    mini = []
    for no, (w, h, t) in maps.items():
        cells = [(x * 32, y * 32, 32, 32, tile[t[y][x]]) for y in range(h) for x in range(w) if t[y][x] != t[1][1]]
        png('map%d.png' % no, w * 32, h * 32, tile[t[1][1]], cells)
        mini += [((no % 8) * 128 + x, (no // 8) * 128 + y, 1, 1, tile[t[y][x]]) for y in range(h) for x in range(w)]
    png('minimap.png', 1024, 1024, (0, 0, 0), mini)

if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    cfg(); player(); item(); skill(); quest(); enemy(); misc()
    art(world())
