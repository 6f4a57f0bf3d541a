#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and runs
# Debian's aapt once over the app's and the libraries' resources to make R and resources.ap_.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
out="${1:-$root/target}"
rm -rf "$out/aars" "$out/generated-sources/r"
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r" "$out/generated-test-resources/com/android/tools"
res_args=(-S "$root/src/main/res")
packages=()
for aar in "$out"/aar-files/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$out/aars/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 knows no <id name="x"/> in values
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$out/classes/META-INF/versions" "$out/classes/module-info.class"
extra="com.jalnodex.healthandfitness"
for p in "${packages[@]}"; do extra="$extra:$p"; done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.jalnodex.gpstracker.runningtracker
PROPS
