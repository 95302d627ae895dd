#!/usr/bin/env python3
"""Mends a copy of a library's res/ so that aapt v1 takes it (aapt2-only forms): <id name> items,
core's android:lStar attr, <macro> resources (inlined where used), android: attrs redeclared with a format,
percent dimens, forward @id references, and the folders for API 31 and later."""
import os, re, shutil, sys

root = sys.argv[1]
# Folders for API 31+ name framework resources that aapt's framework-res (Android 10) lacks.
for d in os.listdir(root):
    if re.search(r"-v(3[1-9]|[4-9][0-9])\b", d):
        shutil.rmtree(os.path.join(root, d))
files = [os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith(".xml")]
macros = {}
for p in files:
    s = open(p, encoding="utf-8").read()
    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', s):
        macros[m.group(1)] = m.group(2).strip()

def resolve(v, depth=0):
    while v.startswith("@macro/") and depth < 20:
        v = macros.get(v[7:], v); depth += 1
    return v

for p in files:
    s = open(p, encoding="utf-8").read()
    t = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', s)
    t = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', t)
    t = t.replace("android:lStar", "lStar")
    t = re.sub(r'"@id/', '"@+id/', t)
    t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
    t = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", t)
    t = re.sub(r'@macro/[A-Za-z0-9_.]+', lambda m: resolve(m.group(0)), t)
    t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', t)
    t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', t)
    if t != s:
        open(p, "w", encoding="utf-8").write(t)
