#!/usr/bin/env bash
# Run by Maven at generate-sources. It
#  1. copies src/main/java and stubs/ into target/stage, less the first-commit files listed in build/not-in-build.txt
#     (files join the build in stages: each issue removes its files from that list);
#  2. unzips each AAR's classes.jar into target/classes (androidx.test's monitor into target/test-classes);
#     the old support library's AARs give their classes only;
#  3. links src/main/res and every AAR's res with Debian's aapt into the R classes and target/resources.ap_;
#  4. writes the test config through which Robolectric finds the manifest and resources.
set -euo pipefail
T=target
rm -rf "$T/stage" "$T/generated-sources/r" "$T/aar-x"
mkdir -p "$T/stage" "$T/generated-sources/r" "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/assets"
cp -r src/main/java/. stubs/. "$T/stage/"
grep -v '^\s*\(#\|$\)' build/not-in-build.txt | while read -r f; do rm -f "$T/stage/$f"; done

res_args=(); packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar-x/$name"
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# the old support library: its classes only (its resources cannot share one table with AndroidX's)
for aar in "$T"/aar-classes/*.aar; do
  unzip -p "$aar" classes.jar > "$T/aar-x/support.jar"
  unzip -qqo "$T/aar-x/support.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
done
for aar in "$T"/test-aar/*.aar; do
  [ -f "$aar" ] || continue
  unzip -p "$aar" classes.jar > "$T/test-aar/classes.jar"
  unzip -qqo "$T/test-aar/classes.jar" -d "$T/test-classes" -x 'META-INF/*' 2>/dev/null
done
# the R packages of the app's other modules and versions that the sources import
packages+=(com.kangaroo.shengdu com.torbedor.app.vod.scene com.torbedor.app.contentstore cn.soldetix.libsdk
  com.galtedor.adsdk.ext com.qq.e com.alimm.tanx.ui)
extra=$(IFS=:; echo "${packages[*]}")
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" -A "$T/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

P=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_merged_assets=$P/$T/assets
android_resource_apk=$P/$T/resources.ap_
android_custom_package=com.chaozh.iReaderFree
PROPS
