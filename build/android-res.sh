#!/bin/bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources right after
# `dependency:list` has written target/aars.txt ("group:artifact:aar:version:scope:/path/x.aar" lines).
#  1. unpacks every AAR into target/android/aar/<group>.<artifact>/
#  2. unzips each AAR's classes.jar (and libs/*.jar) into target/classes (test-scope AARs: target/test-classes):
#     Maven cannot put an .aar on a classpath, and target/classes is on kotlinc's, javac's and surefire's
#  3. rewrites the aapt2-only syntax of the AARs' res/ for aapt v1
#  4. aapt v1 on the app's res/ + every AAR's res/: R.java for the app package and for every library
#     package (--extra-packages; AARs ship no R classes), and the binary resource apk target/android/resources.ap_
#  5. compiles the R classes straight into target/classes, so javac/kotlinc only see them on the classpath
#     and an edit of Java/Kotlin code does not recompile them; then drops maven-compiler-plugin's
#     incremental state so that javac recompiles every class that inlined the previous R constants
# Skipped when neither the AAR list nor the app's manifest/res/assets changed since its last run.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target OUT=target/android LIST=target/aars.txt
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android-res.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2
  exit 1
fi
if [ -f $OUT/stamp ] && cmp -s $LIST $OUT/aars.txt && [ -d $T/classes/androidx ] &&
   [ -z "$(find src/main/AndroidManifest.xml src/main/res src/main/assets "$0" -newer $OUT/stamp 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf $OUT $T/generated-sources/r
mkdir -p $OUT/aar $OUT/assets $T/generated-sources/r $T/classes $T/test-classes
# the vendored DayView code (com.melvonor.gouvinb.dayview) reads its own R, built from the app res/
res=() pkgs=(com.melvonor.gouvinb.dayview)
while IFS=: read -r g a type v scope path; do
  d=$OUT/aar/$g.$a
  unzip -qo "$path" -d $d
  cls=$T/classes; [ "$scope" = test ] && cls=$T/test-classes
  for j in $d/classes.jar $d/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $cls -x META-INF/MANIFEST.MF; fi
  done
  if [ "$scope" = test ]; then continue; fi
  if [ -d $d/res ]; then res+=(-S $d/res); fi
  if [ -d $d/assets ]; then cp -r $d/assets/. $OUT/assets/; fi
  # a library whose R.txt lists resources uses its own R class at run time
  if [ -s $d/R.txt ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"); fi
done < <(sed -n 's/^ *\([^ ]*:aar:.*\)$/\1/p' $LIST)
if [ -d src/main/assets ]; then cp -r src/main/assets/. $OUT/assets/; fi
# aapt2-only syntax in the libraries' res/, rewritten for aapt v1:
#   <id name="x"/> -> <item type="id" name="x"/>;  no format="..." on android: attrs in a declare-styleable;
#   @id/x used before its @+id/x in a layout -> @+id/x
find $OUT/aar -path '*/res/values*' -name '*.xml' -exec perl -0pi -e 's/<id\s+name=/<item type="id" name=/g;
  s{<attr\b([^>]*)>}{my $x=$1; $x=~s/\s+format="[^"]*"// if $x=~/name="android:/; "<attr$x>"}ge' {} +
find $OUT/aar -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $OUT/assets -I "$FW" -J $T/generated-sources/r -F $OUT/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d $T/classes $(find $T/generated-sources/r -name R.java)
# javac inlined the old R constants into the classes it compiled before: make it recompile them all
rm -rf $T/maven-status
cp $LIST $OUT/aars.txt
touch $OUT/stamp
