#!/bin/bash
# Run by Maven at generate-sources: puts the classes of the AARs that Maven fetched on the class
# path, links all resources with Debian's aapt into target/resources.ap_ (assets packed in it),
# writes the libraries' R classes and points Robolectric at the apk.
set -e
T=target
cap=node_modules/@capacitor/android/capacitor/src/main
res=(-S src/main/res -S $cap/res)
packages=com.getcapacitor.android
rm -rf $T/aar-x $T/assets $T/generated-sources/r
# Unzips an AAR to $d and its classes into the given class folder.
unpack() {
  d=$T/aar-x/$(basename "$1" .aar)
  mkdir -p $d $2; unzip -qo "$1" -d $d
  for jar in $d/classes.jar $d/libs/*.jar; do [ ! -f "$jar" ] || unzip -qo "$jar" -d $2; done
}
for aar in $T/aar/*.aar; do
  unpack "$aar" $T/classes
  if [ -d $d/res ]; then
    # Debian's aapt reads no <id name=".."/> in values XML.
    find $d/res -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S $d/res)
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  fi
done
# The test scope repeats the main AARs: only its own go to the test classes.
for aar in $T/test-aar/*.aar; do
  [ -f $T/aar/$(basename "$aar") ] || unpack "$aar" $T/test-classes
done
mkdir -p $T/assets $T/generated-sources/r $T/test-classes/com/android/tools
cp -r $cap/assets/. src/main/assets/. $T/assets
aapt package -m -f -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay --extra-packages $packages \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/generated-sources/r
# The committed R.java is the app's R.
rm $T/generated-sources/r/com/belrolor/app/R.java
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
