#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) after dependency:copy-dependencies put the AARs in
# target/aar-files (compile/runtime) and target/aar-files-test (test only). Args: basedir app-package framework-res.apk
set -euo pipefail
BASE=$(cd "$1" && pwd); APP_PKG=$2; FRAMEWORK_RES=$3
T=$BASE/target; GEN=$T/generated-sources/aapt
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN"
for kind in "" "-test"; do                       # unzip every AAR to target/aars[-test]/<group.artifact-version>/
  rm -rf "$T/aars$kind"; mkdir -p "$T/aars$kind"
  for f in "$T/aar-files$kind"/*.aar; do
    [ -f "$f" ] || continue
    d="$T/aars$kind/$(basename "$f" .aar)"; unzip -qo "$f" -d "$d"
    # newer-AGP AARs write <id name="x"/>; aapt v1: "Found tag id where item is expected"
    find "$d" -path '*/res/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  done
done
unzip_jars() { local j; for j in "$1/classes.jar" "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done; return 0; }
resdirs=(); pkgs=()
for d in "$T"/aars/*/; do
  d=${d%/}; unzip_jars "$d" "$T/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # com.android.support / android.arch res redeclares the androidx attrs; aapt v1 rejects that
  # ("Attribute X already defined with incompatible format"), so leave it out (R classes still generated)
  case "$pkg" in android.support.*|android.arch.*) ;; *) resdirs+=(-S "$d/res") ;; esac
done
for d in "$T"/aars-test/*/; do [ -d "$d" ] && unzip_jars "${d%/}" "$T/test-classes"; done
aapt package -f -m --auto-add-overlay --no-crunch -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${resdirs[@]}" -A "$BASE/src/main/assets" -I "$FRAMEWORK_RES" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" -J "$GEN" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOP
