/*
 * Represents a reply with a result string, a yes/no flag and a message. Fields are set through the
 * constructors or by reflection.
 */
package kr.co.evriren.evriren.data;

import com.google.gson.JsonPrimitive;

public class ReceiveDataMessage {
    private String result;
    private String yn;
    private String message;

    public ReceiveDataMessage() {
    }

    public ReceiveDataMessage(String result, String yn, String message) {
        this.result = result;
        this.yn = yn;
        this.message = message;
    }
    public ReceiveDataMessage(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
    public String getMessage() {
        return message;
    }
    /**
     * Returns the flag exactly as received; no normalisation to a boolean happens here.
     */
    public String getYN() {
        return yn;
    }

    /**
     * Uses no instance state; it unwraps a Gson primitive as text.
     */
    public String getJsonString(JsonPrimitive obj) {
        return  obj.getAsString();
    }

}
