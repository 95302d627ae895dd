#!/bin/bash
# Makes R (for the app and every library package) and resources.ap_ with Debian's aapt v1,
# and the test_config.properties that tells Robolectric where they are.
# usage: aapt.sh <app module dir>
set -euo pipefail
APP=$(cd "$1" && pwd)
ROOT=$(cd "$APP/.." && pwd)
AARS="$ROOT/android-libs/target/aars"
OUT="$APP/target"
GEN="$OUT/generated-sources/r"
RES_COPY="$OUT/aar-res"
MANIFEST="$ROOT/src/main/AndroidManifest.xml"
rm -rf "$GEN" "$RES_COPY"; mkdir -p "$GEN" "$RES_COPY"

# Packages whose R is committed under src/main/java: no second R is made for them.
COMMITTED=$(cd "$ROOT/src/main/java" && find . -name R.java | sed 's#^\./##; s#/R\.java$##; s#/#.#g' | sort)
# Packages of the project whose code reads an R that is not committed.
APP_PKGS="com.selbero.azimov com.brabevel.core com.pririto.sdk com.pritelor.library.feature.schedule
com.pritelor.magicbadge com.pritelor.mediastream com.pritelor.library.feature.surveys com.pritelor.reminders
com.pritelor.websurveys com.pritelor.library.feature.recommendations com.pritelor.contactme com.pritelor.share"

RES_ARGS=(-S "$ROOT/src/main/res")
# EXTRA_RES: another res folder laid under this one (a folder being written beside this checkout)
[ -n "${EXTRA_RES:-}" ] && RES_ARGS+=(-S "$EXTRA_RES")
PKGS=()
for d in "$AARS"/*/; do
  name=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$RES_COPY/$name"
    python3 "$ROOT/build/mend-res.py" "$RES_COPY/$name"
    RES_ARGS+=(-S "$RES_COPY/$name")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
for p in $APP_PKGS; do PKGS+=("$p"); done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vxF -f <(echo "$COMMITTED") | grep -vx 'com.galnevel.cestech' | paste -sd: -)

aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M "$MANIFEST" "${RES_ARGS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  $([ -d "$ROOT/src/main/assets" ] && echo -A "$ROOT/src/main/assets") \
  -J "$GEN" -F "$OUT/resources.ap_" --extra-packages "$EXTRA"
# the committed R's anims at 0x7f01xxxx: aapt v1 keeps type slot 0x01 for attr (see the script)
python3 "$ROOT/build/pin-slot-types.py" "$OUT/resources.ap_" "$ROOT/src/main/java"

mkdir -p "$OUT/generated-test-resources/com/android/tools"
cat > "$OUT/generated-test-resources/com/android/tools/test_config.properties" <<P
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=com.galnevel.cestech
P
