#!/usr/bin/env bash
# Prints the <exclude> lines for the files under src/main/java that do not compile yet
# (run after one `mvn generate-sources`, so that target/classes holds the AAR classes and
# target/generated-sources/r the R classes). Drops the files with errors and repeats until
# the rest compiles.
set -euo pipefail
cd "$(dirname "$0")/.."
cp=target/classes:$(find ~/.m2/repository/org/robolectric/android-all -name '*.jar' | head -n 1)
cp=$cp:$(find ~/.m2/repository/com/nostra13 -name '*.jar' | head -n 1)
cp=$cp:$(find ~/.m2/repository/com/belerweb -name '*.jar' | head -n 1)
out=$(mktemp -d)
find src/main/java stubs target/generated-sources/r -name '*.java' | sort > "$out/files"
: > "$out/bad"
while true; do
  grep -vxFf "$out/bad" "$out/files" > "$out/now" || true
  if javac --release 8 -nowarn -encoding UTF-8 -d "$out/classes" -cp "$cp" -sourcepath "" -implicit:none \
      -Xmaxerrs 100000 @"$out/now" > "$out/log" 2>&1; then break; fi
  grep -o '^[^:]*\.java' "$out/log" | sort -u > "$out/new"
  [ -s "$out/new" ] || { cat "$out/log" >&2; exit 1; }
  cat "$out/new" >> "$out/bad"
done
sed -n 's|^src/main/java/\(.*\)$|            <exclude>\1</exclude>|p' "$out/bad" | sort
rm -rf "$out"
