/*
 * Holds a sequence's id and name read from JSON. If either field can't be read, the constructor
 * throws IllegalArgumentException tagged E5009 with the JSON error message.
 */
package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.ISequence;

import json.JsonException;
import json.JsonObject;

public class Sequence implements ISequence {
	private String name;
	private String id;

	public Sequence(IConfigManager cfgMgr, JsonObject jsonObj) {
		try {
			id = jsonObj.getString("id");
			name = jsonObj.getString("name");
		} catch (JsonException e) {
			throw new IllegalArgumentException("E5009:Sequence JSON has error. Error=" + e.getMessage() );
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}
}
