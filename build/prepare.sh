#!/usr/bin/env bash
# Runs in generate-sources: puts the AARs' classes on the class path (target/classes),
# links the app's and the libraries' resources with aapt (R.java for every package,
# target/resources.ap_) and writes the file through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/aar-res

for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done

res_dirs=()
packages=(live.aha.ui live.aha.n.voicemate io.agora.chatroom)
for aar in $T/aar/*/; do
  name=$(basename "$aar")
  if [ -f "$aar/classes.jar" ] && [ ! -f "$T/aar-res/$name.unpacked" ]; then
    (cd $T/classes && unzip -qo "../../$aar/classes.jar") || true
    for lib in "$aar"/libs/*.jar; do [ -f "$lib" ] && (cd $T/classes && unzip -qo "../../$lib") || true; done
    case "$name" in *slidinguppanel*) find $T/classes/com/sothree -name '*.class' -exec python3 build/jetify.py {} + ;; esac
    touch "$T/aar-res/$name.unpacked"
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res="$T/aar-res/$name"
    [ -d "$res" ] || python3 build/fixres.py "$aar/res" "$res"
    res_dirs+=(-S "$res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

# GEN and APK may point elsewhere to check resources without touching the build's own
GEN=${GEN:-$T/generated-sources/r}
APK=${APK:-$T/resources.ap_}
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I $FRAMEWORK -J "$GEN" --extra-packages "$extra" -F "$APK"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=live.aha.n
PROPS

# android-all holds a few java.* classes, which the Java 17 compiler refuses beside
# java.base: ECJ gets a copy without them.
AA=$(tr ':' '\n' < $T/classpath.txt | grep android-all || true)
[ -z "$AA" ] || [ -f $T/tools/android-all.jar ] || python3 - "$AA" $T/tools/android-all.jar <<'PY'
import sys, zipfile
with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], "w", zipfile.ZIP_DEFLATED) as dst:
    for item in src.infolist():
        if not item.filename.startswith("java/"):
            dst.writestr(item, src.read(item))
PY
