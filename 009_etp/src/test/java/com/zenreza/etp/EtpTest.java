package com.zenreza.etp;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.connector2.cics.ECIConnectionSpec;
import com.zenreza.etp.etpjca.JEtpClient;
import com.zenreza.etp.etpjca.JEtpException;
import com.zenreza.etp.jca.driver.rest.RestEtpDriver;
import com.zenreza.etp.jca.eis.EisConnection;
import com.zenreza.etp.jca.eis.EisConnectionFactory;
import com.zenreza.etp.jca.eis.EisInteractionSpec;
import com.zenreza.etp.jca.eis.EisManagedConnection;
import com.zenreza.etp.jca.eis.EisManagedConnectionFactory;
import com.zenreza.etp.jca.eis.EisRequestInfo;
import com.zenreza.etp.stub.EtpStandInServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.MappedRecord;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** JEtpClient and the JCA adapter against the ETP stand-in server on a free local port. */
class EtpTest {

	static EtpStandInServer server;
	static EisManagedConnectionFactory mcf;
	static EisConnectionFactory factory;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("etp.rest.scheme", "http");
		// Port 0 lets the server pick a free port, which is read back through getPort.
		server = new EtpStandInServer(0);
		server.start();
		mcf = new EisManagedConnectionFactory();
		mcf.setDriver(RestEtpDriver.class.getName());
		mcf.setPort(server.getPort());
		factory = (EisConnectionFactory) mcf.createConnectionFactory();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void clientExecuteSendReceive() throws Exception {
		JEtpClient client = new JEtpClient("localhost", server.getPort(), "user", "pw");
		assertTrue(client.isConnected());
		// UPPER upper-cases its input. send answers ABC for abc, and receive gives an empty string
		// when nothing is waiting.
		assertEquals("HELLO", client.execute("TRN1", "UPPER", "hello"));
		assertEquals("ABC", client.send("abc"));
		assertEquals("", client.receive());
		JEtpException e = assertThrows(JEtpException.class, () -> client.execute("TRN1", "NOPGM", "x"));
		// A missing program raises a JEtpException whose text carries the server's response codes.
		// After that failure, send returns null instead of throwing.
		assertTrue(e.getMessage().contains("Program NOPGM not found [resp=PGMIDERR resp2=1 abcode=AEI0]"), e.getMessage());
		assertNull(client.send("x"));
		client.disconnect();
		assertFalse(client.isConnected());
		assertThrows(JEtpException.class, () -> client.execute("TRN1", "UPPER", "x"));
	}

