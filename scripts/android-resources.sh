#!/usr/bin/env bash
# Puts the AARs' classes on the class path and runs aapt once: R for the app, the SDK and each AAR,
# and the resource APK that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
rm -rf $T/aar; mkdir -p $T/aar
res=(); pkgs=com.renbedex.sdk; n=0
unpack() { # aar, classes dir
  n=$((n + 1)); local d=$T/aar/$n
  mkdir -p $d; unzip -qo "$1" -d $d
  for j in $d/classes.jar $d/libs/*.jar; do # an empty jar makes unzip exit 11
    [ -f "$j" ] && { unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }
  done
  if [ "$2" = $T/classes ]; then
    [ -d $d/res ] && res+=(-S $d/res)
    pkgs=$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  fi
  return 0
}
compile=$(tr ':' '\n' < $T/aar-compile.txt)
for aar in $compile; do unpack "$aar" $T/classes; done
for aar in $(tr ':' '\n' < $T/aar-test.txt); do
  grep -qxF "$aar" <<< "$compile" || unpack "$aar" $T/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$pkgs" -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
