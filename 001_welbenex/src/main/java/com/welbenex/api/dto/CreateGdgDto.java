package com.welbenex.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 
 * 
 * This class manages information used to create a generation data group.
 *
 */
public class CreateGdgDto {

	/** limit: number of Generation Data sets **/
	@JsonProperty("limit")
	private int limit;

	/**
	 * recordlength: Generation Data sets record length (this should match the record length of
	 * a created GDS)
	 **/
	@JsonProperty("recordlength")
	private int recordlength;

	/** pool: Catalog pool where the GDG is located **/
	@JsonProperty("pool")
	private String pool;

	/**
	 * empty constructor
	 */
	public CreateGdgDto() {
	}

	/**
	 * Full constructor
	 * 
	 * @param limit limit: number of Generation Data sets to handle
	 * @param recordlength recordlength: Generation Data sets record length (this
	 *            should match the record length of a created GDS)
	 * @param pool pool: Catalog pool where the GDG is located
	 */
	public CreateGdgDto(int limit, int recordlength, String pool) {
		// The fields are set directly, with no range checks on limit or recordlength.
		super();
		this.limit = limit;
		this.recordlength = recordlength;
		this.pool = pool;
	}

	/**
	 * @return the limit
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * @return the recordlength
	 */
	public int getRecordlength() {
		return recordlength;
	}

	/**
	 * @return the pool
	 */
	public String getPool() {
		return pool;
	}

	/**
	 * @param limit the limit to set
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * @param recordlength the recordlength to set
	 */
	public void setRecordlength(int recordlength) {
		this.recordlength = recordlength;
	}

	/**
	 * @param pool the pool to set
	 */
	public void setPool(String pool) {
		this.pool = pool;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// This uses the same three fields as equals, and the two must be kept in step. A null pool
		// counts as 0, so limit 5, recordlength 80 and a null pool give ((31+5)*31+0)*31+80 =
		// 34676.
		result = prime * result + limit;
		result = prime * result + ((pool == null) ? 0 : pool.hashCode());
		result = prime * result + recordlength;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CreateGdgDto other = (CreateGdgDto) obj;
		if (limit != other.limit) {
			return false;
		}
		// Two null pools are equal, and a null pool never equals a non-null one.
		if (pool == null) {
			if (other.pool != null) {
				return false;
			}
		} else if (!pool.equals(other.pool)) {
			return false;
		}
		if (recordlength != other.recordlength) {
			return false;
		}
		return true;
	}

}
