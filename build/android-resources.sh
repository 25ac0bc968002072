#!/usr/bin/env bash
# Maven puts no AAR on the classpath: this unpacks the AARs that maven-dependency-plugin copied to
# target/aar-files, puts their classes into target/classes, and runs Debian's aapt over the app's,
# the stand-ins' and the libraries' resources to make R (final ids) and target/resources.ap_, the
# resources APK that Robolectric loads. With the argument "test" it puts the classes of the test
# AARs (target/test-aar-files) into target/test-aar-classes, which surefire adds to the classpath.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
if [ "${1:-}" = test ]; then
    mkdir -p "$target/test-aar-classes"
    for aar in "$target"/test-aar-files/*.aar; do
        unzip -q -o -p "$aar" classes.jar > "$target/test-aar.jar"
        unzip -q -o "$target/test-aar.jar" -d "$target/test-aar-classes"
    done
    exit 0
fi
res=(-S src/main/res -S stubs/topsnackbar/res)
packages=com.androidadvance.topsnackbar
mkdir -p "$target/classes" "$target/aars" "$target/generated-sources/r"
for aar in "$target"/aar-files/*.aar; do
    dir="$target/aars/$(basename "$aar" .aar)"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    # aapt v1 reads neither <id name/> in values, format on an android: attr, nor a new "@id/" in layouts.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
