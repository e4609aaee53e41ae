#!/usr/bin/env bash
# Starts the stand-in servers and runs the app on Robolectric from its launcher activity
# (stubs/host/AppHost): commands on standard input, screens in target/screens/.
#   bash stubs/run-app.sh [--join] [-Dname=value ...]
# --join: a second doctor's phone, which joins the servers that a run already started on the same
# ports (it builds nothing and writes its screens to target/screens-join/). -D options go to the
# run (e.g. -Dstubs.seed=FILE, another seed file for the servers).
set -euo pipefail
cd "$(dirname "$0")/.."
join=false; suffix=
if [ "${1:-}" = "--join" ]; then
    join=true; suffix=-join
    shift
fi
if ! $join; then
    mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test \
        -Dmdep.outputFile=target/test.classpath </dev/null >&2
fi
api=${API_PORT:-18080}; im=${IM_PORT:-18081}; upload=${UPLOAD_PORT:-18082}
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED -Drobolectric.graphicsMode=NATIVE \
    -Djava.library.path=target/jni -Dywt.appid=doctor-local -Dywt.secret=local-signing-key \
    -Ddoctor.apiUrl=http://127.0.0.1:$api/ -Ddoctor.imUrl=http://127.0.0.1:$im \
    -Ddoctor.uploadUrl=http://127.0.0.1:$upload/up/im/image \
    -Dphone.joinServers=$join -Dphone.dir=target/phone$suffix -Dphone.screens=target/screens$suffix "$@" \
    -cp "target/test-classes:target/classes:$(cat target/test.classpath)" \
    com.albevel.stubs.host.AppHost
