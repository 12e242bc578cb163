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
    # Material's widgets show on no screen, and its layouts need ConstraintLayout's attributes
    [ "$(basename "$dir")" = material ] && continue
    # Debian's aapt reads ids only in the <item type="id"> form
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' {} +
    set -- "$@" -S "$dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages${packages:+:}$package"
done
mkdir -p "$target/generated-sources/r" src/main/res
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "$@" \
    ${packages:+--extra-packages "$packages"} -I "$framework" -F "$target/resources.ap_"
