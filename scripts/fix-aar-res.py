"""Rewrites an AAR's res/ so that Debian's old aapt links it (see ANDROID-BUILD.md)."""
import pathlib, re, sys

res = pathlib.Path(sys.argv[1])
ids = set()
for f in res.rglob("*.xml"):
    text = f.read_text(encoding="utf-8")
    ids.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', text))
    if f.parent.name.startswith("values"):
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'\s*<attr name="android:(lStar|dialogCornerRadius|fontVariationSettings|ttcIndex)"\s*/>', "", text)
        text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
        # The same attribute twice in one styleable.
        def dedupe(m):
            seen, out = set(), []
            for line in m.group(0).split("\n"):
                a = re.search(r'<attr name="([^"]+)"\s*/>', line)
                if a and a.group(1) in seen:
                    continue
                if a:
                    seen.add(a.group(1))
                out.append(line)
            return "\n".join(out)
        text = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)
        f.write_text(text, encoding="utf-8")
if ids:
    (res / "values").mkdir(exist_ok=True)
    (res / "values" / "aapt_ids.xml").write_text(
        "<resources>\n" + "".join(f'<item type="id" name="{i}"/>\n' for i in sorted(ids)) + "</resources>\n")
