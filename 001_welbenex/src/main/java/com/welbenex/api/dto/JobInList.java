package com.welbenex.api.dto;

import java.util.Date;

/**
 * One job of the job list, with the columns the list sorts by (JobListFilter's sort keys).
 */
public class JobInList {

	public int id;

	public String name;

	public String jobClass;

	public String status;

	public String user;

	public int priority;

	/**
	 * The dates are ordered by the sort keys added, started and finished.
	 */
	public Date added;

	public Date started;

	public Date finished;

	public String nodeId;
}
