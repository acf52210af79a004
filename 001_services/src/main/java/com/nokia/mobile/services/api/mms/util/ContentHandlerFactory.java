package com.nokia.mobile.services.api.mms.util;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.ContentHandler;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Factory for obtaining instances of the MMS {@link ContentHandler} implementation class.
 */
public class ContentHandlerFactory
{


//============================================================================
// Static Members
//============================================================================
	private static ContentHandlerFactory m_contentHandlerFactory = null;

//============================================================================
// Instance Members
//============================================================================

	MimeContentType m_mimeContent; 
	/**
	 * This mapping holds the implementation classes available for each type of
	 * handler.
	 */
	Map m_handlers_impl_map;
	
	/**
	 * This structure maps the content type to one of the key type of the previous
	 * map, which denotes the corresponding implementation.
	 */
	Map m_content_type_handler_map;

	
//============================================================================
// Constants
//============================================================================

	private static final String CFG_HANDLER_PREFIX = "mmsc.content-handler";
	private static final String CFG_HANDLER_CLASS = "class";
	private static final String CFG_HANDLER_CONTENT_TYPE = "content-type";
	private static final String DEFAULT_CONTENT_HANDLER_IMPL = "com.nokia.mobile.services.api.mms.util.MMSDefaultHandlerImpl";


//============================================================================
// Static Methods
//============================================================================
	
	/**
	 * Instantiates the factory class and configures it with the given
	 * properties, unless a factory instance already exists.
	 * 
	 * @param aConfig The configuration properties, content handler group configuration is
	 * prefixed with {@link #CFG_HANDLER_PREFIX}
	 * 
	 * @throws DriverException
	 */
	public static void initialize(Properties aConfig) throws DriverException {
		// Only the first call configures the factory. Later calls return at once and ignore the
		// properties they are given.
		if (m_contentHandlerFactory == null) {
			ContentHandlerFactory result = null;
			try {
				// Any failure, whether in construction or in configure, is reported as
				// DriverException with the cause appended to the message.
				result = (ContentHandlerFactory)Class.forName(ContentHandlerFactory.class.getName()).newInstance();
				result.configure(aConfig);
			}
			catch (Exception ex) {
				throw new DriverException("Unable to instantiate factory class.\n"+ex);
			}
			// The field is set only after configure succeeds. A failed call leaves it null, so the
			// next call tries again.
			m_contentHandlerFactory = result;
		}
	}
	
	/**
	 * If null, it will build one by calling {@link #initialize} with an empty
	 * Properties object. 
	 */
	public static ContentHandlerFactory getInstance() {
		if (m_contentHandlerFactory == null) {
			try {
				// Empty properties make configure install the built-in text and default handlers.
				initialize(new Properties());
			}
			catch (DriverException dex) {
				//no way, not with an empty properties object
			}			
		}
		return m_contentHandlerFactory;
	}

//============================================================================
// Instance Methods
//============================================================================


	/**
	 * Convenience method that instantiates the handler class using the provided
	 * content type string.
	 * 
	 * See {@link ContentHandler}
	 * 
	 * @param contentType
	 * @throws DriverException
	 */
	public ContentHandler createContentHandler(String contentType) throws DriverException {
		try {
			// A DriverException from the overload below is wrapped again here, and only its
			// message is kept.
			return createContentHandler(new MimeContentType(contentType));
		}
		catch (Exception ex) {
			throw new DriverException(ex.getMessage());
		} 
	}
	
