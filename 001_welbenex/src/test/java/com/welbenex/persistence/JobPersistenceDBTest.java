/*
 * Drives JobPersistenceDB against the in-memory H2 store that StoreSettings configures. One test
 * stores and reads back each kind of record; the other renames catalog entries in DCBDB. Generated
 * ids flow between calls: the input id links the output, and the output id links step assigns and
 * queue cards, which are then restored by that id. The H2 URL keeps the database open for the life
 * of the JVM, so the counts and sequence values asserted here assume no earlier draws.
 */
package com.welbenex.persistence;

import com.welbenex.api.dto.EBPPlexConfigActionDTO;
import com.welbenex.api.dto.JobDDHistoryDTO;
import com.welbenex.persistence.dto.ConsoleMessageDTO;
import com.welbenex.persistence.dto.JobInputDTO;
import com.welbenex.persistence.dto.JobOutputDTO;
import com.welbenex.persistence.dto.JobPropertyDTO;
import com.welbenex.persistence.dto.PropertyChangeLogDTO;
import com.welbenex.persistence.dto.QueueCardDTO;
import com.welbenex.persistence.dto.ResourceLockDTO;
import com.welbenex.persistence.dto.StepAssignDTO;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JobPersistenceDBTest {

    @Test
    void storeOnH2RoundTrips() throws Exception {
        StoreSettings.write("dbobjectstore", "no", "ebpplex", "no");
        // With both the object store and the plex off, getInstance returns no store.
        assertNull(JobPersistenceDB.getInstance());

        StoreSettings.write("dbobjectstore", "yes");
        JobPersistenceDB db = JobPersistenceDB.getInstance();
        // The store is the SQL Server class even though StoreSettings gives it an H2 URL.
        assertInstanceOf(JobPersistenceDBSQLServer.class, db);

        // a job input with its output, a step assign and a queue card
        long inputId = db.insertJobInput(new JobInputDTO(4711, "PAYROLL", "A", "JCL", "X", null, "PAY.JCL", "QUEUED",
                false, "D", null, "bob", "ops", new Date(), null, null, "queued", "STEP1", "PAYROLL.jcl", 5, "EBP1"));
        // insertJobInput returns the generated row id, which the output row then carries as
        // jobInputGeneratedID.
        assertTrue(inputId > 0);
        JobOutputDTO output = new JobOutputDTO(4711, "PAYROLL", 0, "X", "ended", "TERMINATED", false, "STEP1", new Date());
        output.jobInputGeneratedID = inputId;
        // The output's generated id is what the step assign and queue card below carry as
        // jobOutputGeneratedID.
        long outputId = db.insertJobOutput(output);
        StepAssignDTO assign = new StepAssignDTO(false, true, false, false, "STEP1", "SYSOUT", "X", null, 0, "PAY.OUT", null, null);
        assign.jobOutputGeneratedID = outputId;
        db.insertStepAssigns(List.of(assign));
        QueueCardDTO card = new QueueCardDTO("STEP1", "LST", "A", "D", "LIB1", "PAYROLL", null, null, 3, false, false);
        card.jobOutputGeneratedID = outputId;
        card.jobId = 4711;
        db.insertQueueCards(List.of(card));
        assertEquals("PAY.OUT", db.restoreStepAssigns(outputId).get(0).stepDatasetName);
        assertEquals("LIB1", db.restoreQueueCards(outputId).get(0).destination);
        // Inputs can also be found by their job number 4711, not only by generated id.
        assertEquals("PAYROLL", db.filterJobInputByJobIdList(List.of(4711)).get(0).jobQName);

        // job properties and DD history get their generated ids back
        db.insertJobProperties(List.of(new JobPropertyDTO(0, inputId, "owner", "bob")));
        assertEquals("bob", db.getJobPropertiesByJobInputId(inputId).get(0).getPropValue());
        JobDDHistoryDTO dd = new JobDDHistoryDTO(4711, "STEP1", "SYSUT1", "PAY.IN", "/data/PAY.IN",
                JobDDHistoryDTO.CatalogType.CATALOGED, JobDDHistoryDTO.Disposition.SHR, JobDDHistoryDTO.FileType.SEQUENTIAL);
        db.storeJobDDHistoryEntries(List.of(dd));
        // storeJobDDHistoryEntries writes the generated id back into the DTO that was passed in.
        assertTrue(dd.generatedID > 0);
        assertEquals("PAY.IN", db.getJobDDHistoryEntriesByJobId(4711).get(0).ddDSN);

        // plex config actions, resource locks, console messages
        db.insertEBPPlexConfigAction(EBPPlexConfigActionDTO.getCreateClassActionDTO("CLASSA", "EBP9"));
        // The action DTO built for class CLASSA carries CLASSA as its actionID.
        assertEquals("CLASSA", db.getAllEBPPlexConfigActions().get(0).actionID);
        db.insertResourceLock(new ResourceLockDTO("PAY.IN", 4711, "EBP1", "SHR", 1, "STEP"));
        // A stored lock is then found by its dataset name.
        assertEquals(4711, db.getResourceByDDSN("PAY.IN").resourceJobID);
        // a lock the store refuses is not taken as held
        assertThrows(RuntimeException.class, () -> db.insertResourceLock(
                new ResourceLockDTO("PAY.OUT", 4711, "N".repeat(51), "OLD", 1, "STEP")));
        db.insertMessage("HCI100I PAYROLL started");
        // A window from today to tomorrow with the text PAYROLL returns the message just inserted
        // as the first hit.
        List<ConsoleMessageDTO> found = db.searchConsoleMessages(LocalDate.now(), LocalDate.now().plusDays(1), "PAYROLL", null, 0, 10);
        assertEquals("HCI100I PAYROLL started", found.get(0).message);
        PropertyChangeLogDTO change = new PropertyChangeLogDTO();
        change.propertyName = "nodeid";
        change.newValue = "EBP1";
        // insertPropertyChangeLog returns a positive generated id.
        assertTrue(db.insertPropertyChangeLog(change) > 0);

        // unique job ids: the pool is filled once, the sequence starts at 100000
        assertEquals(90000, db.countJobUniqueIds());
        assertNotNull(db.acquireJobUniqueId());
        // The first draw from the sequence yields 100000, so this holds only while no earlier test
        // has drawn from it.
        assertEquals(100000, db.acquireJobUniqueIdFromSequence());
    }

    @Test
    void renamedDatasetKeepsItsMembersNames() throws Exception {
        StoreSettings.write("dbobjectstore", "yes");
        JobPersistenceDB db = JobPersistenceDB.getInstance();
        try (Connection conn = db.getConnection(); Statement st = conn.createStatement()) {
            // IF NOT EXISTS lets this test reuse a DCBDB table that is already there.
            st.execute("CREATE TABLE IF NOT EXISTS \"DCBDB\" (DSNAME VARCHAR(255) PRIMARY KEY)");
            st.execute("INSERT INTO \"DCBDB\" (DSNAME) VALUES ('JCL'), ('JCL.JCLRUN'), ('MY.JCL')");
        }
        // Only the leading JCL qualifier is replaced: JCL becomes PROCS and JCL.JCLRUN becomes
        // PROCS.JCLRUN, keeping its JCLRUN part, while MY.JCL stays as it is.
        db.renameDCB("JCL", "PROCS", false);
        List<String> names = new ArrayList<>();
        try (Connection conn = db.getConnection(); Statement st = conn.createStatement()) {
            // Selects both old and new names, so any leftover JCL entry would show up in the list.
            try (ResultSet rs = st.executeQuery("SELECT DSNAME FROM \"DCBDB\" WHERE DSNAME LIKE '%JCL%' OR DSNAME LIKE 'PROCS%' ORDER BY DSNAME")) {
                while (rs.next()) {
                    names.add(rs.getString(1));
                }
            }
            // DCBDB makes its full catalog table again when it next connects
            st.execute("DROP TABLE \"DCBDB\"");
        }
        // Sorted by name, MY.JCL comes before the two PROCS entries.
        assertEquals(List.of("MY.JCL", "PROCS", "PROCS.JCLRUN"), names);
    }
}
