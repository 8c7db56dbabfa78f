package com.eldanex.commerce.lib.eventbus.subscriber.http;

import org.json.JSONObject;

/** Something that fills itself from a reply's JSON. */
public interface IResultParser {

	void resolve(JSONObject json) throws Exception;
}
