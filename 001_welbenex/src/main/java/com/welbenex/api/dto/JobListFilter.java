package com.welbenex.api.dto;

import com.welbenex.security.SqlAllowlist;

import java.util.Date;
import java.util.Map;

/**
 * The filter, order and page of a job listing; a null field does not filter. The conditions read
 * the job input table as "ji" and, for the status code, the job output table as "jo". The values
 * are bound by the store in the order the conditions are built here. Dates are "yyyy-MM-dd".
 */
public class JobListFilter {

	// sort keys of the listing and the columns they order by
	private static final Map<String, String> SORT_COLUMNS = Map.ofEntries(
			Map.entry("id", "ji.jobqid"),
			Map.entry("name", "ji.jobqname"),
			Map.entry("class", "ji.jobqclass"),
			Map.entry("status", "ji.status"),
			Map.entry("user", "ji.jobowneruser"),
			Map.entry("priority", "ji.jobpriority"),
			Map.entry("added", "ji.jobqsubmittimestamp"),
			Map.entry("started", "ji.jobqinitiatedtimestamp"),
			Map.entry("finished", "ji.jobqcompletedtimestamp"),
			Map.entry("node", "ji.nodeid"),
			Map.entry("queue", "jo.outqmessageclass"),
			Map.entry("statuscode", "jo.outqreturncode"));

	public Integer id;

	public String name;

	// comma-separated job classes
	public String propertyClass;

	public String initiator;

	public String disposition;

	public String user;

	public String status;

	public String statusMessage;

	public Integer statuscode;

	public String added;

	public String started;

	public String finished;

	public Integer priority;

	public String nodeID;

	public String sortBy;

	public String sortDirection;

	public Integer start;

	public Integer size;

	public boolean hasId() {
		return id != null;
	}

	public boolean hasAdded() {
		return added != null;
	}

	public boolean hasStarted() {
		return started != null;
	}

	public boolean hasFinished() {
		return finished != null;
	}

	public Date getAddedAsDate() {
		return java.sql.Date.valueOf(added);
	}

	public Date getStartedAsDate() {
		return java.sql.Date.valueOf(started);
	}

	public Date getFinishedAsDate() {
		return java.sql.Date.valueOf(finished);
	}

	/**
	 * The where clause, or "" without conditions. The status code is an Integer and is the one value
	 * written into the text, as the store binds none for it.
	 */
	public String getJobInputFilterCondition() {
		StringBuilder sb = new StringBuilder();
		if (hasId()) {
			and(sb, "ji.jobqid = ?");
		}
		if (name != null) {
			and(sb, "ji.jobqname like ?");
		}
		if (propertyClass != null && !propertyClass.isEmpty()) {
			and(sb, "ji.jobqclass in (" + "?,".repeat(propertyClass.split(",").length - 1) + "?)");
		}
		if (initiator != null) {
			and(sb, "ji.jobqtype = ?");
		}
		if (disposition != null) {
			and(sb, "ji.jobdisposition = ?");
		}
		if (user != null) {
			and(sb, "ji.jobowneruser like ?");
		}
		if (status != null) {
			and(sb, "ji.status = ?");
		}
		if (statusMessage != null) {
			and(sb, "ji.jobqlastmessage like ?");
		}
		if (hasAdded()) {
			and(sb, "ji.jobqsubmittimestamp >= ?");
		}
		if (hasStarted()) {
			and(sb, "ji.jobqinitiatedtimestamp >= ?");
		}
		if (hasFinished()) {
			and(sb, "ji.jobqcompletedtimestamp >= ?");
		}
		if (priority != null) {
			and(sb, "ji.jobpriority = ?");
		}
		if (nodeID != null) {
			and(sb, "ji.nodeid = ?");
		}
		if (statuscode != null) {
			and(sb, "jo.outqreturncode = " + statuscode.intValue());
		}
		return sb.toString();
	}

	/** The column of the sort key; an unknown key throws. */
	public String getJobInputFilterSortBy() {
		return SORT_COLUMNS.get(SqlAllowlist.column(sortBy, SORT_COLUMNS.keySet()));
	}

	private static void and(StringBuilder sb, String condition) {
		sb.append(sb.length() == 0 ? " where " : " and ").append(condition);
	}
}
