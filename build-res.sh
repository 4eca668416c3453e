#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path and makes
# the resource table and every R class with Debian's aapt. Run by the pom from target/.
# Arguments: the project folder, framework-res.apk.
set -euo pipefail
base=$1 framework=$2
rm -rf aar-x generated-sources/aapt && mkdir -p aar-x classes test-classes/com/android/tools generated-sources/aapt
res=() packages=()
for aar in aar/main/*.aar aar/test/*.aar; do
    dir=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    out=classes; [[ $aar == aar/test/* ]] && out=test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if [[ $aar == aar/main/* && -d $dir/res ]]; then
        res+=(-S "$dir/res")
        [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
# aapt 1 rejects a few things that aapt2 takes in these AARs' resources.
rm -rf aar-x/*/res/*-v31
find aar-x -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i \
    -e 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' \
    -e 's|"@id/|"@+id/|g' \
    -e 's|<dimen name=\("[^"]*"\)>\([0-9.]*%\)</dimen>|<item type="dimen" format="fraction" name=\1>\2</item>|g'
find aar-x -path '*/res/values*' -name '*.xml' -print0 | xargs -0 sed -i -E \
    -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' -e 's|<attr format="[^"]*" (name="android:)|<attr \1|g'
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/aapt -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=pk.org.fentaro.autoattendance
PROPS
