package com.playstation.companionutil;

/**
 * Stand-in for the PlayStation companion library (not served): a call's answer.
 */
public interface ICompanionUtilManagerOnCallbackListener
{
    void resultCallback(Object arg);
}
