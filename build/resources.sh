#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes (the
# compile and test class paths), their res/ folders and packages go to aapt, which makes the R
# classes and the resource table that Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r" "$t/resources.ap_"
mkdir -p "$t/aar" "$t/classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$t/classes" -x "META-INF/*" 2>/dev/null || true
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_" 2>&1 | grep -v "^nothing matches overlay" || true
[ -f "$t/resources.ap_" ]
top=$(pwd)
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$top/$t/resources.ap_
android_custom_package=ph.talrolor.instasave
PROPS
