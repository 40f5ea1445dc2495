package com.welbenex.api.dto;

/**
 * A dataset locked by a job on a node, as the GUI lists it.
 */
public class ResourceLockUIDTO {

	/**
	 * The public fields are serialized under their own names, so renaming one changes the JSON.
	 */
	public String resourceName;

	public int jobId;

	public String nodeId;

	public String intent;

	public int useCount;
}
