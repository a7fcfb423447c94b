#!/bin/sh
# Builds libBobWPackage_Box2D_NativeAndroid.so, the native half of com.nornetor.box2d, for the
# machine this runs on (x86_64 or aarch64), over Debian's libbox2d-dev (Box2D 2.4).
# Usage: src/main/cpp/build.sh OUTDIR
# JNI headers come from $JAVA_HOME, else from the JDK of the javac on PATH.
set -e
out=${1:?usage: build.sh OUTDIR}
here=$(cd "$(dirname "$0")" && pwd)
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
[ -f "$jdk/include/jni.h" ] || { echo "build.sh: no jni.h under $jdk/include (set JAVA_HOME)" >&2; exit 1; }
mkdir -p "$out"
lib="$out/libBobWPackage_Box2D_NativeAndroid.so"
# Rebuilt only when the source is newer than the library.
if [ ! -f "$lib" ] || [ "$here/box2d_jni.cpp" -nt "$lib" ]; then
    ${CXX:-g++} -std=c++14 -O2 -fPIC -shared -Wall \
        -I"$jdk/include" -I"$jdk/include/linux" \
        -o "$lib" "$here/box2d_jni.cpp" -lbox2d
fi
