/*
 * Reads, lists, stores and answers operator messages held in the database object store, converting
 * between persistence records and API DTOs. Get, post and reply throw IllegalArgumentException
 * when the DB object store flag is off. Each call creates its own JobPersistenceServiceImpl. A
 * reply loads the stored message, builds a copy that carries the response text, a response time of
 * now and the loaded generated id, and hands that copy to the update call.
 */
package com.welbenex.api.impl;

import com.welbenex.api.dto.files.OperatorMessageResponseDTO;
import com.welbenex.api.dto.files.PostOperatorMessageDTO;
import com.welbenex.api.dto.files.ReplyOperatorMessageDTO;
import com.welbenex.api.services.OperatorMessageService;
import com.welbenex.ebp.EBPConfig;
import com.welbenex.persistence.JobPersistenceService;
import com.welbenex.persistence.JobPersistenceServiceImpl;
import com.welbenex.persistence.dto.OperatorMessageDTO;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OperatorMessageServiceImpl implements OperatorMessageService {
	@Override
	public OperatorMessageResponseDTO getByOperatorMessageId(Integer operatorMessageId) throws SQLException {
		if (EBPConfig.isDBObjectStoreEnabled()) {
			JobPersistenceService persistenceService = new JobPersistenceServiceImpl();

			OperatorMessageDTO operatorMessage = persistenceService.getOperatorMessage(operatorMessageId);
			// If the lookup yields null, null is returned, because toDto passes null through.
			return toDto(operatorMessage);
		} else {
			throw new IllegalArgumentException("You need to enable DB object storage.");
		}
	}

	@Override
	public List<OperatorMessageResponseDTO> listOperatorMessages() throws SQLException {
		// The list starts empty, so with the object store off this method returns an empty list
		// instead of throwing.
		List<OperatorMessageDTO> operatorMessages = new ArrayList<>();
		if (EBPConfig.isDBObjectStoreEnabled()) {
			JobPersistenceService persistenceService = new JobPersistenceServiceImpl();
			operatorMessages = persistenceService.getAllOperatorMessages();
		}

		return toDtoList(operatorMessages);
	}

	@Override
	public long postOperatorMessage(PostOperatorMessageDTO postOperatorMessage) throws SQLException {

		if (EBPConfig.isDBObjectStoreEnabled()) {
			JobPersistenceService persistenceService = new JobPersistenceServiceImpl();

			// The new record has no response and no response timestamp, and its message timestamp
			// is the current time; a returned id of 0 is taken as a failed save.
			long generatedId = persistenceService.storeOperatorMessage(toDto(postOperatorMessage));
			if (generatedId == 0L) {
				throw new IllegalArgumentException("Operator message could not be saved.");
			}
			return generatedId;
		} else {
			throw new IllegalArgumentException("You need to enable DB object storage.");
		}
	}

	@Override
	public long replyOperatorMessage(ReplyOperatorMessageDTO replyOperatorMessage) throws SQLException {
		if (EBPConfig.isDBObjectStoreEnabled()) {
			// Only null is rejected here, so an empty response string still counts as a reply.
			if (replyOperatorMessage.getOperatorMessageId() != null
					&& replyOperatorMessage.getOperatorResponse() != null) {
				JobPersistenceService persistenceService = new JobPersistenceServiceImpl();

				OperatorMessageDTO operatorMessage = persistenceService
						.getOperatorMessage(replyOperatorMessage.getOperatorMessageId());
				// A message that cannot be found throws instead of creating a new record.
				if (operatorMessage != null) {
					persistenceService.updateOperatorMessage(
							toDto(operatorMessage, replyOperatorMessage.getOperatorResponse()));
					// The value returned is the generated id of the loaded record.
					return operatorMessage.getGeneratedID();
				} else {
					throw new IllegalArgumentException("Operator message could not be found with give id "
							+ replyOperatorMessage.getOperatorMessageId() + ".");
				}
			} else {
				throw new IllegalArgumentException("Operator message id or operator response is missing.");
			}
		} else {
			throw new IllegalArgumentException("You need to enable DB object storage.");
		}
	}

	private List<OperatorMessageResponseDTO> toDtoList(List<OperatorMessageDTO> operatorMessages) {
		List<OperatorMessageResponseDTO> dtoList = new ArrayList<>();
		for (OperatorMessageDTO operatorMessageDTO : operatorMessages) {
			OperatorMessageResponseDTO dto = toDto(operatorMessageDTO);
			dtoList.add(dto);
		}
		return dtoList;
	}

	private OperatorMessageResponseDTO toDto(OperatorMessageDTO operatorMessageDTO) {
		if (operatorMessageDTO == null)
			return null;
		OperatorMessageResponseDTO dto = new OperatorMessageResponseDTO();
		dto.setOperatorMessageId(operatorMessageDTO.getGeneratedID());
		dto.setJobId(operatorMessageDTO.getJobId());
		dto.setMessageContent(operatorMessageDTO.getMessageContent());
		dto.setOperatorResponse(operatorMessageDTO.getOperatorResponse());

		// Dates come out day first (day-month-year), unlike the year-first pattern in
		// NodeServiceImpl; null timestamps stay null.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		dto.setMessageTimestamp(operatorMessageDTO.getMessageTimestamp() == null ? null
				: dateFormat.format(operatorMessageDTO.getMessageTimestamp()));
		dto.setResponseTimestamp(operatorMessageDTO.getResponseTimestamp() == null ? null
				: dateFormat.format(operatorMessageDTO.getResponseTimestamp()));
		dto.setDescriptorCode(operatorMessageDTO.getDescriptorCode());
		dto.setRoutingCode(operatorMessageDTO.getRoutingCode());
		dto.setShouldReply(operatorMessageDTO.getShouldReply());
		return dto;
	}

	private OperatorMessageDTO toDto(PostOperatorMessageDTO postOperatorMessage) {

		if (postOperatorMessage == null)
			return null;
		// The two nulls are the operator response and the response timestamp, since a newly posted
		// message has not been answered yet.
		return new OperatorMessageDTO(postOperatorMessage.getJobId(),
				postOperatorMessage.getMessageContent(), null, new Date(), null,
				postOperatorMessage.getDescriptorCode(), postOperatorMessage.getRoutingCode(),
				postOperatorMessage.getShouldReply());
	}

	private OperatorMessageDTO toDto(OperatorMessageDTO operatorMessage, String operatorResponse) {
		if (operatorMessage == null)
			return null;
		// All fields are copied from the loaded message except the response and the response
		// timestamp, which become the reply text and the current time; the original message
		// timestamp is kept.
		OperatorMessageDTO dto = new OperatorMessageDTO(operatorMessage.getJobId(),
				operatorMessage.getMessageContent(), operatorResponse, operatorMessage.getMessageTimestamp(),
				new Date(), operatorMessage.getDescriptorCode(), operatorMessage.getRoutingCode(),
				operatorMessage.getShouldReply());
		// The constructor takes no id, so the id is set afterwards to give the updated record the
		// same id as the loaded one.
		dto.generatedID = operatorMessage.getGeneratedID();

		return dto;
	}

}
