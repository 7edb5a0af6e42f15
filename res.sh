#!/bin/bash
# Unpacks the aars that Maven copied to target/aar: their classes go to target/classes,
# their res/ and the app's go through Debian's aapt, which makes R in target/r and target/resources.ap_
set -e
cd target
pkgs=
res=
for aar in aar/*.aar
do
    dir=${aar%.aar}
    rm -rf $dir
    unzip -qo $aar -d $dir
    unzip -qo $dir/classes.jar -d classes
    [ -d $dir/res ] && res="$res -S $dir/res"
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
done
rm -rf r
mkdir -p r
aapt package -f -m --auto-add-overlay -J r -F resources.ap_ -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:}
