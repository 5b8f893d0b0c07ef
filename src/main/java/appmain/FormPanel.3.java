/*
 * Builds the input control for one schema field, places it on a form panel and returns it. The
 * inputs are the field's slash-separated path (inputTag), its local name, its help text, its
 * required flag and its XmlType descriptor. The method first rewrites the label, help, widths,
 * lengths, kind and choice lists through path rules gated by AppSettings flags. It then applies
 * any per-field spec returned by loadFieldSpec, and finally picks a control from the descriptor's
 * kind, or builds a reference combo for keyref fields. The LayoutCursor is shared by all calls and
 * all add* helpers: a rule may move x for one field and the saved x is restored afterwards, and y
 * grows by yStep after each placed control. Instance fields collect key and keyref descriptors and
 * keep handles on particular controls; descriptor.value and descriptor.control are written back as
 * outputs.
 */
package appmain;

import app.widgets.CodedComboBox;
import app.widgets.CodedTextField;
import app.widgets.LatinTextArea;
import app.widgets.LimitedTextField;
import app.widgets.LockableCheckBox;
import app.widgets.NumericField;
import app.widgets.ResizablePanel;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;
import app.widgets.TextFieldBase;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;
import javax.swing.JComponent;
import rst.pdfbox.layout.text.K;

// This part of the class FormPanel turns one schema field into its input control:
// it sets the label, tooltip and layout from the field's path, then creates and wires the control.
public final class FormPanel extends ResizablePanel {

    private int columnX = 0;

    private int gap = 0;

    public boolean requiredFlag = false;

    public boolean confirmed = false;

    public String title = "";
    public String description = "";

    /**
     * Holds the last folder path for the file-list control (kind case 15). While it is null or
     * empty, that case reloads it from the "last-dialog-path" entry of the settings file, so the
     * file is read only until a value has been found once.
     */
    String label = "";

    /**
     * Starting width of every text and combo column. Each call copies it into columnWidth, and
     * path rules or a field spec then narrow or widen that copy without changing this field.
     */
    private int panelWidth = 630;

    private String[] choices = null;

    private boolean initialized = false;

    private boolean enabledByDefault = AppSettings.headerVisible;

    /**
     * Schema node whose fields are being built. It resolves keyref targets through its owner's
     * model, picks the action type for the file-list control, and decides whether the
     * notification-date field is kept. It is read without a null check when an optional key field
     * has key names and when a dataNotificaPrecetto code field is built, so it must be set before
     * those calls.
     */
    SchemaTreeNode selectedNode = null;

    /**
     * In relata mode these values are read as Integers. The fiscal-code warning appears when
     * calculated is true and initialValue is 0, or when initialValue is at most 0 and pendingValue
     * is 0. A negative initialValue also fills the legal-representative text. Any non-null value
     * of another type would fail the casts.
     */
    private boolean calculated = false;
    private Object initialValue = null;
    private Object pendingValue = null;

    /**
     * fieldList gathers the descriptors of keyref fields and keyComponents those of key or unique
     * fields. Each is created on its first match and grows across calls; nothing in this method
     * clears them.
     */
    private Vector fieldList = null;
    private Vector keyComponents = null;

    /**
     * Handles kept on controls found by path: the oggetto combo of the main procedure path, and
     * the debt checkbox of the contributo unificato amount.
     */
    private CodedComboBox oggettoCombo = null;
    private LockableCheckBox checkBox = null;

    /**
     * Set only for a dataNotificaPrecetto code field when licenseChecked holds and the selected
     * node is DatiDebitore, or EstensioneAnagrafica in the IscrizioneRuoloPignoramentoDebitore
     * export.
     */
    private CodedTextField notifyDate = null;

    /**
     * References to controls built for specific introductory-act and movable-goods paths. They are
     * assigned after the control exists, once the method reaches its shared post-processing step,
     * so they stay null until the matching field has been built.
     */
    private NumericField quantitaField = null;
    private CodedComboBox unitCombo = null;
    private CodedComboBox nazioneProvenienzaCombo = null;
    private LimitedTextField appealField = null;
    private NumericField nProvvField = null;
    private NumericField annoProvField = null;
    private CodedTextField dataProvvField = null;
    private CodedTextField dataDecretoField = null;
    /**
     * naturaGiuridicaSet, together with sportelloMode and cleanupDone, lets an empty legal-nature
     * combo default to "SPP". beneficiarioLoaded, together with sportelloMode, enables prefilling
     * the Beneficiario fields from PdfFormHelper.counterparty.
     */
    private boolean naturaGiuridicaSet = false;
    private boolean beneficiarioLoaded = false;

    /**
     * Raised here when the ruolo rule runs with ruoloEnabled true and pdfSigningMode on. This
     * method never lowers it again.
     */
    private boolean volontariaFlag = false;

    /**
     * Starts from testMode. The concordato ruolo rule can only switch it on. When it stays off,
     * and neither fullFormMode nor the alternate schema is active, the ruolo combo and its label
     * are hidden.
     */
    private boolean ruoloEnabled = AppSettings.testMode;

    /**
     * Invoice-mode handles: domainCombo is the hidden version combo, and domainValue is the
     * transmission-format combo. Both are captured only when the build does not come from
     * fromEvoluzioni and the default tab is not the standard one.
     */
    private CodedComboBox domainCombo = null;
    private CodedComboBox domainValue = null;
    /**
     * Invoice text fields kept by path. codiceDestinatarioField must already be built when the PEC
     * destinatario field arrives, because the PEC field is then moved to sit 50 pixels below it.
     */
    private LimitedTextField codiceDestinatarioField = null;
    private LimitedTextField pecDestinatarioField = null;
    private LimitedTextField partitaIvaField = null;
    private LimitedTextField codiceFiscaleCessionarioField = null;
    private LimitedTextField pecAvvocatoField = null;

