#!/usr/bin/env bash
# Android part of the Maven build (run by pom.xml, from the project's root):
#  - puts each unpacked AAR's classes.jar (and libs/*.jar) on the class path: main ones into
#    target/classes, test ones into target/test-classes;
#  - packages src/main/res with the AARs' res/ through Debian's aapt against framework-res.apk,
#    making R for the app and for every AAR package, and target/resources.ap_;
#  - writes the test_config.properties through which Robolectric finds those resources.
set -euo pipefail
T=${1:-target}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for kind in aar aar-test; do
  out=$T/classes; [ $kind = aar-test ] && out=$T/test-classes
  for a in "$T/$kind"/*.aar; do
    [ -f "$a" ] || continue
    d=$T/unpacked/$(basename "$a" .aar)/
    if [ ! -f "$d.done" ] || [ ! -f "$out/.aar-classes" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
      for j in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' -d "$out" 2>/dev/null
      done
      # aapt reads values in its own syntax: <id name="x"/> is <item type="id" name="x"/> there;
      # framework-res.apk (API 29) has no android:lStar (API 31), so no styleable may ask for it.
      find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' -e 's|<attr name="android:lStar"/>||g' {} +
      touch "$d.done"
    fi
    [ $kind = aar ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
touch "$T/classes/.aar-classes" "$T/test-classes/.aar-classes"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=com.jalralio.esports
PROPS
