#!/usr/bin/env bash
# Stages the app's sources for the compilers: src/main/java less the files not yet in the build
# (pom.xml's not.in.build list, paths relative to src/main/java, separated by white space).
# usage: stage.sh <src/main/java> <staged dir> "<list>"
set -euo pipefail
src=$1; dst=$2; list=${3:-}
rm -rf "$dst"; mkdir -p "$dst"
cp -rp "$src/." "$dst/"
for f in $list; do rm -f "$dst/$f"; done
