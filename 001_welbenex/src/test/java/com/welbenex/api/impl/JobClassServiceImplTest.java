/*
 * Checks defining and reading job classes with two kinds of store: a file object store in a
 * temporary folder for node N1, and a database store for node N7 with the plex setting on. In the
 * database case, redefining a class replaces it, and each definition also records a CREATE_CLASS
 * plex action.
 */
package com.welbenex.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.welbenex.api.Services;
import com.welbenex.api.dto.EBPPlexConfigActionDTO;
import com.welbenex.api.dto.JobClassDTO;
import com.welbenex.api.services.JobClassService;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.StoreSettings;
import com.welbenex.persistence.dto.JobClassPersistenceDTO;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobClassServiceImplTest {

    private final JobClassService service = Services.get(JobClassService.class);

    @Test
    void defineListAndGetClasses(@TempDir Path dir) throws Exception {
        // Classes are kept in this test's temporary folder for node N1.
        StoreSettings.write("objectstore", dir.toString(), "nodeid", "N1");
        // The 60 here, like the 90 below, comes back as jobMaxWallTime.
        service.defineClass("CLASSB", "batch", "N1", 1, 10, 2, 5, 60, "nightly");
        service.defineClass("CLASSA", "online", "N1", 1, 10, 2, 5, 30, "daily");

        List<JobClassDTO> classes = service.getJobClasses();
        // Classes are listed by name even though CLASSB was defined first.
        assertEquals(List.of("CLASSA", "CLASSB"), classes.stream().map(JobClassDTO::getClassname).toList());
        JobClassPersistenceDTO got = service.getJobClass("CLASSB", "N1");
        assertEquals(List.of("batch", 60, "N1"), List.of(got.jobType, got.jobMaxWallTime, got.nodeID));
        // Lookups match both the name and the node, so the same class name on N2 finds nothing.
        assertNull(service.getJobClass("CLASSB", "N2"));
    }

    @Test
    void databaseStoreRedefinesInPlaceAndTellsThePlex() throws Exception {
        StoreSettings.write("dbobjectstore", "yes", "ebpplex", "yes", "nodeid", "N7");
        service.defineClass("CLASSD", "batch", "N7", 1, 10, 2, 5, 60, null);
        // Defining the same name on the same node again replaces the type and wall time.
        service.defineClass("CLASSD", "night", "N7", 1, 10, 2, 5, 90, null);

        JobPersistenceDB db = JobPersistenceDB.getInstance();
        // Only one class remains for N7 after both definitions.
        assertEquals(1, db.getClassesByNodeId("N7").size());
        JobClassPersistenceDTO got = service.getJobClass("CLASSD", "N7");
        assertEquals(List.of("night", 90), List.of(got.jobType, got.jobMaxWallTime));
        // Each defineClass call records its own CREATE_CLASS action, so there are two. The filter
        // on CLASSD and N7 keeps actions from other tests out of the count.
        assertEquals(2, db.getAllEBPPlexConfigActions().stream().filter(a -> a.action == EBPPlexConfigActionDTO.Action.CREATE_CLASS
                && a.actionID.equals("CLASSD") && a.nodeId.equals("N7")).count());
    }
}
