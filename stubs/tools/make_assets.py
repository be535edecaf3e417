#!/usr/bin/python3
"""Placeholder asset generator (stand-in art, not the product's art).

Writes every file the app loads under src/main/assets/: the five TextureAtlas files with their PNG pages
(plain solid rectangles, a word drawn on those that need one), the 91 Spine 3.5 skeleton JSONs (a root bone,
one slot with one region attachment of the paired atlas, one short animation), the 25 sounds and 8 music
files (short plain tones / silence), font/PanelsFont.ttf (a copy of Debian's IPAGothic) and image/avatar.arb.
Needs python3-pil (apt: python3-pil), sox with ogg support, and fonts-ipafont-gothic.
Run: /usr/bin/python3 stubs/tools/make_assets.py [assets-dir]   (default: src/main/assets beside this tree)
Colours: cards by month with a kind band (光 light, 種 animal, 短 ribbon, カス chaff); buttons: a normal colour
and a darker pressed one; toggles: green "ON" / grey "OFF"; digits and labels sit on their own box.
"""
import io, json, math, os, shutil, struct, subprocess, sys, wave, zipfile
from PIL import Image, ImageDraw, ImageFont

ROOT = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else
                       os.path.join(os.path.dirname(__file__), '..', '..', 'src', 'main', 'assets'))
FONTS = ['/usr/share/fonts/opentype/ipafont-gothic/ipag.ttf', '/usr/share/fonts/truetype/fonts-japanese-gothic.ttf']
FONT = next(f for f in FONTS if os.path.exists(f))
_fonts = {}


def font(size):
    if size not in _fonts:
        _fonts[size] = ImageFont.truetype(FONT, size)
    return _fonts[size]


def rgb(h, a=255):
    h = h.lstrip('#')
    return (int(h[0:2], 16), int(h[2:4], 16), int(h[4:6], 16), a)


def dark(c, f=0.55):
    return tuple(int(v * f) for v in c[:3]) + (c[3],)


BLACK, WHITE = rgb('000000'), rgb('ffffff')
LIGHT, DARKBOX = rgb('f5f5f0'), rgb('263238')
PANEL, EDGE = rgb('f3ead7'), rgb('5d4037')
BLUE, GREEN, GREY, ORANGE, RED = rgb('1e88e5'), rgb('2e7d32'), rgb('9e9e9e'), rgb('ef6c00'), rgb('c62828')


def fg_for(c):
    return BLACK if (0.299 * c[0] + 0.587 * c[1] + 0.114 * c[2]) > 140 else WHITE


