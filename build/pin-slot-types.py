#!/usr/bin/env python3
"""Gives the committed R.java ids whose resource type sits in slot 0x01 a home in resources.ap_.

aapt v1 keeps type slot 0x01 for attr (it aborts with "First type is not attr!" when public.xml pins
another type there), while this app's attrs are pinned at 0x7f04 and the committed R.java files
read the anims at 0x7f01xxxx (com.pritelor.actions.runtime.R.anim.action_placeholder = 0x7f01000c).
aapt leaves slot 0x01 empty (type name "<empty>"); this names that slot after the committed type and
adds a type spec and a default-config type chunk to the resource table in which each committed
0x7f01xxxx id holds the same value as the resource of that name aapt made (e.g. the file
res/anim/action_placeholder.xml). Everything else in the table stays as aapt wrote it.

usage: pin-slot-types.py <resources.ap_> <src/main/java>
"""
import os
import re
import struct
import sys
import zipfile

SLOT = 0x01
NO_ENTRY = 0xFFFFFFFF


def committed_ids(java_root):
    """{(type, name): id} of the committed R.java ids in slot SLOT."""
    found = {}
    for folder, _, files in os.walk(java_root):
        if "R.java" not in files:
            continue
        text = open(os.path.join(folder, "R.java"), encoding="utf-8").read()
        for block in re.finditer(r"static final class (\w+) \{(.*?)\n    \}", text, re.S):
            for name, value in re.findall(r"int (\w+) = (-?\d+|0x[0-9a-fA-F]+);", block.group(2)):
                res_id = int(value, 0) & 0xFFFFFFFF
                if (res_id >> 16) & 0xFF == SLOT:
                    found[(block.group(1), name)] = res_id
    return found


def pool_strings(data, start):
    """The strings of the string pool at start, with each string's byte offset in data."""
    _, header_size, _, count, _, flags, strings_start, _ = struct.unpack_from("<HHIIIIII", data, start)
    offsets = struct.unpack_from("<%dI" % count, data, start + header_size)
    out = []
    for offset in offsets:
        at = start + strings_start + offset
        if flags & 0x100:  # UTF-8: char count, byte count (1 or 2 bytes each), bytes
            at += 2 if data[at] & 0x80 else 1
            length = ((data[at] & 0x7F) << 8 | data[at + 1]) if data[at] & 0x80 else data[at]
            text_at = at + (2 if data[at] & 0x80 else 1)
            out.append((data[text_at:text_at + length].decode("utf-8"), start + strings_start + offset))
        else:
            length, = struct.unpack_from("<H", data, at)
            out.append((data[at + 2:at + 2 + 2 * length].decode("utf-16le"), at))
    return out, bool(flags & 0x100)


def patch(arsc, wanted):
    data = bytearray(arsc)
    _, table_header, _, _ = struct.unpack_from("<HHII", data, 0)
    at = table_header
    while at < len(data):
        chunk_type, header_size, size = struct.unpack_from("<HHI", data, at)
        if chunk_type == 0x0200 and struct.unpack_from("<I", data, at + 8)[0] == 0x7F:
            return patch_package(data, at, header_size, size, wanted)
        at += size
    raise SystemExit("no package 0x7f in resources.arsc")


