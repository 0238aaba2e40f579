/*
 * Holds a request's type, whether it succeeded, and its returned text.
 */
package com.quanotra.mih.Models.http;

public class HttpReturn {
    public int requestType;
    public boolean bResultOK;
    public String returnStr = "";
    public HttpReturn(int requestType, boolean bResult, String retStr){
        this.requestType = requestType;
        this.bResultOK = bResult;
        returnStr = retStr;
    }
}
