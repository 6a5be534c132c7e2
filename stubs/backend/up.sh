#!/bin/bash
# Starts the stand-in for the app's server (and Google's Directions) on 127.0.0.1:443 in the
# background, from anywhere: bash stubs/backend/up.sh. The first run makes tls/ (certificate,
# trust store and hosts file). Stop it with: kill $(cat stubs/backend/tls/server.pid)
set -e
B="$(cd "$(dirname "$0")" && pwd)"
T="$B/tls"
NAMES="www.ride-backend.example www.ridehub.example www.taxiapp.example www.ridebooking.example www.cabapp.example www.rideapp.example www.cabservice.example maps.googleapis.com localhost"
mkdir -p "$T"
if [ ! -f "$T/server.p12" ] || [ ! -f "$T/truststore.p12" ] || [ ! -f "$T/hosts" ]; then
    rm -f "$T/server.p12" "$T/truststore.p12"
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend" \
        -ext "SAN=$(printf 'dns:%s,' $NAMES)ip:127.0.0.1" -storetype PKCS12 -keystore "$T/server.p12" -storepass changeit -keypass changeit
    keytool -exportcert -rfc -alias backend -keystore "$T/server.p12" -storepass changeit -file "$T/server.crt"
    keytool -importcert -noprompt -alias backend -file "$T/server.crt" -storetype PKCS12 -keystore "$T/truststore.p12" -storepass changeit
    # jdk.net.hosts.file format: every name to this machine
    echo "127.0.0.1 $NAMES" > "$T/hosts"
fi

# A server this script started before is stopped first, so each start begins from data.json.
P="$(cat "$T/server.pid" 2>/dev/null || true)"
if [ -n "$P" ] && grep -qs backend.Server "/proc/$P/cmdline"; then
    kill "$P"
    timeout 10 tail --pid="$P" -f /dev/null || true
fi

mvn -B -q -f "$B/pom.xml" compile dependency:build-classpath -Dmdep.outputFile="$B/target/cp.txt"
cd "$B"
java -cp "target/classes:$(cat target/cp.txt)" backend.Server data.json tls/server.p12 443 < /dev/null > tls/server.log 2>&1 &
echo $! > tls/server.pid

for i in $(seq 60); do
    curl -skf -o /dev/null https://127.0.0.1/api/api_country && exit 0
    kill -0 "$(cat tls/server.pid)" 2>/dev/null || break
    sleep 1
done
echo "The backend did not start; see $T/server.log" >&2
exit 1
