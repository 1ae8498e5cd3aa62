#!/usr/bin/env bash
# Usage: aapt.sh <basedir> <targetdir> [NAME=value]... Needs Debian packages aapt, android-framework-res, unzip.
# Writes R for the app and every package that imports it, resources.ap_ for Robolectric, and
# com.fennotro.BuildConfig with a String field for each NAME=value.
set -euo pipefail
B=$1; T=$2; shift 2
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/aapt
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN" "$T/aar/res-fixed"
for k in main all; do
  rm -rf "$T/aar/$k"; mkdir -p "$T/aar/$k"
  for f in "$T/aar-files/$k"/*.aar; do n=$(basename "$f" .aar); unzip -qqo "$f" -d "$T/aar/$k/$n"; done
done
RES=(); PKGS=(com.payu.ui com.payu.checkoutpro com.payu.base)
for d in "$T"/aar/main/*/; do
  d=${d%/}; n=$(basename "$d")
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$T/aar/res-fixed/$n"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# test-only AARs (in aar/all but not aar/main): classes onto the test class path
for d in "$T"/aar/all/*/; do
  d=${d%/}; n=$(basename "$d")
  [ -d "$T/aar/main/$n" ] && continue
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$T/test-classes"
done
ATTRS=$T/aar/framework-attrs.txt
[ -s "$ATTRS" ] || aapt dump resources "$FW" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' > "$ATTRS"
python3 "$B/build/fixres.py" "$ATTRS" "$T/aar/res-fixed" "$T"/aar/main/*/
EXTRA=$(IFS=:; echo "${PKGS[*]}")
COMMON=(--auto-add-overlay --no-version-vectors -M "$B/src/main/AndroidManifest.xml"
  -S "$B/src/main/res" -S "$T/aar/res-fixed/_compat" "${RES[@]}" -I "$FW")
# pass 1: symbols only, to find value resources the AARs' R.txt expect but aapt did not define
rm -f "$T/aar/res-fixed/_compat/values/placeholders.xml"
mkdir -p "$T/aar/sym"
aapt package -f -m "${COMMON[@]}" -J "$T/aar/sym" --output-text-symbols "$T/aar/sym"
python3 "$B/build/placeholders.py" "$T/aar/sym/R.txt" "$T/aar/res-fixed/_compat/values/placeholders.xml" "$T"/aar/main/*/
# pass 2: R.java for the app, the extra packages and every AAR package with resources; resources.ap_ for Robolectric
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m "${COMMON[@]}" -J "$GEN" --extra-packages "$EXTRA" -F "$T/resources.ap_"
{ echo 'package com.fennotro;'; echo 'public final class BuildConfig {'
  for kv in "$@"; do echo "  public static final String ${kv%%=*} = \"${kv#*=}\";"; done; echo '}'; } > "$GEN/com/fennotro/BuildConfig.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_resources=$B/src/main/res
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.fennotro
P
