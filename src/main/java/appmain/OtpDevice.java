/*
 * Plain holder for one OTP device's id and type, both null until assigned.
 */
package appmain;

public final class OtpDevice {
    public String id;
    public String type;

    public OtpDevice() {
        this.id = null;
        this.type = null;
    }
}
