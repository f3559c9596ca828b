#!/bin/sh
# Starts the agent, with its base directory as working directory.
cd "$(dirname "$0")" || exit 1
JVM_PARMS=
exec java $JVM_PARMS -Djava.library.path=lib -cp "lib/*" com.syrerio.agent.system.SMFLauncher "$@"
