#!/bin/sh
# Run by Maven: puts the AARs' classes into target/classes, builds R and the resource APK with
# Debian's aapt, and tells Robolectric where they are.
set -e
T=$PWD/target
rm -rf "$T/gen"
mkdir -p "$T/aar" "$T/gen" "$T/classes/com/android/tools"
for aar in "$T"/dependency/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    PKGS="$PKGS:$pkg"
    # The androidx resources clash with the support library's, which stand for them.
    case "$pkg" in
        androidx.*) ;;
        *) [ -d "$d/res" ] && RES="$RES -S $d/res" ;;
    esac
done
aapt package -f -m --auto-add-overlay --extra-packages "${PKGS#:}" -M src/main/AndroidManifest.xml \
    -S src/main/res $RES -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" -F "$T/res.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/res.ap_" \
    "$PWD/src/main/AndroidManifest.xml" > "$T/classes/com/android/tools/test_config.properties"
