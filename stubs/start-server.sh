#!/usr/bin/env bash
# Starts the stand-in guide web API (stubs/server/ApiServer.java) on 127.0.0.1:443 for the app's
# host api.example: adds "127.0.0.1 api.example" to /etc/hosts when missing, makes a self-signed
# key for api.example in /tmp/api-example/ when missing (key.p12 for the server; trust.p12, which
# the tests trust through pom.xml, and cert.pem), starts the server in the background (log:
# /tmp/api-server.log) and waits until it answers. Does nothing when a server already answers at
# https://api.example/toyama/. Needs root (port 443, /etc/hosts), JDK 17 and curl.
set -u
here=$(cd "$(dirname "$0")" && pwd)
log=/tmp/api-server.log
tls=/tmp/api-example
password=stand-in

# true when GET /toyama/kiyaku/ on api.example answers 200 with the stand-in's certificate
answers() {
    curl -sf -o /dev/null --max-time 5 --cacert "$tls/cert.pem" https://api.example/toyama/kiyaku/
}

if ! grep -qE '^[[:space:]]*127\.0\.0\.1[[:space:]]+([^#]*[[:space:]])?api\.example([[:space:]]|$)' /etc/hosts; then
    echo '127.0.0.1 api.example' >> /etc/hosts || { echo "cannot add api.example to /etc/hosts" >&2; exit 1; }
fi

if [ ! -f "$tls/trust.p12" ]; then
    rm -rf "$tls" && mkdir -p "$tls" || exit 1
    keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
        -ext SAN=dns:api.example -storetype PKCS12 -keystore "$tls/key.p12" -storepass "$password" >/dev/null 2>&1 &&
    keytool -exportcert -rfc -alias api -keystore "$tls/key.p12" -storepass "$password" -file "$tls/cert.pem" >/dev/null 2>&1 &&
    keytool -importcert -noprompt -alias api -file "$tls/cert.pem" -storetype PKCS12 \
        -keystore "$tls/trust.p12" -storepass "$password" >/dev/null 2>&1 ||
        { echo "cannot make the key for api.example in $tls" >&2; rm -rf "$tls"; exit 1; }
fi

if answers 2>/dev/null; then
    echo "guide API stand-in already answers on 127.0.0.1:443"
    exit 0
fi

setsid nohup java "$here/server/ApiServer.java" 443 "$here/data" "$tls/key.p12" "$password" >"$log" 2>&1 </dev/null &
for _ in $(seq 1 60); do
    if answers 2>/dev/null; then
        echo "guide API stand-in started on 127.0.0.1:443 (pid $!, log $log)"
        exit 0
    fi
    sleep 1
done
echo "guide API stand-in did not answer within 60 s; see $log" >&2
exit 1
