package com.nokia.mobile.services.driver.sms.ucp.data;

/**
 * Type definition class for parameter Pid Type : 
 * protocol identifier(SMT4.0, PID on MC component)
 *
 */
public class PidType extends com.nokia.mobile.services.driver.common.Enum {
	/** constant.*/	
	public static final PidType PID_MS = new PidType("0100");

	/** constant.*/
	public static final PidType PID_FAX3 = new PidType("0122");

	/** constant.*/	
	public static final PidType PID_X400	= new PidType("0131");

	/** constant.*/	
	public static final PidType PID_MPSTN = new PidType("0138");

	/** constant.*/	
	public static final PidType PID_PCPSTN = new PidType("0139");

	/** constant.*/	
	public static final PidType PID_PCX25 = new PidType("0339");

	/** constant.*/	
	public static final PidType PID_PCISDN = new PidType("0439");

	/** constant.*/	
	public static final PidType PID_PCTPCIP = new PidType("0539");

	/** constant.*/	
	public static final PidType PID_PCABRNUM = new PidType("0639");

	/**
	 * private constructor.
	 * @param aName name to set.
	 */
	private PidType(final String aName) {
		super(aName);
	}
}
