/*
 * Checks that JobPersistenceDB's filterJobInputs and countJobInputs apply the same JobListFilter,
 * with paging affecting only the list. Three jobs are stored, with outputs whose status codes are
 * 0, 0 and 8, in the in-memory H2 store set up by StoreSettings.
 */
package com.welbenex.persistence;

import com.welbenex.api.dto.JobListFilter;
import com.welbenex.persistence.dto.JobInputDTO;
import com.welbenex.persistence.dto.JobOutputDTO;

import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JobInputListTest {

    @Test
    void countAgreesWithTheListItPages() throws Exception {
        StoreSettings.write("dbobjectstore", "yes");
        JobPersistenceDB db = JobPersistenceDB.getInstance();
        for (int id = 88001; id <= 88003; id++) {
            long row = db.insertJobInput(new JobInputDTO(id, "XLISTJOB" + id, "A", "JCL", "A", null, "D", "READY", false,
                    null, null, "listuser", null, new Date(), null, null, null, null, "F", 0, "EBP1"));
            JobOutputDTO out = new JobOutputDTO(id, "XLISTJOB" + id, id == 88003 ? 8 : 0, "A", null, null, false, null, new Date());
            // Links the output to the input row just inserted.
            out.jobInputGeneratedID = row;
            db.insertJobOutput(out);
        }

        // a part of the name and of the user, the second page of two
        JobListFilter f = new JobListFilter();
        // Both name and user match as parts: LISTJOB lies inside XLISTJOB88001 and stuse inside
        // listuser.
        f.name = "LISTJOB";
        f.user = "stuse";
        f.sortBy = "id";
        f.sortDirection = "asc";
        f.start = 2;
        f.size = 2;
        // Sorted by id, start 2 skips two rows, leaving only 88003 on this page.
        assertEquals(List.of(88003), db.filterJobInputs(f).stream().map(d -> d.jobQId).collect(Collectors.toList()));
        // The count ignores start and size.
        assertEquals(3L, db.countJobInputs(f));
        f.statuscode = 0;
        f.start = 0;
        // Status code 0 drops 88003, whose output has code 8.
        assertEquals(List.of(88001, 88002), db.filterJobInputs(f).stream().map(d -> d.jobQId).collect(Collectors.toList()));
        assertEquals(2L, db.countJobInputs(f));
    }
}
