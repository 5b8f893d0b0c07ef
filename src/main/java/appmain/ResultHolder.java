/*
 * Mutable result holder for a signing choice: a SignMode value, OTP devices, usernames, pins, a
 * message and a confirmed flag, starting empty or null.
 */
package appmain;

import java.util.ArrayList;

public final class ResultHolder {
    public int signMode;
    public ArrayList otpDevices;
    public ArrayList usernames;
    public ArrayList pins;
    public String message;
    public boolean confirmed;

    public ResultHolder() {
        this.signMode = SignMode.SIGN_NONE;
        this.otpDevices = null;
        this.usernames = null;
        this.pins = null;
        this.message = "";
        this.confirmed = false;
    }
}
