#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes onto the class path) and makes
# R and target/resources.ap_ with Debian's aapt from src/main/res and the AARs' resources.
# Files are replaced only when they change, so that builds running side by side see whole files.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  if [ ! -f "$dir/.unpacked" ]; then
    unzip -q -o "$aar" -d "$dir"
    classes="$t/classes"
    case "$name" in androidx.test.*) classes="$t/test-classes" ;; esac
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'; fi
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
tmp=$(mktemp -d "$t/aapt.XXXXXX")
trap 'rm -rf "$tmp"' EXIT
mkdir -p "$tmp/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$tmp/r" -F "$tmp/resources.ap_" --extra-packages "$extra"
(cd "$tmp/r" && find . -name '*.java') | while read -r f; do
  if ! cmp -s "$tmp/r/$f" "$t/generated-sources/r/$f"; then
    mkdir -p "$(dirname "$t/generated-sources/r/$f")"
    mv "$tmp/r/$f" "$t/generated-sources/r/$f"
  fi
done
mv "$tmp/resources.ap_" "$t/resources.ap_"
