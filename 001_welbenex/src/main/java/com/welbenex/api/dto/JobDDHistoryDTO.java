/*
 * Holds one DD card of a job step in public fields that the constructor sets in one go. The
 * generated id is not taken by the constructor and is set afterwards through setGeneratedID.
 */
package com.welbenex.api.dto;

/**
 * One DD card a job step used: the dataset, where it was found and how it was disposed of.
 */
public class JobDDHistoryDTO {

	public enum CatalogType {
		CATALOGED, UNCATALOGED, TEMPORARY
	}

	public enum Disposition {
		NEW, OLD, SHR, MOD
	}

	public enum FileType {
		SEQUENTIAL, PDS, GDG, VSAM
	}

	/**
	 * Stays 0 until setGeneratedID is called, because the constructor does not set it.
	 */
	public long generatedID;

	public int jobId;

	public String stepName;

	public String ddName;

	public String ddDSN;

	public String filePath;

	public CatalogType catalogType;

	public Disposition disposition;

	public FileType fileType;

	public JobDDHistoryDTO(int jobId, String stepName, String ddName, String ddDSN, String filePath,
			CatalogType catalogType, Disposition disposition, FileType fileType) {
		this.jobId = jobId;
		this.stepName = stepName;
		this.ddName = ddName;
		this.ddDSN = ddDSN;
		this.filePath = filePath;
		this.catalogType = catalogType;
		this.disposition = disposition;
		this.fileType = fileType;
	}

	public void setGeneratedID(long generatedID) {
		this.generatedID = generatedID;
	}
}
