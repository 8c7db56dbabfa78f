package com.eldanex.commerce.lib.net.http;

import java.util.HashMap;

/**
 * What the app adds to every HTTP request: the headers that tell the server who is asking.
 */
public interface HttpConfig {

	HashMap<String, String> getHeader();
}
