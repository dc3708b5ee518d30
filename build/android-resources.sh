#!/usr/bin/env bash
# Called by Maven at generate-sources: unpacks the support library AARs that Maven copied to
# target/aar-files, puts their classes on the class paths, makes R with Debian's aapt and tells
# Robolectric where the manifest and the linked resources are.
set -euo pipefail
top=$(pwd)
t=$top/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack <folder of .aar files> <folder for their classes>
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d=$t/aar/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d"
        (cd "$d" && jar xf "$aar")
        if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "$d/classes.jar"); fi
    done
}
rm -rf "$t/aar"
unpack "$t/aar-files/main" "$t/classes"
unpack "$t/aar-files/test" "$t/test-aar-classes"

args=(-S "$top/src/main/res")
packages=()
for f in "$t"/aar-files/main/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    [ -d "$d/res" ] && args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
[ -d "$top/src/main/assets" ] && args+=(-A "$top/src/main/assets")

rm -rf "$t/generated-sources/aapt" && mkdir -p "$t/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -I "$framework" \
    "${args[@]}" -J "$t/generated-sources/aapt" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.lorberia.talkingtimerplus
PROPS
