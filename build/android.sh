#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpacks the AARs' jars onto the class path
# and compiles the resources with Debian's aapt into R.java and a resource APK for Robolectric.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/aar-test-classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-res"

# Library AARs go with the main classes; the test host's (androidx.test) beside the test classes,
# where surefire adds them to the class path without scanning them for tests.
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  case $name in monitor|espresso-idling-resource) out=$t/aar-test-classes ;; *) out=$t/classes ;; esac
  work=$t/aar-x/$name
  rm -rf "$work" && mkdir -p "$work"
  unzip -qo "$aar" -d "$work"
  for jar in "$work"/classes.jar "$work"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
  done
done

res=(-S "$top/src/main/res")
[ -d "$t/aar-x/appcompat-v7/res" ] && res+=(-S "$t/aar-x/appcompat-v7/res")
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.appcompat \
  -M "$top/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.calnolor.cnlive3
PROPS
