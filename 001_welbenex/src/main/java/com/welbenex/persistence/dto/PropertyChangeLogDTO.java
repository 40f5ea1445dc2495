package com.welbenex.persistence.dto;

import java.util.Date;

/**
 * One logged change of a configuration property.
 */
public class PropertyChangeLogDTO {

	/**
	 * There is no constructor; every field starts at 0 or null and is filled directly.
	 */
	public long generatedID;

	public String userName;

	public String userGroups;

	public String propertyName;

	public String oldValue;

	public String newValue;

	public Date updateTimestamp;
}
