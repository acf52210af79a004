/*
 * Runs a UCP client over a TCP connection. connect opens the socket using the configured host and
 * port. A separate thread executing run reads bytes, assembles each STX-to-ETX frame and parses
 * it. sendMessage writes a request and waits for the next response frame. Incoming operations are
 * queued for getRecvSms and answered at once by the reader thread, while incoming responses go to
 * a second queue that wakes the waiting sender. The two threads share the volatile shutdown and
 * I/O error flags; the error flag starts set, so run blocks until connect clears it and notifies,
 * and configure must come before connect.
 */
package com.nokia.mobile.services.driver.sms.ucp;

import com.nokia.mobile.services.api.sms.MessageReceivedEvent;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.sms.common.ConfigurationUtil;
import com.nokia.mobile.services.driver.sms.common.DriverEventHandler;
import com.nokia.mobile.services.driver.sms.common.PDUParseException;
import com.nokia.mobile.services.driver.sms.common.PDUReaderWriter;
import com.nokia.mobile.services.driver.sms.common.net.Connection;
import com.nokia.mobile.services.driver.sms.common.net.TCPIPConnection;
import com.nokia.mobile.services.driver.sms.ucp.data.UCPPDUFactory;
import com.nokia.mobile.services.driver.sms.ucp.data.UcpPdu;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

