/*
 * Allocates connections without pooling: each request makes a fresh managed connection from the
 * given factory and returns that connection's handle. A null subject is passed on both calls, so
 * only the request info reaches the factory.
 */
package com.zenreza.etp.jca.eis;

import java.io.Serializable;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * The default connection manager.
 *
 */
public class DefaultConnectionManager implements ConnectionManager, Serializable {

    private static final long serialVersionUID = 1L;

  /**
   * Create a new DefaultConnectionManager
   */
  public DefaultConnectionManager() {
  }

  /**
   * @see javax.resource.spi.ConnectionManager#allocateConnection(
   *      javax.resource.spi.ManagedConnectionFactory,
   *      javax.resource.spi.ConnectionRequestInfo)
   */
  public Object allocateConnection(ManagedConnectionFactory mcf,
      ConnectionRequestInfo cxRequestInfo) throws ResourceException {

    // Nothing here looks for a matching connection or keeps the new one, so every call creates a
    // separate managed connection.
    ManagedConnection mc = mcf.createManagedConnection(null, cxRequestInfo);
    return mc.getConnection(null, cxRequestInfo);
  }
}
