#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by pom.xml at generate-sources:
# 1. each AAR (copied by Maven) is unpacked, and its classes.jar goes on the class paths (main AARs into target/classes,
#    test-only AARs into target/test-classes);
# 2. Debian's aapt makes R (final ids) for the app and for every AAR package from
#    src/main/res plus the AARs' resources, and the resource package Robolectric reads;
# 3. Robolectric's test_config.properties points at that package and the manifest.
set -euo pipefail
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
target=$PWD/target
test_only="monitor espresso-idling-resource"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=() packages=()
for file in "$target"/aar/*.aar; do
  name=$(basename "$file" .aar) aar=${file%.aar}
  rm -rf "$aar" && unzip -qo "$file" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$aar" 2>/dev/null || true
  # Debian's aapt is older than these AARs: it knows <item type="id"> but not <id>, nor API 31's android:lStar
  if [ -d "$aar/res" ]; then
    find "$aar/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
  fi
  if [ -f "$aar/classes.jar" ]; then
    dest=$target/classes
    case " $test_only " in *" $name "*) dest=$target/test-classes ;; esac
    unzip -qo "$aar/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
  fi
  case " $test_only " in *" $name "*) continue ;; esac
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${extra[@]}" \
  -I "$framework_res" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=alretor.andsmb
PROPS
