/*
 * A Properties map that loads settings from a file, a stream or a classpath resource and returns
 * them as typed values. The macro-resolving loaders can replace ${name} with a JVM system
 * property. Each getAsX(key) returns null when the key is absent and throws DriverException when
 * the text cannot be converted. The overloads that take a boolean argument also throw
 * DriverException when the key is absent. Dotted names form a hierarchy: getSubConfiguration
 * strips a prefix, getVector collects numbered entries key.N, and getIndexedSubconfigurations
 * groups key.N.rest into one Configuration per N.
 */
package com.nokia.mobile.services.driver.common;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class Configuration
    extends Properties
{
    /**
     * One logger is shared by all instances and created lazily only when logging is enabled; every
     * use checks DebugFlags.isLogEnabled first.
     */
    private static Logger m_Logger = null;

    public Configuration()
    {
        super();
        if (DebugFlags.isLogEnabled && m_Logger == null)
        {
            m_Logger = Logger.getLogger(getClass().getName());
        }
    }

    /**
     * super(aConf) makes aConf the defaults table, and putAll copies its entries into this map as
     * well. Both getProperty and keys() therefore see them; keys() lists only the map's own
     * entries, not the defaults.
     */
    public Configuration(Properties aConf)
    {
        super(aConf);
        this.putAll(aConf);
        if (DebugFlags.isLogEnabled && m_Logger == null)
        {
            m_Logger = Logger.getLogger(getClass().getName());
        }
    }

    public void load(String fileName)
        throws IOException
    {
        FileInputStream fis = new FileInputStream(fileName);
        try
        {
            // The stream is closed in finally even when parsing fails.
            load(fis);
        }
        finally
        {
            fis.close();
        }
    }

   /**
    * Extracts the file with the passed name from the classpath and loads it into this Configuration.
    *
    * @throws IOException if there is problem with reading stream.
    */
    public void loadFromClasspath(String resourceName)
        throws IOException
    {
        // The Class is resolved once and cached in the static field. The resource name is resolved
        // by that class's loader from the loader root, not relative to the package.
        Class c = configurationClass == null ? (configurationClass = classForName("com.nokia.mobile.services.driver.common.Configuration")) : configurationClass;
        InputStream is = c.getClassLoader().getResourceAsStream(resourceName);
        // getResourceAsStream returns null for a missing resource, and this is reported as
        // FileNotFoundException.
        if (is == null)
        {
            throw new FileNotFoundException(resourceName);
        }
        try
        {
            load(is);
        }
        finally
        {
            is.close();
        }
    }

    public void loadAndResolveMacros(InputStream is)
        throws IOException
    {
        // Entries are parsed into a separate table first so that each value can be rewritten
        // before it is stored. Keys loaded here overwrite same-named keys; other existing keys are
        // kept.
        Properties props = new Properties();
        props.load(is);
        for (Enumeration keys = props.keys(); keys.hasMoreElements();)
        {
            String key = (String)keys.nextElement();
            String value = props.getProperty(key);
            // resolve macros
            char[] valueChars = value.toCharArray();
            StringBuffer sbuf = new StringBuffer();
            for (int pos = 0; pos < valueChars.length;)
            {
                // Each ${name} up to the next } is replaced by System.getProperty(name). For
                // example, "x${p}y" with p=Q becomes "xQy", and an undefined name is dropped, so
                // "x${none}y" becomes "xy".
                int c1 = value.indexOf("${", pos);
                if (c1 != -1)
                {
                    // There is no nesting: the name is everything up to the first following }, so
                    // "${a${b}" looks up the name "a${b".
                    int c2 = value.indexOf('}', c1 + 2);
                    if (c2 != -1)
                    {
                        // valid variable name is now between c1 and c2
                        sbuf.append(valueChars, pos, c1 - pos);     // copy from pos to c1
                        String sysPropName = new String(valueChars, c1 + 2, c2 - (c1 + 2));
                        String sysPropValue = System.getProperty(sysPropName);
                        if (sysPropValue != null)
                        {
                            sbuf.append(sysPropValue);
                        }
                        pos = c2 + 1;                               // next char after }
                    }
                    else        // ${ without matching }
                    {
                        // With no closing brace anywhere after this point, the "${" is kept
                        // literally; later passes find no further closable macro, so "a${b" stays
                        // "a${b".
                        sbuf.append(valueChars, pos, c1 - pos + 2); // copy "${"
                        pos = c1 + 2;                               // next char after ${
                    }
                }
                else
                {
                    sbuf.append(valueChars, pos, valueChars.length - pos);
                    pos = valueChars.length;
                }
            }
            setProperty(key, sbuf.toString());
        }
    }

    public void loadAndResolveMacros(String fileName)
        throws IOException
    {
        FileInputStream fis = new FileInputStream(fileName);
        try
        {
            loadAndResolveMacros(fis);
        }
        finally
        {
            fis.close();
        }
    }

   /**
    * Extracts the file with the passed name from the classpath and loads it into this Configuration.
    *
    * @throws IOException if there is problem with reading stream.
    */
    public void loadAndResolveMacrosFromClasspath(String resourceName)
        throws IOException
    {
        Class c = configurationClass == null ? (configurationClass = classForName("com.nokia.mobile.services.driver.common.Configuration")) : configurationClass;
        InputStream is = c.getClassLoader().getResourceAsStream(resourceName);
        if (is == null)
        {
            throw new FileNotFoundException(resourceName);
        }
        try
        {
            loadAndResolveMacros(is);
        }
        finally
        {
            is.close();
        }
    }

    public String getProperty(String key, boolean required)
        throws DriverException
    {
        // The boolean argument does not change the check: an absent key always throws.
        String value = getProperty(key);
        if (value == null)
        {
            String comment = "missing required parameter " + key;
            if (DebugFlags.isLogEnabled)
            {
                m_Logger.error(comment);
            }
            throw new DriverException(comment);
        }
        return value;
    }

    public Boolean getAsBoolean(String key)
    {
        String sval = getProperty(key);
        Boolean res = null;
        if (sval != null)
        {
            // Boolean.valueOf yields TRUE only for "true" in any case; any other text yields FALSE
            // rather than an error.
            res = Boolean.valueOf(sval);
        }
        return res;
    }

    public Boolean getAsBoolean(String key, boolean required)
        throws DriverException
    {
        Boolean bval = getAsBoolean(key);
        if (bval == null)
        {
            String comment = "missing required parameter " + key;
            if (DebugFlags.isLogEnabled)
            {
                m_Logger.error(comment);
            }
            throw new DriverException(comment);
        }
        return bval;
    }

    public boolean getAsBoolean(String key, String defaultv)
    {
        // When the key is absent, defaultv is returned by getProperty and then compared, so
        // defaultv must not be null in that case.
        String sval = getProperty(key, defaultv);
        return sval.equalsIgnoreCase("true");
    }

    public Long getAsLong(String key)
        throws DriverException
    {
        String sval = getProperty(key);
        Long res = null;
        if (sval != null)
        {
            try
            {
                // parseLong rejects surrounding blanks, and Properties.load keeps trailing spaces
                // of a value, so "10 " fails with DriverException.
                res = new Long(Long.parseLong(sval));
            }
            catch (NumberFormatException ex)
            {
                String comment = "cannot parse property " + key + "=" + sval + " as long value";
                if (DebugFlags.isLogEnabled)
                {
                    m_Logger.error(comment, ex);
                }
                throw new DriverException(comment);
            }
        }
        return res;
    }

    public Long getAsLong(String key, boolean required)
        throws DriverException
    {
        Long ival = getAsLong(key);
        if (ival == null)
        {
            String comment = "missing required parameter " + key;
            if (DebugFlags.isLogEnabled)
            {
                m_Logger.error(comment);
            }
            throw new DriverException(comment);
        }
        return ival;
    }

    public Integer getAsInteger(String key)
        throws DriverException
    {
        String sval = getProperty(key);
        Integer res = null;
        if (sval != null)
        {
            try
            {
                res = new Integer(Integer.parseInt(sval));
            }
            catch (NumberFormatException ex)
            {
                String comment = "cannot parse property " + key + "=" + sval + " as integer value";
                if (DebugFlags.isLogEnabled)
                {
                    m_Logger.error(comment, ex);
                }
                throw new DriverException(comment);
            }
        }
        return res;
    }

    public Integer getAsInteger(String key, boolean required)
        throws DriverException
    {
        Integer ival = getAsInteger(key);
        if (ival == null)
        {
            String comment = "missing required parameter " + key;
            if (DebugFlags.isLogEnabled)
            {
                m_Logger.error(comment);
            }
            throw new DriverException(comment);
        }
        return ival;
    }

    public URL getAsURL(String key)
        throws DriverException
    {
        String sval = getProperty(key);
        URL res = null;
        if (sval != null)
        {
            try
            {
                // new URL rejects text whose protocol is unknown or missing, for example
                // "localhost:80/x".
                res = new URL(sval);
            }
            catch (MalformedURLException ex)
            {
                String comment = "cannot parse property " + key + "=" + sval + " as URL value";
                if (DebugFlags.isLogEnabled)
                {
                    m_Logger.error(comment, ex);
                }
                throw new DriverException(comment);
            }
        }
        return res;
    }

    public URL getAsURL(String key, boolean required)
        throws DriverException
    {
        URL val = getAsURL(key);
        if (val == null)
        {
            String comment = "missing required parameter " + key;
            if (DebugFlags.isLogEnabled)
            {
                m_Logger.error(comment);
            }
            throw new DriverException(comment);
        }
        return val;
    }

    public String getEnumerated(String key, String[] allowedValues)
        throws DriverException
    {
        // An absent key returns null without checking the allowed values. A present value is
        // compared exactly and case-sensitively, and an empty allowedValues array rejects every
        // present value.
        String sval = getProperty(key);
        if (sval != null)
        {
            int i;
            for (i = 0; i < allowedValues.length; ++i)
            {
                if (sval.equals(allowedValues[i]))
                {
                    break;
                }
            }
            if (i == allowedValues.length)
            {
                String comment = "parameter " + key + " should be equal to any of the " + Arrays.asList(allowedValues) + ", and is " + sval;
                if (DebugFlags.isLogEnabled)
                {
                    m_Logger.error(comment);
                }
                throw new DriverException(comment);
            }
        }
        return sval;
    }

    public String getEnumerated(String key, String[] allowedValues, boolean required)
        throws DriverException
    {
        String sval = getEnumerated(key, allowedValues);
        if (sval == null)
        {
            String comment = "missing required parameter " + key;
            if (DebugFlags.isLogEnabled)
            {
                m_Logger.error(comment);
            }
            throw new DriverException(comment);
        }
        return sval;
    }

    public Vector getVector(String key)
        throws DriverException
    {
        // Numbering starts at 0 by default, so key.0 must exist before any other entry is read.
        return getVector(key, 0, Integer.MAX_VALUE);
    }

    public Vector getVector(String key, int from)
        throws DriverException
    {
        return getVector(key, from, Integer.MAX_VALUE);
    }

    // look for parameter key.i (i from from to to limits included)
    public Vector getVector(String key, int from, int to)
        throws DriverException
    {
        // When no key.* entries exist, the plain key is used instead and gives a one-element
        // vector, or an empty one if the key is also missing.
        String range, n;
        Vector v = new Vector();
        Configuration subc = getSubConfiguration(key);
        if (subc.size() == 0)
        {
            n = getProperty(key);
            if (n != null)
            {
                v.add(n);
            }
            return v;
        }
        // This counts the direct subkeys that parse as integers, including ones outside from..to.
        // A nested name such as "1.x" does not parse, so it is not counted.
        int count = 0;
        for (Enumeration en = subc.keys(); en.hasMoreElements();)
        {
            String name = (String)en.nextElement();
            try
            {
                Integer.parseInt(name);
                ++count;
            }
            catch (Exception ex)
            {
            }
        }
        // Collection stops at the first missing index. For example, with key.1, key.2 and key.4
        // and from=1, two values are gathered while count is 3, so the check below throws.
        for (int i = from; i <= to; ++i)
        {
            n = subc.getProperty(Integer.toString(i));
            if (n == null)
            {
                break;
            }
            v.add(n);
        }
        // Fewer collected values than numbered entries means a gap, a value below from, a value
        // above to, or a form such as "01"; all of these are rejected.
        if (v.size() < count)
        {
            // An unbounded upper limit is printed as "inf".
            range = "(" + from + ", " + (to == Integer.MAX_VALUE ? "inf" : Integer.toString(to)) + ")";
            String comment = "incorrect configuration data - parameter names should be in format "
                             + key + ".N where N is in " + range + " range";
            if (DebugFlags.isLogEnabled)
            {
                m_Logger.error(comment);
            }
            throw new DriverException(comment);
        }
        return v;
    }

    public Configuration getSubConfiguration(String prefix)
    {
        Configuration c = new Configuration();
        // propertyNames includes the defaults too. A key equal to the prefix itself has no dot and
        // is skipped; for example, prefix "db" maps "db.host" to "host".
        for (Enumeration keys = propertyNames(); keys.hasMoreElements();)
        {
            String key = (String)keys.nextElement();
            if (key.startsWith(prefix + "."))
            {
                c.setProperty(key.substring(prefix.length() + 1), getProperty(key));
            }
        }
        return c;
    }

    public String[] getTopNames()
    {
        // Returns null, not an empty array, when there are no properties. The set removes
        // duplicate first segments, so the result has no particular order.
        if (propertyNames().hasMoreElements() == false)
        {
            return null;
        }
        Set result = new HashSet();
        for (Enumeration keys = propertyNames(); keys.hasMoreElements();)
        {
            String key = (String)keys.nextElement();
            int dpos = key.indexOf('.');
            String fpart = (dpos == -1 ? key : key.substring(0, dpos));
            result.add(fpart);
        }
        return (String[])result.toArray(new String[0]);
    }

    /**
     * Builds a list where position i-1 holds the settings for prefix.i. For example,
     * "srv.1.host=a" and "srv.3.port=9" give a size-3 vector: element 0 holds host=a, element 1 is
     * null and element 2 holds port=9.
     */
    public Vector getIndexedSubconfigurations(String prefix)
    {
        Vector elements = new Vector();
        String prefixWithDot = prefix + ".";
        for (Enumeration en = propertyNames(); en.hasMoreElements();)
        {
            String key = (String)en.nextElement();
            if (key.startsWith(prefixWithDot))
            {
                int bpos = prefixWithDot.length();
                int epos = key.indexOf('.', bpos);
                // Keys such as "srv.1" with no segment after the index are ignored.
                if (epos != -1)
                {
                    String snum = key.substring(bpos, epos);
                    try
                    {
                        int index = Integer.parseInt(snum);
                        // Indexes below 1 are skipped because the list is 1-based.
                        if (index < 1)
                        {
                            continue;
                        }
                        if (elements.size() < index)
                        {
                            // setSize pads the vector with nulls up to the largest index seen so
                            // far, so callers must expect null entries.
                            elements.setSize(index);
                        }
                        Configuration configs = (Configuration)elements.get(index - 1);
                        if (configs == null)
                        {
                            configs = new Configuration();
                            elements.set(index - 1, configs);
                        }
                        String newName = key.substring(epos + 1);
                        String value = getProperty(key);
                        configs.setProperty(newName, value);
                    }
                    catch (NumberFormatException ex)
                    {
                        // ignore configuration property
                    }
                }
            }
        }
        return elements;
    }

    /**
     * Filled lazily by the two classpath loaders on their first call.
     */
    static Class configurationClass;
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            // The checked ClassNotFoundException is turned into an unchecked NoClassDefFoundError,
            // so callers need not declare it.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
