package com.nokia.mobile.services.driver.common.wsi;

public interface ResourceConsumer {
	//This interface should be implemented by classes which might have some resources provided from
	//WSI level and which are not managed by garbage collector (e.g. temporary files)
	public void releaseResources();
}
