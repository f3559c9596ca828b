#!/bin/sh
# The service tool's script; run it with its fully qualified path name. It writes the agent's
# service information to CASservice.zip in the install directory, the directory of this script.
INSTALL_DIR=$(dirname "$0")
cd "$INSTALL_DIR" || exit 1
JVM_PARMS=
java $JVM_PARMS -cp "lib/*" com.syrerio.agent.service.Service "$INSTALL_DIR" "$0"
