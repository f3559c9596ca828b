#!/bin/sh
# The agent's script: endpoint.sh [version]
# Without an argument it starts the agent from its base directory as the nonstop launcher would,
# with the parameter command line of config/nonstop.properties (see UpdateNonStopProperties);
# "version" prints the agent.version of config/endpoint.properties.
cd "$(dirname "$0")" || exit 1
case "$1" in
"")
	set -f
	exec $(sed -n 's/^parameter=//p' config/nonstop.properties) ;;
version)
	sed -n 's/^agent\.version=//p' config/endpoint.properties ;;
*)
	echo "Usage: endpoint.sh [version]"
	exit 1 ;;
esac