def text_into(d, box, text, fg, maxsize=None):
    """Centre text in box (x0,y0,x1,y1): one line at the largest size that fits (down to 14px or half the box
    height), else wrapped by character at the largest size that fits."""
    x0, y0, x1, y1 = box
    w, h = x1 - x0, y1 - y0
    top_size = min(maxsize or 48, max(6, int(h * 0.72)))
    floor = min(14, max(6, h // 2))

    def layout(size, wrap):
        f, lines, cur = font(size), [], ''
        for ch in text:
            if wrap and f.getlength(cur + ch) > w - 6 and cur:
                lines.append(cur)
                cur = ch
            else:
                cur += ch
        lines.append(cur)
        lh = int(size * 1.2)
        ok = len(lines) * lh <= h - 2 + (size // 4 if len(lines) == 1 else 0) and max(f.getlength(x) for x in lines) <= w - 4
        return ok, f, lines, lh

    fits = [(size, False) for size in range(top_size, floor - 1, -1)] + [(size, True) for size in range(top_size, 5, -1)]
    for size, wrap in fits:
        ok, f, lines, lh = layout(size, wrap)
        if ok:
            break
    top = y0 + (h - len(lines) * lh) / 2 + lh / 2
    for i, line in enumerate(lines):
        d.text((x0 + w / 2, top + i * lh), line, font=f, fill=fg, anchor='mm')


def box_image(w, h, fill, text=None, fg=None, border=True, frame=0):
    im = Image.new('RGBA', (w, h), (0, 0, 0, 0) if frame else fill)
    d = ImageDraw.Draw(im)
    if frame:
        d.rectangle([0, 0, w - 1, h - 1], outline=fill, width=frame)
    elif border and w > 6 and h > 6:
        d.rectangle([0, 0, w - 1, h - 1], outline=dark(fill, 0.45), width=2 if min(w, h) > 40 else 1)
    if text:
        text_into(d, (0, 0, w, h), text, fg or fg_for(fill))
    return im


# ---------------------------------------------------------------- atlases
class Atlas:
    def __init__(self, name, width=1024):
        self.name, self.width, self.regions = name, width, []

    def add(self, name, im, index=-1):
        self.regions.append((name, index, im))

    def box(self, name, w, h, fill, text=None, fg=None, index=-1, **kw):
        self.add(name, box_image(w, h, fill, text, fg, **kw), index)

    def seq(self, name, w, h, fill, texts, fg=None, **kw):
        for i, t in enumerate(texts):
            f = fill[i] if isinstance(fill, list) else fill
            self.box(name, w, h, f, t, fg, index=i, **kw)

    def write(self, outdir):
        """Skyline packer (bottom-left, first fit over pages): regions sorted by height, 2px gutters with the edge
        pixels extruded, pages self.width wide and at most 2048 high."""
        pad, maxh = 2, 2048
        order = sorted(range(len(self.regions)), key=lambda i: (-self.regions[i][2].height, -self.regions[i][2].width, i))
        pages, place = [], {}
        for i in order:
            im = self.regions[i][2]
            w, h = im.width + 2 * pad, im.height + 2 * pad
            for p in list(range(len(pages))) + [len(pages)]:
                if p == len(pages):
                    pages.append({'sky': [(0, 0, self.width)], 'used': 0})
                pg, best = pages[p], None
                for x, _, _ in pg['sky']:
                    if x + w > self.width:
                        continue
                    y = max(sy for sx, sy, sw in pg['sky'] if sx < x + w and sx + sw > x)
                    if y + h <= maxh and (best is None or (y, x) < best):
                        best = (y, x)
                if best:
                    y, x = best
                    sky = []
                    for sx, sy, sw in pg['sky']:
                        if sx < x:
                            sky.append((sx, sy, min(sw, x - sx)))
                        if sx + sw > x + w:
                            sky.append((max(sx, x + w), sy, sx + sw - max(sx, x + w)))
                    pg['sky'] = sorted(sky + [(x, y + h, w)])
                    pg['used'] = max(pg['used'], y + h)
                    place[i] = (p, x + pad, y + pad)
                    break
                if not pg['sky'] or p == len(pages) - 1 and pg['used'] == 0:
                    raise SystemExit('region too big: %s' % self.regions[i][0])
        for n in range(1, 10):  # pages left over from an earlier run
            old = os.path.join(outdir, '%s%s.png' % (self.name, '' if n == 1 else n))
            if os.path.exists(old):
                os.remove(old)
        lines = []
        for p, pg in enumerate(pages):
            ph = 1 << max(6, (pg['used'] - 1).bit_length())
            img = Image.new('RGBA', (self.width, ph), (0, 0, 0, 0))
            fname = '%s%s.png' % (self.name, '' if p == 0 else str(p + 1))
            lines += ['', fname, 'size:%d,%d' % (self.width, ph), 'format:RGBA8888', 'filter:Linear,Linear', 'repeat:none']
            for i, (name, index, im) in enumerate(self.regions):
                if place[i][0] != p:
                    continue
                _, x, y = place[i]
                w, h = im.size
                img.paste(im.crop((0, 0, w, 1)).resize((w, pad)), (x, y - pad))
                img.paste(im.crop((0, h - 1, w, h)).resize((w, pad)), (x, y + h))
                img.paste(im, (x, y))
                img.paste(img.crop((x, y - pad, x + 1, y + h + pad)).resize((pad, h + 2 * pad)), (x - pad, y - pad))
                img.paste(img.crop((x + w - 1, y - pad, x + w, y + h + pad)).resize((pad, h + 2 * pad)), (x + w, y - pad))
                lines += [name, 'bounds:%d,%d,%d,%d' % (x, y, w, h)] + (['index:%d' % index] if index >= 0 else [])
            img.save(os.path.join(outdir, fname), optimize=True)
        with open(os.path.join(outdir, self.name + '.atlas'), 'w', encoding='utf-8') as f:
            f.write('\n'.join(lines) + '\n')


MONTH_COLOURS = ['2e7d32', 'ad1457', 'f06292', '7b1fa2', '3949ab', 'e53935',
                 '8d6e63', 'fbc02d', 'ff9800', 'bf360c', '546e7a', '00897b']
# kind per card id 0..47 (GameDefine.FUDA_TYPE order): K light, A animal, R ribbon, C chaff; ribbon colour r/b/p
KINDS = ('KRCC ARCC KRCC ARCC ARCC ARCC ARCC KACC ARCC ARCC KARC KCCC').replace(' ', '')
RIBBON = {1: ('赤短', 'd50000'), 5: ('赤短', 'd50000'), 9: ('赤短', 'd50000'), 21: ('青短', '1a3ccf'),
          33: ('青短', '1a3ccf'), 37: ('青短', '1a3ccf')}
KIND_BAND = {'K': ('光', 'ffd600'), 'A': ('種', '4e342e'), 'C': ('カス', 'e0e0e0')}


def card(cid):
    m = cid // 4
    im = Image.new('RGBA', (96, 157), rgb(MONTH_COLOURS[m]))
    d = ImageDraw.Draw(im)
    d.rectangle([0, 0, 95, 156], outline=BLACK, width=2)
    d.rectangle([8, 8, 87, 44], fill=WHITE, outline=BLACK)
    text_into(d, (8, 8, 88, 45), '%d月' % (m + 1), BLACK)
    k = KINDS[cid]
    label, col = RIBBON.get(cid, ('短', 'e53935')) if k == 'R' else KIND_BAND[k]
    if k == 'R':
        d.rectangle([34, 50, 61, 108], fill=rgb(col), outline=WHITE)
    d.rectangle([6, 114, 89, 150], fill=rgb(col), outline=BLACK)
    text_into(d, (6, 114, 90, 151), label, fg_for(rgb(col)))
    return im


def fuda_atlas():
    a = Atlas('fuda')
    back = Image.new('RGBA', (96, 157), rgb('5d1a1a'))
    ImageDraw.Draw(back).rectangle([0, 0, 95, 156], outline=BLACK, width=2)
    ImageDraw.Draw(back).rectangle([12, 12, 83, 144], outline=rgb('a1887f'), width=2)
    a.add('fuda00', back)
    for cid in range(48):
        a.add('fuda%02d' % (cid + 1), card(cid))
    a.box('fuda_rect', 192, 314, rgb('ffee58'), frame=10)
    return a


YAKU = ['五光', '四光', '雨四光', '三光', '猪鹿蝶', '赤短', '青短', '花見で一杯', '月見で一杯', 'タネ', 'タン', 'カス']
DIG = [str(i) for i in range(10)]


def ingame_atlas():
    a = Atlas('ingame', 2048)
    for i, c in enumerate(['2f5d3a', '3b3f6b', '5b3a5f', '6b3030', '22506b', '4a5a2a']):
        a.box('bg%02d' % (i + 1), 424, 576, rgb(c), border=False)
    a.box('rsbg01', 848, 1152, rgb('d9c9a3'), border=False)
    for n, t, c in [('koikoi', 'こいこい', ORANGE), ('shobu', '勝負', RED)]:
        a.box(n + '_on', 240, 96, c, t)
        a.box(n + '_off', 240, 96, dark(c), t)
    a.box('fieldview_on', 200, 64, rgb('00897b'), '場を見る')
    a.box('fieldview_off', 200, 64, dark(rgb('00897b')), '場を見る')
    rc, cc = rgb('1565c0'), RED
    a.box('reach_ten', 28, 28, rc, '点')
    a.box('comp_ten', 28, 28, cc, '点')
    a.seq('game_num_b', 28, 40, LIGHT, DIG)
    a.seq('game_num_w', 28, 40, DARKBOX, DIG)
    a.seq('start_num', 40, 56, LIGHT, DIG + ['月'])
    a.seq('game_word_b', 36, 40, LIGHT, ['親', '', '点', '', '－'])
    a.seq('game_word_w', 36, 40, DARKBOX, ['親', '', '点', '', '－'])
    a.seq('result', 240, 44, PANEL, ['', '', '', '相手の役'])
    a.seq('result_b', 160, 44, LIGHT, ['', '今回', '合計'])
    a.seq('result_w', 160, 44, DARKBOX, ['', '今回', '合計'])
    a.seq('reach', 160, 32, rc, [y + 'リーチ' for y in YAKU])
    a.seq('comp', 160, 32, cc, YAKU)
    a.seq('result_yaku', 240, 56, rgb('ffd54f'), ['なし'] + YAKU + ['手四', 'くっつき'])
    a.box('ef_bg', 200, 130, rgb('fff8e1'))
    a.seq('reach_num', 18, 26, rc, DIG)
    a.seq('comp_num', 18, 26, cc, DIG)
    a.box('efa01bg', 848, 232, rgb('f8d7e3'), border=False)
    a.box('name_waku01', 168, 38, PANEL)
    a.box('ava_waku01', 168, 148, rgb('bbdefb'))
    a.box('au', 32, 32, GREY, 'au')
    a.box('docomo', 48, 32, GREY, 'docomo')
    a.seq('rank', 200, 56, [rgb('%02x%02x%02x' % (90 + 10 * i, 60 + 8 * i, 150 - 6 * i)) for i in range(16)],
          ['称号%d' % (15 - i) for i in range(16)])
    coin = box_image(200, 40, PANEL)
    text_into(ImageDraw.Draw(coin), (4, 0, 76, 40), '金券', BLACK)
    a.add('coin_syojisuu', coin)
    gold = rgb('ffca28')
    a.box('ranking_gp_logo', 56, 30, gold, 'GP')
    a.seq('ranking_gp', 20, 30, rgb('fff3c4'), DIG)
    a.box('ranking_gp_plus', 20, 30, rgb('fff3c4'), '+')
    a.seq('next', 120, 56, [BLUE, dark(BLUE)], ['閉じる', '閉じる'])
    a.box('shop_back', 580, 860, PANEL)
    a.box('topic_shop', 366, 54, EDGE, 'ショップ')
    for n, c in [('coin_icon', 'ffe082'), ('coin_icon2', 'ffca28'), ('coin_icon3', 'ffb300'), ('coin_icon4', 'ff8f00')]:
        a.box(n, 100, 100, rgb(c), '券')
    a.box('buy_button', 176, 40, GREEN, '購入')
    a.box('shop_separate', 386, 2, EDGE, border=False)
    a.box('coin_icon_game', 96, 96, gold, '金券')
    a.seq('rank_number01', 32, 44, LIGHT, DIG)
    a.seq('rate_number', 24, 36, LIGHT, DIG)
    a.seq('rank_number02_up', 24, 32, rgb('c8e6c9'), DIG, fg=rgb('1b5e20'))
    a.seq('rank_number02_down', 24, 32, rgb('ffcdd2'), DIG, fg=rgb('b71c1c'))
    a.seq('ranking_numbar02', 22, 32, rgb('ffe0b2'), DIG)
    a.seq('ranking_numbar01', 22, 32, LIGHT, DIG)
    a.seq('ava', 64, 64, [rgb(c) for c in ['ef9a9a', 'f48fb1', 'ce93d8', '9fa8da', '90caf9', '80deea',
                                            'a5d6a7', 'e6ee9c', 'ffe082', 'bcaaa4']], [''] * 10)
    a.box('rankings_hidden', 32, 32, WHITE)
    a.box('name_back', 300, 44, PANEL)
    for n, w, h, t in [('rate_txt', 120, 36, 'レート'), ('rate_pt', 44, 36, 'pt'), ('rank_title', 160, 40, '総合順位'),
                       ('rank_txt_kurai', 36, 40, '位'), ('ranking_txt01', 30, 32, '位'), ('ranking_txt02', 30, 32, '位'),
                       ('ranking_title', 400, 60, '称号変更')]:
        a.box(n, w, h, LIGHT, t)
    for n, t, c in [('rank_txt_up', 'ランクアップ', GREEN), ('rank_txt_down', 'ランクダウン', RED),
                    ('point_txt01', 'ポイントアップ', GREEN), ('point_txt02', 'ポイントダウン', RED)]:
        a.box(n, 180, 40, c, t)
    a.box('ranking_back_me', 240, 80, rgb('ffe0b2'))
    a.box('ranking_back_user', 240, 80, rgb('e0e0e0'))
    return a


def onoff(a, name, w, h, words, idx=True):
    for state, fill in [('on', GREEN), ('off', GREY)]:
        texts = ['%s %s' % (t, state.upper()) for t in words]
        if idx:
            a.seq('%s_%s' % (name, state), w, h, fill, texts)
        else:
            a.box('%s_%s' % (name, state), w, h, fill, texts[0])


def inmenu_atlas():
    a = Atlas('inmenu', 2048)
    a.box('cloud01', 200, 80, rgb('eceff1'), border=False)
    a.box('cloud02', 160, 64, rgb('cfd8dc'), border=False)
    a.box('menu_on', 96, 180, rgb('1976d2'))
    a.box('menu_off', 96, 180, rgb('0d3c73'))
    a.seq('menu', 88, 36, WHITE, ['対戦', '練習', '成績', 'アバター', '勝ち抜き'])
    a.box('lock01', 48, 48, rgb('424242'), '鍵')
    a.box('wipe07', 220, 180, PANEL)
    a.seq('setting_count', 24, 36, LIGHT, DIG)
    a.seq('bdg', 120, 48, [ORANGE, dark(ORANGE)], ['対局中', '対局中'])
    a.box('up_csr_on', 56, 44, BLUE, '▲')
    a.box('up_csr_off', 56, 44, GREY, '▲')
    a.box('down_csr_on', 56, 44, BLUE, '▼')
    a.box('down_csr_off', 56, 44, GREY, '▼')
    a.box('hint01', 400, 200, rgb('fffde7'))
    a.box('hint02', 40, 28, rgb('fffde7'), border=False)
    a.box('title', 560, 420, PANEL)
    a.box('dia01', 440, 180, WHITE, '前回の続きから遊びますか？')
    a.box('dia02', 440, 180, WHITE, '設定を変えると中断したデータは消えます。よろしいですか？')
    a.box('dia_yes', 160, 64, GREEN, 'はい')
    a.box('dia_no', 160, 64, rgb('8d6e63'), 'いいえ')
    a.seq('back_button', 96, 64, [BLUE, dark(BLUE)], ['戻る', '戻る'])
    a.seq('start_button', 280, 80, [ORANGE, dark(ORANGE)], ['スタート', 'スタート'])
    onoff(a, 'setting_rule', 160, 50, ['月見', '花見', 'くっつき', '手四', '倍付け', '三光縛り', 'セブンアップ'])
    a.seq('setting_cpu', 150, 50, [GREEN, BLUE, ORANGE, RED], ['かんたん', 'ふつう', 'むずかしい', '激むず'])
    onoff(a, 'setting_normal', 150, 50, ['BGM', 'SE', '振動'])
    a.box('setting_battle_conf', 120, 50, BLUE, '月数')
    onoff(a, 'setting_mode', 120, 50, ['点数戦'], False)
    onoff(a, 'setting_guid', 150, 50, ['ガイド'], False)
    a.box('bnr01', 600, 120, rgb('fff3e0'))
    a.seq('hint_button', 80, 80, [rgb('6a1b9a'), dark(rgb('6a1b9a'))], ['遊び方', '遊び方'])
    a.box('online01', 560, 220, PANEL)
    for n, t in [('regist', '登録'), ('login', 'ログイン'), ('ava', 'アバター'), ('prof', 'プロフ'), ('pla', '遊び方'),
                 ('app', 'アプリ'), ('sit', 'サイト'), ('opt', '設定'), ('shop', 'ショップ')]:
        a.box('menu_icon_' + n, 100, 64, LIGHT, t)
    a.box('word_takeover', 100, 64, LIGHT, '引継ぎ')
    a.box('word_prize', 100, 64, LIGHT, '賞品')
    a.box('menu_button00', 160, 112, rgb('37474f'))
    a.box('menu_button01', 160, 112, rgb('18232a'))
    a.box('menu_button00_large', 128, 112, rgb('37474f'))
    a.box('menu_button01_large', 128, 112, rgb('18232a'))
    for n, c in [('today', 'fff59d'), ('day01', 'ffcc80'), ('day02', 'b3e5fc'), ('reward', 'f8bbd0')]:
        a.seq(n, 32, 48, rgb(c), DIG)
    a.box('premium_bonus_base_a', 560, 600, rgb('fce4ec'))
    a.box('premium_bonus_base_b', 560, 600, rgb('fff8e1'))
    # regions of the menu skeletons
    a.box('sp_white', 16, 16, WHITE, border=False)
    a.box('sp_title', 480, 160, rgb('8e0000'), 'TITLE')
    a.box('sp_tap', 220, 64, WHITE, 'TAP')
    a.box('sp_finger', 48, 48, rgb('ffcc80'))
    for n, t, c in [('win', '勝利', 'c62828'), ('lose', '敗北', '37474f'), ('draw', '引き分け', '6d4c41')]:
        a.box('sp_game_' + n, 400, 140, rgb(c), t)
    for n, t, c in [('win', '勝ち', 'e53935'), ('lose', '負け', '546e7a'), ('draw', '引き分け', '8d6e63')]:
        a.box('sp_round_' + n, 320, 120, rgb(c), t)
    a.box('sp_connect', 96, 40, rgb('0277bd'), '通信中')
    a.box('sp_match', 440, 80, rgb('0277bd'), '対戦相手を探しています')
    a.box('sp_error', 360, 100, RED, '通信エラー')
    a.box('sp_wait', 280, 64, rgb('455a64'), '相手の番です')
    return a


LETTERS = {'a00': '花見で一杯', 'b00': '五光', 'c00': '四光', 'd00': '雨四光', 'e00': '三光', 'f00': '赤短', 'g00': '青短',
           'h00': 'タネ', 'i00': '月見で一杯', 'j00': 'カス', 'k00': 'タン', 'l00': '手四', 'm00': 'くっつき', 'n00': '猪鹿蝶'}


def effect_a00_atlas():
    a = Atlas('hanafuda_effect_a00')
    a.box('ef_white', 16, 16, WHITE, border=False)
    for k, t in LETTERS.items():
        a.box('ef_letter_' + k, 420, 120, rgb('7f0000'), t, rgb('ffd54f'))
    for n in range(1, 18):
        a.box('ef_score%d' % n, 200, 100, rgb('1a237e'), '%d点' % n)
    a.box('ef_koikoi', 360, 120, ORANGE, 'こいこい')
    a.box('ef_syoubu', 360, 120, RED, '勝負')
    a.box('ef_swv', 120, 120, rgb('ffeb3b'), '!')
    return a


def effect_a01_atlas():
    a = Atlas('hanafuda_effect_a01')
    a.box('ef_white', 16, 16, WHITE, border=False)
    a.box('ef_petal', 24, 24, rgb('f48fb1'), border=False)
    return a


# ---------------------------------------------------------------- spine
def r3(v):
    return round(v, 3)


def skeleton(region, w, h, dur, mode='pulse', anim='animation', x=0, y=0, colour='ffffff', alpha=1.0,
             extra_bones=None, move=None, scale=None):
    """One root bone, bone 'main' holding slot 'main' with one region attachment; one animation of length dur.
    mode: pulse (alpha 0-a-a-0), in (0-a), blink (0-a-0), steady (a), button (menu button intro)."""
    a = '%02x' % int(round(alpha * 255))
    keys = {'pulse': [(0, 0), (.25, 1), (.75, 1), (1, 0)], 'in': [(0, 0), (1, 1)], 'blink': [(0, 0), (.5, 1), (1, 0)],
            'steady': [(0, 1), (1, 1)], 'button': [(0, 0), (1, 1)]}[mode]
    col = lambda k: colour + '%02x' % int(round(k * alpha * 255))
    bones = [{'name': 'root'}, {'name': 'main', 'parent': 'root', 'x': x, 'y': y}]
    tl = {'main': {}}
    if mode == 'button':
        tl['main'] = {'translate': [{'time': 0, 'x': 0, 'y': -60}, {'time': dur, 'x': 0, 'y': 0}],
                      'scale': [{'time': 0, 'x': .6, 'y': .6}, {'time': dur, 'x': 1, 'y': 1}]}
    if move:
        tl['main']['translate'] = [{'time': 0, 'x': 0, 'y': 0}, {'time': dur, 'x': move[0], 'y': move[1]}]
        tl['main']['rotate'] = [{'time': 0, 'angle': 0}, {'time': dur, 'angle': move[2]}]
    if scale:
        tl['main']['scale'] = [{'time': r3(dur * t), 'x': s, 'y': s} for t, s in scale]
    for b in extra_bones or []:
        bones.append({'name': b[0], 'parent': 'root', 'x': r3(b[1]), 'y': r3(b[2])})
        tl[b[0]] = {'scale': [{'time': 0, 'x': 1, 'y': 1}, {'time': r3(dur / 2), 'x': 1.08, 'y': 1.08},
                              {'time': dur, 'x': 1, 'y': 1}]}
    data = {'skeleton': {'spine': '3.5.51', 'width': w, 'height': h},
            'bones': bones,
            'slots': [{'name': 'main', 'bone': 'main', 'color': colour + a, 'attachment': region}],
            'skins': {'default': {'main': {region: {'width': w, 'height': h}}}},
            'animations': {anim: {'slots': {'main': {'color': [{'time': r3(dur * t), 'color': col(k)} for t, k in keys]}},
                                  'bones': {k: v for k, v in tl.items() if v}}}}
    if not data['animations'][anim]['bones']:
        del data['animations'][anim]['bones']
    return data


def spine_specs():
    s = {}
    T = 'title'
    s['hanafuda_title_a01'] = skeleton('sp_title', 480, 160, 1.5, 'pulse', T, y=200)
    s['hanafuda_title_a02'] = skeleton('sp_title', 480, 160, 1.0, 'in', T, y=200)
    s['hanafuda_title_b01'] = skeleton('sp_title', 480, 160, 1.0, 'in', T, y=200)
    s['hanafuda_title_b02'] = skeleton('sp_tap', 220, 64, 1.2, 'blink', T, y=-300)
    s['hanafuda_title_b02a'] = skeleton('sp_finger', 48, 48, 1.2, 'steady', x=150, y=-300, scale=[(0, 1), (.5, 1.3), (1, 1)])
    s['hanafuda_title_a01a'] = skeleton('sp_white', 400, 8, 2.0, 'blink', y=110, colour='ffd54f')
    s['hanafuda_button_a01_1p'] = skeleton('sp_white', 16, 16, 0.4, 'button')
    for n, c in [('menu01', '1a237e'), ('menu01b', '1a237e'), ('menu02', '004d40'), ('menu03', '3e2723'),
                 ('menu04', '4a148c'), ('menu06a', '263238')]:
        s['hanafuda_' + n] = skeleton('sp_white', 840, 160, 0.5, 'pulse', colour=c, alpha=.5)
    for n in ['menu03a', 'menu04a']:
        s['hanafuda_' + n] = skeleton('sp_white', 840, 1146, 0.5, 'pulse', colour='000000', alpha=.3)
    s['hanafuda_menu05'] = skeleton('sp_white', 840, 1146, 0.33, 'in', colour='000000', alpha=.4)
    for num, r, c in [('6', 'win', 'c62828'), ('7', 'lose', '37474f'), ('8', 'draw', '6d4c41')]:
        s['hanafuda_menu0' + num] = skeleton('sp_game_' + r, 400, 140, 2.0, 'pulse', y=380)
        s['hanafuda_menu0%sb' % num] = skeleton('sp_white', 840, 80, 2.0, 'blink', y=-420, colour=c, alpha=.5)
        s['hanafuda_menu0%sc' % num] = skeleton('sp_white', 840, 80, 0.5, 'in', y=-420, colour=c, alpha=.5)
        s['hanafuda_rslt_' + r] = skeleton('sp_round_' + r, 320, 120, 1.5, 'pulse')
    s['connect01'] = skeleton('sp_connect', 96, 40, 1.0, 'blink')
    s['match01'] = skeleton('sp_match', 440, 80, 1.5, 'blink')
    s['error01'] = skeleton('sp_error', 360, 100, 1.0, 'steady', scale=[(0, 1), (.5, 1.05), (1, 1)])
    s['connect02'] = skeleton('sp_wait', 280, 64, 1.5, 'blink')
    # hanafuda_effect_a00.atlas: letters, scores, online calls, shock wave
    for k in LETTERS:
        s['hanafuda_effect_' + k] = skeleton('ef_letter_' + k, 420, 120, 1.5, 'pulse', y=150)
    for n in range(1, 18):
        s['hanafuda_sc%d' % n] = skeleton('ef_score%d' % n, 200, 100, 1.2, 'pulse', y=-160)
    s['hanafuda_effect_koikoi'] = skeleton('ef_koikoi', 360, 120, 1.5, 'pulse')
    s['hanafuda_effect_syoubu'] = skeleton('ef_syoubu', 360, 120, 1.5, 'pulse')
    s['hanafuda_effect_swv01'] = skeleton('ef_swv', 120, 120, 0.6, 'pulse', scale=[(0, .5), (1, 1.5)])
    # hanafuda_effect_a01.atlas: tinted backs, petals, shadows, card-position drivers
    s['hanafuda_effect_a08'] = skeleton('ef_white', 300, 200, 1.5, 'pulse', x=70, y=70, colour='f8bbd0', alpha=.4)
    s['hanafuda_effect_a01'] = skeleton('ef_white', 840, 500, 1.5, 'pulse', colour='f48fb1', alpha=.4)
    for i, n in enumerate(['a02', 'a03', 'a04', 'a05', 'a06']):
        s['hanafuda_effect_' + n] = skeleton('ef_petal', 24, 24, 2.0, 'pulse', move=(-60 + 30 * i, -400, 90 + 45 * i))
    for n, c in [('b01', 'ffd600'), ('c01', 'ff9800'), ('d01', '5c6bc0'), ('e01', 'ffee58'), ('f01', 'e53935'),
                 ('g01', '1e88e5'), ('h01', '8d6e63'), ('i01', '3949ab'), ('j01', '9e9d24'), ('k01', '8e24aa'),
                 ('l01', '00897b'), ('n01', '43a047')]:
        s['hanafuda_effect_' + n] = skeleton('ef_white', 840, 420, 1.5, 'pulse', colour=c, alpha=.45)
    s['hanafuda_effect_j02'] = skeleton('ef_white', 104, 165, 1.0, 'pulse', colour='000000', alpha=.35)
    s['hanafuda_effect_k02'] = skeleton('ef_white', 840, 1146, 1.5, 'pulse', colour='9e9e9e', alpha=.5)
    teshi = [('fuda%d' % (i + 1), x, -100) for i, x in enumerate([-230.55, -76.85, 76.85, 230.55])]
    kutt = [('fuda%d' % (i + 1), x, -85 if i % 2 == 0 else -115)
            for i, x in enumerate([-255, -207, -101, -53, 53, 101, 207, 255])]
    s['hanafuda_effect_l02'] = skeleton('ef_white', 16, 16, 1.5, 'steady', alpha=0, extra_bones=teshi)
    s['hanafuda_effect_m02'] = skeleton('ef_white', 16, 16, 1.5, 'steady', alpha=0, extra_bones=kutt)
    for n in ['l03', 'm03']:
        s['hanafuda_effect_' + n] = skeleton('ef_white', 840, 300, 1.5, 'pulse', y=-100, colour='000000', alpha=.4)
    return s


# ---------------------------------------------------------------- sounds
def tone_samples(freq, secs, rate=22050, vol=0.25):
    n = int(rate * secs)
    out = bytearray()
    for i in range(n):
        env = min(1.0, i / 200.0, (n - i) / 400.0)
        out += struct.pack('<h', int(32767 * vol * env * math.sin(2 * math.pi * freq * i / rate)) if freq else 0)
    return bytes(out)


def write_wav(path, freq, secs):
    with wave.open(path, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(22050)
        w.writeframes(tone_samples(freq, secs))


def write_ogg(path, freq, secs):
    cmd = ['sox', '-q', '-n', '-r', '22050', '-c', '1', path, 'synth', str(secs), 'sine', str(freq), 'vol', '0.25',
           'fade', 'q', '0.005', str(secs), '0.03']
    if not freq:
        cmd = ['sox', '-q', '-n', '-r', '22050', '-c', '1', path, 'trim', '0', str(secs)]
    subprocess.run(cmd, check=True)


def write_silent_mp3(path, secs):
    """MPEG-1 Layer III, 32 kHz, 32 kbit/s, mono: 144-byte frames whose side info and main data are zero."""
    frame = bytes([0xFF, 0xFB, 0x18, 0xC0]) + bytes(140)
    with open(path, 'wb') as f:
        f.write(frame * int(math.ceil(secs * 32000 / 1152)))


SOUNDS = [('cancelButton.wav', 440, .12), ('defaultButton.wav', 880, .1), ('settingSwitch.wav', 660, .08),
          ('settingNumberChange.wav', 990, .06), ('se_fuda_kiru.ogg', 220, .08), ('se_fudastrong.ogg', 165, .12),
          ('yakuAkatanaotan.wav', 523, .3), ('yakuGokou.wav', 1047, .3), ('yakuHanami.wav', 784, .3),
          ('yakuSankou.wav', 659, .3), ('yakuSikou.wav', 698, .3), ('yakuTsukimi.wav', 587, .3),
          ('yakuTane.wav', 494, .3), ('yakuTan.wav', 554, .3), ('yakuAmeshiko.wav', 622, .3),
          ('yakuTeshiKuttsuki.wav', 740, .3), ('yakuInoshikacho.wav', 831, .3), ('score_hyouji.ogg', 600, .2),
          ('drumrole.ogg', 110, .5), ('tum.ogg', 130, .15), ('barrage.ogg', 300, .3), ('charin.ogg', 1319, .2),
          ('win.ogg', 880, .4), ('lose.ogg', 196, .4), ('spin.ogg', 740, .2), ('bgm.ogg', 0, 1.0)]
MUSIC_MP3 = ['title_setting', 'game_easy', 'game_normal', 'game_hard', 'game_veryhard', 'win', 'lose']


# ---------------------------------------------------------------- avatar
def avatar_arb(path):
    """ArbData: a ZIP whose first entry is an 8-byte header (width, height big-endian at 4..7) + RGBA rows."""
    w, h = 488, 386
    im = Image.new('RGBA', (w, h), (0, 0, 0, 0))
    d = ImageDraw.Draw(im)
    cells = [((1, 1, 120, 244), '3f51b5'), ((123, 1, 120, 96), 'ffcc99'), ((123, 99, 120, 96), 'ffe082'),
             ((123, 197, 120, 96), '90a4ae'), ((245, 1, 120, 244), 'e91e63'), ((245, 247, 120, 138), '6d4c41'),
             ((367, 1, 120, 96), 'ffcc99'), ((367, 99, 120, 96), 'ffe082'), ((367, 197, 120, 96), '90a4ae')]
    for (x, y, cw, ch), c in cells:
        d.rectangle([x, y, x + cw - 1, y + ch - 1], fill=rgb(c), outline=BLACK)
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as z:
        z.writestr('avatar.raw', struct.pack('>4xHH', w, h) + im.tobytes())
    with open(path, 'wb') as f:
        f.write(buf.getvalue())


def main():
    for sub in ['image', 'spine', 'sound', 'font']:
        os.makedirs(os.path.join(ROOT, sub), exist_ok=True)
    for a in [fuda_atlas(), ingame_atlas(), inmenu_atlas(), effect_a00_atlas(), effect_a01_atlas()]:
        a.write(os.path.join(ROOT, 'image'))
    for name, data in spine_specs().items():
        with open(os.path.join(ROOT, 'spine', name + '.json'), 'w', encoding='utf-8') as f:
            json.dump(data, f, ensure_ascii=False, separators=(',', ':'))
    for name, freq, secs in SOUNDS:
        p = os.path.join(ROOT, 'sound', name)
        (write_wav if name.endswith('.wav') else write_ogg)(p, freq, secs)
    for name in MUSIC_MP3:
        write_silent_mp3(os.path.join(ROOT, 'sound', name + '.mp3'), 1.0)
    shutil.copyfile(FONT, os.path.join(ROOT, 'font', 'PanelsFont.ttf'))
    avatar_arb(os.path.join(ROOT, 'image', 'avatar.arb'))
    print('assets written to', ROOT)


if __name__ == '__main__':
    main()
