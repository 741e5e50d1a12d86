/*
 * Read-only view of one gateway entry from the configuration JSON. Name, type, product and status
 * are copied once in the constructor and are null when their key is absent, while the secret is
 * read from the JSON again on each call.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IGateway;
import com.garnelix.harmonyhub.sdk.IHCDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import json.JsonObject;

public class Gateway implements IGateway {

	JsonObject gateway;
	IConfigManager cfgMgr;
	String id,name,type,product, status;

	ArrayList<String> deviceIdList = null;

	public Gateway(IConfigManager cfgMgr, String id, JsonObject gateway){
		this.cfgMgr = cfgMgr;
		this.gateway = gateway;
		this.id = id;
		this.name = gateway.optString("name",null);
		this.type = gateway.optString("type", null);
		this.product = gateway.optString("product", null);
		this.status = gateway.optString("status", null);
	}

	@Override
	public List<String> getDeviceIdList(){
		// Built on the first call and then cached. Later calls return the same mutable list, so
		// devices added to the config manager afterwards are not included.
		if(deviceIdList == null){
			deviceIdList = new ArrayList<String>();
			Collection<IHCDevice> devices = cfgMgr.getHCDevices();
			for(IHCDevice d : devices){
				// Groups are skipped. Gateway ids are compared ignoring case, so a device whose
				// gateway id is "GW1" is listed under the gateway "gw1".
				if(!d.isGroup() && id.equalsIgnoreCase(d.getGatewayId())){
					deviceIdList.add(d.getId());
				}
			}
		}
		return deviceIdList;
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getProduct() {
		return product;
	}

	public JsonObject getSecret() {
		return gateway.optJsonObject("secret");
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public String getType() {
		return type;
	}

}
