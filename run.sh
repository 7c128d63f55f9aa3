#!/usr/bin/env bash
# Builds Belnoria, starts the stand-in taxi and update server from stubs/ on a loopback port and
# runs the MIDlet in MicroEmulator's window; every request of the MIDlet goes to the stand-in.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8642}
mvn -q package -DskipTests dependency:copy-dependencies -DincludeScope=runtime
java stubs/TaxiServer.java "$PORT" &
trap 'kill $! 2>/dev/null' EXIT
sleep 2
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" -Dfile.encoding=ISO-8859-1 \
    -cp "target/BelnoriaOnline.jar:target/dependency/*" org.microemu.app.Main belnoria.Belnoria
