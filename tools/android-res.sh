#!/usr/bin/env bash
# Android part of the Maven build (no Gradle, no Android SDK). Run by exec-maven-plugin in
# generate-sources, after maven-dependency-plugin copied every AAR dependency to target/aars/.
#  1. unpacks each AAR to target/aar/<name>/ and its classes.jar (+ libs/*.jar) into target/classes
#     (Maven puts no AAR on a class path; javac, kotlinc and surefire all see target/classes)
#  2. rewrites the aapt2-only constructs in the AARs' res/ that Debian's aapt v1 rejects
#  3. aapt v1: R.java for the app package and for every AAR package (--extra-packages), and
#     target/resources.ap_ (compiled resources + manifest) that Robolectric loads
#  4. copies src/main/java to target/java-src, less the files not yet built (the pom's pending.sources)
# usage: android-res.sh <basedir> <build-dir> [framework-res.apk] [pending sources]
set -euo pipefail
BASE=$1
OUT=$2
FW=${3:-/usr/share/android-framework-res/framework-res.apk}
PENDING=${4:-}
AARS=$OUT/aars
UNP=$OUT/aar
GEN=$OUT/generated-sources/r
# rebuilt from scratch, so that no class of an AAR version used before lingers
rm -rf "$UNP" "$GEN" "$OUT/classes" "$OUT/kotlin-classes"
mkdir -p "$UNP" "$GEN" "$OUT/classes"

shopt -s nullglob
for f in "$AARS"/*.aar; do
  d=$UNP/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$OUT/classes"; done
done
rm -rf "$OUT/classes/module-info.class" "$OUT/classes/META-INF/versions"

# aapt links against framework-res of API 29: drop the variants for API 30+ (-v30, -v31 ...)
rm -rf "$UNP"/*/res/*-v[3-9][0-9]
# Wear OS variants (play-services-base) only make aapt print "nothing matches overlay file"
rm -rf "$UNP"/*/res/*-watch*
# aapt2-only syntax -> aapt v1: <id name=../>, format= on android: attrs (constraintlayout),
# "30%" dimens (material 1.6), android:lStar (API 31, core >= 1.7), forward @id/ refs in layouts
for x in "$UNP"/*/res/values*/*.xml; do
  sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
         -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
         -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
         -e '/<attr name="android:lStar"\/>/d' "$x"
done
for x in "$UNP"/*/res/layout*/*.xml; do
  sed -i 's#"@id/#"@+id/#g' "$x"
done

S=()
PKGS=()
for d in "$UNP"/*/; do
  d=${d%/}
  [ -d "$d/res" ] && S+=(-S "$d/res")
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

A=()
[ -d "$BASE/src/main/assets" ] && A=(-A "$BASE/src/main/assets")
# first -S wins: the app's res, then the AARs' (merged as overlays)
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${S[@]}" "${A[@]}" \
  -I "$FW" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"

# androidx.core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar,
# removed above: alias it to the library's own lStar attr of the same styleable.
grep -rl 'int ColorStateListItem_lStar = ' "$GEN" | xargs -r sed -i \
  's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'

rm -rf "$OUT/java-src"
cp -r "$BASE/src/main/java" "$OUT/java-src"
for f in $PENDING; do rm -f "$OUT/java-src/$f"; done
