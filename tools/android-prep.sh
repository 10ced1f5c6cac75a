#!/usr/bin/env bash
# generate-sources step. Args: app package, extra R packages (a:b:c).
# In: target/aar/{main,test}.txt (AAR paths). Out: AAR classes in target/{classes,test-classes},
# target/generated-sources/r (R.java), target/app.ap_, test_config.properties.
set -euo pipefail
APP_PKG="$1"; EXTRA_PKGS="${2:-}"; T=target; A=$T/aar
FW="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
mkdir -p $A/x $T/classes $T/test-classes/com/android/tools
list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
explode() { # unzip an AAR once and patch what aapt1 rejects in aapt2-era resources
  local d=$A/x/$(basename "$1" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
        s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
        s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
    fi
    touch "$d/.done"
  fi
  echo "$d"
}
unpack() { local dest=$1 d j; shift; rm -rf "$dest"; mkdir -p "$dest"
  for d in "$@"; do for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done; done
  rm -f "$dest/META-INF/MANIFEST.MF"; }

MAIN=(); RES=(); PKGS=(); TEST=(); declare -A IS_MAIN=()
for a in $(list $A/main.txt); do
  IS_MAIN[$a]=1; d=$(explode "$a"); MAIN+=("$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in $(list $A/test.txt); do [ -n "${IS_MAIN[$a]:-}" ] || TEST+=("$(explode "$a")"); done
STAMP=$(cat $A/main.txt $A/test.txt | md5sum | cut -c1-32)
if [ "$(cat $T/classes/.aar.stamp 2>/dev/null)" != "$STAMP" ]; then
  unpack $A/classes-main "${MAIN[@]}"; unpack $A/classes-test "${TEST[@]}"
  cp -a $A/classes-main/. $T/classes/; cp -a $A/classes-test/. $T/test-classes/; echo "$STAMP" > $T/classes/.aar.stamp
fi

IN=$( { echo "$*"; cat "$0" $A/main.txt; find src/main/res src/main/AndroidManifest.xml src/main/assets tools \
        -type f -printf '%P %s %T@\n' 2>/dev/null | sort || true; } | md5sum | cut -c1-32)
[ "$(cat $T/android-prep.stamp 2>/dev/null)" = "$IN" ] && [ -f $T/app.ap_ ] && [ -f $T/test-classes/com/android/tools/test_config.properties ] && exit 0
EXTRA=$(printf '%s\n' ${EXTRA_PKGS//:/ } "${PKGS[@]}" | sed '/^$/d' | grep -vx "$APP_PKG" | sort -u | paste -sd:)
ASSETS=src/main/assets; [ -d $ASSETS ] || { ASSETS=$T/empty-assets; mkdir -p $ASSETS; }
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${RES[@]}" -A $ASSETS -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/app.ap_
P=$(pwd)
printf '%s\n' "android_merged_manifest=$P/src/main/AndroidManifest.xml" "android_merged_assets=$P/$ASSETS" \
  "android_resource_apk=$P/$T/app.ap_" "android_custom_package=$APP_PKG" > $T/test-classes/com/android/tools/test_config.properties
echo "$IN" > $T/android-prep.stamp
echo "android-prep: ${#MAIN[@]} main AARs, ${#TEST[@]} test AARs, R packages $APP_PKG:$EXTRA"
