#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (their classes onto the classpath), then runs
# Debian's aapt over this module's res/ and the AARs' res/: R.java for the app and each library
# package (compiled here into target/classes), and the resource package and manifest that Robolectric reads (com/android/tools/test_config.properties).
set -euo pipefail
target=$(cd "$1" && pwd)
module=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$module/src/main/AndroidManifest.xml" | head -1)
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=(-S "$module/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$module/src/main/assets" ] && assets=(-A "$module/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$target/generated-sources/r" -M "$module/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
    --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"
find "$target/generated-sources/r" -name R.java > "$target/r-sources.txt"
javac --release 17 -nowarn -d "$target/classes" @"$target/r-sources.txt"
mkdir -p "$target/classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_custom_package=%s\nandroid_merged_manifest=%s\n' "$target/resources.ap_" "$app_package" \
    "$module/src/main/AndroidManifest.xml" \
    > "$target/classes/com/android/tools/test_config.properties"
