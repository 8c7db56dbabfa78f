package com.eldanex.commerce.lib.eventbus.subscriber.http;

/** A request as HttpResultResolve sees it: the parser its reply goes to. */
public class HttpRequestMode {
	public IResultParser mParser;
}
