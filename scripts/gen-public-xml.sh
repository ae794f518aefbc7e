#!/bin/sh
# usage: gen-public-xml.sh <project dir> <out public.xml> <framework-res.apk>
# Pins the ids of the tracked R.java (src/main/java/com/ixdalio/meteo/R.java) for the resources
# that exist under src/main/res; R.java fields without a resource are skipped.
set -eu
dir=$1; out=$2
tmp=$(mktemp -d)
mkdir -p "$(dirname "$out")"
# List the resources that exist: aapt writes an R.java of them.
aapt package -m --non-constant-id -M "$dir/src/main/AndroidManifest.xml" -S "$dir/src/main/res" -I "$3" -J "$tmp"
fields='
    /static final class [A-Za-z_][A-Za-z0-9_]*/ {
      match($0, /class [A-Za-z_][A-Za-z0-9_]*/); type = substr($0, RSTART + 6, RLENGTH - 6) }
    /public static (final )?int [A-Za-z_][A-Za-z0-9_]* *= *(0x[0-9a-fA-F]+|[0-9]+) *;/ {
      s = $0; sub(/.*public static (final )?int /, "", s); gsub(/[ ;]/, "", s); split(s, kv, "=")
      print type, kv[1], kv[2] }'
find "$tmp" -name R.java -exec awk "$fields" {} + | awk '{print $1, $2}' > "$tmp/defined"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk "$fields" "$dir/src/main/java/com/ixdalio/meteo/R.java" | awk -v defs="$tmp/defined" '
    BEGIN { while ((getline line < defs) > 0) ok[line] = 1 }
    ($1 " " $2) in ok {
      v = $3; if (v !~ /^0x/) v = sprintf("0x%08x", v)
      printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, v
      if ($1 == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", $2 }'
  echo '</resources>'
} > "$out.tmp"
mv "$out.tmp" "$out"
rm -rf "$tmp"
