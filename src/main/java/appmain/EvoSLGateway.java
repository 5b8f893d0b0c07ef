/*
 * Declares the operations an implementation supplies to compute an identifier, write a document
 * record and send a busta by email, in a New set and an older set, plus InviaBustaByEMail. Results
 * come back as a String or boolean, and the boolean methods also take String arrays named for
 * errors or messages.
 */
package appmain;

/**
 * Operazioni di calcolo dell'identificativo, registrazione e invio della busta SL.
 */
public interface EvoSLGateway {
    /**
     * idSl and cfQR come first, in this order, in every New method.
     */
    String EvoSLCalcolaIDSLNew(String idSl, String cfQR);

    boolean EvoSLWriteDocRecordNew(
            String idSl,
            String cfQR,
            String nomeBusta,
            String busta_path,
            String docRole,
            String docType,
            String docName,
            String docDescrizione,
            String docCF,
            String docUffi,
            String relPath,
            String[] errorMessages,
            String[] successMessages);

    /**
     * The two overloads are told apart by argument types: this one takes one attachment after
     * sciolto, and the other takes attachments and attachmentsNames before sciolto and adds citta.
     */
    boolean EvoSLInviaBustaByEMailNew(
            String idSl,
            String cfQR,
            String sender,
            String receiverAddresses,
            String receiverCCAddresses,
            String receiverBCCAddresses,
            String subject,
            boolean sciolto,
            String attachment,
            String[] errori);

    // variante con più allegati
    boolean EvoSLInviaBustaByEMailNew(
            String idSl,
            String cfQR,
            String sender,
            String receiverAddresses,
            String receiverCCAddresses,
            String receiverBCCAddresses,
            String subject,
            String[] attachments,
            String[] attachmentsNames,
            boolean sciolto,
            String citta,
            String[] errori);

    String EvoSLCalcolaIDSL(String SL, String CF_QR);

    /**
     * All parameters except the arrays are Strings, so a wrong order still compiles.
     */
    boolean EvoSLWriteDocRecord(
            String SL,
            String CF_QR,
            String docName,
            String docPath,
            String docRole,
            String docType,
            String docDescription,
            String descr,
            String docRCF,
            String odc,
            String docRelPath,
            String[] errori,
            String[] success);

    /**
     * Takes CF_QR before SL, the reverse of EvoSLCalcolaIDSL, and both are Strings.
     */
    boolean EvoSLInviaBustaByEMail(
            String CF_QR,
            String SL,
            String senderMail,
            String ReceiverMail,
            String CC,
            String BCC,
            String Oggetto,
            boolean sciolto,
            String userPECPwd,
            String[] msg);

    /**
     * cfQR comes before sl, and recipients are passed as two arrays: addresses and types.
     */
    boolean InviaBustaByEMail(
            String cfQR,
            String sl,
            String usernameMittente,
            String oggetto,
            String[] destinatariAddresses,
            String[] destinarariTypes,
            String[] errori);
}
