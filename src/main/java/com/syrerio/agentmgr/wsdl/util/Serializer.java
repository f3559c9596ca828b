package com.syrerio.agentmgr.wsdl.util;

import java.io.StringReader;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Encodes the calls of one operation of a WSDL port as SOAP 1.1 messages and decodes them again
 * (rpc style, literal parts). The body holds an element named after the operation, or after the
 * operation followed by "Response", with one unqualified child element per part. A String, number
 * or boolean is written as its text, a Date as an xsd:dateTime, an array as one "item" element per
 * entry, a null as xsi:nil, and any other object as a bean: one element per property that has a
 * getter and a matching setter.
 */
public class Serializer {
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private String m_namespace;
    private String m_opName;
    private String[] m_inNames;
    private Class[] m_inTypes;
    private String m_outName;
    private Class m_outType;

    Serializer(String namespace, String opName, String[] inNames, Class[] inTypes, String outName, Class outType) {
        m_namespace = namespace;
        m_opName = opName;
        m_inNames = inNames;
        m_inTypes = inTypes;
        m_outName = outName;
        m_outType = outType;
    }

    /**
     * @param params the input parameters, in the order of the WSDL input message parts
     * @return the SOAP request message
     */
    public String encodeParameters(Object[] params) throws Exception {
        return envelope(m_opName, m_inNames, params);
    }

    /**
     * @param msg a SOAP request message for this operation
     * @return the input parameters, in the order of the WSDL input message parts
     */
    public Object[] decodeParameters(String msg) throws Exception {
        Element op = body(msg, m_opName);
        Object[] params = new Object[m_inNames.length];
        for (int i = 0; i < params.length; i++) {
            params[i] = decode(child(op, m_inNames[i]), m_inTypes[i]);
        }
        return params;
    }

    /**
     * @param result the return value of the operation
     * @return the SOAP response message
     */
    public String encodeResults(Object result) throws Exception {
        return envelope(m_opName + "Response", new String[] { m_outName }, new Object[] { result });
    }

    /**
     * @param msg a SOAP response message for this operation
     * @return the return value of the operation
     * @exception AgentMgrCommException if the body holds no response to this operation, e.g. a fault
     */
    public Object decodeResults(String msg) throws Exception {
        return decode(child(body(msg, m_opName + "Response"), m_outName), m_outType);
    }

    /**
     * @return the name of the operation that a SOAP request message calls
     */
    public static String getOperationName(String msg) throws Exception {
        Element op = firstBodyElement(msg);
        return (op == null ? null : op.getLocalName());
    }

    private String envelope(String element, String[] names, Object[] values) throws Exception {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\" xmlns:xsi=\"" + XSI + "\"><soapenv:Body>");
        sb.append("<op:" + element + " xmlns:op=\"" + escape(m_namespace) + "\">");
        for (int i = 0; i < names.length; i++) {
            encode(sb, names[i], values[i]);
        }
        sb.append("</op:" + element + "></soapenv:Body></soapenv:Envelope>");
        return sb.toString();
    }

    private static void encode(StringBuilder sb, String name, Object value) throws Exception {
        if (value == null) {
            sb.append("<" + name + " xsi:nil=\"true\"/>");
            return;
        }
        sb.append("<" + name + ">");
        if (value instanceof Date) {
            sb.append(((Date) value).toInstant());
        } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            sb.append(escape(value.toString()));
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                encode(sb, "item", Array.get(value, i));
            }
        } else {
            for (Map.Entry<String, Method[]> p : properties(value.getClass()).entrySet()) {
                encode(sb, p.getKey(), p.getValue()[0].invoke(value));
            }
        }
        sb.append("</" + name + ">");
    }

    private static Object decode(Element e, Class type) throws Exception {
        if (e == null || "true".equals(e.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        if (type == String.class) {
            return e.getTextContent();
        }
        if (type == Date.class) {
            return Date.from(Instant.parse(e.getTextContent().trim()));
        }
        if (type.isPrimitive() || type == Boolean.class || Number.class.isAssignableFrom(type)) {
            // Integer.valueOf(String), Boolean.valueOf(String) and so on
            Class wrapper = MethodType.methodType(type).wrap().returnType();
            return wrapper.getMethod("valueOf", String.class).invoke(null, e.getTextContent().trim());
        }
        if (type.isArray()) {
            List<Element> items = children(e, null);
            Object array = Array.newInstance(type.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++) {
                Array.set(array, i, decode(items.get(i), type.getComponentType()));
            }
            return array;
        }
        Object bean = type.getDeclaredConstructor().newInstance();
        Map<String, Method[]> props = properties(type);
        for (Element c : children(e, null)) {
            Method[] p = props.get(c.getLocalName());
            if (p != null) {
                p[1].invoke(bean, decode(c, p[1].getParameterTypes()[0]));
            }
        }
        return bean;
    }

    /**
     * @return the bean properties of a class by name, each as its getter and setter
     */
    private static Map<String, Method[]> properties(Class c) {
        Map<String, Method[]> props = new TreeMap<String, Method[]>();
        for (Method getter : c.getMethods()) {
            String n = getter.getName();
            int pre = (n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0);
            if (pre == 0 || n.length() == pre || getter.getParameterCount() != 0 || Modifier.isStatic(getter.getModifiers())) {
                continue;
            }
            try {
                Method setter = c.getMethod("set" + n.substring(pre), getter.getReturnType());
                props.put(Character.toLowerCase(n.charAt(pre)) + n.substring(pre + 1), new Method[] { getter, setter });
            } catch (NoSuchMethodException e) {
                // read only, such as getClass
            }
        }
        return props;
    }

    static Document parse(InputSource in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder db = f.newDocumentBuilder();
        // throws on errors instead of printing them
        db.setErrorHandler(new DefaultHandler());
        return db.parse(in);
    }

    private static Element firstBodyElement(String msg) throws Exception {
        Element body = child(parse(new InputSource(new StringReader(msg))).getDocumentElement(), "Body");
        List<Element> ops = (body == null ? new ArrayList<Element>() : children(body, null));
        return (ops.isEmpty() ? null : ops.get(0));
    }

    private static Element body(String msg, String name) throws Exception {
        Element op = firstBodyElement(msg);
        if (op == null || !name.equals(op.getLocalName())) {
            throw new AgentMgrCommException("No " + name + " in the message: " + (op == null ? msg : op.getTextContent()));
        }
        return op;
    }

    /**
     * @return the child elements of parent with the given local name, or all of them for null
     */
    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return (list.isEmpty() ? null : list.get(0));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
