// Stand-in for the Baidu location SDK (com.baidu.location), written from the app's calls:
// receives the readings of a started LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
