#!/usr/bin/env bash
# Unpacks the AARs (their classes go into the class output folder), then makes R.java for the
# app, com.tortenix.common and every AAR's package, and the resource file Robolectric reads.
# Usage: aapt.sh <aar-folder> <gen-dir> <resources.ap_> <classes-dir>
set -e
aars=$1; gen=$2; out=$3; classes=$(realpath -m "$4")
res=(-S src/main/res); pkgs=com.tortenix.common
mkdir -p "$gen" "$classes"
for a in "$aars"/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$(realpath "$a")")
  [ -f "$d/classes.jar" ] && [ ! -f "$classes/.aar-classes" ] && (cd "$classes" && jar xf "$d/classes.jar")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
touch "$classes/.aar-classes"
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  --auto-add-overlay --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out"
# Manifest.java is committed under src (as BuildConfig.java is): keep aapt's copy out.
rm -f "$gen/com/tortenix/zrqdoctor/Manifest.java"
