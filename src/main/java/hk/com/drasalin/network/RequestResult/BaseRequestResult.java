package hk.com.drasalin.network.RequestResult;

import android.text.TextUtils;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;

import org.json.JSONObject;

/**
 * Holds one parsed server reply: statusCode and description come from the reply's "status" and
 * "description" keys, or from the shared failure values when there is no usable reply.
 */
public class BaseRequestResult {

    public int statusCode;
    public String description;

    // For fail with no server response or an unparsable one
    protected static final String FAIL_MESSAGE  = ArchonApplication.getInstance().getString(R.string.general_network_error_msg);
    /**
     * Every failure path here and in subclasses uses this code, so comparing statusCode with it
     * catches empty, unparsable and caller-built failures alike.
     */
    protected static final int FAIL_CODE = -999;

    public BaseRequestResult () {

    }

    public BaseRequestResult (String jsonString) {

        this.description = jsonString;

        try {
            // Null or empty input is treated as a failure without trying to parse it.
            if (TextUtils.isEmpty(jsonString)) {
                this.statusCode = FAIL_CODE;
                this.description = FAIL_MESSAGE;
            }
            else {
                JSONObject object = new JSONObject(jsonString);
                // Both keys are required. If either is missing, getInt/getString throws and the
                // catch resets statusCode, so a half-read result is never kept.
                this.statusCode = object.getInt("status");
                this.description = object.getString("description");
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.statusCode = FAIL_CODE;
            this.description = FAIL_MESSAGE;
        }
   }

    /**
     * This method is to return a general fail result with predefined message and FAIL_CODE
     * @return BaseRequestResult
     */
    public static BaseRequestResult newFailedRequestResult () {
        BaseRequestResult failedRequestResult = new BaseRequestResult();
        failedRequestResult.statusCode = FAIL_CODE;
        failedRequestResult.description = FAIL_MESSAGE;
        return failedRequestResult;
    }


    /**
     * This method is to return a fail result with predefined FAIL_CODE and a user defined description
     * @param description the description of the failure
     * @return BaseRequestResult
     */
    public static BaseRequestResult newFailedRequestResult (String description) {

        BaseRequestResult failedRequestResult = new BaseRequestResult();
        failedRequestResult.statusCode = FAIL_CODE;
        failedRequestResult.description = description;
        return failedRequestResult;
    }

    @Override
    public String toString() {
        return "BaseRequestResult : " + "statusCode=" + statusCode + " description='" + description;

    }
}
