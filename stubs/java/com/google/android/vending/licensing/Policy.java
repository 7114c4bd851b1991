package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's policy: the reasons a licence answer gives.
 */
public interface Policy
{
    int LICENSED = 0x100;
    int NOT_LICENSED = 0x231;
    int RETRY = 0x123;
}
