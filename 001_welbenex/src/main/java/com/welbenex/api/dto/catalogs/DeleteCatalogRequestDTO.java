/*
 * Carries the name of the one dataset to delete, read from the JSON key dsName.
 */
package com.welbenex.api.dto.catalogs;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A catalogued dataset to delete.
 */
public class DeleteCatalogRequestDTO {

    @JsonProperty("dsName")
    private String dsName;

    public String getDsName() {
        return dsName;
    }
}
