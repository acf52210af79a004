package com.nokia.mobile.services.driver.common.wsi.axis;

import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactory;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactoryFactory;
import com.nokia.mobile.services.driver.common.http.client.HTTPClientEngine;
import com.nokia.mobile.services.driver.common.http.client.HTTPRequestMessage;
import com.nokia.mobile.services.driver.common.http.client.HTTPResponseMessage;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.common.wsi.ResourceConsumer;
import com.nokia.mobile.services.driver.common.wsi.ResourceConsumerRegistry;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.soap.SOAPConstants;

/**
 * This class is registered as a transport in the AxisEngine. It uses our HTTP
 * layer to make HTTP connections preparatory to transportation of outbound SOAP
 * messages.
 */

public class HTTPSender extends BasicHandler implements ResourceConsumer
{
  /**
   * Shared by all instances and created only when logging is enabled, so every use must stay
   * behind DebugFlags.isLogEnabled or it is null.
   */
  private static Logger m_Logger = null;

  private static final String HDR_SOAP_ACTION = "SOAPAction";

  public static final String HTTP_LAYER_FACTORY = "http.layer.factory";

  private HTTPLayerFactory m_httpLayerFactory = null;

  /**
   * One client engine per target URL, reused across calls so its connections persist until
   * releaseResources disconnects them.
   */
  private Hashtable m_targetURL2httpClientEngine =
                                                     new Hashtable();

  public HTTPSender()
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
   * Closes the connections, etc.
   */
  public void releaseResources()
  {
    // kill the connections in any cached engines.
    Enumeration en = m_targetURL2httpClientEngine.keys();
    // Engines are disconnected but left in the map.
    while( en.hasMoreElements() )
    {
      URL targetURL = (URL)en.nextElement();
      HTTPClientEngine engine =
          (HTTPClientEngine)m_targetURL2httpClientEngine.get( targetURL );
      engine.disconnect();
    }
  }

  /**
   * Sends the request message of the context to its 'transport.url' and
   * stores the returned message via MessageContext.setResponseMessage().
   * 
   * @param msgContext
   *          the message context
   * 
   * @throws AxisFault
   *           On error, such as network failure
   */
  public void invoke( MessageContext msgContext ) throws AxisFault
  {
    // Runs on every call, so the factory is re-read from the context and this sender re-registered
    // each time.
    initialize( msgContext );
    HTTPResponseMessage httpresp = null;

    try
    {
      // A missing or malformed transport URL throws here and leaves as an AxisFault from the catch
      // below.
      URL targetURL = new URL( msgContext.getStrProp( MessageContext.TRANS_URL ) );
      HTTPClientEngine engine =
          (HTTPClientEngine)m_targetURL2httpClientEngine.get( targetURL );

      // if there is no cached engine for that URL, create one
      if( engine == null )
      {
        engine = m_httpLayerFactory.createHTTPClientEngine(targetURL );
        m_targetURL2httpClientEngine.put( targetURL, engine );
      }

      // copy the headers, plus stuff we need that the caller didn't set

      HTTPRequestMessage httpreq = new HTTPRequestMessage();

      Message reqMessage = msgContext.getRequestMessage();

      // if no SOAPActionURI is set, send an empty (not null) SOAPAction.

      String action =
          msgContext.useSOAPAction() ? msgContext.getSOAPActionURI() : "";

      // getSOAPActionURI can return null even when useSOAPAction is true.
      if( action == null )
        action = "";

      // The value is always quoted, e.g. urn:op becomes "urn:op" and no action becomes "".
      httpreq.addHeader( HDR_SOAP_ACTION, "\"" + action + "\"" );
      httpreq.addHeader( "Content-Type", reqMessage
          .getContentType( msgContext.getSOAPConstants() ) );

      // set the timeout
      try
      {
        // A missing property or a non-Integer value is swallowed below and the request is sent
        // anyway.
        Integer timeout = (Integer)msgContext.getProperty("http.client.timeout");
        engine.setClientTimeout( timeout );
      }
      catch( Exception ignore )
      {
      }

      // write the SOAPMessage into the HTTPRequestMessage
      reqMessage.writeTo( httpreq.getOutputStream() );

      // send the HTTPRequestMessage down through the HTTPClientEngine

      httpresp = engine.executeRequest(httpreq );

      // stream back the returned status line and headers

      int returnCode = httpresp.getStatusCode();

      String contentType = httpresp.getHeader( "Content-Type" );

      String contentLocation = httpresp.getHeader( "Content-Location" );

      // Trimmed so the text/html test below also matches a value padded with whitespace.
      contentType = contentType == null ? null : contentType.trim();

      // non-2xx responses fail, unless SOAP 1.2 or a 5xx carrying non-HTML content

      if ((returnCode <= 199 || returnCode >= 300) &&
              msgContext.getSOAPConstants() != SOAPConstants.SOAP12_CONSTANTS &&
              ((contentType == null) || contentType.equals("text/html") ||
                      (returnCode <= 499) ||
                      (returnCode >= 600)))
      {
        // Reached e.g. for 404, or for 500 with text/html or no Content-Type; a 500 with text/xml
        // falls through so its body can be parsed as a SOAP fault.
        String statusMessage = httpresp.getStatusText();

        AxisFault fault =
          new AxisFault( "HTTP",
                         "(" + returnCode + ")" + statusMessage, null, null );

        throw fault;
      }

      Message outMsg = new Message( httpresp.getInputStream(), false,
                               contentType, contentLocation);

      outMsg.setMessageType( Message.RESPONSE );
      msgContext.setResponseMessage( outMsg );
      // Called even with logging off, so the SOAP part is read before finally releases the
      // connection.
      String soapPart = outMsg.getSOAPPartAsString();
      if( DebugFlags.isLogEnabled )
      {
        m_Logger.debug( "got SOAP response: " + soapPart );
      }
    }
    catch( Exception ex )
    {
      String comment = "SOAP call failed";
      if( DebugFlags.isLogEnabled )
      {
        m_Logger.error( comment, ex );
      }
      // Also wraps the AxisFault thrown above, so callers only ever see AxisFault.
      throw AxisFault.makeFault( ex );
    }
    finally
    {
      //the response input stream must be released to ensure the
      //connection can be used for future requests
      if (httpresp != null)
          httpresp.releaseConnection();
    }
  }

