package com.nokia.mobile.services.driver.sms.cimd2;

/**
 * CIMD2PDUReaderWriter implements this interface, so these names need no qualification there.
 */
public interface CIMD2EngineConstants
{
	/**
	 * The time to wait between task executions. If no tasks are in the queue
	 * switch from active execution to an inactive wait. 
	 */
	long WAIT_BETWEEN_TASKS_TIME=1;
	String WAIT_BETWEEN_TASKS_LABEL="WaitBetweenTasks";

	/**
	 * Time to wait between all the queues are empty and before the next loop 
	 * in the master loop
	 */
	public static final long MASTER_LOOP_INACTIVE_WAIT=5;
	public static final String MASTER_LOOP_INACTIVE_WAIT_LABEL="MasterLoopInactiveWait";

	/**
	 * One second in mili seconds
	 */
	public static final long ONE_SECOND_IN_MILI=1000;

	/**
	 * The time to wait before retry sending a message, if it is rejected
	 * temporary
	 */
	public static final long SUBMIT_RETRY_DELAY = 100;


	/**
	 * The time given for the reader to shut down gracefully. If the shutdown is 
	 * not completed in the specified time, stop method is called.
	 * Default is 0 meaning that the shutdown process will start immediately 
	 * after it is scheduled for shutdown,
	 */
	public static final long MAX_READERWRITER_SHUTDOWN_TIME = 0;
	public static final String MAX_READERWRITER_SHUTDOWN_TIME_LABEL="MaxReaderWriterTime";

	/**
	 * The time given for the SME client to shut down gracefully. If the shutdown is 
	 * not completed in the specified time, the associating TCP connection is
	 * immediately closed.
	 * Default is 0 meaning that the shutdown process will start immediately 
	 * after it is scheduled for shutdown,
	 */
	public static final long MAX_SME_SHUTDOWN_TIME = 0;
	public static final String MAX_SME_SHUTDOWN_TIME_LABEL="MaxSmeShutdownTime";
	
	/**
	 * The time given for the MC server to shut down gracefully. If the shutdown is 
	 * not completed in the specified time, the associating TCP connection is
	 * immediately closed.
	 * Default is 0 meaning that the shutdown process will start immediately 
	 * after it is scheduled for shutdown,
	 */
	public static final long MAX_MC_SHUTDOWN_TIME = 0;
	public static final String MAX_MC_SHUTDOWN_TIME_LABEL="MaxMcShutdownTime";

    /**
     * 120000 is 120 times ONE_SECOND_IN_MILI.
     */
    public static final long DEFAULT_KEEP_ALIVE_DELAY = 120000;
    public static final String KEEP_ALIVE_LABEL = "KeepAliveDelay" ;
    /**
     * 3000 is 3 times ONE_SECOND_IN_MILI, a small fraction of DEFAULT_KEEP_ALIVE_DELAY.
     */
    public static final long KEEP_ALIVE_SLEEP_TIME = 3000;
    /**
     * Interface fields are implicitly public static final, so these have the same access as the
     * ones declared public.
     */
    static final long LOGIN_RETRY_DELAY = 2000;
    static final String LOGIN_RETRY_DELAY_LABEL = "LoginRetryDelay";


	/**
	 * These two mode values must stay distinct.
	 */
	public static final int STS_CHANGED_MODE = 0;
	public static final int MSG_RECEIVED_MODE = 1;

	/**
	 * The number maximum of retries if no ACK is received for a MC operation.
	 * Default 1 (tryouts).
	 */
	static final String NR_OF_SEND_RETRY_LABEL="NoOfResendRetry";
	/**
	 * Implicitly public static final, like every field in this interface.
	 */
	static final int NR_OF_SEND_RETRY = 1;
	/**
	 * Enable/disable converting to MC charset
	 */
	public static final String ENABLE_CHARSET_CONVERSION = "EnableCharsetConv";

}
