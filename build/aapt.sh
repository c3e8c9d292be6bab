# Unzips the AARs (classes onto target/classes, resources for aapt), compiles src/main/res with
# them into R classes and target/resources.ap_, writes BuildConfig and Robolectric's test config.
set -e
mkdir -p target/classes
for a in target/aars/*.aar; do n=$(basename $a .aar); d=target/aar/$n
  if [ ! -d $d ]; then mkdir -p $d; (cd $d && unzip -qo ../../../$a)
    [ -f $d/res/values/values.xml ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' $d/res/values/values.xml; fi
  # A marker per AAR, so that a removed target/classes gets the classes again; Kotlin's module
  # files stay, so that the libraries' top-level functions (core-ktx's extensions) resolve.
  if [ -f $d/classes.jar ] && [ ! -f target/classes/.aar-$n ]; then (cd target/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*' && { unzip -qo ../../$d/classes.jar 'META-INF/*.kotlin_module' 2>/dev/null || true; }) && touch target/classes/.aar-$n; fi; done
S=""; P=""
for d in target/aar/*/res; do [ -d "$d" ] || continue; S="$S -S $d"; pk=$(grep -o 'package="[^"]*"' $(dirname $d)/AndroidManifest.xml | cut -d'"' -f2); P="$P:$pk"; done
R=target/generated-sources/r; mkdir -p $R
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $R -F target/resources.ap_ --extra-packages ${P#:}
B=$R/com/talrerel/quadenix/android/optimumvariance; mkdir -p $B
printf 'package com.talrerel.quadenix.android.optimumvariance;\n\npublic final class BuildConfig {\n    public static final boolean DEBUG = false;\n}\n' > $B/BuildConfig.java
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.talrerel.quadenix.android.optimumvariance
P
