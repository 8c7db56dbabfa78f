/*
 * Stand-in for the WeChat SDK's BaseReq: a request the app sends to WeChat, or WeChat to the app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
