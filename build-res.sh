#!/bin/bash
# Run by Maven before compiling: unpacks the support library's AARs (their classes into
# target/classes, androidx.test:monitor's into target/monitor for the tests) and makes R for the
# app and every library package, and the resource APK that Robolectric reads, with one aapt call.
set -e
t=target
mkdir -p $t/aar $t/classes $t/monitor $t/generated-sources/r
res=()
pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    rm -rf "$d"
    unzip -qo "$a" -d "$d"
    if [[ $a == *androidx.test* ]]; then
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/monitor
        continue
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
