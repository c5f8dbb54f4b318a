#!/usr/bin/env bash
# Runs a command with the network stand-in (stubs/server/StubServer.java) up on 127.0.0.1:80 and :443:
# makes its TLS key and the JVM's trust store in stubs/generated/ when missing, starts it, waits until it
# answers, runs the command, stops it, and exits with the command's status. A stand-in already up is used as is.
# Usage, from anywhere (ports 80 and 443 need root): stubs/run.sh <command...>
cd "$(dirname "$0")/.." || exit 1
gen=stubs/generated
if [ ! -f $gen/truststore.p12 ] || [ stubs/hosts -nt $gen/truststore.p12 ]; then
    mkdir -p $gen && rm -f $gen/server.p12 $gen/truststore.p12
    san=$(awk '$1 !~ /^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/hosts)
    { keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" \
        -ext "SAN=$san" -keystore $gen/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit &&
      keytool -exportcert -rfc -alias stand-in -keystore $gen/server.p12 -storepass changeit -file $gen/server.pem &&
      keytool -importcert -noprompt -alias stand-in -file $gen/server.pem -keystore $gen/truststore.p12 \
        -storetype PKCS12 -storepass changeit; } > $gen/keytool.log 2>&1 || { cat $gen/keytool.log >&2; exit 1; }
fi

# true when the stand-in answers on port 80
answers() {
    exec 3<>/dev/tcp/127.0.0.1/80 || return 1
    printf 'HEAD / HTTP/1.0\r\nHost: data.example\r\n\r\n' >&3
    [[ $(timeout 5 cat <&3) == *stubs-stand-in* ]]
    local ok=$?
    exec 3<&-
    return $ok
}

if ! answers 2>/dev/null; then
    java -Djava.awt.headless=true stubs/server/StubServer.java > $gen/server.log 2>&1 &
    server=$!
    trap 'kill $server 2>/dev/null; wait $server 2>/dev/null' EXIT
    for i in $(seq 120); do
        answers 2>/dev/null && break
        if ! kill -0 $server 2>/dev/null || [ $i = 120 ]; then
            echo "stubs/run.sh: the stand-in did not start; stubs/generated/server.log says:" >&2
            cat $gen/server.log >&2
            exit 1
        fi
        sleep 0.5
    done
fi
"$@"
