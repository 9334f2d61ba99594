"""Merges the libraries' components into the app's manifest, as Android's manifest merger does."""
import sys
import xml.etree.ElementTree as ET

A = "{http://schemas.android.com/apk/res/android}"
T = "{http://schemas.android.com/tools}"
ET.register_namespace("android", A[1:-1])
app_manifest, out, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
root = ET.parse(app_manifest).getroot()
package = root.get("package")
app = root.find("application")


def clean(e):
    for k in [k for k in e.attrib if k.startswith(T)]:
        del e.attrib[k]
    for k, v in e.attrib.items():
        e.set(k, v.replace("${applicationId}", package))
    for c in e:
        clean(c)
    return e


permissions = {p.get(A + "name") for p in root.findall("uses-permission")}
for lib in libs:
    lroot = ET.parse(lib).getroot()
    for p in lroot.findall("uses-permission"):
        if p.get(A + "name") not in permissions:
            permissions.add(p.get(A + "name"))
            root.insert(list(root).index(app), clean(p))
    lapp = lroot.find("application")
    if lapp is None:
        continue
    for c in lapp:
        name = c.get(A + "name")
        same = [e for e in app.findall(c.tag) if e.get(A + "name") == name]
        if not same:
            app.append(clean(c))
            continue
        have = {m.get(A + "name") for m in same[0]}
        for m in c:
            if m.get(A + "name") not in have:
                same[0].append(clean(m))
ET.ElementTree(root).write(out, encoding="utf-8", xml_declaration=True)