public class UCPPDUReaderWriter extends PDUReaderWriter implements Runnable,
        UCPEngineConstants { // NOPMD

    private static Logger m_logger =
            Logger.getLogger(UCPPDUReaderWriter.class);

    /**
     * Milliseconds readRespMessage waits for a response; configure reads it from "ResponseTimeout"
     * with a default of 3000.
     */
    private long m_ResponseTimeOut;

    private static int DEFAULT_SO_TIMEOUT = 1000; // msecs
    /**
     * Applied only when connect builds a new connection, so setReadTimeout takes effect at the
     * next connect.
     */
    private int m_socketTimeout = DEFAULT_SO_TIMEOUT;

    /**
     * Read by the reader loop on every pass; once true, run leaves its loop and the thread ends.
     */
    private volatile boolean m_shutdownFlag = false;

    /**
     * Starts true so the reader thread blocks until connect succeeds; set again by failed reads or
     * writes, and while set sendMessage writes nothing and returns null.
     */
    volatile boolean m_ioErrorFlag = true;

    private Connection m_connection = null;

    /**
     * Operations received from the SMSC, appended by run and removed oldest first by getRecvSms.
     */
    private Vector m_recvSmsMsg = new Vector();

    /**
     * Response frames received from the SMSC; emptied at the start of each sendMessage and
     * consumed by readRespMessage.
     */
    private Vector m_recvResp = new Vector();

    private Configuration m_conf;

    /**
     * run waits on this monitor while the I/O error flag is set; connect and shutDownRequest
     * notify it.
     */
    private Object m_objFlagLock = new Object();

    /**
     * Guards the wait for a response so that run's notify, given under the same monitor after
     * queueing, reaches the sender.
     */
    private Object m_objRespFrameLock = new Object();

    /**
     * Serializes sendMessage so at most one caller is waiting for a response at a time.
     */
    private Object m_objReqSeqLock = new Object();

    /**
     * configure sets 1; connect opens a socket only for that value.
     */
    private int m_ReaderWriterMode; // ReaderWriter mode

    private UCPPDUEngine m_pduEngine;

    public UCPPDUReaderWriter(DriverEventHandler aDriverEventHandler) {
        super(aDriverEventHandler);
    }

    public UCPPDUReaderWriter(UCPPDUEngine aPDUEngine, boolean aEnableNack, DriverEventHandler  aDriverEventHandler) {
        super(aDriverEventHandler);
        m_pduEngine = aPDUEngine;
    }

    /**
     * Must run before connect, which reads smsc.host, smsc.port and the optional localPort from
     * this configuration.
     */
    public void configure(Configuration aConf) {
        m_conf = aConf;
        m_ReaderWriterMode = 1; // client mode
        m_ResponseTimeOut = ConfigurationUtil.getLong(aConf, "ResponseTimeout", 3000L);
    }

    /**
     * True only when a connection exists, no shutdown was requested and no I/O error is flagged.
     */
    public boolean isAlive() {
        m_logger.debug("connection:" + m_connection);
        if (m_connection != null) {
            m_logger.debug("shutdownFlag:" + m_shutdownFlag);
            if (!m_shutdownFlag) {
                m_logger.debug("ioErrorFlag:" + m_ioErrorFlag);
                if (!m_ioErrorFlag) return true;
            }
        }
        return false;
    }

    /**
     * Clearing the shutdown flag lets run loop again after an earlier close. If open throws, the
     * error flag and the reader thread's wait are left as they were.
     */
    public synchronized void connect() throws IOException {
        m_shutdownFlag = false;
        TCPIPConnection tcpConnection = null;

        switch (m_ReaderWriterMode) {
        case 1: // client mode

            // Replacing the connection is what scan guards against: a read failing on the old
            // connection is not charged to the new one.
            if (m_connection != null && m_connection.isOpen()) {
                m_connection.close();
                m_connection = null;
            }

            String host = m_conf.getProperty("smsc.host", true);
            int port = m_conf.getAsInteger("smsc.port", true);

            if (m_logger.isDebugEnabled()) {
                m_logger.debug("connecting to host " + host + " port: " + port);
            }

            // Without localPort the socket binds any local port; with it, the given local port is
            // used.
            Integer l_localPort = m_conf.getAsInteger("localPort");
            if (null == l_localPort) {
                tcpConnection = new TCPIPConnection(host, port);
            } else {
                tcpConnection = new TCPIPConnection(host, port, l_localPort.intValue());
            }

            // The read timeout makes receive return regularly, so run can re-check the shutdown
            // flag.
            tcpConnection.setSocketTimeout(m_socketTimeout);
            m_connection = tcpConnection;

            /* Open the connection to the SMSC. */
            m_connection.open();

            if (m_logger.isDebugEnabled()) {
                m_logger.debug("connection " + m_connection);
            }

            break;
        }

        // Cleared only after open succeeded; the notify wakes run if it is blocked waiting on the
        // error flag.
        m_ioErrorFlag = false;
        m_logger.debug("Socket connected");
        synchronized (m_objFlagLock) {
            m_objFlagLock.notify();
        }
    }

    /*
     * Closes the network connection.
     */
    public void close() {
        m_logger.debug("Socket connection close begin");
        try {
            // Setting the shutdown flag ends the reader loop instead of leaving it waiting on the
            // error flag; isAlive still reports false because of that flag.
            m_ioErrorFlag = false;
            m_shutdownFlag = true;
            if (m_connection != null) {
                synchronized (m_connection) {
                    if (m_connection.isOpen()) m_connection.close();
                }
            }
        } catch (IOException ioe) {
            m_logger.debug("socket close error:", ioe);
        }
        m_logger.debug("Socket connection closed.");
    }

    public UcpPdu sendMessage(UcpPdu req) {

        // serialize client access
        synchronized (m_objReqSeqLock) {
            UcpPdu responsePDU;

            // Drops any response left from an earlier request whose wait timed out, so it is not
            // returned for this one.
            m_recvResp.removeAllElements();
            responsePDU = null;

            if (!m_ioErrorFlag) {

                // write Message to connection
                writeMessage(req);

                // If writeMessage failed it has set the error flag, so readRespMessage skips the
                // wait and returns null at once.
                responsePDU = readRespMessage();
            }
            return responsePDU;
        }
    }

    /**
     * Waits at most m_ResponseTimeOut ms, or until run notifies, and then takes the first queued
     * response; with the default 3000 and no reply it returns null after about three seconds.
     */
    private UcpPdu readRespMessage() {
        Object tmpobj;

        synchronized (this.m_objRespFrameLock) {
            try {
                // Checking emptiness inside the monitor means a response queued before the wait is
                // not missed, since run must hold the same monitor to notify.
                if ((m_recvResp.isEmpty()) && (!m_ioErrorFlag)) {
                    this.m_objRespFrameLock.wait(m_ResponseTimeOut);
                }
            } catch (Exception e) {
                m_logger.error("RespFrameLock wait error:", e);
            }
        }

        if (m_logger.isDebugEnabled()) {
            m_logger.debug(m_recvResp);
        }

        // Empty here means a timeout, an I/O error or an interrupted wait.
        if (m_recvResp.isEmpty()) {
            return null;
        }

        tmpobj = m_recvResp.firstElement();
        m_recvResp.removeElement(tmpobj);
        return (UcpPdu) tmpobj;
    }

    public void setReadTimeout(int aTimeout) {
        m_socketTimeout = aTimeout;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @SuppressWarnings("ucd")
    public void run() { // NOPMD

        // i is the next write index in pduBuffer; it, beginPDU and donePDU survive across chunks,
        // so a frame split over several reads is rebuilt.
        int i = 0;
        // Never changes: every frame is copied into pduBuffer starting at index 0, where its STX
        // lands.
        int stx = 0;
        int etx = 0;
        boolean donePDU = false;
        boolean beginPDU = false;

        // kept across reads so that a PDU split over several reads is assembled
        final byte[] pduBuffer = new byte[1000];

        while (!m_shutdownFlag) {

            // Blocks while an I/O error is flagged, until connect or shutDownRequest notifies; the
            // shutdown check avoids waiting when stopping.
            synchronized (m_objFlagLock) {
                if (m_ioErrorFlag && !m_shutdownFlag) {
                    try {
                        m_logger.debug("Waiting on IoErrorLock");
                        m_objFlagLock.wait();
                        m_logger.debug("After wait on IoErrorLock");
                    } catch (InterruptedException ie) {
                        m_logger.error("IoErrorLock wait error : ", ie);
                    }
                }
            }

            byte[] buffer = scan();

            // null means a read timeout or a failure, so the loop goes back to re-check both
            // flags.
            if (buffer == null) {
                continue;
            }

            for (int bi = 0; bi < buffer.length; bi++) {
                int c = buffer[bi];

                // Example: bytes 'A', STX, 'x', ETX: 'A' is dropped, STX is stored at 0, 'x' at 1,
                // ETX sets etx to 2 and is stored there, then bytes 0 to 2 are parsed.
                switch (c) {
                // An STX inside a frame that has already begun does not restart it; it is stored
                // like any other byte.
                case 2: // STX
                    beginPDU = true;
                    break;
                case 3: // ETX
                    if (beginPDU) {
                        donePDU = true;
                        etx = i;
                    }
                    break;
                default:
                    // do nothing for all other chars
                }
                if (beginPDU == true) {
                    // At 1000 stored bytes the partial frame is wiped; if the current byte is STX
                    // it starts a new frame at index 0, otherwise bytes are dropped until the next
                    // STX.
                    if (i >= pduBuffer.length) {
                        if (m_logger.isInfoEnabled()) {
                            m_logger.info("PDU exceeds " + pduBuffer.length
                                          + " bytes - discarding partial PDU");
                        }
                        Arrays.fill(pduBuffer, (byte) 0);
                        i = 0;
                        donePDU = false;
                        beginPDU = (c == 2);
                    }
                    if (beginPDU) {
                        pduBuffer[i++] = (byte) c;
                    }
                } else {
                    if (m_logger.isDebugEnabled()) {
                        m_logger.debug("dropping byte [" + i + "]: " + c);
                    }
                }

                // Any byte read, even a dropped one, shows the connection works and clears the
                // error flag.
                m_ioErrorFlag = false;

                if (beginPDU && donePDU) {
                    try {
                        // parseMessage gets the STX and ETX positions, so zeroed bytes past ETX do
                        // not take part.
                        UcpPdu received = UcpPdu.parseMessage(pduBuffer, stx, etx);

                        if (received.isSupported()) {
                            if (received.isOperation()) {
                                m_recvSmsMsg.addElement(received);
                                if (m_logger.isLogEnabled()) {
                                    m_logger.debug("Received PDU "
                                            + received.getFinalRepresentation().trim());
                                }

                                // Operation type 52 also raises a MessageReceivedEvent with status
                                // 0 for the driver's listeners.
                                if (received.getOperationTypeId() == 52) {
                                    MessageReceivedEvent mre = new MessageReceivedEvent();
                                    mre.setStatus(0);
                                    m_driverEventHandler.notifyListeners(mre);
                                } else if (received.getOperationTypeId() == 53) {
                                }

                                /* Send response PDU, if necessary */
                                UcpPdu responsePDU = UCPPDUFactory.getResponse(received);

                                if (m_logger.isDebugEnabled()) {
                                    m_logger.debug("rw Response PDU " + responsePDU);
                                }
                                // Written from the reader thread; writeMessage is synchronized on
                                // this object, so it cannot interleave with a write made by
                                // sendMessage.
                                writeMessage(responsePDU);
                                // the waiting receive wakes once the SMSC has its answer
                                m_pduEngine.newMsgReceived();

                            } else {
                                // Insert received response in response vector
                                m_recvResp.addElement(received);

                                // notify  to all waiting
                                synchronized (m_objRespFrameLock) {
                                    if (m_logger.isDebugEnabled()) {
                                        m_logger.debug("Received Response PDU " + received.getFinalRepresentation());
                                    }
                                    // One notify suffices because m_objReqSeqLock allows only one
                                    // sender to be waiting.
                                    m_objRespFrameLock.notify();
                                }
                            }
                        } else {
                            /*
                            * Not supported, reply with oper not supported messages
                            */
                            if (m_logger.isInfoEnabled()) {
                                m_logger.info("Return negative response PDU - operation "
                                              + received.getOperationTypeId()
                                              + " is not supported");
                            }
                            // Same factory call as for supported operations, but the PDU is
                            // neither queued nor reported to listeners.
                            UcpPdu response = UCPPDUFactory.getResponse(received);
                            writeMessage(response);
                        }
                    } catch (PDUParseException pe) {
                        // A frame that fails to parse is logged and dropped; the finally block
                        // still resets the state for the next frame.
                        m_logger.error("ParseException on receive", pe);
                    } catch (Exception ex) {
                        m_logger.error("exception", ex);
                    } finally {
                        // Resets the frame state whatever the outcome; any bytes left in the
                        // current chunk are then handled as a fresh start.
                        Arrays.fill(pduBuffer, (byte) 0);
                        donePDU = false;
                        beginPDU = false;
                        i = 0;
                    }
                }

            }
        }
        m_logger.debug("UCPPDUReaderWriter thread FINISHED");
    }

    /*
     * Write the PDU to the server
     */
    private synchronized void writeMessage(UcpPdu mesg) {
        // Synchronized on this object, like connect and getRecvSms. A failed send sets the error
        // flag, so sendMessage returns null until connect or incoming bytes clear it.
        try {
            String pduString = mesg.getFinalRepresentation();
            if (m_logger.isDebugEnabled())
                m_logger.debug("PDU is going to be send to SMSC: "
                        + pduString);
            // String.getBytes uses the platform default charset.
            m_connection.send(pduString.getBytes());
            if (m_logger.isDebugEnabled())
                m_logger.debug("PDU has been sent to SMSC: "
                        + pduString);
        } catch (IOException ioe) {
            m_logger.error("WriteMessage error", ioe);
            m_ioErrorFlag = true;
        }
    }

  /**
   * Checked without a lock, so a later getRecvSms can still return null if another caller took the
   * last operation.
   */
  boolean isRecvSms() {
    return (!m_recvSmsMsg.isEmpty());
  }

  /**
   * Returns the oldest received operation, or null when none is queued. Synchronized, so two
   * receivers cannot both take the last one.
   */
  public synchronized UcpPdu getRecvSms() {
      if (m_recvSmsMsg.isEmpty()) {
          return null;
      }

      Object tmpobj;
      tmpobj = m_recvSmsMsg.firstElement();
      m_recvSmsMsg.removeElement(tmpobj);
      return (UcpPdu) tmpobj;
  }

  /**
   * Request the driver service to shutdown.
   */
  public void shutDownRequest() {
    m_logger.debug("Shutdown request begin");
    synchronized (m_objFlagLock) {
      m_logger.debug("shutDownRequest: synchronized(m_objFlagLock)");
      // Set under the same monitor that run uses to check the flag before waiting, so run either
      // sees it or is already waiting when the notify below comes.
      m_shutdownFlag = true;
    }
    // close also clears the error flag and closes the socket.
    close();
    synchronized (m_objFlagLock) {
      // Wakes a reader thread blocked on the error flag so it sees the shutdown flag and exits.
      m_objFlagLock.notify();
    }
    m_logger.debug("Shutdown request end");
  }

  /**
   * Reads the next chunk of bytes from the connection. Sets the I/O error
   * flag if the connection has been closed or a read error occurred.
   *
   * @return bytes read from the connection, or null if nothing was read.
   */
  private byte[] scan() {

      byte[] buffer = null;
      // A local copy keeps the connection that was read and the one checked below the same, even
      // if connect replaces m_connection meanwhile.
      Connection conn = m_connection;
      try {
          if (!m_shutdownFlag) {
              buffer = conn.receive();
          }

          // null on a still-open connection is just a read timeout, not an error.
          // A connection already replaced by connect() does not set the flag.
          if (buffer == null && !conn.isOpen() && conn == m_connection) {
              m_ioErrorFlag = true;
              m_logger.debug("End of INPUT STREAM reached...");
          }
      } catch (IOException ioe) {
          if (conn == m_connection) {
              m_ioErrorFlag = true;
          }
          if (m_logger.isDebugEnabled()) {
              m_logger.debug("Socket read error " + ioe.getMessage());
          }
      }

      return buffer;
  }
}
