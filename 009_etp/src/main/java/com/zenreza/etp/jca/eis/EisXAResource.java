package com.zenreza.etp.jca.eis;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XA resource of a managed connection: each call goes to the ETP server through the driver.
 */
public class EisXAResource implements XAResource {
	/**
	 * The driver is fetched from the managed connection on every call, not kept here.
	 */
	private EisManagedConnection managedConnection;

	public EisXAResource(EisManagedConnection aMc) {
		managedConnection = aMc;
	}

	/**
	 * The ETP server undoes a rolled back XA branch itself, so no compensating statement is kept.
	 */
	public void addRollback(String statement) {
	}

	public void start(Xid xid, int flags) throws XAException {
		managedConnection.getDriver().xaStart(xid, flags);
	}

	public void end(Xid xid, int flags) throws XAException {
		managedConnection.getDriver().xaEnd(xid, flags);
	}

	public int prepare(Xid xid) throws XAException {
		// Returns the driver's vote. In the test, a branch that did work is voted XA_OK.
		return managedConnection.getDriver().xaPrepare(xid);
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		// In the test, committing a branch that was already committed fails with XAER_RMERR.
		managedConnection.getDriver().xaCommit(xid, onePhase);
	}

	public void rollback(Xid xid) throws XAException {
		managedConnection.getDriver().xaRollback(xid);
	}

	public void forget(Xid xid) throws XAException {
		managedConnection.getDriver().xaForget(xid);
	}

	public Xid[] recover(int flag) throws XAException {
		// In the test, a prepared branch comes back with its format id and both ids unchanged, and
		// it is gone after commit.
		return managedConnection.getDriver().xaRecover(flag);
	}

	public boolean isSameRM(XAResource xares) throws XAException {
		// Only the same object counts as the same resource manager, so two connections to one
		// server are kept as separate branches.
		return xares == this;
	}

	public int getTransactionTimeout() throws XAException {
		// No transaction timeout: 0 is reported, and setTransactionTimeout returns false, meaning
		// the timeout was not applied.
		return 0;
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		return false;
	}
}
