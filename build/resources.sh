#!/usr/bin/env bash
# Compiles the app's and the libraries' resources with Debian's aapt (v1): makes R for the app and for every
# library package, and the resources apk that Robolectric reads. Called by the pom at generate-sources.
# Usage: resources.sh <basedir> <build dir> <framework-res.apk> <port of the shop server on this machine>
set -euo pipefail
base=$1 out=$2 framework=$3 port=$4
aars=$out/aar res=$out/res gen=$out/generated-sources/r
rm -rf "$aars" "$res" "$out/r.new"
mkdir -p "$aars" "$res" "$out/r.new" "$out/classes" "$out/test-classes/com/android/tools"

# Each AAR into its own folder; its classes on the compile and test classpaths.
packages=()
for f in "$out"/aars/*.aar; do
    n=$(basename "$f" .aar)
    unzip -qo "$f" -d "$aars/$n"
    for j in "$aars/$n/classes.jar" "$aars/$n"/libs/*.jar; do
        [ -f "$j" ] && unzip -qqo "$j" -d "$out/classes" -x 'META-INF/*' > /dev/null
    done
    rm -rf "$aars/$n"/res/*-v3[0-9]*
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars/$n/AndroidManifest.xml" | head -1)")
done

# What aapt v1 rejects in the libraries' values and forward id references.
find "$aars" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's|<id name="([^"]*)"[^>]*/>|<item type="id" name="\1"/>|g' \
    -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' -e 's|<attr format="[^"]*" (name="android:)|<attr \1|g' \
    -e 's|<dimen name="([^"]*)">([0-9.]+%)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g'

# The app's resources: aapt v1 has no navigation type, so the graphs become xml resources.
cp -r "$base/src/main/res/." "$res/"
sed -i "s|http://127.0.0.1:[0-9]*/|http://127.0.0.1:$port/|" "$res/values/config.xml"
for d in "$res"/navigation*; do
    [ -d "$d" ] || continue
    t="$res/xml${d##*/navigation}"
    mkdir -p "$t" && cp -r "$d/." "$t/" && rm -rf "$d"
done
find "$res" "$aars" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i \
    -e 's|"@id/|"@+id/|g' -e 's|@navigation/|@xml/|g'

libs=()
for d in "$aars"/*/res; do libs+=(-S "$d"); done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.ixmera.android.digikalatheme$' | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" -S "$res" "${libs[@]}" --extra-packages "$extra" -J "$out/r.new" -F "$out/resources.ap_"
rm -rf "$gen" && mkdir -p "${gen%/*}" && mv "$out/r.new" "$gen"

# R.navigation still names the graphs that now stand as xml resources.
sed -i 's|public static final class xml {|public static final class navigation extends xml {}\n    public static class xml {|' \
    "$gen/com/ixmera/android/digikalatheme/R.java"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.ixmera.android.digikalatheme
EOF
