package com.samsoft.facade;

import java.util.ArrayList;

/** Stand-in for the framework's banner-ad service (com.samsoft): keeps the ad nodes it is given. */
public class AdLayout {
	public static ArrayList<AD_NODE> mNodes = new ArrayList<AD_NODE>();

	public static void resetConfig(ArrayList<AD_NODE> nodes) {
		mNodes = nodes;
	}
}
