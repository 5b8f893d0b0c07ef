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
run=(java -Duser.home="$HOME" -Dmail.smtp.ssl.trust=127.0.0.1 -jar "$root/target/slpct.jar" "$@")
if [ -n "${DISPLAY:-}" ]; then exec "${run[@]}"; else exec xvfb-run -a -s "-screen 0 1280x1024x24" "${run[@]}"; fi
