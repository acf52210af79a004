package com.nokia.mobile.services.driver.sms.ucp.data;

import com.nokia.mobile.services.driver.common.log.Logger;

import java.io.Serializable;

/**
 * Base for the session management data: twelve fields in a fixed order shared by every subclass.
 * Subclasses reach fields by index, so moving a slot breaks them.
 */
public abstract class AbstractData60 extends OperationData implements Serializable
{
	private static final Logger m_logger = Logger.getLogger(AbstractData60.class);
	
	/**
	* Originator address code.
	*/
	public static final String PNAME_OADC = "OAdC";
	
	/** 
	* Type of Number. Possible value:
	* <br>1 - International Network specific number.
	* <br>2 - National number.
	* <br>3 - Network specific number.
	* <br>4 - Subscriber number.
	* <br>6 - Alphanumeric number.
	* <br>X - default value.
	* <br>The default value corresponds to the value of the type of number for the login name of the connection. 
	* In case of PDU error, the value of the type of number for the login name of the connection is substituted to the erroneous value.
	* <br>Maximum number of characters: 1
	*/
	public static final String PNAME_OTON = "OTON";
	
	/**
	* Numbering plan id. Possible values:
	* <br>0 - Unknown.
	* <br>1 - ISDN/Telephone (E.164-E.163).
	* <br>3 - Data (E.210-E.212).
	* <br>4 - Telex (E.210-E.212).
	* <br>5 - Service Centre specific plan 1.
	* <br>6 - Service Centre specific plan 2.
	* <br>8 - National numbering plan.
	* <br>9 - Private numbering plan.
	* <br>A - ERMES numbering plan (ETSI DE/PS 3 01-3).
	* <br>X - default value.
	* <br>The default value corresponds to the value of the Numbering Plan Identifier of the connection login name. 
	* In case of PDU error the erroneous value is replaced by the value of the Numbering Plan Identifier of the connection login name.
	* Maximum number of characters: 1
	*/
	public static final String PNAME_ONPI = "ONPI";
	
	/**
	* Possible values:
	* <br>1 - Open User session.
	* <br>3 - Change Password.
	* <br>4 - Open Provisioning session.
	* <br>6 - Change Provisioning Password.
	* Maximum number of characters: 1
	*/
	public static final String PNAME_STYP = "STYP";
	
	/** 
	* For STYP=1, 4:
	* <br> manager password
	* <br>
	* For STYP=3, 6:
	* <br> Current password for identifying the operator (only IRA printable characters).
	* The password must reflect the priority of the connection login name.
	*/
	public static final String PNAME_PWD = "PWD";
	
	/** 
	* New password for identifying the manager or operator (only IRA priority normal printable characters; maximum length 16 octets).
	* Maximum number of characters: 16
	*/
	public static final String PNAME_NPWD = "NPWD";
	
	/**
	* Version number: 
	* <br> 0100 = UCP 01.
	* <br> 0200 = UCP 02.
	* <br> 0201 = UCP 02.
	* <br> 0202 = UCP 02.
	* <br> 0300 = UCP 03 (IS3).
	* Maximum number of characters: 4.
	*/
	public static final String PNAME_VERS = "VERS";
	
	/** 
	* User session: list of address code.
	* Maximum number of characters: 16
	*/
	public static final String PNAME_LADC = "LAdC";
	
	/** 
	* Possible vslues:
	* <br>1 - International Network specific number.
	* <br>2 - National number.
	* <br>3 - Network specific number.
	* <br>4 - Subscriber number.
	* <br>6 - Alphanumeric number.
	* Maximum number of characters: 1
	*/
	public static final String PNAME_LTON = "LTON";
	
	/**
	* Numbering plan id. Possible values:
	* <br>0 - Unknown.
	* <br>1 - ISDN/Telephone (E.164-E.163).
	* <br>3 - Data (E.210-E.212).
	* <br>4 - Telex (E.210-E.212).
	* <br>5 - Service Centre specific plan 1.
	* <br>6 - Service Centre specific plan 2.
	* <br>8 - National numbering plan.
	* <br>9 - Private numbering plan.
	* <br>A - ERMES numbering plan (ETSI DE/PS 3 01-3).
	* Maximum number of characters: 1
	*/
	public static final String PNAME_LNPI = "LNPI";
	
	/**
	* Originator Protocol Identifier.
	* The PID is identified by the first two characters from the left.
	* The 'device type', 'text size' and 'protocol' fields are encoded within the optional data field of the operation
	*/
	public static final String PNAME_OPID = "OPID";
	
	
	protected AbstractData60(int anOperationType)
	{
		// Twelve slots, filled below in wire order. getFinalRepresentation writes them in array
		// order and parseData reads them by index, so the position of each field is its place in
		// the message.
		super(12, anOperationType);
		
		m_Parameters[0] = new Parameter(PNAME_OADC,
				ParamType.NUMSTR, 16, 
				"Address code originator");
		
		m_Parameters[1] = new Parameter(PNAME_OTON,
				ParamType.NUMCHAR, 1,
				"Originator Type of Number");
		
		m_Parameters[2] = new Parameter(PNAME_ONPI,
				ParamType.NUMCHAR, 1,
				"Originator Numbering Plan Id");
		
		m_Parameters[3] = new Parameter(PNAME_STYP,
				ParamType.NUMCHAR, 1,
				"Subtype of operation");

		// Slots 0, 3, 4 and 6 (OAdC, STYP, PWD, VERS) are the ones Data60 marks mandatory by
		// index. Keep these positions in step with that class.
		m_Parameters[4] = new Parameter(PNAME_PWD,
				ParamType.CHARSTR, 16,
				"Current IRA encoded password");
		
		m_Parameters[5] = new Parameter(PNAME_NPWD,
				ParamType.CHARSTR, 16,
				"New IRA encoded password");

		m_Parameters[6] = new Parameter(PNAME_VERS,
				ParamType.NUMSTR, 4,
				"Version number");
		
		m_Parameters[7] = new Parameter(PNAME_LADC,
				ParamType.NUMSTR, 16,
				"Address for VSMSC list operation");

		// LTON and LNPI are declared as CHAR, while OTON and ONPI are NUMCHAR. Each field's value
		// is checked against its own declared type.
		m_Parameters[8] = new Parameter(PNAME_LTON,
				ParamType.CHAR, 1,
				"Type of Number list address");

		m_Parameters[9] = new Parameter(PNAME_LNPI,
				ParamType.CHAR, 1,
				"Numbering Plan Id list address");

		m_Parameters[10] = new Parameter(PNAME_OPID,
				ParamType.NUMSTR, 2,
				"Originator Protocol Identifier");
		
		// The reserved last field keeps the count at twelve, so its trailing '/' is still written
		// and still expected when parsing.
		m_Parameters[11] = new Parameter("RES1",
				ParamType.NUMSTR, 0,
				"(reserved for future use)");
	}
	
} //class AbstractData60
