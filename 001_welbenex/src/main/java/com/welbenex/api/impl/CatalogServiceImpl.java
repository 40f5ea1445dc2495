package com.welbenex.api.impl;

import com.welbenex.api.dto.catalogs.AddPDSMemberRequestDTO;
import com.welbenex.api.dto.catalogs.AllocateRequestDTO;
import com.welbenex.api.dto.catalogs.CatalogListFilterDTO;
import com.welbenex.api.dto.catalogs.DeleteCatalogRequestDTO;
import com.welbenex.api.dto.catalogs.GetCatalogsResponseDTO;
import com.welbenex.api.dto.catalogs.RenameCatalogRequestDTO;
import com.welbenex.api.services.CatalogService;
import com.welbenex.api.utils.SafePath;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.jcl.DCB;
import com.welbenex.jcl.DCBDB;
import com.welbenex.persistence.JobPersistenceDB;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Serves the dataset catalog (DCBDB) kept in the job persistence store's database. The datasets
 * themselves are files in the folder of the setting "datalib": a partitioned dataset or a GDG is a
 * folder there, holding its members or generations.
 */
public class CatalogServiceImpl implements CatalogService {

	/**
	 * The list is the filter's page, the count covers all its matches, so a caller can page
	 * through them.
	 */
	@Override
	public GetCatalogsResponseDTO getCatalogs(CatalogListFilterDTO catalogListFilterDTO) throws IOException {
		JobPersistenceDB store = store();
		return new GetCatalogsResponseDTO(store.loadAllDCB(catalogListFilterDTO),
				store.getAllDCBUnpaginatedCount(catalogListFilterDTO));
	}

	/**
	 * Creates the dataset's file (a folder for DSORG PO) and catalogues it; DCBDB gives it the
	 * default DSORG of a file or a folder, then takes the requested record attributes.
	 */
	@Override
	public void allocate(AllocateRequestDTO allocateCatalogRequestDTO) throws IOException {
		DCB attributes = new DCB();
		try {
			// A null record format keeps the DCB's default; an invalid one is reported as
			// IllegalArgumentException.
			if (allocateCatalogRequestDTO.getRecordFormat() != null) {
				attributes.setRecordFormat(allocateCatalogRequestDTO.getRecordFormat());
			}
		} catch (DCB.InvalidDCBException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		attributes.setLrecl(allocateCatalogRequestDTO.getRecordLength());
		Path file = datasetPath(allocateCatalogRequestDTO.getDsName());
		// Creates datalib, and the PDS or GDG folder of a member, when missing. The dataset itself
		// must not exist yet, since createDirectory and createFile fail on an existing path.
		Files.createDirectories(file.getParent());
		if ("PO".equalsIgnoreCase(allocateCatalogRequestDTO.getDsOrg())) {
			Files.createDirectory(file);
		} else {
			Files.createFile(file);
		}
		DCBDB dcb = new DCBDB(allocateCatalogRequestDTO.getDsName(), file.toString());
		dcb.merge(attributes);
		dcb.saveDCB();
	}

	/** The member's file in the PDS folder, catalogued by DCBDB as PDS.MEMBER. */
	@Override
	public void addMember(AddPDSMemberRequestDTO addPDSMemberRequestDTO) throws IOException {
		// The member name is confined to the PDS folder. An existing member makes createFile fail
		// before anything is catalogued.
		Path member = Files.createFile(SafePath.confined(datasetPath(addPDSMemberRequestDTO.getPdsName()).toString(),
				addPDSMemberRequestDTO.getMemberName()));
		new DCBDB(addPDSMemberRequestDTO.getMemberName(), member.toString());
	}

	/** Renames the dataset with its members or generations; a tape dataset has no file here. */
	@Override
	public void rename(RenameCatalogRequestDTO renameCatalogRequestDTO) throws IOException {
		JobPersistenceDB store = store();
		// The file is moved before the catalog is renamed, so a failed move leaves the catalog as
		// it was.
		if (!renameCatalogRequestDTO.getIsTape()) {
			Files.move(datasetPath(renameCatalogRequestDTO.getOldName()), datasetPath(renameCatalogRequestDTO.getNewName()));
		}
		// Catalog names are kept upper case.
		store.renameDCB(renameCatalogRequestDTO.getOldName().toUpperCase(),
				renameCatalogRequestDTO.getNewName().toUpperCase(), renameCatalogRequestDTO.getIsTape());
	}

	/** Deletes the dataset's file and catalog entry; for a folder, its members or generations too. */
	@Override
	public void delete(DeleteCatalogRequestDTO deleteCatalogRequestDTO, HttpHeaders httpheaders,
			HttpServletRequest httpServletRequest) throws IOException {
		deleteDataset(store(), deleteCatalogRequestDTO.getDsName());
	}

	@Override
	public String getFilePathToCatalog(String name) throws IOException {
		return datasetPath(name).toString();
	}

	static JobPersistenceDB store() {
		JobPersistenceDB store = JobPersistenceDB.getInstance();
		if (store == null) {
			throw new IllegalArgumentException("You need to enable DB object storage.");
		}
		return store;
	}

	/**
	 * The file of a dataset in the folder "datalib"; a name whose last qualifier follows the name
	 * of a folder there (PDS.MEMBER, GDG.G0001V00) is that member or generation in the folder.
	 */
	static Path datasetPath(String dsn) {
		String datalib = EBPConfig.getPropertyString("datalib");
		int dot = dsn.lastIndexOf('.');
		// "A.LIB.MEM", with a folder A.LIB in datalib, maps to datalib/A.LIB/MEM. Without that
		// folder, or with no dot after the first character, it maps to datalib/A.LIB.MEM.
		if (dot > 0 && Files.isDirectory(SafePath.confined(datalib, dsn.substring(0, dot)))) {
			return SafePath.confined(datalib, dsn.substring(0, dot) + File.separator + dsn.substring(dot + 1));
		}
		return SafePath.confined(datalib, dsn);
	}

	static void deleteDataset(JobPersistenceDB store, String dsn) throws IOException {
		Path file = datasetPath(dsn);
		if (Files.isDirectory(file)) {
			// For a folder, the catalog is called with false before its files go; the call with
			// true runs for files and folders alike.
			store.deleteDCB(dsn.toUpperCase(), false);
			try (Stream<Path> tree = Files.walk(file)) {
				// In reverse order a folder's contents come before the folder, so each delete
				// meets an empty folder.
				for (Path p : (Iterable<Path>) tree.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(p);
				}
			}
		} else {
			// A missing file is no error, so a catalog entry without a file can still be removed.
			Files.deleteIfExists(file);
		}
		store.deleteDCB(dsn.toUpperCase(), true);
	}
}
