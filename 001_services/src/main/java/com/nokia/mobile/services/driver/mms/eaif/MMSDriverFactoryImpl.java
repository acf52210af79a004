package com.nokia.mobile.services.driver.mms.eaif;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentPart;
import com.nokia.mobile.services.api.mms.MMSAddress;
import com.nokia.mobile.services.api.mms.MMSDriverFactory;
import com.nokia.mobile.services.api.mms.MMSEngine;
import com.nokia.mobile.services.api.mms.MMSMessage;
import com.nokia.mobile.services.api.mms.MultipartMimeContent;
import com.nokia.mobile.services.driver.common.Configuration;
import com.nokia.mobile.services.driver.common.DebugFlags;
import com.nokia.mobile.services.driver.common.http.HTTPLayerFactory;
import com.nokia.mobile.services.driver.common.log.Logger;
import com.nokia.mobile.services.driver.mms.URLConnectionFix;
import com.nokia.mobile.services.driver.mms.common.MMSCopyUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

/**
 * EAIF implementation of MMSDriverFactory.
 */
public class MMSDriverFactoryImpl extends MMSDriverFactory {

	/**
	 * Null until configure() or setTemplate() runs; createEngine() and both createMMSMessage()
	 * variants read it, so one of those must be called first.
	 */
	Configuration m_conf;

	//MULTIPLE THREAD ACCESS	
	private static final SimpleDateFormat m_dateFormater = 
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 

	/**
	 * Static, yet replaced by every constructor call and set only when DebugFlags.isLogEnabled;
	 * every use checks the same flag first.
	 */
	private static Logger m_logger = null;

	/**
	 *Constructor.
	 */
	public MMSDriverFactoryImpl() {
		if( DebugFlags.isLogEnabled ) {
			m_logger = Logger.getLogger( getClass().getName() );
		}
	}
	
	/**
	 *@see MMSDriverFactory
	 */
	public MMSEngine createEngine() throws DriverException {
		// Engine keys are read relative to mmsc.Engine, so "mode" here is the same setting
		// configure() reads as mmsc.Engine.ssl.enabled for SSL.
		Configuration engineConf = 
			m_conf.getSubConfiguration( "mmsc.Engine" );

		String engineMode = engineConf.getProperty( "mode" );

		// Boolean.valueOf is true only for "true" in any case; a missing or other value selects
		// plain HTTP.
		boolean isSSLEnabled = 
			Boolean.valueOf( engineConf.getProperty( "ssl.enabled", "false" ) ).booleanValue();

		// The layer factory is built and initialised before the mode is checked, so an unknown
		// mode still creates one before the exception below.
		HTTPLayerFactory httpLayerFactory = 
			createHTTPLayerFactory( engineConf, engineMode, isSSLEnabled );

		MMSEngine result = null;

		//Instantiate the engine for the proper mode
		if( "originating".equals( engineMode ) ||
				"originating_terminating".equals( engineMode ) ||
				"terminating".equals( engineMode ) ) {
			// The three modes share one implementation; the engine checks its mode again in
			// connect(), send() and receive().
			result = new MMSEngineImpl( httpLayerFactory );
			((MMSEngineImpl)result).configure( engineConf );
		}	else if( "filtering".equals( engineMode ) ) {
			result = new MMSFilteringEngineImpl( httpLayerFactory );
			((MMSFilteringEngineImpl)result).configure( engineConf );
		} else {
			//Can't find proper engine type
			String errMsg = "Can't determine a proper engine implementation for the [" 
				+ engineMode + "] mode.";
			if( DebugFlags.isLogEnabled ) {
				m_logger.error( errMsg );
			}
			// A missing mode also ends here, reported as "[null]".
			throw new DriverException( errMsg );
		}

		return result;
	}	
		
