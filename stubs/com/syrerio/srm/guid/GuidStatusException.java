/*
 * Stand-in for the host GUID library (com.syrerio.srm.guid): the host GUID file cannot be read
 * or written.
 */
package com.syrerio.srm.guid;

public class GuidStatusException extends Exception {

    public GuidStatusException(String message, Throwable cause) {
        super(message, cause);
    }
}
