/*
 * Holds one process-wide remote-signing session in static fields and talks to the backend chosen
 * by mode, calling NamirialSoapClient when mode is 3 and ArubaSignClient when it is 2. initUserPwd
 * collects the username and PIN, and initSession reuses or opens a session, asking for an OTP
 * device and code when needed. getSignerCert and pkcs1SignHash then fetch the certificate and
 * sign, and releaseSession closes the session. The session and signing methods begin with
 * ensureSupported, which throws while mode is 1. sessionKey and otpCode are emptied when a session
 * closes, and otpCode is also emptied once a session opens.
 */
package appmain;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.xml.soap.SOAPException;

public final class RemoteSignLib {
    /**
     * Backend selector using the numbers of RemoteMode's constants; the static initializer sets it
     * to 3.
     */
    private static int mode;
    public static String username;
    /**
     * Remembered usernames as raw String elements; null at start, and rebuilt by initUserPwd after
     * each confirmed login.
     */
    public static ArrayList usernames;
    /**
     * Password or PIN for the remote service; initUserPwd prefills its dialog with it and can
     * reuse it without asking.
     */
    public static String pin;
    /**
     * Id of the last chosen OTP device; initSession preselects it, and initUserPwd clears it when
     * the username changes.
     */
    public static String otpId;
    /**
     * OTP typed by the user; while it is non-empty, initSession skips the device choice and the
     * prompt and opens a session directly.
     */
    public static String otpCode;
    /**
     * Key of the open session, or empty when there is none; every check here treats null the same
     * as empty.
     */
    public static String sessionKey;
    /**
     * Whether the chosen username is kept at the front of usernames; it also sets the initial
     * state of the dialog's save box.
     */
    public static boolean saveDevice;
    // indirizzo del servizio di firma remota impostato in slpct.ini (FirmaRemotaUrl), altrimenti quello del fornitore
    public static String serviceUrl;
    /**
     * Upper char code and offset for decodeString, set to 255 and 38 in the static initializer.
     */
    private static int maxChar;
    private static int charOffset;

