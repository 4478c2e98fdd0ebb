#!/usr/bin/env bash
# Runs in compile, after Kotlin: compiles every Java file of src/main/java with ECJ.
# Until the tree is whole, ECJ goes on past errors (a method with an error throws
# when it runs); the build prints how many errors remain and which .kt files are not
# yet in the Kotlin compile (pom.xml names those that are). The full log is
# target/ecj.log.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
find src/main/java -name '*.java' ! -path 'src/main/java/io/agora/chatroom/R.java' > $T/java-sources.txt
find $T/generated-sources/r -name '*.java' >> $T/java-sources.txt
CP="$T/classes:$(tr ":" "\n" < $T/classpath.txt | sed "s|.*android-all-.*|$T/tools/android-all.jar|" | paste -sd: -)"
set +e
java -jar $T/tools/ecj.jar -17 -encoding UTF-8 -proceedOnError -nowarn -maxProblems 1000000 -preserveAllLocals \
  -cp "$CP" -d $T/classes @$T/java-sources.txt > $T/ecj.log 2>&1
set -e
errors=$(grep -c '^[0-9]*\. ERROR in' $T/ecj.log || true)
files=$(grep '^[0-9]*\. ERROR in' $T/ecj.log | sed 's/.*ERROR in \([^ ]*\).*/\1/' | sort -u | wc -l)
echo "[ecj] Java compile errors remaining: $errors in $files files (see $T/ecj.log)"
for kt in $(find src/main/java -name '*.kt' | sort); do
  grep -q "<sourceDir>\${project.basedir}/$kt</sourceDir>" pom.xml || echo "[kotlin] not yet compiled: $kt"
done
