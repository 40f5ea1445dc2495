package com.welbenex.api.dto.catalogs;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A member to add to a partitioned dataset.
 */
public class AddPDSMemberRequestDTO {

    /**
     * There are getters only. Jackson fills the private fields through their annotations.
     */
    @JsonProperty("pdsName")
    private String pdsName;

    @JsonProperty("memberName")
    private String memberName;

    public String getPdsName() {
        return pdsName;
    }

    public String getMemberName() {
        return memberName;
    }
}
