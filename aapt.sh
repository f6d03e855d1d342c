#!/bin/sh
# Run by Maven (generate-sources) after maven-dependency-plugin listed every resolved AAR in target/aars.txt.
# 1. unpacks each AAR into target/aar/; its classes.jar (and libs/*.jar) go into target/classes,
#    so they are on the compile and test class paths;
# 2. compiles src/main/res plus every AAR's res/ with Debian's aapt into target/resources.ap_
#    (read by Robolectric, with src/main/assets) and R.java for the app, its own R packages and each
#    library package that uses its R (same ids) in target/generated-sources/r.
set -e
cd "$(dirname "$0")"
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res="" pkgs="com.draravan.m.lib:com.calneno.common"
for f in $(tr ':' ' ' < target/aars.txt); do
  d="target/aar/$(basename "$f" .aar)"
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d target/classes; fi
  done
  if [ -d "$d/res" ]; then
    # aapt2-era syntax that aapt (v1) rejects: <id name=".."/> and android: attrs redeclared with a format
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name=#<item type="id" name=#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res="$res -S $d/res"
  fi
  if [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r --extra-packages "$pkgs" -F target/resources.ap_
