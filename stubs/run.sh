#!/usr/bin/env bash
# Starts the stand-ins for trying the program here, on 127.0.0.1, until stopped with Ctrl-C:
#  - Apple's push gateways: ApnsGatewayStub.java (pushy's mock APNs server) on port 443;
#  - the reset mail's SMTP server smtp.qq.com: GreenMail, SMTPS on 465 accepting any login,
#    with POP3 on 110 and its web API on 8025 to read what arrived (POP3 user and password:
#    the recipient's address).
# First makes their TLS certificate (naming the three hosts) and the trust store that the program
# is started with: stubs/target/truststore.p12, password changeit. Ports below 1024 need root.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
if [ ! -f target/truststore.p12 ]; then
    keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 30 -dname CN=api.push.apple.com \
        -ext SAN=dns:api.push.apple.com,dns:api.sandbox.push.apple.com,dns:smtp.qq.com,dns:localhost \
        -storetype PKCS12 -keystore target/stubs.p12 -storepass changeit
    keytool -exportcert -alias stubs -keystore target/stubs.p12 -storepass changeit -file target/stubs.crt
    keytool -importcert -noprompt -alias stubs -file target/stubs.crt -storetype PKCS12 \
        -keystore target/truststore.p12 -storepass changeit
fi
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
greenmail=$(tr ':' '\n' < target/classpath.txt | grep greenmail-standalone)
classpath=$(tr ':' '\n' < target/classpath.txt | grep -v greenmail-standalone | paste -sd:)
java -Dgreenmail.setup.smtps -Dgreenmail.setup.pop3 -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.auth.disabled \
    -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=8025 \
    -Dgreenmail.verbose -Dgreenmail.tls.keystore.file=target/stubs.p12 -Dgreenmail.tls.keystore.password=changeit \
    -jar "$greenmail" &
trap 'kill $!' EXIT
java -cp "$classpath" ApnsGatewayStub.java target/stubs.p12 changeit 443
