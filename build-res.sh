#!/usr/bin/env bash
# Called by Maven (generate-resources): unpacks the AAR dependencies that copy-dependencies left in
# target/aar/{main,test}, puts their classes on the class path, compiles src/main/res with the AARs'
# res/ through Debian's aapt (v1) into target/resources.ap_, generates the R classes of the library
# packages (the app's and androidx.recyclerview's R are committed) and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aarx" "$T/generated-sources/r"
mkdir -p "$T/aarx" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=() pkgs=()
for scope in main test; do
  out=$T/classes; [[ $scope == test ]] && out=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    [[ $scope == test && -e $T/aar/main/$name.aar ]] && continue
    dir=$T/aarx/$name
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
    done
    [[ $scope == test ]] && continue
    if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
      # aapt v1 reads neither aapt2's <id name=".."/> nor the API-31 attr android:lStar
      find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
      res+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [[ -s $dir/R.txt && $pkg != androidx.recyclerview ]] && pkgs+=("$pkg")
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FW" -F "$T/resources.ap_" -J "$T/generated-sources/r" --extra-packages "$extra"
rm -f "$T/generated-sources/r/my/com/quatato/www/tuczapp/R.java" "$T/generated-sources/r/androidx/recyclerview/R.java"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=my.com.quatato.www.tuczapp
EOF
