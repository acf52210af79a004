package com.nokia.mobile.services.driver.common.wsi;

import com.nokia.mobile.services.api.DriverException;

import javax.xml.namespace.QName;
import javax.xml.rpc.Stub;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPHeaderElement;

/**
 * Instances come from WSIFactory.createSOAPBindingHelper.
 */
public interface SOAPBindingHelper {

	/**
	 * For SOAP message being sent, adds it an attachment part
	 * @param part an attachment part
	 * @throws if the SOAP message doesn't have style=MESSAGE SOAP Binding,
	 * or the message isn't SOAP 1.1
	 */
	public void addAttachmentPart(AttachmentPart part) throws DriverException ;
	/**
	 * Same as addAttachmentPart(part), but it takes the message from the given stub.
	 */
	public void addAttachmentPart(Stub stub, AttachmentPart part) throws DriverException ;

	/**
	 * For SOAP message being sent, adds it a header element.
	 * @param headerName the name of the header element
	 * @param headerValue the value of the header element
	 * @throws if the header element creation isn't possible
	 */
	public void addHeaderElement(QName headerName, String headerValue, boolean use_soap12) throws DriverException ;
	/**
	 * Unlike the overload above, this one has no use_soap12 flag.
	 */
	public void addHeaderElement(Stub stub, QName headerName, String headerValue) throws DriverException ;

	/**
	 * For SOAP message being sent, crates an attachment part
	 * @return a client-creatable attachment part
	 * @throws if the SOAP message doesn't have style=MESSAGE SOAP Binding,
	 * or the message isn't SOAP 1.1
	 */
	public AttachmentPart createAttachmentPart() throws DriverException ;

	/**
	 * For SOAP message being sent, crates a new Transaction ID to be inserted into MessageContext.
	 * @return a new Transaction ID
	 */
	public String createTransactionID() throws DriverException ;

	/**
	 * For SOAP message being received, extracts some attachment part(s).
	 * @return an array of zero or more attachment parts found
	 * @throws if the SOAP message doesn't have style=MESSAGE SOAP Binding
	 * or the message isn't SOAP 1.1
	 */
	public AttachmentPart[] extractAttachments() throws DriverException ;

	/**
	 * Same as extractAttachments(), but it takes the message from the given stub.
	 */
	public AttachmentPart[] extractAttachments(Stub stub) throws DriverException ;

	/**
	 * For SOAP message being received, extracts a SOAP header element.
	 * @param headerName a reauired SOAP header element
	 * @param mustUnderstand if there should be an Unknown Header exception thrown if the required
	 * element isn't found
	 * @return a SOAP header element found, or null if there is no such element within the message
	 * @throws if mustUnderstand parameter is true but the required header element isn't found
	 */
	public SOAPHeaderElement extractHeaderElement(QName headerName, boolean mustUnderstand) throws DriverException ;
	
	/**
	 * Same as the two-argument form, but it takes the message from the given stub.
	 */
	public SOAPHeaderElement extractHeaderElement(Stub stub, QName headerName, boolean mustUnderstand) throws DriverException ;

	/**
	 * For SOAP message being sent, returns a protocol-dependant message context.
	 * @return an object allowing for adding headers
	 * @throws if the implementation isn't based on HTTP protocol
	 */
	public MessageContext getMessageContext() throws DriverException ;

}
