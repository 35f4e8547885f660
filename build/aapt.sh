#!/usr/bin/env bash
# Unpacks the aar and apklib dependencies and makes R and the resource apk with aapt.
set -e
cd "$(dirname "$0")/.."
for a in target/aar/*.aar; do unzip -o -q "$a" -d "${a%.aar}"; [ -f "${a%.aar}/classes.jar" ] && unzip -o -q "${a%.aar}/classes.jar" -d target/classes; done
unzip -o -q target/aar/library.apklib -d target/aar/library
# The apklib predates SDK 35's LinearLayout, which made this method protected.
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' target/aar/library/src/com/viewpagerindicator/IcsLinearLayout.java
mkdir -p target/generated-sources/r target/test-classes/com/android/tools src/main/assets
res=""
for d in target/aar/*/res; do res="$res -S $d"; done
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coreui:com.viewpagerindicator \
  -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_resource_apk=%s/target/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=wl.mx.chilis.android\n' "$PWD" "$PWD" > target/test-classes/com/android/tools/test_config.properties
