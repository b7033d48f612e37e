#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aar, puts their classes on the compiler's output folder,
# and runs aapt once to write the R classes and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
manifest=src/main/AndroidManifest.xml
own_packages="com.ixdelin.mobile.module.common:com.ixdelin.mobile.module.forum:com.ixdelin.mobile.module.business:com.ixdelin.mobile.module.cms:com.ixdelin.mobile.module.formset:com.ixdelin.mobile.module.feed:com.bigkoo.pickerview"

mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=(-S src/main/res)
packages=""
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir="${aar%.aar}"
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null || true
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages="$packages$package:"
done

aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$manifest" \
  "${res_args[@]}" -I "$framework" --extra-packages "$packages$own_packages" -F "$target/resources.ap_"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$target/resources.ap_
android_merged_manifest=$(pwd)/$manifest
android_custom_package=com.dalvomex.zxd
PROPS