	/**
	 *@see MMSDriverFactory
	 */
	public MMSMessage createMMSMessage() throws DriverException {
		MMSMessage result = null;
		
		result = new MMSMessageImpl();
		
		//Create the MultipartMimeContent as a container for 
		//the other message parts
		MultipartMimeContent mmc = new MultipartMimeContent();
		// Default container; the file-based createMMSMessage() replaces it with multipart.related.
		result.setContent( mmc, "application/vnd.wap.multipart.mixed" );
		
		Configuration headers = 
			m_conf.getSubConfiguration( "mmsc.Message.Header" );

		// Every key under mmsc.Message.Header becomes a header. Text from the first dot on is
		// dropped so one header can be given several times, e.g. "To.1" and "To.2" both add "To".
		// A key starting with a dot keeps its whole name, and blank values are skipped.
		Enumeration enumeration = headers.keys();
		
		while( enumeration.hasMoreElements() ) {
			String name = (String)enumeration.nextElement();
			String value = headers.getProperty( name ).trim();
			
			if( value.length() > 0 ) {
				String hname = name;
				int ix = name.indexOf('.');
				if( ix > 0) {
					hname = name.substring( 0, ix);
				} else {
					hname = name;
				}
				result.addHeader( hname, value );
			}			
		}
		 
		// Set default headers only if they are not already present
		Random random = new Random();
		// Default transaction id in the range 706800000 to 706899999, drawn anew for each message.
		int msg_id = 706800000 + random.nextInt( 100000);

		// Headers from the template above take precedence; these defaults are added only where
		// absent.
		if (result.getHeader("X-HTTPHEADER-Content-Type") == null) {
			result.addHeader("X-HTTPHEADER-Content-Type", "application/vnd.wap.mms-message");
		}

		if (result.getHeader("X-Mms-Message-Type") == null) {
			result.addHeader("X-Mms-Message-Type", "m-send-req");
		}
		
		if (result.getHeader("X-Mms-Transaction-ID") == null) {
			result.addHeader("X-Mms-Transaction-ID", Integer.toString(msg_id));
		}

		// Set From header
		String strVal = m_conf.getProperty( "mmsc.Message.FROM" );
		// strVal is reassigned to its trimmed form inside the condition, so the trimmed value is
		// used.
		if( ((strVal) != null) && ((strVal=strVal.trim()).length() > 0) ) {
			result.setFROM( new MMSAddress( strVal ) );
		}

		//	 Set the TO address.	 Can be more then one
		Vector address = m_conf.getVector( "mmsc.Message.TOAddress" );		 
		// Blank entries in the address lists are skipped.
		for( int i = 0; i < address.size(); i++ ) {
			String value = ((String)address.elementAt(i)).trim(); 
			if( value.length() > 0 ) {
				result.addTO( new MMSAddress( value ) ); 
			}
		}

		//	 Set the CC address.	 Can be more then one
		address = m_conf.getVector( "mmsc.Message.CCAddress" );		 
		for( int i = 0; i < address.size(); i++ ) {
			String value = ((String)address.elementAt(i)).trim(); 
			if( value.length() > 0 ) {
				result.addCC( new MMSAddress( value ) ); 
			}
		}

		//	 Set the BCC address.	 Can be more then one
		address = m_conf.getVector( "mmsc.Message.BCCAddress" );		 
		for( int i = 0; i < address.size(); i++ ) {
			String value = ((String)address.elementAt(i)).trim(); 
			if( value.length() > 0 ) {
				result.addBCC( new MMSAddress( value ) ); 
			}
		}
		
		//Set the subject
		strVal = m_conf.getProperty( "mmsc.Message.Subject" );
		if( ((strVal) != null) && ((strVal=strVal.trim()).length() > 0) ) {
			result.setSubject( strVal );
		}

		//Set the priority
		strVal = m_conf.getProperty( "mmsc.Message.Priority" );
		if( ((strVal) != null) && ((strVal=strVal.trim()).length() > 0) ) {
			result.setPriority( strVal );
		}

		//Set the class
		strVal = m_conf.getProperty( "mmsc.Message.MessageClass" );
		if( ((strVal) != null) && ((strVal=strVal.trim()).length() > 0) ) {
			result.setMessageClass( strVal );
		}

		//Set the delivery report flag
		strVal = m_conf.getProperty( "mmsc.Message.DeliveryReport" );
		if( ((strVal) != null) && ((strVal=strVal.trim()).length() > 0) ) {
			// Any value other than "true" (in any case) sets the flag to false instead of leaving
			// it unset.
			result.setDeliveryReportFlag( Boolean.valueOf( strVal ) );
		}

		//Set the read report flag
		strVal = m_conf.getProperty( "mmsc.Message.ReadReport" );
		if( ((strVal) != null) && ((strVal=strVal.trim()).length() > 0) ) {
			result.setReadReportFlag( Boolean.valueOf( strVal ) );
		}

		//Set the sent date
		strVal = m_conf.getProperty( "mmsc.Message.SentDate" );
		// Dates are neither trimmed nor checked for blanks, so an empty value reaches parseDate()
		// and fails there.
		if( strVal != null ) {
			result.setSentDate( parseDate( "mmsc.Message.SentDate", strVal ));
		}

		//Set the expiry date
		strVal = m_conf.getProperty( "mmsc.Message.ExpiryDate" );
		if( strVal != null ) {
			result.setExpiryDate( parseDate( "mmsc.Message.ExpiryDate", strVal ));
		}

		//Set the delivery date
		strVal = m_conf.getProperty( "mmsc.Message.DeliveryDate" );
		if( strVal != null ) {
			result.setDeliveryDate( parseDate( "mmsc.Message.DeliveryDate", strVal ));
		}
		
		return result;
	}

