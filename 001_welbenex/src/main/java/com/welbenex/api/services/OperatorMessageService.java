/*
 * Declares operator-message access: lookup by boxed Integer id, listing, posting and replying, all
 * declaring SQLException.
 */
package com.welbenex.api.services;

import com.welbenex.api.dto.files.OperatorMessageResponseDTO;
import com.welbenex.api.dto.files.PostOperatorMessageDTO;
import com.welbenex.api.dto.files.ReplyOperatorMessageDTO;

import java.sql.SQLException;
import java.util.List;

  public interface OperatorMessageService {

    OperatorMessageResponseDTO getByOperatorMessageId(Integer operatorMessageId) throws SQLException;
    List<OperatorMessageResponseDTO> listOperatorMessages() throws SQLException;
    /**
     * Posting and replying each return a primitive long rather than a DTO.
     */
    long postOperatorMessage(PostOperatorMessageDTO postOperatorMessageDTO) throws SQLException;
    long replyOperatorMessage(ReplyOperatorMessageDTO replyOperatorMessageDTO) throws SQLException;
  }
