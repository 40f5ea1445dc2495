/*
 * Turns console log requests into day-range queries on the job persistence store and maps the
 * messages that come back to ConsoleLogDTO, with the time formatted as text. Every query passes
 * the day after the last wanted day as its upper bound, and searchLogs and getNumberOfRecords pass
 * the same filters, so the count matches the rows a search pages through. When the store is off,
 * every call fails with IllegalArgumentException.
 */
package com.welbenex.api.impl;

import com.welbenex.api.dto.files.ConsoleLogDTO;
import com.welbenex.api.dto.files.SearchLogsRequestDTO;
import com.welbenex.api.services.ConsoleService;
import com.welbenex.persistence.JobPersistenceDB;
import com.welbenex.persistence.dto.ConsoleMessageDTO;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the console log messages kept in the job persistence store, newest first. A search
 * covers whole days: its end date is included.
 */
public class ConsoleServiceImpl implements ConsoleService {

	/** Today's messages. */
	@Override
	public List<ConsoleLogDTO> getLogs() throws IOException {
		// With day D as today, the range passed is D to D+1, the same bound rule the searches use.
		LocalDate today = LocalDate.now();
		return toDtoList(store().getConsoleMessagesBetweenDates(today, today.plusDays(1)));
	}

	@Override
	public List<ConsoleLogDTO> searchLogs(SearchLogsRequestDTO searchLogsRequestDTO) throws IOException {
		// LocalDate.parse accepts only ISO yyyy-MM-dd and throws DateTimeParseException otherwise,
		// or NullPointerException on a null date; start and size are passed to the store
		// unchanged.
		return toDtoList(store().searchConsoleMessages(LocalDate.parse(searchLogsRequestDTO.getStartDate()),
				LocalDate.parse(searchLogsRequestDTO.getEndDate()).plusDays(1), searchLogsRequestDTO.getMessage(),
				searchLogsRequestDTO.getNodeId(), searchLogsRequestDTO.getStart(), searchLogsRequestDTO.getSize()));
	}

	@Override
	public Long getNumberOfRecords(SearchLogsRequestDTO searchLogsRequestDTO) throws IOException {
		// Uses the same dates, text and node filters as searchLogs but no page, so it gives the
		// total a pager needs.
		return store().countConsoleMessages(LocalDate.parse(searchLogsRequestDTO.getStartDate()),
				LocalDate.parse(searchLogsRequestDTO.getEndDate()).plusDays(1), searchLogsRequestDTO.getMessage(),
				searchLogsRequestDTO.getNodeId());
	}

	/**
	 * getInstance returning null means DB object storage is off, so no console query can run.
	 */
	private static JobPersistenceDB store() {
		JobPersistenceDB store = JobPersistenceDB.getInstance();
		if (store == null) {
			throw new IllegalArgumentException("You need to enable DB object storage.");
		}
		return store;
	}

	private List<ConsoleLogDTO> toDtoList(List<ConsoleMessageDTO> messages) {
		// Built anew on each call because SimpleDateFormat holds mutable state and can't be shared
		// between threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<ConsoleLogDTO> dtoList = new ArrayList<>();
		for (ConsoleMessageDTO message : messages) {
			ConsoleLogDTO dto = new ConsoleLogDTO();
			dto.setId(message.id);
			dto.setMessage(message.message);
			dto.setNodeId(message.nodeId);
			dto.setCreatedAt(dateFormat.format(message.createdAt));
			dtoList.add(dto);
		}
		return dtoList;
	}
}
