#!/usr/bin/env bash
# The Android half of the Maven build, run by maven-antrun-plugin from the project root.
#   main: unpack the AARs that Maven copied to target/aars/main, put their classes into
#         target/classes, run Debian's aapt over the app's and the libraries' resources
#         (R into target/generated-sources/r, resources into target/resources.ap_),
#         and build the native stand-in library into target/native.
#   test: the same unpacking for test-only AARs (androidx.test:monitor for Robolectric).
set -euo pipefail
kind=${1:-main}
t=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of AARs
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        out=$t/aar/$name
        if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
            rm -rf "$out"
            mkdir -p "$out"
            unzip -q -o "$aar" -d "$out"
            for jar in "$out"/classes.jar "$out"/libs/*.jar; do
                [ -e "$jar" ] && unzip -q -o "$jar" -d $t/classes
            done
            rm -rf $t/classes/META-INF
            fix_res "$out/res"
        fi
    done
}

# Debian's aapt (v1) can't read some aapt2-era library resources; rewrite the unpacked copies.
fix_res() {
    [ -d "$1" ] || return 0
    find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
        -e 's#(<attr name="android:[A-Za-z_]+") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g'
    find "$1" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

mkdir -p $t/classes
if [ "$kind" = test ]; then
    unpack $t/aars/test
    exit 0
fi
unpack $t/aars/main

# R for the app and for every library package, in one aapt call.
res_args=(-S src/main/res)
[ -d stubs/res ] && res_args+=(-S stubs/res)
packages=()
for d in $t/aar/*/; do
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    if [ -d "$d/res" ] || [ -f "$d/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done
stamp=$t/resources.ap_
if [ ! -f $stamp ] || [ -n "$(find pom.xml src/main/AndroidManifest.xml src/main/res stubs/res -newer $stamp 2>/dev/null | head -n1)" ]; then
    rm -rf $t/generated-sources/r
    mkdir -p $t/generated-sources/r
    aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
        -M src/main/AndroidManifest.xml -I $framework "${res_args[@]}" \
        --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -J $t/generated-sources/r -F $stamp
fi

# The native library stand-in for this machine's architecture (stubs/native), built with the
# DigiLocker stand-in's client (stubs/digilocker/client.properties).
prop() { sed -n "s/^$1=//p" stubs/digilocker/client.properties; }
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p $t/native
if [ ! -f $t/native/libauth.so ] || [ -n "$(find stubs/native stubs/digilocker/client.properties -newer $t/native/libauth.so | head -n1)" ]; then
    gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
        -DCLIENT_ID="\"$(prop client_id)\"" -DCLIENT_SECRET="\"$(prop client_secret)\"" \
        -DREDIRECT_URI="\"$(prop redirect_uri)\"" stubs/native/*.c -o $t/native/libauth.so
fi
