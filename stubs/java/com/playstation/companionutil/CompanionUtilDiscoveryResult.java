package com.playstation.companionutil;

import java.util.List;

/**
 * Stand-in for the PlayStation companion library: a discovery's error code (-1 for success) and
 * the consoles found.
 */
public class CompanionUtilDiscoveryResult
{
    private final int mError;
    private final List<CompanionUtilServerData> mServerDataList;

    public CompanionUtilDiscoveryResult(int error, List<CompanionUtilServerData> serverDataList)
    {
        mError = error;
        mServerDataList = serverDataList;
    }

    public int getError()
    {
        return mError;
    }

    public List<CompanionUtilServerData> getServerDataList()
    {
        return mServerDataList;
    }
}
