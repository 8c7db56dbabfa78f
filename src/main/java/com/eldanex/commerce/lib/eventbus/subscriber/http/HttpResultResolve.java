/*
 * Parses the response text as a JSON object and lets the request mode's parser read it. It returns
 * the parser, now holding the result. Text that is not a JSON object makes the JSONObject
 * constructor throw.
 */
package com.eldanex.commerce.lib.eventbus.subscriber.http;

import org.json.JSONObject;

public class HttpResultResolve {

    private static final String Tag = HttpResultResolve.class.getSimpleName();

    public Object resolve(String result, HttpRequestMode httpRequestMode) throws Exception {
        IResultParser parser = httpRequestMode.mParser;
        JSONObject jsonObject = new JSONObject(result);
        parser.resolve(jsonObject);
        return parser;
    }
}
