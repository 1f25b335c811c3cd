#!/usr/bin/env bash
# Starts the survey server stand-in and the MIDlet in MicroEmulator's phone window.
# Settings: PORT (the server's loopback port), GPS_POSITION ("lat,lon,alt" of the GPS stand-in).
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8765}
GPS_POSITION=${GPS_POSITION:--1.2864,36.8172,1661}
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath
HOME_DIR=$PWD/target/phone
mkdir -p "$HOME_DIR/.microemulator/filesystem/E:"
java -cp target/classes SurveyServer "$PORT" stubs/fif.xml target/received &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Duser.home="$HOME_DIR" -Dfile.encoding=ISO-8859-1 \
    -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
    -Dgps.position="$GPS_POSITION" -Dcamera.image=stubs/camera.png \
    -cp "target/classes:$(cat target/classpath)" org.microemu.app.Main \
    --usesystemclassloader --impl org.microemu.cldc.file.FileSystem --propertiesjad SurveyApp2.jad SurveyApp2
