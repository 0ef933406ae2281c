#!/bin/bash
# Does for Maven what Android's Gradle plugin does: unpacks the AARs that Maven copied to
# target/aar, compiles the app's and the libraries' resources with Debian's aapt into R classes
# and a resource apk for Robolectric, puts the AARs' classes on the class paths, writes
# Robolectric's test_config.properties and makes the stub server's self-signed key.
set -e
base=$1
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
resources=(-S "$base/src/main/res")
packages=()

unpack() { # $1 the AAR, $2 where its classes go
    local d=$t/aar/unpacked/$(basename "$1" .aar)
    rm -rf "$d" && mkdir -p "$d" "$2"
    (cd "$d" && jar xf "$1")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$2" && jar xf "$j" && rm -rf META-INF); fi
    done
    if [ -d "$d/res" ]; then
        # aapt v1 does not know aapt2's short form of an id
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        resources+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
}

for a in "$t"/aar/main/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/aar/test/*.aar; do
    if [ ! -f "$t/aar/main/$(basename "$a")" ]; then unpack "$a" "$t/test-classes"; fi
done

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${resources[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/app.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.welnono.giftcard
PROPS

if [ ! -f "$t/stub.p12" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext SAN=dns:localhost,dns:v.api.giftshop.example,dns:vip.api.giftshop.example,dns:api.weixin.qq.com \
        -keystore "$t/stub.p12" -storetype PKCS12 -storepass changeit -keypass changeit
fi
