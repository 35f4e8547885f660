package com.ad4screen.sdk.service.modules.push;

import com.ad4screen.sdk.core.EventDispatcher;

/**
 * Delegate class for Push broadcast and callback system.
 */
public final class PushEvents
{
    /**
     * Interface used to notify that a push notification has been displayed on the screen.
     */
    public interface NotificationDisplayListener
    {
        void onDisplayed();
    }

    /**
     * Interface used to notify the registration state of a push token.
     */
    public interface TokenListener
    {
        void tokenUploaded();

        void tokenUnregistered();
    }

    /**
     * Dispatches the token uploaded event to a {@link TokenListener}
     */
    public final static class TokenUploadedHandler implements EventDispatcher.Callback<TokenListener>
    {
        /**
         * Marks the token as uploaded for each registered listener; this manager stores that in
         * its preferences.
         */
        @Override
        public void onEvent(TokenListener listener)
        {
            listener.tokenUploaded();
        }
    }

    /**
     * Dispatches the token unregistered event to a {@link TokenListener}
     */
    public final static class TokenUnregisteredHandler implements EventDispatcher.Callback<TokenListener>
    {
        /**
         * Reports token unregistration; this manager's listener ignores it.
         */
        @Override
        public void onEvent(TokenListener listener)
        {
            listener.tokenUnregistered();
        }
    }


}
