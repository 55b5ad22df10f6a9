#!/bin/bash
# Runs in generate-sources, after dependency:copy-dependencies put every AAR in target/aar.
# 1. unpack each AAR; its classes.jar (and libs/*.jar) go into target/classes, so javac and surefire see them
# 2. aapt links app + library resources against the API 29 framework: R.java for the app and every
#    library package (final ids), and target/app.ap_ for Robolectric's binary resources mode
# 3. compile the R classes and write com/android/tools/test_config.properties for Robolectric
set -euo pipefail
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
[ -f "$FW" ] && command -v aapt >/dev/null || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$T/classes"
  done
  if [ -s "$d/R.txt" ] || { [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; }; then
    mkdir -p "$d/res"
    rm -rf "$d"/res/*-v3[0-9]*   # API 30+ qualifiers cannot link against the API 29 framework
    # AAPT2-only syntax that aapt 1 rejects: <id name=".."/>, a format on a redeclared android: attr,
    # and @id/ references to ids that are declared (with @+id/) further down the same file
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' -e 's#</id>##g' \
      -e 's#<dimen name="([^"]*)">([-0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# minimal manifest merge: library permissions and <application> children (meta-data of a component
# declared twice, like Firebase's ComponentDiscoveryService, are combined), ${applicationId} filled in
python3 - src/main/AndroidManifest.xml "$T/AndroidManifest.xml" "$T"/aar-x/*/AndroidManifest.xml <<'PY'
import sys, xml.etree.ElementTree as ET
A = '{http://schemas.android.com/apk/res/android}'
ET.register_namespace('android', A[1:-1])
root = ET.parse(sys.argv[1]).getroot(); app = root.find('application'); pkg = root.get('package')
key = lambda e: (e.tag, e.get(A + 'name'))
have = {key(e): e for e in list(root) + list(app)}
for path in sys.argv[3:]:
    lib = ET.parse(path).getroot()
    for e in lib.iter():
        for a in [a for a in e.attrib if a.startswith('{http://schemas.android.com/tools}')]: del e.attrib[a]
        n = e.get(A + 'name')
        if e.tag in ('activity', 'service', 'receiver', 'provider') and n and n.startswith('.'):
            e.set(A + 'name', lib.get('package') + n)
    items = [(root, e) for e in lib if e.tag in ('uses-permission', 'queries')]
    items += [(app, e) for e in (lib.find('application') if lib.find('application') is not None else [])]
    for parent, e in items:
        if key(e) not in have: have[key(e)] = e; parent.append(e)
        else: have[key(e)].extend(c for c in e if c.tag == 'meta-data')
open(sys.argv[2], 'w').write(ET.tostring(root, encoding='unicode').replace('${applicationId}', pkg))
PY
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M "$T/AndroidManifest.xml" -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/app.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
find "$T/generated-sources/r" -name R.java > "$T/r-sources.txt"
javac -nowarn --release 11 -d "$T/classes" @"$T/r-sources.txt"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.ixtera.chromavid
PROPS