	/**
	 *@see MMSDriverFactory
	 */
	public MMSMessage createMMSMessage( String[] aURLFiles ) throws DriverException {

		//Create start with an empty message.
		MMSMessage mmsMsg = createMMSMessage();
		
		//Create an empty MMC
		MultipartMimeContent mmc = new MultipartMimeContent();
		
		ContentPart cp = null;

		//reused buffer for content type string
		StringBuffer contentType = new StringBuffer();
		
		byte[] fileBytes = null;

		for( int i = 0; i < aURLFiles.length; i++ ) {
			// The buffer is reused across files, so it must be emptied or content types would pile
			// up.
			contentType.setLength( 0 );
			cp = new ContentPart();
			fileBytes = null;
			
			//Read the file, get content type and add a part
			try {
				fileBytes = getFileBytes( aURLFiles[i], contentType );			
			} catch (Exception e) {
				// Any read error aborts the whole message, keeping only the exception text.
				throw new DriverException( e.getMessage() );
			}
			
			cp.setContent( fileBytes, contentType.toString() );						
			String relativeLocation = null;
			//Set and ContentID and ContentLocation, both to short file name.
			java.util.StringTokenizer stringTokenizer = 
				new java.util.StringTokenizer( 
						( aURLFiles[i].indexOf( '?' ) < 0 ) ? aURLFiles[i] :
							aURLFiles[i].substring( 0, aURLFiles[i].indexOf( '?' ) ),
						"?/" + java.io.File.separator, false );
			
			while ( stringTokenizer.hasMoreTokens() ) {
				relativeLocation = stringTokenizer.nextToken(); 
			}			
			cp.setContentLocation( relativeLocation );
			// Content-ID is the short name in angle brackets, e.g. "<a.gif>"; the presentation id
			// below refers to the first one.
			cp.setContentID( new StringBuffer().append( "<" ).append( relativeLocation ).append( ">" ).toString() );
			cp.setContentLocation( relativeLocation );
			
			if( DebugFlags.isLogEnabled ) {
				m_logger.debug( new StringBuffer().append( "content location:" ).append( relativeLocation ).append( ":" ).append( aURLFiles[i] ).toString() );
			}

			mmc.addPart( cp );
		}

		// Replaces the mixed container set by createMMSMessage(), with parts in array order. The
		// first file becomes the presentation part, so at least one file is expected.
		mmsMsg.setContent( mmc, "application/vnd.wap.multipart.related" );
		//Refer the first part of the MMC
		mmsMsg.setPresentationId( mmc.getBodyPart( 0 ).getContentID() );

		return mmsMsg;
	}

