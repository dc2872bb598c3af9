#!/bin/bash
# Copies src/main/java, less the files named in build/left-out.txt, to the folder that is compiled;
# unpacks the classes of the Android libraries; compiles all resources with aapt into R classes and a
# resource table for Robolectric.
set -e
T=$1; GEN=$T/generated-sources/aapt; SRC=$T/generated-sources/main
rm -rf "$SRC"; mkdir -p "$GEN" "$SRC" "$T/classes" "$T/test-classes/com/android/tools"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' \
  | grep -vxF -f <(grep -v '^#' ../../../build/left-out.txt | sed '/^$/d') | xargs -r cp --parents -t "$SRC")
RES=(-S src/main/res); PKGS=(com.tjbaobao.framework com.ixtafen.android.feedback com.ixtafen.lib.ui.console
  com.ixtafen.lib.event com.ixtafen.lib.sdk com.ixtafen.lib.billing com.ixtafen.lib.config com.ixtafen.policy
  com.ixtafen.policy.dialog com.ixtafen.policy.util com.ixtafen.ads com.smaato.sdk policy2 app.webview.event com.facebook
  com.draratix.android)
for a in "$T"/aar/*.aar; do d=${a%.aar}; [ -d "$d" ] || unzip -qo "$a" -d "$d"; done
for d in "$T"/aar/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && [ -d "$d/res" ] && PKGS+=("$p")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$GEN" -M src/main/AndroidManifest.xml -A src/main/assets "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.inapp.jigsaw.puzzles.jigsaw1000\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