	@Test
	void clientServerDown() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once yields a port with nothing listening on
		// it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		JEtpClient client = new JEtpClient("localhost", port, null, null);
		// The client constructor does not throw when no server answers. The client reports itself
		// as not connected and fails on the first execute.
		assertFalse(client.isConnected());
		assertThrows(JEtpException.class, () -> client.execute("TRN1", "ECHO", "x"));
		EisManagedConnectionFactory down = new EisManagedConnectionFactory();
		down.setDriver(RestEtpDriver.class.getName());
		down.setPort(port);
		// Through the adapter, the same failure appears as a ResourceException from getConnection.
		assertThrows(ResourceException.class, ((EisConnectionFactory) down.createConnectionFactory())::getConnection);
	}

	@Test
	@SuppressWarnings("unchecked")
	void jcaExecuteMappedRecord() throws Exception {
		EisConnection conn = (EisConnection) factory.getConnection(new ECIConnectionSpec("user", "pw"));
		MappedRecord in = factory.getRecordFactory().createMappedRecord("REQ");
		in.put("TRANSACTION", "TRN1");
		in.put("PROGRAM", "UPPER");
		in.put("COMMAREA", "abc".getBytes());
		MappedRecord out = (MappedRecord) conn.createInteraction().execute(new EisInteractionSpec(), in);
		assertArrayEquals("ABC".getBytes(), (byte[]) out.get("RETURN_COMMAREA"));
		// The reply record is named after the program it ran.
		assertEquals("UPPER", out.getRecordName());
		// no COMMAREA: the record name is sent
		in.remove("COMMAREA");
		// UPPER leaves REQ unchanged, so the reply bytes equal the record name that was sent.
		assertArrayEquals("REQ".getBytes(), (byte[]) ((Map<?, ?>) conn.createInteraction().execute(null, in)).get("RETURN_COMMAREA"));
		// a transaction id alone runs that transaction with an empty commarea
		assertEquals("", conn.getManagedConnection().execute("ECHO"));
		assertArrayEquals(new String[] {"initialize", "dispose"}, new EisInteractionSpec().getMetaData().getFunctions());
		conn.getManagedConnection().destroy();
		assertThrows(ResourceException.class, () -> conn.createInteraction().execute(null, in));
	}

	@Test
	void jcaLocalTransaction() throws Exception {
		EisConnection conn = (EisConnection) factory.getConnection();
		EisManagedConnection mc = conn.getManagedConnection();
		List<Integer> events = new ArrayList<>();
		// Every event type is recorded by id, so any unexpected event, including an error event,
		// would break the final list.
		mc.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent e) { events.add(e.getId()); }
			public void localTransactionStarted(ConnectionEvent e) { events.add(e.getId()); }
			public void localTransactionCommitted(ConnectionEvent e) { events.add(e.getId()); }
			public void localTransactionRolledback(ConnectionEvent e) { events.add(e.getId()); }
			public void connectionErrorOccurred(ConnectionEvent e) { events.add(e.getId()); }
		});
		LocalTransaction tx = conn.getLocalTransaction();
		tx.begin();
		// setRollbackTx sets the undo transaction. After a commit it is not run, and the rollback
		// that follows adds no event.
		mc.setRollbackTx("NOPGM");
		tx.commit();
		tx.rollback(); // the committed transaction's undo is not replayed
		tx.begin();
		mc.setRollbackTx("ECHO");
		tx.rollback();
		tx.begin();
		mc.setRollbackTx("NOPGM");
		// With NOPGM as the undo, the rollback fails with ResourceException and no ROLLEDBACK
		// event is recorded.
		assertThrows(ResourceException.class, tx::rollback);
		conn.close();
		// Six events are expected: three starts, one commit, one rollback and the close. The
		// rollback after commit and the failed rollback add none.
		assertEquals(List.of(ConnectionEvent.LOCAL_TRANSACTION_STARTED, ConnectionEvent.LOCAL_TRANSACTION_COMMITTED,
				ConnectionEvent.LOCAL_TRANSACTION_STARTED, ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK,
				ConnectionEvent.LOCAL_TRANSACTION_STARTED, ConnectionEvent.CONNECTION_CLOSED), events);
	}

	@Test
	@SuppressWarnings("unchecked")
	void jcaXaTransaction() throws Exception {
		EisConnection conn = (EisConnection) factory.getConnection();
		XAResource xa = conn.getManagedConnection().getXAResource();
		// TestXid gives format id 33, and recover must return that id with the same global id and
		// branch qualifier.
		Xid xid = new TestXid(new byte[] {1, 2, 3}, new byte[] {9});
		xa.start(xid, XAResource.TMNOFLAGS);
		MappedRecord in = factory.getRecordFactory().createMappedRecord("REQ");
		in.put("PROGRAM", "ECHO");
		in.put("COMMAREA", "xa".getBytes());
		conn.createInteraction().execute(null, in);
		xa.end(xid, XAResource.TMSUCCESS);
		// Prepare votes XA_OK, and recover then lists the prepared branch. The count of one holds
		// only while no other test leaves a prepared branch on the shared server.
		assertEquals(XAResource.XA_OK, xa.prepare(xid));
		Xid[] found = xa.recover(XAResource.TMSTARTRSCAN);
		assertEquals(1, found.length);
		assertEquals(33, found[0].getFormatId());
		assertArrayEquals(xid.getGlobalTransactionId(), found[0].getGlobalTransactionId());
		assertArrayEquals(xid.getBranchQualifier(), found[0].getBranchQualifier());
		xa.commit(xid, false);
		// After commit the branch is gone, so a second commit of the same xid fails with
		// XAER_RMERR.
		assertEquals(0, xa.recover(XAResource.TMSTARTRSCAN).length);
		XAException e = assertThrows(XAException.class, () -> xa.commit(xid, false));
		assertEquals(XAException.XAER_RMERR, e.errorCode);
	}

	@Test
	void handleMovesToAnotherManagedConnection() throws Exception {
		EisConnection handle = (EisConnection) factory.getConnection();
		EisManagedConnection oldOwner = handle.getManagedConnection();
		// Each getConnection call here yields a different managed connection, so the handle has a
		// new owner to move to.
		EisManagedConnection newOwner = ((EisConnection) factory.getConnection()).getManagedConnection();
		// associateConnection rebinds the handle and clears it from the old owner.
		newOwner.associateConnection(handle);
		assertSame(newOwner, handle.getManagedConnection());
		assertSame(handle, newOwner.getConnection());
		assertNull(oldOwner.getConnection());
	}

	@Test
	void managedConnectionMatchesOnlyItsCredentials() throws Exception {
		EisManagedConnection mc = ((EisConnection) factory.getConnection(new ECIConnectionSpec("user", "pw"))).getManagedConnection();
		EisRequestInfo req = new EisRequestInfo();
		req.setHostname("localhost");
		req.setPort(server.getPort());
		req.setUsername("user");
		req.setPassword("pw");
		// The subject is null, so only the request info decides, and changing the password alone
		// stops the match.
		assertSame(mc, mcf.matchManagedConnections(Set.of(mc), null, req));
		req.setPassword("other");
		assertNull(mcf.matchManagedConnections(Set.of(mc), null, req));
	}

	/**
	 * The record components are named after Xid's accessors, so the record supplies
	 * getGlobalTransactionId and getBranchQualifier itself.
	 */
	record TestXid(byte[] getGlobalTransactionId, byte[] getBranchQualifier) implements Xid {
		public int getFormatId() {
			return 33;
		}
	}
}
