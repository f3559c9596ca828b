// Stand-in for the web services runtime's client proxy factory. Wire format shared with
// com.ibm.pvcws.osgi.proxy.wsj2me.AgtServerService: an HTTP POST to /ws/pid/<pid> whose body is
// the Java serialization of the method name, its parameter type names and the arguments; the
// reply's body holds a flag (true: a fault) and the result or the exception thrown.
package com.ibm.pvcws.proxy.wsj2me;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.net.URI;
import java.rmi.RemoteException;

import javax.net.SocketFactory;

/**
 * Proxies for the services behind wsosgi://host:port/ws/pid/&lt;pid&gt;?wsdl URLs.
 */
public class WSDLProxy {

    /**
     * A proxy implementing iface whose calls go to the service at wsdlURL. Its sockets come from
     * system property com.ibm.pvcws.SSLSocketFactory: a SocketFactory, or the name of a
     * SocketFactory class. The last two arguments are not used.
     */
    public static Object getProxy(Class iface, String wsdlURL, Object unused1, Object unused2) {
        final URI uri = URI.create(wsdlURL);
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class[] { iface }, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (m.getDeclaringClass() == Object.class)
                    return m.invoke(this, args);
                return call(uri, m, args);
            }
        });
    }

    static Object call(URI uri, Method m, Object[] args) throws Throwable {
        Object[] reply;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream oout = new ObjectOutputStream(bytes);
            oout.writeObject(m.getName());
            oout.writeObject(typeNames(m.getParameterTypes()));
            oout.writeObject(args);
            oout.close();

            Socket s = socketFactory().createSocket(uri.getHost(), uri.getPort());
            try {
                OutputStream out = s.getOutputStream();
                out.write(("POST " + uri.getRawPath() + " HTTP/1.1\r\nHost: " + uri.getHost() + ":" + uri.getPort()
                        + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + bytes.size()
                        + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                bytes.writeTo(out);
                out.flush();
                InputStream in = s.getInputStream();
                String status = readLine(in);
                if (!status.startsWith("HTTP/1.1 200") && !status.startsWith("HTTP/1.0 200"))
                    throw new RemoteException("Web service " + uri + " answered: " + status);
                while (readLine(in).length() > 0)
                    ;
                ObjectInputStream oin = new ObjectInputStream(in);
                reply = new Object[] { Boolean.valueOf(oin.readBoolean()), oin.readObject() };
            } finally {
                s.close();
            }
        } catch (IOException e) {
            throw e instanceof RemoteException ? e : new RemoteException("Web service " + uri + " failed", e);
        }
        if (((Boolean) reply[0]).booleanValue())
            throw (Throwable) reply[1];
        return reply[1];
    }

    static SocketFactory socketFactory() throws IOException {
        Object f = System.getProperties().get("com.ibm.pvcws.SSLSocketFactory");
        if (f instanceof String) {
            try {
                f = Class.forName((String) f).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IOException("No socket factory " + f, e);
            }
        }
        return f == null ? SocketFactory.getDefault() : (SocketFactory) f;
    }

    /** The names of the parameter types, as a call names its method's signature. */
    public static String[] typeNames(Class[] types) {
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++)
            names[i] = types[i].getName();
        return names;
    }

    /** A line of the HTTP head, without its line end; "" at the end of the stream. */
    public static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
            if (c != '\r')
                line.append((char) c);
        return line.toString();
    }
}
