/*
 * Handles one HTTP request carrying an MMS PDU: it checks the content type and length, reads the
 * body, decodes it into an MMSMessage, copies the request headers onto it and hands it to the
 * MessageProcessor. In filtering mode the message the processor returns is encoded back into the
 * response and the processor is told the outcome through onEvent. In other modes the reply is an
 * empty 204. Bad requests map to 4xx statuses, and unexpected exceptions are wrapped in
 * HTTPServerException.
 */
package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPRequestMessage;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPResponseMessage;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPServerException;
import com.nokia.mobile.services.driver.common.httpsrv.HTTPService;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * HTTP service receiving MMS messages over EAIF and, in filtering mode,
 * answering with the filtered message.
 */
public class EAIFService implements HTTPService {

    /**
     * May be null, in which case service decodes the message but sets no status itself.
     */
    private MessageProcessor m_MsgProcessor = null;

    /**
     * Compared with "filtering" in service; any other value, null included, takes the 204 path.
     */
    private String m_mode = null;

    /**
     * Prefixed to each request header name before it is added to the decoded message, so "Host"
     * becomes "X-HTTPHEADER-Host".
     */
    private static final String HTTP_H_PREFIX = "X-HTTPHEADER-";

    /** logger */
    private static Logger m_logger = null;

    /**
     * @param aMsgProcessor
     *                     processor of received messages
     * @param aMode
     *                     operation mode
     */
    public EAIFService(MessageProcessor aMsgProcessor,
            String aMode) {
        m_MsgProcessor = aMsgProcessor;
        m_mode = aMode;

        if (DebugFlags.isLogEnabled) {
            m_logger = Logger.getLogger(this.getClass().getName());
        }
    }

    public void service(HTTPRequestMessage request, HTTPResponseMessage response)
            throws HTTPServerException {
        try {
            String contentType = request.getContentType();
            // Only the MMS PDU media type is accepted, compared case-insensitively; any other
            // type, or a missing one, gets 400.
            if (!"application/vnd.wap.mms-message".equalsIgnoreCase(contentType)) {
                response.setStatusCode(400);
                return;
            }
            int contentLength = request.getContentLength();
            // A length of -1 is treated as no declared length and answered with 411, since the
            // body is read by count.
            if (contentLength == -1) {
                response.setStatusCode(411);
                return;
            }
            if (contentLength < 0) {
                response.setStatusCode(400);
                return;
            }
            InputStream in = request.getInputStream();
            byte[] chunk = new byte[8192];
            // Initial capacity is at most one chunk, so a large declared length is not allocated
            // up front: 100 starts at 100, 20000 starts at 8192.
            ByteArrayOutputStream bodyBuffer = new ByteArrayOutputStream(
                    Math.min(contentLength, chunk.length));

            int offset = 0;
            // Reads at most contentLength bytes: for 20000 the reads ask for 8192, 8192 and 3616.
            // A read may return fewer bytes, so offset tracks what has actually arrived.
            while (offset < contentLength) {
                int count = in.read(chunk, 0,
                        Math.min(chunk.length, contentLength - offset));
                // An early end of stream stops the loop, and the shorter body goes to the decoder
                // as it is.
                if (count == -1) {
                    break;
                }
                bodyBuffer.write(chunk, 0, count);
                offset += count;
            }
            byte[] wspContent = bodyBuffer.toByteArray();
            MMSMessage result = new MMSMessageImpl();

            MMSPDUDecoder mmDecoder = new MMSPDUDecoder();
            mmDecoder.setMessage(wspContent, result);
            try {
                mmDecoder.decodeMessage();
            } catch (Exception ex) {
                if (DebugFlags.isLogEnabled) {
                    m_logger.error("Error during decoding mms message.");
                }
                response.setStatusCode(400);
                return;
            }
            String hname = null;
            String hval = null;
            // Only the single value getHeader returns for each name is copied, under
            // HTTP_H_PREFIX.
            Enumeration enumhn = request.getHeaderNames();
            while (enumhn.hasMoreElements()) {
                hname = (String) enumhn.nextElement();
                hval = request.getHeader(hname);
                result.addHeader(HTTP_H_PREFIX + hname, hval);
            }
            if (m_MsgProcessor != null) {
                MMSMessage filteredMMSMsg = m_MsgProcessor
                        .processReceived(result);

                // Only in filtering mode does the processor's result go back to the sender; a null
                // result is answered with 500.
                if ("filtering".equals(getMode())) {
                    if (filteredMMSMsg == null)
                        response
                                .setStatusCode(500);
                    else {
                        try {
                            sendCombinedResponse(response, filteredMMSMsg);
                            // Event 1 follows a completed sendCombinedResponse and event 2 an
                            // encoding failure; a write IOException is handled inside
                            // sendCombinedResponse, so it still leads to event 1.
                            m_MsgProcessor
                                    .onEvent(1);
                        } catch (DriverException e) {
                            if (DebugFlags.isLogEnabled) {
                                m_logger.error(e.getMessage());
                            }
                            m_MsgProcessor
                                    .onEvent(2);
                        }
                    }
                } else {
                    // Non-filtering modes acknowledge with 204 and no body, whatever
                    // processReceived returned.
                    response.setStatusCode(204);

                }
            }
        } catch (Exception ex) {
            // Read errors and anything else thrown, including by the processor, become an
            // HTTPServerException that keeps the cause.
            throw new HTTPServerException("Exception during service execution",
                    ex);
        }

    }

    /**
     * Sets the operationMode attribute of the EAIFService object
     * 
     * @param aMode
     *                      The new operationMode value
     */
    public void setMode(String aMode) {
        // Only the first non-null mode sticks: a mode set by the constructor or by an earlier call
        // is never replaced.
        if (m_mode == null)
            m_mode = aMode;
    }

    /**
     * Gets the operationMode attribute of the EAIFService object
     * 
     * @return the operationMode value
     */
    public String getMode() {
        return m_mode;
    }

    /**
     * Encodes the filtered MMS message and writes it to the HTTP response
     * 
     * 
     * @exception DriverException;
     */
    private void sendCombinedResponse(HTTPResponseMessage aResponse,
            MMSMessage aMMSMsg) throws DriverException {
        String errMsg = null;

        MMSPDUEncoder encoder = new MMSPDUEncoder();
        encoder.setMessage(aMMSMsg);
        try {
            encoder.encodeMessage();
        } catch (DriverException e) {
            if (DebugFlags.isLogEnabled) {
                m_logger
                        .error("Error during encoding the filtered mms message for response.");
            }
            // The status is set to 500 before rethrowing, so service only has to log and report
            // the event.
            aResponse.setStatusCode(500);
            throw e;
        }
        byte[] buf = encoder.getMessage();

        // Status, type and exact encoded length are all set before any body byte is written.
        aResponse.setStatusCode(200);

        aResponse.setContentType("application/vnd.wap.mms-message");
        aResponse.setContentLength(buf.length);

        OutputStream out = null;
        try {
            out = aResponse.getOutputStream();
            out.write(buf);
        } catch (IOException e) {
            errMsg = "Error during getting OutputStream from HttpResponseMessage object or during writing to the OutputStream.";

            if (DebugFlags.isLogEnabled) {
                m_logger.error(errMsg);
            }
            // A write failure is logged and turns the status into 500 but is not rethrown.
            aResponse.setStatusCode(500);
        }

    }
}
