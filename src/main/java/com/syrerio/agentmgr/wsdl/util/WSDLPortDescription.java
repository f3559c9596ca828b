package com.syrerio.agentmgr.wsdl.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A port type of a WSDL definition: its name and the serializers of its operations.
 */
public class WSDLPortDescription {
    private String m_portName;
    private Map<String, Serializer> m_operations = new HashMap<String, Serializer>();

    WSDLPortDescription(String portName) {
        m_portName = portName;
    }

    public String getPortName() {
        return m_portName;
    }

    void addOperation(String opName, Serializer sz) {
        m_operations.put(opName, sz);
    }

    Serializer getOperation(String opName) {
        return m_operations.get(opName);
    }
}
