// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), which cannot be
// had here. LocationClient hands each fix to it.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
