/*
 * Checks the console log service against the database store. The test inserts messages through
 * JobPersistenceDB, then reads the recent logs, searches by day range, text and node with paging,
 * and counts matches. The search helper builds each SearchLogsRequestDTO from JSON with the page
 * size fixed at 2, so the start value alone decides which page is returned. Each test switches the
 * database store on first, and the second one switches it off at the end to check that reading is
 * refused.
 */
package com.welbenex.api.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welbenex.api.JacksonObjectMapperProvider;
import com.welbenex.api.Services;
import com.welbenex.api.dto.files.SearchLogsRequestDTO;
import com.welbenex.api.services.ConsoleService;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.StoreSettings;

import org.junit.jupiter.api.Test;

import java.time.LocalDate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConsoleServiceImplTest {

    private final ObjectMapper json = new JacksonObjectMapperProvider().getContext(null);
    private final ConsoleService service = Services.get(ConsoleService.class);

    private SearchLogsRequestDTO search(LocalDate from, LocalDate to, String text, String node, int start) throws Exception {
        // LocalDate.toString gives ISO yyyy-MM-dd. The text and node are pasted in unescaped, so
        // they must not contain double quotes.
        return json.readValue("{\"startDate\":\"" + from + "\",\"endDate\":\"" + to + "\",\"message\":\"" + text
                + "\",\"nodeId\":\"" + node + "\",\"start\":" + start + ",\"size\":2}", SearchLogsRequestDTO.class);
    }

    @Test
    void recentSearchAndCount() throws Exception {
        // The service reads from the database store, and the other test leaves that store switched
        // off.
        StoreSettings.write("dbobjectstore", "yes");
        JobPersistenceDB db = JobPersistenceDB.getInstance();
        // Three messages share CONSOLETEST: two carry the code HCI900I and one carries HCI901E.
        // This lets the search below split them by text.
        db.insertMessage("HCI900I CONSOLETEST one");
        db.insertMessage("HCI900I CONSOLETEST two");
        db.insertMessage("HCI901E CONSOLETEST failed");

        JsonNode recent = json.valueToTree(service.getLogs());
        assertTrue(recent.findValuesAsText("message").contains("HCI901E CONSOLETEST failed"));
        // Inserted messages carry the node id EBP1, which the node filter matches later.
        assertEquals("EBP1", recent.get(0).get("nodeId").asText());

        // today to today: the end date is included
        LocalDate today = LocalDate.now();
        // Three messages match, but the page size of 2 caps the page at two.
        JsonNode page = json.valueToTree(service.searchLogs(search(today, today, "CONSOLETEST", "", 0)));
        assertEquals(2, page.size());
        assertTrue(page.get(0).get("createdAt").asText().startsWith(today.toString()));
        // The count ignores paging and reports all three matches.
        assertEquals(3L, service.getNumberOfRecords(search(today, today, "CONSOLETEST", "", 0)));
        // Starting at index 2 leaves only the third of the three matches.
        assertEquals(1, service.searchLogs(search(today, today, "CONSOLETEST", "", 2)).size());
        // Narrowing the text to HCI901E CONSOLETEST and the node to EBP1 leaves only the failed
        // message.
        assertEquals(1L, service.getNumberOfRecords(search(today, today, "HCI901E CONSOLETEST", "EBP1", 0)));
    }

    @Test
    void otherDaysNodesAndNoStore() throws Exception {
        StoreSettings.write("dbobjectstore", "yes");
        JobPersistenceDB.getInstance().insertMessage("HCI902I CONSOLEDAY");
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // The message was inserted today, so a range covering only yesterday finds nothing, while
        // yesterday through today finds it.
        assertEquals(0L, service.getNumberOfRecords(search(yesterday, yesterday, "CONSOLEDAY", "", 0)));
        assertEquals(1L, service.getNumberOfRecords(search(yesterday, LocalDate.now(), "CONSOLEDAY", "", 0)));
        // No message carries node EBP9, so the node filter leaves nothing even though the text
        // matches.
        assertTrue(service.searchLogs(search(yesterday, LocalDate.now(), "CONSOLEDAY", "EBP9", 0)).isEmpty());

        StoreSettings.write("dbobjectstore", "no");
        // With the store switched off, even the unfiltered recent-logs call is refused.
        assertThrows(IllegalArgumentException.class, () -> service.getLogs());
    }
}
