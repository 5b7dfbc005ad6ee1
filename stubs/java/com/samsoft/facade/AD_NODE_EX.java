package com.samsoft.facade;

/** Stand-in (com.samsoft, served by no registry): one push or interstitial ad entry of the remote config. */
public class AD_NODE_EX {
	public String ad_type;
	public String ad_param1;
	public String ad_param2;
	public String ad_param3;
	public int ad_weight;
}
