package com.welbenex.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A job deck submitted from the GUI (HTML line breaks and paragraphs in it), with the names and
 * values of its substitution parameters (&&(NAME)).
 */
public class SubmitJobFileDTO {

    /**
     * The deck keeps the HTML line breaks and paragraphs as received.
     */
    @JsonProperty("deck")
    private String deck = null;

    @JsonProperty("paramNames")
    private List<String> paramNames = null;

    /**
     * paramValues has no setter, so Jackson fills it through the annotated field. Both lists are
     * null when absent.
     */
    @JsonProperty("paramValues")
    private List<String> paramValues = null;

    public String getDeck() {
        return deck;
    }

    public void setDeck(String deck) {
        this.deck = deck;
    }

    public List<String> getParamNames() {
        return paramNames;
    }

    public void setParamNames(List<String> paramNames) {
        this.paramNames = paramNames;
    }

    public List<String> getParamValues() {
        return paramValues;
    }
}
