#!/usr/bin/env bash
# Called by Maven (generate-sources). Turns the AARs that maven-dependency-plugin copied to
# target/aar-files/{main,test} into something javac/Robolectric can use:
#   - unpacks each AAR to target/aar/<scope>/<artifactId>/
#   - extracts its classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
#   - runs Debian's aapt over src/main/res (+ src/main/assets) + every AAR's res/ -> R.java for the app and every
#     library package, plus a binary resource APK (target/aapt/resources.ap_) for Robolectric
# usage: android-prep.sh <project.basedir> <project.build.directory>
set -euo pipefail
base=$1
out=$2
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen=$out/generated-sources/r

command -v aapt  >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install unzip" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

explode() { # <scope> <classes-dest>
  local scope=$1 dest=$2 aar name dir
  mkdir -p "$dest"
  rm -rf "$out/aar/$scope"
  for aar in "$out/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$out/aar/$scope/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -d "$dest" || [ $? -eq 1 ]   # 1 = warning only (e.g. empty classes.jar)
    done
  done
}
explode main "$out/classes"
explode test "$out/test-classes"

res_args=(-S "$base/src/main/res")
pkgs=()
for dir in "$out/aar/main"/*; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  p=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$gen" "$out/aapt"
mkdir -p "$gen" "$out/aapt"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I "$framework" \
  -J "$gen" \
  --extra-packages "$extra" \
  -F "$out/aapt/resources.ap_"
