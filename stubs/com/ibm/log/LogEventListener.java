// Stand-in for the JLog logging toolkit (com.ibm.log): whatever receives a logger's records.
package com.ibm.log;

public interface LogEventListener {
}
