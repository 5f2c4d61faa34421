#!/usr/bin/env bash
# The build's resource step (Maven runs it in generate-sources, after copy-dependencies has put the
# AARs in target/aar): links the app's and the AARs' resources with aapt into the R classes and the
# resource apk that Robolectric reads, and puts each AAR's classes on the class path. Also makes the
# scan-server stand-in's certificate and the hosts file that points its host name at this machine.
set -eu
cd "$(dirname "$0")/target"
rm -rf aar-unpacked generated-sources/aapt
mkdir -p aar-unpacked generated-sources/aapt classes test-classes/com/android/tools
res=()
packages=()
for aar in aar/*.aar; do
  dir=aar-unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
  if [ -d "$dir/res" ]; then
    # Debian's aapt rejects <id name="x"/> in values; the same id as an item links.
    [ ! -f "$dir/res/values/values.xml" ] || sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' "$dir"/res/values/values.xml
    res+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/aapt -F app.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
echo "android_resource_apk=$PWD/app.ap_" > test-classes/com/android/tools/test_config.properties

printf '127.0.0.1 localhost scan.service.example\n' > hosts
if [ ! -f scan-server.p12 ]; then
  keytool -genkeypair -alias scan-server -keyalg RSA -validity 3650 -storetype PKCS12 \
    -keystore scan-server.p12 -storepass changeit -dname CN=scan.service.example \
    -ext SAN=dns:scan.service.example
fi
