/*
 * Holds back the game launch until a Google Play expansion file is present and, when needed,
 * verified. onStart builds the screen and connects a downloader client stub. onResume then checks
 * the write-external-storage permission: without it a permission dashboard is shown, and with it
 * downloadExpansionFile either starts TicketToRide or starts the Play download service. The
 * service reports back through onServiceConnected, onDownloadStateChanged and onDownloadProgress,
 * and STATE_COMPLETED starts validateZipFile, a SHA-1 check whose progress reuses
 * onDownloadProgress. The expected file name, size and hash come from string resources, and
 * mCancelValidation is shared between the UI thread and the hashing task.
 */
package com.ralretia.tt.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretia.android.AndroidPermissionManager;
import com.ralretia.android.PermissionManager;
import com.ralretia.android.googleplay.GooglePlayDownloadService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Implements IDownloaderClient so that the stub made by DownloaderClientMarshaller can deliver
 * service connection, state and progress callbacks to this activity.
 */
public class GooglePlayDownloadActivity extends Activity implements IDownloaderClient {
    private IStub mDownloaderClientStub;
    private IDownloaderService mRemoteService;
    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mPermissionText;
    private View mDashboard;
    private View mPermissionDashboard;
    private Button mPauseButton;
    private Button mStartButton;
    private ProgressBar mPB;
    /**
     * These three fields describe the file the build expects; both onCreate and onStart read them
     * from resources.
     */
    private String expansionFileName;
    private String expansionFileSHA1;
    private long expansionFileSize;
    /**
     * Set by the verification cancel button and by onDestroy, polled by the hashing loop in
     * calcSHA1, and reset to false in onPreExecute before each run.
     */
    private boolean mCancelValidation;
    /**
     * The last state whose text was shown; it starts at 0, so setState changes the status text
     * only when a different state arrives.
     */
    private int mState;
    /**
     * Tells the pause button which request its next click sends; onDownloadStateChanged sets it
     * and the click handler toggles it.
     */
    private boolean mStatePaused;
    /**
     * Preference key. When it is true and the file is present, downloadExpansionFile verifies the
     * hash instead of starting the game at once.
     */
    public static final String CRASH_TEST = "CRASH_TEST";

    /**
     * Any positive length in the resource means the build uses an expansion file, so "0" gives
     * false. A non-numeric resource makes Long.parseLong throw NumberFormatException.
     */
    public static boolean needExpansionPack(Context ctx) {
        long lengthExpanadedFile = Long.parseLong(ctx.getResources().getString(R.string.main_expansion_length));
        return lengthExpanadedFile>0;
    }

