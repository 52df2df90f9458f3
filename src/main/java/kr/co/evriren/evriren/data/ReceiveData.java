/*
 * Represents a generic API reply: the API name, a result string and an optional array of info
 * strings. Callers read the array by position through a bounds-tolerant getter.
 */
package kr.co.evriren.evriren.data;

import com.google.gson.JsonPrimitive;

public class ReceiveData {
    private String api;
    private String result;

    private String[] info;

    public ReceiveData() {
    }

    public ReceiveData(String api, String result, String[] info) {
        this.api = api;
        this.result = result;
        this.info = info;
    }
    public ReceiveData(String api, String result) {
        this.api = api;
        this.result = result;
    }

    public String getResult() {
        return result;
    }
    /**
     * Returns "" instead of failing when info is absent or idx is past the end. For example, with
     * two entries, getInfo(2) gives "".
     */
    public String getInfo(int idx) {
        if (this.info != null && this.info.length > idx) {
            return this.info[idx];
        } else {
            return "";
        }
    }
    /**
     * Uses no instance state; it only unwraps a Gson primitive as text.
     */
    public String getJsonString(JsonPrimitive obj) {
        return  obj.getAsString();
    }

}
