package com.playstation.companionutil;

/**
 * Stand-in for the PlayStation companion library: the app's client ID and secret, and the server.
 */
public class CompanionUtilInitialInfo
{
    String mClientId;
    String mClientSecret;
    int mServer;

    public void setClientId(String clientId)
    {
        mClientId = clientId;
    }

    public void setClientSecret(String clientSecret)
    {
        mClientSecret = clientSecret;
    }

    public void setServer(int server)
    {
        mServer = server;
    }
}
