#!/bin/bash
# Run by exec-maven-plugin (generate-sources) after dependency:copy-dependencies put all aars in target/aars.
# Unzips each aar, extracts classes.jar (+libs/*.jar) into target/classes, then runs Debian aapt once over
# app res + aar res -> R.java for the app + every library package, and target/app.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/generated-sources/r"
x() { if command -v unzip >/dev/null; then unzip -qqo "$1" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; else mkdir -p "$2"; (cd "$2" && jar xf "$1" && rm -rf META-INF); fi; }
RES=(-S src/main/res) PKGS=()
for a in "$T"/aars/*.aar; do
  d=${a%.aar}/
  [ -d "$d" ] || x "$a" "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && x "$j" "$T/classes"; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  # androidx.* aars redefine the support-lib attrs with other formats: skip their res, keep their R.
  case "$(basename "$a")" in androidx.*) ;; *) RES+=(-S "$d/res");; esac
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
rm -rf "$T/r-new"; mkdir -p "$T/r-new"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets -I "$FW" \
  -J "$T/r-new" --extra-packages "$EXTRA" -F "$T/app.ap_"
# copy only changed R.java files, so an unchanged build doesn't recompile everything
(cd "$T/r-new" && find . -name R.java) | while read -r f; do
  cmp -s "$T/r-new/$f" "$T/generated-sources/r/$f" || { mkdir -p "$(dirname "$T/generated-sources/r/$f")"; cp "$T/r-new/$f" "$T/generated-sources/r/$f"; }
done
echo "aapt: $(( ${#RES[@]} / 2 )) res dirs, R for com.ixvetix.ghanapost + ${#PKGS[@]} library packages"
