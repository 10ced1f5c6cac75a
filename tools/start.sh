#!/usr/bin/env bash
# Starts the fleet backend stand-in and the app under Robolectric, then reads the launcher's
# commands from standard input (see stubs/host/com/velbevex/device/AppLauncher.java).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.excludeTypes=aar -Dmdep.outputFile=target/test.cp < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  --add-opens=java.base/java.text=ALL-UNNAMED --add-opens=java.base/java.util=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test.cp)" com.velbevex.device.AppLauncher
