/*
 * Carries a request type and an empty map for its parameters; generateParams, the only way to
 * build one, returns it in a one-element array.
 */
package com.quanotra.mih.Models.http;

import java.util.HashMap;
import java.util.Map;

public class HttpParam {
    public int requestType;
    public Map<Object, Object> param;
    public static HttpParam[] generateParams(int requestType){
        HttpParam[] params = new HttpParam[1];
        params[0] = new HttpParam(requestType);
        return params;
    }

    private HttpParam(int requestType){
        this.requestType = requestType;
        this.param = new HashMap<Object, Object>();
    }
}
