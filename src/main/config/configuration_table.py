#!/usr/bin/env python3
"""Writes src/main/resources/configuration.table from src/main/config/configuration.txt.

The table is a serialized Lua table as ObjectSerializer reads it (a ViewList message):
  ViewList { repeated MapEntry entry = 1 }  MapEntry { TokenPayload key = 1; TokenPayload value = 2 }
  TokenPayload { bool = 1; string = 2; double = 3 (fixed64 little-endian) }
Run from the project root: python3 src/main/config/configuration_table.py
"""
import struct

def varint(n):
    out = b""
    while n > 0x7F:
        out += bytes([(n & 0x7F) | 0x80])
        n >>= 7
    return out + bytes([n])

def field(tag, payload):
    return bytes([tag]) + varint(len(payload)) + payload

def value(text):
    if text in ("true", "false"):
        return bytes([0x08, 1 if text == "true" else 0])
    try:
        return b"\x19" + struct.pack("<d", float(text))
    except ValueError:
        return field(0x12, text.encode("utf-8"))

table = b""
for line in open("src/main/config/configuration.txt", encoding="utf-8"):
    line = line.strip()
    if line and not line.startswith("#"):
        key, text = [part.strip() for part in line.split("=", 1)]
        table += field(0x0A, field(0x0A, field(0x12, key.encode("utf-8"))) + field(0x12, value(text)))
open("src/main/resources/configuration.table", "wb").write(table)