    /**
     * Reads the input as 3-character numeric groups. It subtracts charOffset from each parsed
     * group, and a result in 0..maxChar becomes the char maxChar minus that result; other results
     * are dropped. Example: "100" gives 62 and then char code 193, while "300" gives 262 and is
     * skipped. Empty input, or a length that is not a multiple of 3, returns "".
     */
    public static String decodeString(final String s) {
        if (s.length() > 0 && s.length() % 3 == 0) {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i += 3) {
                final int intOrZero;
                if ((intOrZero = AppSettings.parseIntOrZero(s.substring(i, i + 3)) - charOffset) >= 0) {
                    if (intOrZero <= maxChar) {
                        sb.append((char) (maxChar - intOrZero));
                    }
                }
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Throws when mode is 1. The checked Exception goes through rethrow, so it reaches callers
     * unwrapped even though this method declares no throws clause.
     */
    private static void ensureSupported() {
        try {
            if (RemoteSignLib.mode == 1) {
                throw new Exception("Firma remota ancora non implementata");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Gets the certificate bytes from the client for the current mode; for mode 2 the entry's
     * value is used only if its id is non-null. A null result is logged as ERROR and still
     * returned, and SOAPException from a client propagates.
     */
    public static byte[] getSignerCert() throws SOAPException {
        ensureSupported();
        byte[] cert = null;
        AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.getSignerCert-1");
        switch (RemoteSignLib.mode) {
            case 3:
                cert = NamirialSoapClient.getCertificate();
                break;
            case 2:
                final CertEntry listCertificates;
                if ((listCertificates = ArubaSignClient.listCertificates()).id != null) {
                    cert = listCertificates.value;
                    break;
                }
                break;
        }
        if (cert != null) {
            AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.getSignerCert-2: OK");
            return cert;
        }
        AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.getSignerCert-2: ERROR");
        return cert;
    }

    /**
     * Passes the hash bytes to the client's signHash for the current mode and returns its result,
     * or null (logged as ERROR) when the client gives null or mode is neither 2 nor 3.
     */
    public static byte[] pkcs1SignHash(final byte[] array) throws SOAPException {
        ensureSupported();
        byte[] signature = null;
        AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.pkcs1SignHash-1");
        switch (RemoteSignLib.mode) {
            case 3:
                signature = NamirialSoapClient.signHash(array);
                break;
            case 2:
                signature = ArubaSignClient.signHash(array);
                break;
        }
        if (signature != null) {
            AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.pkcs1SignHash-2: OK");
            return signature;
        }
        AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.pkcs1SignHash-2: ERROR");
        return signature;
    }

    /**
     * With no session key there is nothing to close, so it counts as success; mode 2 also succeeds
     * without a remote call, and for mode 3 the client's result decides. Only a success empties
     * sessionKey and otpCode, so a failed close leaves the old key in place.
     */
    private static boolean closeSession() throws SOAPException {
        ensureSupported();
        boolean z = false;
        AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.closeSession-1");
        if (RemoteSignLib.sessionKey != null && RemoteSignLib.sessionKey.length() > 0) {
            switch (RemoteSignLib.mode) {
                case 3:
                    z = NamirialSoapClient.closeSession();
                    break;
                case 2:
                    z = true;
                    break;
            }
        } else {
            z = true;
        }
        if (z) {
            AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.closeSession-2: sessionkey={0}", maskedSessionKey());
            RemoteSignLib.sessionKey = "";
            RemoteSignLib.otpCode = "";
            return z;
        }
        AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.closeSession-2: ERROR");
        return z;
    }

    /**
     * Makes sure a usable session exists for n signatures, then returns true or throws. An
     * existing key is reused if enough time remains; otherwise the session is closed and a new one
     * is opened, prompting for the OTP unless otpCode is already set. Every failure, including a
     * user cancel, leaves through the outer catch as an unchecked throw.
     */
    public static boolean initSession(final Dialog dialog, final int n) {
        try {
            ensureSupported();
            boolean b = true;
            AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.initSession-1");
            boolean b2 = true;
            if (RemoteSignLib.sessionKey != null && RemoteSignLib.sessionKey.length() > 0) {
                int remainingTimeForSession = 0;
                // Any failure while asking for the remaining time is swallowed and leaves it at 0,
                // which leads to a close and reopen.
                try {
                    ensureSupported();
                    int remainingTimeForSession2 = 0;
                    AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.getRemainingTimeForSession-1");
                    if (RemoteSignLib.sessionKey != null && RemoteSignLib.sessionKey.length() > 0) {
                        switch (RemoteSignLib.mode) {
                            case 3:
                                remainingTimeForSession2 = NamirialSoapClient.getRemainingSessionTime();
                                break;
                        }
                    }
                    AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.getRemainingTimeForSession-2: sessionkey={0}", maskedSessionKey());
                    remainingTimeForSession = remainingTimeForSession2;
                } catch (Throwable t) {
                }
                // keep the open session only if it outlives the requested signatures
                if (remainingTimeForSession > 3 + 2 * n) {
                    b2 = false;
                }
                else {
                    // The close result is ignored, because the key is overwritten anyway when the
                    // new session opens below.
                    closeSession();
                }
            }
            // b2 is true when no key existed or the old one was just closed, so a new session must
            // be opened.
            if (b2) {
                boolean b3 = true;
                if (RemoteSignLib.otpCode != null && RemoteSignLib.otpCode.length() > 0) {
                    b3 = false;
                }
                if (b3) {
                    boolean b4 = false;
                    ensureSupported();
                    ArrayList arrayList = null;
                    AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.getOTPList-1");
                    // Only mode 3 lists devices; in other modes the list stays null, so no device
                    // is picked and no SMS is sent, but the OTP prompt still appears.
                    if (RemoteSignLib.mode == 3) {
                        arrayList = NamirialSoapClient.getOtpList();
                    }
                    if (arrayList != null) {
                        AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.getOTPList-2: OK");
                    }
                    else {
                        AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.getOTPList-2: ERROR");
                    }
                    final ArrayList list = arrayList;
                    if (list != null && list.size() > 0) {
                        int n4 = 0;
                        // A single device is used directly at index 0. With several, a dialog
                        // lists them as "id (tipo: type)" and preselects the one whose id equals
                        // otpId.
                        if (list.size() > 1) {
                            OtpDeviceDialog instance = null;
                            if (dialog != null) {
                                instance = new OtpDeviceDialog(dialog, "");
                            }
                            else {
                                instance = new OtpDeviceDialog("");
                            }
                            int n5 = -1;
                            try {
                                for (int i = 0; i < list.size(); ++i) {
                                    final OtpDevice otpDevice = (OtpDevice) list.get(i);
                                    final String str = otpDevice.id + " (tipo: " + otpDevice.type + ")";
                                    instance.deviceCombo.insertItemAt(str, instance.deviceCombo.getItemCount());
                                    if (RemoteSignLib.otpId != null && RemoteSignLib.otpId.length() > 0) {
                                        if (RemoteSignLib.otpId.equals(otpDevice.id)) {
                                            n5 = i;
                                        }
                                    }
                                }
                                if (n5 >= 0) {
                                    instance.deviceCombo.setSelectedIndex(n5);
                                }
                                // The selected index is read only on confirm; a cancel leaves b
                                // false and throws after the dialog has been disposed.
                                b = instance.showCentered();
                                if (b) {
                                    n5 = instance.deviceCombo.getSelectedIndex();
                                }
                            }
                            finally {
                                instance.dispose();
                            }
                            if (!b) {
                                throw new Exception("procedimento di firma interrotto da utente\n\n");
                            }
                            n4 = n5;
                        }
                        final OtpDevice otpDevice2 = (OtpDevice) list.get(n4);
                        AppSettings.logger.log(Level.INFO, "otpDev selezionato: idOTP={0}, type={1}", new Object[] { otpDevice2.id, otpDevice2.type });
                        // A type equal to "SMS" in any letter case makes the code ask the service
                        // to send the OTP by SMS.
                        if (otpDevice2.type != null && otpDevice2.type.toUpperCase().equals("SMS")) {
                            b4 = true;
                        }
                        RemoteSignLib.otpId = otpDevice2.id;
                        // FirmaRemotaIdOTP gets the chosen id only when there was a choice among
                        // several devices; with one device it is written as null.
                        if (list.size() > 1) {
                            AppSettings.setPropertyInFile(AppSettings.getSlpctIniPath(), "FirmaRemotaIdOTP", RemoteSignLib.otpId);
                        }
                        else {
                            AppSettings.setPropertyInFile(AppSettings.getSlpctIniPath(), "FirmaRemotaIdOTP", null);
                        }
                    }
                    // Mode 3 asks the client to send the SMS, and mode 2 throws. A false result
                    // throws the OTP-request error before the code prompt appears.
                    if (b4) {
                        ensureSupported();
                        boolean sendOtpBySms3 = false;
                        AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.sendRequestForOTP-1");
                        switch (RemoteSignLib.mode) {
                            case 3:
                                sendOtpBySms3 = NamirialSoapClient.sendOtpBySms();
                                break;
                            case 2:
                                throw new Exception("sendRequestForOTP ancora non implementato per Aruba");
                        }
                        if (sendOtpBySms3) {
                            AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.sendRequestForOTP-2: OK");
                        }
                        else {
                            AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.sendRequestForOTP-2: ERROR");
                        }
                        if (!sendOtpBySms3) {
                            b = false;
                        }
                        if (!b) {
                            throw new Exception("Errore durante invio richiesta OTP\n\n");
                        }
                        AppSettings.showMessageDefault("Inviata richiesta per codice OTP:\r\nattendere SMS con tale codice da digitare nella finestra successiva", JOptionPane.INFORMATION_MESSAGE);
                    }
                    // The trimmed text from the PIN dialog becomes otpCode; a cancel throws once
                    // the dialog is disposed.
                    PinDialog instance2 = null;
                    final String str2 = "Digitare codice OTP";
                    if (dialog != null) {
                        instance2 = new PinDialog(dialog, str2);
                    }
                    else {
                        instance2 = new PinDialog(str2);
                    }
                    try {
                        if (b = instance2.showCentered()) {
                            RemoteSignLib.otpCode = instance2.pinField.getPasswordText().trim();
                        }
                    }
                    finally {
                        instance2.dispose();
                    }
                    if (!b) {
                        throw new Exception("procedimento di firma interrotto da utente\n\n");
                    }
                }
                try {
                    ensureSupported();
                    boolean b5 = false;
                    AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.openSession-1");
                    // The key is emptied before the call, so a failed open never leaves the old
                    // key behind.
                    RemoteSignLib.sessionKey = "";
                    switch (RemoteSignLib.mode) {
                        case 3:
                            RemoteSignLib.sessionKey = NamirialSoapClient.openSession();
                            break;
                        case 2:
                            b5 = true;
                            break;
                    }
                    // Mode 3 succeeds only when the client returns a non-empty key, and otpCode is
                    // then cleared because the code is spent. Mode 2 has already set b5 without
                    // any key.
                    if (RemoteSignLib.sessionKey != null && RemoteSignLib.sessionKey.length() > 0) {
                        RemoteSignLib.otpCode = "";
                        b5 = true;
                        AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.openSession-2: sessionkey={0}", maskedSessionKey());
                    }
                    else {
                        AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.openSession-2: ERROR");
                    }
                    if (!b5) {
                        b = false;
                    }
                }
                catch (Throwable t3) {
                    // On any error during opening, the typed OTP is discarded so the next attempt
                    // prompts again; the cause is wrapped in a new Exception.
                    RemoteSignLib.otpCode = "";
                    throw new Exception(t3);
                }
                if (!b) {
                    throw new Exception("Firma remota: impossibile aprire la sessione");
                }
            }
            AppSettings.logger.log(Level.INFO, "ESRemoteSignLib.initSession-2");
            return b;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Closes any open session, reporting a failure through logAndShowException instead of
     * throwing, then resets KeystoreManager in every case.
     */
    public static void releaseSession() {
        if (RemoteSignLib.sessionKey != null && RemoteSignLib.sessionKey.length() > 0) {
            try {
                closeSession();
            }
            catch (Throwable t) {
                AppSettings.logAndShowException(t);
            }
        }
        KeystoreManager.reset();
    }

    /**
     * Shows a login dialog for remote-signing credentials and returns whether the user confirmed
     * it. When b is true and username and pin are both set, these are reused with no dialog. The
     * dialog is disposed in all cases, and usernames are saved only after a confirm.
     */
    public static boolean initUserPwd(final Dialog dialog, final boolean b) throws SOAPException {
        ensureSupported();
        if (b && RemoteSignLib.username != null && RemoteSignLib.username.length() > 0 && RemoteSignLib.pin != null && RemoteSignLib.pin.length() > 0) {
            AppSettings.logger.log(Level.INFO, "initUserPwd(): riutilizzo delle credenziali di firma");
            return true;
        }
        // n keeps the list size before the dialog, so saveUsernames can remove numbered keys that
        // the new list no longer fills.
        int n = 0;
        LoginDialog instance = null;
        final String s = "username e password per la firma remota";
        if (dialog != null) {
            instance = new LoginDialog(dialog, s, false);
        }
        else {
            instance = new LoginDialog(s, false);
        }
        boolean b2 = false;
        try {
            if (RemoteSignLib.usernames != null && !RemoteSignLib.usernames.isEmpty()) {
                n = RemoteSignLib.usernames.size();
                for (int i = 0; i < RemoteSignLib.usernames.size(); ++i) {
                    AppSettings.addComboItemIfAbsent(instance.usernameBox, (String) RemoteSignLib.usernames.get(i));
                }
            }
            else if (RemoteSignLib.username != null && RemoteSignLib.username.length() > 0) {
                AppSettings.addComboItemIfAbsent(instance.usernameBox, RemoteSignLib.username);
            }
            if (RemoteSignLib.pin != null && RemoteSignLib.pin.length() > 0) {
                instance.passwordField.setText(RemoteSignLib.pin);
            }
            instance.saveUsernameBox.setSelected(RemoteSignLib.saveDevice);
            // Mode 3 relabels the fields as assigned device and PIN.
            if (RemoteSignLib.mode == 3) {
                instance.usernameLabel.setText("Dispositivo assegnato:");
                instance.passwordLabel.setText("Pin:");
                instance.saveUsernameBox.setText("Salva dispositivo");
            }
            if (b2 = instance.showCentered()) {
                // Text from " (" on is cut only when " (" is not at position 0, so "abc (x)"
                // becomes "abc". s3 keeps the full entry for the comparison further down.
                final String s2 = ((String)instance.usernameBox.getSelectedItem()).trim();
                String str3;
                final String s3 = str3 = s2;
                final int index;
                if ((index = s2.indexOf(" (")) > 0) {
                    str3 = str3.substring(0, index).trim();
                }
                // Switching to a different username closes the current session and forgets the
                // chosen OTP device.
                if (RemoteSignLib.username != null && RemoteSignLib.username.length() > 0 && !RemoteSignLib.username.equals(str3)) {
                    closeSession();
                    RemoteSignLib.otpId = "";
                }
                RemoteSignLib.username = str3;
                RemoteSignLib.pin = instance.passwordField.getPasswordText().trim();
                RemoteSignLib.saveDevice = instance.saveUsernameBox.isSelected();
                if (RemoteSignLib.usernames == null) {
                    RemoteSignLib.usernames = new ArrayList();
                }
                // The list is rebuilt: first the chosen username if saveDevice is set, then each
                // non-empty combo item whose trimmed text differs from the full entry. Example:
                // choosing "abc (x)" with saveDevice set stores "abc" first and leaves out the
                // item "abc (x)".
                RemoteSignLib.usernames.clear();
                if (RemoteSignLib.saveDevice) {
                    RemoteSignLib.usernames.add(str3);
                }
                for (int j = 0; j < instance.usernameBox.getItemCount(); ++j) {
                    String trim;
                    final String s4;
                    if ((s4 = (String)instance.usernameBox.getItemAt(j)) != null) {
                        if (s4.length() > 0) {
                            if (!(trim = s4.trim()).equals(s3)) {
                                RemoteSignLib.usernames.add(trim);
                            }
                        }
                    }
                }
            }
        }
        finally {
            instance.dispose();
        }
        if (b2) {
            saveUsernames(n);
        }
        return b2;
    }

    /**
     * Writes usernames to the ini path as FirmaRemotaUsername, FirmaRemotaUsername2 and so on, and
     * removes numbered keys up to the old count n. Example: n = 3 with two names sets the first
     * two keys and removes FirmaRemotaUsername3. Errors are shown, not thrown.
     */
    private static void saveUsernames(final int n) {
        try {
            final String slpctIniPath;
            final Properties loadProperties = AppSettings.loadProperties(slpctIniPath = AppSettings.getSlpctIniPath());
            int size = n;
            if (size < RemoteSignLib.usernames.size()) {
                size = RemoteSignLib.usernames.size();
            }
            for (int i = 0; i < size; ++i) {
                String string;
                if (i == 0) {
                    string = "FirmaRemotaUsername";
                }
                else {
                    string = "FirmaRemotaUsername" + new Integer(i + 1);
                }
                if (i < RemoteSignLib.usernames.size()) {
                    loadProperties.setProperty(string, (String) RemoteSignLib.usernames.get(i));
                }
                else {
                    loadProperties.remove(string);
                }
            }
            // This holds only when both counts are 0; the loop then does not run, so the base key
            // is removed here.
            if (size + RemoteSignLib.usernames.size() == 0) {
                loadProperties.remove("FirmaRemotaUsername");
            }
            AppSettings.storeProperties(slpctIniPath, loadProperties);
        }
        catch (Throwable t) {
            AppSettings.logAndShowException(t);
        }
    }

    // the session key is a credential: logs only show whether one is set
    private static String maskedSessionKey() {
        return RemoteSignLib.sessionKey != null && RemoteSignLib.sessionKey.length() > 0 ? "***" : "";
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so the cast is unchecked and the
        // original throwable leaves unchanged; the return type allows callers to write throw
        // rethrow(t).
        throw (T) thrown;
    }

    static {
        // All credential and session strings start empty, so the length checks read them as not
        // set; usernames stays null until initUserPwd creates it.
        mode = 3;
        RemoteSignLib.username = "";
        RemoteSignLib.usernames = null;
        RemoteSignLib.pin = "";
        RemoteSignLib.otpId = "";
        RemoteSignLib.otpCode = "";
        RemoteSignLib.sessionKey = "";
        RemoteSignLib.saveDevice = false;
        RemoteSignLib.maxChar = 255;
        RemoteSignLib.charOffset = 38;
    }
}
