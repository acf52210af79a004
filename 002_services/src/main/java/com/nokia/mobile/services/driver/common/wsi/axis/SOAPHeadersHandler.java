package com.nokia.mobile.services.driver.common.wsi.axis;

import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.util.Iterator;
import java.util.Vector;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;

/**
 * This class is registered as a handler in the protocol handler chain of the Axis
 * engine, to handle the addition and extraction of optional SOAP headers to and
 * from the SOAP message.
 *
 */
public class SOAPHeadersHandler extends BasicHandler
{
  private static Logger m_Logger = null;

  public SOAPHeadersHandler()
  {
      if( DebugFlags.isLogEnabled )
      {
        if( m_Logger == null )
        {
          m_Logger = Logger.getLogger( this.getClass().getName() );
        }
      }
  }

  /**
   * On the client side, adds the header elements to the outbound request
   * or extracts them from the incoming response. Server side messages are
   * left untouched.
   * 
   * @param msgContext the message context containing the message
   */
  public void invoke( MessageContext msgContext ) throws AxisFault
  {
    if( DebugFlags.isLogEnabled )
    {
      m_Logger.debug( "processing SOAP message in SOAP attachment handler..." );
    }

    Message message = msgContext.getCurrentMessage();

    boolean isRequest = ( message == msgContext.getRequestMessage() );
    boolean isClient = msgContext.isClient();

    // Server-side messages fall through in both directions without change.
    if ( isClient )
    {
      if ( isRequest )
      {
        addClientRequestSOAPHeaders( msgContext );
      }
      else
      {
        extractClientResponseSOAPHeaders( msgContext );
      }
    }
  }

  private void addClientRequestSOAPHeaders(  MessageContext msgContext ) throws AxisFault
  {
      // Elements must be SOAPHeaderElement instances, otherwise a ClassCastException leaves
      // invoke.
      Vector headers = (Vector) msgContext.getProperty
              ( "com.nokia.mobile.services.driver.common.wsi.axis.headers.out" );

      if ( headers != null )
      {
          // get a handle for the SOAP envelope so we can add the headers
          SOAPEnvelope soapEnvelope = msgContext
            .getRequestMessage().getSOAPEnvelope();

          Iterator it = headers.iterator();
          while( it.hasNext() )
          {
              SOAPHeaderElement hel =
                    (SOAPHeaderElement)it.next();

              soapEnvelope.addHeader( hel );
        }

      if( DebugFlags.isLogEnabled )
      {
        m_Logger.debug( "added " + headers.size() +
            " elements to SOAP header" );
      }
    }
    else
    {
      if( DebugFlags.isLogEnabled )
      {
        m_Logger.debug( "no header elements for outgoing SOAP message" );
      }
    }
  }

  private void extractClientResponseSOAPHeaders( MessageContext msgContext ) throws AxisFault
  {
    Vector headers = null;

    // All response header elements are stored, whether or not any other handler consumed them.
    headers = msgContext.getResponseMessage().getSOAPEnvelope().getHeaders();

    // An empty Vector is still stored and logged as 0 elements.
    if ( headers != null )
    {
      msgContext.setProperty( "com.nokia.mobile.services.driver.common.wsi.axis.headers.in", headers );

      if( DebugFlags.isLogEnabled )
      {
        m_Logger.debug( "found " +  headers.size() +
            " elements in incoming SOAP header" );
      }
    }
    else
    {
      if( DebugFlags.isLogEnabled )
      {
        m_Logger.debug( "no header elements in incoming SOAP message" );
      }
    }
  }
}
