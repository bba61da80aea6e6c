#!/bin/sh
# Links an app module's Android resources with Debian's aapt, as there is no Android SDK here.
# It unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes in
# target/classes (on both class paths), makes R for the app and for each AAR with resources, and
# points Robolectric at the linked resources. Argument: the module's folder.
set -e
cd "$1"
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools"
res="" packages=""
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && (cd "$t/classes" && jar xf "$jar" && rm -rf META-INF)
  done
  if [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
    # Debian's aapt rejects the <id name="..."/> form.
    grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's#<id name="\([^"]*\)"[^/]*/>#<item name="\1" type="id"/>#g'
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  fi
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  ${packages:+--extra-packages ${packages#:}}
echo "android_resource_apk=$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
