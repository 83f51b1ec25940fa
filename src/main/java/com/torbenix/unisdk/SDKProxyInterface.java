package com.torbenix.unisdk;

public interface SDKProxyInterface {
    String getSDKVersionName();
}
