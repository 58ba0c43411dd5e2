#!/bin/bash
# Recomputes build/excluded.txt: compiles, adds every file with an error to the list, and repeats until the
# build compiles (a file that uses a left-out file fails in the next round). Keeps the list's header, the
# files kept out on purpose. With "fresh", starts from the header alone, so files that compile now come in.
# usage: build/refresh-excludes.sh [fresh]      (then: mvn -B test)
set -u
cd "$(dirname "$0")/.."
out=${BUILD_DIR:-$PWD/target}
ex=build/excluded.txt
head=$(mktemp); list=$(mktemp); new=$(mktemp)
sed -n '1,/^# Not compiling yet/p' $ex > $head
grep -v '^#' $ex | sed 's/ *#.*//' | grep . > $list
[ "${1:-}" = fresh ] && : > $list
write() {
  sort -u $list -o $list
  { cat $head; grep -vxF -f <(grep -v '^#' $head | sed 's/ *#.*//' | grep .) $list; } > $ex
}
mkdir -p $out; write
for i in $(seq 1 60); do
  # classes of an earlier round would stand in for files that are left out now
  rm -rf $out/classes $out/test-classes
  if mvn -B test-compile -Dbuild.dir=$out > $out/refresh-excludes.log 2>&1; then echo "round $i: compiles"; exit 0; fi
  grep -oE "^\[ERROR\] (file://)?$out/selected-src/[^:]+\.(kt|java)" $out/refresh-excludes.log \
    | sed -E "s#^\[ERROR\] (file://)?$out/selected-src/##" | sort -u > $new
  echo "round $i: $(wc -l < $new) files with errors"
  [ -s $new ] || { echo "an error outside the sources: see $out/refresh-excludes.log"; exit 1; }
  cat $new >> $list; write
done
