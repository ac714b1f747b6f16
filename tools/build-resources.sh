#!/usr/bin/env bash
# Unpacks the AARs Maven copied (their classes go where javac and surefire look) and runs aapt
# over the app's res and the AARs' res: R.java files (constant ids) and the resource package
# that Robolectric reads.  Usage: build-resources.sh BASEDIR BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
base=$1 build=$2 framework=$3
unpacked=$build/aars/unpacked
mkdir -p "$unpacked" "$build/classes" "$build/test-classes" "$build/generated-sources/r"

res_args=() packages=()
for scope in main test; do
  [ -d "$build/aars/$scope" ] || continue
  classes=$build/classes; [ "$scope" = test ] && classes=$build/test-classes
  for aar in "$build/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$unpacked/$(basename "$aar" .aar)
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$build/generated-sources/r" -F "$build/resources.ap_"