def patch_package(data, package, header_size, size, wanted):
    type_strings_at, _, key_strings_at = struct.unpack_from("<III", data, package + 268)
    type_names, utf8 = pool_strings(data, package + type_strings_at)
    keys, _ = pool_strings(data, package + key_strings_at)
    key_names = [k for k, _ in keys]
    if type_names[SLOT - 1][0] != "<empty>":
        raise SystemExit("type slot 0x%02x is taken by %s" % (SLOT, type_names[SLOT - 1][0]))
    kinds = {t for t, _ in wanted}
    if len(kinds) != 1:
        raise SystemExit("committed ids of several types in slot 0x%02x: %s" % (SLOT, sorted(kinds)))
    kind = kinds.pop()
    source_type = [n for n, _ in type_names].index(kind) + 1

    # the spec flags and default-config values aapt gave each resource of that type
    chunk = package + key_strings_at + struct.unpack_from("<I", data, package + key_strings_at + 4)[0]
    spec_flags, values, config = {}, {}, None
    while chunk < package + size:
        chunk_type, chunk_header, chunk_size = struct.unpack_from("<HHI", data, chunk)
        if data[chunk + 8] == source_type and chunk_type == 0x0202:
            count, = struct.unpack_from("<I", data, chunk + 12)
            spec_flags = dict(enumerate(struct.unpack_from("<%dI" % count, data, chunk + chunk_header)))
        elif data[chunk + 8] == source_type and chunk_type == 0x0201:
            count, entries_start = struct.unpack_from("<II", data, chunk + 12)
            this_config = bytes(data[chunk + 20:chunk + chunk_header])
            if not any(this_config[4:]):  # the default configuration
                config = this_config
                for index, offset in enumerate(struct.unpack_from("<%dI" % count, data, chunk + chunk_header)):
                    if offset == NO_ENTRY:
                        continue
                    entry = chunk + entries_start + offset
                    entry_size, entry_flags, key = struct.unpack_from("<HHI", data, entry)
                    if entry_flags & 0x0001:  # a bag: not what a file or plain value is
                        continue
                    values[key_names[key]] = (index, bytes(data[entry:entry + entry_size + 8]))
        chunk += chunk_size
    if config is None:
        raise SystemExit("no default configuration for type %s" % kind)

    entry_count = max(res_id & 0xFFFF for res_id in wanted.values()) + 1
    offsets = [NO_ENTRY] * entry_count
    flags = [0] * entry_count
    entries = b""
    for (_, name), res_id in sorted(wanted.items(), key=lambda item: item[1]):
        if name not in values:
            raise SystemExit("aapt made no %s/%s" % (kind, name))
        index, entry = values[name]
        offsets[res_id & 0xFFFF] = len(entries)
        flags[res_id & 0xFFFF] = spec_flags.get(index, 0)
        entries += entry

    spec = struct.pack("<HHIBBHI", 0x0202, 16, 16 + 4 * entry_count, SLOT, 0, 0, entry_count)
    spec += struct.pack("<%dI" % entry_count, *flags)
    type_header = 20 + len(config)
    entries_start = type_header + 4 * entry_count
    table = struct.pack("<HHIBBHII", 0x0201, type_header, entries_start + len(entries), SLOT, 0, 0,
                        entry_count, entries_start) + config
    table += struct.pack("<%dI" % entry_count, *offsets) + entries
    added = spec + table

    # name the slot after its type, in place ("<empty>" is longer than any type name it gets)
    _, at = type_names[SLOT - 1]
    name = kind.encode("utf-8" if utf8 else "utf-16le")
    if len(kind) > len("<empty>"):
        raise SystemExit("type name %s does not fit the slot's name" % kind)
    if utf8:
        data[at:at + 3 + len(name)] = bytes([len(kind), len(name)]) + name + b"\0"
    else:
        data[at:at + 4 + len(name)] = struct.pack("<H", len(kind)) + name + b"\0\0"

    end = package + size
    data[end:end] = added
    struct.pack_into("<I", data, package + 4, size + len(added))
    struct.pack_into("<I", data, 4, struct.unpack_from("<I", data, 4)[0] + len(added))
    return bytes(data), kind, len(wanted)


def main(apk, java_root):
    wanted = committed_ids(java_root)
    if not wanted:
        return
    with zipfile.ZipFile(apk) as zin:
        items = [(info, zin.read(info.filename)) for info in zin.infolist()]
    out = apk + ".tmp"
    with zipfile.ZipFile(out, "w") as zout:
        for info, content in items:
            if info.filename == "resources.arsc":
                content, kind, count = patch(content, wanted)
                print("pin-slot-types: %d %s id(s) in type slot 0x%02x" % (count, kind, SLOT))
            zout.writestr(info, content)
    os.replace(out, apk)


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
