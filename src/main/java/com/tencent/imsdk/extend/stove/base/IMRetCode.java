package com.tencent.imsdk.extend.stove.base;

import com.fenvozo.stovesdkcore.StoveCode;

/**
 * Return codes of the Stove extension as iMSDK reports them, beside the Stove codes they are
 * compared with.
 */
public class IMRetCode {
    public static final int SUCCESS = 0;
    public static final int NOT_INITIALIZED = 1;
    public static final int INVALID_ARGUMENT = 3;
    public static final int SYSTEM_ERROR = 4;
    public static final int ALREADY_INITIALIZED = StoveCode.Common.ALREADY_INITIALIZED;
    /**
     * The error came from Stove; the Stove code is in thirdRetCode. Also the observer id for
     * results that have no observer of their own.
     */
    public static final int RETURN_THIRD = 9999;

    public static final int STOVE_SUCCESS = StoveCode.Common.SUCCESS;

    /**
     * Text for an iMSDK code above or a Stove return code.
     */
    public static String getErrorString(int code) {
        switch (code) {
            case NOT_INITIALIZED:
                return "not initialized";
            case INVALID_ARGUMENT:
                return "invalid argument";
            case SYSTEM_ERROR:
                return "system error";
            case RETURN_THIRD:
                return "stove error";
            case StoveCode.Common.FAIL:
                return StoveCode.Common.MSG_FAIL;
            case StoveCode.Common.NETWORK_ERROR:
                return StoveCode.Common.MSG_NETWORK_ERROR;
            case StoveCode.Common.INVALID_PARAM:
                return StoveCode.Common.MSG_INVALID_PARAM;
            case StoveCode.Common.TASK_CANCELED:
                return StoveCode.Common.MSG_TASK_CANCELED;
            case StoveCode.Common.CHECK_NOTICE:
                return StoveCode.Common.MSG_CHECK_NOTICE;
            case StoveCode.Common.NO_INITIALIZED:
                return StoveCode.Common.MSG_NO_INITIALIZED;
            case StoveCode.Common.NO_LOGIN:
                return StoveCode.Common.MSG_NO_LOGIN;
            case StoveCode.Common.ALREADY_INITIALIZED:
                return StoveCode.Common.MSG_ALREADY_INITIALIZED;
            case StoveCode.Common.ALREADY_LOGIN:
                return StoveCode.Common.MSG_ALREADY_LOGIN;
            case StoveCode.Common.RESTRICTED_USER:
                return StoveCode.Common.MSG_RESTRICTED_USER;
            case StoveCode.Common.CHECK_PLATFORM_SERVER:
                return StoveCode.Common.MSG_CHECK_PLATFORM_SERVER;
            default:
                return "stove error " + code;
        }
    }
}
