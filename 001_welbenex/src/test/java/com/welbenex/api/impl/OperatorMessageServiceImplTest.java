/*
 * Tests the operator message service. Request DTOs are read from JSON with the project's own
 * Jackson mapper, and results are read back through the same mapper, so the checks use the JSON
 * field names. One test posts two messages, replies to one and reads it back with its response and
 * response time. The other checks the rules: a reply needs a response and a known message id, and
 * without the DB object store the list is empty while posting and reading throw.
 */
package com.welbenex.api.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welbenex.api.JacksonObjectMapperProvider;
import com.welbenex.api.Services;
import com.welbenex.api.dto.files.PostOperatorMessageDTO;
import com.welbenex.api.dto.files.ReplyOperatorMessageDTO;
import com.welbenex.api.services.OperatorMessageService;
import com.welbenex.persistence.StoreSettings;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OperatorMessageServiceImplTest {

    /**
     * The mapper comes from the provider with a null type as the context.
     */
    private final ObjectMapper json = new JacksonObjectMapperProvider().getContext(null);
    private final OperatorMessageService service = Services.get(OperatorMessageService.class);

    private PostOperatorMessageDTO post(int jobId, String text) throws Exception {
        // The text goes into the JSON unescaped, so it must not contain quotes or backslashes.
        return json.readValue("{\"jobId\":" + jobId + ",\"messageContent\":\"" + text
                + "\",\"descriptorCode\":\"2\",\"routingCode\":\"1\",\"shouldReply\":true}", PostOperatorMessageDTO.class);
    }

    @Test
    void postListReplyAndReadBack() throws Exception {
        StoreSettings.write("dbobjectstore", "yes");
        // Messages stay in the store between tests, so the check counts from the size found at the
        // start.
        int before = service.listOperatorMessages().size();
        long first = service.postOperatorMessage(post(11, "MOUNT TAPE T1"));
        service.postOperatorMessage(post(12, "REPLY GO OR STOP"));
        assertEquals(before + 2, service.listOperatorMessages().size());

        ReplyOperatorMessageDTO reply = json.readValue(
                "{\"operatorMessageId\":" + first + ",\"operatorResponse\":\"DONE\"}", ReplyOperatorMessageDTO.class);
        // The reply returns the id of the message it answered.
        assertEquals(first, service.replyOperatorMessage(reply));
        // Converted to a tree so that the check sees the fields under the names the mapper writes.
        JsonNode read = json.valueToTree(service.getByOperatorMessageId((int) first));
        assertEquals("MOUNT TAPE T1", read.get("messageContent").asText());
        assertEquals("DONE", read.get("operatorResponse").asText());
        assertTrue(read.hasNonNull("responseTimestamp"));
    }

    @Test
    void rules() throws Exception {
        StoreSettings.write("dbobjectstore", "yes");
        // A reply without operatorResponse is rejected before any lookup of the message.
        ReplyOperatorMessageDTO noResponse = json.readValue("{\"operatorMessageId\":1}", ReplyOperatorMessageDTO.class);
        assertThrows(IllegalArgumentException.class, () -> service.replyOperatorMessage(noResponse));
        // The id 99999 is taken to be unknown, so the reply is rejected.
        ReplyOperatorMessageDTO unknown = json.readValue(
                "{\"operatorMessageId\":99999,\"operatorResponse\":\"X\"}", ReplyOperatorMessageDTO.class);
        assertThrows(IllegalArgumentException.class, () -> service.replyOperatorMessage(unknown));

        StoreSettings.write("dbobjectstore", "no");
        assertTrue(service.listOperatorMessages().isEmpty());
        assertThrows(IllegalArgumentException.class, () -> service.postOperatorMessage(post(13, "X")));
        assertThrows(IllegalArgumentException.class, () -> service.getByOperatorMessageId(1));
    }
}
