package com.nokia.mobile.services.api.mms;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.api.mms.util.ContentHandlerFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * An abstract factory used for creating
 * <code>MMSMessage</code>, <code>MMSEngine</code> -objects.
 * Before invoking the create...-methods, one must create
 * an instance of <code>MMSDriverFactory</code> by invoking
 * getInstance- method. As an argument it takes a String
 * containing valid URL from where to fetch the properties
 * file or, alternately, a Properties -object
 * which contains the name-value -pairs in the same format
 * the Reader-object would provide.
 * <p>
 * MMSDriverFactory could be implemented any way suitable
 * (i.e. Singleton) , and its concrete implementation is defined
 * in a properties file shown below:
 * <table>
 * <tr><td><i><b>Property name</b></i></td><td>&nbsp;<td><i><b>Values</b></i></td><td><i><b>Description</b></i></td></tr>
 * <tr><td>mmsc.Factory.Implementation</td><td>&nbsp;</td><td>classname of the class implementing <code>MMSDriverFactory</code></td><td>Name of the class to be instantatiated</td></tr> 
 * </table>
 */
public abstract class MMSDriverFactory {

   /**
    * Property naming the concrete factory class; getInstance looks it up in the configuration.
    */
   public static final String FACTORY_IMPL_PARNAME="mmsc.Factory.Implementation";
   /**
    * Used when the configuration does not name a factory class.
    */
   private static final String DEFAULT_FACTORY_IMPL="com.nokia.mobile.services.driver.mms.eaif.MMSDriverFactoryImpl";

   /**
	 * Creates <code>MMSMessage</code> -object. The created object can
	 * be the internal representation used by
	 * this driver.
	 *
	 * @return MMSMessage
	 * @throws DriverException
	 */
  public abstract MMSMessage createMMSMessage() throws DriverException;

  /**
   * Creates <code>MMSMessage</code> with some recipients in.
   * <p>
   * This method is usefull at forwarding and replying message where
   * the original message sender ( or other recipients ) can be added
   * as a base for the message.
   * <p>
   * 
   * @param recipients array of recipients in <code>MMSAddress</code> form.
   * @return MMSMessage
   * @throws DriverException
   */
  public abstract MMSMessage createMMSMessage(String[] recipients) throws DriverException;

  /**
	 * Creates <code>MMSMessage</code>-object.<p>
	 * This method copies the data fro the message given,
   * allowing re-sending the message.
	 *
   * @param msg the MMSMessage from which data is copied.
	 * @return MMSMessage
	 * @throws DriverException
	 */
  public abstract MMSMessage createMMSMessage(MMSMessage msg) throws DriverException;



  /**
   * Creates an engine from this factory's configuration.
   */
  public abstract MMSEngine createEngine() throws DriverException;


  /**
   * Creates an instance of MMSDriverFactory using parameters given in properties file
	 * @param urlToConfig url from properties file, user parameters are fetched
	 * @exception DriverException if the creation fails
	 * @return the instance of MMSDriverFactory
	 */
   public static MMSDriverFactory getInstance(String urlToConfig) throws DriverException{
        Properties conf=new Properties();
        try{
            // A malformed URL and a read failure both end up as the same DriverException, which
            // names only the URL.
            URL url =new URL(urlToConfig);
            InputStream in=url.openStream();
            try{
                conf.load(in);
            }finally{
                in.close();
            }
        }catch (Exception ex){
            throw new
              DriverException("Unable to read configuration file from : "+urlToConfig);
        }

        // The loaded properties go through the Properties overload, so both entry points build the
        // factory the same way.
        return MMSDriverFactory.getInstance(conf);
    }

	  /**
	   * Creates an instance of MmsDriverFactory
   	 * @param aConfig Properties, user parameters are fetched
	   * @return the instance of MmsDriveFactory
	   * @exception DriverException if the creation fails
	   */
	  public static MMSDriverFactory getInstance(java.util.Properties aConfig) throws DriverException{
        MMSDriverFactory result=null;
        String className=null;
        try {
         // read the classname of implementation
         className= aConfig.getProperty(FACTORY_IMPL_PARNAME,
                                        DEFAULT_FACTORY_IMPL);
         // A new instance is created on every call; nothing is cached. The class needs a public
         // no-argument constructor and must extend MMSDriverFactory, or the call fails.
         result= (MMSDriverFactory)Class.forName(className).newInstance();
         // configure runs before the factory is returned, so callers only ever receive a
         // configured factory.
         result.configure(aConfig);
        }catch (Exception ex){
          // The cause is appended as text, so class lookup, cast and configure failures can be
          // told apart.
          throw new
            DriverException("Unable to instantiate factory class.\n"+ex);
        }

        //initialize the contenthandler factory
        ContentHandlerFactory.initialize(aConfig);
	    
      return result;
	  }


    /**
     * Called once by getInstance with the same Properties, right after instantiation.
     */
    protected abstract void configure(Properties config) throws DriverException;


    /**
     * Gets the default-template for creating a new message.
     * <p>
     * Please note, that this template is implementation
     * dependent and must be consulted from the concrete
     * implementation -class documentation.
     * @return the default-template
     * @throws DriverException
     */
    public abstract Properties getTemplate() throws DriverException;


    /**
     * Sets the default-template for creating a new message.
     * <p>
     * By setting up the default-template, one can define
     * the properties to be set for newly created messages
     * automatically at creation time. Please note,
     * that this template is implementation dependent
     * and must be consulted from the concrete implementation -class documentation.
     *
     * @param template
     * @throws DriverException
     */
    public abstract void setTemplate(Properties template) throws DriverException;

    // end of the mmsdriver factory.
}
