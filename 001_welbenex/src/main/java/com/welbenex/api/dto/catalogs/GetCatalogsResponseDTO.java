package com.welbenex.api.dto.catalogs;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.welbenex.persistence.dto.DCBDBPersistenceDTO;

import java.util.List;

/**
 * One page of catalog entries and the number of entries the filter matches on all pages.
 */
public class GetCatalogsResponseDTO {

    @JsonProperty("catalogs")
    private List<DCBDBPersistenceDTO> catalogs;

    /**
     * totalCount counts matches on all pages, so it can exceed the size of catalogs.
     */
    @JsonProperty("totalCount")
    private int totalCount;

    public GetCatalogsResponseDTO(List<DCBDBPersistenceDTO> catalogs, int totalCount) {
        this.catalogs = catalogs;
        this.totalCount = totalCount;
    }
}
