/*
 * Hub subclass for the HARMONY_HOME_HUB type: BaseHub builds it from a HubInfo or from JSON, and
 * each constructor then throws IllegalArgumentException if the resulting type differs.
 */
package com.garnelix.harmonyhub.sdk.core.hub;

import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;

import json.JsonObject;

public class Creemore extends BaseHub 
{

	public Creemore(HubInfo hubInfo)
	{
		super(hubInfo);
		
		if(IHub.HubType.HARMONY_HOME_HUB != hubInfo.getHubType())
			throw new IllegalArgumentException("E5001:Trying to initialize Creemore class with invalid hutype (" + hubInfo.getHubType()+ ")");	
	}

	
	/**
	 * Creates the hub from its JSON data.
	 * @param jData
	 */
	public Creemore(JsonObject jData)
	{
		super(jData);
		
		// The check runs after super, because the type is only known once the base constructor has
		// parsed the JSON.
		if(IHub.HubType.HARMONY_HOME_HUB != hubInfo.getHubType())
			throw new IllegalArgumentException("E5001:Trying to initialize Creemore class with invalid hutype (" + hubInfo.getHubType()+ ")");	
		
	}

	
}
