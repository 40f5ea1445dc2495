/*
 * Carries a request to stop initiators, given as a list of initiator details and a single initId,
 * both bound to JSON by @JsonProperty.
 */
package com.welbenex.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class StopInitiatorDTO {

    @JsonProperty("initiatorList")
    private List<InitiatorDetailDTO> initiatorList = new ArrayList<InitiatorDetailDTO>();

    /**
     * A primitive int, so a missing initId reads as 0 and cannot be told apart from an explicit 0.
     */
    @JsonProperty("initId")
    private int initId = 0;

    public List<InitiatorDetailDTO> getInitiatorList() {
        return initiatorList;
    }

    public void setInitiatorList(List<InitiatorDetailDTO> initiatorList) {
        this.initiatorList = initiatorList;
    }

    public int getInitId() {
        return initId;
    }

    public void setInitId(int initId) {
        this.initId = initId;
    }
}
