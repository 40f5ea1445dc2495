/*
 * Declares console-log access: an unfiltered list, a search driven by SearchLogsRequestDTO, and a
 * count for the same DTO type returned as a boxed Long.
 */
package com.welbenex.api.services;

import com.welbenex.api.dto.files.ConsoleLogDTO;
import com.welbenex.api.dto.files.SearchLogsRequestDTO;

import java.io.IOException;
import java.util.List;

public interface ConsoleService {
    List<ConsoleLogDTO> getLogs() throws IOException;
    List<ConsoleLogDTO> searchLogs(SearchLogsRequestDTO searchLogsRequestDTO) throws IOException;
    Long getNumberOfRecords(SearchLogsRequestDTO searchLogsRequestDTO) throws IOException;
}
