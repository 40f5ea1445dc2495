/*
 * Checks the catalog service against a new dataset folder and an H2-backed store, both prepared
 * before each test by DatalibSettings and dropped after the class. Requests are written as JSON
 * with single quotes and read into the request DTOs. Listing results are turned back into JSON
 * trees so assertions can read fields such as totalCount and dsName by name. One test walks a
 * dataset through allocation, member creation, filtered and paged listing, renaming, path lookup
 * and deletion; the other covers refused requests and a store that is switched off.
 */
package com.welbenex.api.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welbenex.api.JacksonObjectMapperProvider;
import com.welbenex.api.Services;
import com.welbenex.api.dto.catalogs.AddPDSMemberRequestDTO;
import com.welbenex.api.dto.catalogs.AllocateRequestDTO;
import com.welbenex.api.dto.catalogs.CatalogListFilterDTO;
import com.welbenex.api.dto.catalogs.DeleteCatalogRequestDTO;
import com.welbenex.api.dto.catalogs.RenameCatalogRequestDTO;
import com.welbenex.api.services.CatalogService;
import com.welbenex.persistence.StoreSettings;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CatalogServiceImplTest {

    /**
     * Reads the quoted request bodies into DTOs and converts service results into trees;
     * getContext is given null as its type argument.
     */
    private final ObjectMapper json = new JacksonObjectMapperProvider().getContext(null);
    /**
     * Taken from the shared Services registry, so store settings written by one test are still in
     * force when the next test uses it.
     */
    private final CatalogService service = Services.get(CatalogService.class);
    private Path datalib;

    @BeforeEach
    void settings() throws Exception {
        // Gives each test its own datalib folder. The two tests use the prefixes CATT and CATU, so
        // the name filters in one test never count entries made by the other.
        datalib = DatalibSettings.write();
    }

    @AfterAll
    static void forget() throws Exception {
        // Clears the cached DCBDB connection and store instance so that later test classes do not
        // reuse ones opened with this class's settings.
        DatalibSettings.forget();
    }

    private <T> T read(String body, Class<T> type) throws Exception {
        // Turns each apostrophe into a double quote, so {'dsName':'X'} becomes {"dsName":"X"}; as
        // a result, no value written this way can contain an apostrophe.
        return json.readValue(body.replace('\'', '"'), type);
    }

    private JsonNode list(String filter) throws Exception {
        // Reads the filter into a CatalogListFilterDTO, calls getCatalogs and returns the result
        // as a tree holding totalCount and the catalogs array.
        return json.valueToTree(service.getCatalogs(read(filter, CatalogListFilterDTO.class)));
    }

    @Test
    void allocateListRenameAndDelete() throws Exception {
        // Allocates two sequential datasets with different formats (FB with 80 and VB with 100) so
        // the record-format filter below has something to tell apart.
        service.allocate(read("{'dsName':'CATT.DATA','recordFormat':'FB','recordLength':80}", AllocateRequestDTO.class));
        service.allocate(read("{'dsName':'CATT.DATA2','recordFormat':'VB','recordLength':100}", AllocateRequestDTO.class));
        // Because dsOrg is PO, this name becomes a folder that members can be added to.
        service.allocate(read("{'dsName':'CATT.PDS','dsOrg':'PO'}", AllocateRequestDTO.class));
        service.addMember(read("{'pdsName':'CATT.PDS','memberName':'MEM1'}", AddPDSMemberRequestDTO.class));
        // The member is stored as a file inside the PDS's folder.
        assertTrue(Files.isRegularFile(datalib.resolve("CATT.PDS").resolve("MEM1")));

        // The lower-case filter 'catt.' still matches the upper-case names, and the count of 4
        // includes the member, which is listed as CATT.PDS.MEM1.
        JsonNode all = list("{'dsName':'catt.','pageSize':10,'pageIndex':0}");
        assertEquals(4, all.get("totalCount").asInt());
        // Entries come back sorted by name.
        assertEquals(List.of("CATT.DATA", "CATT.DATA2", "CATT.PDS", "CATT.PDS.MEM1"), all.get("catalogs").findValuesAsText("dsName"));
        JsonNode data = all.get("catalogs").get(0);
        assertEquals("FB", data.get("recordFormat").asText());
        // asText yields "80" whether recordLength is serialised as a number or as a string.
        assertEquals("80", data.get("recordLength").asText());
        // CATT.DATA was allocated without a dsOrg, and it is reported as PS.
        assertEquals("PS", data.get("dsOrg").asText());
        assertEquals("PO", all.get("catalogs").get(2).get("dsOrg").asText());
        // 'catt.data' matches both CATT.DATA and CATT.DATA2. With a page size of 1, index 1
        // returns the second match, while totalCount still reports both.
        JsonNode page = list("{'dsName':'catt.data','pageSize':1,'pageIndex':1}");
        assertEquals(2, page.get("totalCount").asInt());
        assertEquals(List.of("CATT.DATA2"), page.get("catalogs").findValuesAsText("dsName"));
        // Adding recordFormat VB leaves only CATT.DATA2, and omitting pageIndex still returns it.
        assertEquals(List.of("CATT.DATA2"), list("{'dsName':'catt','recordFormat':'VB','pageSize':5}").get("catalogs").findValuesAsText("dsName"));

        // renaming a dataset leaves the names that only contain its name alone
        service.rename(read("{'oldName':'CATT.DATA','newName':'CATT.NEW'}", RenameCatalogRequestDTO.class));
        // Renaming the PDS also renames its member, which becomes CATT.LIB.MEM1.
        service.rename(read("{'oldName':'CATT.PDS','newName':'CATT.LIB'}", RenameCatalogRequestDTO.class));
        assertEquals(List.of("CATT.DATA2", "CATT.LIB", "CATT.LIB.MEM1", "CATT.NEW"),
                list("{'dsName':'catt.','pageSize':10}").get("catalogs").findValuesAsText("dsName"));
        assertTrue(Files.isRegularFile(datalib.resolve("CATT.NEW")));
        // A member's path is the file inside its PDS folder, which now sits under the new name.
        assertEquals(datalib.resolve("CATT.LIB").resolve("MEM1").toString(), service.getFilePathToCatalog("CATT.LIB.MEM1"));
        assertEquals(datalib.resolve("CATT.NEW").toString(), service.getFilePathToCatalog("CATT.NEW"));

        // Deleting the PDS removes the folder along with the member's catalog entry; the last two
        // arguments are passed as null.
        service.delete(read("{'dsName':'CATT.LIB'}", DeleteCatalogRequestDTO.class), null, null);
        service.delete(read("{'dsName':'CATT.NEW'}", DeleteCatalogRequestDTO.class), null, null);
        assertEquals(List.of("CATT.DATA2"), list("{'dsName':'catt.','pageSize':10}").get("catalogs").findValuesAsText("dsName"));
        assertFalse(Files.exists(datalib.resolve("CATT.LIB")));
        assertFalse(Files.exists(datalib.resolve("CATT.NEW")));
    }

    @Test
    void refusedRequestsAndNoStore() throws Exception {
        // The unknown record format XY is refused, and no file is left behind.
        assertThrows(IllegalArgumentException.class, () -> service.allocate(
                read("{'dsName':'CATU.BAD','recordFormat':'XY','recordLength':80}", AllocateRequestDTO.class)));
        assertFalse(Files.exists(datalib.resolve("CATU.BAD")));
        // Only the name is given here, so every other attribute falls to the service's defaults.
        service.allocate(read("{'dsName':'CATU.ONE'}", AllocateRequestDTO.class));
        // A second allocation under an existing name fails rather than replacing the dataset.
        assertThrows(FileAlreadyExistsException.class, () -> service.allocate(read("{'dsName':'CATU.ONE'}", AllocateRequestDTO.class)));
        // A name containing .. is refused before any path is resolved.
        assertThrows(IllegalArgumentException.class, () -> service.getFilePathToCatalog("../CATU.ONE"));
        // Only CATU.ONE is catalogued; neither the refused request nor the duplicate added an
        // entry.
        assertEquals(1, list("{'dsName':'catu.','pageSize':10}").get("totalCount").asInt());

        // With the database store switched off, listing is refused. The next BeforeEach switches
        // the store back on.
        StoreSettings.write("dbobjectstore", "no");
        assertThrows(IllegalArgumentException.class, () -> list("{'pageSize':10}"));
    }
}
