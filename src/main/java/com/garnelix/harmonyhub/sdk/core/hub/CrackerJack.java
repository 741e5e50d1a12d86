/*
 * Hub subclass that lets BaseHub build its state from a HubInfo or from JSON. It then throws
 * IllegalArgumentException unless the resulting hub type is CRACKERJACK.
 */
package com.garnelix.harmonyhub.sdk.core.hub;

import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;

import json.JsonObject;

public class CrackerJack extends BaseHub 
{

	public CrackerJack(HubInfo hubInfo)
	{
		super(hubInfo);
		
		if(IHub.HubType.CRACKERJACK != hubInfo.getHubType())
			throw new IllegalArgumentException("E5001:Trying to initialize Creemore class with invalid hutype (" + hubInfo.getHubType()+ ")");
	}

	
	/**
	 * Creates the hub from its JSON data.
	 * @param jData
	 */
	public CrackerJack(JsonObject jData)
	{
		super(jData);
		
		// Checks the hubInfo field filled by the base constructor, since the JSON argument carries
		// no parsed type.
		if(IHub.HubType.CRACKERJACK!= hubInfo.getHubType())
			throw new IllegalArgumentException("E5001:Trying to initialize Creemore class with invalid hutype (" + hubInfo.getHubType()+ ")");	
		
	}

	
}
