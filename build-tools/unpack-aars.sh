#!/usr/bin/env bash
# Unpacks the AARs that Maven copied: their resources go to target/aars/NAME/ (patched for aapt v1),
# their classes (classes.jar and libs/*.jar) into target/classes, or target/test-classes for test AARs.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
if [ "$1" = test ]; then src=$target/test-aar-files; out=$target/test-classes; else src=$target/aar-files; out=$target/classes; fi
mkdir -p "$out" "$target/aars"
for aar in "$src"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$target/aars/$name
  # test AARs that the main build has already unpacked are skipped
  [ -d "$dir" ] && [ "$1" = test ] && continue
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "$OLDPWD/$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    (cd "$out" && jar xf "$OLDPWD/$jar")
  done
  rm -f "$out/META-INF/MANIFEST.MF"
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec perl -pi -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g; s#<attr\s+format="[^"]*"\s+(name="android:)#<attr $1#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec perl -pi -e 's#="\@id/#="\@+id/#g' {} +
  fi
  touch "$dir/.done"
done
