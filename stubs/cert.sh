#!/usr/bin/env bash
# Stand-in certificate (not part of the product): one self-signed certificate for localhost and
# 127.0.0.1, served by the directory and the mail stand-ins. LDAPConnection trusts only the cacerts
# of the JDK that runs EPM, so the certificate is imported there. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
keytool="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"
store=stubs/run/localhost.p12
alias=epm-stubs-localhost
mkdir -p stubs/run
if [ ! -f "$store" ]; then
  "$keytool" -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=localhost, O=EPM stand-ins" -ext "SAN=dns:localhost,ip:127.0.0.1" \
    -keystore "$store" -storetype PKCS12 -storepass changeit -keypass changeit
fi
"$keytool" -exportcert -rfc -alias localhost -keystore "$store" -storepass changeit -file stubs/run/localhost.crt
if ! "$keytool" -exportcert -rfc -cacerts -alias "$alias" -storepass changeit 2>/dev/null \
    | cmp -s - stubs/run/localhost.crt; then
  "$keytool" -delete -cacerts -alias "$alias" -storepass changeit >/dev/null 2>&1 || true
  "$keytool" -importcert -cacerts -alias "$alias" -file stubs/run/localhost.crt -storepass changeit -noprompt
fi
