package com.solravia.api.device;

public interface NamedDevice
{
	public void setName(final String name);
	
	public String getName();
	
	/** Called when the device is destroyed. **/
	public void onDestroy();
}
