#!/usr/bin/env bash
# Android build steps that Maven has no plug-in for, run by exec-maven-plugin in generate-sources:
# unpacks the AARs that maven-dependency-plugin copied (classes.jar onto the class path, res/ to
# aapt), generates the AIDL interfaces with Debian's aidl, and makes R plus the resource package
# with Debian's aapt in one run, so that the ids Robolectric loads match the compiled R.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-test-classes/com/android/tools" "$T/generated-sources/r" \
         "$T/generated-sources/aidl" "$T/android/assets"

res_args=() packages=()
for aar in "$T"/aar/main/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aar/test/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/aar-test-classes"
done

find src/main/aidl -name '*.aidl' -print0 | while IFS= read -r -d '' f; do
  aidl -Isrc/main/aidl -o"$T/generated-sources/aidl" "$f"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_"

cat > "$T/aar-test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$T/android/assets
android_resource_apk=$T/android/resources.ap_
android_custom_package=kr.co.veldazo.android.bbsettings
PROPS
