#!/usr/bin/env python3
"""Makes the binary placeholder resources the app ships (run from the repository root; the outputs are checked in).

  src/main/res/raw/i0.zip           the bundled default preset (id DEFAULT_PRESET_ID = 1): 1_01.wav .. 1_48.wav + version
  src/main/res/raw/advanced_pd.zip  the patch the audio engine opens (padsmixer_ios.pd), a text placeholder
  src/main/res/drawable/premium_banner.png  the More tab's premium banner (loaded as a bitmap by Glide)

The WAVs are short plain sine tones, one semitone apart. Zip entries carry a fixed date, so the output is the same
on every run.
"""
import io
import math
import os
import struct
import sys
import wave
import zipfile
import zlib

PRESET_ID = 1
PADS = 48
RATE = 11025
SECONDS = 0.15
FIXED_DATE = (2020, 1, 1, 0, 0, 0)
ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
RES = os.path.join(ROOT, 'src', 'main', 'res')


def tone(freq):
    frames = int(RATE * SECONDS)
    fade = int(RATE * 0.01)
    out = bytearray()
    for i in range(frames):
        env = min(1.0, i / fade, (frames - 1 - i) / fade)
        out += struct.pack('<h', int(12000 * env * math.sin(2 * math.pi * freq * i / RATE)))
    buf = io.BytesIO()
    with wave.open(buf, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(RATE)
        w.writeframes(bytes(out))
    return buf.getvalue()


def write_zip(path, entries):
    with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as z:
        for name, data in entries:
            info = zipfile.ZipInfo(name, FIXED_DATE)
            info.compress_type = zipfile.ZIP_DEFLATED
            info.external_attr = 0o644 << 16
            z.writestr(info, data)


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    row = b'\x00' + bytes(rgb) * width
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height, 9))
            + chunk(b'IEND', b''))


PATCH = """#N canvas 0 0 600 400 10;
#X text 20 20 Placeholder patch. The audio engine on this build is a stand-in (stubs/org/puredata) that answers the
 messages itself \\, so this file is only opened \\, never run.;
"""


def main():
    raw = os.path.join(RES, 'raw')
    os.makedirs(raw, exist_ok=True)
    wavs = [('%d_%02d.wav' % (PRESET_ID, n), tone(110.0 * 2 ** ((n - 1) / 12.0))) for n in range(1, PADS + 1)]
    write_zip(os.path.join(raw, 'i0.zip'), wavs + [('version', b'1\n')])
    write_zip(os.path.join(raw, 'advanced_pd.zip'), [('padsmixer_ios.pd', PATCH.encode('ascii'))])
    with open(os.path.join(RES, 'drawable', 'premium_banner.png'), 'wb') as f:
        f.write(png(96, 48, (0xFF, 0xD6, 0x00)))
    return 0


if __name__ == '__main__':
    sys.exit(main())
