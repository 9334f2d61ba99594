/*
 * Parses a country-detection JSON reply such as {"country":"HK"} into status 200 and its country
 * code; if parsing fails, it uses the shared failure code and message instead.
 */
package hk.com.drasalin.network.RequestResult;

import org.json.JSONObject;

public class CountryDetectionRequestResult extends BaseRequestResult {

    public String countryCode;

    public CountryDetectionRequestResult (String jsonString) {
        this.description = jsonString;

        try {
            JSONObject object = new JSONObject(jsonString);
            this.statusCode = 200;
            this.countryCode = object.getString("country");

        } catch (Exception e) {
            e.printStackTrace();
            this.statusCode = FAIL_CODE;
            this.description = FAIL_MESSAGE;
        }
    }
}