	/**
	 *@see MMSDriverFactory
	 */
	public MMSMessage createMMSMessage(MMSMessage fromMsg) throws DriverException{		
		//Initialize a message from the template
		MMSMessage toMsg = createMMSMessage(); 
		//Copy the content
		MMSCopyUtils.copy(fromMsg, toMsg);
		return toMsg;
	}

	/**
	 *Get the central template(configuration) of the MMSDriverFactory.
	 */ 
	public Properties getTemplate() {
		// Returns the factory's own configuration object, so changes to it affect later messages;
		// null before configuration.
		return m_conf;
	}
	
	/**
	 *Set the central template(configuration) of the MMSDriverFactory.
	 */ 
	public void setTemplate( Properties aTemplate ) {
		m_conf = new Configuration( aTemplate );
	}

	/**
	 *Configure the MMSDriverFactory.
	 */ 
	protected void configure( Properties aConf ) throws DriverException {
		m_conf = new Configuration( aConf );

		//In case of JVM 1.3.1 and SSL mode,
		//programmatically load the JSSE

		int ver = checkJVMVersion();
		String secEnabled = m_conf.getProperty( "mmsc.Engine.ssl.enabled" );

		// Compared case-sensitively here, unlike the Boolean.valueOf check in createEngine();
		// "TRUE" enables SSL there but skips this JSSE setup.
		if( (ver == JVM_1_3) && (secEnabled != null) && (secEnabled.equals("true")) ) {

			//if JVM version is 1.3.1, make a call to load all JSSE
			//security providers.
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			try {
				// A provider that cannot be loaded aborts configuration.
				Security.addProvider((java.security.Provider)Class.forName("com.sun.net.ssl.internal.ssl.Provider").newInstance());
			} catch( Exception ex ) {
				//Log the error; Throw DriverException;
				if( DebugFlags.isLogEnabled ) {
					m_logger.error( "cannot initialise JSSE", ex );
				}
				throw new DriverException( "cannot initialise JSSE: " + ex.getMessage() );
			}
		} 
		//End of JVM 1.3.1 and SSL support		


		//Configure the HTTPURLConnection fix
		URLConnectionFix.configure( aConf );
			 
	}


    // ====================================================================
    // The following constants identify the major version of the current JVM.
    // ====================================================================
    
    /**
     * Prefix for indicating that the major version of the current JVM is 1.3.
     */
    public static final String JVM_1_3_PREFIX = "1.3.1";
    
    /**
     * Identifies JVM 1.3
     */
    public static final int JVM_1_3 = 3;
    
    /**
     * Prefix for indicating that the major version of the current JVM is 1.4.
     */
    public static final String JVM_1_4_PREFIX = "1.4";
    
    /**
     * Identifies JVM 1.4
     */
    public static final int JVM_1_4 = 4;
    
    /**
     * Indicates that the JVM is unknown.
     */
    public static final int JVM_UNKNOWN = 0;
    

    public static int checkJVMVersion() {
        // Determine the JVM version    
        String version = System.getProperty( "java.vm.version" );
      
        // Only the "1.3.1" prefix counts as 1.3; any other 1.3 release is reported as unknown.
        if ( version.startsWith( JVM_1_3_PREFIX ) ) {
          return JVM_1_3;
        } else if ( version.startsWith( JVM_1_4_PREFIX ) ) {
          return JVM_1_4;
        }
      
        return JVM_UNKNOWN;
    } 
		
