package com.welbenex.api.impl;

import com.welbenex.api.dto.GDGDataDTO;
import com.welbenex.api.services.GDGService;
import com.welbenex.ebp.EBP;
import com.welbenex.jcl.DCB;
import com.welbenex.jcl.DCBDB;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.dto.GDGPropsDTO;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Serves the GDGs of the dataset catalog (DCBDB, in the job persistence store's database): a GDG
 * base is catalogued with DSORG GDG and its limit, its properties are kept in the store, and its
 * generations are files in its folder (see CatalogServiceImpl for where datasets live).
 */
public class GDGServiceImpl implements GDGService {

    /** The page of GDG bases that starts at row offset (a multiple of limit) and holds limit rows. */
    @Override
    public List<GDGDataDTO> getRootGDGdcbData(String gdgName, int offset, int limit, String sortField, String sortOrder) throws Exception {
        // The store takes a page number counted from 0: offset 40 with limit 20 is page 2, and
        // offset 45 rounds down to page 2 as well. A limit of 0 throws ArithmeticException.
        return CatalogServiceImpl.store().selectRootGDGdcbData(gdgName, limit, offset / limit, sortField, sortOrder);
    }

    @Override
    public List<GDGDataDTO> getGenerationGDGdcbData(String rootName) throws Exception {
        // Generation names start with the root name and a dot, the qualifier before the
        // generation's own.
        return CatalogServiceImpl.store().getGenerationGDGdcbData(rootName + ".");
    }

    /** False when the GDG's properties could not be stored, e.g. because the GDG exists. */
    @Override
    public boolean createGDGFile(String name, int generationLimit, int scratchAction, String owner) {
        GDGPropsDTO props = new GDGPropsDTO();
        props.filename = name;
        props.gdgLimit = generationLimit;
        // Any scratch action other than 0 sets the flag.
        props.scratchFlag = scratchAction != 0;
        props.createdDate = new Date();
        props.lastModified = props.createdDate;
        try {
            // The properties come first: when they are not stored, no folder is made and nothing
            // is catalogued.
            if (CatalogServiceImpl.store().insertGDGProps(props) != 1) {
                return false;
            }
            // createDirectories does not fail on a folder that exists already.
            Path folder = Files.createDirectories(CatalogServiceImpl.datasetPath(name));
            catalog(name, folder, "dsorg", "GDG", "limit", String.valueOf(generationLimit));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        EBP.log(false, "HCI001I", "GDG " + name + " created by " + owner);
        return true;
    }

    @Override
    public void deleteRevision(String revisionName) {
        JobPersistenceDB store = CatalogServiceImpl.store();
        try {
            Files.deleteIfExists(CatalogServiceImpl.datasetPath(revisionName));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        store.deleteDCB(revisionName.toUpperCase(), true);
    }

    @Override
    public void updateLimit(String rootName, String newLimitSize) {
        // A limit that isn't a number throws NumberFormatException before anything changes.
        int limit = Integer.parseInt(newLimitSize);
        JobPersistenceDB store = CatalogServiceImpl.store();
        // The catalog gets the new limit even when the GDG has no stored properties.
        catalog(rootName, CatalogServiceImpl.datasetPath(rootName), "limit", String.valueOf(limit));
        GDGPropsDTO props = store.getGDGProps(rootName);
        if (props != null) {
            props.gdgLimit = limit;
            try {
                store.updateGDGProps(props);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void deleteGDG(String name) throws Exception {
        JobPersistenceDB store = CatalogServiceImpl.store();
        // The folder, its generations and their catalog entries go before the properties.
        CatalogServiceImpl.deleteDataset(store, name);
        store.deleteGDGProps(name);
    }

    @Override
    public int countRootGDGdcbData(String gdgName) throws Exception {
        return CatalogServiceImpl.store().countRootGDGdcbData(gdgName);
    }

    /** Loads the dataset's DCB from the catalog, sets the given attributes and saves it. */
    private static void catalog(String dsn, Path file, String... attributesAndValues) {
        Properties attributes = new Properties();
        // The arguments come in name, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException. The keys carry the dataset name: "limit" for A.GDG
        // becomes "A.GDG-limit".
        for (int i = 0; i < attributesAndValues.length; i += 2) {
            attributes.setProperty(dsn + "-" + attributesAndValues[i], attributesAndValues[i + 1]);
        }
        DCB values = new DCB();
        values.setDatasetName(dsn);
        values.merge(attributes);
        DCBDB dcb = new DCBDB(dsn, file.toString());
        dcb.merge(values);
        dcb.saveDCB();
    }
}
