#!/usr/bin/env python3
"""Writes public.xml (and ids.xml) so that aapt gives every resource that res/ defines the number
that the committed R.java holds for it.  Usage: public_ids.py R.java OUT_VALUES_DIR RES_DIR..."""
import os, re, sys
from xml.etree import ElementTree

r_java, out_dir, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]
numbers, kind = {}, None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (0x[0-9a-f]+);", line)
    if m and kind != "styleable":
        numbers[(kind, m.group(1))] = m.group(2)

defined = {}  # (type, R name) -> name as res/ writes it
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "array": "array",
              "string-array": "array", "integer-array": "array", "attr": "attr", "bool": "bool", "integer": "integer"}
for res in res_dirs:
    for folder in sorted(os.listdir(res)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            if kind != "values":
                defined[(kind, name.split(".")[0])] = name.split(".")[0]
                continue
            for el in ElementTree.parse(path).getroot().iter():
                tag = el.get("type") if el.tag == "item" and el.get("type") else el.tag
                if tag in VALUE_TAGS and el.get("name") and not el.get("name").startswith("android:"):
                    defined[(VALUE_TAGS[tag], el.get("name").replace(".", "_"))] = el.get("name")
                elif tag == "id" and el.get("name"):
                    defined[("id", el.get("name"))] = el.get("name")

os.makedirs(out_dir, exist_ok=True)
with open(os.path.join(out_dir, "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (kind, name) in sorted(numbers):
        if kind == "id":
            f.write('  <item type="id" name="%s"/>\n' % name)
    f.write("</resources>\n")
with open(os.path.join(out_dir, "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for (kind, name), number in sorted(numbers.items()):
        if kind == "id" or (kind, name) in defined:
            f.write('  <public type="%s" name="%s" id="%s"/>\n' % (kind, defined.get((kind, name), name), number))
    f.write("</resources>\n")
