#!/usr/bin/env bash
# Does what Android's build would do before Kotlin compiles: puts the AARs' classes on the class
# path, writes the theme overlays that ThemeManager looks up by name, and makes R and the
# resource table with Debian's aapt. Maven runs it in generate-sources, after copying the AARs.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p $out/classes $out/test-classes $out/aar $out/generated-sources/r $out/generated-res/values

# Classes of each AAR; Robolectric's own (androidx.test) go on the test class path only.
for aar in $out/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$out/aar/$name"
    dest=$out/classes
    case $name in monitor-* | espresso-*) dest=$out/test-classes ;; esac
    if unzip -l "$out/aar/$name/classes.jar" '*.class' > /dev/null 2>&1; then
        unzip -qo "$out/aar/$name/classes.jar" -d "$dest"
    fi
done

# One overlay per colour that Colors.toHex can give: each channel a multiple of 15.
{
    echo '<resources>'
    for r in $(seq 0 15 255); do
        for g in $(seq 0 15 255); do
            for b in $(seq 0 15 255); do
                printf -v hex '%02X%02X%02X' "$r" "$g" "$b"
                echo "<style name=\"YouBackgroundOverlay_$hex\"><item name=\"android:colorBackground\">#FF$hex</item><item name=\"android:windowBackground\">#FF$hex</item></style>"
                echo "<style name=\"YouPrimaryOverlay_$hex\"><item name=\"android:colorPrimary\">#FF$hex</item></style>"
                echo "<style name=\"YouSecondaryOverlay_$hex\"><item name=\"android:colorAccent\">#FF$hex</item></style>"
            done
        done
    done
    echo '</resources>'
} > $out/generated-res/values/overlays.xml

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res -S $out/generated-res -S $out/aar/sdp-android-1.1.1/res \
    -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package cyou.joiplay.commons --extra-packages com.alrira.joipad \
    -J $out/generated-sources/r -F $out/resources.ap_
javac --release 17 -nowarn -d $out/classes $(find $out/generated-sources/r -name R.java)

# Robolectric reads the manifest and the resource table from here.
mkdir -p $out/test-classes/com/android/tools
cat > $out/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=cyou.joiplay.commons
EOF
