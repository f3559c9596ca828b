// Stand-in for the web services runtime's OSGi server service: it calls the methods of the
// framework's services for remote clients (see com.ibm.pvcws.proxy.wsj2me.WSDLProxy for the wire
// format).
package com.ibm.pvcws.osgi.proxy.wsj2me;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.Arrays;

import com.ibm.pvcws.proxy.wsj2me.WSDLProxy;

import javax.net.ssl.SSLServerSocketFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Serves HTTP POST requests for /ws/pid/&lt;pid&gt; on the port in com.ibm.pvcws.port.secure,
 * through the registered SSLServerSocketFactory service, by calling the named method of the
 * service whose service.pid is &lt;pid&gt;.
 */
public class AgtServerService {

    static final String PATH = "/ws/pid/";

    private final BundleContext bc;
    private ServerSocket server;

    public AgtServerService(BundleContext bc) {
        this.bc = bc;
    }

    public synchronized void startServer() {
        if (server != null)
            return;
        ServiceReference ref = bc.getServiceReference(SSLServerSocketFactory.class.getName());
        if (ref == null)
            throw new IllegalStateException("No SSLServerSocketFactory service");
        int port = Integer.parseInt(bc.getProperty("com.ibm.pvcws.port.secure"));
        try {
            server = ((SSLServerSocketFactory) bc.getService(ref)).createServerSocket(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final ServerSocket ss = server;
        Thread t = new Thread("AgtServerService " + port) {
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket s = ss.accept();
                        new Thread("AgtServerService request") {
                            public void run() {
                                serve(s);
                            }
                        }.start();
                    } catch (IOException e) {
                        // closed by stopServer
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stopServer() {
        try {
            if (server != null)
                server.close();
        } catch (IOException e) {
        }
        server = null;
    }

    /** One request: method name, parameter type names and arguments in, (fault?, result) out. */
    void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            String[] request = WSDLProxy.readLine(in).split(" ");
            int length = 0;
            for (String h = WSDLProxy.readLine(in); h.length() > 0; h = WSDLProxy.readLine(in))
                if (h.toLowerCase().startsWith("content-length:"))
                    length = Integer.parseInt(h.substring(15).trim());
            byte[] body = in.readNBytes(length);
            String path = request.length > 1 ? request[1] : "";
            if (path.indexOf('?') >= 0)
                path = path.substring(0, path.indexOf('?'));

            Object result;
            boolean fault = false;
            try {
                if (!path.startsWith(PATH))
                    throw new RemoteException("No web service at " + path);
                ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(body));
                oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;com.syrerio.**;!*"));
                result = call(path.substring(PATH.length()), (String) oin.readObject(), (String[]) oin.readObject(),
                        (Object[]) oin.readObject());
            } catch (InvocationTargetException e) {
                result = e.getCause();
                fault = true;
            } catch (Exception e) {
                result = e;
                fault = true;
            }
            byte[] reply;
            try {
                reply = serialize(fault, result);
            } catch (IOException e) {
                reply = serialize(true, new RemoteException("Result not serializable: " + e));
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            out.write(reply);
            out.flush();
        } catch (Exception e) {
            // the connection is lost
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    private Object call(String pid, String methodName, String[] types, Object[] args) throws Exception {
        ServiceReference[] refs = bc.getServiceReferences((String) null, "(service.pid=" + pid + ")");
        if (refs == null)
            throw new RemoteException("No service with pid " + pid);
        Object service = bc.getService(refs[0]);
        try {
            for (Method m : service.getClass().getMethods()) {
                if (m.getName().equals(methodName) && Arrays.equals(WSDLProxy.typeNames(m.getParameterTypes()), types)) {
                    m.setAccessible(true);
                    return m.invoke(service, args);
                }
            }
            throw new RemoteException("No method " + methodName + " in service " + pid);
        } finally {
            bc.ungetService(refs[0]);
        }
    }

    static byte[] serialize(boolean fault, Object result) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeBoolean(fault);
        out.writeObject(result);
        out.close();
        return bytes.toByteArray();
    }
}
