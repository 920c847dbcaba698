#!/bin/sh
# Called by Maven (generate-sources) after dependency:copy-dependencies put the AARs in target/aar.
# 1) unpacks each AAR, 2) merges its classes.jar (+ libs/*.jar) into target/classes,
# 3) runs aapt over app + library resources (and src/main/assets): R.java for the app, com.selviren.mobile and
#    every library package, plus a resource apk, 4) writes Robolectric's test_config.properties.
set -eu
T=${1:-target}; mkdir -p "$T"; T=$(cd "$T" && pwd); C=$T/classes; GEN=$T/generated-sources/r
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $C $GEN $T/test-classes/com/android/tools
RES=""; PKGS="com.selviren.mobile"
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -qq -o "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || [ $? -eq 11 ]
    # aapt2 writes <id name="x"/>, old aapt wants <item type="id" name="x"/>; framework-res
    # is API 29, without android:lStar (API 31): declare a local attr with the same R field name.
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' {} +
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d $C
    done
  fi
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I "$FW" -J $GEN --extra-packages "$PKGS" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=eu.zalvania.lab.ntmwrapp
EOP
