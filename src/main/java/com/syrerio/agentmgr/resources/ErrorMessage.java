/*
 * A bean for one logged message with its ID, component, text, time, text locale and severity,
 * where toString joins the ID, component and text with single spaces.
 */
package com.syrerio.agentmgr.resources;

import java.io.Serializable;
import java.util.Date;

/**
 * A message that the agent logged, as it is reported to the agent manager.
 */
public class ErrorMessage implements Serializable {
    private String messageID;
    private String componentName;
    private String messageText;
    /**
     * Stored as the Date object given, not a copy.
     */
    private Date timeStamp;
    private String textLocale;
    /**
     * A plain int with no severity scale defined here, so any value is stored.
     */
    private int severity;

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTextLocale() {
        return textLocale;
    }

    public void setTextLocale(String textLocale) {
        this.textLocale = textLocale;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public String toString() {
        // Null fields print as "null": ID "E1", no component and text "x" give "E1 null x". Time,
        // locale and severity are left out.
        return messageID + " " + componentName + " " + messageText;
    }
}
