package com.zenreza.etp.jca.eis;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.resource.cci.InteractionSpec;

/**
 * Interaction Spec Controls the interaction with the System
 */
public class EisInteractionSpec implements InteractionSpec {
	// Interaction Spec properties
	protected String functionName;
	/**
	 * Only the constructor and this initializer set the verb, so it is always SYNC_SEND_RECEIVE.
	 */
	protected int interactionVerb = SYNC_SEND_RECEIVE;
	protected int executionTimeout = 10000000;
	/**
	 * Nothing in this class reads the return code; it is stored and sent to property change
	 * listeners.
	 */
	protected int returnCode;
	protected int argumentCount;
	/**
	 * Each entry is a two-element list of [Integer position, value]; usages holds [position,
	 * usage] entries in the same order.
	 */
	protected Vector arguments;
	protected Vector usages;
	protected String userName;
	protected String password;
	protected String realm;
	/**
	 * The username, password and realm setters switch this to USE_USERPWD.
	 */
	protected int authenticationMechanism = UNINITIALIZED;
	protected PropertyChangeSupport changes;
	protected Principal callerPrincipal = null;

	// Usage Flags
	public static final int USE_USERPWD = 1;
	public static final int UNINITIALIZED = 2;
	public static final int CALLER_PRINCIPAL = 3;

	/**
	 * Create a new EisInteractionSpec
	 */
	public EisInteractionSpec() {
		arguments = new Vector();
		usages = new Vector();
		authenticationMechanism = UNINITIALIZED;
		argumentCount = 0;
		// Only functionName and returnCode changes are sent to listeners.
		changes = new PropertyChangeSupport(this);
	}

	/**
	 * Gets the functionName property (java.lang.String) value.
	 * 
	 * @return The functionName property value.
	 * @see #setFunctionName
	 */
	public String getFunctionName() {
		return ( functionName);
	}

	/**
	 * Sets the functionName property (java.lang.String) value.
	 * 
	 * @param functionName
	 *            The new value for the property.
	 * @see #getFunctionName
	 */
	public void setFunctionName(String functionName) {
		String temp = this.functionName;
		this.functionName = functionName;
		changes.firePropertyChange("functionName", temp, this.functionName);
	}

	/**
	 * Read-only attribute indicating interaction verb taken with the host
	 * system.
	 * 
	 * @return Interaction Verb
	 * @see javax.resource.cci.Interaction
	 */
	public int getInteractionVerb() {
		return interactionVerb;
	}

	/**
	 * Read-only attribute indicating the time within which an Interaction is
	 * expected to run.
	 * 
	 * @return ExecutionTimeout
	 */
	public int getExecutionTimeout() {
		return executionTimeout;
	}

	/**
	 * Sets the return code and notifies the property change listeners.
	 * 
	 * @param aRetCode
	 *            The new return code.
	 */
	public void setReturnCode(int aRetCode) {
		int temp = returnCode;
		returnCode = aRetCode;
		changes.firePropertyChange("returnCode", temp, returnCode);
	}

	/**
	 * getter method.
	 * 
	 * @return ReturnCode
	 */
	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * Set the value of the parameter at the respective position. The usage
	 * of the parameter is recorded as 1.
	 * 
	 * @param aPar
	 *            Index of the parameter to set value.
	 * @param aParam
	 *            new value of the parameter.
	 */
	public void setArgument(int aPar, Object aParam) {
		// Negative positions are ignored silently, and the count does not change.
		if (aPar < 0)
			return;

		ArrayList aList = new ArrayList();
		aList.add(Integer.valueOf(aPar));
		aList.add(aParam);
		// Entries are appended even when the position already exists, so getArgument and getUsage
		// return the first value stored for it.
		arguments.add(aList);

		ArrayList uList = new ArrayList();
		uList.add(Integer.valueOf(aPar));
		uList.add(Integer.valueOf(1));
		usages.add(uList);
		// The count goes up once per call, not once per distinct position; setting position 0
		// twice gives a count of 2.
		argumentCount++;
	}

	/**
	 * Set the value and the usage of the parameter at the respective position.
	 */
	public void setArgument(int aPar, Object aParam, int usage) {
		if (aPar < 0)
			return;

		ArrayList aList = new ArrayList();
		aList.add(Integer.valueOf(aPar));
		aList.add(aParam);
		arguments.add(aList);

		ArrayList uList = new ArrayList();
		uList.add(Integer.valueOf(aPar));
		uList.add(Integer.valueOf(usage));
		usages.add(uList);
		argumentCount++;
	}

