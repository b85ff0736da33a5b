#!/usr/bin/env bash
# Builds the app and runs all tests on a clean checkout: installs the Debian packages the build
# needs (aapt2 from aapt, framework-res.apk from android-framework-res, unzip) when missing.
set -euo pipefail
cd "$(dirname "$0")/.."
need=()
command -v aapt2 >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
command -v mvn >/dev/null || need+=(maven)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends "${need[@]}"
fi
exec mvn -B verify "$@"
