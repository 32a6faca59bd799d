/*
 * Calls into a feed component only through reflection, with no compile-time reference to its
 * class. The constructor looks that class up by name once and keeps the object returned by its
 * static getInstance. Each public method then finds a target method by name and exact parameter
 * types and invokes it on that kept object. Every failure is caught and logged, never thrown, so
 * callers get no result or error signal.
 */
package com.fenvozo.stovesdkcore;

import android.content.Context;

import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.lang.reflect.Method;

public class FeedBridge {
    private static final String				TAG					= FeedBridge.class.getSimpleName();

    // Variables
    private static FeedBridge mFeedBridge					= null;

    /**
     * Static, so every FeedBridge shares it; the constructor fills it only while it is null, and a
     * failed lookup leaves it null so the next construction retries.
     */
    private static Object 					mFeedInstance 		= null;

    // Constructor
    public FeedBridge()
    {
        if ( null == mFeedInstance )
        {
            try
            {
                Class<?> feedClass	= Class.forName("com.fenvozo.stovesdk.feed.QosFeedSDK");
                Method   m			= feedClass.getMethod("getInstance");
                // invoke with a null receiver works here only because getInstance is static on the
                // target class.
                mFeedInstance		= m.invoke(null);
            }
            catch (Exception e)
            {
                StoveLogger.e(TAG, "Error FeedBridge new instance", e);
            }
        }
    }

    public static FeedBridge getInstance()
    {
        if (null == mFeedBridge)
        {
            // Created lazily on the first call; later calls return the same object.
            mFeedBridge	= new FeedBridge();
        }

        return mFeedBridge;
    }

    public void openFeedMainWindow(Context context, String paramsJson, FeedViewCloseListener closeListener )
    {
        try
        {

            Class<?>[]	parameterTypes	= { Context.class, String.class, FeedViewCloseListener.class };
            // If mFeedInstance is still null this throws NullPointerException, which the catch
            // below logs like any other failure; getMethod also needs an exact match of these
            // declared parameter types.
            Method 		m				= mFeedInstance.getClass().getMethod("openFeedMainWindow", parameterTypes);
            Object []	args			= { context, paramsJson, closeListener };
            m.invoke( mFeedInstance, args );
        }
        catch (Exception e)
        {
            StoveLogger.e(TAG, "", e);
        }
    }

    public void requestUploadProfileImage(Context context, String paramsJson )
    {
        try
        {
            Class<?>[]	parameterTypes	= { Context.class, String.class };
            Method 		m				= mFeedInstance.getClass().getMethod("requestUploadProfileImage", parameterTypes);
            Object []	args			= { context, paramsJson };
            m.invoke( mFeedInstance, args );
        }
        catch (Exception e)
        {
            StoveLogger.e(TAG, "", e);
        }
    }

    public void removeOnlineToken( Context context )
    {
        try
        {
            Class<?>[]	parameterTypes	= { Context.class };
            // The public name removeOnlineToken maps to a target method named removeToken.
            Method 		m				= mFeedInstance.getClass().getMethod("removeToken", parameterTypes);
            Object []	args			= { context };
            m.invoke( mFeedInstance, args );
        }
        catch (Exception e)
        {
            StoveLogger.e(TAG, "", e);
        }
    }

    public void initURL( )
    {
        try
        {
            Method 		m				= mFeedInstance.getClass().getMethod("initURL");
            m.invoke( mFeedInstance );
        }
        catch (Exception e)
        {
            StoveLogger.e(TAG, "", e);
        }
    }
}
