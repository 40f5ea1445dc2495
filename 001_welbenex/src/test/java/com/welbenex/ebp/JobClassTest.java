/*
 * Round-trips a job class through both object stores. With the XML store the class is saved to
 * jobclass.<name>.xml under the objectstore folder, read back through XMLDoc and compared field by
 * field, and a removed class still reloads from its file marked as removed. With the database
 * store, a copy made from a saved class updates the same row, rows are found by node id, and
 * removal deletes the row without any XML file being written.
 */
package com.welbenex.ebp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.StoreSettings;
import com.welbenex.persistence.dto.JobClassPersistenceDTO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class JobClassTest {

    /**
     * Both tests point objectstore here, so the store sits inside the settings folder.
     */
    static final Path STORE = Path.of(System.getenv("ebppropdir"), "objects");

    static JobClass reload(String file) throws Exception {
        return new JobClass(new XMLDoc(Files.readString(STORE.resolve(file))));
    }

    @Test
    void defineSaveReloadDeleteInTheXMLStore() throws Exception {
        // checkpointcommand.CLASSA is a per-class setting. The loaded class reports ckpt.sh
        // although the constructor was never given it.
        EBPConfigTest.writeSettings("objectstore=" + STORE + "\nnodeid=N1\ncheckpointcommand.CLASSA=ckpt.sh\n");
        JobClass defined = new JobClass("CLASSA", "batch", 10, 20, 30, null, 50, "P1");
        assertTrue(defined.save());

        JobClass loaded = reload("jobclass.CLASSA.xml");
        assertEquals(0, loaded.compareTo(defined));
        assertEquals(List.of("batch", 10, 20, 30, 50, "P1", "ckpt.sh"), List.of(loaded.getJobType(), loaded.getMaxCPUTime(),
                loaded.getMaxMemorySize(), loaded.getMaxNetworkSize(), loaded.getMaxWallTime(),
                loaded.getPartitionName(), loaded.getCheckpointCommand()));
        // The null passed between 30 and 50 is read back as null, not as zero.
        assertEquals(null, loaded.getMaxFileSize());
        // The jobCreate part of the DTO must match between the original and the reloaded class.
        assertEquals(defined.toDTO().jobCreate, loaded.toDTO().jobCreate);
        assertFalse(loaded.isRemoved());

        // nowRemoved reaches the file at once, so a fresh reload reports the removal.
        defined.nowRemoved();
        assertTrue(reload("jobclass.CLASSA.xml").isRemoved());
    }

    @Test
    void saveUpdateAndDeleteInTheDatabaseStore() throws Exception {
        // StoreSettings.write takes key and value pairs. dbobjectstore=yes sends job classes to
        // the database, where they are filed under node id GRPN2.
        StoreSettings.write("dbobjectstore", "yes", "nodeid", "GRPN2", "objectstore", STORE.toString());
        JobClass defined = new JobClass("CLASSB", "batch");
        defined.save();
        JobClass copy = new JobClass(defined);     // keeps the stored row
        copy.setMaxCPUTime(99);
        copy.save();

        // Saving the copy updated the existing row instead of adding one, so a single row remains
        // for GRPN2.
        List<JobClassPersistenceDTO> stored = JobPersistenceDB.getInstance().getClassesByNodeId("GRPN2");
        assertEquals(1, stored.size());
        JobClass loaded = new JobClass(stored.get(0));
        // The two-argument constructor leaves wall time at 0 and the partition empty, and the CPU
        // time read back is the copy's 99.
        assertEquals(List.of("CLASSB", 99, 0, ""), List.of(loaded.getClassName(), loaded.getMaxCPUTime(),
                loaded.getMaxWallTime(), loaded.getPartitionName()));

        loaded.nowRemoved();
        assertTrue(JobPersistenceDB.getInstance().getClassesByNodeId("GRPN2").isEmpty());
        // The database store leaves no XML file for the class.
        assertFalse(Files.exists(STORE.resolve("jobclass.CLASSB.xml")));
    }
}