    /**
     * Returns the control for one field, or null when the field is skipped or its kind has no
     * control. localName, annotationText and required are working copies that the rules below
     * rewrite. The descriptor, in contrast, is changed in place (kind, decimalDigits, codes,
     * labels, value, control), so those changes persist for later uses of the same descriptor.
     * contextName matters only for choosing the "domanda" text area. cursor.xPos[0] and
     * cursor.yPos[0] are the placement point read by every add* helper. The method throws
     * SchemaException when a required field has no value and no control can be built for it.
     */
    private Component buildFieldComponent(JComponent panel, String inputTag, String contextName,
                                          String localName, String annotationText,
                                          boolean required, XmlType descriptor, LayoutCursor cursor) {
        Component component = null;

        // An empty help falls back to the type's default help, so the label suffix and the help
        // rewrites below also apply to type-level text.
        if (annotationText == null || annotationText.length() == 0)
            annotationText = descriptor.defaultHelp;

        // The interactive-mode rules that drop a field or change its kind must run first, because
        // the kind chooses the control further down.
        if (AppSettings.interactiveMode) {
            // Outside busy periods a CCI-number field gets no control. Returning before the cursor
            // is touched means no row is reserved for it. In cassazioneMode its stored value is
            // also cleared.
            if (! AppSettings.busy && isCciNumberPath(inputTag)) {
                if (AppSettings.cassazioneMode) {
                    descriptor.value = null;
                }
                return null;
            }

            // A sub-socio procedure field is always dropped in interactive mode, whether busy or
            // not, with the same value clearing under cassazioneMode.
            if (isProcedureSubSocioPath(inputTag)) {
                if (AppSettings.cassazioneMode) {
                    descriptor.value = null;
                }
                return null;
            }

            // The "escluso" attribute under tipibase is dropped when the schema version name
            // orders before the one named here. compareTo compares the names character by
            // character, not as dates or numbers.
            if (inputTag != null && inputTag.contains("siecic/tipibase/") && inputTag.endsWith("/st:precisazioneCredito/attr:escluso")) {
                if (AppSettings.schemaVersion.compareTo("Schema20210426") < 0) {
                    return null;
                }
            }

            // The kind is mapped to a case number through ButtonKindSwitch.cases, indexed from
            // kind 1. The same table drives the control switch below, so cases 1 to 4 here are
            // exactly the kinds that become numeric fields there.
            switch (ButtonKindSwitch.cases[descriptor.kind - 1]) {
                case 1:
                case 2:
                case 3:
                case 4:

                    // For those numeric kinds, two generic amount help texts (compared in lower
                    // case) are blanked, as is the help of a required TotaleAttivo or TotaleSpese
                    // field. The label then shows just the name, without a parenthesized suffix.
                    if (annotationText != null && annotationText.length() > 0) {
                        if (annotationText.toLowerCase().equals("formato numerico accettato per l'indicazione di tutti gli importi")) {
                            annotationText = "";
                        }

                        if (annotationText.toLowerCase().equals("specifica di un importo")) {
                            annotationText = "";
                        }

                        if (localName != null && required && (localName.equals("TotaleAttivo") || localName.equals("TotaleSpese"))) {
                            annotationText = "";
                        }
                    }

                    break;
                default:

                    // For every other kind, the long standard fiscal-code help is swapped for a
                    // shorter wording. The comparison is made on the lower-cased text, so
                    // differences in case still match.
                    if (annotationText != null && annotationText.length() > 0) {
                        if (annotationText.toLowerCase().equals("codice fiscale, utilizzato per definire ed all'occorrenza identificare univocamente un soggetto coinvolto nel procedimento.")) {
                            annotationText = "utilizzato per definire o identificare univocamente un soggetto coinvolto nel procedimento";
                        }
                    }
                    break;
            }

            // Decimal fields ending in one of these lot or cronologico paths become integer fields
            // with zero decimals. A converted field is no longer decimal when the next check runs.
            if (descriptor.kind == ButtonKind.decimal) {
                if (inputTag != null &&
                        (inputTag.endsWith("/pt:AttoIntroduttivo/CronologicoPignoramento") ||
                        inputTag.endsWith("/evt:avvisoVendita/attr:lotto") ||
                        inputTag.endsWith("/evt:verbaleAggiudicazione/attr:lotto") ||
                        inputTag.endsWith("/evt:depositoPrezzo/attr:lotto") ||
                        inputTag.endsWith("/evt:istanzaRevocaDecadenzaAggiudicatario/attr:lotto") ||
                        inputTag.endsWith("/evt:verbaleAstaDeserta/attr:lotto") ||
                        inputTag.endsWith("/pt:AttoProcedimento/lotto"))) {
                    descriptor.kind = ButtonKind.integer;
                    descriptor.decimalDigits = 0;
                }
            }

            // Decimal fields for professional fees and interest withholdings become expenseAmount.
            // The lot check above has already run, so the two conversions never apply to the same
            // field.
            if (descriptor.kind == ButtonKind.decimal) {

                if (inputTag != null) {
                    if (inputTag.endsWith("/pt:AttoProcedimento/Passivo/UsciteProcedura/CompensiProfessionisti") ||
                          inputTag.endsWith("/pt:AttoProcedimento/Passivo/UsciteProcedura/RitenuteInteressi")) {
                        descriptor.kind = ButtonKind.expenseAmount;
                    }
                }
            }
        }

        // From here on localName is never null, so the equals calls below and in the control
        // switch cannot throw on it.
        if (localName == null) {
            localName = "";
        }

        // previousName is the visible label text. It starts as the raw local name and is replaced
        // by a friendlier wording for known names or paths. The control's own name is held
        // separately in localNameValue.
        String previousName = localName;

        if (localName != null) {
            if (localName.equals("codicefiscale")) {
                previousName = "Codice fiscale";
            }
        }

        // A field of the codicefiscale type never shows its help in the label. The type name is
        // compared in lower case.
        if (descriptor.xmlTypeName != null) {
            if (descriptor.xmlTypeName.toLowerCase().equals("codicefiscale")) {
                annotationText = "";
            }
        }

        // cfBeneficiario and cfEsperto also lose their help. cfParte keeps its help unless the
        // type rule above has already cleared it.
        if (localName != null) {
            if (localName.equals("cfParte")) {
                previousName = "Codice fiscale della parte";
            }

            if (localName.equals("cfBeneficiario")) {
                previousName = "Codice fiscale Beneficiario";
                annotationText = "";
            }

            if (localName.equals("cfEsperto")) {
                previousName = "Codice fiscale esperto";
                annotationText = "";
            }
        }

        // The help is added in parentheses. For example, localName "cfParte" with help "h" gives
        // the label "Codice fiscale della parte (h)", while a cleared help leaves the label bare.
        if (annotationText != null && annotationText.length() > 0) {
            previousName = previousName + " (" + annotationText + ")";
        }

        // localNameValue names the control and can be overridden by a field spec. annotationValue
        // receives only the spec's help and ends up as a tooltip, not in the label.
        String localNameValue = localName;
        String annotationValue = "";

        // defaultValue comes only from a field spec. It is applied at the end, and only when the
        // descriptor still has no value.
        String defaultValue = null;

        // When set, a combo gets a "Cerca" search button next to it.
        boolean searchMode = false;

        // A value of -1 means x has not moved. Every rule that moves the cursor's x first stores
        // the current x here, so that x is put back once the control has been placed.
        int xOrigin = -1;
        // columnWidth sizes text fields and combos. comboWidth is, despite its name, the width
        // passed to addNumericField.
        int columnWidth = panelWidth;
        int comboWidth = 150;

        // Vertical advance added to the cursor after the control is placed. Rules change it to 70,
        // 40, 10 or 0; a value of 0 means a hidden control takes no row.
        int yStep = 50;

        // Length bounds start from the schema. Path and type rules may replace both bounds, while
        // a field spec can replace only the maximum.
        int minLength = descriptor.minLength;
        int maxLength = descriptor.maxLength;

        // Passed to addTextField for code-like values such as country, currency and office codes.
        boolean codeMode = false;

        if (AppSettings.interactiveMode) {
            // The procedure-number field gets its own label and 20 extra pixels above it.
            if (inputTag != null && inputTag.endsWith("/pt:RiferimentoProcedimento/pt:numero")) {
                previousName = "Numero del procedimento";
                cursor.yPos[0] += 20;
            }

            // Shared pattern for fields that follow the previous one: updatePositions runs in "*"
            // mode, the resulting x is saved as xOrigin, and placeAfterLast moves the cursor after
            // the last component with a gap of 20. xOrigin then returns the next field to the
            // saved x.
            if (inputTag != null && inputTag.endsWith("/pt:RiferimentoProcedimento/pt:numero/attr:sub")) {
                comboWidth = 100;
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                placeAfterLast(panel, cursor, 20);
            }

            // The CCI number gets narrow 100-pixel text and numeric widths before it is chained
            // after the previous field.
            if (inputTag != null && inputTag.endsWith("/pt:RiferimentoProcedimento/pt:numero/attr:numeroCCI")) {
                columnWidth = 100;
                comboWidth = 100;
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                placeAfterLast(panel, cursor, 20);
            }

            if (inputTag != null && inputTag.endsWith("/pt:RiferimentoProcedimento/pt:anno")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                placeAfterLast(panel, cursor, 20);
            }

            if (SchemaReader.isIntroductoryPath(inputTag)) {
                if (inputTag.endsWith("/pt:AttoIntroduttivo/codVestanet")) {
                    previousName = "Codice Vestanet";
                }
            }

            // CUI becomes optional whatever the schema says. The required copy is changed here,
            // not the descriptor.
            if (SchemaReader.isIntroductoryPath(inputTag)) {
                if (inputTag.endsWith("/pt:AttoIntroduttivo/CUI")) {
                    required = false;
                    previousName = "CUI (Codice Univoco Identificativo)";
                }
            }

            if (SchemaReader.isIntroductoryPath(inputTag)) {
                if (inputTag.endsWith("/pt:AttoIntroduttivo/nProvv")) {
                    previousName = "Numero provvedimento impugnato";
                }
            }

            // The contested-measure year becomes a year field. In the RicorsoImmigrazione35Dublino
            // export it is also moved to x 230, after its origin has been saved.
            if (SchemaReader.isIntroductoryPath(inputTag)) {
                if (inputTag.endsWith("/pt:AttoIntroduttivo/annoProv")) {
                    descriptor.kind = ButtonKind.year;
                    previousName = "Anno provvedimento impugnato";

                    if (AppSettings.exportDir2.equals("RicorsoImmigrazione35Dublino")) {
                        updatePositions(panel, new String[] {"*"}, cursor);
                        xOrigin = cursor.xPos[0];

                        cursor.xPos[0] = 230;
                    }
                }
            }

            if (SchemaReader.isIntroductoryPath(inputTag)) {
                if (inputTag.endsWith("/pt:AttoIntroduttivo/dataProvv")) {
                    previousName = "Data notifica provvedimento impugnato";
                }
            }

            // The suspension-request field becomes optional and gets its own label.
            if (SchemaReader.isIntroductoryPath(inputTag)) {
                if (inputTag.endsWith("/pt:AttoIntroduttivo/istanzaSospensione")) {
                    required = false;

                    previousName = "Motivazione per l'istanza di sospensione";
                }
            }

            // Name fields of parties and of several crisis-event records become optional, and
            // their label is suffixed to say the field applies only to a natural person.
            if (inputTag != null &&
                    (inputTag.endsWith("at:RiferimentoParte/at:dettagli/at:nome") ||
                    inputTag.endsWith("eventi/crisiimpresa/pt:IstanzaEvento/evtCC:nome") ||
                    inputTag.endsWith("eventi/crisiimpresa/evtCC:ComMessaMoraContraente/evtCC:nome") ||
                    inputTag.endsWith("eventi/crisiimpresa/evtCC:ComScioglimentoContratto/evtCC:nome") ||
                    inputTag.endsWith("eventi/parte/evp:IstanzaRevocaMisureProtettive/evp:nome"))) {
                required = false;

                previousName = previousName + " (da specificare solo se persona fisica)";
            }

            // These contested-file fields sit at fixed x columns, and each saves its origin first.
            // The Data field also raises yStep to 70, leaving 20 extra pixels below it.
            if (inputTag != null && inputTag.endsWith("/pt:AttoIntroduttivo/DatiFascicoloImpugnato/Provvedimento/Anno")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 200;
            }

            if (inputTag != null && inputTag.endsWith("/pt:AttoIntroduttivo/DatiFascicoloImpugnato/Provvedimento/Data")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 280;

                yStep += 20;
            }

            if (inputTag != null && inputTag.endsWith("/pt:AttoIntroduttivo/DatiFascicoloImpugnato/Fascicolo/Anno")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 200;
            }

            // annoFascicolo becomes a year field placed at x 200.
            if (inputTag != null && inputTag.endsWith("/pt:AttoIntroduttivo/DatiImpugnazione/annoFascicolo")) {
                descriptor.kind = ButtonKind.year;

                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 200;
            }

            // Only the display labels at positions 1 to 4 are rewritten; position 0 and all codes
            // stay as they are, so the stored value is unchanged. The list must hold at least five
            // entries for these setElementAt calls.
            if (inputTag != null && inputTag.endsWith("/pt:AttoIntroduttivo/DatiImpugnazione/tipoImpugnazione")) {
                previousName = "Tipo impugnazione";

                if (descriptor.labels != null) {
                    if (descriptor.labels.size() > 0) {
                        descriptor.labels.setElementAt("840-8  -  Decreto ex art. 840-octies cpc", 1);
                        descriptor.labels.setElementAt("840-12 -  Art. 840-duodecies co.2 c.p.c.", 2);
                        descriptor.labels.setElementAt("GEN    -  Impugnazione generica", 3);
                        descriptor.labels.setElementAt("840-15 -  Art. 840 quinquiesdecies co. 2 C.p.c.", 4);
                    }
                }
            }

            // For fields under the minor's paths, ignoto narrows to width 90. infrasedicenne moves
            // to x 110, 23 pixels lower, with width 150.
            if (inputTag != null && isMinorPath(inputTag) && inputTag.endsWith("/attr:ignoto")) {
                columnWidth = 90;
            }

            if (inputTag != null && isMinorPath(inputTag) && inputTag.endsWith("/attr:infrasedicenne")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 110;
                cursor.yPos[0] += 23;

                columnWidth = 150;
            }

            // Cadastral section and the custodian's and curator's name fields become optional.
            if (inputTag != null && inputTag.endsWith("/st:DatiCatastali/st:sezione")) {
                required = false;
            }

            if (inputTag != null && inputTag.endsWith("/Custode/at:nome")) {
                required = false;
            }

            if (inputTag != null && (inputTag.endsWith("/evt:curatore/at:nome") || inputTag.endsWith("/curatore/at:nome"))) {
                required = false;
            }

            // Setting the minimum equal to the maximum asks addTextField for an exact length: 17
            // characters for the F23 model ID and 14 for the stamp ID.
            if (inputTag != null && inputTag.endsWith(":ModelloF23/attr:ID")) {
                minLength = 17;
                maxLength = 17;
            }

            if (inputTag != null && inputTag.endsWith("pt:MarcheLottoMatica/pt:Marca/attr:ID")) {
                minLength = 14;
                maxLength = 14;
            }

            // The enforceable title description is capped at 80 characters, overriding the schema
            // maximum.
            if (inputTag != null && inputTag.endsWith("/st:TitoloEsecutivo/st:descrizione")) {
                maxLength = 80;
            }

            // In this export the service date becomes required.
            if (AppSettings.exportDir2.equals("IscrizioneRuoloPignoramentoTerzoPignorato") && inputTag != null && inputTag.endsWith("/dataNotificaPignoramento")) {
                required = true;
            }

            // Under a concordato signature, the ordinario choices get new labels at positions 1 to
            // 3, and the related attributes get short legal references as labels.
            if (AppSettings.isConcordatoProcedure(AppSettings.activeSignature)) {
                if (inputTag != null && inputTag.endsWith(":AttoIntroduttivo/TipoConcordato/ordinario")) {
                    previousName = "Riferimento";

                    if (descriptor.labels != null) {
                        if (descriptor.labels.size() > 0) {
                            descriptor.labels.setElementAt("lettera a) art. 160 L.F. I comma", 1);
                            descriptor.labels.setElementAt("lettera b) art. 160 L.F. I comma", 2);
                            descriptor.labels.setElementAt("sia lettera a) che lettera b) art. 160 L.F. I comma", 3);
                        }
                    }
                }

                if (inputTag != null && inputTag.endsWith(":AttoIntroduttivo/TipoConcordato/ordinario/attr:DivisioneCrediti")) {
                    previousName = "Suddivisione dei crediti in classi";
                }

                if (inputTag != null && inputTag.endsWith(":AttoIntroduttivo/TipoConcordato/ordinario/attr:Relazione1602c")) {
                    previousName = "Art. 160 L.F. II comma";
                }

                if (inputTag != null && inputTag.endsWith(":AttoIntroduttivo/TipoConcordato/ordinario/attr:TransazioneExArt182Ter")) {
                    previousName = "Transazione ex art. 182 ter L.F.";
                }
            }

            // Creditor amounts and award values are forced to the amount kind with 2 decimals.
            if (inputTag != null &&
                    (inputTag.endsWith("/pt:AttoProcedimento/RapportoImmobiliare/Parti/Creditori/Importo") ||
                    inputTag.endsWith("/pt:AttoProcedimento/RapportoMobiliare/Parti/Creditori/Importo") ||
                    inputTag.endsWith("/pt:AttoProcedimento/RapportoImmobiliare/Attivo/Mobiliare/Lotto/ValoreAggiudicazione") ||
                    inputTag.endsWith("/pt:AttoProcedimento/RapportoMobiliare/Attivo/Mobiliare/Lotto/ValoreAggiudicazione"))) {
                descriptor.kind = ButtonKind.amount;
                descriptor.decimalDigits = 2;
            }

            // For the concordato ruolo field the choice list is replaced by exactly two entries,
            // with no blank entry. ruoloEnabled switches on for three specific paths, or when
            // autoIndent is set or the lawyer is civil or unitary. Nothing here sets it back to
            // false. codes and labels must already exist, since they are cleared without a null
            // check.
            if (inputTag != null && AppSettings.isConcordatoProcedure(AppSettings.activeSignature) && isRuoloPath(localName, inputTag)) {

                if (inputTag.endsWith("/pt:AttoProcedimentoConc/pt:procedimento/attr:ruolo") ||
                        inputTag.endsWith("/pt:AttoIntroduttivoPU/pt:destinazione/attr:ruolo") ||
                        inputTag.endsWith("/pt:AttoIntroduttivoPU/pt:procedimento/attr:ruolo")) {
                    ruoloEnabled = true;
                }

                if (AppSettings.autoIndent || AppSettings.isCivilOrUnitary(AppSettings.lawyerName)) {
                    ruoloEnabled = true;
                }

                if (ruoloEnabled && AppSettings.pdfSigningMode) {
                    volontariaFlag = true;
                }

                descriptor.codes.clear();
                descriptor.labels.clear();

                descriptor.codes.add("VolontariaGiurisdizione");
                descriptor.labels.add("Volontaria Giurisdizione");
                descriptor.codes.add("ProcedimentoUnitario");
                descriptor.labels.add("Procedimento Unitario");
            }

            // A visible ruolo field in signed mode, without confirmDelete, moves to x 380 on the
            // current row.
            if (! AppSettings.confirmDelete && AppSettings.signedMode && ruoloEnabled && isRuoloPath(localName, inputTag)) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 380;
            }

            // A required, empty ruolo whose list holds exactly two codes takes the second one. For
            // example, after the concordato rule above the list is VolontariaGiurisdizione and
            // ProcedimentoUnitario, so ProcedimentoUnitario is selected.
            if ((AppSettings.confirmDelete || AppSettings.isAlternateSchema) && AppSettings.cleanupDone && required && isRuoloPath(localName, inputTag)) {
                if ((descriptor.value == null || ((String) descriptor.value).length() <= 0) && descriptor.codes != null) {
                    if (descriptor.codes.size() == 2) {
                        descriptor.value = descriptor.codes.get(1);
                    }
                }
            }

            // Once loaded, the ruolo value is cleared and the global lawyerCode is set from the
            // export name. The ruolo combo further down fills an empty value from lawyerCode, so
            // the export ends up choosing the ruolo. The change to the global also holds for every
            // later reader.
            if (AppSettings.isLoaded) {

                if (isRuoloPath(localName, inputTag)) {
                    descriptor.value = null;

                    if (AppSettings.exportDir2.equals("RichiestaParte")) {
                        AppSettings.lawyerCode = "Notifiche";
                    }

                    if (AppSettings.exportDir2.equals("RichiestaPignoramento")) {
                        AppSettings.lawyerCode = "EsecuzioniCivili";
                    }

                    if (AppSettings.exportDir2.equals("PagamentoRichiesta")) {
                        AppSettings.lawyerCode = "Pagamenti";
                    }

                    // RichiestaRicercaBeni also sets partyName. That value later becomes the rito
                    // value and switches off the oggetto prefix filter.
                    if (AppSettings.exportDir2.equals("RichiestaRicercaBeni")) {
                        AppSettings.lawyerCode = "EsecuzioniCivili";

                        AppSettings.partyName = "RichiestaRicercaBeni";
                    }

                    if (AppSettings.exportDir2.equals("RichiestaRestituzioneSomme")) {
                        AppSettings.lawyerCode = "Pagamenti";
                    }

                    if (AppSettings.exportDir2.equals("RichiestaIntegrazionePagamenti")) {
                        AppSettings.lawyerCode = "Pagamenti";
                    }
                }

                // After loading, the inventory reference and date of movable goods become
                // required.
                if (inputTag != null &&
                        (inputTag.endsWith("/st:BeneMobile/st:riferimentoInventario") || inputTag.endsWith("/st:BeneMobile/st:dataInventario"))) {
                    required = true;
                }
            }

            // In PM mode the ruolo value is cleared and lawyerCode is fixed, so the ruolo combo
            // refills it from that code.
            if (AppSettings.isPmMode && isRuoloPath(localName, inputTag)) {
                descriptor.value = null;

                AppSettings.lawyerCode = "AffariCiviliMinorenni";
            }

            // confirmDelete lays out the measure's file and data fields as a grid. Each field
            // moved to a fixed x or chained after the previous one saves its origin first, so the
            // next field starts from the saved x.
            if (AppSettings.confirmDelete) {
                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiFascicolo/pt:Ruolo")) {
                    previousName = "Ruolo";

                    columnWidth = 210;
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiFascicolo/pt:Rito")) {
                    previousName = "Rito";
                    columnWidth = 350;

                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    cursor.xPos[0] = 280;
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiFascicolo/pt:Numero"))
                    columnWidth = 150;

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiFascicolo/pt:Sub"))
                {
                    columnWidth = 100;

                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    placeAfterLast(panel, cursor, 20);
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiFascicolo/pt:SubSocio"))
                {
                    columnWidth = 100;

                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    placeAfterLast(panel, cursor, 20);
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiFascicolo/pt:NumeroCCI"))
                {
                    columnWidth = 100;

                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    placeAfterLast(panel, cursor, 20);
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiFascicolo/pt:Anno"))
                {
                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    placeAfterLast(panel, cursor, 20);
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:Numero"))
                    columnWidth = 150;

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:Bis"))
                {
                    columnWidth = 100;

                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    cursor.xPos[0] = 180;
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:Anno"))
                {
                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    cursor.xPos[0] = 300;
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:Tipo"))
                    columnWidth = 280;

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:Natura"))
                {
                    columnWidth = 250;

                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    cursor.xPos[0] = 380;
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:DataNotifica"))
                {
                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    cursor.xPos[0] = 160;
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:DataEmissione"))
                {
                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    cursor.xPos[0] = 310;
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:DataComunicato"))
                {
                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    cursor.xPos[0] = 460;
                }

                // Birth place and birth nation of both parties take width 510 at x 120. The
                // notification type takes width 300 at x 180.
                if (inputTag != null)
                {
                    if (inputTag.endsWith("/at:Parte/at:luogoNascita") ||
                            inputTag.endsWith("/at:Parte/at:nazioneNascita") ||
                            inputTag.endsWith("/at:Controparte/at:luogoNascita") ||
                            inputTag.endsWith("/at:Controparte/at:nazioneNascita"))
                    {
                        columnWidth = 510;

                        updatePositions(panel, new String[] {"*"}, cursor);
                        xOrigin = cursor.xPos[0];

                        cursor.xPos[0] = 120;
                    }

                    if (inputTag.endsWith("/at:Parte/at:Notifica/attr:tipo"))
                    {
                        columnWidth = 300;

                        updatePositions(panel, new String[] {"*"}, cursor);
                        xOrigin = cursor.xPos[0];

                        cursor.xPos[0] = 180;
                    }

                    if (inputTag.endsWith("/at:Controparte/at:Notifica/attr:tipo"))
                    {
                        columnWidth = 300;

                        updatePositions(panel, new String[] {"*"}, cursor);
                        xOrigin = cursor.xPos[0];

                        cursor.xPos[0] = 180;
                    }

                    // Public prosecutor and appeal-subject combos get a search button.
                    if (inputTag.endsWith("/at:Parte/at:pubblicoMinistero"))
                        searchMode = true;

                    if (inputTag.endsWith("/at:Controparte/at:pubblicoMinistero"))
                        searchMode = true;

                    if (inputTag.endsWith("/bt:MateriaRicorso/bt:materia")) {
                        searchMode = true;
                    }
                }
            }

            // Once loaded, the authorization year becomes a year field.
            if (AppSettings.isLoaded && inputTag != null && inputTag.endsWith("/pt:AttoIntroduttivo/AnnoAutorizzazione")) {
                descriptor.kind = ButtonKind.year;

            }
        }

        // Invoice-mode rules. These run whether or not interactive mode is on.
        if (AppSettings.invoiceMode) {
            if (inputTag != null &&
                    inputTag.endsWith("/FatturaElettronicaHeader/DatiTrasmissione/IdTrasmittente/IdCodice")) {
                previousName = "Codice Fiscale";

                // The transmitter's fiscal-code label gains a hint about sending on one's own
                // behalf only outside fromEvoluzioni builds and away from the standard tab.
                if (! SlpctLauncher.fromEvoluzioni && AppSettings.defaultTab != TabModes.standard) {

                    previousName = "Codice Fiscale (vedi \"Utilità - Configurazione studi\" per invio in proprio)";
                }

                codeMode = true;
            } else if (inputTag != null && inputTag.endsWith("IdFiscaleType/IdCodice")) {
                previousName = "Partita IVA";
            } else if (inputTag != null && inputTag.endsWith("/CessionarioCommittente/DatiAnagrafici/IdFiscaleIVA/IdCodice")) {
                previousName = "Partita IVA";
            }

            // This suffix has no leading slash, so it matches the same field as the first branch
            // above, and also any path ending the same way. The field is moved to x 130.
            if (inputTag != null && inputTag.endsWith("FatturaElettronicaHeader/DatiTrasmissione/IdTrasmittente/IdCodice")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 130;
            }

            if (inputTag != null && inputTag.endsWith("DatiTrasmissioneType/PECDestinatario")) {
                previousName = "PEC Destinatario - per l'invio diretto a SdI";
            }

            // Supplier and customer fiscal codes sit on the current row at x 480.
            if (inputTag != null && inputTag.endsWith("DatiAnagraficiCedenteType/CodiceFiscale")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 480;
            }

            if (inputTag != null && inputTag.endsWith("DatiAnagraficiCessionarioType/CodiceFiscale")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 480;
            }

            if (inputTag != null && inputTag.endsWith("AnagraficaType/Titolo")) {
                columnWidth = 170;
            }

            if (inputTag != null && inputTag.endsWith("IndirizzoType/Indirizzo")) {
                columnWidth = 450;
            }

            // The street number allows 1 to 8 characters in a 100-pixel field at x 490.
            if (inputTag != null && inputTag.endsWith("IndirizzoType/NumeroCivico")) {
                columnWidth = 100;
                minLength = 1;
                maxLength = 8;

                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 490;
            }

            if (inputTag != null && inputTag.endsWith("IndirizzoType/Comune")) {
                columnWidth = 580;
            }

            if (inputTag != null && inputTag.endsWith("DettaglioLineeType/TipoCessionePrestazione")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 250;

                columnWidth = 200;
                comboWidth = 200;
            }

            if (inputTag != null && inputTag.endsWith("DatiRitenutaType/CausalePagamento")) {
                previousName = previousName + " (A = prestazioni di lavoro autonomo - professionisti - v. MOD. 770S)";
            }

            if (inputTag != null && inputTag.endsWith(":IscrizioneREAType/Ufficio")) {
                minLength = 2;
                maxLength = 2;
                codeMode = true;
            }

            // Type-named rules take precedence over the schema bounds. Country codes are exactly 2
            // characters with a fixed label, recipient codes 6 to 7 characters, currency codes 3
            // characters, and the StringNType types from 1 to N characters.
            if (descriptor.xmlTypeName != null) {
                if (descriptor.xmlTypeName.equals("NazioneType")) {
                    minLength = 2;
                    maxLength = 2;
                    codeMode = true;

                    previousName = "PAESE (Sigla)";
                }

                // The recipient-code label gains a hint about the filler value to use when the
                // field does not apply.
                if (descriptor.xmlTypeName.equals("CodiceDestinatarioType")) {
                    minLength = 6;
                    maxLength = 7;
                    codeMode = true;

                    previousName = previousName + " (in assenza impostare 0000000, se a non residenti XXXXXXX)";
                }

                if (descriptor.xmlTypeName.equals("DivisaType")) {
                    minLength = 3;
                    maxLength = 3;
                    codeMode = true;
                }

                if (descriptor.xmlTypeName.equals("String10Type")) {
                    minLength = 1;
                    maxLength = 10;
                }

                if (descriptor.xmlTypeName.equals("String15Type")) {
                    minLength = 1;
                    maxLength = 15;
                }

                if (descriptor.xmlTypeName.equals("String20Type")) {
                    minLength = 1;
                    maxLength = 20;
                }
            }
        }

        // Relata-mode rules.
        if (AppSettings.relataMode) {

            // The VAT number moves to x 400.
            if (inputTag != null && inputTag.endsWith("/partitaIVA")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 400;
            }

            if (inputTag != null && inputTag.endsWith("/tParte/PersonaFisica/codiceFiscale")) {
                if (calculated && initialValue != null)
                {
                    // Example: initialValue 0 shows the warning. initialValue -1 with pendingValue
                    // 0 also shows it, while initialValue -1 with pendingValue null does not. When
                    // shown, the cursor first drops 20 pixels and a red label is added above the
                    // fiscal-code field.
                    if (((Integer) initialValue).intValue() == 0 || (((Integer) initialValue).intValue() <= 0 && pendingValue != null && ((Integer) pendingValue).intValue() == 0)) {
                        cursor.yPos[0] += 20;

                        TaggedLabel lbNotificaInProprioR1;
                        lbNotificaInProprioR1 = addLabel(panel, "lbNotificaInProprioR1",
                          "Immettere il codice fiscale del mittente per effettuare una notifica in proprio", cursor, 23);
                        lbNotificaInProprioR1.setForeground(Color.RED);
                    }
                }
            }
        }

        // per-field overrides of name, label, help, position, width, length and default value

        String[] elementSpecificName = new String[1];
        // One-element arrays act as output parameters that loadFieldSpec fills for this path.
        String[] elementSpecificLabel = new String[1];
        String[] elementSpecificHelp = new String[1];
        String[] positionMode = new String[1];
        int[] x = new int[1];
        int[] width = new int[1];
        int[] height = new int[1];
        int[] length = new int[1];
        String[] resultMode = new String[1];
        String[] valueOverride = new String[1];

        // A negative result means no spec exists for this path, and then no override below
        // applies. Each override applies only when its value is non-empty or positive.
        if (loadFieldSpec(inputTag, elementSpecificName, elementSpecificLabel, elementSpecificHelp, positionMode, x, width, height, length, resultMode, valueOverride) >= 0) {
            if (elementSpecificName[0] != null && elementSpecificName[0].length() > 0) {
                localNameValue = elementSpecificName[0];
            }

            if (elementSpecificLabel[0] != null && elementSpecificLabel[0].length() > 0) {
                previousName = elementSpecificLabel[0];
            }

            if (elementSpecificHelp[0] != null && elementSpecificHelp[0].length() > 0) {
                annotationValue = elementSpecificHelp[0];
            }

            // The spec's position mode goes to updatePositions exactly as returned, including when
            // it is null or empty.
            updatePositions(panel, positionMode, cursor);

            if (AppSettings.interactiveMode) {
                // With "*" mode on a street-number field, the last component already on the panel
                // is widened to 530. That is the component added before this field, which has not
                // been added yet.
                if (inputTag != null && inputTag.endsWith("/at:Indirizzo/at:civico")) {
                    if (positionMode[0] != null && positionMode[0].length() > 0 && positionMode[0].equals("*")) {
                        int componentIndex;

                        componentIndex = panel.getComponentCount() - 1;

                        if (componentIndex >= 0 && componentIndex < panel.getComponentCount()) {
                            Component subItem;
                            subItem = panel.getComponent(componentIndex);

                            if (subItem != null) {
                                Rectangle rect;
                                rect = subItem.getBounds();

                                rect.width = 530;

                                subItem.setBounds(rect);
                            }
                        }
                    }
                }

                // Outside busy periods the concordato procedure year is placed at x 300, replacing
                // any x from the spec.
                if (! AppSettings.busy && inputTag != null && inputTag.endsWith("/pt:RiferimentoProcedimentoConc/pt:anno")) {
                    x[0] = 300;
                }
            }

            // A positive spec x saves the current x and moves there. If a path rule has already
            // moved x, xOrigin now holds that moved x, and the final restore returns to it.
            if (x[0] > 0) {
                xOrigin = cursor.xPos[0];
                cursor.xPos[0] = x[0];
            }

            // A spec width sets text, combo and numeric widths alike. For example, width 200 makes
            // both columnWidth and comboWidth 200.
            if (width[0] > 0) {
                columnWidth = width[0];
                comboWidth = width[0];
            }

            if (length[0] > 0) {
                maxLength = length[0];
            }

            // The spec result mode "cerca" turns on the search button.
            if (resultMode[0] != null && resultMode[0].length() > 0) {
                if (resultMode[0].equals("cerca")) {
                    searchMode = true;
                }
            }

            if (valueOverride[0] != null && valueOverride[0].length() > 0) {
                defaultValue = valueOverride[0];
            }
        }

        // The movable-goods quantity is shifted relative to the cursor rather than to a fixed
        // column: 100 pixels right and 40 pixels up. The x in effect before the shift is saved.
        if (AppSettings.interactiveMode) {
            if (inputTag != null && inputTag.endsWith("/st:BeneMobile/st:quantita")) {
                xOrigin = cursor.xPos[0];
                cursor.xPos[0] += 100;
                cursor.yPos[0] -= 40;
            }
        }

        // ewItems receives the named references that collectConstraints finds, alongside the
        // constraint types it returns for this field.
        Vector ewItems = new Vector();

        IdentityConstraintType[] icMatches;
        icMatches = SchemaReader.collectConstraints(descriptor, selectedNode, ewItems);

        // Key and unique fields are recorded in keyComponents. A field that is both a key and a
        // keyref is also recorded in fieldList by the next block.
        if (SchemaReader.hasKind(icMatches, IdentityConstraintType.icKey) || SchemaReader.hasKind(icMatches, IdentityConstraintType.icUnique)) {

            if (keyComponents == null) {
                keyComponents = new Vector();
            }

            keyComponents.add(descriptor);

            // an optional key becomes required when a keyref points at it
            if (!required) {
                if (descriptor.keyNames != null && descriptor.keyNames.size() > 0) {
                    String keyTarget = null;

                    Vector keyRefEntries;
                    keyRefEntries = SchemaReader.modelOf((SchemaTreeNode) selectedNode.owner).entries;

                    IdentityConstraint referencedConstraint;
                    IdentityConstraint currentConstraint;

                    // Each key name is looked up among the owner model's constraints, and names
                    // without a key or unique constraint are skipped. The break at the end of the
                    // loop body stops after the first name that qualifies, whether or not a keyref
                    // to it was found. Example: for keyNames [k1, k2] where k1 is missing and k2
                    // is a key, only k2 is tested; any keyref whose referencedConstraint is that
                    // same object makes the field required.
                    for (int k = 0; k < descriptor.keyNames.size(); k++) {
                        keyTarget = (String) descriptor.keyNames.elementAt(k);

                        referencedConstraint = SchemaReader.findConstraint(keyRefEntries, keyTarget);

                        if (referencedConstraint == null) {
                            continue;
                        }

                        if (referencedConstraint.constraintType != IdentityConstraintType.icKey && referencedConstraint.constraintType != IdentityConstraintType.icUnique) {
                            continue;
                        }

                        for (int n = 0; n < keyRefEntries.size(); n++) {
                            currentConstraint = (IdentityConstraint) keyRefEntries.elementAt(n);

                            if (currentConstraint.constraintType == IdentityConstraintType.icKeyRef) {
                                if (currentConstraint.referencedConstraint == referencedConstraint) {
                                    required = true;
                                    break;
                                }
                            }
                        }

                        break;
                    }
                }
            }
        }

        // A keyref field becomes a combo listing the referenced items. Its names and namespace
        // URIs come from ewItems, in the same order.
        if (SchemaReader.hasKind(icMatches, IdentityConstraintType.icKeyRef)) {

            if (fieldList == null) {
                fieldList = new Vector();
            }
            fieldList.add(descriptor);

            Vector names;
            names = new Vector();

            Vector uris;
            uris = new Vector();

            // An optional reference starts both lists with an empty entry, so "no reference" can
            // be chosen. A required one has no blank entry.
            if (! required) {
                names.add("");
                uris.add("");
            }

            NamedReference reference;

            // Without a spec name override, the label is emptied, so the owners of the referenced
            // records supply it below.
            if (localNameValue != null && localNameValue.equals(localName)) {
                previousName = "";
            }

            String sourceFieldName = "";

            // recordNames is parallel to ewItems. A null entry marks a reference without an owner
            // name, or one whose owner name already appeared earlier.
            String[] recordNames = new String[ewItems.size()];

            for (int j = 0; j < ewItems.size(); j++) {
                reference = (NamedReference) ewItems.elementAt(j);

                names.add(reference.localName);
                uris.add(reference.namespaceUri);

                recordNames[j] = null;

                // each record name is listed once
                if (reference.info != null) {
                    if (reference.info.owner != null) {
                        String newRecordName;

                        newRecordName = ((SchemaTreeNode) reference.info.owner).localName;

                        if (newRecordName != null && newRecordName.length() > 0) {
                            int m = -1;

                            for (int n = 0; n < j; n++) {
                                if (recordNames[n] != null) {
                                    if (recordNames[n].equals(newRecordName)) {
                                        m = n;
                                        break;
                                    }
                                }
                            }

                            if (m < 0) {
                                recordNames[j] = newRecordName;
                            }
                        }
                    }
                }
            }

            // Example: owners A, B, A give recordNames [A, B, null] and sourceFieldName "A / B".
            for (int j = 0; j < recordNames.length; j++) {
                if (recordNames[j] != null) {
                    if (sourceFieldName != null && sourceFieldName.length() > 0)
                        sourceFieldName = sourceFieldName + " / ";

                    sourceFieldName = sourceFieldName + recordNames[j];
                }
            }

            // A licensed build in the EspropriazioniImmobiliari lawyer code labels the refBene
            // reference "Bene Immobile".
            if (AppSettings.licenseChecked && inputTag != null && inputTag.endsWith("/at:RiferimentoSoggetto/benePignorato/attr:refBene")) {
                if (AppSettings.lawyerCode != null) {
                    if (AppSettings.lawyerCode.equals("EspropriazioniImmobiliari")) {
                        sourceFieldName = "Bene Immobile";
                    }
                }
            }

            // A non-empty label wins. Otherwise the joined record names become the control name,
            // with the first letter capitalized, and the label in parentheses. For example, "a /
            // b" gives the name "A / b" and the label "(A / b)" if capitalizeFirst raises only the
            // first character.
            if (previousName != null && previousName.length() > 0)
            {
                sourceFieldName = previousName;
            } else {
                if (sourceFieldName != null && sourceFieldName.length() > 0) {
                    localNameValue = AppSettings.capitalizeFirst(sourceFieldName);

                    sourceFieldName = "(" + localNameValue + ")";
                }
            }

            // When the descriptor has a node, the node's local name becomes the control name and
            // also prefixes the label, such as "Bene (A / B)".
            if (descriptor.node != null) {
                localNameValue = ((SchemaTreeNode) descriptor.node).localName;
                sourceFieldName = localNameValue + " " + sourceFieldName;
            }

            // The names list goes in the codes position and the URI list in the labels position of
            // buildComboBox. ButtonListener2 is attached to the combo.
            component = buildComboBox(panel, localNameValue, sourceFieldName, cursor, columnWidth, names, uris, -1, required);
            ((CodedComboBox) component).addActionListener(new ButtonListener2(this));

            if (AppSettings.interactiveMode) {

                if (inputTag != null) {
                    if (inputTag.contains("siecic/concorsuali/curatore/")) {
                        boolean singleRecord = false;

                        if (inputTag.endsWith("/pt:AttoProcedimento/Beni/DirittiBeni/attr:refBene")) {
                            singleRecord = true;
                        }

                        if (inputTag.endsWith("/st:RiferimentoInsinuazione/Beni/DirittiBeni/attr:refBene")) {
                            singleRecord = true;
                        }

                        // a single choice is selected and hidden
                        if (singleRecord) {
                            // names has size 1 only for a required reference with a single target,
                            // or an optional one with no target, where the single entry is the
                            // blank. That entry becomes the value. The combo is selected at index
                            // 0 and hidden along with its label, and yStep 0 frees its row.
                            if (names.size() == 1) {
                                descriptor.value = names.get(0);
                                CodedComboBox cb;
                                cb = (CodedComboBox) component;

                                cb.setSelectedIndex(0);
                                cb.setVisible(false);

                                if (cb.linked != null) {
                                    ((TaggedLabel) cb.linked).setVisible(false);
                                }

                                yStep = 0;
                            }
                        }
                    }
                }
            }
        } else {

            // For movable-goods typology, when recentItems is not empty, the choices are rebuilt
            // from it: list 0 gives the codes and list 1 the labels at the same index, so list 1
            // must be at least as long as list 0. Optional fields get a leading blank entry.
            // Example: code "ab" with label "Auto" becomes code "AB" with label "AB - Auto".
            if (AppSettings.interactiveMode) {
                if (inputTag != null && inputTag.contains("siecic/tipibase/")) {

                    if (inputTag.endsWith("/st:BeneMobile/st:tipologia")) {
                        if (AppSettings.recentItems.size() > 0) {
                            if (descriptor.codes == null) {
                                descriptor.codes = new Vector();
                            }

                            if (descriptor.labels == null) {
                                descriptor.labels = new Vector();
                            }

                            descriptor.codes.clear();
                            descriptor.labels.clear();

                            if (!required) {
                                descriptor.codes.add("");
                                descriptor.labels.add("");
                            }

                            String newCode;
                            String newLabel;

                            for (int n = 0; n < ((ArrayList) AppSettings.recentItems.get(0)).size(); n++) {
                                newCode = ((String) ((ArrayList) AppSettings.recentItems.get(0)).get(n)).toUpperCase();
                                newLabel = (String) ((ArrayList) AppSettings.recentItems.get(1)).get(n);

                                descriptor.codes.add(newCode);

                                newLabel = newCode + " - " + newLabel;

                                descriptor.labels.add(newLabel);
                            }

                            // Under a concorsuali log folder the rebuilt typology list also gets a
                            // search button.
                            if (AppSettings.logDir != null) {
                                if (AppSettings.logDir.toLowerCase().contains("siecic/concorsuali")) {
                                    searchMode = true;
                                }
                            }
                        }
                    }
                }
            }

            // Control switch, using the same case table as above. Kinds that have no case, and
            // cases 15 and 16 when their version check fails, leave component null and fall
            // through to the required-value check at the end.
            switch (ButtonKindSwitch.cases[descriptor.kind - 1]) {
                case 1:

                    // The four decree types label their amount "Importo richiesto" and use the
                    // same text as the control name.
                    if (AppSettings.interactiveMode) {
                        if (inputTag != null) {
                            if (inputTag.endsWith("/TipoDecreto/somma") || inputTag.endsWith("/TipoDecreto/somma-beni") || inputTag.endsWith("/TipoDecreto/oneri-condominiali") || inputTag.endsWith("/TipoDecreto/consegna-beni")) {
                                previousName = "Importo richiesto";
                                localNameValue = previousName;
                            }
                        }
                    }

                    // Uses the schema's decimal digits as given, which may be 0, unlike the cases
                    // below.
                    component = addNumericField(panel, localNameValue, previousName, "", cursor, comboWidth, required, descriptor.decimalDigits, descriptor.minDecimals, descriptor.maxDecimals, null);

                    if (AppSettings.interactiveMode) {
                        // An empty causa value, or any causa value in cassazioneMode since it is
                        // cleared first, is filled from districtName. The four decree amounts get
                        // the same prefill, but without the cassazione clearing.
                        if (isValoreCausaPath(localName, inputTag)) {
                            if (AppSettings.cassazioneMode) {
                                descriptor.value = null;
                            }

                            if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {

                                if (AppSettings.districtName != null && AppSettings.districtName.length() > 0) {
                                    descriptor.value = AppSettings.districtName;
                                }
                            }
                        }

                        if (inputTag != null) {
                            if (inputTag.endsWith("/TipoDecreto/somma") || inputTag.endsWith("/TipoDecreto/somma-beni") || inputTag.endsWith("/TipoDecreto/oneri-condominiali") || inputTag.endsWith("/TipoDecreto/consegna-beni")) {
                                if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                    if (AppSettings.districtName != null && AppSettings.districtName.length() > 0) {
                                        descriptor.value = AppSettings.districtName;
                                    }
                                }
                            }
                        }
                    }

                    break;

                case 2:
                case 3:
                case 4: {
                    // Missing or zero decimal digits default to 2. The real-right share uses 7;
                    // for example, decimalDigits 0 on ".../dirittiReali/attr:quota" gives 7,
                    // because the suffix is compared in lower case.
                    int dd;

                    dd = descriptor.decimalDigits;

                    if (dd <= 0) {
                        dd = 2;
                    }

                    if (AppSettings.interactiveMode) {
                        if (inputTag != null) {
                            if (inputTag.toLowerCase().endsWith("dirittireali/attr:quota")) {
                                dd = 7;
                            }
                        }
                    }

                    component = addNumericField(panel, localNameValue, previousName, "", cursor, comboWidth,
                      required, dd, descriptor.minDecimals, descriptor.maxDecimals, descriptor.allowedValues);

                    // The invoice types Amount8DecimalType and QuantitaType are reset after
                    // creation to 8 decimal digits with at least 2 shown.
                    if (AppSettings.invoiceMode) {

                        if (descriptor.xmlTypeName != null) {
                            if (descriptor.xmlTypeName.equals("Amount8DecimalType")) {
                                ((NumericField) component).setDecimalDigits(8);
                                ((NumericField) component).setMinDecimals(2);
                            }

                            if (descriptor.xmlTypeName.equals("QuantitaType")) {
                                ((NumericField) component).setDecimalDigits(8);
                                ((NumericField) component).setMinDecimals(2);
                            }
                        }
                    }

                    if (AppSettings.interactiveMode) {
                        if (inputTag != null)
                        {
                            // The share field gets a 23-pixel "Calcola" button placed right after
                            // it, handled by ButtonListener6. Its name joins "spFrazioneQuota" and
                            // the local name.
                            if (inputTag.toLowerCase().endsWith("dirittireali/attr:quota")) {
                                panel.add(
                                  AppSettings.createIconButton(component, "spFrazioneQuota" + localName, component.getX() + component.getWidth(),
                                    component.getY(), 23, "Calcola", "calculator_edit.png", new ButtonListener6(this)));
                            }

                            if (inputTag.endsWith("/st:BeneMobile/st:quantita")) {
                                quantitaField = (NumericField) component;
                            }
                        }
                    }
                }
                break;
                case 5: {
                    // addLabel2 returns a LockableCheckBox, as the cast below shows. yStep drops
                    // to 40, so checkboxes take less height than text rows.
                    component = addLabel2(panel, localNameValue, previousName, cursor, columnWidth);
                    yStep -= 10;

                    // A fixed checked text sets the value through Boolean.valueOf, which is true
                    // only for "true" in any case, and hides the checkbox. The row is still
                    // reserved.
                    if (descriptor.checkedText != null) {
                        descriptor.value = Boolean.valueOf(descriptor.checkedText);
                        component.setVisible(false);
                    }

                    if (AppSettings.interactiveMode) {
                        if (inputTag != null && inputTag.endsWith("pt:ContributoUnificato/pt:Importo/attr:debito")) {
                            checkBox = (LockableCheckBox) component;
                        }
                    }
                }
                break;
                case 6: {
                    // Code field with the descriptor's code key and label. It is captured as
                    // notifyDate only under the node conditions described at that field.
                    component = addCodeField(panel, descriptor.codeKey, descriptor.codeLabel, localNameValue, previousName, cursor, required);

                    if (AppSettings.licenseChecked && inputTag != null && inputTag.endsWith("/at:RiferimentoSoggetto/dataNotificaPrecetto")) {
                        if ((selectedNode.localName != null && selectedNode.localName.equals("DatiDebitore")) ||
                                (selectedNode.localName != null && selectedNode.localName.equals("EstensioneAnagrafica") && AppSettings.exportDir2.equals("IscrizioneRuoloPignoramentoDebitore"))) {
                            notifyDate = (CodedTextField) component;
                        }
                    }
                }
                break;
                case 7:
                    component = addLongCodeField(panel, descriptor.codeKey, descriptor.codeLabel,
                      localNameValue, previousName, cursor, required);
                    break;
                case 8:
                    component = addShortCodeField(panel, localNameValue, previousName, cursor, required);
                    break;
                case 9:
                    // Integer fields use 0 decimal digits. The procedure number, sub number and
                    // CCI number are then prefilled from fileSuffix, fileFolder and
                    // procedureCciNumber. In cassazioneMode the value is cleared first, so the
                    // global value always replaces it.
                    component = addNumericField(panel, localNameValue, previousName, "", cursor, comboWidth,
                      required, 0, descriptor.minDecimals, descriptor.maxDecimals, descriptor.allowedValues);

                    if (AppSettings.interactiveMode) {
                        if (isProcedureNumberPath(inputTag)) {
                            if (AppSettings.cassazioneMode) {
                                descriptor.value = null;
                            }

                            if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                if (AppSettings.fileSuffix != null && AppSettings.fileSuffix.length() > 0) {
                                    descriptor.value = AppSettings.fileSuffix;
                                }
                            }
                        }

                        if (isProcedureSubPath(inputTag)) {
                            if (AppSettings.cassazioneMode) {
                                descriptor.value = null;
                            }

                            if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                if (AppSettings.fileFolder != null && AppSettings.fileFolder.length() > 0) {
                                    descriptor.value = AppSettings.fileFolder;
                                }
                            }
                        }

                        if (isCciNumberPath(inputTag)) {
                            if (AppSettings.cassazioneMode) {
                                descriptor.value = null;
                            }

                            if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                if (AppSettings.procedureCciNumber != null && AppSettings.procedureCciNumber.length() > 0) {
                                    descriptor.value = AppSettings.procedureCciNumber;
                                }
                            }
                        }
                    }

                    break;
                case 10:
                case 11:
                case 12: {

                    // Office combos, except under the older schema named here, always get a search
                    // button. Office targets that are not on the office path lose 30 pixels of
                    // width.
                    if (isUfficioTarget(localName, inputTag) && ! AppSettings.schemaVersion.equals("Schema20090710")) {

                        searchMode = true;

                        if (! isUfficioPath(localName, inputTag)) {
                            columnWidth = columnWidth - 30;
                        }

                        if (descriptor.codes == null) {
                            descriptor.codes = new Vector();
                        }

                        if (descriptor.labels == null) {
                            descriptor.labels = new Vector();
                        }

                        // The list is rebuilt from scratch with a blank first entry.
                        descriptor.codes.clear();
                        descriptor.labels.clear();

                        descriptor.codes.add("");
                        descriptor.labels.add("");

                        // Source of the office list: filterDocuments when the Atto.enc file is
                        // absent and the field is on the office path; annotationEntries under
                        // confirmDelete for other office targets; selectedItems otherwise. Each
                        // entry's a becomes the code and b the label.
                        if (! AppSettings.fileExists(AppSettings.baseDir2 + "Atto.enc") && isUfficioPath(localName, inputTag)) {
                            ArrayList res;
                            res = AppSettings.filterDocuments();
                            K entry;

                            for (int n = 0; n < res.size(); n++) {
                                entry = (K) res.get(n);

                                descriptor.codes.add(entry.a);
                                descriptor.labels.add(entry.b);
                            }
                        } else if (AppSettings.confirmDelete && ! isUfficioPath(localName, inputTag)) {
                            for (int n = 0; n < AppSettings.annotationEntries.size(); n++) {
                                descriptor.codes.add(((K) AppSettings.annotationEntries.get(n)).a);
                                descriptor.labels.add(((K) AppSettings.annotationEntries.get(n)).b);
                            }
                        } else {
                            for (int n = 0; n < AppSettings.selectedItems.size(); n++) {
                                descriptor.codes.add(((K) AppSettings.selectedItems.elementAt(n)).a);
                                descriptor.labels.add(((K) AppSettings.selectedItems.elementAt(n)).b);
                            }
                        }

                        // a stored office that is not in the list is kept and marked
                        if (descriptor.value != null && ((String) descriptor.value).length() > 0) {
                            // Example: a stored value "X" missing from the list is appended as
                            // code "X" with the label "<name>: ufficio non ritrovato". A few fixed
                            // identifiers have fixed names; every other identifier is named
                            // through signerValue.
                            if (descriptor.codes.indexOf(descriptor.value) < 0) {
                                descriptor.codes.add(descriptor.value);

                                String officeId;
                                officeId = (String) descriptor.value;
                                String officeName = "";

                                if (officeId.equals("987654321V")) {
                                    officeName = "Tribunale Ordinario di Model Office";
                                } else if (officeId.equals("987654321Z")) {
                                    officeName = "Corte d'Appello di Model Office";
                                } else if (officeId.equals("ES_MO_SIGP")) {
                                    officeName = "Tribunale di Model Office SIGP";
                                } else if (officeId.equals("99999CSCMO")) {
                                    officeName = "Tribunale di Model Office Cassazione";
                                } else if (officeId.equals("98765432SH")) {
                                    officeName = "Tribunale di Model Office UNEP";
                                } else
                                    officeName = AppSettings.signerValue(officeId);

                                descriptor.labels.add(officeName + ": ufficio non ritrovato");
                            }
                        }
                    }

                    // Only kinds with at least one code become combos. The rest become text areas
                    // or text fields in the else branch.
                    if (descriptor.codes != null && descriptor.codes.size() > 0) {

                        if (AppSettings.interactiveMode)
                        {
                            // The legal-nature choices are replaced wholesale by regionKeys and
                            // regionNames, without a leading blank entry.
                            if (localName.toLowerCase().equals("naturagiuridica")) {
                                descriptor.codes.clear();
                                descriptor.codes.addAll(Arrays.asList(AppSettings.regionKeys));
                                descriptor.labels.clear();
                                descriptor.labels.addAll(Arrays.asList(AppSettings.regionNames));
                            }

                            // Oggetto entries from index 1 onwards are copied and sorted with
                            // NameComparator. Index 0 is left out and replaced by a fresh blank
                            // entry.
                            if (localName.toLowerCase().equals("oggetto")) {
                                Vector entries;
                                entries = new Vector();

                                NameComparator entry;

                                for (int i = 1; i < descriptor.codes.size(); i++) {

                                    entry = new NameComparator(this);
                                    entry.key = (String) descriptor.codes.elementAt(i);
                                    entry.label = (String) descriptor.labels.elementAt(i);

                                    // strip surrounding quotes
                                    if (entry.label != null && entry.label.startsWith("\"")) {
                                        entry.label = entry.label.substring(1);
                                    }

                                    if (entry.label != null && entry.label.endsWith("\"")) {
                                        entry.label = entry.label.substring(0, entry.label.length() - 1);
                                    }

                                    entries.add(entry);
                                }

                                Collections.sort(entries, new NameComparator(this));

                                descriptor.codes.clear();
                                descriptor.labels.clear();

                                descriptor.codes.add("");
                                descriptor.labels.add("");

                                String prefix;
                                prefix = "";

                                // On the main oggetto path the list is restricted to codes
                                // starting with the case-type code of lawyerName, unless partyName
                                // is set. For example, prefix "AB" keeps "AB12" and drops "CD34".
                                // An empty prefix keeps every code.
                                if (isOggettoPath(localName, inputTag)) {
                                    prefix = AppSettings.getCaseTypeCode(AppSettings.lawyerName);
                                    if (AppSettings.partyName != null && AppSettings.partyName.length() > 0) {
                                        prefix = "";
                                    }
                                }

                                String code;
                                String text;

                                for (int n = 0; n < entries.size(); n++) {
                                    entry = (NameComparator) entries.elementAt(n);

                                    code = entry.key;
                                    text = entry.label;

                                    boolean accepted;
                                    String previousCode;

                                    if (prefix.length() <= 0 || code.startsWith(prefix)) {
                                        accepted = true;
                                    } else {
                                        accepted = false;
                                    }

                                    // Once loaded, one specific code is kept only when its label
                                    // contains a specific phrase, compared in lower case.
                                    if (AppSettings.isLoaded) {
                                        if (accepted && code.equals("111503")) {
                                            if (! text.toLowerCase().contains("sacra rota")) {
                                                accepted = false;
                                            }
                                        }
                                    }

                                    // duplicate codes are skipped
                                    if (accepted) {
                                        // Only the entry just before in sorted order is compared,
                                        // so a repeated code is dropped only when the sort places
                                        // it next to its twin. In debug mode a message lists both
                                        // labels when they differ.
                                        if (n > 0) {
                                            previousCode = ((NameComparator) entries.elementAt(n - 1)).key;

                                            if (previousCode.equals(code)) {
                                                accepted = false;

                                                if (AppSettings.debug) {
                                                    String previousText = ((NameComparator) entries.elementAt(n - 1)).label;
                                                    if (! previousText.equals(text)) {
                                                        AppSettings.showMessageDefault("Presenti due codici oggetto identici (" + code + ")\r\n" +
                                                                "ma con descrizioni differenti:\r\n" +
                                                                previousText + "\r\n" +
                                                                text, 0);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (accepted) {
                                        descriptor.codes.add(code);
                                        descriptor.labels.add(text);
                                    }
                                }
                            }

                            // For these lists, if the first real label does not already start with
                            // its code, every label from index 1 becomes "code - label". For
                            // example, "X1" with "Foo" gives "X1 - Foo". Checking only entry 1
                            // avoids adding the prefix twice to lists that already carry it.
                            if (localName.toLowerCase().equals("oggetto") || localName.toLowerCase().equals("classe") || localName.toLowerCase().equals("tipologiacreditore") ||
                                    (descriptor.xmlTypeName != null && descriptor.xmlTypeName.equals("FormaSocietaria")) ||
                                    (AppSettings.fullFormMode && descriptor.xmlTypeName != null && descriptor.xmlTypeName.equals("MaterieRicorso"))) {

                                if (descriptor.labels != null) {
                                    if (descriptor.labels.size() > 1) {
                                        if (!((String) descriptor.labels.elementAt(1)).startsWith((String) descriptor.codes.elementAt(1))) {
                                            for (int i = 1; i < descriptor.labels.size(); i++) {
                                                descriptor.labels.setElementAt((String) descriptor.codes.elementAt(i) + " - " + (String) descriptor.labels.elementAt(i), i);
                                            }
                                        }
                                    }
                                }
                            }

                            if (inputTag != null) {
                                // Registry labels are rebuilt as the code plus the alias that
                                // mapCodeAlias returns for it.
                                if (inputTag.endsWith("pt:AttoIntroduttivo/DatiFascicoloImpugnato/Fascicolo/Registro")) {
                                    for (int i = 1; i < descriptor.labels.size(); i++) {
                                        descriptor.labels.setElementAt((String) descriptor.codes.elementAt(i) + " - " + AppSettings.mapCodeAlias((String) descriptor.codes.elementAt(i)), i);
                                    }
                                }
                            }

                            if (inputTag != null) {
                                // For the curator's secretato flag, labels "0" and "1" become "No"
                                // and "Sì" in a 100-pixel combo.
                                if (inputTag.contains("siecic/concorsuali/curatore/") && inputTag.endsWith("/secretato")) {
                                    String text;

                                    for (int i = 1; i < descriptor.labels.size(); i++) {
                                        text = (String) descriptor.labels.elementAt(i);

                                        if (text != null && text.equals("0")) {
                                            text = "No";
                                        } else if (text != null && text.equals("1")) {
                                            text = "Sì";
                                        }

                                        descriptor.labels.setElementAt(text, i);
                                    }

                                    columnWidth = 100;
                                }
                            }

                            if (inputTag != null) {
                                // The minor's sex combo is 60 pixels wide.
                                if (isMinorPath(inputTag)) {
                                    if (inputTag.endsWith("/sesso") || inputTag.endsWith(":sesso")) {
                                        columnWidth = 60;
                                    }
                                }
                            }
                        }

                        // pubblicoElenco labels are rebuilt from the codes, not from the old
                        // labels. The interactive mapping and then the relata mapping apply in
                        // turn when both modes are on.
                        if (localName.equals("pubblicoElenco")) {
                            String text;

                            for (int i = 1; i < descriptor.labels.size(); i++) {
                                text = (String) descriptor.codes.elementAt(i);

                                if (AppSettings.interactiveMode) {
                                    text = AppSettings.mapDisplayKey(text);
                                }

                                if (AppSettings.relataMode) {
                                    text = AppSettings.getEntityType(text);
                                }

                                descriptor.labels.setElementAt(text, i);
                            }
                        }

                        // Public-prosecutor office names are lower-cased and then
                        // word-capitalized, with 20 extra pixels of width on Mac.
                        if (AppSettings.confirmDelete && localName.equals("pubblicoMinistero") && descriptor.xmlTypeName.equals("ProcureRepubblica")) {
                            if (AppSettings.isMac) {
                                columnWidth = columnWidth + 20;
                            }

                            String text;

                            for (int i = 1; i < descriptor.labels.size(); i++) {
                                text = (String) descriptor.labels.elementAt(i);

                                if (text != null && text.length() > 0) {
                                    text = text.toLowerCase();
                                    text = AppSettings.capitalizeWords(text);
                                    descriptor.labels.setElementAt(text, i);
                                }
                            }
                        }

                        // In full-form mode, specifica labels become "code (text)" when the text
                        // is non-empty and differs from the code.
                        if (AppSettings.fullFormMode && localName.equals("specifica")) {
                            String code;
                            String text;

                            for (int i = 1; i < descriptor.labels.size(); i++) {
                                code = (String) descriptor.codes.elementAt(i);
                                text = (String) descriptor.labels.elementAt(i);

                                if (code != null && text != null) {
                                    if (text.length() > 0 && ! text.equals(code)) {
                                        descriptor.labels.setElementAt(code + " (" + text + ")", i);
                                    }
                                }
                            }
                        }

                        // Authority codes are re-sorted with CaseInsensitiveComparator behind a
                        // new blank entry. Natura-atti lists are sorted the same way after loading
                        // and also get the search button.
                        if (AppSettings.fullFormMode && (descriptor.xmlTypeName != null && descriptor.xmlTypeName.equals("CodiceAutorita"))) {
                            Vector entries;
                            entries = new Vector();

                            CaseInsensitiveComparator entry;

                            for (int i = 1; i < descriptor.codes.size(); i++) {
                                entry = new CaseInsensitiveComparator(this);
                                entry.key = (String) descriptor.codes.elementAt(i);
                                entry.label = (String) descriptor.labels.elementAt(i);

                                entries.add(entry);
                            }

                            Collections.sort(entries, new CaseInsensitiveComparator(this));

                            descriptor.codes.clear();
                            descriptor.labels.clear();

                            descriptor.codes.add("");
                            descriptor.labels.add("");

                            String code;
                            String text;

                            for (int n = 0; n < entries.size(); n++) {
                                CaseInsensitiveComparator sorted = (CaseInsensitiveComparator) entries.elementAt(n);
                                code = sorted.key;
                                text = sorted.label;

                                descriptor.codes.add(code);
                                descriptor.labels.add(text);
                            }
                        }

                        if (AppSettings.isLoaded) {
                            if (descriptor.xmlTypeName != null && descriptor.xmlTypeName.equals("NaturaAtti")) {
                                Vector entries;
                                entries = new Vector();

                                CaseInsensitiveComparator entry;

                                for (int i = 1; i < descriptor.codes.size(); i++) {
                                    entry = new CaseInsensitiveComparator(this);
                                    entry.key = (String) descriptor.codes.elementAt(i);
                                    entry.label = (String) descriptor.labels.elementAt(i);

                                    entries.add(entry);
                                }

                                Collections.sort(entries, new CaseInsensitiveComparator(this));

                                descriptor.codes.clear();
                                descriptor.labels.clear();

                                descriptor.codes.add("");
                                descriptor.labels.add("");

                                String code;
                                String text;

                                for (int n = 0; n < entries.size(); n++) {
                                    CaseInsensitiveComparator sorted = (CaseInsensitiveComparator) entries.elementAt(n);
                                    code = sorted.key;
                                    text = sorted.label;

                                    descriptor.codes.add(code);
                                    descriptor.labels.add(text);
                                }

                                searchMode = true;
                            }
                        }

                        // The combo shows the final descriptor lists. The -1 argument is passed as
                        // is.
                        component = buildComboBox(panel, localNameValue, previousName, cursor, columnWidth,
                          descriptor.codes, descriptor.labels, -1, required);

                        // The search button sits right after the combo, and the combo keeps it in
                        // linkedPanel.
                        if (searchMode)
                        {
                            SizedButton sb;

                            sb = AppSettings.createIconButton(component, "spCerca" + localName, component.getX() + component.getWidth(), component.getY(),
                              23, "Cerca", "folder-explore.png", new ButtonListener3(this));

                            panel.add(sb);

                            ((CodedComboBox) component).linkedPanel = sb;
                        }

                        if (AppSettings.interactiveMode) {
                            // The legal-nature combo shows all its rows at once. In sportello
                            // mode, with naturaGiuridicaSet and cleanupDone, an empty value
                            // defaults to "SPP". ButtonListener4 reacts to changes.
                            if (localName.toLowerCase().equals("naturagiuridica")) {
                                ((CodedComboBox) component).setMaximumRowCount(descriptor.codes.size());

                                if (SlpctLauncher.sportelloMode) {
                                    if (naturaGiuridicaSet && AppSettings.cleanupDone) {
                                        if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                            descriptor.value = "SPP";
                                        }
                                    }
                                }

                                ((CodedComboBox) component).addActionListener(new ButtonListener4(this));
                            }

                            if (inputTag != null && inputTag.endsWith("/st:BeneMobile/st:quantita/attr:unitamisura")) {
                                unitCombo = (CodedComboBox) component;
                            }

                            if (localName.toLowerCase().equals("ruolo")) {

                                if (isRuoloPath(localName, inputTag)) {
                                    if (! AppSettings.fullFormMode && ! AppSettings.isAlternateSchema) {
                                        if (AppSettings.cassazioneMode) {
                                            descriptor.value = null;
                                        }
                                    }

                                    // The ruolo combo and its label are hidden when ruoloEnabled
                                    // is off outside full-form and alternate-schema modes. Only
                                    // outside signed mode does the row also collapse; in signed
                                    // mode the hidden control still takes its height.
                                    if (!AppSettings.fullFormMode && !AppSettings.isAlternateSchema && !ruoloEnabled) {
                                        component.setVisible(false);
                                        ((TaggedLabel) ((CodedComboBox) component).linked).setVisible(false);

                                        if (! AppSettings.fullFormMode && ! AppSettings.isAlternateSchema && ! AppSettings.signedMode) {
                                            yStep = 0;
                                        }
                                    }
                                }

                                // An empty ruolo, when required or on the ruolo path, takes
                                // lawyerCode, which the loaded and PM rules above may have just
                                // set.
                                if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                    if (required || isRuoloPath(localName, inputTag)) {
                                        if (AppSettings.lawyerCode != null && AppSettings.lawyerCode.length() > 0) {
                                            descriptor.value = AppSettings.lawyerCode;
                                        }
                                    }
                                }
                            } else if (localName.toLowerCase().equals("oggetto") && descriptor.xmlTypeName != null
                                    && (descriptor.xmlTypeName.equals("CodiceOggetto") || descriptor.xmlTypeName.equals("CodiceMateria"))) {
                                // Oggetto combos of the two code types get an "Oggetto" picker
                                // button handled by ButtonListener5, stored in linkedPanel.
                                SizedButton sb;

                                sb = AppSettings.createIconButton(component, "sp" + localName, component.getX() + component.getWidth(), component.getY(),
                                  23, "Oggetto", "folder-explore.png", new ButtonListener5(this));

                                panel.add(sb);

                                ((CodedComboBox) component).linkedPanel = sb;

                                if (AppSettings.cassazioneMode) {
                                    if (isOggettoPath(localName, inputTag)) {
                                        descriptor.value = null;
                                    }
                                }

                                // An empty oggetto, when required or on the main path, takes
                                // subjectCode. In cassazioneMode the main-path value is cleared
                                // first.
                                if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                    if (required || isOggettoPath(localName, inputTag)) {
                                        if (AppSettings.subjectCode != null && AppSettings.subjectCode.length() > 0) {
                                            descriptor.value = AppSettings.subjectCode;
                                        }
                                    }
                                }

                                // On the main path the combo is kept as oggettoCombo, and some
                                // exports force fixed codes. The terzo-pignorato export only fills
                                // an empty value, whereas under cleanupDone the listed exports
                                // overwrite any value.
                                if (isOggettoPath(localName, inputTag)) {
                                    oggettoCombo = (CodedComboBox) component;

                                    if (AppSettings.exportDir2.equals("IscrizioneRuoloPignoramentoTerzoPignorato")) {
                                        if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                            descriptor.value = "510002";
                                        }
                                    }

                                    if (AppSettings.cleanupDone) {
                                        if (AppSettings.exportDir2.equals("RicorsoAmministrazioneSostegno")) {
                                            descriptor.value = "413061";
                                        }

                                        if (AppSettings.exportDir2.equals("TrattamentoSanitarioObbligatorio")) {
                                            descriptor.value = "413050";
                                        }

                                        if (AppSettings.exportDir2.equals("ModificaCondizioniDivorzio")) {
                                            descriptor.value = "411602";
                                        }

                                        if (AppSettings.exportDir2.equals("ModificaCondizioniSeparazione")) {
                                            descriptor.value = "411601";
                                        }

                                        if (AppSettings.exportDir2.equals("RicorsoImmigrazione35Dublino")) {
                                            descriptor.value = "110035";
                                        }

                                        if (AppSettings.exportDir2.equals("ConvalidaProvvQuestore")) {
                                            descriptor.value = "110036";
                                        }
                                    }
                                }
                            } else if (isUfficioTarget(localName, inputTag)) {

                                if (AppSettings.cassazioneMode) {
                                    if (isUfficioPath(localName, inputTag)) {
                                        descriptor.value = null;
                                    }
                                }

                                // An empty office, when required or on the office path, takes
                                // officeCode. Otherwise, under the alternate schema with SIGP
                                // enabled, one specific stored office is replaced by officeCode
                                // when officeCode equals one specific value.
                                if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {

                                    if (required || isUfficioPath(localName, inputTag)) {
                                        if (AppSettings.officeCode != null && AppSettings.officeCode.length() > 0) {
                                            descriptor.value = AppSettings.officeCode;
                                        }
                                    }
                                } else {

                                    if (AppSettings.isAlternateSchema) {
                                        if (AppSettings.sigpEnabled) {
                                            if (((String) descriptor.value).equals("0550230150")) {
                                                if (AppSettings.officeCode != null) {
                                                    if (AppSettings.officeCode.equals("ES_MO_SIGP")) {
                                                        descriptor.value = AppSettings.officeCode;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (isRitoPath(localName, inputTag)) {
                                if (AppSettings.cassazioneMode) {
                                    descriptor.value = null;
                                }

                                if (! AppSettings.fullFormMode) {
                                    if (! AppSettings.signedMode) {
                                        component.setVisible(false);
                                        ((TaggedLabel) ((CodedComboBox) component).linked).setVisible(false);

                                        yStep = 0;
                                    }
                                }

                                if (AppSettings.isPmMode) {
                                    AppSettings.partyName = "SegnalazioniProcuraMinorenni";
                                }

                                ((CodedComboBox) component).setMaximumRowCount(descriptor.codes.size());

                                if (AppSettings.partyName != null) {
                                    if (AppSettings.partyName.length() > 0) {
                                        descriptor.value = AppSettings.partyName;
                                    }
                                }
                            }
                        }
                    } else {
                        // The "domanda" field of the current signature and the notarial-report act
                        // field get a multi-line area. Every other field gets a single-line text
                        // field.
                        if ((localName.equals("domanda") && contextName.equals(AppSettings.currentSignature)) ||
                                (inputTag != null &&
                                        (inputTag.endsWith(":AttoProcedimento/relazioneNotarile/Immobile/PassaggiVentennio/Provenienza/Atto"))))
                        {
                            component = addTextArea(panel, localNameValue, previousName, "",
                              cursor, columnWidth, 0, required);
                        } else {
                            boolean taxCodeField;

                            taxCodeField = false;

                            // Fiscal-code fields are flagged when created and keep their
                            // descriptor in tertiaryLinked.
                            if (isTaxCodeField(descriptor))
                            {
                                taxCodeField = true;
                            }

                            component = addTextField(panel, localNameValue, previousName, "", cursor, columnWidth,
                              required, minLength, maxLength, codeMode, descriptor.allowedValues, taxCodeField);

                            if (isTaxCodeField(descriptor)) {
                                ((TextFieldBase) component).tertiaryLinked = descriptor;
                            }

                            // Text-field CCI numbers get the same cassazione clearing and
                            // procedureCciNumber prefill as the integer case.
                            if (isCciNumberPath(inputTag)) {
                                if (AppSettings.cassazioneMode) {
                                    descriptor.value = null;
                                }

                                if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                    if (AppSettings.procedureCciNumber != null && AppSettings.procedureCciNumber.length() > 0) {
                                        descriptor.value = AppSettings.procedureCciNumber;
                                    }
                                }
                            }

                            if (AppSettings.relataMode) {

                                // After cleanupDone, the relata procedure text is built from the
                                // joined number, the office name, the registry alias and the
                                // section. When signerValue returns the code unchanged, the office
                                // counts as not found. Example: number "N" with unknown office "C"
                                // gives "Numero Ruolo Generale N presso C: ufficio non ritrovato".
                                if (inputTag != null && inputTag.endsWith("/Procedimento") && AppSettings.cleanupDone) {
                                    String number;

                                    number = AppSettings.joinPath(AppSettings.fileSuffix, AppSettings.fileFolder, AppSettings.fileStatus);

                                    if (number != null && number.length() > 0) {
                                        if (AppSettings.officeCode != null) {
                                            if (AppSettings.officeCode.length() > 0) {
                                                String caseDescription = "Numero Ruolo Generale " + number;

                                                String officeName;

                                                officeName = AppSettings.signerValue(AppSettings.officeCode);

                                                if (officeName.equals(AppSettings.officeCode)) {
                                                    officeName = officeName + ": ufficio non ritrovato";
                                                }

                                                caseDescription = caseDescription + " presso " + officeName;

                                                if (AppSettings.activeSignature != null && AppSettings.activeSignature.length() > 0) {
                                                    caseDescription = caseDescription + " - Registro " + AppSettings.mapCodeAlias(AppSettings.activeSignature);
                                                }

                                                if (SlpctLauncher.praPwSez != null) {
                                                    if (SlpctLauncher.praPwSez.length() > 0) {
                                                        String section = SlpctLauncher.praPwSez;

                                                        // A section without the word "sezione", in any case,
                                                        // gets the "Sezione " prefix: "B" becomes "Sezione
                                                        // B", while "Sezione B" is kept as it is.
                                                        if (! section.toLowerCase().contains("sezione")) {
                                                            section = "Sezione " + section;
                                                        }

                                                        caseDescription = caseDescription + " - " + section;
                                                    }
                                                }

                                                descriptor.value = caseDescription;
                                            }
                                        }
                                    }
                                }

                                // A negative initialValue fills the legal-representative field
                                // with a fixed placeholder phrase, replacing any stored value.
                                if (inputTag != null && inputTag.endsWith("/rappresentanteLegale")) {
                                    if (initialValue != null) {
                                        if (((Integer) initialValue).intValue() < 0) {
                                            descriptor.value = ", in persona del suo legale rappresentante pro tempore ....";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                case 14:

                    // Amount field. On the procedure-year path it is filled from fileStatus when
                    // empty, or always in cassazioneMode.
                    component = addAmountField(panel, localNameValue, previousName, "", cursor,
                      required, descriptor.minDecimals, descriptor.maxDecimals);

                    if (isProcedureYearPath(inputTag)) {
                        if (AppSettings.cassazioneMode) {
                            descriptor.value = null;
                        }

                        if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                            if (AppSettings.fileStatus != null && AppSettings.fileStatus.length() > 0) {
                                descriptor.value = AppSettings.fileStatus;
                            }
                        }
                    }

                    break;
                case 15:

                    // The file-list control exists only in interactive mode with a schema version
                    // ordering after the named one. Otherwise component stays null, and a required
                    // field without a value then throws at the end.
                    if (! (AppSettings.interactiveMode && AppSettings.schemaVersion.compareTo("Schema20131120") > 0)) {
                        break;
                    }

                    // the last folder used in the file dialog is read from the settings file
                    if (label == null || label.length() <= 0) {
                        if (! AppSettings.fileExists(AppSettings.baseDir2 + "Atto.enc")) {
                            try {
                                Properties props;
                                props = AppSettings.loadProperties(AppSettings.getSlpctIniPath());

                                String currentPathTemp;
                                currentPathTemp = props.getProperty("last-dialog-path");

                                if (currentPathTemp != null) {
                                    label = currentPathTemp;
                                }
                            } catch (Throwable aceErrore1) {
                                // A failure reading the settings file is logged through
                                // acTracciaErrori and leaves label unchanged, so the read is tried
                                // again on the next call.
                                AppSettings.acTracciaErrori(aceErrore1);
                            }
                        }
                    }

                    ActType tipoAtto;
                    tipoAtto = ActType.taSemplice;

                    boolean aggiungiBusta = true;

                    // For the two notification and attachment nodes, the local name picks the act
                    // type, and no envelope is added. All other nodes use a simple act with an
                    // envelope.
                    if (selectedNode != null) {
                        if ((selectedNode.localName.equals("TipoNotifica") && selectedNode.namespaceUri.equals("http://schemi.processotelematico.giustizia.it/esnotifiche")) ||
                                (selectedNode.localName.equals("ESAllegatoConXml") && selectedNode.namespaceUri.equals("http://schemi.processotelematico.giustizia.it/esallegaticonxml"))) {
                            if (localName != null && localName.equals("NotificaAccettazione")) {
                                tipoAtto = ActType.taNotificaAccettazione;
                            }

                            if (localName != null && localName.equals("NotificaConsegna")) {
                                tipoAtto = ActType.taNotificaConsegna;
                            }

                            if (localName != null && localName.equals("AttestazioneConformita")) {
                                tipoAtto = ActType.taAttestazioneConformita;
                            }

                            aggiungiBusta = false;
                        }
                    }

                    component = addListField(panel, localNameValue, previousName, cursor, columnWidth, required,
                      tipoAtto, aggiungiBusta);
                    // yStep 10: the list control is expected to take its own height when placed.
                    yStep = 10;

                    break;
                case 16:

                    if (! (AppSettings.interactiveMode && AppSettings.schemaVersion.compareTo("Schema20131120") > 0)) {
                        break;
                    }

                    // The last argument tells addCheckField whether the Atto.enc file exists. The
                    // same version gate as the file list applies.
                    component = addCheckField(panel, localNameValue, previousName, cursor, columnWidth, required,
                      AppSettings.fileExists(AppSettings.baseDir2 + "Atto.enc"));
                    yStep = 10;

                    break;
                default:
                    break;
            }
        }

        // Shared post-processing, run only when a control was built.
        if (component != null) {
            if (AppSettings.debug)
            {
                // In debug mode each control shows its path through setHelpText. Checkboxes also
                // keep the path and get ButtonListener7.
                setHelpText(component, inputTag);

                if (component instanceof LockableCheckBox) {
                    ((LockableCheckBox) component).linkedLabel = inputTag;
                    ((LockableCheckBox) component).addActionListener(new ButtonListener7(this));
                }
            }

            if (AppSettings.interactiveMode) {
                if (SchemaReader.isIntroductoryPath(inputTag)) {
                    if (inputTag.endsWith("/pt:AttoIntroduttivo/nazioneProvenienza")) {
                        nazioneProvenienzaCombo = (CodedComboBox) component;
                    }

                    if (inputTag.endsWith("/pt:AttoIntroduttivo/CUI")) {
                        appealField = (LimitedTextField) component;
                    }

                    if (inputTag.endsWith("/pt:AttoIntroduttivo/nProvv")) {
                        nProvvField = (NumericField) component;
                    }

                    if (inputTag.endsWith("/pt:AttoIntroduttivo/annoProv")) {
                        annoProvField = (NumericField) component;
                    }

                    if (inputTag.endsWith("/pt:AttoIntroduttivo/dataProvv")) {
                        dataProvvField = (CodedTextField) component;
                    }

                    if (inputTag.endsWith("/pt:AttoIntroduttivo/dataDecreto")) {
                        dataDecretoField = (CodedTextField) component;
                    }
                }

                // beneficiary fields are prefilled from the loaded counterparty
                if (SlpctLauncher.sportelloMode && beneficiarioLoaded) {
                    if (inputTag != null && PdfFormHelper.counterparty != null) {
                        if (inputTag.endsWith("/Beneficiario/Cognome")) {
                            if (PdfFormHelper.counterparty.surname != null && PdfFormHelper.counterparty.surname.length() > 0) {
                                descriptor.value = PdfFormHelper.counterparty.surname;
                            }
                        }

                        if (inputTag.endsWith("/Beneficiario/Nome")) {
                            if (PdfFormHelper.counterparty.name != null && PdfFormHelper.counterparty.name.length() > 0) {
                                descriptor.value = PdfFormHelper.counterparty.name;
                            }
                        }

                        if (inputTag.endsWith("/Beneficiario/CodiceFiscale")) {
                            if (PdfFormHelper.counterparty.fiscalCode != null && PdfFormHelper.counterparty.fiscalCode.length() > 0) {
                                descriptor.value = PdfFormHelper.counterparty.fiscalCode;
                            }
                        }

                        if (inputTag.endsWith("/Beneficiario/LuogoNascita")) {
                            if (PdfFormHelper.counterparty.birthPlace != null && PdfFormHelper.counterparty.birthPlace.length() > 0) {
                                descriptor.value = PdfFormHelper.counterparty.birthPlace;
                            }
                        }

                        if (inputTag.endsWith("/Beneficiario/DataNascita")) {
                            if (PdfFormHelper.counterparty.birthDate != null && PdfFormHelper.counterparty.birthDate.length() > 0) {
                                descriptor.value = XmlUtils.formatDate(PdfFormHelper.counterparty.birthDate);
                            }
                        }

                        if (inputTag.endsWith("/Beneficiario/IndirizzoResidenza")) {
                            if (PdfFormHelper.counterparty.residenceAddress != null && PdfFormHelper.counterparty.residenceAddress.length() > 0) {

                                String address;
                                address = PdfFormHelper.counterparty.residenceAddress;

                                if (PdfFormHelper.counterparty.residenceAddressExtra != null && PdfFormHelper.counterparty.residenceAddressExtra.length() > 0) {
                                    address = address + ", " + PdfFormHelper.counterparty.residenceAddressExtra;
                                }

                                descriptor.value = address;
                            }
                        }

                        if (inputTag.endsWith("/Beneficiario/CittaResidenza")) {
                            if (PdfFormHelper.counterparty.residenceCity != null && PdfFormHelper.counterparty.residenceCity.length() > 0) {
                                descriptor.value = PdfFormHelper.counterparty.residenceCity;
                            }
                        }
                    }
                }
            }

            if (AppSettings.invoiceMode) {

                // The invoice version combo is hidden with its label and takes no row. When empty,
                // it selects index 1 and stores that entry's code as the value.
                if (! SlpctLauncher.fromEvoluzioni && AppSettings.defaultTab != TabModes.standard) {
                    if (inputTag != null &&
                            inputTag.endsWith("FatturaElettronica/attr:versione")) {
                        if (component instanceof CodedComboBox) {
                            domainCombo = (CodedComboBox) component;

                            if (domainCombo.linked != null) {
                                ((TaggedLabel) domainCombo.linked).setVisible(false);
                            }

                            domainCombo.setVisible(false);

                            yStep = 0;

                            if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                domainCombo.setSelectedIndex(1);
                                descriptor.value = domainCombo.getCode();
                            }
                        }
                    }

                    if (inputTag != null && inputTag.endsWith("DatiTrasmissioneType/FormatoTrasmissione")) {
                        if (component instanceof CodedComboBox) {
                            domainValue = (CodedComboBox) component;
                        }
                    }
                }

                // The recipient-code field gets a 23-pixel "Cerca ufficio destinatario" button
                // handled by SectionActionListener1.
                if (inputTag != null &&
                        inputTag.endsWith("DatiTrasmissioneType/CodiceDestinatario")) {
                    codiceDestinatarioField = (LimitedTextField) component;

                    panel.add(
                            AppSettings.createIconButton(component, "spFatturaEleCodDes", component.getX() + component.getWidth(), component.getY(), 23, "Cerca ufficio destinatario",
                                    "folder-explore.png", new SectionActionListener1(this)));
                }

                // The PEC field moves to 50 pixels below the recipient code, and its label moves
                // to sit directly above it. yStep 0 then stops the cursor from advancing again,
                // since the field now sits at a chosen y.
                if (inputTag != null && inputTag.endsWith("DatiTrasmissioneType/PECDestinatario")) {
                    pecDestinatarioField = (LimitedTextField) component;

                    if (codiceDestinatarioField != null) {
                        Rectangle rect;
                        rect = pecDestinatarioField.getBounds();
                        rect.y = codiceDestinatarioField.getY() + 50;
                        pecDestinatarioField.setBounds(rect);

                        TaggedLabel lb;

                        lb = (TaggedLabel) pecDestinatarioField.linked;

                        rect = lb.getBounds();
                        rect.y = pecDestinatarioField.getY() - lb.getHeight();
                        lb.setBounds(rect);

                        yStep = 0;
                    }
                }

                if (inputTag != null && inputTag.endsWith("/CessionarioCommittente/DatiAnagrafici/IdFiscaleIVA/IdCodice")) {
                    partitaIvaField = (LimitedTextField) component;
                }

                if (inputTag != null && inputTag.endsWith("DatiAnagraficiCessionarioType/CodiceFiscale")) {
                    codiceFiscaleCessionarioField = (LimitedTextField) component;
                }
            }

            if (AppSettings.relataMode) {
                if (inputTag != null) {
                    // In relata mode the PEC address of a directly notified party or of a lawyer
                    // is kept as pecAvvocatoField.
                    if (inputTag.endsWith("/tSoggettoNotificato/NotificaDiretta/indirizzoPec") || inputTag.endsWith("/tAvvocato/indirizzoPec")) {
                        pecAvvocatoField = (LimitedTextField) component;
                    }
                }
            }

            // Combos and text fields carry their schema path in linkedLabel or secondaryLinked
            // respectively.
            if (component instanceof CodedComboBox) {
                ((CodedComboBox) component).linkedLabel = inputTag;
            }

            if (component instanceof TextFieldBase) {
                ((TextFieldBase) component).secondaryLinked = inputTag;
            }

            if (xOrigin >= 0)                                                      // ripristino posizione standard
            {
                cursor.xPos[0] = xOrigin;
            }

            // A spec default fills only an empty value. A checkbox gets Boolean.valueOf of the
            // text, and every other control gets the raw string.
            if (defaultValue != null)
            {
                if (descriptor.value == null) {
                    if (component instanceof LockableCheckBox) {
                        descriptor.value = Boolean.valueOf(defaultValue);
                    } else {
                        descriptor.value = defaultValue;
                    }
                }
            }

            // y advances by the final yStep, from 0 for collapsed rows up to 70 for the decision
            // date.
            cursor.yPos[0] += yStep;

            // The control is stored on the descriptor, then setComponentValue writes the value
            // that all the rules above produced into it. Any later change to descriptor.value
            // therefore does not reach the control through this method.
            descriptor.control = component;

            setComponentValue(component, descriptor.value);

            // Only the spec's help becomes a tooltip; schema help was already placed in the label.
            // Controls of other types get no tooltip.
            if (annotationValue != null && annotationValue.length() > 0)
            {
                if (component instanceof TextFieldBase) {
                    ((TextFieldBase) component).setToolTipText(annotationValue);
                } else if (component instanceof CodedComboBox) {
                    ((CodedComboBox) component).setToolTipText(annotationValue);
                } else if (component instanceof LockableCheckBox) {
                    ((LockableCheckBox) component).setToolTipText(annotationValue);
                } else if (component instanceof LatinTextArea) {
                    ((LatinTextArea) component).setToolTipText(annotationValue);
                }
            }

            // a party's name field refreshes the legal nature combo on the same panel
            if (component instanceof LimitedTextField) {
                if (inputTag != null &&
                        (inputTag.endsWith("/at:Parte/at:nome") || inputTag.endsWith("/at:Controparte/at:nome"))) {
                    CodedComboBox cb;
                    cb = null;

                    Container root;
                    root = component.getParent();

                    Component child;

                    // The scan stops at the first sibling combo named "naturagiuridica", compared
                    // in lower case. cb is reset after each non-matching child, so it ends null
                    // when no such combo exists, and no update is fired then.
                    for (int n = 0; n < root.getComponentCount(); n++) {
                        child = root.getComponent(n);

                        if (child instanceof CodedComboBox) {
                            cb = (CodedComboBox) child;

                            if (cb.getName().toLowerCase().equals("naturagiuridica")) {
                                break;
                            }
                        }

                        cb = null;
                    }

                    if (cb != null) {
                        // A synthetic ActionEvent from the found combo runs updateNameColor as if
                        // its selection had changed.
                        updateNameColor(new ActionEvent(cb, 0, ""));
                    }

                    return component;
                }
            }
        } else {
            // No control was built. A required field without a value is then either rejected or
            // given a placeholder.
            if (required) {

                if (descriptor.value == null) {

                    // A non-idRef kind always throws here. An idRef gets an empty placeholder
                    // combo only when constraints matched or isKeyedName accepts the name.
                    // Otherwise the method returns null and reserves no row.
                    if (descriptor.kind != ButtonKind.idRef || (icMatches != null && icMatches.length != 0) || SchemaReader.isKeyedName(localName)) {
                        if (descriptor.kind != ButtonKind.idRef) {
                            String nodeName;
                            nodeName = "";

                            if (descriptor.node != null) {
                                nodeName = ((SchemaTreeNode) descriptor.node).localName;
                            }

                            // The message names the field and its node, and adds the full path on
                            // a separate paragraph when the path is known.
                            String message = "valore OBBLIGATORIO " + localName + " del nodo " + nodeName + "\r\n" +
                                    "non valorizzato e senza controllo di interfaccia";

                            if (inputTag != null)
                            {
                                message = message + "\r\n\r\n" + inputTag;
                            }

                            throw new SchemaException(message);
                        }

                        Vector codes;
                        codes = new Vector();

                        Vector labels;
                        labels = new Vector();

                        // The empty combo's label carries a suffix saying that no keyref
                        // constraint was found. It still restores x, advances y and becomes
                        // descriptor.control, just like a normal control.
                        String suffix = ": campo non valorizzato, impossibile trovare identity constraint di tipo keyref associata ad esso";

                        component = buildComboBox(panel, localNameValue, previousName + suffix, cursor, columnWidth, codes, labels, -1, required);
                        ((CodedComboBox) component).linkedLabel = inputTag;

                        if (xOrigin >= 0) {
                            cursor.xPos[0] = xOrigin;
                        }

                        cursor.yPos[0] += yStep;

                        descriptor.control = component;
                    }
                }
            }
        }

        // Returns the built control, the placeholder combo, or null.
        return component;
    }

}
