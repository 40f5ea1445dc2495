package com.zenreza.etp.jca.eis;

import javax.resource.cci.InteractionSpec;

/**
 * Metadata for the Interaction Spec.
 * 
 */
public class EisInteractionSpecMetaData {
    private InteractionSpec iSpec = null;

    /**
     * Creates a new EisInteractionSpecMetaData.
     * 
     * @param aIS The InteractionSpec that it represents metadata.
     */
    public EisInteractionSpecMetaData(InteractionSpec aIS) {
        iSpec = aIS;
    }

    /**
     * Gets the functions this EIS supports.
     * 
     * @return The functions this EIS supports.
     */
    public String[] getFunctions() {
        if (iSpec instanceof EisInteractionSpec) {
            // The array has three slots, but only two are filled, so the last element is null.
            String[] auxString = new String[3];
            auxString[0] = "initialize";
            auxString[1] = "dispose";
            return auxString;
        }
        // Null is returned for any spec that is not an EisInteractionSpec.
        return null;
    }

}
