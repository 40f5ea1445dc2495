package com.welbenex.jcl;

import java.util.LinkedList;

/**
 * A procedure as a step calls it, with its steps.
 */
public class ProcCard {

    public String procName;
    public LinkedList<StepCard> procSteps = new LinkedList<>();

    public ProcCard(String name) {
        procName = name;
    }

    /**
     * Case-insensitive; the first step of the name wins, null when none.
     */
    public StepCard findStep(String name) {
        for (StepCard sc : procSteps) {
            if (sc.stepName.equalsIgnoreCase(name)) {
                return sc;
            }
        }
        return null;
    }
}
