package com.welbenex.api.dto;

/**
 * This class represents the objects that will be send across plex member to communicate
 * node configuration change such as defining a new class or a new initiator.
 *
 */
public class EBPPlexConfigActionDTO {

	// ID
	public long id;

	public enum Action {
		CREATE_INITIATOR, CREATE_CLASS, DELETE_CLASS, DELETE_INITIATOR, CHANGE_CONFIG
	}

	public final Action action;

	/**
	 * Holds a class name for the class actions and an initiator id for the initiator actions.
	 */
	public final String actionID;

	public final String nodeId;

	public final String keyconfig;

	public final String valueconfig;

	/**
	 * Constructor
	 * @param id
	 * @param action
	 * @param actionID
	 * @param nodeID
	 */
	public EBPPlexConfigActionDTO(long id, Action action, String actionID, String nodeID) {
		this.id = id;
		this.action = action;
		this.actionID = actionID;
		this.nodeId = nodeID;
		this.keyconfig = null;
		this.valueconfig = null;
	}

	/**
	 * Constructor
	 * @param action
	 * @param actionID
	 * @param nodeID
	 */
	public EBPPlexConfigActionDTO(Action action, String actionID, String nodeID) {
		// The id keeps its default of 0, and keyconfig and valueconfig stay null.
		this.action = action;
		this.actionID = actionID;
		this.nodeId = nodeID;
		this.keyconfig = null;
		this.valueconfig = null;
	}

	/**
	 * Constructor
	 * @param id
	 * @param action
	 * @param actionID
	 * @param nodeID
	 * @param keyConfig
	 * @param valueConfig
	 */
	public EBPPlexConfigActionDTO(long id, String action, String actionID, String nodeID, String keyConfig,
			String valueConfig) {
		this.id = id;
		// The name must match a constant exactly, including case. An unknown name throws
		// IllegalArgumentException, and a null name throws NullPointerException.
		this.action = Action.valueOf(action);
		this.actionID = actionID;
		this.nodeId = nodeID;
		this.keyconfig = keyConfig;
		this.valueconfig = valueConfig;
	}

	public static EBPPlexConfigActionDTO getCreateClassActionDTO(String className, String nodeID) {
		return new EBPPlexConfigActionDTO(Action.CREATE_CLASS, className, nodeID);
	}

	public static EBPPlexConfigActionDTO getCreateInitiatorActionDTO(String className, String nodeID) {
		return new EBPPlexConfigActionDTO(Action.CREATE_INITIATOR, className, nodeID);
	}

	/**
	 * The stop helpers build DELETE_CLASS and DELETE_INITIATOR actions.
	 */
	public static EBPPlexConfigActionDTO getStopClassActionDTO(String className, String nodeID) {
		return new EBPPlexConfigActionDTO(Action.DELETE_CLASS, className, nodeID);
	}

	public static EBPPlexConfigActionDTO getStopInitiatorActionDTO(String initID, String nodeID) {
		return new EBPPlexConfigActionDTO(Action.DELETE_INITIATOR, initID, nodeID);
	}
}
