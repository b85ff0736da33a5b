#!/usr/bin/env bash
# Starts the program under Robolectric (the host here) with the backend stand-in on localhost:
# the app from the manifest, the launcher, the login as the stand-in's test user, the main
# screen and its tabs. Prints each screen's activity and visible texts; PNGs in target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
log=$(mktemp)
bash scripts/build-and-test.sh -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false -q > "$log" 2>&1 \
  || { cat "$log"; rm -f "$log"; exit 1; }
rm -f "$log"
cat target/screens/screens.txt
ls target/screens/*.png 2>/dev/null || echo "(no PNGs: Robolectric's native graphics did not run here)"
