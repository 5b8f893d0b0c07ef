#!/usr/bin/env bash
# Starts the program from a working folder holding the shipped data (src/main/dist copied to ~/slpct-work),
# under Xvfb when there is no display. Arguments go to the program (e.g. SLPCT_RELATANOTIFICA).
# On the first start ~/SLpct/slpct.ini is made from stubs/slpct.ini, which points the program at the stand-ins.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
[ -f "$root/target/slpct.jar" ] || (cd "$root" && mvn -q -DskipTests package)
work=${SLPCT_WORK:-$HOME/slpct-work}
mkdir -p "$work" "$HOME/SLpct"
cp -rn "$root/src/main/dist/." "$work/"
[ -f "$HOME/SLpct/slpct.ini" ] || sed "s|@STUBS@|$root/stubs|" "$root/stubs/slpct.ini" > "$HOME/SLpct/slpct.ini"
cd "$work"
cp="$root/target/slpct.jar"
# SLPCT_RT=1: the RT build (stubs/rt on the class path), needed by SLPCT_SPORTELLO
[ -z "${SLPCT_RT:-}" ] || cp="$cp:$root/stubs/rt"
run=(java -Duser.home="$HOME" -Dmail.smtp.ssl.trust=127.0.0.1 -cp "$cp" appmain.ESFormAvvio "$@")
if [ -n "${DISPLAY:-}" ]; then exec "${run[@]}"; else exec xvfb-run -a -s "-screen 0 1280x1024x24" "${run[@]}"; fi
