#!/usr/bin/env bash
# The Android steps plain Maven lacks, run in generate-sources: each AAR's classes onto the class
# path, R.java and the resource package from aapt, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar"

unpack() { # aar, classes dir
    local dir="$out/aar/$(basename "$1" .aar)"
    [ -d "$dir" ] || unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

res=()
for aar in "$out"/aars/main/*.aar; do
    unpack "$aar" "$out/classes"
    dir="$out/aar/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
for aar in "$out"/aars/test/*.aar; do
    [ -f "$out/aars/main/$(basename "$aar")" ] || unpack "$aar" "$out/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.mediacompat:android.support.transition:com.bumptech.glide \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.insgot.ins
PROPS
