#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AARs that Maven copied into
# target/aar (classes.jar and libs/*.jar) onto the class path, writes their R classes from R.txt
# (an AAR ships none), and makes capacitor.android.plugins.R plus the resource APK that Robolectric
# loads in the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

for aar in "$target"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" classes.jar 'libs/*.jar' R.txt AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    [ -s "$dir/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    out="$gen/${pkg//.//}"
    mkdir -p "$out"
    sort -k2,2 -s "$dir/R.txt" | awk -v pkg="$pkg" '
        BEGIN { print "package " pkg ";\n\npublic final class R {"; type = "" }
        $2 != type { if (type != "") print "    }"; type = $2; print "    public static final class " type " {" }
        $1 == "int" { print "        public static int " $3 " = " $4 ";" }
        $1 == "int[]" { v = ""; for (i = 5; i < NF; i++) v = v $i; print "        public static int[] " $3 " = {" v "};" }
        END { if (type != "") print "    }"; print "}" }' > "$out/R.java"
done

if [ -f src/main/AndroidManifest.xml ]; then
    aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res \
        -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
    echo "android_resource_apk=$PWD/$target/resources.ap_" \
        > "$target/test-classes/com/android/tools/test_config.properties"
fi
