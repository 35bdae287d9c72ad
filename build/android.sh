#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt), makes R for the app
# and its libraries with aapt 1, and writes Robolectric's test_config.properties.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
pkgs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  out="$T/aar-res/$name"
  if [ ! -f "$out/.done" ]; then
    rm -rf "$out" && mkdir -p "$out/jars"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$out" 2>/dev/null || true
    for j in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -x "META-INF/*" -d "$T/classes" 2>/dev/null || true
    done
    # aapt 1 wants <item type="id"> where newer tools write <id>
    if [ -d "$out/res" ]; then
      { grep -rl '<id name=' "$out/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)">([^<]*)</id>#<item type="id" name="\1">\2</item>#g'
    fi
    touch "$out/.done"
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
[ -d "$B/src/main/assets" ] && res_args+=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res_args[@]}" -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=com.l231116.aicalorie
PROPS
# R classes go straight to classes: the compiler's exclude of src's androidx/cardview/R.java would drop the generated one too
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)
