#!/bin/sh
# Makes the AARs that Maven copied to target/aars usable: unpacks each, puts its classes in
# target/classes, generates R with Debian's aapt from the app's res/ and every AAR's res/, writes
# Robolectric's test_config.properties and the merchant stand-in's self-signed key store.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools src/main/assets
RES=""
PKGS=""
for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
        RES="$RES -S $d/res"
        PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
PKGS=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets -I $FW -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/res.apk
B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/res.apk
android_merged_assets=$B/src/main/assets
android_custom_package=com.fendabex
PROPS
[ -f $T/merchant.jks ] || keytool -genkeypair -alias merchant -keyalg RSA -keysize 2048 \
    -dname CN=merchant.example -ext SAN=dns:merchant.example,dns:merchant.rewards-sample.example \
    -validity 3650 -storetype JKS -keystore $T/merchant.jks -storepass changeit -keypass changeit
