#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources); by hand:
#   scripts/android-resources.sh <project basedir> <build directory>
# 1. unpacks the AARs that maven-dependency-plugin copied to <build>/aar-files/{main,test}
#    into <build>/aar/{main,test}/<groupId.artifactId>/ and puts the contents of their
#    classes.jar (and libs/*.jar) into <build>/classes (main AARs) or <build>/test-classes
#    (test AARs, e.g. androidx.test:monitor): javac and surefire have those on the class path.
# 2. aapt2 (Debian package aapt, /usr/bin/aapt2): compiles src/main/res and every main AAR's
#    res, links them (AARs as overlays, the app last, so the app wins) against Debian's
#    framework-res.apk into <build>/resources.ap_ (with src/main/assets) (read by Robolectric through
#    com/android/tools/test_config.properties) and writes R.java for the app package and
#    every AAR package into <build>/generated-sources/r.
#    Ids: every name in a committed R.java under src/main/java (com.lorrazo.*.R,
#    q.rorbin.badgeview.R, ...) keeps its id, through aapt2 --stable-ids; names that the
#    resources do not define are ignored by aapt2.
set -euo pipefail
BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
AAPT2=${AAPT2:-aapt2}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"

command -v "$AAPT2" >/dev/null || { echo "aapt2 not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

extract() { # extract <zip> <dest dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    unzip -q -o "$1" -d "$2"
  else
    (cd "$2" && jar xf "$(realpath "$1")")
  fi
}

unpack_aars() { # unpack_aars <main|test> <classes dir>
  local kind=$1 classes=$2 aar dir jar
  rm -rf "$TARGET/aar/$kind"
  for aar in "$TARGET/aar-files/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$TARGET/aar/$kind/$(basename "$aar" .aar)"
    extract "$aar" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then extract "$jar" "$classes"; fi
    done
  done
  rm -rf "$classes/META-INF"
}

unpack_aars main "$TARGET/classes"
unpack_aars test "$TARGET/test-classes"

app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)
work="$TARGET/aapt2"
rm -rf "$work"; mkdir -p "$work/compiled"

# name -> id pins from the committed R classes, as "package:type/name = 0x7f......"
find "$BASEDIR/src/main/java" -name R.java -print0 | xargs -0 cat | tr -d '\r' | awk -v pkg="$app_package" '
  /static final class [A-Za-z_]+/ { match($0, /class [A-Za-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6); next }
  type != "styleable" && /static final int [A-Za-z0-9_]+ *= *[0-9a-fA-Fx]+ *;/ {
    line = $0
    sub(/.*static final int /, "", line); sub(/ *;.*/, "", line)
    split(line, kv, / *= */)
    value = kv[2]
    if (value !~ /^0[xX]/) value = sprintf("0x%08x", value + 0)
    printf "%s:%s/%s = %s\n", pkg, type, kv[1], tolower(value)
  }' | sort -u > "$work/stable-ids.txt"
dupes=$(cut -d' ' -f1 "$work/stable-ids.txt" | uniq -d)
[ -z "$dupes" ] || { echo "committed R classes disagree on: $dupes" >&2; exit 1; }

overlays=()
packages=()
for dir in "$TARGET"/aar/main/*/; do
  dir=${dir%/}
  name=$(basename "$dir")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    "$AAPT2" compile --dir "$dir/res" -o "$work/compiled/$name.zip"
    overlays+=(-R "$work/compiled/$name.zip")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
"$AAPT2" compile --dir "$BASEDIR/src/main/res" -o "$work/compiled/app.zip"
overlays+=(-R "$work/compiled/app.zip")
# packages whose R the code uses but the first commit lacks
packages+=(com.lorrazo.app_common com.lorrazo.hkhd_account com.lorrazo.hkhd_common com.lorrazo.wsoa_job)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

assets=()
if [ -d "$BASEDIR/src/main/assets" ]; then assets=(-A "$BASEDIR/src/main/assets"); fi

gen="$TARGET/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
"$AAPT2" link -o "$TARGET/resources.ap_" \
  -I "$FRAMEWORK_RES" \
  --manifest "$MANIFEST" \
  --auto-add-overlay \
  --stable-ids "$work/stable-ids.txt" \
  --java "$gen" \
  --extra-packages "$extra" \
  ${assets[@]+"${assets[@]}"} \
  "${overlays[@]}"
