/*
 * Routes JSON callback messages to observers keyed by integer id. registerObserver stores
 * observers in a static SparseArray that every StoveSubject instance shares, and notifyObservers
 * reads the message's api_id to choose one. When no observer matches that id, the message goes to
 * the observer registered under IMRetCode.RETURN_THIRD. That fallback therefore has to be
 * registered before messages arrive, and it is lost once removeAllObserver clears the map.
 */
package com.tencent.imsdk.extend.stove.base;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.imsdk.extend.stove.interfaces.IStoveCallbackObserver;
import com.tencent.imsdk.extend.stove.interfaces.IStoveCallbackSubject;
import com.tencent.imsdk.tool.etc.IMLogger;

public class StoveSubject implements IStoveCallbackSubject {
    /**
     * Static, so registering through one StoveSubject makes the observer visible to every other
     * instance.
     */
    public static volatile SparseArray<IStoveCallbackObserver> mObserverContainer = new SparseArray<>();

    @Override
    public void registerObserver(int observerId, IStoveCallbackObserver observer) {
        IMLogger.d("StoveSubject add type:" + observerId + " size:" + mObserverContainer.size());
        if (null != observer) {
            // Null observers are dropped, and append replaces any observer already stored for the
            // same observerId.
            mObserverContainer.append(observerId, observer);
        }
    }

    @Override
    public void deleteObserver(int observerId) {
        mObserverContainer.remove(observerId);
    }

    @Override
    public void notifyObservers(String message) {
        // The api_id value is taken from the raw message text through ExtendStoveManager before
        // any observer is looked up.
        String apiIdStr = ExtendStoveManager.getInstance().parseJson(message, "api_id");
        if (TextUtils.isEmpty(apiIdStr)) {
            IMLogger.w("stove api id cannot be parse");
            return;
        }

        // Integer.valueOf runs on the parsed text, so a non-numeric api_id such as "abc" throws
        // NumberFormatException out of this method.
        IStoveCallbackObserver observer = mObserverContainer.get(Integer.valueOf(apiIdStr));
        if (null != observer) {
            observer.onStoveCallbackResult(Integer.valueOf(apiIdStr), message);
        } else {
            IMLogger.d(" the observer is not config = " + apiIdStr + " so callback by 9999!");
            // The fallback observer receives RETURN_THIRD as its id, not the api_id that was
            // parsed from the message.
            IStoveCallbackObserver thirdObserver = mObserverContainer.get(IMRetCode.RETURN_THIRD);
            if (null != thirdObserver) {
                thirdObserver.onStoveCallbackResult(IMRetCode.RETURN_THIRD, message);
            } else {
                IMLogger.d(" the observer 9999 is error ,is it mObserverContainer.clear() ? ");
            }
        }
    }

    @Override
    public void removeAllObserver() {
        mObserverContainer.clear();
    }
}
