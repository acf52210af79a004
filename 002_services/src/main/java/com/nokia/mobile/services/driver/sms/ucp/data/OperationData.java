package com.nokia.mobile.services.driver.sms.ucp.data;

/**
* Represents a base operation data for the UCP request or response.
**/
public class OperationData extends BaseData
{
   private int m_operationType;

   public int getOperationType()
   {
      return m_operationType;
   }

  public OperationData(int paramCount, int aOperationType)
  {
    super(paramCount);
    // The operation type is kept outside the field array, so it is neither parsed nor written as a
    // field.
    m_operationType = aOperationType;
  }
  
	/**
	* Output the list of all parameters
	*/
	public String toString() 
	{
		// For example, "operationType=60,OAdC=123".
		return "operationType=" + m_operationType + "," + super.toString();
	}
  

}
