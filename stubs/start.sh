#!/usr/bin/env bash
# Stand-ins (not part of the product): starts those of stubs/ (directory, mail server, database driver)
# and EPM with them at http://localhost:8080/epm/ ; Ctrl-C stops both.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/cert.sh
mvn -q -B -f stubs/pom.xml install
mvn -q -B -f stubs/pom.xml exec:java &
standins=$!
trap 'kill $standins 2>/dev/null' EXIT
mvn -B -Pstubs jetty:run
