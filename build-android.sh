#!/usr/bin/env bash
# Android part of the Maven build (called by pom.xml in generate-sources, with the build directory):
# unpacks the AARs' classes, links the app's and the libraries' resources with aapt into one
# resource package, compiles the library R classes, builds the native-lib stand-in and the
# stand-in server's certificate, and writes Robolectric's test config.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
B=${1:-$root/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/aar-x" "$B/gen" "$B/native"

# AAR classes: main ones into classes, test-only ones (androidx.test:monitor) into test-classes
unpack() { # $1 = aar, $2 = class output
    local name x
    name=$(basename "$1" .aar)
    x="$B/aar-x/$name"
    if [ ! -d "$x" ]; then
        mkdir -p "$x"
        unzip -q -o "$1" -d "$x"
        for jar in "$x/classes.jar" "$x"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true; fi
        done
        if [ -d "$x/res" ]; then # aapt v1 rewrites
            find "$x/res" -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' -e 's/<id name=/<item type="id" name=/g' {} +
            find "$x/res" -path '*values*' -name '*.xml' -exec perl -0pi -e \
                's{(<declare-styleable\b.*?</declare-styleable>)}{my $s=$1; $s=~s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; $s=~s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g; $s}gse' {} +
        fi
    fi
}
res_args=(-S "$root/src/main/res")
packages=()
for aar in "$B"/aars/main/*.aar; do
    unpack "$aar" "$B/classes"
    x="$B/aar-x/$(basename "$aar" .aar)"
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
        res_args+=(-S "$x/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$B"/aars/test/*.aar; do
    [ -f "$B/aars/main/$(basename "$aar")" ] || unpack "$aar" "$B/test-classes"
done

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
rm -rf "$B/gen" && mkdir -p "$B/gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" -J "$B/gen" --extra-packages "$extra" -F "$B/app.ap_"
# the app's own R.java is the first commit's; only the libraries' R classes are compiled here
rm -f "$B/gen/com/obverio/team/R.java"
find "$B/gen" -name R.java > "$B/gen/sources.txt"
javac -nowarn -encoding UTF-8 --release 17 -d "$B/classes" @"$B/gen/sources.txt"

# native-lib stand-in
jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" "$root/stubs/native-lib.c" -o "$B/native/libnative-lib.so"

# the stand-in server's certificate and the trust store the app's JVM uses
if [ ! -f "$B/standin-truststore.p12" ]; then
    rm -f "$B/standin-keystore.p12" "$B/standin.cer"
    keytool -genkeypair -keystore "$B/standin-keystore.p12" -storetype PKCS12 -storepass changeit -alias standin \
        -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.service.example" \
        -ext "SAN=dns:api.service.example,dns:ip-api.com,ip:127.0.0.1" >/dev/null 2>&1
    keytool -exportcert -keystore "$B/standin-keystore.p12" -storepass changeit -alias standin -file "$B/standin.cer" >/dev/null 2>&1
    keytool -importcert -noprompt -keystore "$B/standin-truststore.p12" -storetype PKCS12 -storepass changeit \
        -alias standin -file "$B/standin.cer" >/dev/null 2>&1
fi
printf '127.0.0.1 localhost api.service.example ip-api.com\n::1 localhost\n' > "$B/hosts"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$B/app.ap_
android_custom_package=com.obverio.team
EOF
