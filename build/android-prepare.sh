#!/usr/bin/env bash
# Turns the AARs that Maven copied into what a plain Java build can use:
#  - each AAR's classes.jar (and libs/*.jar) unpacked into target/classes
#    (androidx.test AARs into target/test-classes),
#  - R.java for the app and every library package, and the resource table, made by Debian's aapt,
#  - Robolectric's test_config.properties pointing at that table and the manifest,
#  - the JNI stand-in libywt.so (stubs/jni) built with gcc.
#  - the resources of the stand-ins (stubs/res), with an R for each stand-in package.
# Called by the pom in generate-sources; arguments: basedir, build directory.
set -euo pipefail
base=$1
out=$2
aars=$out/aars
work=$out/aar
gen=$out/generated-sources/r
mkdir -p "$work" "$gen" "$out/classes" "$out/test-classes/com/android/tools" "$out/jni"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    dest=$out/classes
    case "$name" in androidx.test.*) dest=$out/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

# The stand-ins of stubs/libs keep their own resources in stubs/res and read them through an R
# of their own package, as a library's code does.
if [ -d "$base/stubs/res" ]; then
    res_args+=(-S "$base/stubs/res")
fi
packages+=(cn.jiguang.imui com.allen.library com.chad.library.adapter.base com.youth.banner
    com.bigkoo.pickerview com.zhihu.matisse com.hss01248.dialog)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$out/resources.ap_" \
    --extra-packages "$extra"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.albevel.doctor
PROPS

java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I "$java_home/include" -I "$java_home/include/linux" \
    -o "$out/jni/libywt.so" "$base/stubs/jni/ywt.c"
