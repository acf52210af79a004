/*
 * Defaults and configuration labels for the UCP PDU engine. Delays and timeouts are in
 * milliseconds, and many are paired with the property label that can override them. Two int values
 * mark the SME and MC modes.
 */
package com.nokia.mobile.services.driver.sms.ucp;

import com.nokia.mobile.services.driver.sms.common.PDUEngineConstants;

public interface UCPEngineConstants extends PDUEngineConstants {
    /**
     * 3 * 1000 = 3000 ms.
     */
    public long     RESPONSE_TIME_OUT                   = 3 * 1000;
    public long     WAIT_BETWEEN_TASKS_TIME             = 1;
    public String   WAIT_BETWEEN_TASKS_LABEL            = "WaitBetweenTasks";
    
    public long     MASTER_LOOP_INACTIVE_WAIT           = 1000;
    public String   MASTER_LOOP_INACTIVE_WAIT_LABEL     = "MasterLoopInactiveWait";
    
    public static final long ONE_SECOND_IN_MILI = 1000;
    
    public static final long SUBMIT_RETRY_DELAY = 100;
    
    
    /**
     * Interface fields are implicitly public static final even without modifiers. The value 0
     * makes UCPPDUEngine's join on the reader-writer thread wait until that thread ends.
     */
    long MAX_READERWRITER_SHUTDOWN_TIME = 0; 
    String MAX_READERWRITER_SHUTDOWN_TIME_LABEL = "MaxReaderWriterTime";
    
    public static final long MAX_SME_SHUTDOWN_TIME = 0;
    public static final String MAX_SME_SHUTDOWN_TIME_LABEL = "MaxSmeShutdownTime";

    public static final long MAX_MC_SHUTDOWN_TIME = 0;
    public static final String MAX_MC_SHUTDOWN_TIME_LABEL = "MaxMcShutdownTime";    
    
    /**
     * Two minutes: 2 * 60 * 1000 = 120000 ms.
     */
    public final static long    DEFAULT_KEEP_ALIVE_DELAY = 2 * 60 * 1000;
    public final static String KEEP_ALIVE_LABEL = "KeepAliveDelay";   

    public static final long LOGIN_RETRY_DELAY = 5000;
    public static final String LOGIN_RETRY_DELAY_LABEL = "LoginRetryDelay";    
    
    public static final String NR_OF_SEND_RETRY_LABEL = "NoOfResendRetry";
    public static final int    NR_OF_SEND_RETRY       = 1;
    
    public final static String AUTHENTICATION_REQUIRED_LABEL = "authentication";
    public final static boolean AUTHENTICATION_REQUIRED_DEFAULT_VALUE = true;
    
    public final static int SME_MODE = 1;
    public final static int MC_MODE = 0;
}
