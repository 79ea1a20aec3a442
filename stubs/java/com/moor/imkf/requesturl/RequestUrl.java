// Stand-in for the 7moor customer-service SDK (com.moor.imkf), written from the app's calls:
// the choice of the chat service's region. No chat service is rebuilt.
package com.moor.imkf.requesturl;

public class RequestUrl {
    public static final int Tencent_REQUEST = 1;

    /** No chat service is reached, so the region is not used. */
    public static void setRequestBasic(int basic) {
    }
}
