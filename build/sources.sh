#!/usr/bin/env bash
# Usage: sources.sh <basedir> <outdir> [excluded path]...
# Copies the Java and Kotlin sources of src/main/java and stubs/ into <outdir>, leaving out each
# excluded file or folder (paths relative to <basedir>), so that kotlinc and javac compile one tree.
set -euo pipefail
B=$1; O=$2; shift 2
rm -rf "$O"; mkdir -p "$O"
cd "$B"
find src/main/java $([ -d stubs ] && echo stubs) -type f \( -name '*.java' -o -name '*.kt' \) | sort | while read -r f; do
  for x in "$@"; do case "$f" in "$x"|"$x"/*) continue 2;; esac; done
  case "$f" in src/main/java/*) r=${f#src/main/java/};; *) r=${f#stubs/};; esac
  mkdir -p "$O/$(dirname "$r")"; cp "$f" "$O/$r"
done
