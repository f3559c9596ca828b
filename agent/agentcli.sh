#!/bin/sh
# The agent's command line client: agentcli.sh <service> <command> [args]
# Runs from the agent's base directory, whose config/endpoint.properties names the port and keys.
cd "$(dirname "$0")" || exit 1
JVM_PARMS=
java $JVM_PARMS -cp "lib/*" com.syrerio.agent.connector.client.AgentCLI "$@"
