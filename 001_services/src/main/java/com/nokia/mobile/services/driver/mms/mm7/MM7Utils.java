/*
 * Builds a ResponseStatusType from a numeric status code, nesting the code as a PositiveInteger
 * inside two wrapper objects and attaching the matching text from MM7Constants.
 */
package com.nokia.mobile.services.driver.mms.mm7;

import com.nokia.mobile.services.api.DriverException;
import com.nokia.mobile.services.driver.mms.mm7.w2j.ResponseStatusType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.ResponseStatusType_StatusCode;
import com.nokia.mobile.services.driver.mms.mm7.w2j.StatusCodeType;
import com.nokia.mobile.services.driver.mms.mm7.w2j.StatusTextType;

import org.apache.axis.types.PositiveInteger;

public class MM7Utils {

    public static ResponseStatusType prepareResponseStatus(int statusCodeValue) 
            throws DriverException {
                
        ResponseStatusType token = new ResponseStatusType();
        
        // statusCodeValue must be a positive integer, so its content is validated here
        PositiveInteger ival = null;
        try {
            // PositiveInteger throws NumberFormatException for values below 1, such as 0 or -5, so
            // those codes end as a DriverException and no status object is returned.
            ival = new PositiveInteger(Integer.toString(statusCodeValue));
        } catch (NumberFormatException ex) {
            String comment = "value " + statusCodeValue 
                    + " of the response status " + " is not valid integer number";
            DriverException dex = new DriverException(comment);
            throw dex;
        }
        
        // The code sits two levels deep: token holds a ResponseStatusType_StatusCode, which holds
        // a StatusCodeType, which holds the PositiveInteger.
        ResponseStatusType_StatusCode statusCode = new ResponseStatusType_StatusCode();
        token.setStatusCode(statusCode);
        StatusCodeType statusCodeType = new StatusCodeType();
        statusCode.setValue(statusCodeType);
        statusCodeType.setValue(ival);
        
        StatusTextType statusTextType = new StatusTextType();
        token.setStatusText(statusTextType);
        // The text is looked up from the original int, so code and text always come from the same
        // value.
        statusTextType.setValue(MM7Constants.getStatusText(statusCodeValue));

        return token;
    }    
}
