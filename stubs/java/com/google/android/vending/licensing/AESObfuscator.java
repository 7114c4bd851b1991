package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's obfuscator of stored licence answers; the stand-in
 * stores none.
 */
public class AESObfuscator
{
    public AESObfuscator(byte[] salt, String applicationId, String deviceId)
    {
    }
}
