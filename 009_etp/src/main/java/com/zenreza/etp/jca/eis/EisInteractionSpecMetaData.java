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
            String[] auxString = new String[2];
            auxString[0] = "initialize";
            auxString[1] = "dispose";
            return auxString;
        }
        // Null is returned for any spec that is not an EisInteractionSpec.
        return null;
    }

}
