#!/bin/sh
# Builds the stand-in host-application bridge (JNI) as stubs/native/libAppToSLpct.so.
# Use: EvoSL.ini in the work folder with FULLNAMESLPCTDLL=<absolute path of the .so>.
set -e
cd "$(dirname "$0")"
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" -o libAppToSLpct.so AppToSLpct.c
echo "$(pwd)/libAppToSLpct.so"
