/*
 * Carries an app check reply. getAction reads the stop field and getResult reads the success
 * field.
 */
package kr.co.evriren.evriren.data;

public class checkAppData {
    private String success;
    private String stop;

    public String getAction() { return this.stop; }
    public String getResult() {
        return success;
    }
}
