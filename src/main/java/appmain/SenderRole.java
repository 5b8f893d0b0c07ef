package appmain;

/**
 * Qualifica del mittente della relata di notifica.
 */
public enum SenderRole {
    LAWYER, SALE_DELEGATE, JUDICIAL_CUSTODIAN
}
