package com.welbenex.api.services;

import com.welbenex.api.dto.GDGDataDTO;

import java.util.List;

/**
 * An interface that defines a set of actions for persisting and reading a GDG.
 *
 * <p>Following actions are defined:
 * <ul>
 *   <li>Save the GDG root (dcb) persist the new GDG root (dcb) with limit size.
 *   <li>Get the GDG root (dcb).
 *   <li>Get the GDG generations.
 *   <li>Update the GDG root (dcb).
 *   <li>Delete the GDG root (dcb) and all its revisions.
 * </ul>
 *
 */
public interface GDGService {

    public List<GDGDataDTO> getRootGDGdcbData(String gdgName, int offset, int limit, String sortField, String sortOrder) throws Exception;

    public List<GDGDataDTO> getGenerationGDGdcbData(String rootName) throws Exception;

    /**
     * Reports its outcome as a boolean and declares no checked exception, unlike the read and
     * delete methods.
     */
    public boolean createGDGFile(String name, int generationLimit, int scratchAction, String owner);

    public void deleteRevision(String revisionName);

    /**
     * newLimitSize is a String here, while createGDGFile takes generationLimit as an int.
     */
    public void updateLimit(String rootName, String newLimitSize);

    public void deleteGDG(String name) throws Exception;

    public int countRootGDGdcbData(String gdgName) throws Exception;

}
