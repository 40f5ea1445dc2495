/*
 * Carries a request to start initiators: the target node, a count, startat and stopat kept as
 * unparsed strings, and a list of initiator details, each bound to its JSON key.
 */
package com.welbenex.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class StartInitiatorDTO {

    /**
     * Starts as an empty list, so a request without initiatorList still yields an empty list; the
     * setter stores the given list itself, so a JSON null replaces it with null.
     */
    @JsonProperty("initiatorList")
    private List<InitiatorDetailDTO> initiatorList = new ArrayList<InitiatorDetailDTO>();

    @JsonProperty("nodeId")
    private String nodeId = null;

    /**
     * Integer rather than int, so an absent numberOfInits stays null instead of reading as 0.
     */
    @JsonProperty("numberOfInits")
    private Integer numberOfInits = null;

    @JsonProperty("startat")
    private String startat = null;

    @JsonProperty("stopat")
    private String stopat = null;


    public List<InitiatorDetailDTO> getInitiatorList() {
        return initiatorList;
    }

    public void setInitiatorList(List<InitiatorDetailDTO> initiatorList) {
        this.initiatorList = initiatorList;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public Integer getNumberOfInits() {
        return numberOfInits;
    }

    public void setNumberOfInits(Integer numberOfInits) {
        this.numberOfInits = numberOfInits;
    }

    public String getStartat() {
        return startat;
    }

    public void setStartat(String startat) {
        this.startat = startat;
    }

    public String getStopat() {
        return stopat;
    }

    public void setStopat(String stopat) {
        this.stopat = stopat;
    }
}
