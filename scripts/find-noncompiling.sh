#!/usr/bin/env bash
# Prints the <exclude> lines for the files under src/main/java that do not compile yet
# (run after one `mvn generate-sources`, so that target/classes holds the AAR classes and
# target/generated-sources/r the R classes). Drops the files with errors and repeats until
# the rest compiles.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$(mktemp -d)
mvn -q -B dependency:build-classpath -Dmdep.outputFile="$out/cp" >/dev/null
cp=target/classes:$(cat "$out/cp")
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
