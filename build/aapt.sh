#!/usr/bin/env bash
# Run by Maven in generate-sources from the build folder: unpacks the AARs that Maven copied,
# puts their classes on the class paths and runs aapt over the app's and the AARs' resources.
# $1 is the project folder, $2 Debian's framework-res.apk.
set -e
mkdir -p classes test-classes generated-sources/r
unpack() {
  for a in "$1"/*.aar; do
    n=x/$(basename "$a" .aar)
    mkdir -p "$n"
    unzip -qo "$a" -d "$n"
    if [ -f "$n/classes.jar" ]; then unzip -qo "$n/classes.jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; fi
  done
}
unpack aars classes
unpack test-aars test-classes
res=()
pkgs=''
for d in x/*; do
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$1/src/main/AndroidManifest.xml" -S "$1/src/main/res" "${res[@]}" \
  -I "$2" -A "$1/src/main/assets" -J generated-sources/r -F resources.ap_ --extra-packages "${pkgs#:}"
# The app keeps its own Manifest class (src/main/java/dravotix/stickerapp/Manifest.java).
rm -f generated-sources/r/dravotix/stickerapp/Manifest.java
