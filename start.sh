#!/usr/bin/env bash
# The README's start: builds, then runs com.dalvalio.Start (start/) with standard input passed through.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >&2 </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.dalvalio.Start
