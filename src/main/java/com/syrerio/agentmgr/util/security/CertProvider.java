package com.syrerio.agentmgr.util.security;

/**
 * Supplies a new client certificate when the one in the key store is about to expire.
 */
public interface CertProvider {
}
