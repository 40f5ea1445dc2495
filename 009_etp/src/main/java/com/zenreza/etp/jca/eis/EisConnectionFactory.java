/*
 * Hands out CCI connections by building request info from the managed connection factory's
 * settings and asking the connection manager to allocate against that factory. The no-argument
 * path uses those settings as they are. The spec path replaces user and password when given an ECI
 * connection spec. A new record factory is made on each call, and metadata and reference lookups
 * return null.
 */
package com.zenreza.etp.jca.eis;

import com.ibm.connector2.cics.ECIConnectionSpec;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;

/**
 * Connection factory.
 * 
 */
public class EisConnectionFactory implements ConnectionFactory {
	/**
	 * The logger
	 */
	static Logger log = Logger.getLogger(EisConnectionFactory.class.getName());

	private EisManagedConnectionFactory eisManagedConnectionFactory = null;
	private ConnectionManager connectionManager = null;

	/**
	 * Create a new EisConnectionFactory
	 * 
	 * @param aMcf
	 * @param aCxManager
	 */
	public EisConnectionFactory(EisManagedConnectionFactory aMcf,
			ConnectionManager aCxManager) {
		log.info("\nCreating EisConnectionFactory");
		eisManagedConnectionFactory = aMcf;
		connectionManager = aCxManager;
	}

	/**
	 * @see javax.resource.cci.ConnectionFactory#getConnection()
	 */
	public Connection getConnection() throws ResourceException {
		try {
			log.info("Connection getConnection()");
			// If the manager returns something other than a Connection, the cast's
			// ClassCastException is caught below and wrapped like any other failure.
			return (Connection) connectionManager.allocateConnection(
					eisManagedConnectionFactory, getConnectionInfo());
		} catch (Exception e) {
			log.log(Level.SEVERE, "Problem when getting a connection", e);
			// A ResourceException is rethrown unchanged and any other exception is wrapped, so
			// callers only see ResourceException.
			throw (e instanceof ResourceException) ? (ResourceException) e : new ResourceException(e);
		}
	}

	/**
	 * Unlike the no-argument variant, failures here are neither logged nor wrapped.
	 */
	public Connection getConnection(ConnectionSpec cSpec)
			throws ResourceException {
		ConnectionRequestInfo reqInfo = getConnectionInfo();
		// A null or non-ECI spec fails the instanceof test and is ignored, giving the same request
		// info as getConnection().
		if (cSpec instanceof ECIConnectionSpec
				&& reqInfo instanceof EisRequestInfo) {
			ECIConnectionSpec aSpec = (ECIConnectionSpec) cSpec;
			((EisRequestInfo) reqInfo).setUsername(aSpec.getUserName());
			((EisRequestInfo) reqInfo).setPassword(aSpec.getPassword());
		}
		return (Connection) connectionManager.allocateConnection(
				eisManagedConnectionFactory, reqInfo);
	}

	/**
	 * @see javax.resource.cci.ConnectionFactory#getMetaData()
	 */
	public ResourceAdapterMetaData getMetaData() throws ResourceException {
		return null;
	}

	/**
	 * @see javax.resource.cci.ConnectionFactory#getRecordFactory()
	 */
	public RecordFactory getRecordFactory() throws ResourceException {
		// A new record factory is built on every call and none is cached.
		return new EisRecordFactory();
	}

	/**
	 * @see javax.resource.Referenceable#setReference(Reference)
	 */
	public void setReference(Reference ref) {
	}

	/**
	 * @see javax.resource.Referenceable#getReference()
	 */
	public Reference getReference() throws NamingException {
		return null;
	}

	/**
	 * A fresh info object is built per call, so the spec overrides in
	 * getConnection(ConnectionSpec) never change the factory or later requests.
	 */
	private ConnectionRequestInfo getConnectionInfo() {
		EisRequestInfo reqInfo = new EisRequestInfo();
		reqInfo.setHostname(eisManagedConnectionFactory.getHostname());
		reqInfo.setPassword(eisManagedConnectionFactory.getPassword());
		reqInfo.setPort(eisManagedConnectionFactory.getPort());
		reqInfo.setSyncOnReturn(eisManagedConnectionFactory.getSyncOnReturn());
		reqInfo.setUsername(eisManagedConnectionFactory.getUsername());
		reqInfo.setRealmName(eisManagedConnectionFactory.getRealmName());
		reqInfo.setSysID(eisManagedConnectionFactory.getSysID());
		reqInfo.setDriver(eisManagedConnectionFactory.getDriver());
		reqInfo.setTransId(eisManagedConnectionFactory.getTransId());
		reqInfo.setPrompt(eisManagedConnectionFactory.getPrompt());
		reqInfo.setTimeout(eisManagedConnectionFactory.getTimeout());
		return reqInfo;
	}
}
