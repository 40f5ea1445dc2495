package com.welbenex.api.dto.catalogs;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A dataset to allocate: its name, DSORG (PO makes a partitioned dataset, a folder) and record
 * attributes; a null attribute is left out.
 */
public class AllocateRequestDTO {

    @JsonProperty("dsName")
    private String dsName;

    @JsonProperty("dsOrg")
    private String dsOrg;

    @JsonProperty("recordFormat")
    private String recordFormat;

    /**
     * recordLength is an Integer, so a missing length stays null and can be left out instead of
     * becoming 0.
     */
    @JsonProperty("recordLength")
    private Integer recordLength;

    public String getDsName() {
        return dsName;
    }

    public String getDsOrg() {
        return dsOrg;
    }

    public String getRecordFormat() {
        return recordFormat;
    }

    public Integer getRecordLength() {
        return recordLength;
    }
}