  /**
   * Get the data from an URL
   *
   * @param aURLFile The URL of the file to be retrieved
   * @param outContentType Receives the content type derived from the file name, if not null
   * @return The file data in byte array
   * @exception Exception If any problem occur while trying to get the file
   */
  private byte[] getFileBytes( String aURLFile, StringBuffer outContentType ) throws Exception {
  	URL fileURL = null;
  	try {
  		fileURL = new URL( aURLFile );
  	} 	catch ( MalformedURLException e ) {
  		throw e;
  	}
  	//Get content 
  	InputStream fileIn = null;
  	ByteArrayOutputStream byteArr = new ByteArrayOutputStream();
  	try {
  		fileIn = (fileURL).openStream();
  		
  		// Reads one byte at a time and holds the whole file in memory.
  		for( int ch = 0; (ch = fileIn.read()) != -1; byteArr.write( ch ) );

  	}	catch ( IOException e ) {
  		if( fileIn != null ) {
  			try {
  				fileIn.close();
  			}	catch ( IOException closeEx ) {
  				// the original read error is rethrown below
  			}
  		}
  		throw e;
  	}

  	try {
  		fileIn.close();
  	}	catch ( IOException e ) {
  		throw e;
  	}
    if( outContentType != null ) {
  	  // The content type is guessed from the URL's path, without the query, not from the server
  	  // response.
  	  outContentType.append( URLConnectionFix.getContentTypeFromName( fileURL.getPath() ) );
    }  	
  	return byteArr.toByteArray();
  }

	private HTTPLayerFactory createHTTPLayerFactory( Configuration engineConf, String engineMode, 
			boolean isSSLEnabled	) throws DriverException {

		//Create a new HTTPLayerFactory, every time a new MMSEngine object
		//is expected

		//Instantiate the HTTP layer factory
		String httpLayerFactoryName = ( isSSLEnabled == true ) ?
				"com.nokia.mobile.services.driver.common.http.SSLHTTPLayerFactory" :
					"com.nokia.mobile.services.driver.common.http.PlainHTTPLayerFactory";

		HTTPLayerFactory httpLayerFactory = null;

		try {
			httpLayerFactory = 
				(HTTPLayerFactory)Class.forName( httpLayerFactoryName ).newInstance();									
		} catch (Exception ex ) {
			String comment = "cannot instantiate class " + httpLayerFactoryName;
			if( DebugFlags.isLogEnabled ) {
				m_logger.error( comment , ex );
			}
			throw new DriverException( comment );
		}		

		//Initialize the HTTP layer factory
		Configuration httpLayerFactoryConfig = new Configuration(); 

		//For an originating engine, the MMSC URL is passed
		//to the HTTPLayerFactory as client.serverURL
		if( "originating".equals( engineMode ) || 
				"originating_terminating".equals( engineMode ) ) {
			// Only originating modes get a server URL; a terminating engine's factory gets none.
			String mmscURL = engineConf.getProperty( "MMSCURL", true );
			httpLayerFactoryConfig.put( "client.serverURL", mmscURL );
		} 

		//The SSL configuration class is stored as
		//sslConfiguration.class=y 
		if( isSSLEnabled == true ) {
			//The class name is read from the mmsc.Engine subset
			String className = engineConf.getProperty( "ssl.configurationclass", true );
			httpLayerFactoryConfig.put( "sslConfiguration.class" , 	    	
					className );
		}

		//Copy all the keys from the configuration;
		Enumeration en = engineConf.keys();

		while(en.hasMoreElements())
		{
			String key = (String) en.nextElement();
			Object value = engineConf.get( key );
			httpLayerFactoryConfig.put( key, value );
		} 

		httpLayerFactory.init( httpLayerFactoryConfig );

		return httpLayerFactory;

	}

  String extractFileName( String aFileUrl )
  {
    if( aFileUrl == null )
    {
      return null;
    }
    int idx = aFileUrl.lastIndexOf("/");
    if( idx < 0 )
    {
      idx = aFileUrl.lastIndexOf("\\");
    }
    if( (idx < 0) || (idx == aFileUrl.length()-1) )
    {
      idx = -1;
    }
    
    return aFileUrl.substring( idx + 1 );
  } 
  

	private Date parseDate( String key, String sdate ) throws DriverException {

		try {
			//Parse will fail if sdate does not conform the format
			Date result;
			synchronized( m_dateFormater ) {
				result = m_dateFormater.parse( sdate );
			}
			return result;
		}	catch ( Exception ex ) {
			//There was some exception, so ...
			//Throw DriverException
			
			throw new DriverException( 
					"Incorrect date format in " + key + " property. Expected date conforming to " + 
					"yyyy-MM-dd'T'HH:mm:ss" + " pattern" );
		}
	}

}
