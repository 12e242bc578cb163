#!/bin/sh
# Packages src/main/res (and the res/ of every unpacked AAR) into target/resources.ap_ and R.java.
# Usage: sh aapt.sh TARGET_DIR FRAMEWORK_RES_APK
set -e
target=$1
framework=$2
set --
packages=""
for dir in "$target"/aar/*/; do
    [ -d "$dir/res" ] || continue
    set -- "$@" -S "$dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages${packages:+:}$package"
done
mkdir -p "$target/generated-sources/r" src/main/res
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "$@" \
    ${packages:+--extra-packages "$packages"} -I "$framework" -F "$target/resources.ap_"
