#!/usr/bin/env bash
# Android resource + AAR step for a Gradle-less Maven build. Called by exec-maven-plugin in
# generate-sources. Needs: unzip, aapt (Debian, v1), android-framework-res (API 29).
#   $1 = project basedir, $2 = build dir (target)
#   $2/aar-main.txt = ':'-separated AAR paths (compile+runtime scope, Maven's order)
#   $2/aar-all.txt  = ':'-separated AAR paths (all scopes incl. test)
# Does: unzip each AAR to $2/aars/<name>/; rewrite the 3 AAR-resource spellings that aapt v1
# rejects; copy classes.jar + libs/*.jar classes into $2/classes (main AARs) or
# $2/test-classes (test-only AARs, e.g. androidx.test:monitor); run aapt package
# (app res first, then library res dependents-first, --auto-add-overlay) -> R.java for the
# app package in $2/generated-sources/r, $2/resources.ap_ and $2/R.txt; then write a small
# R.java for every library package whose classes reference <pkg>.R, each field pointing at
# the app R constant (what AGP does with R.txt), instead of aapt --extra-packages copies.
set -euo pipefail
BASE=$1; OUT=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
GEN=$OUT/generated-sources/r
TMP=$OUT/aapt-tmp
mkdir -p "$OUT/aars" "$OUT/classes" "$OUT/test-classes" "$GEN"

IFS=':' read -r -a MAIN <<< "$(cat "$OUT/aar-main.txt")"
IFS=':' read -r -a ALL  <<< "$(cat "$OUT/aar-all.txt")"

unpack() {  # $1 = aar path -> prints unpack dir
  local aar=$1 name dir
  name=$(basename "$aar" .aar); dir=$OUT/aars/$name
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 vs aapt2 spellings (same meaning): <id name=x/>; format= on android: attrs in
      # declare-styleable; forward @id/ references (aapt v1 wants @+id/ before definition)
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g'
      find "$dir/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
    fi
    touch "$dir/.stamp"
  fi
  echo "$dir"
}

is_main() { local x; for x in "${MAIN[@]}"; do [ "$x" = "$1" ] && return 0; done; return 1; }

# AAR set changed since the last run (dependency edit)? start target/classes afresh so no
# class of a replaced library version lingers (javac/kotlinc run after this step anyway)
if ! cmp -s "$OUT/aar-all.txt" "$OUT/aars/.classes.key" 2>/dev/null; then
  rm -rf "$OUT/classes" "$OUT/test-classes"; mkdir -p "$OUT/classes" "$OUT/test-classes"
fi

