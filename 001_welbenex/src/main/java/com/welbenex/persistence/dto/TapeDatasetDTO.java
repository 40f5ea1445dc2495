/*
 * Holds one tape dataset's retention: its type, a day count and an expiration date, set only by
 * the constructor and read through getters. It uses java.sql.Date, not java.util.Date as the other
 * DTOs do.
 */
package com.welbenex.persistence.dto;

import java.sql.Date;

/**
 * Retention settings of one tape dataset.
 */
public class TapeDatasetDTO {

	private String datasetName;

	private RetentionType retentionType;

	private Integer retentionDays;

	private Date expirationDate;

	public TapeDatasetDTO(String datasetName, RetentionType retentionType, Integer retentionDays, Date expirationDate) {
		this.datasetName = datasetName;
		this.retentionType = retentionType;
		this.retentionDays = retentionDays;
		this.expirationDate = expirationDate;
	}

	public String getDatasetName() {
		return datasetName;
	}

	public RetentionType getRetentionType() {
		return retentionType;
	}

	public Integer getRetentionDays() {
		return retentionDays;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}
}
