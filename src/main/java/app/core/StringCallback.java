/*
 * Single-method callback that receives one String value via onString.
 */
package app.core;

public interface StringCallback {
    void onString(String str);
}
