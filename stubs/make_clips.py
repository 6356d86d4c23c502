#!/usr/bin/env python3
"""Stand-in data generator: writes the tiny audio clips the app and the HostStub serve
(one-second 8 kHz 8-bit mono sine tones, a different pitch per clip; no recorded sound).
Run from the project root: python3 stubs/make_clips.py"""
import math, os, struct

def wav(path, hz, seconds=1.0, rate=8000):
    n = int(rate * seconds)
    data = bytes(int(128 + 60 * math.sin(2 * math.pi * hz * i / rate)) for i in range(n))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ')
        f.write(struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8))
        f.write(b'data' + struct.pack('<I', n) + data)

for i, podcast in enumerate(range(7207, 7213)):
    wav('src/main/assets/Podcast%d/chime.wav' % podcast, 440 + 40 * i)
for i in range(1, 4):
    wav('stubs/hostdata/episodes/episode%d.wav' % i, 300 + 100 * i)
