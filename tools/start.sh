#!/usr/bin/env bash
# The start: builds, runs the replacement server as a process on 127.0.0.1, then the app under Robolectric from its
# launcher (AppStart), which prints each screen it reaches and saves target/start-screen.png.
# Usage: bash tools/start.sh [phone password]   (with both, it goes on past log-in as that user, registering first
# when the phone is new; the SMS code is read from the server's log, as a user reads the message)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
: > target/server.log  # emptied first: the background shell below empties it only after reading the classpath
java -cp "target/classes:$(cat target/classpath.txt)" com.oblania.lzEducationApp.server.ReplacementServer 0 > target/server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 100); do grep -q 'http://127.0.0.1:' target/server.log && break; sleep 0.2; done
base=$(grep -o 'http://127.0.0.1:[0-9]*' target/server.log | head -n1)
mvn -B -q surefire:test -Dtest=AppStart -DlzEducationApp.server="$base" -Dsms.log=target/server.log \
  -Dphone="${1:-}" -Dpassword="${2:-}"
