#!/usr/bin/env bash
# Does for Maven what the Android build does for an app: puts the classes of the AAR libraries on the class
# paths and links the app's and the libraries' resources with Debian's aapt, for Robolectric.
# Usage: android-prepare.sh TARGET_DIR (run by Maven in generate-sources, from the project's root).
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

# Each build starts from empty class folders, so no class of a file since left out of the build stays behind.
rm -rf "$target/classes" "$target/test-classes"
mkdir -p "$target/classes" "$target/test-classes" "$target/aars/x"
res_args=() packages=()
for aar in "$target"/aars/all/*.aar; do
  name=$(basename "$aar" .aar) dir="$target/aars/x/$name"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 reads no <id name="x"/> tag: write those ids in its form.
    # Nor does Debian's framework (API 29) hold android:lStar: core's styleable keeps its field under a local attr.
    find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"[^/>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' {} +
  fi
  # Compile-scope AARs go into the main output, test-only ones (Robolectric's androidx.test) into the test output.
  if [ -f "$target/aars/main/$name.aar" ]; then out="$target/classes"; else out="$target/test-classes"; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out" || [ $? -eq 11 ]; fi  # 11: an empty jar
  done
  if [ -f "$target/aars/main/$name.aar" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# One resource table for the app and its libraries: the app's ids come from res/values/public.xml (the values of
# the committed R.java), the libraries' R classes are generated with the same ids. The app keeps its committed R.
gen="$target/generated-sources/aapt"
rm -rf "$gen" && mkdir -p "$gen" "$target/android"
extra=$(printf '%s\n' "${packages[@]}" com.calvotro.sdk.gosdk.cs | grep -v '^com\.payment\.laundry$' | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" -I "$framework" \
  -F "$target/android/resources.ap_" -J "$gen" --extra-packages "$extra"
rm -f "$gen/com/payment/laundry/R.java"
cp -r "$gen"/. "$target/src/"

# Where Robolectric finds the manifest and the linked resources (its default, binary, resource mode).
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.payment.laundry
PROPS
