#!/bin/bash
# Makes the TLS material of the CGWS stand-in (stubs/server/java/stubserver/Cgws.java), run by the build:
#   target/stub-tls/server.p12      the stand-in's key and certificate for cd-ws.example and wsandroid.example
#   target/stub-tls/truststore.p12  the JDK's CA certificates plus that certificate (for -Djavax.net.ssl.trustStore)
#   target/stub-hosts               those host names, localhost and this machine's name on 127.0.0.1 (for
#                                   -Djdk.net.hosts.file: a JVM given it resolves no other name, so reaches no other host)
# Nothing of it is committed; it is made again when missing. Password of both stores: changeit.
set -euo pipefail
cd "$(dirname "$0")/../.."
out=${BUILD_DIR:-target}/stub-tls
pass=changeit
mkdir -p "$out"
if [ ! -f "$out/server.p12" ] || [ ! -f "$out/truststore.p12" ]; then
  rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt"
  keytool -genkeypair -noprompt -alias cgws -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=cd-ws.example, O=stand-in" -ext "SAN=dns:cd-ws.example,dns:wsandroid.example" \
    -storetype PKCS12 -keystore "$out/server.p12" -storepass "$pass" -keypass "$pass" >/dev/null 2>&1
  keytool -exportcert -rfc -alias cgws -keystore "$out/server.p12" -storepass "$pass" -file "$out/server.crt" >/dev/null 2>&1
  java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")}"
  keytool -importkeystore -noprompt -srckeystore "$java_home/lib/security/cacerts" -srcstorepass "$pass" \
    -destkeystore "$out/truststore.p12" -deststoretype PKCS12 -deststorepass "$pass" >/dev/null 2>&1
  keytool -importcert -noprompt -alias cgws-stand-in -file "$out/server.crt" \
    -keystore "$out/truststore.p12" -storetype PKCS12 -storepass "$pass" >/dev/null 2>&1
fi
printf '127.0.0.1 localhost %s\n127.0.0.1 cd-ws.example\n127.0.0.1 wsandroid.example\n' "$(hostname 2>/dev/null || echo localhost)" > "${BUILD_DIR:-target}/stub-hosts"
