#!/bin/bash
# Android resources: app res + every AAR's res (copied by maven-dependency-plugin, unpacked by aar.sh into target/aars/*/) -> R.java for
# the app and for every library package (same ids), and a resource apk that Robolectric loads (test_config.properties).
set -euo pipefail
cd "$1"; T="$2"; FW=/usr/share/android-framework-res/framework-res.apk
res=(); pkgs=()
for d in "$T"/aars/*/; do d=${d%/}
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# Debian's aapt is aapt1 from Android 10: it knows no <id name=".."/> (aapt2 syntax) and only API-29 framework attrs.
known=$(aapt dump resources "$FW" | sed -n 's/.* android:attr\/\([A-Za-z_]*\):.*/\1/p' | sort -u)
used=$(grep -rhoE '<attr name="android:[A-Za-z_]+"' "$T"/aars/*/res/values*/ | sed 's/.*android://; s/"//' | sort -u)
newer=$(comm -13 <(echo "$known") <(echo "$used"))
for x in $newer; do echo "aapt.sh: android:$x is newer than API 29: declared as a local attr android_$x"; done
find "$T"/aars/*/res -path '*/values*' -name '*.xml' -print0 | xargs -0 sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g'"$(for x in $newer; do printf '; s#<attr name="android:%s" */>#<attr name="android_%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>#g' $x $x; done)"
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "app.client.reader:${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=app.m7q4r8.reader
P
