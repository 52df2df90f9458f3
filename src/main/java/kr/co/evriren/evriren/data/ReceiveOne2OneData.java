/*
 * Wraps a one-to-one message list reply. The array stays null until it is filled.
 */
package kr.co.evriren.evriren.data;

public class ReceiveOne2OneData {
    private String result;
    private One2OneData[] data;

    public One2OneData[] getArrOne2OneData() { return this.data; }
    public String getResult() {
        return result;
    }
}
