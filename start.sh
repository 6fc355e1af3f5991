#!/usr/bin/env bash
# Starts the API stand-in (stubs/server) and the app through the launcher under Robolectric,
# which prints each screen that the app reaches.
cd "$(dirname "$0")"
python3 stubs/server/server.py & server=$!
trap 'kill $server' EXIT
mvn -q -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false "$@"
