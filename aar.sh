#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources) after copy-dependencies: unpacks each AAR, puts its
# classes on the main or test class path, and has Debian's aapt write R for the app and for each
# library package, and the resource package that Robolectric loads (target/app.ap_).
set -euo pipefail
cd "$(dirname "$0")/target"
res=() packages=()
for scope in main test; do
  out=$PWD/classes; [ $scope = test ] && out=$PWD/test-classes
  mkdir -p "$out"
  for aar in aar/$scope/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
    [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "$OLDPWD/$dir/classes.jar")
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F app.ap_
