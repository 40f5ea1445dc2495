package com.welbenex.jcl;

/**
 * An OUTPUT card; DDs name it by its label.
 */
public class OutputCard {

    /**
     * JobCard and StepCard look it up without regard to case.
     */
    public String outputLabel;

    public OutputCard(String label) {
        outputLabel = label;
    }
}
