package com.welbenex.api.dto.catalogs;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A catalogued dataset to rename, in the disk or the tape catalog.
 */
public class RenameCatalogRequestDTO {

    @JsonProperty("oldName")
    private String oldName;

    @JsonProperty("newName")
    private String newName;

    /**
     * isTape is primitive. When absent it reads as false.
     */
    @JsonProperty("isTape")
    private boolean isTape;

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    public boolean getIsTape() {
        return isTape;
    }
}
