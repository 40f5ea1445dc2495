package com.welbenex.ebp;

import com.welbenex.persistence.JobPersistenceService;
import com.welbenex.persistence.JobPersistenceServiceImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The base of the objects the job entry subsystem keeps (JobClass, JobGroup). save writes the
 * object's XML (repr) to the XML object store: the file jobclass.NAME.xml or jobgroup.NAME.xml in the
 * folder of the setting "objectstore" (else the EBP home). A subclass keeps itself in the database
 * through persistenceService when the DB object store is on.
 */
public abstract class EBPPersistent {

    /**
     * transient keeps the service out of serialization. Each object gets its own service instance.
     */
    protected final transient JobPersistenceService persistenceService = new JobPersistenceServiceImpl();

    /** Writes the XML file; false, after logging the error, when it cannot be written. */
    public synchronized boolean save() {
        String name;
        String xml;
        // Only JobClass and JobGroup are handled. Any other subclass fails the cast below with
        // ClassCastException.
        if (this instanceof JobClass jc) {
            name = "jobclass." + jc.getClassName();
            xml = jc.repr();
        } else {
            JobGroup jg = (JobGroup) this;
            name = "jobgroup." + jg.getJobGroupName();
            xml = jg.repr(true);
        }
        String dir = EBPConfig.getPropertyString("objectstore");
        File file = new File(dir != null ? dir : EBP.getHome(), name + ".xml");
        try {
            // Makes the store folder when it is missing. A relative "objectstore" path is taken
            // from the working folder.
            Files.createDirectories(file.getParentFile().toPath());
            // Replaces the whole file, always in UTF-8 whatever the job charset.
            Files.writeString(file.toPath(), xml, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            EBP.logError("Save " + file, e);
            return false;
        }
    }
}