  /*
   * gets or creates our HTTPLayerFactory instance and registers this
   * sender in the resource consumer registry.
   */
  private void initialize( MessageContext msgContext ) throws AxisFault
  {
    try
    {

      // get the HTTPLayerFactory handle

      m_httpLayerFactory = (HTTPLayerFactory)msgContext.getProperty( HTTP_LAYER_FACTORY );
      // Each call without the property builds a fresh default factory; engines already cached keep
      // the factory they were made with.
      if( m_httpLayerFactory == null )
      {
        if( DebugFlags.isLogEnabled )
        {
          m_Logger.debug( "HTTP layer factory not set in MessageContext; will set a default" );
        }
        m_httpLayerFactory =
            HTTPLayerFactoryFactory.createHTTPLayerFactory( new Configuration() );
      }
    }
    catch( Exception ex )
    {
      String comment = "could not create or get HTTPLayerFactory object";
      if( DebugFlags.isLogEnabled )
      {
        m_Logger.error( comment, ex );
      }
      throw AxisFault.makeFault( ex );
    }

    // Register ourselves so that on shutdown we can clean up
    // the stored persistent connections.

    try
    {
      // The registry class is looked up once and cached; a failed lookup raises
      // NoClassDefFoundError, an Error the catch below does not absorb, so it leaves invoke.
      ResourceConsumerRegistry registry =
          ResourceConsumerRegistry
              .getRegistry( axisResourceConsumerRegistryClass == null
                  ? ( axisResourceConsumerRegistryClass =
                      classForName( "com.nokia.mobile.services.driver.common.wsi.axis.AxisResourceConsumerRegistry" ) )
                  : axisResourceConsumerRegistryClass );

      registry.register( this );
    }
    catch( Exception ex )
    {
      // Registration failure is only logged; the send still goes ahead.
      if( DebugFlags.isLogEnabled )
      {
        m_Logger.debug( "Could not register HTTPSender in ResourceConsumerRegistry. " +
                        "On engine shutdown the persistant HTTP connections will not be closed." );
      }
    }
  }

  static Class axisResourceConsumerRegistryClass;

  /**
   * Turns the checked ClassNotFoundException into an unchecked Error.
   */
  static Class classForName( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
