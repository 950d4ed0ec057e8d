#!/usr/bin/env bash
# Start the app for a human, no device/emulator: build if needed, then run ShowApp (src/test) under
# Robolectric with plain java. It starts the book-server stand-in on localhost, launches MainActivity
# (or the exported activity named as the first argument, e.g. TxtDownloadActivity), idles the main
# looper, writes target/screen.png and prints the texts visible on the screen.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile
exec java -Drobolectric.usePreinstrumentedJars=false -Dactivity="${1:-MainActivity}" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  com.nornenix.ebook.app.ShowApp
