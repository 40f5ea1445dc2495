/*
 * Carries a job deck with its parameters as two separate lists, names and values, built one item
 * at a time by the add methods. Both lists start null and are created only on their first add.
 */
package com.welbenex.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A job deck to run, with the names and values of the substitution parameters (&NAME) in it.
 */
public class JobExecute {

    @JsonProperty("deck")
    private String deck = null;

    @JsonProperty("paramNames")
    private List<String> paramNames = null;

    @JsonProperty("paramValues")
    private List<String> paramValues = null;

    public String getDeck() {
        return deck;
    }

    public void setDeck(String deck) {
        this.deck = deck;
    }

    /**
     * Returns null, not an empty list, until a name has been added.
     */
    public List<String> getParamNames() {
        return paramNames;
    }

    public List<String> getParamValues() {
        return paramValues;
    }

    /**
     * Returns this so adds can chain. Nothing here pairs a name with a value or checks that the
     * two lists keep the same length.
     */
    public JobExecute addParamNamesItem(String paramNamesItem) {
        if (this.paramNames == null) {
            this.paramNames = new ArrayList<>();
        }
        this.paramNames.add(paramNamesItem);
        return this;
    }

    public JobExecute addParamValuesItem(String paramValuesItem) {
        if (this.paramValues == null) {
            this.paramValues = new ArrayList<>();
        }
        this.paramValues.add(paramValuesItem);
        return this;
    }
}
