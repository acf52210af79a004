package com.nokia.mobile.services.driver.common.wsi.axis;

import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.util.Iterator;
import java.util.Vector;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.handlers.BasicHandler;

/**
 * This class is registered as a handler in the protocol handler chain of the Axis
 * engine, in order to handle the addition and extraction of attachments to and
 * from the SOAP message.
 */
public class SOAPAttachmentsHandler extends BasicHandler
{
  /**
   * Created only when logging is enabled; every use must stay behind DebugFlags.isLogEnabled.
   */
  private static Logger m_Logger = null;

  public SOAPAttachmentsHandler()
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
   * Invoke either the attachment extraction or the attachment addition
   * methods, depending on what kind of message we're investigating.
   * There are only four relevant two-way combos:
   *  - client side&outbound request: add attachments
   *  - server side&incoming request: extract attachments
   *  - server side&outbound response: add attachments
   *  - client side&incoming response: extract attachments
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

    // Direction is decided by identity: the current message counts as a request only if it is the
    // very request object.
    boolean isRequest = ( message == msgContext.getRequestMessage() );
    boolean isClient = msgContext.isClient();

    // Outgoing means client request or server response; the other two cases extract.
    if( ( isClient && isRequest ) || ( !isClient && !isRequest ) )
    {
      addOutgoingAttachments( msgContext );
    }

    else
    {
      extractIncomingAttachments( msgContext );
    }
  }

  /**
   * Add any attachments to the outgoing message
   * 
   * @param msgContext the message context containing the message
   */
  private void addOutgoingAttachments(  MessageContext msgContext ) throws AxisFault
  {
    Vector atts = null;

    // get any attachments from the message context

    if ( msgContext.isClient() )
    {
      // Client and server read the same property key.
      atts =
        (Vector) msgContext.getProperty
          ( "com.nokia.mobile.services.driver.common.wsi.axis.attachments.out" );
    }
    else
    {
      atts =
        (Vector) msgContext.getProperty
          ( "com.nokia.mobile.services.driver.common.wsi.axis.attachments.out" );
    }

    // if there are attachments, add them to the outgoing message

    if( DebugFlags.isLogEnabled )
    {
      m_Logger.debug( "adding attachments, if any, to outgoing SOAP message..." );
    }

    // A null property adds nothing; an empty Vector also adds nothing but logs 0 parts.
    if( atts != null )
    {
      Message message = msgContext.getCurrentMessage();
      Iterator it = atts.iterator();

      while( it.hasNext() )
      {
        // Every element must be an AttachmentPart, otherwise a ClassCastException leaves invoke.
        AttachmentPart att = (AttachmentPart)it.next();
        message.addAttachmentPart( att );
      }
      if( DebugFlags.isLogEnabled )
      {
        m_Logger.debug( "found " + atts.size() + " attachment parts" );
      }
    }
    else
    {
      if( DebugFlags.isLogEnabled )
      {
        m_Logger.debug( "no attachments found to put into outgoing SOAP message" );
      }
    }
  }

  /**
   * Extract all attachments from the incoming message
   * 
   * @param msgContext the message context containing the message
   */
  private void extractIncomingAttachments( MessageContext msgContext ) throws AxisFault
  {
    Vector atts = null;
    Message message = msgContext.getCurrentMessage();

    // This first iterator only tests for emptiness; a second one is taken for copying.
    if (message.getAttachments().hasNext() == true)
    {
      atts = new Vector();
      Iterator it = message.getAttachments();
      while( it.hasNext() )
      {
        Object obj = it.next();
        atts.add( obj );
      }
      // Attachments are removed from the message after copying, so afterwards they can only be
      // read from the context property.
      message.removeAllAttachments();
      if( DebugFlags.isLogEnabled )
      {
        m_Logger.debug( "extracted " + atts.size() + " SOAP attachment parts" );
      }
      // if there are any attachment parts, schlep them back to the caller
      if( msgContext.isClient() )
      {
        // The property is set only when at least one attachment was found; the key is the same on
        // both sides.
        msgContext.setProperty ( "com.nokia.mobile.services.driver.common.wsi.axis.attachments.in", atts );
      }
      else
      {
        msgContext.setProperty( "com.nokia.mobile.services.driver.common.wsi.axis.attachments.in", atts );
      }
    }
    else
    {
      if( DebugFlags.isLogEnabled )
      {
        m_Logger.debug( "no attachments found in incoming SOAP message" );
      }
    }
  }
}
