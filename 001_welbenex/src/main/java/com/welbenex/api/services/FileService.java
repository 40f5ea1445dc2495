/*
 * Declares the file operations of the API: listing a directory, copy, delete, save, download,
 * record-level edits, actions, and backup and clipboard maintenance. Most methods take the JAX-RS
 * HttpHeaders together with the servlet request, the pair APIUtils.getAuthorizedUser reads a user
 * from. getFiles, deleteBackupFiles and both cleanups take neither. Every method may throw
 * IOException.
 */
package com.welbenex.api.services;

import com.welbenex.api.dto.files.ApplyFileActionDTO;
import com.welbenex.api.dto.files.ApplyFileActionResponseDTO;
import com.welbenex.api.dto.files.DeleteBackupFilesDTO;
import com.welbenex.api.dto.files.DownloadFileRequestDTO;
import com.welbenex.api.dto.files.DownloadFileResponseDTO;
import com.welbenex.api.dto.files.GetFilesResponseDTO;
import com.welbenex.api.dto.files.RestoreBackupFileDTO;
import com.welbenex.api.dto.files.SaveFileDTO;
import com.welbenex.api.dto.files.SaveFileRecordsDTO;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.HttpHeaders;

import java.io.File;
import java.io.IOException;

public interface FileService {

  GetFilesResponseDTO getFiles(String dir) throws IOException;

  /**
   * overwrite is a boxed Boolean, so null can reach an implementation and needs its own handling.
   */
  void copy(String source, String destination, Boolean overwrite, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException;

  void delete(String path, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException;

  Long getNumberOfRecords(DownloadFileRequestDTO downloadFileRequestDTO, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException;

  /**
   * This path-based form returns a File, unlike download, which takes a DownloadFileRequestDTO
   * (the same type getNumberOfRecords takes) and returns a response DTO.
   */
  File downloadFile(String path, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException;

  void save(SaveFileDTO saveFileDTO, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException;

  ApplyFileActionResponseDTO saveFileRecords(SaveFileRecordsDTO saveFileRecordsDTO, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException;

  DownloadFileResponseDTO download(DownloadFileRequestDTO downloadFileRequestDTO, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException;

  ApplyFileActionResponseDTO applyAction(ApplyFileActionDTO applyFileActionDTO, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException;

  void restoreBackupFile(RestoreBackupFileDTO restoreBackupFileDTO, HttpHeaders httpheaders, HttpServletRequest httpServletRequest) throws IOException;

  void deleteBackupFiles(DeleteBackupFilesDTO deleteBackupFilesDTO) throws IOException;

  /**
   * Both cleanups take a primitive long maxAge and no request context, so they can run outside an
   * HTTP request.
   */
  void cleanupOldClipboards(long maxAge) throws IOException;

  void cleanupOldBackupFiles(long maxAge) throws IOException;

}
