#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes onto the class paths, test AARs
# apart) and makes R and target/resources.ap_ with Debian's aapt from the app's and the AARs' res.
set -eu
cd "$(dirname "$0")"
res=() pkgs=()
for aar in target/aar/*/*.aar; do
  dir=target/aar-x/$(basename "$aar" .aar) out=target/classes
  [ "$(basename "$(dirname "$aar")")" = test ] && out=target/test-classes
  rm -rf "$dir"; mkdir -p "$dir" "$out"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
  [ "$out" = target/classes ] || continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  unzip -p "$dir/classes.jar" | grep -aq "${pkg//.//}/R\\$" && pkgs+=("$pkg")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J target/generated-sources/r -F target/resources.ap_
