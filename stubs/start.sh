#!/usr/bin/env bash
# Starts the stand-in server of stubs/ (StubServer: every remote host on 127.0.0.1:8089, and GreenMail SMTPS on
# 127.0.0.1:465 for the PEC mail). Extra arguments go to StubServer. Stop it with Ctrl-C.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-cp.txt
exec java -cp "target/classes:target/test-classes:$(cat target/test-cp.txt)" stubs.StubServer 8089 --smtp 465 "$@"
