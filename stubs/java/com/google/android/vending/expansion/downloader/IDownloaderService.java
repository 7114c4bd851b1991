package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Replacement for the APK expansion downloader library: what a screen asks of the download service.
 */
public interface IDownloaderService
{
    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);
}
