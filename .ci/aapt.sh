#!/bin/sh
# Generate-sources step of the Maven build: R.java and the compiled resources (aapt), the
# config Robolectric reads, the AARs' classes, and the native game stand-in (gcc).
set -e
T=target; M=src/main
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools $T/native
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M $M/AndroidManifest.xml -S $M/res -A $M/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
printf 'android_resource_apk=%s/%s/resources.ap_\nandroid_merged_manifest=%s/%s/AndroidManifest.xml\nandroid_custom_package=com.welviro.guess_cy\n' \
  "$PWD" $T "$PWD" $M > $T/test-classes/com/android/tools/test_config.properties
for a in $T/aar/*.aar; do n=$(basename $a .aar); unzip -o -q -p $a classes.jar > $T/aar/classes-${n%%-[0-9]*}.jar; done
J=${JAVA_HOME:-$(dirname $(dirname $(readlink -f $(which javac))))}
gcc -shared -fPIC -I$J/include -I$J/include/linux stubs/native/game.c -o $T/native/libgame.so
