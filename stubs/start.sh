#!/usr/bin/env bash
# Starts the stand-ins of stubs/ (directory, mail server, database driver) and EPM at
# http://localhost:8080/epm/ ; Ctrl-C stops both.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/cert.sh
mvn -q -B -f stubs/pom.xml install
mvn -q -B -f stubs/pom.xml exec:java &
standins=$!
trap 'kill $standins 2>/dev/null' EXIT
mvn -B -Pstubs jetty:run
