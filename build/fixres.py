"""Copies an AAR's res/ folder and rewrites what Debian's aapt (aapt1, API 29 framework)
can't read: <id> and <macro> tags, attributes listed twice in one declare-styleable,
and android:lStar (API 31), which becomes a local attr android_lStar."""
import os, re, shutil, sys

src, dst = sys.argv[1], sys.argv[2]
shutil.rmtree(dst, ignore_errors=True)
shutil.copytree(src, dst)

# folders for API 30 and later name framework resources that the API 29 framework lacks
for folder in os.listdir(dst):
    m = re.search(r"-v(\d+)$", folder)
    if m and int(m.group(1)) >= 30:
        shutil.rmtree(os.path.join(dst, folder))

files = [os.path.join(d, f) for d, _, fs in os.walk(dst) for f in fs if f.endswith(".xml")]
macros = {}
for path in files:
    text = open(path, encoding="utf-8").read()
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
        macros[name] = value.strip()


def dedupe_styleable(match):
    seen, out = set(), []
    for line in match.group(0).split("\n"):
        m = re.search(r'<attr (?:format="[^"]*" )?name="([^"]+)"', line)
        if m and m.group(1) in seen and line.strip().endswith("/>"):
            continue
        if m:
            seen.add(m.group(1))
        out.append(line)
    return "\n".join(out)


for path in files:
    text = open(path, encoding="utf-8").read()
    new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
    for _ in range(3):
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), new)
    new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
    new = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', new)
    new = re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", dedupe_styleable, new, flags=re.S)
    if 'name="android:lStar"' in new:
        new = re.sub(r'<attr (?:format="float" )?name="android:lStar"(?: format="float")?\s*/>',
                     '<attr name="android_lStar" format="float"/>', new)
    new = new.replace("android:lStar", "android_lStar")
    if os.path.basename(os.path.dirname(path)).startswith("layout"):
        new = new.replace('"@id/', '"@+id/')  # aapt1 wants an id before it is referenced
    if new != text:
        open(path, "w", encoding="utf-8").write(new)
