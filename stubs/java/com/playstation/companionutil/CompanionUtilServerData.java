package com.playstation.companionutil;

/**
 * Stand-in for the PlayStation companion library: a console found on the network.
 */
public class CompanionUtilServerData
{
    private final String mIpAddress;

    public CompanionUtilServerData(String ipAddress)
    {
        mIpAddress = ipAddress;
    }

    public String getIpAddress()
    {
        return mIpAddress;
    }
}
