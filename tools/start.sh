#!/usr/bin/env bash
# Starts the app under Robolectric with the backend stand-in (src/test/java/.../AppStart.kt): each
# line of standard input is one call of a Util static method, as the game makes it, or one of the
# user's lines (tap, type, back, pick, allow, deny, mic; see README).
# Usage: tools/start.sh [port]   (the stand-in's port; any free one by default)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile >&2
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath >&2
exec java -Drobolectric.usePreinstrumentedJars=false -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote \
  --add-opens=java.base/java.io=ALL-UNNAMED \
  -Dbackend.port="${1:-0}" -cp "target/test-classes:target/classes:$(cat target/test.classpath)" \
  org.junit.runner.JUnitCore com.pridenia.english.AppStart
