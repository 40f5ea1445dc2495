/*
 * Checks the GDG service on a new datalib folder and an H2-backed store prepared by
 * DatalibSettings before each test. Bases are made with createGDGFile, while generations are added
 * by writing DCB entries and files directly. The tests check prefix listing with offset, page
 * size, sort column and direction, counting, looking up generations, and updating the limit in
 * both the service and the store. They also cover deleting single generations and whole GDGs,
 * duplicate names, names that share a prefix, a refused sort column and a store that is switched
 * off.
 */
package com.welbenex.api.impl;

import com.welbenex.api.Services;
import com.welbenex.api.dto.GDGDataDTO;
import com.welbenex.api.services.GDGService;
import com.welbenex.jcl.DCBDB;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.StoreSettings;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GDGServiceImplTest {

    private final GDGService service = Services.get(GDGService.class);
    private Path datalib;

    @BeforeEach
    void settings() throws Exception {
        // Gives each test its own datalib folder, so generation files from one test never appear
        // in another.
        datalib = DatalibSettings.write();
    }

    @AfterAll
    static void forget() throws Exception {
        // Clears the cached DCBDB connection and store instance so that later test classes do not
        // reuse them.
        DatalibSettings.forget();
    }

    /** A new generation as a job makes it: a copy of the base's DCB under the generation's name. */
    private void addGeneration(String gdg, String generation) throws Exception {
        DCBDB gen = new DCBDB(new DCBDB(gdg, datalib.resolve(gdg).toString()));
        gen.setDatasetName(gdg + "." + generation);
        // createFile needs the base's folder, which createGDGFile made, and it fails if the
        // generation's file already exists.
        gen.setDatasetNamePath(Files.createFile(datalib.resolve(gdg).resolve(generation)).toString());
        // The record length of 80 is what the generation lookup later reports.
        gen.setLrecl(80);
        gen.saveDCB();
    }

    private static List<String> names(List<GDGDataDTO> list) {
        return list.stream().map(GDGDataDTO::getDsname).collect(Collectors.toList());
    }

    @Test
    void createListUpdateAndDelete() throws Exception {
        assertTrue(service.createGDGFile("GDGT.A", 3, 1, "bob"));
        assertTrue(service.createGDGFile("GDGT.B", 5, 0, "bob"));
        assertTrue(service.createGDGFile("GDGT.C", 2, 0, "bob"));
        addGeneration("GDGT.A", "G0001V00");
        addGeneration("GDGT.A", "G0002V00");

        // The lower-case prefix matches the GDGT bases. Sorted by dsname descending with offset 0
        // and size 2, it returns C and B.
        List<GDGDataDTO> first = service.getRootGDGdcbData("gdgt", 0, 2, "dsname", "desc");
        assertEquals(List.of("GDGT.C", "GDGT.B"), names(first));
        assertEquals("GDG", first.get(0).getDsorg());
        // Offset 2 returns the one remaining base, A, and its limit comes back as the string "3".
        List<GDGDataDTO> second = service.getRootGDGdcbData("gdgt", 2, 2, "dsname", "desc");
        assertEquals(List.of("GDGT.A"), names(second));
        assertEquals("3", second.get(0).getLimit());
        // The count ignores paging and does not count generations as bases.
        assertEquals(3, service.countRootGDGdcbData("gdgt"));

        List<GDGDataDTO> generations = service.getGenerationGDGdcbData("GDGT.A");
        // The names are sorted before comparing because the order of the generations is not
        // checked.
        assertEquals(List.of("GDGT.A.G0001V00", "GDGT.A.G0002V00"), names(generations).stream().sorted().collect(Collectors.toList()));
        assertEquals("PS", generations.get(0).getDsorg());
        assertEquals("80", generations.get(0).getLrecl());

        service.updateLimit("GDGT.A", "5");
        // The full name used as the filter picks out only GDGT.A.
        assertEquals("5", service.getRootGDGdcbData("GDGT.A", 0, 1, "dsname", "asc").get(0).getLimit());
        JobPersistenceDB store = JobPersistenceDB.getInstance();
        assertEquals(5, store.getGDGProps("GDGT.A").gdgLimit);
        // GDGT.A was created with 1 as its third argument, and its scratch flag is still set after
        // the limit update.
        assertTrue(store.getGDGProps("GDGT.A").scratchFlag);

        // Removing a generation deletes both its catalog entry and its file.
        service.deleteRevision("GDGT.A.G0001V00");
        assertEquals(List.of("GDGT.A.G0002V00"), names(service.getGenerationGDGdcbData("GDGT.A")));
        assertFalse(Files.exists(datalib.resolve("GDGT.A").resolve("G0001V00")));

        // Deleting the GDG removes its generations, its folder and its stored properties, while
        // the other bases are left in place.
        service.deleteGDG("GDGT.A");
        assertEquals(List.of("GDGT.C", "GDGT.B"), names(service.getRootGDGdcbData("gdgt", 0, 5, "dsname", "desc")));
        assertTrue(service.getGenerationGDGdcbData("GDGT.A").isEmpty());
        assertFalse(Files.exists(datalib.resolve("GDGT.A")));
        assertNull(store.getGDGProps("GDGT.A"));
    }

    @Test
    void duplicatesNamesSortsAndNoStore() throws Exception {
        assertTrue(service.createGDGFile("GDGU.X", 3, 0, "bob"));
        // A second create under an existing name returns false and keeps the original limit of 3.
        assertFalse(service.createGDGFile("GDGU.X", 9, 0, "bob"));
        assertEquals("3", service.getRootGDGdcbData("GDGU.X", 0, 1, "dsname", "asc").get(0).getLimit());

        // a GDG's generations are its own, not those of a GDG whose name starts with its name
        assertTrue(service.createGDGFile("GDGU.XY", 3, 0, "bob"));
        addGeneration("GDGU.X", "G0001V00");
        // GDGU.XY's generation name also starts with GDGU.X, so a plain prefix match would wrongly
        // include it.
        addGeneration("GDGU.XY", "G0001V00");
        assertEquals(List.of("GDGU.X.G0001V00"), names(service.getGenerationGDGdcbData("GDGU.X")));

        // Sorting by path is refused.
        assertThrows(IllegalArgumentException.class, () -> service.getRootGDGdcbData("GDGU", 0, 5, "path", "asc"));
        StoreSettings.write("dbobjectstore", "no");
        // With the store switched off, counting is refused.
        assertThrows(IllegalArgumentException.class, () -> service.countRootGDGdcbData("GDGU"));
    }
}
