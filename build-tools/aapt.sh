#!/usr/bin/env bash
# Links the app's resources with the unpacked AARs' resources through Debian's aapt: writes R.java for
# the app and every library package, and the resource APK (with R.txt and the manifest) that
# Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
apk=target/res-apk
mkdir -p "$gen" "$apk"
args=(-S src/main/res)
packages=()
for dir in target/aars/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml "${args[@]}" -A src/main/assets \
  -J "$gen" --output-text-symbols "$apk" -F "$apk/app.ap_" \
  -I /usr/share/android-framework-res/framework-res.apk
cp src/main/AndroidManifest.xml "$apk/AndroidManifest.xml"
dups=$(awk '$1 == "int" && $2 != "styleable" {print $4}' "$apk/R.txt" | sort | uniq -d | head -n 5)
if [ -n "$dups" ]; then echo "aapt: equal resource ids in R.txt: $dups" >&2; exit 1; fi
