package com.syrerio.agent.connector.client;

import com.syrerio.agent.connector.common.CLIService;
import com.syrerio.agent.net.SocketUtils;
import com.syrerio.agent.utils.ConfigurationConstants;

import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * The agent's command line client: agentcli.sh &lt;service&gt; &lt;command&gt; [args]. It sends
 * the command to the agent on this machine, at the port of the agent's configuration, and prints
 * the lines of the reply.
 */
public class AgentCLI {

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: agentcli.sh <service> <command> [args]");
			System.exit(1);
		}
		try {
			String configFile = ConfigurationConstants.getAgentConfigFile();
			Properties props = new Properties();
			props.load(new FileInputStream(configFile));
			int port = Integer.parseInt(props.getProperty("ep.port", String.valueOf(ConfigurationConstants.getDefaultPort())).trim());
			if (SocketUtils.isSecure())
				OSGIServiceProxyFactory.setSSLConfiguration(configFile);

			CLIService cli = (CLIService) OSGIServiceProxyFactory.getProxy("localhost", port, CLIService.class);
			String[] cmdArgs = new String[args.length - 2];
			System.arraycopy(args, 2, cmdArgs, 0, cmdArgs.length);
			String[] reply = cli.handleCLIRequest(args[0], args[1], cmdArgs, Locale.getDefault().toString());
			for (int i = 0; reply != null && i < reply.length; i++)
				System.out.println(reply[i]);
		} catch (Exception e) {
			System.err.println(e);
			System.exit(1);
		}
	}
}