    /**
     * Searches two folders under <external storage>/Android/obb. It looks first in the one named
     * by the fixed applicationName, then in the one named by the running package. For package
     * com.x and name main.obb, the second candidate is <root>/Android/obb/com.x/main.obb. It
     * returns the first candidate that is a regular file, and null for a null name, unmounted
     * storage or no match.
     */
    @SuppressWarnings("unused")
    static public String getAPKExpansionFile(Context ctx, String mainFileName) {
        if (mainFileName == null) return null;
        String packageName = ctx.getPackageName();
        @SuppressWarnings("UnnecessaryLocalVariable")
        String applicationName = "com.ralretia.tt.androidPlayLink";
        // Unless external storage is mounted, both lookups are skipped and the method returns
        // null.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdRootPath = Environment.getExternalStorageDirectory();

            File expPath = new File(sdRootPath.toString() + "/Android/obb/" + applicationName);
            Log.d("GooglePlayDownloadActivity::getAPKExpansionFile", "ApplicationName: "+ applicationName+ " "+ sdRootPath.toString() + "/Android/obb/" + applicationName);
            if (expPath.exists()) {
                String strMainPath = expPath + File.separator + mainFileName;
                File main = new File(strMainPath);
                // isFile rejects a directory that has the expected name, so only a real file
                // counts as found.
                if (main.isFile()) {
                    return strMainPath;
                }
            }
            expPath = new File(sdRootPath.toString() + "/Android/obb/" + packageName);
            Log.d("GooglePlayDownloadActivity::getAPKExpansionFile", "PackageName: "+ packageName+ " "+ sdRootPath.toString() + "/Android/obb/" + packageName);

            if (expPath.exists()) {
                String strMainPath = expPath + File.separator + mainFileName;
                File main = new File(strMainPath);
                if (main.isFile()) {
                    return strMainPath;
                }
            }
        }
        return null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The permission manager is bound to this activity before anything queries it; onResume
        // depends on it through requestWriteExternalStoragePermission.
        PermissionManager.init(new AndroidPermissionManager(this));
        expansionFileSize = Long.parseLong(getResources().getString(R.string.main_expansion_length));
        expansionFileName = getResources().getString(R.string.main_expansion_name);
        expansionFileSHA1 = getResources().getString(R.string.main_expansion_sha1);
        Log.d("GooglePlayDownloadActivity::onCreate", "Expansion File "+ expansionFileName + " " + expansionFileSize);
    }

    /**
     * Handles the result of the external storage write permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Only the storage request is handled. An empty grantResults, as when the request is
        // interrupted, leaves the screen unchanged.
        switch (requestCode) {
            case AndroidPermissionManager.WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0){
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        mPauseButton.setVisibility(View.VISIBLE);
                        mPermissionDashboard.setVisibility(View.GONE);
                        downloadExpansionFile();
                    }
                    else if (grantResults[0] == PackageManager.PERMISSION_DENIED){
                        // The start button's label decides what it does (see its click handler).
                        // While a rationale may still be shown, the label is one of the two
                        // "start" texts, so a click asks again; the choice between them depends on
                        // whether the file is already there at the expected size. Otherwise the
                        // settings label makes the click open app settings.
                        if (PermissionManager.shouldShowRationale(AndroidPermissionManager.WRITE_EXTERNAL_STORAGE)){
                            if (expansionFilesDelivered()) {
                                mStartButton.setText(R.string.google_button_start_verification);
                                mPermissionText.setText(R.string.google_permission_write_external_storage_start_verification);
                            } else {
                                mStartButton.setText(R.string.google_button_start_download);
                                mPermissionText.setText(R.string.google_permission_write_external_storage_start_download);
                            }
                        }
                        else {
                            mPermissionText.setText(R.string.google_permission_write_external_storage_settings);
                            mStartButton.setText(R.string.google_button_settings);
                        }
                        mPermissionDashboard.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Shuts down the permission manager, forwards any launch extras to TicketToRide, and calls
     * finish so that Back does not return to this screen.
     */
    private void startGameActivity() {
        PermissionManager.shutdown();
        Intent game = new Intent(this, TicketToRide.class);
        if (getIntent()!=null && getIntent().getExtras()!=null)
            game.putExtras(getIntent().getExtras());
        startActivity(game);
        finish();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        expansionFileSize = Long.parseLong(getResources().getString(R.string.main_expansion_length));
        expansionFileName = getResources().getString(R.string.main_expansion_name);
        expansionFileSHA1 = getResources().getString(R.string.main_expansion_sha1);
        Log.d("GooglePlayDownloadActivity::onResume", "Expansion File "+ expansionFileName + " " + expansionFileSize);
        // Runs on every start: it makes a new stub and layout, so all view fields are replaced and
        // point at the newest layout. The new stub is the one that connects.
        initializeUI();
        mDownloaderClientStub.connect(this);
    }
    /**
     * Disconnect the stub from our service on stop.
     */
    @Override
    protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the permission check runs on every resume, coming back from the permission
        // dialog or from settings runs the whole flow again.
        requestWriteExternalStoragePermission();
    }

    /**
     * On return from the app settings screen (APP_SETTINGS_REQUEST), checks the permission again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return from APP_SETTINGS_REQUEST triggers a new permission check.
        if (requestCode == AndroidPermissionManager.APP_SETTINGS_REQUEST) {
            if (resultCode == RESULT_OK) requestWriteExternalStoragePermission();
        }
    }

    @Override
    public void onServiceConnected(Messenger messenger) {
        // Wraps the service messenger in a proxy, then gives the service this client's messenger
        // so that state and progress come back here. Until this runs mRemoteService is null, which
        // the pause handler checks for.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        Log.d("GooglePlayDownloadActivity", "State - "+newState);
        setState(newState);
        boolean paused;
        boolean indeterminate;
        // Connecting and fetching states give an indeterminate bar that is not paused, downloading
        // gives a determinate bar, and failures and pauses set the paused label. Completion hands
        // off to validation, and unknown states count as paused and indeterminate.
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                paused = true;
                indeterminate = false;
                // allow the download over the cellular network and resume it
                mRemoteService.setDownloadFlags(1);
                mRemoteService.requestContinueDownload();
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_COMPLETED:
                // The early return skips the bar and label updates below, because
                // validateZipFile's onPreExecute takes over the pause button as a cancel button.
                validateZipFile();
                return;
            default:
                paused = true;
                indeterminate = true;
        }
        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
        // Indeterminate is true for idle, connecting, fetching URL and unknown states; each of
        // them shows the failed-state message and hides both buttons.
        if (indeterminate) {
            mPermissionText.setText(R.string.google_download_failed_state);
            mPermissionDashboard.setVisibility(View.VISIBLE);
            mStartButton.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.GONE);
            mDashboard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The status text comes from the library's mapping of state to string resource, and it is only
     * reset when the state changes.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }


    /**
     * The label names the action the next click takes: a paused download shows "resume".
     */
    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.google_button_resume : R.string.google_button_pause;
        mPauseButton.setText(stringResourceID);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Shifting by 8 divides by 256 so that byte counts fit the int range of the ProgressBar; 3
        // GiB (3,221,225,472 bytes) becomes 12,582,912. The percentage uses the full long values,
        // so 150 MiB of 300 MiB shows 50%.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 /
                progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
    }

    @Override
    protected void onDestroy() {
        // Setting the flag makes a hashing loop that is still running stop at its next check.
        mCancelValidation = true;
        super.onDestroy();
    }

    /**
     * Checks only that the file exists and that its length equals the resource size; the hash is
     * not checked. A file that is only partly downloaded is shorter and gives false.
     */
    boolean expansionFilesDelivered() {
        Context ctx = getApplicationContext();
        String fileName = getAPKExpansionFile(ctx, expansionFileName);
        if (fileName == null) return false;
        File fileForNewFile = new File(fileName);
        return (fileForNewFile.exists() && fileForNewFile.length() == expansionFileSize);
    }

    /**
     * Hashes the file off the UI thread in an AsyncTask. onPreExecute and onPostExecute run on the
     * UI thread, calcSHA1 runs in the background, and its progress returns through
     * onProgressUpdate. A match starts the game, and a mismatch leaves a failure message.
     */
    void validateZipFile() {
        final AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
            // 100 * 1048576 = 104,857,600 bytes, the 100 MiB step between progress reports.
            private static final long SAMPLE_PROGRESS = 100*1048576;

            @Override
            protected void onPreExecute() {
                mDashboard.setVisibility(View.VISIBLE);
                mStatusText.setText(R.string.google_verifying_download);
                // This replaces the pause/resume listener that initializeUI set, so during
                // verification the same button cancels.
                mPauseButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mCancelValidation = true;
                    }
                });
                // Cleared here so that a cancel from an earlier run does not stop this run at
                // once.
                mCancelValidation = false;
                mPauseButton.setText(R.string.google_button_cancel_verify);
                super.onPreExecute();
            }

            private String calcSHA1(File f) throws IOException, NoSuchAlgorithmException {

                MessageDigest md = MessageDigest.getInstance("SHA-1");
                InputStream is = new FileInputStream(f);

                long totalFileLength = f.length();
                long totalRemaning = totalFileLength;

                long nextStep = SAMPLE_PROGRESS;
                // The 64 KiB buffer is also the read granularity the progress-step logic relies
                // on.
                byte[] buffer = new byte[1<<16];
                int len = is.read(buffer);
                totalRemaning -= len;

                long oldTimesamp = SystemClock.uptimeMillis();
                // A cancel stops the hashing; the partial digest then fails the comparison.
                while (len != -1 && !mCancelValidation) {
                    md.update(buffer, 0, len);
                    len = is.read(buffer);
                    // Each read is 64 KiB, so processed bytes cross every 100 MiB mark and
                    // progress is reported about once per 100 MiB. The end of file (-1) is no byte.
                    if (len != -1) totalRemaning -= len;

                    // report progress every SAMPLE_PROGRESS bytes
                    if (totalFileLength - totalRemaning >= nextStep) {
                        nextStep += SAMPLE_PROGRESS;

                        long currentTime = SystemClock.uptimeMillis();
                        long delay = currentTime - oldTimesamp;
                        oldTimesamp = currentTime;

                        // Speed is in bytes per millisecond. For 100 MiB in 2000 ms it is
                        // 52,428.8, so 200 MiB left gives about 4000 ms. The default of 1 covers a
                        // delay of 0 so the division stays defined.
                        float averageVerifySpeed = 1;
                        if (delay > 0)
                            averageVerifySpeed = SAMPLE_PROGRESS / ((float) delay);

                        long totalTimeRemaning = (long)(totalRemaning/averageVerifySpeed);

                        DownloadProgressInfo progress = new DownloadProgressInfo(
                                totalFileLength,
                                totalFileLength - totalRemaning,
                                totalTimeRemaning,
                                averageVerifySpeed
                        );
                        this.publishProgress(progress);
                    }
                }
                is.close();
                // A final report is always sent after the loop, even after a cancel, with zero
                // time left so the bar shows the last position reached.
                DownloadProgressInfo progress = new DownloadProgressInfo(
                        totalFileLength,
                        totalFileLength - totalRemaning,
                        0,
                        1
                );
                this.publishProgress(progress);
                StringBuilder result = new StringBuilder();
                // Each byte becomes two lowercase hex digits, giving 40 characters for SHA-1.
                // Because the comparison uses equals, the resource hash must be in the same
                // lowercase form.
                for (byte b : md.digest()) {
                    result.append(String.format("%02x", b));
                }
                return result.toString();
            }

            @Override
            protected Boolean doInBackground(Object... params) {

                // A missing file, any exception while hashing, or a hash mismatch all give false,
                // which onPostExecute treats alike.
                String fileName = getAPKExpansionFile(getApplicationContext(), expansionFileName);
                if (fileName==null) return false;

                try {
                    String hash = calcSHA1(new File(fileName));
                    if (expansionFileSHA1.equals(hash)) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return false;

            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                // Reuses the download progress display, so the bar, percentage and fraction show
                // hashing progress.
                onDownloadProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // On failure the pause button becomes a cancel button that closes the activity,
                // with no retry.
                if (result) {
                    startGameActivity();
                } else {
                    mDashboard.setVisibility(View.VISIBLE);
                    mStatusText.setText(R.string.google_validation_failed);
                    mPauseButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    mPauseButton.setText(android.R.string.cancel);
                }
                super.onPostExecute(result);
            }

        };
        // The Object argument is never read by doInBackground; it only satisfies execute.
        validationTask.execute(new Object());
    }

    /**
     * Each call makes a new client stub and inflates the layout again before looking up views. The
     * pause button starts hidden until the permission is granted.
     */
    private void initializeUI() {
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GooglePlayDownloadService.class);
        setContentView(R.layout.googleplaydownloadactivity);

        mPB = findViewById(R.id.progressBar);
        mStatusText = findViewById(R.id.statusText);
        mPermissionText = findViewById(R.id.permissionText);
        mProgressFraction = findViewById(R.id.progressAsFraction);
        mProgressPercent = findViewById(R.id.progressAsPercentage);
        mDashboard = findViewById(R.id.downloaderDashboard);
        mPermissionDashboard = findViewById(R.id.permissionDashboard);
        mPauseButton = findViewById(R.id.pauseButton);
        mPauseButton.setVisibility(View.GONE);
        mStartButton = findViewById(R.id.startButton);

        // Clicks do nothing until the service has connected. The label toggles locally without
        // waiting for a state callback to confirm it.
        mPauseButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (null != mRemoteService) {
                            if (mStatePaused) {
                                mRemoteService.requestContinueDownload();
                            } else {
                                mRemoteService.requestPauseDownload();
                            }
                            setButtonPausedState(!mStatePaused);
                        }
                    }
                }
        );

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action follows the current label. Either "start" label asks for the
                // permission again, and any other label (the settings one) opens app settings,
                // whose return arrives in onActivityResult.
                if (!mStartButton.getText().toString().equals(getString(R.string.google_button_start_download)) && !mStartButton.getText().toString().equals(getString(R.string.google_button_start_verification)))
                    PermissionManager.openAppSettings(AndroidPermissionManager.WRITE_EXTERNAL_STORAGE);
                else
                    PermissionManager.askForPermission(AndroidPermissionManager.WRITE_EXTERNAL_STORAGE);
            }
        });

        // When the file is already there at the expected size, the labels show verification
        // instead of download ahead of any permission prompt.
        if (expansionFilesDelivered()) {
            mStatusText.setText(R.string.google_verifying_download);
            mStartButton.setText(R.string.google_button_start_verification);
            mPermissionText.setText(R.string.google_permission_write_external_storage_start_verification);
        }
    }

    
    /**
     * A size of 0 starts the game at once. If the file is present, the game starts, or
     * verification runs first under CRASH_TEST. Otherwise the Play download service is started.
     */
    private void downloadExpansionFile() {
        boolean needsExpansionPack = expansionFileSize > 0;
        if (needsExpansionPack) {
            if (!expansionFilesDelivered()) {
                Log.d("GooglePlayDownloadActivity", "Expansion file not found, need to download");

                try {
                    Intent launchIntent = getIntent();

                    // The notification's intent copies the launch action and categories. NEW_TASK
                    // with CLEAR_TOP makes a tap on the notification return to this activity
                    // instead of stacking a new copy.
                    Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
                    intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                    if (launchIntent.getCategories() != null) {
                        for (String category : launchIntent.getCategories()) {
                            intentToLaunchThisActivityFromNotification.addCategory(category);
                        }
                    }
                    // Build PendingIntent used to open this activity from Notification
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(this,
                                    0, intentToLaunchThisActivityFromNotification,
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                    // Request to start the download
                    int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, GooglePlayDownloadService.class);

                    // When the service says a download is needed, the dashboard is shown with both
                    // buttons hidden, and progress then arrives through the client callbacks.
                    if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                        mPermissionText.setText(R.string.google_download_failed_state);
                        mPermissionDashboard.setVisibility(View.VISIBLE);
                        mStartButton.setVisibility(View.GONE);
                        mPauseButton.setVisibility(View.GONE);
                        mDashboard.setVisibility(View.VISIBLE);
                    }
                }
                catch (PackageManager.NameNotFoundException e) {
                    // A NameNotFoundException is only printed, and the screen stays as it was.
                    e.printStackTrace();
                }
            } else {
                Log.d("GooglePlayDownloadActivity", "Expansion file found");
                // Null preferences count as CRASH_TEST being off.
                SharedPreferences preferences = TicketToRide.getPreferences(getApplicationContext());
                if(preferences != null && preferences.getBoolean(CRASH_TEST, false)) {
                    validateZipFile();
                }
                else {
                    startGameActivity();
                }
            }
        } else {
            Log.d("GooglePlayDownloadActivity", "Not built with expansion packaging");
            startGameActivity();
        }
    }

    public void requestWriteExternalStoragePermission(){
        // The storage permission gates both downloading and launching. The pause button stays
        // hidden until it is granted, and once granted the expansion check runs straight away.
        if (!PermissionManager.hasPermission(AndroidPermissionManager.WRITE_EXTERNAL_STORAGE)){
            //Permission has not been granted and must be requested.
            mPauseButton.setVisibility(View.GONE);
            if (PermissionManager.shouldShowRationale(AndroidPermissionManager.WRITE_EXTERNAL_STORAGE)){
                //Display UI with rationale and then request the permission
                mPermissionDashboard.setVisibility(View.VISIBLE);
                // Same label choice as in onRequestPermissionsResult, so that a click on the start
                // button asks for the permission again.
                if (expansionFilesDelivered()) {
                    mStartButton.setText(R.string.google_button_start_verification);
                    mPermissionText.setText(R.string.google_permission_write_external_storage_start_verification);
                } else {
                    mStartButton.setText(R.string.google_button_start_download);
                    mPermissionText.setText(R.string.google_permission_write_external_storage_start_download);
                }
            }
            else {
                //Permission has not been granted yet, request it.
                PermissionManager.askForPermission(AndroidPermissionManager.WRITE_EXTERNAL_STORAGE);
            }
        }
        else{
            mPauseButton.setVisibility(View.VISIBLE);
            mPermissionDashboard.setVisibility(View.GONE);
            downloadExpansionFile();
        }
    }
}
