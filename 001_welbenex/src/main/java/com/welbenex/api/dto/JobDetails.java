package com.welbenex.api.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A job with its deck and the datasets its steps were assigned, each with the spool queue cards that
 * route it.
 */
public class JobDetails extends JobInList {

	public String deckPath;

	/**
	 * datasets and each queueCards start empty and are never null unless reassigned.
	 */
	public List<JobDataset> datasets = new ArrayList<>();

	/** A dataset of a step's DD. */
	public static class JobDataset {

		public String stepName;

		public String ddName;

		public String path;

		public List<String> queueCards = new ArrayList<>();
	}
}