RES_ARGS=(); DIRS=()
for aar in "${ALL[@]}"; do
  [ -n "$aar" ] || continue
  dir=$(unpack "$aar")
  if is_main "$aar"; then dest=$OUT/classes; DIRS+=("$dir"); [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  else dest=$OUT/test-classes; fi
  stamp=$dest/.aar-$(basename "$dir").stamp
  if [ ! -f "$stamp" ] || [ "$dir/.stamp" -nt "$stamp" ]; then
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*'
    done
    touch "$stamp"
  fi
done

cp "$OUT/aar-all.txt" "$OUT/aars/.classes.key"

# Which library packages do compiled classes reference as <pkg>.R ?
# (cached: recomputed only when the AAR list changes)
if ! cmp -s "$OUT/aar-main.txt" "$OUT/aars/.refs.key" 2>/dev/null; then
  for d in "${DIRS[@]}"; do [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" '*.class' 2>/dev/null || true; done \
    | { LC_ALL=C grep -a -o -E '[A-Za-z0-9_$/]+/R\$[a-z]+' || true; } | sed -E 's#/R\$[a-z]+$##' | LC_ALL=C sort -u > "$OUT/aars/.refs"
  cp "$OUT/aar-main.txt" "$OUT/aars/.refs.key"
fi
refs=$(cat "$OUT/aars/.refs")

APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
LIBDIRS=(); LIBPKGS=()   # AARs whose package.R is referenced by some library class
for d in "${DIRS[@]}"; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] || continue
  grep -qx "${pkg//.//}" <<< "$refs" || continue
  LIBDIRS+=("$d"); LIBPKGS+=("$pkg")
done

# R_MODE=r-txt (default): small per-library R classes from each AAR's R.txt (below).
# R_MODE=extra-packages: aapt --extra-packages, i.e. a full copy of the app R per library
# package (works too, but ~70 MB of R.java for this dependency set: slower aapt/javac/kotlinc).
# The app's own sources in another package (the Tap Google Pay kit's bindings) read their
# resources as company.tap.google.pay.R: aapt writes that R too.
APP_EXTRA=company.tap.google.pay
EXTRA=(--extra-packages "$APP_EXTRA")
if [ "${R_MODE:-r-txt}" = extra-packages ] && [ ${#LIBPKGS[@]} -gt 0 ]; then
  EXTRA=(--extra-packages "$APP_EXTRA:$(IFS=:; echo "${LIBPKGS[*]}")")
fi

rm -rf "$TMP"; mkdir -p "$TMP/r"
"$AAPT" package -f -m --auto-add-overlay --no-crunch -0 arsc \
  -M "$MANIFEST" -S "$APP_RES" "${RES_ARGS[@]}" -I "$FRAMEWORK" "${EXTRA[@]}" \
  -J "$TMP/r" --output-text-symbols "$TMP" -F "$TMP/resources.ap_"

libs=0
for i in "${!LIBDIRS[@]}"; do
  d=${LIBDIRS[$i]}; pkg=${LIBPKGS[$i]}
  [ -f "$TMP/r/${pkg//.//}/R.java" ] && continue   # already there (extra-packages mode)
  [ -s "$d/R.txt" ] || { echo "WARN: $pkg referenced but $d has no R.txt" >&2; continue; }
  mkdir -p "$TMP/r/${pkg//.//}"
  # R.txt lines: "int <type> <name> <value>" / "int[] styleable <name> { ... }"
  # keep only symbols that exist in the merged app table (an old R.txt can list resources
  # of an older version of a dependency that the build does not use)
  sort -k2,2 -s "$d/R.txt" | awk -v pkg="$pkg" -v app="$APP_PKG" -v appr="$TMP/R.txt" '
    BEGIN { while ((getline l < appr) > 0) { split(l, f, " "); have[f[2] " " f[3]] = 1 }
            print "/* generated from R.txt by android-res.sh */\npackage " pkg ";\n\npublic final class R {\n  private R() {}" }
    !(($2 " " $3) in have) { next }
    { t=$2; n=$3; if (t != cur) { if (cur != "") print "  }"; print "  public static final class " t " {\n    private " t "() {}"; cur=t }
      printf "    public static final %s %s = %s.R.%s.%s;\n", $1, n, app, t, n }
    END { if (cur != "") print "  }"; print "}" }' > "$TMP/r/${pkg//.//}/R.java"
  libs=$((libs+1))
done

# Replace outputs only when content changed (keeps warm builds from recompiling everything)
sync_file() { if ! cmp -s "$1" "$2"; then mkdir -p "$(dirname "$2")"; cp "$1" "$2"; echo "updated $2"; fi; }
(cd "$TMP/r" && find . -name '*.java') | while read -r f; do sync_file "$TMP/r/$f" "$GEN/$f"; done
(cd "$GEN" && find . -name '*.java') | while read -r f; do [ -f "$TMP/r/$f" ] || rm -f "$GEN/$f"; done
sync_file "$TMP/R.txt" "$OUT/R.txt" >/dev/null
sync_file "$TMP/resources.ap_" "$OUT/resources.ap_" >/dev/null
echo "android-res: ${#ALL[@]} AARs (${#DIRS[@]} main), $(( ${#RES_ARGS[@]} / 2 )) library res dirs, app R for $APP_PKG, ${#LIBPKGS[@]} library R packages (mode ${R_MODE:-r-txt}, $libs from R.txt)"