	/**
	 * Instantiates the handler class mapped to the given content type, falling back
	 * to the configured or built-in default handler.
	 * 
	 * @param mimeContent
	 * @throws DriverException
	 */
	public ContentHandler createContentHandler(MimeContentType mimeContent) throws DriverException {
		
		String className = null;
		ContentHandler result = null;
		// Resolution order is: exact base type, then the first wildcard pattern that matches, then
		// the "default" handler name, then the built-in class.
		try {
			//look up the handler class name by the exact base type
			Object oHandlerClass = m_handlers_impl_map.get(m_content_type_handler_map.get(mimeContent.getBaseType()));
			
			//still we don't have a class name, it is time to take out big guns. 
			if (oHandlerClass == null) {
				//extract the key set from the content to content handler type map
				Collection keyContentTypes = m_content_type_handler_map.keySet();
				//use an iterator to go through all defined types and see if we have a pattern
				Iterator iterator = keyContentTypes.iterator();
				String ct;
				// Key set order comes from a HashMap, so when several patterns match, which one
				// wins is not defined.
				while (iterator.hasNext()) {
					// The match can throw for a type without "/" or with an empty subtype. The
					// catch below turns that into DriverException.
					ct = (String) iterator.next();
					//we have a pattern match
					if ((new MimeContentType(ct)).match(mimeContent)) {
						//assign the implementation class to the handler class
						oHandlerClass = m_handlers_impl_map.get(m_content_type_handler_map.get(ct));
						break;
					}
				}
			}
				

			//we finally got what we need
			if (oHandlerClass != null) {
				className = (String) oHandlerClass;
			}
			else { //maybe they didn't define the 'default' handler type in the config file, so use our own default class
				// "default" here is a handler name, not a content type, as in the built-in maps or
				// a configured "class.default" key.
				Object oDefHandler  = m_handlers_impl_map.get("default");
				if (oDefHandler != null) {
					className = (String) oDefHandler;
				}
				else {
					className = DEFAULT_CONTENT_HANDLER_IMPL;
				}
			}
			
			// The class needs a public no-argument constructor and must implement ContentHandler.
			// Every call creates a new instance.
			result = (ContentHandler)Class.forName(className).newInstance();
			return result;
		}
		catch (Exception ex) {
			// className is still null if the failure happened before a class was chosen.
			throw new DriverException("Unable to instantiate "+className+" handler class.\n"+ex);
		}
	}
	
	/**
	 * Builds the handler maps from the configuration, or uses built-in text and
	 * default handlers when no handler configuration is present.
	 * 
	 * @param conf global driver configuration properties
	 * @throws DriverException
	 */
	protected void configure(Properties conf) throws DriverException {
		Properties handlerConfig = Utility.getSubConfiguration(conf,CFG_HANDLER_PREFIX);
		Properties handlers;
		// The built-ins are used only when no key at all carries the prefix. Any configured key
		// turns them off completely.
		if (handlerConfig.size() == 0) {
			m_handlers_impl_map = new HashMap();
			m_content_type_handler_map = new HashMap();
			m_handlers_impl_map.put("text", "com.nokia.mobile.services.api.mms.util.MMSTextHandlerImpl");
			m_handlers_impl_map.put("default", "com.nokia.mobile.services.api.mms.util.MMSDefaultHandlerImpl");
			m_content_type_handler_map.put("text/*", "text");
			m_content_type_handler_map.put("application/smil", "text");
			return;
		}
		
		//map that associates the content type string to the handler type
		m_content_type_handler_map = new HashMap();
		// Keys are handler names and values are class names. For example, class.text=X together
		// with content-type.text.1=text/plain gives text->X and text/plain->text.
		handlers = Utility.getSubConfiguration(handlerConfig, CFG_HANDLER_CLASS);
		Enumeration enumeration = handlers.keys();
		while (enumeration.hasMoreElements()) {
			String handlerName = (String)enumeration.nextElement();
			// Only the values under content-type.<name>. count. The suffix after the name is
			// ignored, and repeated types collapse.
			Set contentTypes = new HashSet(Utility.getSubConfiguration(handlerConfig, 
					CFG_HANDLER_CONTENT_TYPE+"."+handlerName).values());
			Iterator iterator =  contentTypes.iterator();
			while (iterator.hasNext()) {
				String contentType = (String)iterator.next();
				// A content type listed under two handlers keeps whichever handler is enumerated
				// last, and Properties gives that order no meaning.
				m_content_type_handler_map.put(contentType,handlerName);
			}
		}			
		m_handlers_impl_map = new HashMap(handlers);
	}

}
