#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (their classes into the class outputs) and
# links the app's resources with theirs through aapt into R.java and target/resources.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in $(ls "$out"/aar/*.aar | sort); do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  classes="$out/classes"
  case "${aar##*/}" in androidx.test*) classes="$out/test-classes" ;; esac
  [[ -f "$dir/classes.jar" ]] && unzip -q -o "$dir/classes.jar" -d "$classes"
  [[ -d "$dir/res" ]] && res+=(-S "$dir/res")
  if [[ -s "$dir/R.txt" ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.apk"
