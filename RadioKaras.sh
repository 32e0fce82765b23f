#!/bin/sh
# Starts the player from this folder (rkConf.xml, db/, listen.log live here).
# Build first: mvn -B package  (leaves target/classes and target/lib)
cd "$(dirname "$0")" || exit 1
exec java $JAVA_OPTS -cp "target/classes:target/lib/*" bl.radio.RadioKaras "$@"
