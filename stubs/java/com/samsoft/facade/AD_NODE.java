package com.samsoft.facade;

/** Stand-in (com.samsoft, served by no registry): one banner-ad entry of the remote config. */
public class AD_NODE {
	public String ad_type;
	public String ad_id;
	public String ad_sec;
	public int ad_weight;
	public boolean ad_virtual_clickable;
}
