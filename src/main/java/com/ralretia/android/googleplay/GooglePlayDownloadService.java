package com.ralretia.android.googleplay;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion-file download service: the downloader asks it for the app's licensing key.
 */
public class GooglePlayDownloadService extends DownloaderService
{
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }
}
