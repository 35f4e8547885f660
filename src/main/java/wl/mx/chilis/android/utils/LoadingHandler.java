/*
 * Tracks overlapping loading indicators. Each showLoading raises a count and queues its message
 * resource, and each hideLoading lowers the count and drops that message. The current message is
 * the one to display, and forced messages jump to the front of the queue; once the count reaches
 * zero, all state resets.
 */
package wl.mx.chilis.android.utils;

import java.util.ArrayList;

import wl.mx.chilis.android.custom.fragments.Listeners;

public class LoadingHandler implements Listeners.FPLoadingListener
{

    /**
     * Forced messages sit at the front, newest first; the others follow in arrival order.
     */
    private ArrayList<Integer> mLoadingMessages = new ArrayList<Integer>();
    private int mForcedLoadingCount;
    private int mCurrentLoadingCount;
    private int mCurrentLoadingMessage = -1;

    @Override
    public void showLoading(boolean forceJustOneLoading, int messageRes)
    {
        mCurrentLoadingCount++;
        if (forceJustOneLoading)
        {
            mForcedLoadingCount++;
            mLoadingMessages.add(0, messageRes);
        }
        else
            mLoadingMessages.add(messageRes);

        // A second forced request, made while one is already active, leaves the first forced
        // message on display.
        if ((mCurrentLoadingMessage < 0) || (forceJustOneLoading && (mForcedLoadingCount == 1)))
            mCurrentLoadingMessage = messageRes;
    }

    @Override
    public void hideLoading(boolean forceJustOneLoading, int messageRes)
    {
        if (mCurrentLoadingCount > 0)
            mCurrentLoadingCount--;
        if (forceJustOneLoading)
        {
            // Integer.valueOf selects remove(Object), which deletes the first equal entry;
            // remove(int) would treat the id as an index.
            mLoadingMessages.remove(Integer.valueOf(messageRes));
            if (mForcedLoadingCount > 0)
                mForcedLoadingCount--;
        }
        else
        {
            int pos = mLoadingMessages.lastIndexOf(messageRes);
            if (pos >= 0)
                mLoadingMessages.remove(pos);
        }

        // Example: show(false,A) then show(true,B) gives [B,A] with B shown. Then hide(true,B)
        // leaves count 1 and [A], so the shown message falls back to A.
        if (mCurrentLoadingCount <= 0)
        {
            mCurrentLoadingMessage = -1;
            mLoadingMessages.clear();
            mForcedLoadingCount = 0;
        }
        else if ((mCurrentLoadingMessage == messageRes) && (mLoadingMessages.size() > 0))
            mCurrentLoadingMessage = mLoadingMessages.get(0);
    }

    public int getLoadingMessageForPosition(int position)
    {
        if (position < mLoadingMessages.size())
            return mLoadingMessages.get(position);
        return -1;
    }

    public int getCurrentLoadingMessage()
    {
        return mCurrentLoadingMessage;
    }
    public int getCurrentLoadingCount()
    {
        return mCurrentLoadingCount;
    }
    public int getForcedLoadingCount()
    {
        return mForcedLoadingCount;
    }

}
