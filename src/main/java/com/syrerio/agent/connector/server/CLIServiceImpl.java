package com.syrerio.agent.connector.server;

import com.syrerio.agent.connector.common.CLIService;
import com.syrerio.agent.log.LogMgr;
import com.syrerio.agent.log.Logger;
import com.syrerio.agent.log.Tracer;
import com.syrerio.agent.utils.CLIProvider;
import com.syrerio.agent.utils.MessageFormatter;

import java.rmi.RemoteException;
import java.util.ResourceBundle;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Provides CLI specific operations for the OSGI Service Bundle
 *
 */
public class CLIServiceImpl implements CLIService, CLIProvider {

    private final static String  COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n(C)Copyright Example Corp 2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    private final static String  CLASS     = CLIServiceImpl.class.getName();
    private BundleContext        bc        = null;
    private static Logger        logger    = null;
    private static Tracer        tracer    = null;
    private static ResourceBundle resbundle = null;
    static {
        logger = LogMgr.getEndpointLogger("logger.core");
        tracer = LogMgr.getEndpointTracer("tracer.core");
        resbundle = MessageFormatter.getResourceBundleInDefaultDir("com.syrerio.agent.log.coreMsgs");
    }

    public CLIServiceImpl( BundleContext bc )
    {
        this.bc = bc;
    }

    /**
     * Handle a CLI request by distributing the CLI request to the appropriate CLI
     * provider.
     *
     * @param service - Name of the service that can handle the CLI request.
     * @param cmd - The CLI command.
     * @param args - The CLI command line arguments.
     * @param locale - The locale for any CLI response.
     * @return String [] - The CLI response to the command.
     * 
     */
    public String[] handleCLIRequest( String service, String cmd, String[] args, String locale )
            throws RemoteException
    {
        ServiceReference[] sr = null;

        // Prepare an error message in the event the service could not be located.
        String errorstr = MessageFormatter.getLocalizedMessage( resbundle, "BTC4017I" );

        // Find the cli provider
        try
        {
            // Escaping keeps a service name that contains filter characters from widening or
            // breaking the match. For example, "a*b" is looked up as the literal alias "a\*b", not
            // as a wildcard.
            sr = bc.getServiceReferences( (String) null, "(com.syrerio.agent.utils.OSGIUtils.CLIServiceAlias=" + escapeFilterValue( service ) + ")" );
        }
        catch( Exception e )
        {
            // Any lookup failure, including InvalidSyntaxException from the filter, is returned as
            // a one-line response instead of being thrown to the remote caller.
            String[] s = { errorstr + " " + e.getMessage() };

            return s;
        }

        // No provider is registered under the requested alias.
        if( sr == null || sr.length == 0 )
        {
            String[] s = { errorstr + " " + MessageFormatter.getLocalizedMessage( resbundle, "BTC4018I", service ) };

            return s;
        }

        // Get the CLIProvider for the service.
        Object obj = bc.getService( sr[0] );
        // getService returns null if the reference was unregistered after the lookup. The result
        // must also be a CLIProvider before it can be dispatched to.
        if( obj == null || ! ( obj instanceof CLIProvider ) )
        {
            // Releases the reference just taken by getService so the framework's usage count stays
            // balanced on this early return.
            bc.ungetService( sr[0] );

            String[] s = { errorstr + " " + MessageFormatter.getLocalizedMessage( resbundle, "BTC4018I", service ) };

            return s;
        }

        CLIProvider cli = (CLIProvider) obj;

        // Call the specified CLI providers help or the general CLI command entry point.
        if( cmd.equalsIgnoreCase( "help" ) )
        {
            // Only the first matching reference is used when several services share the alias.
            String[] s = cli.handleCLIHelp( locale );
            
            bc.ungetService( sr[0] );
            
            return s;
        }
        else
        {
            String[] s = cli.handleCLICommand( cmd, args, locale );
            
            bc.ungetService( sr[0] );
            
            return s;
        }
    }

    /**
     * List the services which are available for CLI operations.
     */
    public String[] handleCLICommand( String cmd, String[] args, String locale )
        throws RemoteException
    {
        // "list" is matched without regard to case. Every other command, including unknown ones,
        // returns the help text.
        if( cmd.equalsIgnoreCase( "list" ) )
        {
            return getList( locale );
        }
        return handleCLIHelp( locale );
    }

    /**
     * Returns the CLI command help for the CLIServiceImpl.
     */
    public String[] handleCLIHelp( String locale )
        throws RemoteException
    {
        String[] help = { MessageFormatter.getLocalizedMessage( resbundle, "BTC4019I" ),
                          "\tlist - " + MessageFormatter.getLocalizedMessage( resbundle, "BTC4020I" ) };

        return help;
    }

    /**
     * Lists the aliases of the services registered with a CLI service alias.
     */
    private String[] getList( String locale )
    {
        ServiceReference[] sr = null;

        try
        {
            sr = bc.getServiceReferences( (String) null, "(com.syrerio.agent.utils.OSGIUtils.CLIServiceAlias=*)" );
        }
        catch( Exception e )
        {
            String[] s = new String[] { MessageFormatter.getLocalizedMessage( resbundle, "BTC4017I" ) + e.getMessage() };
            return s;
        }

        // When no aliased services exist, the caller gets the BTC4017I message alone rather than
        // an empty array.
        if( sr == null || sr.length == 0 )
        {
            String[] s = new String[] { MessageFormatter.getLocalizedMessage( resbundle, "BTC4017I" ) };
            return s;
        }

        String[] list = new String[sr.length];

        for( int i = 0; i < sr.length; i++ )
        {
            // The alias property is read back as a String, in the order the framework returned the
            // references.
            list[i] = (String) sr[i].getProperty( "com.syrerio.agent.utils.OSGIUtils.CLIServiceAlias" );
        }

        return list;
    }

    /**
     * Escapes the characters that have a special meaning in an OSGI filter value.
     */
    private static String escapeFilterValue( String value )
    {
        // Null passes through unchanged, so string concatenation in the caller produces the
        // literal text "null" in the filter.
        if( value == null )
        {
            return value;
        }

        StringBuffer buf = new StringBuffer();
        for( int i = 0; i < value.length(); i++ )
        {
            char c = value.charAt( i );
            // These four characters are special in an OSGi filter value and each is prefixed with
            // a backslash. For example, "x(1)" becomes "x\(1\)".
            if( c == '\\' || c == '*' || c == '(' || c == ')' )
            {
                buf.append( '\\' );
            }
            buf.append( c );
        }
        return buf.toString();
    }
}
