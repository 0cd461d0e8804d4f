#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied to target/aar and target/test-aar.
# Unpacks them, puts each AAR's classes.jar and libs/*.jar on the class path by extracting them into
# target/classes (test-only AARs into target/test-aar-classes, on the tests' class path), then compiles src/main/res together with
# every AAR's res folder: R.java with constant ids for the app and each library package, and the
# resource apk that Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
target=$1
framework=$2
packages=mobi.renrodor.lockmaster:renrodor.mobi.apksource
res=()

extract() { # extract AAR_DIR INTO
    local jar
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
    done
}

unpack() { # unpack DIR: each DIR/NAME.aar into DIR/NAME
    local aar
    for aar in "$1"/*.aar; do
        rm -rf "${aar%.aar}" && mkdir "${aar%.aar}" && (cd "${aar%.aar}" && jar xf "$aar")
    done
}

mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"
unpack "$target/aar"
unpack "$target/test-aar"
for aar in "$target"/aar/*.aar; do
    aar=${aar%.aar}
    extract "$aar" "$target/classes"
    if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
done
for aar in "$target"/test-aar/*.aar; do
    aar=${aar%.aar}
    if [ ! -d "$target/aar/$(basename "$aar")" ]; then extract "$aar" "$target/test-aar-classes"; fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=mobi.renrodor.locker
PROPS
