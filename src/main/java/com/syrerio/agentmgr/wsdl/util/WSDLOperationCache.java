package com.syrerio.agentmgr.wsdl.util;

import com.syrerio.agentmgr.resources.AgentManagerException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Loads WSDL 1.1 definitions and keeps a serializer for each operation of their port types.
 * A part's type is an XML Schema type (string, dateTime, int, long, boolean) or a Java class
 * named by a namespace "java:" followed by its package, e.g. res:StatusReport with
 * xmlns:res="java:com.syrerio.agentmgr.resources".
 */
public class WSDLOperationCache {
    static final String XSD = "http://www.w3.org/2001/XMLSchema";
    static final String JAVA_NS = "java:";

    private Map<String, WSDLPortDescription> m_ports = new HashMap<String, WSDLPortDescription>();

    /**
     * @param wsdlFile the WSDL definition, as a resource on the class path
     */
    public WSDLPortDescription loadAsResource(String wsdlFile)
        throws AgentManagerException, IOException, NoSuchFieldException, ClassNotFoundException {
        ClassLoader loader = WSDLOperationCache.class.getClassLoader();
        InputStream in = loader.getResourceAsStream(wsdlFile);
        if (in == null) {
            throw new FileNotFoundException(wsdlFile);
        }
        try {
            return load(in, loader);
        } finally {
            in.close();
        }
    }

    /**
     * @param in the WSDL definition
     * @param loader loads the classes that the part types name
     * @return the first port type of the definition
     * @exception NoSuchFieldException if the definition lacks a port type, a message or a known type
     * @exception AgentManagerException if the definition is not XML
     */
    public WSDLPortDescription load(InputStream in, ClassLoader loader)
        throws AgentManagerException, IOException, NoSuchFieldException, ClassNotFoundException {
        Element defs;
        try {
            defs = Serializer.parse(new InputSource(in)).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new AgentManagerException(e);
        }
        Element portType = Serializer.child(defs, "portType");
        if (portType == null) {
            throw new NoSuchFieldException("portType");
        }
        WSDLPortDescription port = new WSDLPortDescription(portType.getAttribute("name"));
        for (Element op : Serializer.children(portType, "operation")) {
            List<Element> inParts = Serializer.children(message(defs, op, "input"), "part");
            String[] names = new String[inParts.size()];
            Class[] types = new Class[inParts.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = inParts.get(i).getAttribute("name");
                types[i] = toClass(inParts.get(i), loader);
            }
            Element outPart = Serializer.child(message(defs, op, "output"), "part");
            if (outPart == null) {
                throw new NoSuchFieldException(op.getAttribute("name") + " output part");
            }
            port.addOperation(op.getAttribute("name"), new Serializer(defs.getAttribute("targetNamespace"),
                op.getAttribute("name"), names, types, outPart.getAttribute("name"), toClass(outPart, loader)));
        }
        m_ports.put(port.getPortName(), port);
        return port;
    }

    /**
     * @exception AgentManagerException if no loaded port type has this operation
     */
    public Serializer lookupOperation(String portName, String opName) throws AgentManagerException {
        WSDLPortDescription port = m_ports.get(portName);
        Serializer sz = (port == null ? null : port.getOperation(opName));
        if (sz == null) {
            throw new AgentManagerException("No operation " + opName + " in port " + portName);
        }
        return sz;
    }

    /**
     * @return the message that the input or output of an operation names
     */
    private static Element message(Element defs, Element op, String direction) throws NoSuchFieldException {
        Element ref = Serializer.child(op, direction);
        String name = (ref == null ? "" : localPart(ref.getAttribute("message")));
        for (Element msg : Serializer.children(defs, "message")) {
            if (name.equals(msg.getAttribute("name"))) {
                return msg;
            }
        }
        throw new NoSuchFieldException(op.getAttribute("name") + " " + direction + " message " + name);
    }

    private static Class toClass(Element part, ClassLoader loader) throws NoSuchFieldException, ClassNotFoundException {
        String type = part.getAttribute("type");
        int colon = type.indexOf(':');
        String ns = part.lookupNamespaceURI(colon < 0 ? null : type.substring(0, colon));
        String local = localPart(type);
        if (XSD.equals(ns)) {
            switch (local) {
                case "string": return String.class;
                case "dateTime": return Date.class;
                case "int": return int.class;
                case "long": return long.class;
                case "boolean": return boolean.class;
            }
        } else if (ns != null && ns.startsWith(JAVA_NS)) {
            return Class.forName(ns.substring(JAVA_NS.length()) + "." + local, false, loader);
        }
        throw new NoSuchFieldException("type " + type);
    }

    private static String localPart(String qname) {
        return qname.substring(qname.indexOf(':') + 1);
    }
}
