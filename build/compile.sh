#!/usr/bin/env bash
# Runs in compile, after Kotlin: compiles every Java file of src/main/java (and the
# stand-ins for outside SDKs in stubs/android) with ECJ. A compile error fails the build;
# the build prints the error count and the .kt files that stay out of the Kotlin compile
# (pom.xml names those that are in). The full log is target/ecj.log.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=${GEN:-$T/generated-sources/r}   # another R, another output (OUT=none writes no classes)
OUT=${OUT:-$T/classes}
LOG=${LOG:-$T/ecj.log}
# build/excluded.txt: files that stay out of the build (one path a line, # comments; the README
# says why).
find src/main/java -name '*.java' ! -path 'src/main/java/io/agora/chatroom/R.java' \
  | grep -vxF -f <(grep -v '^#' build/excluded.txt | grep .) > $LOG.sources
find "$GEN" -name '*.java' >> $LOG.sources
[ -d stubs/android ] && find stubs/android -name '*.java' >> $LOG.sources
CP="$T/classes:$(tr ":" "\n" < $T/classpath.txt | sed "s|.*android-all-.*|$T/tools/android-all.jar|" | paste -sd: -)"
set +e
java -jar $T/tools/ecj.jar -17 -encoding UTF-8 -nowarn -maxProblems 1000000 -preserveAllLocals \
  -cp "$CP" -d $OUT @$LOG.sources > $LOG 2>&1
set -e
errors=$(grep -c '^[0-9]*\. ERROR in' $LOG || true)
files=$(grep '^[0-9]*\. ERROR in' $LOG | sed 's/.*ERROR in \([^ ]*\).*/\1/' | sort -u | wc -l || true)
echo "[ecj] Java compile errors: $errors in $files files (see $LOG)"
for kt in $(find src/main/java -name '*.kt' | sort); do
  grep -q "<sourceDir>\${project.basedir}/$kt</sourceDir>" pom.xml || echo "[kotlin] outside the build: $kt"
done
[ "$errors" = 0 ] || { grep -A4 '^[0-9]*\. ERROR in' $LOG | head -40; exit 1; }
