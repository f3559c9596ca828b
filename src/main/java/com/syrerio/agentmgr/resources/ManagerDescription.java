package com.syrerio.agentmgr.resources;

import java.io.Serializable;

/**
 * Describes an agent manager in a manager configuration report. Nothing in the client sets any
 * of its fields.
 */
public class ManagerDescription implements Serializable {
}
