#!/usr/bin/env bash
# Starts the stand-in guide web API (stubs/server/ApiServer.java) on 127.0.0.1:80 for the app's
# host api.example: adds "127.0.0.1 api.example" to /etc/hosts when missing, starts the server in
# the background (log: /tmp/api-server.log) and waits until it answers. Does nothing when a server
# already answers at http://127.0.0.1/toyama/. Needs root (port 80, /etc/hosts) and JDK 17.
set -u
here=$(cd "$(dirname "$0")" && pwd)
log=/tmp/api-server.log

# true when GET /toyama/kiyaku/ on 127.0.0.1:80 answers 200
answers() {
    exec 3<>/dev/tcp/127.0.0.1/80 || return 1
    printf 'GET /toyama/kiyaku/ HTTP/1.0\r\nHost: api.example\r\n\r\n' >&3
    local line=""
    read -r -t 5 line <&3
    exec 3<&- 3>&-
    [[ $line == "HTTP/"*" 200"* ]]
}

if ! grep -qE '^[[:space:]]*127\.0\.0\.1[[:space:]]+([^#]*[[:space:]])?api\.example([[:space:]]|$)' /etc/hosts; then
    echo '127.0.0.1 api.example' >> /etc/hosts || { echo "cannot add api.example to /etc/hosts" >&2; exit 1; }
fi

if answers 2>/dev/null; then
    echo "guide API stand-in already answers on 127.0.0.1:80"
    exit 0
fi

setsid nohup java "$here/server/ApiServer.java" 80 "$here/data" >"$log" 2>&1 </dev/null &
for _ in $(seq 1 60); do
    if answers 2>/dev/null; then
        echo "guide API stand-in started on 127.0.0.1:80 (pid $!, log $log)"
        exit 0
    fi
    sleep 1
done
echo "guide API stand-in did not answer within 60 s; see $log" >&2
exit 1