	/**
	 * Registers the argument at the given position with a null value and the
	 * given usage.
	 * 
	 * @param cnt
	 *            The position of the argument.
	 * @param usage
	 *            The usage of the argument.
	 */
	public void setArgument(int cnt, int usage) {
		// Sets only the usage for a position; its value stays null.
		if (cnt < 0)
			return;

		ArrayList aList = new ArrayList();
		aList.add(Integer.valueOf(cnt));
		aList.add(null);
		arguments.add(aList);

		ArrayList uList = new ArrayList();
		uList.add(Integer.valueOf(cnt));
		uList.add(Integer.valueOf(usage));
		usages.add(uList);
		argumentCount++;
	}

	/**
	 * Read only attribute : Gets the value of the parameter at the respective
	 * position.
	 * 
	 * @param aPar
	 *            The position of the parameter in the call.
	 * @return Value assigned to respective parameter by the caller, or null.
	 */
	public Object getArgument(int aPar) {
		// Linear scan, so a lookup costs time proportional to the number of arguments set.
		Enumeration result = arguments.elements();
		while (result.hasMoreElements()) {
			ArrayList resp = (ArrayList) result.nextElement();
			if (((Integer) resp.get(0)).intValue() == aPar) {
				return resp.get(1);
			}
		}

		// Null is returned both for a missing position and for a position stored with a null
		// value.
		return null;
	}

	/**
	 * Returns the parameter usage, if parameter specified exists. Returns -1,
	 * if not.
	 */
	public int getUsage(int cnt) {
		Enumeration result = usages.elements();
		while (result.hasMoreElements()) {
			ArrayList resp = (ArrayList) result.nextElement();
			if (((Integer) resp.get(0)).intValue() == cnt) {
				return ((Integer) resp.get(1)).intValue();
			}
		}
		// -1 cannot be told apart from a usage that was stored as -1.
		return -1;
	}

	/**
	 * Gets the argumentCount counter of the arguments passed.
	 * 
	 * @return The argument count.
	 */
	public int getArgumentCount() {
		return argumentCount;
	}

	/**
	 * Sets the argumentCount counter of the arguments passed.
	 * 
	 * @param aCount
	 *            The argument count.
	 */
	public void setArgumentCount(int aCount) {
		// Overrides the counter directly; it can then differ from the number of stored entries.
		argumentCount = aCount;
	}

	/**
	 * Set the username for use with the System.
	 * 
	 * @param aName
	 *            The username.
	 */
	public void setUserName(String aName) {
		userName = aName;
		authenticationMechanism = USE_USERPWD;
	}

	/**
	 * Set the password for use with the System.
	 * 
	 * @param aPass
	 *            The password.
	 */
	public void setPassword(String aPass) {
		password = aPass;
		authenticationMechanism = USE_USERPWD;
	}

	/**
	 * Set the realm for use with the System.
	 * 
	 * @param aRealm
	 *            The realm.
	 */
	public void setRealm(String aRealm) {
		realm = aRealm;
		authenticationMechanism = USE_USERPWD;
	}

	/**
	 * Get the username for use with the System.
	 * 
	 * @return The username.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Get the password for use with the System.
	 * 
	 * @return The password.
	 */

	public String getPassword() {
		return password;
	}

	/**
	 * Get the realm for use with the System.
	 * 
	 * @return The realm.
	 */
	public String getRealm() {
		return realm;
	}

	public int getAuthenticationMechanism() {
		return (authenticationMechanism);
	}

	/**
	 * Sets the authentication mechanism; values other than the usage flags
	 * are ignored.
	 */
	public void setAuthenticationMechanism(int mech) {
		// Unknown values leave the current mechanism unchanged.
		if ( mech == UNINITIALIZED || mech == USE_USERPWD || mech == CALLER_PRINCIPAL )
			authenticationMechanism = mech;
	}

	public void addPropertyChangeListener(PropertyChangeListener list) {
		changes.addPropertyChangeListener(list);
	}

	public void removePropertyChangeListener(PropertyChangeListener list) {
		changes.removePropertyChangeListener(list);
	}

	/**
	 * Metadata for this interaction spec.
	 * 
	 * @return The metadata for this interaction spec.
	 */

	public EisInteractionSpecMetaData getMetaData() {
		// A new metadata object is created on each call; it keeps a reference to this spec.
		return new EisInteractionSpecMetaData(this);
	}

	/**
	 * setCallerPrincipal used for propagating the caller identity along with
	 * the ECI call
	 * 
	 * @param aPrincipal
	 */
	public void setCallerPrincipal(Principal aPrincipal) {
		callerPrincipal = aPrincipal;
	}

	/**
	 * getCallerPrincipal used to retrieve the caller identity that should be
	 * propagated along with the ECI call
	 * 
	 * @return the java.security.Principal object previously set.
	 */
	public Principal getCallerPrincipal() {
		return (callerPrincipal);
	}
}
