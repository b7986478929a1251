#!/usr/bin/env bash
# Unpacks the AARs Maven resolved and runs aapt over the app's and their resources: makes R.java,
# the resource package Robolectric loads, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/../.."
base=$(pwd)
out=target
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r" "$out/generated-test-resources/robolectric/com/android/tools"
res=(-S src/main/res)
pkgs=com.cyvatix.dmadstartpage
for aar in $(tr ':' ' ' < "$1"); do
    dir="$out/aars/$(basename "$aar" .aar)"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"; done
    if [ -d "$dir/res" ]; then
        # aapt1 does not read aapt2's <id name="x"/> shorthand.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$base/$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.cyvatix.heartrate
PROPS
