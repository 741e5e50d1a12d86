package com.garnelix.harmonyhub.sdk.core.config;

import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.ISequence;

import l5.b_2;
import l5.c_2;

public class Sequence implements ISequence {
	private String name;
	private String id;

	public Sequence(IConfigManager cfgMgr, c_2 jsonObj) {
		try {
			id = jsonObj.h("id");
			name = jsonObj.h("name");
		} catch (b_2 e) {
			// Unlike other config parsers, a missing "id" or "name" aborts construction, and the
			// error code stays in the message.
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
