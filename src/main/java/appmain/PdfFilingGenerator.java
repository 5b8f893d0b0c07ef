/*
 * Builds the PDF documents of an electronic court filing: a registration form, a cover page for a
 * complementary deposit, a conformity attestation, a deposit note and a notification report. All
 * case data is read from static fields of AppSettings and SlpctLauncher, so those must be filled
 * before any generator runs. The registration form fills an AcroForm template and then appends
 * pages rendered from a plain-text summary of parties, assets and contested rulings. Attestation
 * wording comes from properties files: bundled defaults are overlaid by a user copy under
 * AppSettings.baseDir, and saveAttestationConfig writes that copy back. The deposit note and the
 * report keep their generated texts in static holders, and they reuse those texts instead of
 * rebuilding them when the matching cached flag is true. Every checked exception leaves through
 * rethrowUnchecked as an undeclared throw.
 */
package appmain;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;

import rst.pdfbox.layout.elements.ParagraphDocument;
import rst.pdfbox.layout.elements.Paragraph;
import rst.pdfbox.layout.text.Alignment;
import rst.pdfbox.layout.text.BaseFont;

/**
 * Helpers called without a qualifier, such as addText, setFieldValue and createParagraph, come
 * from the PdfUtils hierarchy. The only state kept between calls is in the static fields below, so
 * all instances share it.
 */
public final class PdfFilingGenerator extends PdfUtils {
    public static final String[] depositSections = new String[] {"sezione iniziale", "sezione deposito", "sezione firma"};
    /**
     * Holds the deposit-note texts between calls: first is the centred heading block, second is
     * the opening sentence and third is the signature line. generateDepositNote fills it and reads
     * it back.
     */
    public static TextTriple depositNote = null;
    /**
     * While true, generateDepositNote renders the texts already in depositNote and does not build
     * new ones, so the flag only makes sense after a call has filled them.
     */
    public static boolean noteCached = false;
    public static boolean attestationCached = false;

    public static final String[] notificationSections = new String[] {
            "sezione iniziale", "sezione notificazione", "sezione dichiarazione", "sezione attestazione",
            "sezione firma", "sezione nota a pie' di pagina"
    };
    /**
     * Holds the notification-report texts between calls: partiesText, notificationText, footnote,
     * declarationText, attestationText and signatureLine. generateNotificationRelata creates it on
     * first use.
     */
    public static RelataNote relataNotice = null;
    /**
     * While true, generateNotificationRelata reuses every text in relataNotice as it stands. It
     * still recomputes the heading, the date line and the layout.
     */
    public static boolean relataCached = false;

