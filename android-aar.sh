#!/usr/bin/env bash
# Build step: unpacks the AARs that Maven copied to target/aar (classes for javac and the tests,
# resources for aapt), then has Debian's aapt make R and the resource package that Robolectric reads.
set -e
cd "$(dirname "$0")"
t=$PWD/target
res=()
for aar in "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$t/aar/unpacked/$name
    dest=$t/test-classes
    if [ -f "$t/aar/main/$name.aar" ]; then dest=$t/classes; res+=(-S "$out/res"); fi
    mkdir -p "$out" "$dest"
    (cd "$out" && jar xf "$aar" && cd "$dest" && jar xf "$out/classes.jar")
    mkdir -p "$out/res"
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages android.support.v7.recyclerview -F "$t/app.ap_"
