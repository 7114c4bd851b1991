package com.ralretia.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralretia.dowfoundation.SystemUtils;

/**
 * Base of the views that the native side opens over the game. The view is created on the UI
 * thread, set up, and added to the application's content view; a controller whose _createView
 * returns null adds nothing.
 */
public abstract class NativeViewController
{
    private static ViewGroup sContentView;

    protected final long fOwner;
    protected View fView;

    public static void setApplicationContentView(ViewGroup iContentView)
    {
        sContentView = iContentView;
    }

    protected NativeViewController(long iOwner)
    {
        fOwner = iOwner;
        // Posted, so the subclass is fully constructed before _createView runs.
        asyncExecute(new Runnable()
        {
            @Override
            public void run()
            {
                fView = _createView(sContentView.getContext());
                if (fView != null)
                {
                    setupView();
                    sContentView.addView(fView);
                }
            }
        });
    }

    public abstract View _createView(Context iContext);

    protected void setupView()
    {
        fView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void asyncExecute(Runnable iBlock)
    {
        SystemUtils.asyncExecute(iBlock);
    }
}