    /**
     * Loads the registration template, fills its fields from AppSettings and renders the parties
     * summary into a second document whose pages are appended after the form. It then flattens the
     * form and saves the result to pdfPath. The finally block closes every stream and document
     * that was opened, whether or not the save succeeded.
     */
    public final void fillRegistrationForm(String pdfPath) {
        try {
            InputStream templateStream = null;
            PDDocument attachmentDoc = null;
            FileOutputStream outputStream = null;
            try {
                // Cassazione acts use their own template. Every field name set below must exist in
                // the template that is chosen.
                String templateFile = "NIR1.pdf";
                if (AppSettings.cassazioneAct)
                    templateFile = "NIR1_CSSZ.pdf";
                templateStream = AppSettings.openResourceStream(templateFile);
                outputStream = new FileOutputStream(pdfPath);
                attachmentDoc = PDDocument.load(templateStream);
                PDDocumentCatalog catalog = attachmentDoc.getDocumentCatalog();
                PDAcroForm acroForm = catalog.getAcroForm();

                String registryDesc = AppSettings.destinationOfficeName;
                // The office prefix is shortened without regard to case, and the rest keeps its
                // original casing. substring(18) drops exactly the 18 characters of "SEZIONE
                // DISTACCATA": "SEZIONE DISTACCATA DI ROMA" becomes "SEZ. DIST. DI ROMA".
                if (registryDesc.toUpperCase().startsWith("SEZIONE DISTACCATA"))
                    registryDesc = "SEZ. DIST." + registryDesc.substring(18);
                setFieldValue(acroForm, "UFFICIO", registryDesc);

                // For Cassazione, the subtitle, the checkbox and the "proposto da" wording depend
                // on whether the root element is a ricorso. Any other root is handled as a
                // controricorso.
                if (AppSettings.cassazioneAct) {
                    String title = "RUOLO " + AppSettings.describeRuolo(AppSettings.caseRuoloCode).toUpperCase();
                    setFieldValue(acroForm, "RUOLO", title);
                    String cctext = "depositato nella Cancelleria della Corte Suprema di Cassazione da";
                    if (AppSettings.isRicorsoType(AppSettings.actRootElement)) {
                        setFieldValue(acroForm, "SOTTOTITOLO", "Ricorso " + cctext);
                        setFieldValue(acroForm, "RICORRENTE", "Yes");
                        setFieldValue(acroForm, "RICORSOPROPOSTODA", "nel ricorso proposto da");
                    } else {
                        setFieldValue(acroForm, "SOTTOTITOLO", "Controricorso " + cctext);
                        setFieldValue(acroForm, "CONTRORICORRENTE", "Yes");
                        String nrg = "";
                        cctext = "nel ricorso ";
                        // A controricorso names the existing appeal by its N.R.G. when
                        // formatCaseNumber yields text. When it is null or empty, the wording
                        // falls back to "nel ricorso proposto da".
                        nrg = AppSettings.formatCaseNumber(AppSettings.procedureNumber, AppSettings.procedureSubNumber, AppSettings.procedureYear);
                        if (nrg != null && nrg.length() > 0)
                            cctext += "depositato con N.R.G. " + nrg + " da";
                        else
                            cctext += "proposto da";
                        setFieldValue(acroForm, "RICORSOPROPOSTODA", cctext);
                    }
                    // lawyers of all the parties, each listed once
                    ArrayList defensors = new ArrayList();
                    StringBuilder sb = new StringBuilder();
                    for (int ix = 0; ix < AppSettings.attoreParties.size(); ix++) {
                        ActParty t = (ActParty) AppSettings.attoreParties.elementAt(ix);
                        // collectPartyDocuments also appends each lawyer block to sb. That output
                        // is thrown away by the reset below, and only the returned list is used
                        // here.
                        ArrayList names = collectPartyDocuments(sb, t, "AVV. ");
                        for (int jx = 0; jx < names.size(); jx++) {
                            String name = (String) names.get(jx);
                            // Duplicates are found by comparing the whole formatted block (name,
                            // C.F. and address). A lawyer who assists several attore parties is
                            // therefore listed once, at the position where it first appears.
                            if (defensors.indexOf(name) < 0)
                                defensors.add(name);
                        }
                    }
                    sb.setLength(0);
                    for (int ix = 0; ix < defensors.size(); ix++) {
                        String name = (String) defensors.get(ix);
                        sb.append(name).append("\n");
                    }
                    // The trim drops the newline left after the last lawyer. With no lawyers
                    // found, the field receives an empty string.
                    setFieldValue(acroForm, "AVVOCATI", sb.toString().trim());
                } else {
                    // Outside Cassazione, the two role fields and the checkboxes come from
                    // single-letter codes. A code that matches none of the tests leaves its boxes
                    // unset.
                    String title = AppSettings.describeRuolo(AppSettings.caseRuoloCode).toUpperCase();
                    setFieldValue(acroForm, "RUOLO", title);
                    title = "RUOLO " + AppSettings.ruoloSectionLabel.toUpperCase();
                    setFieldValue(acroForm, "RUOLO2", title);
                    if (AppSettings.tipoParteCode.equals("A"))
                        setFieldValue(acroForm, "RICORRENTE", "Yes");
                    if (AppSettings.tipoParteCode.equals("C"))
                        setFieldValue(acroForm, "CONVENUTO", "Yes");
                    if (AppSettings.tipoAttoCode.equals("R"))
                        setFieldValue(acroForm, "RICORSO", "Yes");
                    if (AppSettings.tipoAttoCode.equals("C"))
                        setFieldValue(acroForm, "CITAZIONE", "Yes");
                    if (AppSettings.tipoAttoCode.equals("A"))
                        setFieldValue(acroForm, "ALTRO", "Yes");
                }

                // When true, this is passed as buildPartyText's qualityCode, which leaves out the
                // lawyer lines. In Cassazione the lawyers go into the AVVOCATI field instead.
                boolean scaledFonts = false;
                if (AppSettings.cassazioneAct)
                    scaledFonts = true;
                String parties = "";
                // Execution registrations carry a proceeding party. For the creditor root it is
                // shown with its address as the creditor. For the debtor and third-party roots a
                // label is written first, the party is shown without its address, and the first
                // attore party is added as the creditor.
                if (AppSettings.proceedingParty != null) {
                    String creditor = "";
                    if (AppSettings.actRootElement.equals("IscrizioneRuoloPignoramento")) {
                        parties = "CREDITORE: " + buildPartyText(AppSettings.proceedingParty, false, false).toString().trim();
                        creditor = parties;
                    }
                    if (AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoDebitore")) {
                        parties = "DEBITORE: ";
                    }
                    if (AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoTerzo")) {
                        parties = "TERZO: ";
                    }
                    if (AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoTerzoPignorato")) {
                        parties = "TERZO PIGNORATO: ";
                    }
                    // creditor is set only for the IscrizioneRuoloPignoramento root, so this block
                    // runs for every other root, including roots that match none of the four
                    // labels. For such a root, parties starts with no label.
                    if (creditor == null || creditor.length() <= 0) {
                        parties += buildPartyText(AppSettings.proceedingParty, true, false).toString().trim();
                        if (AppSettings.attoreParties.size() > 0) {
                            ActParty t = (ActParty) AppSettings.attoreParties.elementAt(0);
                            creditor = buildPartyText(t, true, false).toString();
                            parties += "\n\nCREDITORE: " + creditor;
                        }
                    }
                } else {
                    // Without a proceeding party, only the first attore party is printed.
                    // buildPartyText always ends with a newline, so the marker lands on its own
                    // line: two parties add "+ 1", and three or more add "+ ALTRI".
                    if (AppSettings.attoreParties.size() > 0) {
                        ActParty t = (ActParty) AppSettings.attoreParties.elementAt(0);
                        parties = buildPartyText(t, false, scaledFonts).toString();
                        if (AppSettings.attoreParties.size() > 1) {
                            if (AppSettings.attoreParties.size() == 2)
                                parties += "+ 1";
                            else
                                parties += "+ ALTRI";
                        }
                    }
                }
                String lawyers = "";
                // The counterparties use the same first-party-plus-marker rule. New-style
                // execution acts prefix them as debtor.
                if (AppSettings.convenutoParties.size() > 0) {
                    ActParty t = (ActParty) AppSettings.convenutoParties.elementAt(0);
                    lawyers = buildPartyText(t, false, scaledFonts).toString();
                    if (AppSettings.convenutoParties.size() > 1) {
                        if (AppSettings.convenutoParties.size() == 2)
                            lawyers += "+ 1";
                        else
                            lawyers += "+ ALTRI";
                    }
                    if (AppSettings.newStyleExecutionAct) {
                        lawyers = "DEBITORE: " + lawyers;
                    }
                }
                // In a Cassazione controricorso the filer is the respondent, so the two blocks
                // swap places: the convenuti text goes into PROMOSSADA and the attori text into
                // CONTRO.
                if (AppSettings.cassazioneAct && AppSettings.isControRicorsoType(AppSettings.actRootElement)) {
                    setFieldValue(acroForm, "PROMOSSADA", lawyers);
                    setFieldValue(acroForm, "CONTRO", parties);
                } else {
                    setFieldValue(acroForm, "PROMOSSADA", parties);
                    setFieldValue(acroForm, "CONTRO", lawyers);
                }
                if (AppSettings.contributoPresent)
                    setFieldValue(acroForm, "CONTRIBUTO", "Euro " + AppSettings.contributoAmount);
                else
                    setFieldValue(acroForm, "CONTRIBUTO", "Esente");
                // caseValue is concatenated as it is, so a null value would print as "Euro null".
                setFieldValue(acroForm, "VALORECAUSA", "Euro " + AppSettings.caseValue);

                StringBuilder sb = buildPartiesText();
                String contenuto = sb.toString().trim();

                PDType1Font fnt = PDType1Font.HELVETICA;
                float fontSize = 12;
                float margin = 36;
                // Margins of 36 points on every side, which is half an inch.
                ParagraphDocument t = new ParagraphDocument(margin, margin, margin, margin);
                t.addRenderListener(new PageNumberFooter(this, 2));
                if (AppSettings.cassazioneAct) {
                    String oggetto = "Oggetto Materia: " + AppSettings.cassazioneData.matterCode + " - " + AppSettings.cassazioneData.matterDescription;
                    addText(oggetto + "\n\n", t, fontSize, fnt);
                } else {
                    String oggetto = "Oggetto e codice domanda:\n" + AppSettings.oggettoDescription + " - " + AppSettings.oggettoCode;
                    addText(oggetto + "\n\n", t, fontSize, fnt);
                }
                // contenuto was trimmed, so the rendered summary starts right after the blank
                // lines that follow the subject line.
                addText(contenuto, t, fontSize, fnt);
                // pages of the parties summary are appended after the form
                PDDocument d2 = t.render();
                // Each page of the rendered summary is added after the template's form pages. d2
                // is closed only after the save, because the added pages still draw on its
                // content.
                for (int ix = 0; ix < d2.getPages().getCount(); ix++) {
                    PDPage page = d2.getPage(ix);
                    attachmentDoc.addPage(page);
                }
                // Flattening turns the field values into static page content, so the saved form
                // can no longer be edited. It has to happen before the save.
                acroForm.flatten();
                attachmentDoc.save(pdfPath);
                attachmentDoc.close();
                d2.close();
            } finally {
                if (attachmentDoc != null)
                    attachmentDoc.close();
                if (outputStream != null)
                    outputStream.close();
                if (templateStream != null)
                    templateStream.close();
            }
        } catch (Throwable thrown) {
            // rethrowUnchecked never returns. The throw keyword only tells the compiler that this
            // path ends here.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Writes the plain-text summary that is rendered after the form. It lists the attore block and
     * the convenuto block, each with a heading chosen by act kind. For SIECIC acts it adds
     * execution data and seized assets, and for Cassazione acts it adds contested rulings, the
     * first-instance data and a document list.
     */
    private StringBuilder buildPartiesText() {
        StringBuilder sb = new StringBuilder();

        // New-style execution acts use creditor and debtor headings, whatever other flags are set.
        if (AppSettings.newStyleExecutionAct) {
            sb.append("[ CREDITORI ]");
        } else {
            if (AppSettings.cassazioneAct) {
                if (AppSettings.isRicorsoType(AppSettings.actRootElement))
                    sb.append("[ RICORRENTI ]");
                else
                    sb.append("[ CONTRORICORRENTI ]");
            } else
                sb.append("[ ATTORI / RICORRENTI / APPELLANTI ]");
        }
        sb.append("\n");
        for (int ix = 0; ix < AppSettings.attoreParties.size(); ix++) {
            ActParty t = (ActParty) AppSettings.attoreParties.elementAt(ix);
            sb.append(buildPartyText(t, false, false));
            sb.append("\n");
        }
        sb.append("\n");
        if (AppSettings.newStyleExecutionAct) {
            sb.append("[ DEBITORI ]");
        } else {
            if (AppSettings.cassazioneAct)
                sb.append("[ RESISTENTI ]");
            else
                sb.append("[ CONVENUTI / RESISTENTI / APPELLATI ]");
        }
        sb.append("\n");
        for (int ix = 0; ix < AppSettings.convenutoParties.size(); ix++) {
            ActParty t = (ActParty) AppSettings.convenutoParties.elementAt(ix);
            sb.append(buildPartyText(t, false, false));
            sb.append("\n");
        }

        // The execution details are written only for new-style acts, but the seized assets below
        // are listed for any SIECIC act.
        if (AppSettings.siecicAct) {
            if (AppSettings.newStyleExecutionAct) {
                if (AppSettings.precettoAmount != null && AppSettings.precettoAmount.length() > 0)
                    sb.append("Importo del precetto: euro ").append(AppSettings.precettoAmount).append("\n");
                if (AppSettings.pignoramentoDeliveryDate != null)
                    sb.append("\n").append("Data consegna pignoramento dall'ufficiale giudiziario al creditore: ").append(XmlUtils.formatDate(AppSettings.pignoramentoDeliveryDate)).append("\n");
                if (AppSettings.pignoramentoChronoNumber != null && AppSettings.pignoramentoChronoNumber.length() > 0)
                    sb.append("\n").append("Numero cronologico del pignoramento: ").append(AppSettings.pignoramentoChronoNumber).append("\n");
                if (AppSettings.citationDate != null)
                    sb.append("\n").append("Data citazione: ").append(XmlUtils.formatDate(AppSettings.citationDate)).append("\n");

                // When a list of garnished third parties exists, each entry gets its own "TERZO
                // PIGNORATO" heading. Only when the list is null does the single proceeding party
                // appear under "TERZO", and only for the IscrizioneRuoloPignoramentoTerzo root.
                if (AppSettings.garnishedThirdParties != null) {
                    for (int ix = 0; ix < AppSettings.garnishedThirdParties.size(); ix++) {
                        sb.append("\n[ TERZO PIGNORATO ]").append("\n");
                        ActParty t = (ActParty) AppSettings.garnishedThirdParties.elementAt(ix);
                        sb.append(buildPartyText(t, false, false));
                    }
                } else {
                    if (AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoTerzo") && AppSettings.proceedingParty != null) {
                        sb.append("\n");
                        sb.append("[ TERZO ]\n");
                        sb.append(buildPartyText(AppSettings.proceedingParty, false, false));
                    }
                }

                // The custodian is listed only when it exists and has a non-empty name.
                if (AppSettings.custodianParty != null && AppSettings.custodianParty.name != null && AppSettings.custodianParty.name.length() > 0) {
                    sb.append("\n");
                    sb.append("[ CUSTODE ]\n");
                    sb.append(buildPartyText(AppSettings.custodianParty, false, false));
                }

                // The enforcement title is printed only when its header is present. The
                // description follows on the same line, and the creditor and debtor follow on
                // indented lines.
                if (AppSettings.enforcementTitle.header != null && AppSettings.enforcementTitle.header.length() > 0) {
                    sb.append("\n");
                    sb.append(AppSettings.enforcementTitle.header);
                    if (AppSettings.enforcementTitle.description != null && AppSettings.enforcementTitle.description.length() > 0)
                        sb.append(" - ").append(AppSettings.enforcementTitle.description);
                    if (AppSettings.enforcementTitle.creditor != null && AppSettings.enforcementTitle.creditor.length() > 0)
                        sb.append("\n    ").append(AppSettings.enforcementTitle.creditor);
                    sb.append("\n    ").append(AppSettings.enforcementTitle.debtor).append("\n");
                }
            }
            // The extra blank line before the assets is written only for one to four assets. For
            // example, three assets get it and five do not.
            if (AppSettings.seizedAssets.size() > 0 && AppSettings.seizedAssets.size() < 5)
                sb.append("\n");
            for (int ix = 0; ix < AppSettings.seizedAssets.size(); ix++) {
                Asset t = (Asset) AppSettings.seizedAssets.elementAt(ix);
                StringBuilder addr = AppSettings.buildAddressText(t.location);
                // Assets of kind "IMM" are printed as immovable property, one optional line per
                // non-empty field. Any other kind is printed as movable property: typology,
                // description and details on one line, then value and location.
                if (t.kind.equals("IMM")) {
                    sb.append("[ BENE IMMOBILE ]\n");
                    sb.append(t.description).append("\n");
                    if (addr.length() > 0)
                        sb.append(addr).append("\n");
                    if (t.typology != null && t.typology.length() > 0)
                        sb.append(t.typology).append("\n");
                    if (t.details != null && t.details.length() > 0)
                        sb.append(t.details).append("\n");
                    if (t.registryText != null && t.registryText.length() > 0)
                        sb.append(t.registryText).append("\n");
                    if (t.surface != null && t.surface.length() > 0)
                        sb.append(t.surface).append("\n");
                    // The rights held over the property are printed under their own label line.
                    if (t.debtorText != null && t.debtorText.length() > 0) {
                        sb.append("Diritti sul bene:\n");
                        sb.append(t.debtorText).append("\n");
                    }
                } else {
                    sb.append("[ BENE MOBILE ]\n");
                    sb.append(t.typology).append(" - ");
                    sb.append(t.description);
                    if (t.details != null && t.details.length() > 0)
                        sb.append(" - ").append(t.details);
                    sb.append("\n");
                    if (t.value != null && t.value.length() > 0)
                        sb.append("valore: euro ").append(t.value).append("\n");
                    if (addr.length() > 0)
                        sb.append("ubicazione: ").append(addr).append("\n");
                }
                sb.append("\n");
            }
            // The free-text extra data goes last, after a blank line.
            if (AppSettings.newStyleExecutionAct) {
                if (AppSettings.nirExtraData != null && AppSettings.nirExtraData.length() > 0) {
                    sb.append("\n");
                    sb.append(AppSettings.nirExtraData);
                }
            }
        }

        if (AppSettings.cassazioneAct) {
            // The first contested ruling is labelled without a number, and the later ones are
            // numbered from 2. With three rulings the labels read "Provvedimento impugnato:",
            // "Provvedimento impugnato n. 2:" and "Provvedimento impugnato n. 3:".
            for (int ix = 0; ix < AppSettings.cassazioneData.rulings.size(); ix++) {
                ContestedRuling t = (ContestedRuling) AppSettings.cassazioneData.rulings.get(ix);
                if (ix > 0) {
                    sb.append("\n");
                    sb.append("- Provvedimento impugnato n. ").append(new Integer(ix + 1).toString()).append(":\n");
                } else
                    sb.append("- Provvedimento impugnato:\n");
                sb.append("    dati fascicolo:\n");
                if (t.office != null && t.office.length() > 0) {
                    String desc = AppSettings.getAuthorityName(t.office);
                    sb.append("      Autorità: ").append(desc).append("\n");
                }
                // The file number line appears only when formatCaseNumber yields non-empty text
                // for number, sub and fileYear.
                String nrg = AppSettings.formatCaseNumber(t.number, t.sub, t.fileYear);
                if (nrg != null && nrg.length() > 0)
                    sb.append("      N.R.G.: ").append(nrg).append("\n");
                if (t.role != null && t.role.length() > 0) {
                    String desc = AppSettings.normalizeLabel(t.role);
                    sb.append("      Ruolo: ").append(desc).append("\n");
                }
                if (t.rite != null && t.rite.length() > 0) {
                    String desc = AppSettings.normalizeLabel(t.rite);
                    sb.append("      Rito: ").append(desc).append("\n");
                }
                // The ruling block is written only when the ruling's own number formats to
                // non-empty text. Type and nature are optional, and the deposit date is always
                // formatted.
                String provv = AppSettings.formatCaseNumber(t.rulingNumber, t.bis, t.rulingYear);
                if (provv != null && provv.length() > 0) {
                    sb.append("    dati provvedimento:\n");
                    if (t.type != null && t.type.length() > 0)
                        sb.append("      ").append(t.type);
                    if (t.nature != null && t.nature.length() > 0)
                        sb.append(" (").append(t.nature).append(")");
                    sb.append(" n. ").append(provv).append(" del ").append(XmlUtils.formatDate(t.depositDate)).append("\n");
                }
            }
            // The first-instance block depends only on the year being present. The office is then
            // looked up even if it is empty.
            if (AppSettings.cassazioneData.year != null && AppSettings.cassazioneData.year.length() > 0) {
                sb.append("\n");
                sb.append("- Inizio del giudizio in primo grado:\n");
                sb.append("    Anno: ").append(AppSettings.cassazioneData.year).append("\n");
                sb.append("    Autorità: ").append(AppSettings.getAuthorityName(AppSettings.cassazioneData.office)).append("\n");
            }
            // The two document lists are read in parallel by index, so otherRulings must hold at
            // least as many entries as otherDocuments.
            if (AppSettings.cassazioneData.otherDocuments != null && AppSettings.cassazioneData.otherDocuments.size() > 0) {
                sb.append("\n");
                sb.append("- Elenco documenti:\n");
                for (int ix = 0; ix < AppSettings.cassazioneData.otherDocuments.size(); ix++)
                    sb.append("  - ").append(AppSettings.cassazioneData.otherRulings.get(ix)).append(": ").append(AppSettings.cassazioneData.otherDocuments.get(ix)).append("\n");
            }
        }

        return sb;
    }

    // Lawyers assisting the party, matched on the party code or, failing that, the tax code.
    private static ArrayList collectPartyDocuments(StringBuilder sb, ActParty sender, String intest) {
        // The party is matched on id when present, and otherwise on taxCode. Each lawyer is
        // scanned once, and the break stops after the lawyer's first matching assigned reference,
        // so a lawyer appears at most once per party. Each block is "intest name surname (C.F. x)"
        // with the address on a new line when there is one. The block goes to sb with a newline
        // and to the result trimmed. A party with neither id nor taxCode yields an empty list and
        // leaves sb unchanged.
        ArrayList result = new ArrayList();
        if ((sender.id != null && sender.id.length() > 0) || (sender.taxCode != null && sender.taxCode.length() > 0)) {
            String personalData = "";
            if (sender.id != null && sender.id.length() > 0)
                personalData = sender.id;
            else
                personalData = sender.taxCode;
            for (int ix = 0; ix < AppSettings.caseLawyers.size(); ix++) {
                Lawyer avv = (Lawyer) AppSettings.caseLawyers.elementAt(ix);
                for (int jx = 0; jx < avv.assignedIds.size(); jx++) {
                    RepresentedPartyRef t = (RepresentedPartyRef) avv.assignedIds.elementAt(jx);
                    if (t.name != null && t.name.equals(personalData)) {
                        StringBuilder s = new StringBuilder();
                        s.append(intest);
                        s.append(avv.firstName).append(" ").append(avv.surname);
                        s.append(" (C.F. ").append(avv.taxCode).append(")");
                        StringBuilder addr = AppSettings.buildAddressText(avv.store);
                        if (addr.length() > 0)
                            s.append("\n").append(addr);
                        result.add(s.toString().trim());
                        sb.append(s).append("\n");
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes one party as text. The first line holds the name, the first name and the legal
     * nature. The address follows unless ignoreAges is set, then the C.F., then the lawyers or
     * notary unless qualityCode is set. Last come the notification dates for new-style execution
     * acts, again only without ignoreAges. Every line, the last included, ends with a newline.
     */
    private StringBuilder buildPartyText(ActParty t, boolean ignoreAges, boolean qualityCode) {
        StringBuilder sb = new StringBuilder();
        String personalData = t.name;
        sb.append(personalData);
        if (t.firstName != null && t.firstName.length() > 0)
            sb.append(" ").append(t.firstName);
        if (t.natureCode != null && t.natureCode.length() > 0) {
            String desc = AppSettings.describeLegalNature(t.natureCode);
            sb.append(" (").append(desc).append(")");
        }
        sb.append("\n");
        StringBuilder addr = null;
        if (!ignoreAges) {
            addr = AppSettings.buildAddressText(t.address);
            if (addr.length() > 0) {
                sb.append(addr);
                sb.append("\n");
            }
        }
        if (t.taxCode != null && t.taxCode.length() > 0)
            sb.append("C.F. ").append(t.taxCode).append("\n");
        if (!qualityCode) {
            // The assisting professional's label depends on the act: lawyers for ordinary acts,
            // the notary for notary acts.
            String intest = "CON L'Avv. ";
            if (AppSettings.notaryAct)
                intest = "CON IL Notaio ";
            // Only the text that this call appends to sb is used here. The returned list is
            // ignored.
            collectPartyDocuments(sb, t, intest);
        }
        if (!ignoreAges && AppSettings.newStyleExecutionAct) {
            if (t.notifyPrecettoDate != null)
                sb.append("Data notifica precetto: ").append(XmlUtils.formatDate(t.notifyPrecettoDate)).append("\n");
            if (t.pignoramentoDate != null) {
                String testo = "";
                // The shorter label "Data pignoramento" is used only when the subject area is
                // EsecuzioniCivili and the subject code is 510001. Every other case says "Data
                // notifica pignoramento".
                if (AppSettings.subjectArea != null && AppSettings.subjectArea.equals("EsecuzioniCivili") && AppSettings.oggettoCode != null && AppSettings.oggettoCode.equals("510001"))
                    testo = "Data pignoramento: ";
                else
                    testo = "Data notifica pignoramento: ";
                sb.append(testo).append(XmlUtils.formatDate(t.pignoramentoDate)).append("\n");
            }
        }
        return sb;
    }

    /**
     * Produces a one-page document that holds only the centred title, with the page-number footer,
     * and saves it to pdfPath.
     */
    public final void generateComplementaryDeposit(String pdfPath) throws FileNotFoundException {
        ParagraphDocument t = new ParagraphDocument(78.0F, 78.0F, 36.0F, 36.0F);
        t.addRenderListener(new PageNumberFooter(this));
        String title = "Atto principale deposito complementare\n";
        addText(title, t, 12.0F, PDType1Font.HELVETICA, Alignment.Center, 2.2F);
        t.saveTo(new FileOutputStream(pdfPath));
    }

    // Property keys holding the labels of the given attestation type.
    private FieldGroup getAttestationLabels(ConfirmationType attestationType) {
        try {
            // The FieldGroup is used here only as a holder for property keys. title and value hold
            // the plural prefix and suffix keys, and label and note hold the singular ones. Any
            // confirmation type not listed reaches the default branch, whose exception leaves
            // unchecked.
            FieldGroup inst = new FieldGroup(this);
            switch (attestationType) {
                case aConfAutoScanOrig:
                    inst.title = "ScanOrig_Plur_Prefix";
                    inst.value = "ScanOrig_Plur_Suffix";
                    inst.label = "ScanOrig_Sing_Prefix";
                    inst.note = "ScanOrig_Sing_Suffix";
                    break;
                case aConfAutoScanCopia:
                    inst.title = "ScanCopia_Plur_Prefix";
                    inst.value = "ScanCopia_Plur_Suffix";
                    inst.label = "ScanCopia_Sing_Prefix";
                    inst.note = "ScanCopia_Sing_Suffix";
                    break;
                case aConfAutoCopiaInf:
                    inst.title = "CopiaInf_Plur_Prefix";
                    inst.value = "CopiaInf_Plur_Suffix";
                    inst.label = "CopiaInf_Sing_Prefix";
                    inst.note = "CopiaInf_Sing_Suffix";
                    break;
                case aConfAutoDupInf:
                    inst.title = "DupInf_Plur_Prefix";
                    inst.value = "DupInf_Plur_Suffix";
                    inst.label = "DupInf_Sing_Prefix";
                    inst.note = "DupInf_Sing_Suffix";
                    break;
                case aConfAutoEsecOrig:
                    inst.title = "EsecOrig_Plur_Prefix";
                    inst.value = "EsecOrig_Plur_Suffix";
                    inst.label = "EsecOrig_Sing_Prefix";
                    inst.note = "EsecOrig_Sing_Suffix";
                    break;
                case aConfAutoEsecCopia:
                    inst.title = "EsecCopia_Plur_Prefix";
                    inst.value = "EsecCopia_Plur_Suffix";
                    inst.label = "EsecCopia_Sing_Prefix";
                    inst.note = "EsecCopia_Sing_Suffix";
                    break;
                default:
                    throw new Exception("tipo attestazione automatica non valido");
            }
            return inst;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Writes the four texts of one group under the keys of its confirmation type. A null or empty
     * text is stored as "-", so every key exists in the file. loadAttestationLabel reads "-" back
     * as a real value, so it replaces the bundled default. A null group writes nothing.
     */
    private void storeAttestationLabels(FieldGroup t, ConfirmationType attestationType, Properties prp) {
        if (t == null)
            return;
        FieldGroup it = getAttestationLabels(attestationType);
        if (t.title != null && t.title.length() > 0)
            prp.setProperty(it.title, t.title);
        else
            prp.setProperty(it.title, "-");
        if (t.value != null && t.value.length() > 0)
            prp.setProperty(it.value, t.value);
        else
            prp.setProperty(it.value, "-");
        if (t.label != null && t.label.length() > 0)
            prp.setProperty(it.label, t.label);
        else
            prp.setProperty(it.label, "-");
        if (t.note != null && t.note.length() > 0)
            prp.setProperty(it.note, t.note);
        else
            prp.setProperty(it.note, "-");
    }

    /**
     * Reads the user's existing copy at baseDir plus idx, overwrites the keys of all six groups
     * and stores the file again. Keys that no group owns are kept. The group-to-type mapping must
     * match the one used in loadAttestationConfig, or the texts would load into the wrong groups.
     */
    public final void saveAttestationConfig(FormSections it, String idx) throws IOException {
        String iniFile = AppSettings.baseDir + idx;
        Properties prp = AppSettings.loadProperties(iniFile);

        storeAttestationLabels(it.header, ConfirmationType.aConfAutoScanOrig, prp);
        storeAttestationLabels(it.body, ConfirmationType.aConfAutoScanCopia, prp);
        storeAttestationLabels(it.footer, ConfirmationType.aConfAutoCopiaInf, prp);
        storeAttestationLabels(it.summary, ConfirmationType.aConfAutoDupInf, prp);
        storeAttestationLabels(it.extra, ConfirmationType.aConfAutoEsecOrig, prp);
        storeAttestationLabels(it.appendix, ConfirmationType.aConfAutoEsecCopia, prp);

        AppSettings.storeProperties(iniFile, prp);
    }

    /**
     * Overlays one group from prp: only non-empty values replace what the group already holds, so
     * a missing key keeps the earlier value. With inUse set, any of the four texts that is still
     * empty after the overlay raises an error naming its key. A null group is skipped.
     */
    private void loadAttestationLabel(FieldGroup it, ConfirmationType attestationType, Properties prp, boolean inUse) {
        try {
            if (it == null)
                return;
            FieldGroup t = getAttestationLabels(attestationType);
            String s = prp.getProperty(t.title);
            if (s != null && s.length() > 0)
                it.title = s;
            s = prp.getProperty(t.value);
            if (s != null && s.length() > 0)
                it.value = s;
            s = prp.getProperty(t.label);
            if (s != null && s.length() > 0)
                it.label = s;
            s = prp.getProperty(t.note);
            if (s != null && s.length() > 0)
                it.note = s;

            if (inUse) {
                if (it.title == null || it.title.length() <= 0)
                    throw new Exception(t.title + " non valorizzato");
                if (it.value == null || it.value.length() <= 0)
                    throw new Exception(t.value + " non valorizzato");
                if (it.label == null || it.label.length() <= 0)
                    throw new Exception(t.label + " non valorizzato");
                if (it.note == null || it.note.length() <= 0)
                    throw new Exception(t.note + " non valorizzato");
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Defaults from the bundled resource, overridden by the user's copy when present.
    public final FormSections loadAttestationConfig(String idx, boolean mandatories) throws IOException {
        // The first pass reads the bundled resource with no checks. The user file, when it exists,
        // is overlaid next, with the mandatory checks applied only in that pass. With mandatories
        // true and no user file, the bundled values are therefore not checked.
        Properties prp = new Properties();
        InputStream isp = null;
        try {
            isp = AppSettings.openResourceStream(idx);
            prp.load(isp);
        } finally {
            if (isp != null)
                isp.close();
        }

        FormSections it = new FormSections(this);
        loadAttestationLabel(it.header, ConfirmationType.aConfAutoScanOrig, prp, false);
        loadAttestationLabel(it.body, ConfirmationType.aConfAutoScanCopia, prp, false);
        loadAttestationLabel(it.footer, ConfirmationType.aConfAutoCopiaInf, prp, false);
        loadAttestationLabel(it.summary, ConfirmationType.aConfAutoDupInf, prp, false);
        loadAttestationLabel(it.extra, ConfirmationType.aConfAutoEsecOrig, prp, false);
        loadAttestationLabel(it.appendix, ConfirmationType.aConfAutoEsecCopia, prp, false);

        String iniFile = AppSettings.baseDir + idx;
        if (AppSettings.fileExists(iniFile)) {
            Properties prp2 = AppSettings.loadProperties(iniFile);
            loadAttestationLabel(it.header, ConfirmationType.aConfAutoScanOrig, prp2, mandatories);
            loadAttestationLabel(it.body, ConfirmationType.aConfAutoScanCopia, prp2, mandatories);
            loadAttestationLabel(it.footer, ConfirmationType.aConfAutoCopiaInf, prp2, mandatories);
            loadAttestationLabel(it.summary, ConfirmationType.aConfAutoDupInf, prp2, mandatories);
            loadAttestationLabel(it.extra, ConfirmationType.aConfAutoEsecOrig, prp2, mandatories);
            loadAttestationLabel(it.appendix, ConfirmationType.aConfAutoEsecCopia, prp2, mandatories);
        }
        return it;
    }

    /**
     * Performs only the bundled-resource pass of loadAttestationConfig. It ignores any user copy
     * and applies no mandatory checks.
     */
    public final FormSections readDefaultAttestationConfig(String idx) throws IOException {
        Properties prp = new Properties();
        InputStream isp = null;
        try {
            isp = AppSettings.openResourceStream(idx);
            prp.load(isp);
        } finally {
            if (isp != null)
                isp.close();
        }
        FormSections it = new FormSections(this);

        loadAttestationLabel(it.header, ConfirmationType.aConfAutoScanOrig, prp, false);
        loadAttestationLabel(it.body, ConfirmationType.aConfAutoScanCopia, prp, false);
        loadAttestationLabel(it.footer, ConfirmationType.aConfAutoCopiaInf, prp, false);
        loadAttestationLabel(it.summary, ConfirmationType.aConfAutoDupInf, prp, false);
        loadAttestationLabel(it.extra, ConfirmationType.aConfAutoEsecOrig, prp, false);
        loadAttestationLabel(it.appendix, ConfirmationType.aConfAutoEsecCopia, prp, false);

        return it;
    }

    /**
     * Clears sb, then writes one line for each attachment whose confirmation equals
     * attestationType, and returns how many it wrote. A line reads "- description - \"file
     * name\"". The description is dropped when it is empty or "-".
     */
    private static int appendAutoDocuments(ConfirmationType attestationType, StringBuilder sb, boolean hashing, boolean lineBreak) {
        int result = 0;
        sb.setLength(0);
        for (int ix = 0; ix < AppSettings.attachments.size(); ix++) {
            ActData doc = (ActData) AppSettings.attachments.elementAt(ix);
            if (doc.confirmation == attestationType) {
                result++;
                sb.append("- ");
                if (doc.description != null && doc.description.length() > 0 && !doc.description.equals("-"))
                    sb.append(doc.description).append(" - ");
                String path = "";
                // With hashing on, documents that need a signature point to the signed output
                // path, and all others point to the resolved signed file. Only the file name of
                // that path is printed.
                if (hashing && AppSettings.requiresSignature(doc.type, doc.confirmation, false))
                    path = CadesPadesSigner.signedOutputPath(AppSettings.currentEnvelopeDir, doc.fileName);
                else
                    path = CadesPadesSigner.resolveSignedFile(AppSettings.currentEnvelopeDir, doc.fileName);
                sb.append("\"").append(AppSettings.getFileName(path)).append("\"");
                // Despite its name, lineBreak decides whether the lowercased hash of the file at
                // path is appended after the name.
                if (lineBreak) {
                    String hash = SignerBase.hashHex(path);
                    sb.append(" (hash:").append(hash.toLowerCase()).append(")");
                }
                sb.append("\n");
            }
        }
        return result;
    }

    /**
     * Builds the attestation body by walking atattCodeArray in order. For each type that has at
     * least one matching document, it writes a blank line, then the opening text, the document
     * list and the closing text of that type's group. More than one document uses the plural pair
     * (title, value), and exactly one uses the singular pair (label, note). Types not in the array
     * are left out. prefix can be reused because appendAutoDocuments clears it first.
     */
    private String buildAttestationText(FormSections it, ConfirmationType[] atattCodeArray, boolean hashing, boolean app) {
        StringBuilder sb = new StringBuilder();

        StringBuilder prefix = new StringBuilder();

        for (int ix = 0; ix < atattCodeArray.length; ix++) {
            ConfirmationType attestationType = atattCodeArray[ix];
            switch (attestationType) {
                case aConfAutoScanOrig: {
                    int count = appendAutoDocuments(ConfirmationType.aConfAutoScanOrig, prefix, hashing, app);
                    if (count > 0) {
                        sb.append("\n");
                        if (count > 1) {
                            sb.append(it.header.title).append("\n");
                            sb.append(prefix.toString().trim()).append("\n");
                            sb.append(it.header.value).append("\n");
                        } else {
                            sb.append(it.header.label).append("\n");
                            sb.append(prefix.toString().trim()).append("\n");
                            sb.append(it.header.note).append("\n");
                        }
                    }
                    break;
                }
                case aConfAutoScanCopia: {
                    int count = appendAutoDocuments(ConfirmationType.aConfAutoScanCopia, prefix, hashing, app);
                    if (count > 0) {
                        sb.append("\n");
                        if (count > 1) {
                            sb.append(it.body.title).append("\n");
                            sb.append(prefix.toString().trim()).append("\n");
                            sb.append(it.body.value).append("\n");
                        } else {
                            sb.append(it.body.label).append("\n");
                            sb.append(prefix.toString().trim()).append("\n");
                            sb.append(it.body.note).append("\n");
                        }
                    }
                    break;
                }
                case aConfAutoCopiaInf: {
                    int count = appendAutoDocuments(ConfirmationType.aConfAutoCopiaInf, prefix, hashing, app);
                    if (count > 0) {
                        sb.append("\n");
                        if (count > 1) {
                            sb.append(it.footer.title).append("\n");
                            sb.append(prefix.toString().trim()).append("\n");
                            sb.append(it.footer.value).append("\n");
                        } else {
                            sb.append(it.footer.label).append("\n");
                            sb.append(prefix.toString().trim()).append("\n");
                            sb.append(it.footer.note).append("\n");
                        }
                    }
                    break;
                }
                case aConfAutoDupInf: {
                    int count = appendAutoDocuments(ConfirmationType.aConfAutoDupInf, prefix, hashing, app);
                    if (count > 0) {
                        sb.append("\n");
                        if (count > 1) {
                            sb.append(it.summary.title).append("\n");
                            sb.append(prefix.toString().trim()).append("\n");
                            sb.append(it.summary.value).append("\n");
                        } else {
                            sb.append(it.summary.label).append("\n");
                            sb.append(prefix.toString().trim()).append("\n");
                            sb.append(it.summary.note).append("\n");
                        }
                    }
                    break;
                }
                case aConfAutoEsecOrig: {
                    int count = appendAutoDocuments(ConfirmationType.aConfAutoEsecOrig, prefix, hashing, app);
                    if (count > 0) {
                        sb.append("\n");
                        if (count > 1) {
                            sb.append(it.extra.title).append("\n");
                            sb.append(prefix.toString().trim()).append("\n");
                            sb.append(it.extra.value).append("\n");
                        } else {
                            sb.append(it.extra.label).append("\n");
                            sb.append(prefix.toString().trim()).append("\n");
                            sb.append(it.extra.note).append("\n");
                        }
                    }
                    break;
                }
                case aConfAutoEsecCopia: {
                    int count = appendAutoDocuments(ConfirmationType.aConfAutoEsecCopia, prefix, hashing, app);
                    if (count > 0) {
                        sb.append("\n");
                        if (count > 1) {
                            sb.append(it.appendix.title).append("\n");
                            sb.append(prefix.toString().trim()).append("\n");
                            sb.append(it.appendix.value).append("\n");
                        } else {
                            sb.append(it.appendix.label).append("\n");
                            sb.append(prefix.toString().trim()).append("\n");
                            sb.append(it.appendix.note).append("\n");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // The trim removes the blank line that opens the first section. No matching documents
        // gives an empty string.
        return sb.toString().trim();
    }

    /**
     * Builds the conformity attestation. It writes the office and title, then the lawyer's
     * identity, then "ATTESTO" with the document sections of all six types, then place and date,
     * and finally the signature. The sender lawyer must be found, and AttConfAuto.ini must yield
     * every text of all six groups, or an unchecked exception is thrown.
     */
    public final void generateConformityAttestation(String pdfPath, boolean app) {
        try {
            Lawyer avv = AppSettings.findSenderLawyer();
            if (avv == null)
                throw new Exception("Avvocato mittente " + AppSettings.envelopeSizeText + " non ritrovato tra i Professionisti:\r\nimpossibile generare automaticamente l'attestazione di conformità");

            // The honorific rule: a title of "-" means no honorific, and a null or empty title
            // means "Avv.". Any other title is kept. A space is added when the result is not
            // empty, so "Dott." becomes "Dott. " and null becomes "Avv. ".
            String intest = avv.title;
            if (intest != null && intest.length() > 0) {
                if (intest.equals("-"))
                    intest = "";
            } else
                intest = "Avv.";
            if (intest.length() > 0)
                intest += " ";

            // true enforces that every text is present once the user file is overlaid.
            FormSections it = this.loadAttestationConfig("AttConfAuto.ini", true);

            ParagraphDocument t = new ParagraphDocument(36.0F, 36.0F, 36.0F, 36.0F);
            t.addRenderListener(new PageNumberFooter(this));
            float fontSize = 12.0F;
            PDType1Font fnt = PDType1Font.HELVETICA;
            PDType1Font fnt2 = PDType1Font.HELVETICA;

            String officeName = AppSettings.destinationOfficeName;
            if (officeName.toUpperCase().startsWith("SEZIONE DISTACCATA"))
                officeName = "SEZ. DIST." + officeName.substring(18);

            String txt = officeName + "\n" + "Attestazione di conformità".toUpperCase();
            txt += "\nredatta ex art. 19 ter Provv. DGSIA 16/4/14";
            txt += "\n\n";
            addText(txt, t, fontSize, fnt2, Alignment.Center, 2.2F);

            txt = "Io sottoscritto " + intest + avv.firstName + " " + avv.surname + ", C.F. " + avv.taxCode + ",\n";
            addText(txt, t, fontSize, fnt, Alignment.Justify);
            txt = "ATTESTO\n";
            addText(txt, t, fontSize, fnt2, Alignment.Center, 2.2F);

            ConfirmationType[] atattCodeArray = new ConfirmationType[] {
                    ConfirmationType.aConfAutoScanOrig, ConfirmationType.aConfAutoScanCopia, ConfirmationType.aConfAutoCopiaInf,
                    ConfirmationType.aConfAutoDupInf, ConfirmationType.aConfAutoEsecOrig, ConfirmationType.aConfAutoEsecCopia
            };
            // Here app selects signed output paths (hashing), and no hashes are printed, because
            // lineBreak is false.
            txt = buildAttestationText(it, atattCodeArray, app, false);

            if (txt != null && txt.length() > 0)
                addText(txt, t, fontSize, fnt);

            String s = "";
            if (avv.store != null && avv.store.city != null && avv.store.city.length() > 0) {
                s += avv.store.city + ", ";
            }
            // The place is prefixed only when the lawyer's stored city is non-empty. Example:
            // "Milano, " followed by today's formatted date.
            txt = "\n\n" + s + XmlUtils.formatDate(XmlUtils.today());
            addText(txt, t, fontSize, fnt, Alignment.Left);

            txt = intest + avv.firstName + " " + avv.surname;
            addText(txt, t, fontSize, fnt, Alignment.Right);

            t.saveTo(new FileOutputStream(pdfPath));
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Builds the deposit note. It writes the office, then a heading with the R.G. number and the
     * parties, then the opening sentence, then one line per attachment with a link to the file,
     * then place and date, and finally the signature. The heading, the opening and the signature
     * are cached in depositNote; the office line and the attachment list are rebuilt on every
     * call.
     */
    public final void generateDepositNote(String pdfPath, boolean app) {
        try {
            Lawyer avv = AppSettings.findSenderLawyer();
            if (avv == null)
                throw new Exception("Avvocato mittente " + AppSettings.envelopeSizeText + " non ritrovato tra i Professionisti:\r\nimpossibile generare automaticamente la nota di deposito");

            String intest = avv.title;
            if (intest != null && intest.length() > 0) {
                if (intest.equals("-"))
                    intest = "";
            } else
                intest = "Avv.";
            if (intest.length() > 0)
                intest += " ";

            // Created on first use and then kept for later calls.
            if (depositNote == null)
                depositNote = new TextTriple();

            ParagraphDocument t = new ParagraphDocument(78.0F, 78.0F, 36.0F, 36.0F);
            t.addRenderListener(new PageNumberFooter(this));
            float fontSize = 12.0F;
            PDType1Font fnt = PDType1Font.HELVETICA;
            PDType1Font fnt2 = PDType1Font.HELVETICA;

            String officeName = AppSettings.destinationOfficeName;
            if (officeName.toUpperCase().startsWith("SEZIONE DISTACCATA"))
                officeName = "SEZ. DIST." + officeName.substring(18);
            String txt = officeName + "\n";
            addText(txt, t, fontSize, fnt2, Alignment.Center, 2.2F);

            // cached texts are reused as they are when noteCached is set
            String rgNumber = AppSettings.formatCaseNumber(AppSettings.procedureNumber, AppSettings.procedureSubNumber, AppSettings.procedureYear);
            // The heading block is built and drawn only when the case number formats to non-empty
            // text. Otherwise depositNote.first is neither set nor used.
            if (rgNumber != null && rgNumber.length() > 0) {
                if (!PdfFilingGenerator.noteCached) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(AppSettings.describeRuolo(AppSettings.caseRuoloCode).toUpperCase()).append("\n");
                    sb.append("R.G. n. ").append(rgNumber).append("\n");
                    sb.append("NOTA DI DEPOSITO");
                    if (SlpctLauncher.intestatario != null && SlpctLauncher.intestatario.length() > 0) {
                        sb.append("\n").append("per").append("\n");
                        sb.append(SlpctLauncher.intestatario);
                        // The article follows the professional's title. For notary acts the text
                        // is always "con il Notaio". A title whose first character passes isVowel
                        // gets "l'", as in "con l'Avv. ". One starting with "sp", in any case,
                        // gets "lo". Any other gets "il", as in "con il Dott. ". An empty title
                        // leaves just "con ".
                        if (AppSettings.notaryAct)
                            sb.append(", con il Notaio ");
                        else if (intest != null && intest.length() > 0) {
                            if (AppSettings.isVowel(intest.charAt(0)))
                                sb.append(", con l'").append(intest);
                            else if (intest.toLowerCase().startsWith("sp"))
                                sb.append(", con lo ").append(intest);
                            else
                                sb.append(", con il ").append(intest);
                        } else {
                            sb.append(", con ");
                        }
                        sb.append(avv.firstName).append(" ").append(avv.surname).append("\n");
                    }
                    // The counterparty line follows the client block, and it can appear even when
                    // no client is named.
                    if (SlpctLauncher.controparte != null && SlpctLauncher.controparte.length() > 0)
                        sb.append("contro\n").append(SlpctLauncher.controparte);
                    sb.append("\n\n");
                    PdfFilingGenerator.depositNote.first = sb.toString();
                }
                addText(PdfFilingGenerator.depositNote.first, t, fontSize, fnt, Alignment.Center);
            }

            // The opening sentence names the client only when an intestatario is set. It always
            // ends with "deposita:" and a line break.
            if (!PdfFilingGenerator.noteCached) {
                StringBuilder sb = new StringBuilder();
                sb.append("Il sottoscritto ").append(intest).append(avv.firstName).append(" ").append(avv.surname);
                if (SlpctLauncher.intestatario != null && SlpctLauncher.intestatario.length() > 0)
                    sb.append(", difensore di ").append(SlpctLauncher.intestatario).append(" nel procedimento sopra indicato,");
                sb.append(" deposita:\n");
                PdfFilingGenerator.depositNote.second = sb.toString();
            }
            addText(PdfFilingGenerator.depositNote.second, t, fontSize, fnt);

            // one numbered line per filed document, the file name as a link
            StringBuilder sb = new StringBuilder();
            // Numbering starts at 1. Each line reads "n. " then, when filePath is set, filePath
            // followed by " (". Next come the quoted file name as a blue underlined link, the
            // closing ")" when filePath is set, and the lowercased hash when app is true. Example:
            // "1. Atto (\"a.pdf\")" with link target "a%2Epdf".
            for (int ix = 0; ix < AppSettings.attachments.size(); ix++) {
                sb.setLength(0);
                ActData doc2 = (ActData) AppSettings.attachments.elementAt(ix);
                sb.append(new Integer(ix + 1).toString()).append(". ");
                if (doc2.filePath != null && doc2.filePath.length() > 0)
                    sb.append(doc2.filePath).append(" (");
                sb.append("\"");
                String path = CadesPadesSigner.resolveSignedFile(AppSettings.currentEnvelopeDir, doc2.fileName);
                String fname = AppSettings.getFileName(path);
                Paragraph par = createParagraph(sb.toString(), fontSize, fnt, Alignment.Left, 0.0F);
                // Every dot in the file name is written as %2E in the link target, while the
                // visible text keeps the plain name.
                String enc = fname.replace(".", "%2E");
                rst.pdfbox.layout.text.annotations.Hyperlink link = new rst.pdfbox.layout.text.annotations.Hyperlink(enc,
                        rst.pdfbox.layout.text.annotations.LinkStyle.ul);
                rst.pdfbox.layout.text.annotations.AnnotatedStyledText action = new rst.pdfbox.layout.text.annotations.AnnotatedStyledText(fname,
                        fontSize, fnt, Color.BLUE, 0.0F, Collections.singleton(link));
                par.addStyledText(action);
                sb.setLength(0);
                sb.append("\"");
                if (doc2.filePath != null && doc2.filePath.length() > 0)
                    sb.append(")");
                if (app) {
                    String hash = SignerBase.hashHex(path);
                    sb.append(" (hash:").append(hash.toLowerCase()).append(")");
                }
                par.appendText(sb.toString(), fontSize, fnt);

                t.addParagraph(par);
            }

            String s = "";
            if (avv.store != null && avv.store.city != null && avv.store.city.length() > 0) {
                s += avv.store.city + ", ";
            }
            txt = "\n\n" + s + XmlUtils.formatDate(XmlUtils.today());
            addText(txt, t, fontSize, fnt, Alignment.Left);

            // The signature line uses the same honorific rule as the opening sentence.
            if (!PdfFilingGenerator.noteCached)
                PdfFilingGenerator.depositNote.third = intest + avv.firstName + " " + avv.surname;
            addText(PdfFilingGenerator.depositNote.third, t, fontSize, fnt, Alignment.Right);

            t.saveTo(new FileOutputStream(pdfPath));
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Appends the name, then the identifiers in parentheses: both as "(C.F. x, P.IVA y)", or
     * whichever one is non-empty, or nothing. A non-empty suffix follows. A space is added only
     * when the suffix starts with a letter, so "in persona di..." gets a space and ", ..." does
     * not.
     */
    private static void appendPartyIdentity(StringBuilder buffer, String name, String taxCode, String vatNumber, String suffix) {
        buffer.append(name);
        if (taxCode != null && taxCode.length() > 0 && vatNumber != null && vatNumber.length() > 0)
            buffer.append(" (C.F. ").append(taxCode).append(", P.IVA ").append(vatNumber).append(")");
        else if (taxCode != null && taxCode.length() > 0)
            buffer.append(" (C.F. ").append(taxCode).append(")");
        else if (vatNumber != null && vatNumber.length() > 0)
            buffer.append(" (P.IVA ").append(vatNumber).append(")");
        if (suffix != null && suffix.length() > 0) {
            if (Character.isLetter(suffix.charAt(0)))
                buffer.append(" ");
            buffer.append(suffix);
        }
    }

    /**
     * Builds the notification report. It writes the title, the sender and clients, then "HO
     * NOTIFICATO" with the acts and recipients, an optional footnote, "DICHIARO" when a subject is
     * set, "ATTESTO" with the first three confirmation types, place and date, and finally the
     * signature. The texts are cached in relataNotice. RelataAttConf.ini must yield every text of
     * every group, or the call fails.
     */
    public final void generateNotificationRelata(String pdfPath, boolean app) {
        try {
            Lawyer avv = AppSettings.findSenderLawyer();
            if (avv == null)
                throw new Exception("Avvocato mittente " + AppSettings.envelopeSizeText + " non ritrovato tra i Professionisti:\r\nimpossibile generare automaticamente la relata di notifica");
            if (PdfFilingGenerator.relataNotice == null)
                PdfFilingGenerator.relataNotice = new RelataNote();

            String intest = avv.title;
            if (intest != null && intest.length() > 0) {
                if (intest.equals("-"))
                    intest = "";
            } else
                intest = "Avv.";
            if (intest.length() > 0)
                intest += " ";

            FormSections it = this.loadAttestationConfig("RelataAttConf.ini", true);

            ParagraphDocument t = new ParagraphDocument(78.0F, 78.0F, 36.0F, 36.0F);
            t.addRenderListener(new PageNumberFooter(this));
            float fontSize = 12.0F;
            PDType1Font fnt = PDType1Font.HELVETICA;
            PDType1Font fnt2 = PDType1Font.HELVETICA;
            // Set to true while the acts are listed, when one of them has the DupInf confirmation.
            // It decides the footnote, and it can only become true in a run that is not cached.
            boolean nota = false;

            String title = "Relazione di Notifica".toUpperCase() + "\nai sensi dell'art. 3 bis L. 53/1994" + "\n\n";
            addText(title, t, fontSize, fnt2, Alignment.Center, 2.2F);

            // The sender-and-clients paragraph is written only when a client list exists. An empty
            // list still yields the sender sentence.
            if (AppSettings.notificationTask.clients != null) {
                if (!relataCached) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Io sottoscritto ").append(intest).append(avv.firstName).append(" ").append(avv.surname);
                    sb.append(" (C.F. ").append(avv.taxCode).append("), ");
                    // In self-defence the lawyer is also the first client. With one client, the
                    // sentence ends with ", " and no procura clause follows. With two, " e, ...
                    // difensore di " introduces the second client. More than two also start a new
                    // line before the list.
                    if (AppSettings.notificationTask.selfDefense) {
                        sb.append("che in proprio mi difendo ai sensi dell'art. 86 c.p.c.");
                        if (AppSettings.notificationTask.clients.size() > 1) {
                            sb.append(" e, in ragione della Legge 21 gennaio 1994 n. 53 e successive modifiche, difensore di ");
                            if (AppSettings.notificationTask.clients.size() > 2)
                                sb.append("\n");
                        } else
                            sb.append(", ");
                    } else {
                        sb.append("in ragione della Legge 21 gennaio 1994 n. 53 e successive modifiche, ");
                        // For a lawyer sender who does not defend himself, the opening depends on
                        // the sender's role. Any role not listed adds nothing after the law
                        // reference.
                        switch (AppSettings.notificationTask.senderRole) {
                            case LAWYER:
                                sb.append("difensore di \n");
                                break;
                            case SALE_DELEGATE:
                                sb.append("in qualità di Delegato alla vendita\n");
                                break;
                            case JUDICIAL_CUSTODIAN:
                                sb.append("in qualità di Custode Giudiziario\n");
                                break;
                            default:
                                break;
                        }
                    }
                    // when self-defending, the first client is the lawyer and is skipped
                    for (int ix = 0; ix < AppSettings.notificationTask.clients.size(); ix++) {
                        if (AppSettings.notificationTask.selfDefense && ix == 0)
                            continue;

                        AssistedParty ptx = (AssistedParty) AppSettings.notificationTask.clients.get(ix);
                        appendPartyIdentity(sb, ptx.name, ptx.taxCode, ptx.vatNumber, ptx.legalRepresentative);
                        // A comma follows every client except the last, and a space follows each
                        // one. Three clients A, B and C give "A, B, C " before the procura clause.
                        if (ix < AppSettings.notificationTask.clients.size() - 1)
                            sb.append(",");
                        sb.append(" ");
                    }
                    // The procura clause is left out only for a self-defending lawyer who is the
                    // sole client. It also needs at least one client.
                    if (!AppSettings.notificationTask.selfDefense || AppSettings.notificationTask.clients.size() != 1) {
                        if (AppSettings.notificationTask.clients.size() > 0)
                            sb.append("in virtù di procura alle liti ex art. 83 c.p.c.,\n");
                    }
                    PdfFilingGenerator.relataNotice.partiesText = sb.toString();
                }
                addText(PdfFilingGenerator.relataNotice.partiesText, t, fontSize, fnt);
            }

            if (AppSettings.notificationTask.recipients != null && AppSettings.notificationTask.recipients.size() > 0) {
                title = "HO NOTIFICATO\n";
                addText(title, t, fontSize, fnt2, Alignment.Center, 2.2F);

                if (!PdfFilingGenerator.relataCached) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("unitamente alla presente relazione, firmata digitalmente, ");
                    // the filed acts, the relata excepted, wherever it stands in the list
                    ArrayList acts = new ArrayList();
                    for (int ix = 0; ix < AppSettings.attachments.size(); ix++) {
                        ActData doc2 = (ActData) AppSettings.attachments.elementAt(ix);
                        // Attachments are compared by act type, so the report itself is removed
                        // wherever it sits in the list.
                        if (doc2.type != ActType.taRelataNotificaAuto)
                            acts.add(doc2);
                    }
                    for (int ix = 0; ix < acts.size(); ix++) {
                        ActData doc2 = (ActData) acts.get(ix);
                        if (doc2.filePath != null && doc2.filePath.length() > 0)
                            sb.append(doc2.filePath).append(" (");
                        String path = CadesPadesSigner.resolveSignedFile(AppSettings.currentEnvelopeDir, doc2.fileName);
                        String fname = AppSettings.getFileName(path);
                        sb.append("\"").append(fname).append("\"");
                        // An act of the DupInf confirmation type is marked "(1)", and that mark
                        // ties it to the footnote set below.
                        if (doc2.confirmation == ConfirmationType.aConfAutoDupInf) {
                            sb.append("(1)");
                            nota = true;
                        }
                        if (doc2.filePath != null && doc2.filePath.length() > 0)
                            sb.append(")");
                        // The acts are joined as a list. ", " goes between them and " nonché "
                        // goes before the last. Three acts a, b and c give "\"a\", \"b\" nonché
                        // \"c\"". Two acts give "\"a\" nonché \"b\"", and one act gives just
                        // "\"a\"".
                        if (ix < acts.size() - 2)
                            sb.append(", ");
                        else if (acts.size() > 1 && ix == acts.size() - 2)
                            sb.append(" nonché ");
                    }
                    sb.append(" a:\n");

                    // recipients grouped by the lawyer at whose address they are served
                    ArrayList bundles = new ArrayList();
                    // Recipients that name a lawyer are grouped by that reference, with the groups
                    // in the order they first appear. Each group stores indexes into the
                    // recipients list, and the recipients themselves are not copied.
                    for (int ix = 0; ix < AppSettings.notificationTask.recipients.size(); ix++) {
                        Recipient cj = (Recipient) AppSettings.notificationTask.recipients.get(ix);
                        if (cj.lawyerRef == null || cj.lawyerRef.length() <= 0)
                            continue;
                        Bundle cl = null;
                        for (int jx = 0; jx < bundles.size(); jx++) {
                            Bundle ck = (Bundle) bundles.get(jx);
                            if (ck.name != null && ck.name.equals(cj.lawyerRef)) {
                                cl = ck;
                                break;
                            }
                        }
                        if (cl == null) {
                            cl = new Bundle(this, (byte) 0);
                            cl.name = cj.lawyerRef;
                            cl.items = new ArrayList();
                            bundles.add(cl);
                        }
                        cl.items.add(new Integer(ix));
                    }
                    // Recipients without a lawyer reference are listed first, one line each, with
                    // their own PEC address and the public register it was taken from.
                    for (int ix = 0; ix < AppSettings.notificationTask.recipients.size(); ix++) {
                        Recipient cj = (Recipient) AppSettings.notificationTask.recipients.get(ix);
                        if (cj.lawyerRef != null && cj.lawyerRef.length() > 0)
                            continue;

                        sb.append("- ");

                        appendPartyIdentity(sb, cj.name, cj.taxCode, cj.vatNumber, cj.legalRepresentative);
                        sb.append(", all'indirizzo PEC ");
                        if (AppSettings.isPublicAdministration(cj.publicEntry))
                            sb.append("della Pubblica Amministrazione ");
                        sb.append(cj.pec);

                        sb.append(" estratto dal ").append(AppSettings.getPublicRegisterName(cj.publicEntry));
                        sb.append("\n");
                    }
                    // First pass over the groups: the members served at the elected domicile are
                    // joined on one line, followed by the matching lawyer from domicileLawyers. A
                    // group with no such member writes nothing here.
                    for (int ix = 0; ix < bundles.size(); ix++) {
                        boolean usedOfficer = false;
                        int cp = 0;
                        Bundle group = (Bundle) bundles.get(ix);
                        for (int jx = 0; jx < group.items.size(); jx++) {
                            int iy = ((Integer) group.items.get(jx)).intValue();
                            Recipient clz = (Recipient) AppSettings.notificationTask.recipients.get(iy);
                            if (!clz.electedDomicile)
                                continue;
                            usedOfficer = true;

                            if (cp == 0)
                                sb.append("- ");
                            else
                                sb.append(", ");
                            appendPartyIdentity(sb, clz.name, clz.taxCode, clz.vatNumber, clz.legalRepresentative);
                            cp++;
                        }
                        if (usedOfficer) {
                            sb.append(" presso il domicilio eletto dell'avvocato ");

                            for (int jx = 0; jx < AppSettings.notificationTask.domicileLawyers.size(); jx++) {
                                DomicileLawyer dfx = (DomicileLawyer) AppSettings.notificationTask.domicileLawyers.get(jx);
                                if (dfx.id != null && dfx.id.equals(group.name)) {
                                    sb.append(dfx.firstName).append(" ").append(dfx.surname);
                                    sb.append(" (C.F. ").append(dfx.taxCode).append(")");
                                    sb.append(" all'indirizzo PEC ").append(dfx.pec);
                                    sb.append(" estratto dal ").append(AppSettings.getPublicRegisterName(dfx.publicEntry));
                                    sb.append("\n");
                                    break;
                                }
                            }
                        }
                    }
                    // Second pass over the groups: the members not served at the elected domicile
                    // are listed after their lawyer, who is named as their counsel. A group with
                    // both kinds of member therefore gives two lines, one from each pass.
                    for (int ix = 0; ix < bundles.size(); ix++) {
                        boolean usedOfficer = false;
                        StringBuilder sb2 = new StringBuilder();
                        Bundle group = (Bundle) bundles.get(ix);

                        for (int jx = 0; jx < group.items.size(); jx++) {
                            int iy = ((Integer) group.items.get(jx)).intValue();
                            Recipient clz = (Recipient) AppSettings.notificationTask.recipients.get(iy);
                            if (clz.electedDomicile)
                                continue;
                            usedOfficer = true;

                            if (sb2.length() > 0)
                                sb2.append(", ");

                            appendPartyIdentity(sb2, clz.name, clz.taxCode, clz.vatNumber, clz.legalRepresentative);
                        }
                        if (usedOfficer) {
                            sb.append("- Avvocato ");

                            for (int jx = 0; jx < AppSettings.notificationTask.domicileLawyers.size(); jx++) {
                                DomicileLawyer dfx = (DomicileLawyer) AppSettings.notificationTask.domicileLawyers.get(jx);
                                if (dfx.id != null && dfx.id.equals(group.name)) {
                                    sb.append(dfx.firstName).append(" ").append(dfx.surname);
                                    sb.append(" (C.F. ").append(dfx.taxCode).append(")");
                                    sb.append(" all'indirizzo PEC ").append(dfx.pec);
                                    sb.append(" estratto dal ").append(AppSettings.getPublicRegisterName(dfx.publicEntry));

                                    sb.append(", ");
                                    sb.append("quale difensore e procuratore domiciliatario costituito di ");
                                    break;
                                }
                            }
                            sb.append(sb2);
                            sb.append("\n");
                        }
                    }

                    sb.append("in allegato al messaggio di posta elettronica certificata inviato dall'indirizzo mittente ").append(avv.city).append(" iscritto nel Registro Generale degli Indirizzi Elettronici (ReGIndE).");

                    PdfFilingGenerator.relataNotice.notificationText = sb.toString();
                }
                // The footnote pairs "(1)" with the singular opening text of the DupInf group. It
                // is reset to empty when no act was marked.
                if (!PdfFilingGenerator.relataCached) {
                    if (nota)
                        PdfFilingGenerator.relataNotice.footnote = "(1) " + it.summary.label;
                    else
                        PdfFilingGenerator.relataNotice.footnote = "";
                }
                if (PdfFilingGenerator.relataNotice.footnote != null && PdfFilingGenerator.relataNotice.footnote.length() > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(PdfFilingGenerator.relataNotice.footnote);

                    // footnote drawn at an absolute position in a smaller font
                    float xPos = t.getPageFormat().getMarginLeft();
                    // The footnote is placed at an absolute position: the left margin, and 3
                    // points above the bottom margin. It uses a 9-point font and a width equal to
                    // the page width minus both margins.
                    float yPos = t.getPageFormat().getMarginBottom();
                    yPos += 3;
                    float pfs = 9;
                    Paragraph par = new Paragraph();
                    par.appendText(sb.toString(), pfs, BaseFont.Helvetica);
                    par.setAbsolutePosition(new rst.pdfbox.layout.util.Position(xPos, yPos));
                    float maxWidth = t.getPageFormat().getPageSize().getWidth() - t.getPageFormat().getMarginLeft() - t.getPageFormat().getMarginRight();
                    par.setMaxWidth(maxWidth);
                    t.addParagraph(par);
                }
                // The footnote paragraph is added before the notification text.
                addText(PdfFilingGenerator.relataNotice.notificationText, t, fontSize, fnt);
            }

            if (!PdfFilingGenerator.relataCached) {
                // The declaration is written, and "DICHIARO" drawn, only when a procedure subject
                // is set. Otherwise the cached text is empty and the block is skipped.
                if (AppSettings.notificationTask.procedureSubject != null && AppSettings.notificationTask.procedureSubject.length() > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("che la presente notifica viene eseguita in relazione al procedimento avente ").append(AppSettings.notificationTask.procedureSubject).append("\n");
                    PdfFilingGenerator.relataNotice.declarationText = sb.toString();
                } else
                    PdfFilingGenerator.relataNotice.declarationText = "";
            }
            if (PdfFilingGenerator.relataNotice.declarationText != null && PdfFilingGenerator.relataNotice.declarationText.length() > 0) {
                title = "DICHIARO\n";
                addText(title, t, fontSize, fnt2, Alignment.Center, 2.2F);
                addText(PdfFilingGenerator.relataNotice.declarationText, t, fontSize, fnt);
            }

            if (!PdfFilingGenerator.relataCached) {
                // Only the first three confirmation types are attested here. Hashing is off, and
                // app decides whether hashes are printed, the opposite arrangement from the
                // conformity attestation.
                ConfirmationType[] atattCodeArray = new ConfirmationType[] {
                        ConfirmationType.aConfAutoScanOrig, ConfirmationType.aConfAutoScanCopia, ConfirmationType.aConfAutoCopiaInf
                };
                PdfFilingGenerator.relataNotice.attestationText = buildAttestationText(it, atattCodeArray, false, app);
            }
            if (PdfFilingGenerator.relataNotice.attestationText != null && PdfFilingGenerator.relataNotice.attestationText.length() > 0) {
                title = "ATTESTO";
                addText(title, t, fontSize, fnt2, Alignment.Center, 2.2F);

                addText(PdfFilingGenerator.relataNotice.attestationText, t, fontSize, fnt);
            }

            String s = "";
            if (avv.store != null && avv.store.city != null && avv.store.city.length() > 0) {
                s += avv.store.city + ", ";
            }
            title = "\n\n" + s + XmlUtils.formatDate(XmlUtils.today());
            addText(title, t, fontSize, fnt, Alignment.Left);

            // The signature line uses the same honorific rule as the sender sentence.
            if (!PdfFilingGenerator.relataCached)
                PdfFilingGenerator.relataNotice.signatureLine = intest + avv.firstName + " " + avv.surname;
            addText(PdfFilingGenerator.relataNotice.signatureLine, t, fontSize, fnt, Alignment.Right);

            t.saveTo(new FileOutputStream(pdfPath));
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At the call sites T is inferred as RuntimeException. The cast is erased at run time, so
        // any throwable, checked ones included, leaves unchanged without a throws clause. The
        // declared return value is never produced.
        throw (T) thrown;
    }
}
