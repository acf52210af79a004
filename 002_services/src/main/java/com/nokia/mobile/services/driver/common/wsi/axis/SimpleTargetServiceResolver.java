package com.nokia.mobile.services.driver.common.wsi.axis;

/**
 * A very simple implementation of the AxisTargetServiceResolver.
 * It expects the service name to be in the string following the
 * first occurrence of the text 'axis/services/' in the SOAP endpoint URL.
 *
 */
public class SimpleTargetServiceResolver implements AxisTargetServiceResolver
{

  public SimpleTargetServiceResolver()
  {
  }

  public String resolveServiceName(String endpoint)
  {
    String targetService = null;

    int pos = endpoint.indexOf(NAME_PREFIX);
    if (pos != -1)
      targetService = endpoint.substring(pos + NAME_PREFIX.length());

    return targetService;
  }

  public static final String NAME_PREFIX = "axis/services/";
}
