/*
 * Runs an MMS engine that sends messages to an MMSC over MM7 SOAP and receives them through an
 * MMSReceiver. The configured mode decides which side is active: "originating" sends,
 * "terminating" receives, and "originating_terminating" does both. configure must run first,
 * because it sets the mode, the endpoint URL, the IDs and the receiver that every other method
 * reads. send checks the message, builds a stub on one lazily created Axis Service, and hands the
 * work to a new MMSSender. disconnect stops the receiver and releases the shared Service through
 * the Axis resource registry.
 */
package com.nokia.mobile.services.driver.mms.mm7_v53;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.MMSEngine;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactory;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.common.wsi.ResourceConsumerRegistry;
import com.nokia.mobile.services.driver.common.wsi.WSIFactory;
import com.nokia.mobile.services.driver.common.wsi.axis.AxisResourceConsumerRegistry;
import com.nokia.mobile.services.driver.mms.mm7_v53.w2j.MMSServiceSOAPBindingStub;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;
import org.apache.axis.configuration.FileProvider;

public class MM7Engine implements MMSEngine
   {
   // logger
   private static Logger m_Logger = null;
         
   // fields
   private Configuration m_Configs = null;

   /**
    * Holds "originating", "terminating" or "originating_terminating" and is compared with equals
    * in most methods, so it is null until configure has run.
    */
   private String m_mode = null;

   private MM7DriverFactory m_mm7Factory = null;
   
   private HTTPLayerFactory m_httpLayerFactory = null;
   
   private MMSReceiver m_receiver = null;   

   private WSIFactory m_wsiFactory = null;

   /**
    * Set only in the originating modes and passed to every stub built by createMM7StubRef.
    */
   private URL m_MM7ServiceEndpointURL = null;

   private String m_VASPID = null;

   private String m_VASID = null;

   /**
    * One Axis Service shared by all stubs, created on first send under a lock on this engine;
    * disconnect releases it only if it exists.
    */
   private Service m_mm7Service = null;
   
   /**
    * Passed unchanged to every MMSSender; false unless the "dropMultipart" property says
    * otherwise.
    */
   private boolean m_dropMultipart = false;
   
   // constructor
   public MM7Engine (MM7DriverFactory factory, HTTPLayerFactory httpLayerFactory)
      {
      // The logger exists only when logging is enabled, which is why every log call below checks
      // the same flag.
      if (DebugFlags.isLogEnabled)
         m_Logger = Logger.getLogger (getClass ().getName ());

      m_mm7Factory = factory;
      m_httpLayerFactory = httpLayerFactory;
      }

   // public methods
      
   public void configure (Properties aConf) throws DriverException
      {
      m_Configs = new Configuration (aConf);

      // see if mode is set
      m_mode = m_Configs.getProperty ("mode");

      // create wsi factory
      m_wsiFactory = WSIFactory.getInstance 
         (m_Configs.getSubConfiguration ("axis"));

      // see if MM7 service endpoint url is set

      if (m_mode.equals ("originating") ||
	    m_mode.equals("originating_terminating"))
         {
         // The MMSC URL is required only when the engine can send; a missing or malformed value
         // stops configuration with a DriverException.
         String sval = m_Configs.getProperty ("MMSCURL");
         if (sval == null)
            {
            String comment = "missing MM7 service endpoint URL parameter in configuration data";

            if (DebugFlags.isLogEnabled)
               m_Logger.error (comment);

            throw new DriverException (comment);
            }
         
         try	{
	         m_MM7ServiceEndpointURL = new URL (sval);
	         }
	      catch (MalformedURLException ex)
         	{
	         String comment = "MM7 service endpoint URL parameter equal "+sval+" is not valid URL";
	         if (DebugFlags.isLogEnabled)
	         	{
               m_Logger.error (comment, ex);
	            }
	         // The malformed URL cause is logged but not attached to the thrown exception.
	         throw new DriverException (comment);	
            }   
         }
         
      // see if VASP ID and VAS ID are set

      String sval = m_Configs.getProperty ("MM7.VASPID");
      
      // Both IDs are optional, stay null when absent, and are read back through the getters, since
      // MMSSender is given this engine.
      if (sval != null)
         m_VASPID = sval;

      sval = m_Configs.getProperty ("MM7.VASID");

      if (sval != null)
         {
         m_VASID = sval;
      	}
         
      Boolean bvalue = m_Configs.getAsBoolean ("dropMultipart");
      // A null result from getAsBoolean is treated as false.
      m_dropMultipart = (bvalue == null ? false : bvalue);
      
      // initialize receiver
      
      if (m_mode.equals ("terminating") ||
	    m_mode.equals("originating_terminating"))
         {
         // The receiver exists only in the receiving modes; isMsgAvailable and the listener
         // methods rely on it being null otherwise.
         m_receiver = new MMSReceiver (m_mm7Factory);
         m_receiver.init (m_Configs);
         }

      }

   public void connect () throws DriverException
      {
      if (m_mode.equals ("terminating") ||
	    m_mode.equals("originating_terminating"))
		{
         // Only the receiving side is started here; the sending side builds its connection lazily
         // inside send.
         m_receiver.connect ();
        	}
      }
      
   public void disconnect () throws DriverException
      {
      if ((m_mode.equals ("terminating") ||
	    m_mode.equals("originating_terminating")) && (m_receiver != null))
		{
         m_receiver.disconnect ();
        	}
        	
      // Release is skipped when no send has ever created the shared Service.
      if ((m_mode.equals ("originating") ||
	    m_mode.equals("originating_terminating")) && (m_mm7Service != null))
         {
         // release resources associated with outgoing MM7 service
         
         ResourceConsumerRegistry registry = ResourceConsumerRegistry.getRegistry 
		   (AxisResourceConsumerRegistry.class);
         
         registry.releaseResources (m_mm7Service);
         }
      }

   public Configuration getConfiguration ()
      {
      return m_Configs;
      }

   public String getMode ()
      {
	     return m_mode;
      }

   public String getVASPID ()
      {
      return m_VASPID;
      }

   public String getVASID ()
      {
      return m_VASID;
      }

   public int getStatus ()
      {
      return 0;
      }

   public boolean isMsgAvailable () 
      {
      // Without a receiver (pure originating mode), no message is ever reported as available.
      if (m_receiver == null)
         return false;

      return m_receiver.isMsgAvailable ();
      }

   public MMSMessage receive () throws DriverException
      {
      // Only the pure originating mode is rejected here; the other modes hand the call to the
      // receiver.
      if (m_mode.equals ("originating"))
         {
         String comment = "in originating mode there are no messages to receive";

         if (DebugFlags.isLogEnabled)
            {
            m_Logger.error (comment);
            }

         throw new DriverException (comment);                
         }

      MMSMessage msg = m_receiver.receive ();

      return msg;
      }

   public void addEventListener (com.nokia.mobile.services.api.DriverEventListener aListener,
      String aFilter) throws com.nokia.mobile.services.api.DriverException
      {
      if (m_receiver != null)
         m_receiver.addEventListener (aListener, aFilter);
      }

   public void removeEventListener (com.nokia.mobile.services.api.DriverEventListener aListener) throws com.nokia.mobile.services.api.DriverException
      {
      if (m_receiver != null)
         m_receiver.removeEventListener (aListener);
      }

   public void removeAllEventListeners () throws com.nokia.mobile.services.api.DriverException
      {
      if (m_receiver != null)
         m_receiver.removeAllEventListeners ();
      }
      
   public String send (MMSMessage aMsg) throws DriverException 
	  {
      // A null message gets an unchecked NullPointerException rather than a DriverException.
      if (aMsg == null)
         {
         throw new NullPointerException ("send method requires not null parameter value");
         }

      String engineMode = this.getMode ();

      // The constant-first equals calls keep a null mode from throwing here and send it to the
      // error branch instead.
      if (!"originating".equals (engineMode) &&
         !"originating_terminating".equals (engineMode))
         {
         String errMsg = "Mode of the engine ["+engineMode+"] NOT appropriate "+
            "for the send() operation.";

         if (DebugFlags.isLogEnabled)
            {
            m_Logger.error (errMsg);
            }

         throw new DriverException (errMsg);
         }

      // check whether we have something to send

      MultipartMimeContent mmc = aMsg.getMultipart ();

      // A message with no multipart content, or with zero parts, is rejected before any stub or
      // sender is created.
      if (mmc == null || mmc.getSize () == 0)
         {
         String errMsg = "Trying to send an empty message. The mode of the application is ["+engineMode+"]."; 

         if (DebugFlags.isLogEnabled)
            m_Logger.error (errMsg);

         throw new DriverException (errMsg);
         }
		
		// A fresh stub and sender are made for each call; only the Axis Service underneath is
		// shared.
		MMSServiceSOAPBindingStub mm7StubRef = createMM7StubRef ();

      MMSSender sender = new MMSSender (m_wsiFactory, this, this.m_dropMultipart);

      String msgID = sender.send (mm7StubRef, aMsg);

      return msgID;   
	  }

   // private methods
   
   private MMSServiceSOAPBindingStub createMM7StubRef () throws DriverException
      {
		// Builds a stub bound to the configured endpoint. On the first call it creates the shared
		// Service from the Axis client WSDD file found on the classpath. It then sets the HTTP
		// layer factory as a stub property, so the factory travels with each stub.
		MMSServiceSOAPBindingStub stub = null;
		
		// we need to synchronize this procedure to ensure that 
		// in case of multiple threads, only one service will
		// be created
		
		synchronized (this)
			{
			// construct a stub for MM7 service
         
        	   if (m_mm7Service == null)
        	   	{
               // the single service instance is created 
               // using the Axis client configuration file
               // loaded from the CLASSPATH
               
                     InputStream is = getClass().getClassLoader().getResourceAsStream (
			   MM7DriverFactory.AXIS_CLIENT_CONFIG_WSDD_FILE);
        		
               // If the WSDD resource cannot be found on the classpath, send fails with a
               // DriverException and the Service stays null, so the next call tries again.
               if (is == null)
                  {
                  String errMsg = "could not load Axis client configuration file from CLASSPATH: "+
                     MM7DriverFactory.AXIS_CLIENT_CONFIG_WSDD_FILE;

                  if (DebugFlags.isLogEnabled)
                     {
                     m_Logger.error (errMsg);
                     }

                  throw new DriverException (errMsg);
                  }

               FileProvider fp = new FileProvider (is);
               
			   m_mm7Service = new Service (fp);
        	   	}
        	   }
	
		try
			{		
         // the creation of service stub is synchronized
         // on the shared service instance
		 
        	   synchronized (m_mm7Service)
        	   	{
        	   	// Stub construction is serialized on the shared Service, so concurrent sends never
        	   	// build stubs from it at the same time.
        	   	stub = new MMSServiceSOAPBindingStub (m_MM7ServiceEndpointURL, m_mm7Service);
        	   	}
        	}
		catch (AxisFault ex)
			{
			// log error and throw DriverException
         
			String errMsg = "cannot create MM7 service stub";
		  	
			if (DebugFlags.isLogEnabled)
				m_Logger.error (errMsg, ex);
		  	
			// The AxisFault is logged but not chained into the DriverException.
			throw new DriverException (errMsg);
		  	}
		((Stub) stub)._setProperty ("http.layer.factory", m_httpLayerFactory); 
		
		return stub;
	  	}
   
  }
