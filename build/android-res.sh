#!/usr/bin/env bash
# Android resources and AAR classes for a plain Maven build (no Gradle, no Android SDK).
# Maven runs it (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# the AAR dependencies to target/aar/main (compile/runtime scope) and target/aar/test (test scope).
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes or target/test-classes
#  2. rewrites the aapt2-only XML forms in the AARs' res/ that Debian's aapt (v1) rejects
#  3. aapt pass 1 (no ids pinned) only to learn the resource names; then writes
#     target/aapt-public/values/public.xml from the committed app R.java: its ids are the truth
#  4. aapt pass 2: src/main/res first, then every AAR's res/ -> target/app-res.apk (Robolectric
#     loads it) and R.java for every library package -> target/generated-sources/aapt
#  5. checks that aapt gave every committed id, then drops aapt's copy of the app R (the committed
#     one is compiled)
set -euo pipefail
cd "$(dirname "$0")/.."

APP_PKG=cn.zallevan.mobile.word
# R classes of the app's own library packages (the code refers to cc.norsavio.lib.R etc.)
OWN_LIB_PKGS="cc.norsavio.lib:cc.norsavio.baselib:cc.norsavio.slideextlib:cc.norsavio.slidelib:cc.norsavio.viewlib:cc.norsavio.sheetlib:cc.norsavio.marklib"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target
GEN=$T/generated-sources/aapt
APP_R=src/main/java/${APP_PKG//.//}/R.java

command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "android-res.sh: needs Debian's aapt and framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1; }

rm -rf "$T/aar/x" "$GEN" "$T/aapt-ids" "$T/aapt-public" "$T/aapt-reserve"
mkdir -p "$T/aar/x" "$GEN" "$T/aapt-ids/values" "$T/aapt-public/values" "$T/classes" "$T/test-classes"

unpack_jar() {  # the classes of a jar into a folder, leaving out its META-INF
  if unzip -Z1 "$1" | grep -q '^META-INF/'; then unzip -qq -o "$1" -x 'META-INF/*' -d "$2"; else unzip -qq -o "$1" -d "$2"; fi
}

S_ARGS=(); declare -A LIB_RTXT   # package -> R.txt files of the AARs of that package
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qq -o "$aar" -d "$d"
    # classes straight into the output folder, so javac, surefire and exec see them
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unpack_jar "$j" "$dest"; done
    [ $scope = test ] && continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 knows no <id name=.../> shorthand, and rejects a format on a framework attr in a styleable
      { grep -rlE '<id name=|<attr format="[^"]*" name="android:' "$d/res" --include='*.xml' || true; } | while read -r f; do
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g;
                   s#<attr format="[^"]*" name="android:#<attr name="android:#g' "$f"; done
      S_ARGS+=(-S "$d/res")
    fi
    # an R class for every library whose R.txt is not empty (its classes read R fields at run time)
    if [ -s "$d/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      LIB_RTXT[$pkg]="${LIB_RTXT[$pkg]:-} $d/R.txt"
    fi
  done
done

# aapt v1 resolves @id/x only if x is declared before: declare every @+id/x of every res folder up front
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res "$T"/aar/x/*/res --include='*.xml' 2>/dev/null \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$T/aapt-ids/values/ids.xml"

ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt_package() {  # $@: extra arguments
  aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${S_ARGS[@]}" -S "$T/aapt-ids" "${ASSETS[@]}" "$@"
}

# "type field id" of the committed R (a style Theme.Foo is the field Theme_Foo)
committed() { awk '/static final class/ {t=$5} /public static (final )?int [A-Za-z0-9_]+ *=/ {
                s=$0; sub(/.*static (final )?int /,"",s); sub(/;.*/,"",s); split(s,kv,/ *= */); print t, kv[1], kv[2] }' "$1"; }

