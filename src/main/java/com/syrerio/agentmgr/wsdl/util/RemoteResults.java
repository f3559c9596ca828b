package com.syrerio.agentmgr.wsdl.util;

import com.syrerio.agentmgr.resources.AgentManagerException;

import java.io.Serializable;

/**
 * The result of an agent manager operation. A failed operation names the exception class and its
 * message; a successful one names none.
 */
public class RemoteResults implements Serializable {
    private String exceptionType;
    private String exceptionMessage;

    public String getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    /**
     * Throws the error this result carries, if any. A type that names a subclass of
     * AgentManagerException with a String constructor, such as IDResetException, is thrown as
     * that class; any other type as an AgentManagerException naming it.
     *
     * @exception AgentManagerException the error that the operation reported
     */
    public void formatException() throws AgentManagerException {
        if (exceptionType == null) {
            return;
        }
        AgentManagerException ex;
        try {
            Class c = Class.forName(exceptionType, false, RemoteResults.class.getClassLoader());
            ex = (AgentManagerException) c.asSubclass(AgentManagerException.class)
                .getConstructor(String.class).newInstance(exceptionMessage);
        } catch (Exception e) {
            ex = new AgentManagerException(exceptionType + ": " + exceptionMessage);
        }
        throw ex;
    }
}
