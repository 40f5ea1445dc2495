/*
 * Declares the catalog operations: a filtered listing that returns one response DTO, allocate,
 * addMember and rename driven by request DTOs, a delete, and a lookup from a name to a path
 * string; every method may throw IOException.
 */
package com.welbenex.api.services;

import com.welbenex.api.dto.catalogs.AddPDSMemberRequestDTO;
import com.welbenex.api.dto.catalogs.AllocateRequestDTO;
import com.welbenex.api.dto.catalogs.CatalogListFilterDTO;
import com.welbenex.api.dto.catalogs.DeleteCatalogRequestDTO;
import com.welbenex.api.dto.catalogs.GetCatalogsResponseDTO;
import com.welbenex.api.dto.catalogs.RenameCatalogRequestDTO;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;

import java.io.IOException;

public interface CatalogService {
    GetCatalogsResponseDTO getCatalogs(CatalogListFilterDTO catalogListFilterDTO) throws IOException;
    void allocate(AllocateRequestDTO allocateCatalogRequestDTO) throws IOException;
    void addMember(AddPDSMemberRequestDTO addPDSMemberRequestDTO) throws IOException;
    void rename(RenameCatalogRequestDTO renameCatalogRequestDTO) throws IOException;
    /**
     * Only delete also receives the JAX-RS headers and the servlet request, the two inputs that
     * APIUtils.getAuthorizedUser accepts.
     */
    void delete(DeleteCatalogRequestDTO deleteCatalogRequestDTO, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException;
    String getFilePathToCatalog(String name) throws IOException;
}
