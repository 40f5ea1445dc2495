package com.welbenex.persistence.dto;

import java.util.Date;

/**
 * Properties of one GDG base; null limit and flags take the store's defaults.
 */
public class GDGPropsDTO {

	/**
	 * There is no constructor: every field starts null and is filled directly.
	 */
	public String filename;

	public Integer gdgLimit;

	public Boolean emptyFlag;

	public Boolean scratchFlag;

	public Date createdDate;

	public Date lastModified;

	public Date expirationDate;
}
