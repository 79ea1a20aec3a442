#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: unpacks the AARs that Maven copied into target/aarfiles,
# puts their classes into target/classes, makes R.java for the app and for each AAR package with
# Debian's aapt, and writes the resource apk and the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=(); pkgs=(); jetify=0
for f in $T/aarfiles/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  if [ ! -f "$d/.unpacked" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$f")
    (cd $T/classes && jar xf "$OLDPWD/$d/classes.jar")
    for lib in "$d"/libs/*.jar; do [ -f "$lib" ] && (cd $T/classes && jar xf "$OLDPWD/$lib"); done
    rm -rf $T/classes/META-INF
    touch "$d/.unpacked"
    jetify=1
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# refresh-layout-kernel still names the support library: point it at androidx
[ $jetify = 1 ] && java -cp "$T/tools/*" build/Jetify.java $T/classes
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.obsarel.langquan
PROPS
