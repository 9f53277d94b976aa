#!/usr/bin/env bash
# Starts the backend stand-in (BackendStub.java here, a stand-in for the app's backend) in the background,
# for the tests and the local start. Usage: bash stubs/backend/start.sh <build-dir>
# Makes <build-dir>/stub/server.p12 (its key) and trust.p12 (its certificate, password changeit) when missing,
# compiles it, stops one left running from an earlier run, and waits until it listens on 127.0.0.1:443.
# It exits by itself when the caller's parent process (Maven, or the shell that ran this) ends.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1/stub"
dir=$(cd "$1/stub" && pwd)
bin=${JAVA_HOME:+$JAVA_HOME/bin/}

if [ ! -f "$dir/server.p12" ] || [ ! -f "$dir/trust.p12" ]; then
  rm -f "$dir/server.p12" "$dir/trust.p12"
  san=$(sed 's/^127\.0\.0\.1 *//; s/ *$//; s/ \+/,dns:/g; s/^/dns:/' "$here/hosts")
  "${bin}keytool" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
    -ext "SAN=$san" -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  "${bin}keytool" -exportcert -rfc -alias stub -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer"
  "${bin}keytool" -importcert -noprompt -alias stub -file "$dir/server.cer" -keystore "$dir/trust.p12" \
    -storetype PKCS12 -storepass changeit
fi

rm -rf "$dir/classes"
"${bin}javac" -d "$dir/classes" $(find "$here" -name '*.java')

if [ -f "$dir/server.pid" ]; then
  old=$(cat "$dir/server.pid")
  if grep -qa BackendStub "/proc/$old/cmdline" 2>/dev/null; then
    kill "$old" 2>/dev/null || true
    for _ in $(seq 100); do kill -0 "$old" 2>/dev/null || break; sleep 0.1; done
  fi
fi

nohup "${bin}java" -cp "$dir/classes" BackendStub "$dir/server.p12" "$PPID" >"$dir/server.log" 2>&1 </dev/null &
pid=$!
echo "$pid" >"$dir/server.pid"
for _ in $(seq 300); do
  if grep -q '^Listening' "$dir/server.log" && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then exit 0; fi
  kill -0 "$pid" 2>/dev/null || break
  sleep 0.1
done
echo "The backend stand-in did not start:" >&2
cat "$dir/server.log" >&2
exit 1
