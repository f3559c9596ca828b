package com.syrerio.agent.connector.server;

import com.syrerio.agent.utils.MessageFormatter;

import java.lang.reflect.Method;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Static utility class for invoking all services within the OSGI Framework
 *
 */
public class OSGIServiceUtils {

    private final static String  COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n(C)Copyright Example Corp 2004.\nAll Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication \nor disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    private final static String  CLASS     = OSGIServiceUtils.class.getName();

    /**
     * Convenience method which will look up the specified service.  If the
     * service and method are found then that method will be invoked using the
     * specified parameters.  If the method cannot be found, even after an optional
     * InvocationFaultHandler was consulted, an exception will be thrown.
     * <BR>
     * Returns the results of the invoked service's method or null, if the method
     * has no return value.
     *
     */
    public static Object invoke( BundleContext bc, String serviceName, String methodName, Object[] args, Class[] signature )
      throws Exception 
    {
        Object obj = null;

        Object service = null;
        
        ServiceTracker tracker = null;
        
        Method method = null;
        
        try {
           // Create a tracker
           tracker = new ServiceTracker( bc, serviceName, null );

           // Open the tracker
           tracker.open();
           
           // Null when no service of that name is registered, in which case the fault handler path
           // below is taken.
           service = tracker.getService();
           
           if( service != null ) {
              // A RuntimeException, such as a SecurityException, or a NoSuchMethodException is
              // treated the same as a missing method.
              try{
                 // get the method reflectively
                 Class clazz = service.getClass();
                              
                 // Only public methods, including inherited ones, are found, and the parameter
                 // types must match the signature exactly. A null signature means no parameters.
                 method = clazz.getMethod(methodName, signature);
              } catch( RuntimeException re ) {
                 // can't find class no method
                 method = null;
              } catch( NoSuchMethodException nsme ) {
                 // can't find class no method
                 method = null;             
              }
           }
              
           // check for method == null 
           if( method == null ) {
             
              // I can't find this method... let's try to apply some error handling here
              //    and see if another strategy can be applied to allow an invocation response
              //    to be returned to the requester.

              //    Note: If there are no valid handlers then the request has failed and a
              //          an exception should be thrown indicating an error condition.
              
              // Look for an optional service implementation that knows how do deal with
              //    this sort of fault.
              //    If there is no optional service implementation, then simply fail.
              ServiceTracker ifhTracker = new ServiceTracker( bc, InvocationFaultHandler.class.getName(), null );
              // The handler tracker is closed right after fetching, but the handler object is
              // still called below.
              ifhTracker.open();
              
              InvocationFaultHandler ifh = (InvocationFaultHandler)ifhTracker.getService();
              
              // close the service tracker.
              ifhTracker.close();

              // invoke the handler... if the handler returns OK then you can assume that
              //                       the fault handler has corrected and repaired the condition that caused
              //                       the error in such a way that the problem has been fixed.
              //                       If the return "state" of the handler is not_ok, then you should assume
              //                       that no further action is going to be taken.
             
              if( ifh != null ) {
                 // A result of 0 means the handler claims to have repaired the service. Any other
                 // value leaves method null and ends in NoSuchMethodException.
                 int result = ifh.handleFault( serviceName, methodName, signature );
                 
                 // before going to invoke, you should re-acquire the serice, just in case
                 //    the service was changed as a result of the handleFault() operation.
                 if( result == 0 ) {
                    // recapture the service and re-invoke.
                    service = tracker.getService();
                    
                    if( service != null ) {
                       // get the method reflectively
                       Class clazz = service.getClass();
                              
                       // A NoSuchMethodException on this retry propagates directly, without the
                       // localized message.
                       method = clazz.getMethod(methodName, signature);
                    }
                 }
              }
           }

        }
        catch( Exception e ) {
           // re-throw the exception so it can be handled upstream.
           throw e;
        }
        finally {
           // make sure we release the service tracker
           if( tracker != null ) 
              tracker.close();
        }
        
        
        // Invocation happens after the tracker is closed, using the service object fetched
        // earlier. Exceptions thrown by the target method arrive wrapped in
        // InvocationTargetException.
        if( method != null ) {
            // invoke the method
            obj = method.invoke( service, args );
        }
        else
        {
            throw
                new NoSuchMethodException(MessageFormatter.getLocalizedMessage("com.syrerio.agent.log.coreMsgs", 
                    "BTC4035E", 
                    serviceName, 
                    methodName));
        }

        return obj;
    }


    /**
     * Returns a list of services that are found to have been registered with
     * the OSGI Framework.
     *
     * @param - bc - BundleContext
     *
     * Returns a String[] with the string form of each service reference.
     */
    public static String[] listOSGIServices( BundleContext bc  ) {
        String[] list = null;
        try
        {
            // A null class and a null filter select every registered service.
            ServiceReference[] refs = bc.getServiceReferences( (String) null, null );
            list = new String[refs.length];
            for (int i=0; i<refs.length; i++)
               list[i] = refs[i].toString();
        }
        catch (InvalidSyntaxException ise ) {}
        // If InvalidSyntaxException is thrown, null is returned.
        return list;
    }
}