if [ -f "$APP_R" ]; then
  # pass 1: learn the real names (with dots) of the resources, then pin the committed ids
  aapt_package -F "$T/aapt-pass1.apk"
  aapt dump resources "$T/aapt-pass1.apk" \
    | sed -n "s#^ *spec resource 0x[0-9a-f]* $APP_PKG:\([^/]*\)/\([^:]*\):.*#\1 \2#p" > "$T/aapt-names.txt"
  awk 'NR==FNR { n=$2; gsub(/\./,"_",n); name[$1" "n]=$2; next }
       ($1" "$2) in name { printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, name[$1" "$2], $3; next }
       { print $1"."$2 > "/dev/stderr"; printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3 }' \
    "$T/aapt-names.txt" <(committed "$APP_R") 2> "$T/aapt-r-unresolved.txt" \
    | { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat; echo '</resources>'; } \
    > "$T/aapt-public/values/public.xml"
  # A committed id with no resource yet (its screen is still out of the build) is held by an empty
  # placeholder under the field's name, so aapt gives the id to no library resource.
  mkdir -p "$T/aapt-reserve/values"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    tr . ' ' < "$T/aapt-r-unresolved.txt" | while read -r type name; do
      case $type in
        layout|xml) mkdir -p "$T/aapt-reserve/$type"
          echo '<View xmlns:android="http://schemas.android.com/apk/res/android" android:layout_width="0dp" android:layout_height="0dp"/>' \
            > "$T/aapt-reserve/$type/$name.xml" ;;
        style) echo "  <style name=\"$name\"/>" ;;
        string) echo "  <string name=\"$name\"></string>" ;;
        *) echo "  <item type=\"$type\" name=\"$name\">#00000000</item>" ;;
      esac
    done
    echo '</resources>'; } > "$T/aapt-reserve/values/reserve.xml"
  if [ -s "$T/aapt-r-unresolved.txt" ]; then
    echo "android-res.sh: $(wc -l < "$T/aapt-r-unresolved.txt") ids of $APP_R have no resource yet; empty" \
         "placeholders hold them (list: $T/aapt-r-unresolved.txt)" >&2
  fi
fi

# pass 2: the apk for Robolectric, the app's R (full, also for the app's own library packages)
# and its symbol table target/aapt-r/R.txt
mkdir -p "$T/aapt-r"
aapt_package -m -S "$T/aapt-public" -S "$T/aapt-reserve" --extra-packages "$OWN_LIB_PKGS" --output-text-symbols "$T/aapt-r" \
  -J "$GEN" -F "$T/app-res.apk"

# An AAR's R class, as the Android Gradle plugin makes it: the symbols of the AAR's R.txt (all its
# classes can ask for) with the values aapt gave them in the app (target/aapt-r/R.txt)
# (symbols of an R.txt that are not in the app, e.g. of newer versions of its dependencies, are left
#  out and listed in target/aapt-r/lib-missing.txt: library code that reads one fails with NoSuchFieldError)
: > "$T/aapt-r/lib-missing.txt"
for pkg in "${!LIB_RTXT[@]}"; do
  out=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086
  sort -u ${LIB_RTXT[$pkg]} | awk -v pkg="$pkg" -v lib="$pkg" -v missing="$T/aapt-r/lib-missing.txt" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    { k = $2 " " $3
      if (!(k in val)) { print lib ": " k >> missing; next }
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (t in body) print "  public static final class " t " {\n" body[t] "  }"
          print "}" }' "$T/aapt-r/R.txt" - > "$out"
done

if [ -f "$APP_R" ]; then
  GEN_R=$GEN/${APP_PKG//.//}/R.java
  bad=$(comm -23 <(committed "$APP_R" | sort) <(committed "$GEN_R" | sort) \
        | awk -v U="$T/aapt-r-unresolved.txt" 'BEGIN { while ((getline l < U) > 0) u[l] } !(($1"."$2) in u)')
  if [ -n "$bad" ]; then
    echo "android-res.sh: aapt did not keep these ids of $APP_R (type name id):" >&2
    echo "$bad" | head -50 >&2; exit 1
  fi
  mv "$GEN_R" "$T/aapt-app-R.java"   # kept for reference; the committed R is compiled
fi
echo "android-res.sh: $T/app-res.apk; R classes of $APP_PKG (committed), $OWN_LIB_PKGS and ${#LIB_RTXT[@]} AAR packages" \
     "($(wc -l < "$T/aapt-r/lib-missing.txt") R.txt symbols of AARs not in the app: $T/aapt-r/lib-missing.txt)"
