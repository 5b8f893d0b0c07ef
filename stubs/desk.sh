#!/bin/sh
# Stand-in for the desktop: the browser, the file opener and the mail clients (ini desk-command, thunderbird-path).
# It records each call, one line, in $DESK_LOG (default /tmp/slpct-desk.log). An http(s) address is also fetched,
# following redirects, as a browser would (so the OAuth login reaches the program's local listener).
log="${DESK_LOG:-/tmp/slpct-desk.log}"
echo "$(date '+%Y-%m-%d %H:%M:%S') $*" >> "$log"
case "$1" in
  http://*|https://*) curl -s -L -o /dev/null "$1" & ;;
esac
exit 0
