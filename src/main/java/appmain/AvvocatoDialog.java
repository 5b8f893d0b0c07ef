/*
 * Shows a fixed-size Swing form for editing a Lawyer record: the sender flag and role, personal
 * data, postal address, PEC address, attestation title, and optional direct-SMTP settings. The
 * constructor builds the components through lazy getters placed with absolute bounds, each placed
 * relative to one created earlier. It then hides some groups depending on the AppSettings and
 * SlpctLauncher flags and copies the Lawyer's values into the fields. Static handlers take the
 * dialog as a parameter: they confirm the SMTP option, send a test message, toggle password
 * masking, and validate the form. Only a successful confirm writes the field values back into the
 * same Lawyer instance, sets result and hides the dialog.
 */
package appmain;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

import mail.MailSender;
import app.widgets.CodedComboBox;
import app.widgets.LimitedTextField;
import app.widgets.LockableCheckBox;
import app.widgets.PasswordTextField;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

public final class AvvocatoDialog
        extends BaseDialog
{
    private LockableCheckBox senderBox = null;
    private CodedComboBox roleCombo = null;
    private LimitedTextField surnameField = null;
    private LimitedTextField firstNameField = null;
    private LimitedTextField taxCodeField = null;
    private LimitedTextField addressField = null;
    private LimitedTextField civicField = null;
    private LimitedTextField postalCodeField = null;
    private LimitedTextField cityField = null;
    private LimitedTextField provinceField = null;
    private LimitedTextField pecField = null;
    private LimitedTextField titleField = null;

    /**
     * Package-visible because onSmtpCheckToggled reads it directly rather than through
     * getSmtpCheck, so it must already exist when that handler runs; the constructor creates it.
     */
    LockableCheckBox smtpCheck = null;
    private CodedComboBox hostCombo = null;
    private CodedComboBox portCombo = null;
    private LimitedTextField smtpUserField = null;
    private PasswordTextField smtpPasswordField = null;
    private SizedButton showPswButton = null;
    /**
     * Starts as '*', but the constructor replaces it with the password field's own echo character
     * so that onTogglePasswordEcho can restore the exact original masking.
     */
    char echoChar = '*';
    private SizedButton testButton = null;

    private SizedButton confirmButton = null;
    private SizedButton cancelButton = null;

    /**
     * The record being edited, or null; with null the dialog still validates and sets result on
     * confirm, but nothing is stored. onConfirm writes into this same object, so the caller's
     * instance changes in place.
     */
    Lawyer avvocato = null;

    /**
     * Parallel to ROLE_LABELS: index i holds the stored code and the shown label. getRoleCombo
     * reads both arrays with the same index, so they must keep the same length, currently two.
     */
    static String[] ROLE_CODES = {"AVV", "CTU"};
    private static String[] ROLE_LABELS = {"Avvocato - Delegato", "CTU"};

    /**
     * The only ports offered; a Lawyer's stored port is matched against these exact strings by
     * portIndex, and onConfirm stores PORT_VALUES[selectedIndex].
     */
    static String[] PORT_VALUES = {"465", "587"};

    /**
     * Provider names shown in the editable host combo, added in this order by getHostCombo.
     */
    private static String[] PROVIDER_NAMES = {"Actalis S.p.A.", "Aruba PEC S.p.A.",
         "Consiglio Nazionale del Notariato", "Infocert S.p.A.", "Namirial S.p.A.",
         "Poste Italiane S.p.A."};
    /**
     * Six host names, the same count as PROVIDER_NAMES.
     */
    public static final String SMTP_HOSTS[] = {"smtp.pec.actalis.it", "smtps.pec.aruba.it",
         "smtp.notariato.pec.it", "sendm.cert.legalmail.it", "smtps.sicurezzapostale.it",
         "mail.postecert.it"};

    /**
     * Maps a stored role code to its position in ROLE_CODES, returning -1 for null, blank or
     * unknown text. The match is exact and case-sensitive with no trimming, so "CTU" gives 1 while
     * " CTU" or "avv" give -1. The -1 result clears the combo selection when passed to
     * setSelectedIndex.
     */
    private static int roleIndex(final String line)
    {
        if (line == null || line.trim().length() <= 0)
            return -1;
        for (int i = 0; i < ROLE_CODES.length; ++i)
        {
            if (ROLE_CODES[i].equals(line))
                return i;
        }
        return -1;
    }


    /**
     * Same lookup as roleIndex over PORT_VALUES: "465" gives 0, "587" gives 1, and anything else,
     * such as "25", gives -1, which leaves the port combo with no selection.
     */
    public static int portIndex(final String line)
    {
        if (line == null || line.trim().length() <= 0)
            return -1;
        for (int i = 0; i < PORT_VALUES.length; ++i)
        {
            if (PORT_VALUES[i].equals(line))
                return i;
        }
        return -1;
    }


    public AvvocatoDialog(final Lawyer a)
    {
        super();
        avvocato = a;
        // The modality comes from BaseDialog's default, so whether the caller blocks on setVisible
        // depends on that constant.
        this.setModalityType(BaseDialog.DEFAULT_MODALITY_TYPE);
        try
        {
            this.setName("esAvvocatoDialog");
            this.setSize(new Dimension(610, 500));
            this.setResizable(false);

            // With no layout manager, every component needs explicit bounds, which the getters set
            // when they first create each component.
            getContentPane().setLayout(null);
            getContentPane().add(getSenderBox());
            getContentPane().add(getRoleCombo());
            getContentPane().add(getSurnameField());
            getContentPane().add(getFirstNameField());
            getContentPane().add(getTaxCodeField());
            getContentPane().add(getAddressField());
            getContentPane().add(getCivicField());
            getContentPane().add(getPostalCodeField());
            getContentPane().add(getCityField());
            getContentPane().add(getProvinceField());
            getContentPane().add(getPecField());
            getContentPane().add(getTitleField());
            getContentPane().add(getSmtpCheck());
            getContentPane().add(getHostCombo());
            getContentPane().add(getPortCombo());
            getContentPane().add(getSmtpUserField());
            getContentPane().add(getSmtpPasswordField());
            getContentPane().add(getConfirmButton());
            getContentPane().add(getCancelButton());
            // Pressing Enter in the form triggers the confirm button and so runs the same
            // validation as a click.
            getRootPane().setDefaultButton(getConfirmButton());

            final TaggedLabel roleLabel = new TaggedLabel();
            roleLabel.setText("Ruolo mittente");
            // Placed 100 pixels left of the role combo: the combo starts at x=390 (sender box 20 +
            // 260 + 110), so the label starts at x=290 and sits 5 pixels lower to line up with the
            // text.
            roleLabel.setBounds(getRoleCombo().getX() - 100, getRoleCombo().getY() + 5, 240, 15);
            roleLabel.setLabelFor(getRoleCombo());
            getContentPane().add(roleLabel);
            // The role selector only appears when SlpctLauncher.pdaRt is set; otherwise both the
            // combo and its label are hidden and the role stays unselected.
            if (SlpctLauncher.pdaRt == false)
            {
                getRoleCombo().setVisible(false);
                roleLabel.setVisible(false);
            }
            final TaggedLabel surnameLabel = new TaggedLabel();
            surnameLabel.setText("Cognome");
            surnameLabel.setBounds(20, getSurnameField().getY() + 5, 100, 15);
            // Red marks the three fields that onConfirm always requires: surname, first name and
            // tax code.
            surnameLabel.setForeground(Color.RED);
            surnameLabel.setLabelFor(getSurnameField());
            getContentPane().add(surnameLabel);
            final TaggedLabel firstNameLabel = new TaggedLabel();
            firstNameLabel.setText("Nome");
            firstNameLabel.setBounds(surnameLabel.getX(), getFirstNameField().getY() + 5, 100, 15);
            firstNameLabel.setForeground(Color.RED);
            firstNameLabel.setLabelFor(getFirstNameField());
            getContentPane().add(firstNameLabel);
            final TaggedLabel taxCodeLabel = new TaggedLabel();
            taxCodeLabel.setText("Codice fiscale");
            taxCodeLabel.setBounds(surnameLabel.getX(), getTaxCodeField().getY() + 5, 100, 15);
            taxCodeLabel.setForeground(Color.RED);
            taxCodeLabel.setLabelFor(getTaxCodeField());
            getContentPane().add(taxCodeLabel);
            final TaggedLabel addressLabel = new TaggedLabel();
            addressLabel.setText("Indirizzo");     // via, p. zza, largo, ecc.
            addressLabel.setBounds(surnameLabel.getX(), getAddressField().getY() + 5, 100, 15);
            addressLabel.setLabelFor(getAddressField());
            getContentPane().add(addressLabel);
            final TaggedLabel civicLabel = new TaggedLabel();
            civicLabel.setText("Civico");
            // Each right-column label is offset to the left of its field: the civic field starts
            // at x=530, so this label starts at x=480.
            civicLabel.setBounds(getCivicField().getX() - 50, getCivicField().getY() + 5, 100, 15);
            civicLabel.setLabelFor(getCivicField());
            getContentPane().add(civicLabel);
            final TaggedLabel postalLabel = new TaggedLabel();
            postalLabel.setText("CAP");
            postalLabel.setBounds(surnameLabel.getX(), getPostalCodeField().getY() + 5, 100, 15);
            postalLabel.setLabelFor(getPostalCodeField());
            getContentPane().add(postalLabel);
            final TaggedLabel cityLabel = new TaggedLabel();
            cityLabel.setText("Citt\u00E0");
            cityLabel.setBounds(getCityField().getX() - 40, getCityField().getY() + 5, 60, 15);
            cityLabel.setLabelFor(getCityField());
            getContentPane().add(cityLabel);
            final TaggedLabel provinceLabel = new TaggedLabel();
            provinceLabel.setText("Provincia");
            provinceLabel.setBounds(getProvinceField().getX() - 65, getProvinceField().getY() + 5, 90, 15);
            provinceLabel.setLabelFor(getProvinceField());
            getContentPane().add(provinceLabel);
            final TaggedLabel pecLabel = new TaggedLabel();
            pecLabel.setText("pec (ReGIndE)");
            pecLabel.setBounds(surnameLabel.getX(), getPecField().getY() + 5, 100, 15);
            // The PEC label is red only in relata mode, matching onConfirm, which requires the PEC
            // address only when AppSettings.relataMode is set.
            if (AppSettings.relataMode == true)
                pecLabel.setForeground(Color.RED);
            pecLabel.setLabelFor(getPecField());
            getContentPane().add(pecLabel);
            final TaggedLabel titleLabel = new TaggedLabel();
            titleLabel.setText("Titolo nell'attestazione di conformit\u00E0");
            titleLabel.setBounds(surnameLabel.getX(), getTitleField().getY() + 5, 250, 15);
            titleLabel.setLabelFor(getTitleField());
            getContentPane().add(titleLabel);
getTitleField().setToolTipText("<html>Indicare qui il titolo del mittente che sar\u00E0 riportato<br>" +
                               "nell'eventuale attestazione di conformit\u00E0 automatica<br>" +
                               "o nell'eventuale nota di deposito automatica.<br>" +
                               "Se non specificato sar\u00E0 utilizzato il valore 'Avv.'<br>" +
                               "(specificare '-' per indicare titolo vuoto)</html>");
            final TaggedLabel hostLabel = new TaggedLabel();
            hostLabel.setText("Server SMTP");
            hostLabel.setBounds(surnameLabel.getX(), getHostCombo().getY() + 5, 160, 15);
            hostLabel.setLabelFor(getHostCombo());
            getContentPane().add(hostLabel);
            final TaggedLabel portLabel = new TaggedLabel();
            portLabel.setText("Porta");
            portLabel.setBounds(getPortCombo().getX() - 35, getPortCombo().getY() + 5, 100, 15);
            portLabel.setLabelFor(getPortCombo());
            getContentPane().add(portLabel);
            final TaggedLabel userLabel = new TaggedLabel();
            userLabel.setText("Username server SMTP");
            userLabel.setBounds(surnameLabel.getX(), getSmtpUserField().getY() + 5, 160, 15);
            userLabel.setLabelFor(getSmtpUserField());
            getContentPane().add(userLabel);
            final TaggedLabel passwordLabel = new TaggedLabel();
            passwordLabel.setText("Password server SMTP");
            passwordLabel.setBounds(surnameLabel.getX(), getSmtpPasswordField().getY() + 5, 160, 15);
            passwordLabel.setLabelFor(getSmtpPasswordField());
            getContentPane().add(passwordLabel);

            // Captured before any toggling, so the value saved is the field's initial masking
            // character.
            echoChar = getSmtpPasswordField().getEchoChar();
            // The arguments put the show/hide button flush with the password field's right edge
            // and at its top: x = 180 + 280 = 460, y = 360, with the field's height of 23.
            showPswButton = AppSettings.createIconButton(getSmtpPasswordField(),
                                                         "btViewPsw",
                                                         getSmtpPasswordField().getX() + getSmtpPasswordField().getWidth(),
                                                         getSmtpPasswordField().getY(),
                                                         getSmtpPasswordField().getHeight(),
                                                         "mostra/nascondi password",
                                                         "occhio_16.png",
                                                         new ViewPswListener(this));

            getContentPane().add(showPswButton);

            getContentPane().add(getTestButton());

            // Runs after every component in this block has been added, so it reaches each
            // TaggedLabel and LimitedTextField in the content pane and gives them the configured
            // font name and size.
            for (int i = 0; i < getContentPane().getComponentCount(); i++)
            {
                if (getContentPane().getComponent(i) instanceof TaggedLabel)
                {
                    final TaggedLabel l = (TaggedLabel)(getContentPane().getComponent(i));
                    l.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                }
                else if (getContentPane().getComponent(i) instanceof LimitedTextField)
                {
                    final LimitedTextField tf = (LimitedTextField)(getContentPane().getComponent(i));
                    tf.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                }
            }

            // Clears the role selection so that a Lawyer with no stored role, or with an unknown
            // code, shows an empty combo rather than the first entry.
            getRoleCombo().setSelectedIndex(-1);
            // Because && binds tighter than ||, the SMTP group is hidden when pdaRt is set, or
            // when both interactive and relata modes are off. For example, interactive off and
            // relata on with pdaRt off keeps the group visible.
            if (!AppSettings.interactiveMode && !AppSettings.relataMode || SlpctLauncher.pdaRt)
            {
                getSmtpCheck().setVisible(false);
                getHostCombo().setVisible(false);
                hostLabel.setVisible(false);
                getPortCombo().setVisible(false);
                portLabel.setVisible(false);
                getSmtpUserField().setVisible(false);
                userLabel.setVisible(false);
                getSmtpPasswordField().setVisible(false);
                passwordLabel.setVisible(false);
                showPswButton.setVisible(false);
                getTestButton().setVisible(false);
            }

            // Each null text is skipped so that the field keeps its empty default. The store
            // object must be non-null because its fields are read directly, and deleted must be a
            // non-null Boolean because it is unboxed. Any exception here goes to the catch below
            // and stops the remaining fields from loading.
            if (avvocato != null)
            {
                getSenderBox().setSelected(avvocato.sender);
                if (avvocato.notes != null && avvocato.notes.length() > 0)
                    getRoleCombo().setSelectedIndex(roleIndex(avvocato.notes));
                if (avvocato.surname != null)
                    getSurnameField().setText(avvocato.surname);
                if (avvocato.firstName != null)
                    getFirstNameField().setText(avvocato.firstName);
                if (avvocato.taxCode != null)
                    getTaxCodeField().setText(avvocato.taxCode);
                if (avvocato.store.street != null)
                    getAddressField().setText(avvocato.store.street);
                if (avvocato.store.number != null)
                    getCivicField().setText(avvocato.store.number);
                if (avvocato.store.postalCode != null)
                    getPostalCodeField().setText(avvocato.store.postalCode);
                if (avvocato.store.city != null)
                    getCityField().setText(avvocato.store.city);
                if (avvocato.store.province != null)
                    getProvinceField().setText(avvocato.store.province);
                // The PEC address is kept in the Lawyer's city field, the counterpart of onConfirm
                // writing the PEC text there.
                if (avvocato.city != null)
                    getPecField().setText(avvocato.city);
                if (avvocato.title != null)
                    getTitleField().setText(avvocato.title);
                // The direct-SMTP flag comes from the deleted field, and the SMTP host, port,
                // username and password come from postalCode, phone, email and cellPhone,
                // mirroring what onConfirm writes back.
                getSmtpCheck().setSelected(avvocato.deleted.booleanValue());
                if (avvocato.postalCode != null)
                    getHostCombo().setCode(avvocato.postalCode);
                if (avvocato.phone != null && avvocato.phone.length() > 0)
                    getPortCombo().setSelectedIndex(portIndex(avvocato.phone));
                if (avvocato.email != null)
                    getSmtpUserField().setText(avvocato.email);
                if (avvocato.cellPhone != null)
                    getSmtpPasswordField().setText(avvocato.cellPhone);
            }

        }
        catch(Throwable t)
        {
            AppSettings.logAndShowException(t);
        }
    }


    final LockableCheckBox getSenderBox()
    {
        if (senderBox == null)
        {
            try
            {
                senderBox = new LockableCheckBox();
                senderBox.setName("edMittente");
                senderBox.setText("Mittente di buste per via telematica");
                // Anchors the layout: the role combo's x and the surname field's y are both
                // derived from this box's position and size.
                senderBox.setBounds(20, 10, 260, 23);
                senderBox.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return senderBox;
    }


    final CodedComboBox getRoleCombo()
    {
        if (roleCombo == null)
        {
            try
            {
                // Builds parallel code and label vectors; CodedComboBox is given both so that a
                // selected position maps to ROLE_CODES while ROLE_LABELS is displayed.
                final Vector<String> codes = new Vector<String>();
                final Vector<String> labels = new Vector<String>();
                for (int i = 0; i < ROLE_CODES.length; ++i)
                {
                    codes.add(ROLE_CODES[i]);
                    labels.add(ROLE_LABELS[i]);
                }
                roleCombo = new CodedComboBox(labels);
                roleCombo.codes = codes;
                roleCombo.labels = labels;
                roleCombo.setName("cbRuoloSender");
                // x = 20 + 260 + 110 = 390, and with width 190 the combo ends at 580, the same
                // right edge as the full-width text fields.
                roleCombo.setBounds(getSenderBox().getX() + getSenderBox().getWidth() + 110, getSenderBox().getY(), 190, 23);
                roleCombo.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return roleCombo;
    }


    final LimitedTextField getSurnameField()
    {
        if (surnameField == null)
        {
            try
            {
                surnameField = new LimitedTextField();
                surnameField.setName("edCognome");
                // Defines the form's column: x=120, width 460, ending at 580. The rows below reuse
                // these values and step 30 pixels down each time, from y=40 here.
                surnameField.setBounds(120, getSenderBox().getY() + 30, 460, 23);
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return surnameField;
    }


    final LimitedTextField getFirstNameField()
    {
        if (firstNameField == null)
        {
            try
            {
                firstNameField = new LimitedTextField();
                firstNameField.setName("edNome");
                firstNameField.setBounds(getSurnameField().getX(), getSurnameField().getY() + 30, getSurnameField().getWidth(), 23);
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return firstNameField;
    }


    final LimitedTextField getTaxCodeField()
    {
        if (taxCodeField == null)
        {
            try
            {
                // Created with constructor arguments rather than the default, unlike the plain
                // text fields; the postal code and province fields use the same form with
                // different second arguments.
                taxCodeField = new LimitedTextField(0, 16, true, null);
                taxCodeField.setName("edCodFisc");
                taxCodeField.setBounds(getSurnameField().getX(), getFirstNameField().getY() + 30, 200, 23);
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return taxCodeField;
    }


    final LimitedTextField getAddressField()
    {
        if (addressField == null)
        {
            try
            {
                addressField = new LimitedTextField();
                addressField.setName("edVia");
                // The address field is 150 pixels narrower than the surname field (width 310) to
                // leave room for the civic number on the same row.
                addressField.setBounds(getSurnameField().getX(), getTaxCodeField().getY() + 30, getSurnameField().getWidth() - 150, 23);
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return addressField;
    }


    final LimitedTextField getCivicField()
    {
        if (civicField == null)
        {
            try
            {
                civicField = new LimitedTextField();
                civicField.setName("edCivico");
                // x = 120 + 310 + 100 = 530 with width 50, so the civic field ends at 580 in line
                // with the full-width fields.
                civicField.setBounds(getAddressField().getX() + getAddressField().getWidth() + 100, getAddressField().getY(), 50, 23);
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return civicField;
    }


    final LimitedTextField getPostalCodeField()
    {
        if (postalCodeField == null)
        {
            try
            {
                postalCodeField = new LimitedTextField(0, 5, true, null);
                postalCodeField.setName("edCAP");
                postalCodeField.setBounds(getSurnameField().getX(), getCivicField().getY() + 30, 55, 23);
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return postalCodeField;
    }


    final LimitedTextField getCityField()
    {
        if (cityField == null)
        {
            try
            {
                cityField = new LimitedTextField();
                cityField.setName("edLocalita");
                // Fills the space between postal code and province: x = 120 + 55 + 65 = 240, width
                // = 460 - 55 - 190 = 215, so it ends at 455 and leaves room for the province label
                // and field.
                cityField.setBounds(getPostalCodeField().getX() + getPostalCodeField().getWidth() + 65, getPostalCodeField().getY(), getSurnameField().getWidth() - getPostalCodeField().getWidth() - 190, 23);
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return cityField;
    }


    final LimitedTextField getProvinceField()
    {
        if (provinceField == null)
        {
            try
            {
                provinceField = new LimitedTextField(0, 2, true, null);
                provinceField.setName("edProv");
                // Right-aligned with the surname field: x = 580 - 35 = 545, on the same row as the
                // city field.
                provinceField.setBounds(getSurnameField().getX() + getSurnameField().getWidth() - 35, getCityField().getY(), 35, 23);
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return provinceField;
    }


    final LimitedTextField getPecField()
    {
        if (pecField == null)
        {
            try
            {
                pecField = new LimitedTextField();
                pecField.setName("edPec");
                pecField.setBounds(getSurnameField().getX(), getProvinceField().getY() + 30, getSurnameField().getWidth(), 23);
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return pecField;
    }


    final LimitedTextField getTitleField()
    {
        if (titleField == null)
        {
            try
            {
                titleField = new LimitedTextField();
                titleField.setName("edTitolo");
                int w = 100;
                // On macOS the title field moves 20 pixels further right, to x=240 instead of 220,
                // leaving more space for its long label.
                if (AppSettings.isMac == true)
                    w += 20;
                titleField.setBounds(getSurnameField().getX() + w, getPecField().getY() + 30, 120, 23);
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return titleField;
    }


    final LockableCheckBox getSmtpCheck()
    {
        if (smtpCheck == null)
        {
            try
            {
                smtpCheck = new LockableCheckBox();
                smtpCheck.setName("edSMTP");
                smtpCheck.setText("Invio diretto al server SMTP");
                // The extra 20 pixels after the title row separate the SMTP group visually; the
                // box lands at y = 220 + 30 + 20 = 270.
                smtpCheck.setBounds(getSenderBox().getX(), getTitleField().getY() + 30 + 20, 240, 23);
                smtpCheck.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));

smtpCheck.setToolTipText("disponibile solo per gli utenti di SLpw");


                // The listener receives the dialog itself so that it can reach the check box when
                // the user toggles it.
                smtpCheck.addActionListener(new SmtpToggleListener(this));
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return smtpCheck;
    }


    public final CodedComboBox getHostCombo()
    {
        if (hostCombo == null)
        {
            try
            {
                hostCombo = new CodedComboBox();
                hostCombo.setName("edHost");
                hostCombo.setBounds(getSurnameField().getX() + 60, getSmtpCheck().getY() + 30, 280, 23);
                hostCombo.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                // Editable, so the user can type a host that is not among the provider names;
                // validation and the test send read the value through getCode, not the selected
                // index.
                hostCombo.setEditable(true);
                // addComboItemIfAbsent is called once per provider name in array order, so the
                // list follows PROVIDER_NAMES.
                for (int i = 0; i < PROVIDER_NAMES.length; ++i)
                    AppSettings.addComboItemIfAbsent(hostCombo, PROVIDER_NAMES[i]);
                hostCombo.addActionListener(new SmtpHostSelectListener(this));
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return hostCombo;
    }


    public final CodedComboBox getPortCombo()
    {
        if (portCombo == null)
        {
            try
            {
                final Vector<String> codes = new Vector<String>();
                for (int i = 0; i < PORT_VALUES.length; ++i)
                {
                    codes.add(PORT_VALUES[i]);
                }
                // The port strings act as both codes and labels, so the displayed text is the port
                // number itself. The selection starts empty and onConfirm rejects that when SMTP
                // is on.
                portCombo = new CodedComboBox(codes);
                portCombo.codes = codes;
                portCombo.labels = codes;
                portCombo.setName("cbPort");
                portCombo.setSelectedIndex(-1);
                // The combo is 55 pixels wide, or 80 on macOS, and placed so that its right edge
                // stays at 580: x is 525, or 500 on macOS.
                int w = 55;
                if (AppSettings.isMac == true)
                    w += 25;
                portCombo.setBounds(getSurnameField().getX() + getSurnameField().getWidth()
                                    - w,
                                    getHostCombo().getY(), w, 23);
                portCombo.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return portCombo;
    }


    final LimitedTextField getSmtpUserField()
    {
        if (smtpUserField == null)
        {
            try
            {
                smtpUserField = new LimitedTextField();
                smtpUserField.setName("edUsername");
                smtpUserField.setBounds(getHostCombo().getX(), getPortCombo().getY() + 30, 280, 23);
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return smtpUserField;
    }


    final PasswordTextField getSmtpPasswordField()
    {
        if (smtpPasswordField == null)
        {
            try
            {
                smtpPasswordField = new PasswordTextField();
                smtpPasswordField.setName("edPsw");
                // Shares the host combo's x and width (180 and 280), so the show/hide button
                // placed at its right edge sits at x=460.
                smtpPasswordField.setBounds(getHostCombo().getX(), getSmtpUserField().getY() + 30, getHostCombo().getWidth(), 23);
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return smtpPasswordField;
    }


    private SizedButton getTestButton()
    {
        if (testButton == null)
        {
            // Unlike the text-field getters, the button is created before the try block, so a
            // failure while configuring it still returns a non-null button. The confirm and cancel
            // buttons follow the same pattern.
            testButton = new SizedButton();
            try
            {
                testButton.setName("btSMTP_Test");
                testButton.setText("Prova di invio");
                testButton.setBounds(getHostCombo().getX(), getSmtpPasswordField().getY() + 30, 120, 28);
                testButton.addActionListener(new TestSendListener(this));
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return testButton;
    }


    private SizedButton getConfirmButton()
    {
        if (confirmButton == null)
        {
            confirmButton = new SizedButton();
            try
            {
                confirmButton.setName("btConferma");
                confirmButton.setText("Conferma");
                // Fixed position near the bottom of the 610x500 dialog; the cancel button reuses
                // this y so that both sit on one row.
                confirmButton.setBounds(330, 430, 110, 28);
                confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
                confirmButton.addActionListener(new OkListener(this));
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return confirmButton;
    }


    private SizedButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new SizedButton();
            try
            {
                cancelButton.setName("btAnnulla");
                cancelButton.setText("Annulla");
                cancelButton.setBounds(470, getConfirmButton().getY(), 110, 28);
                cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
                cancelButton.addActionListener(new CancelListener(this));
            }
            catch(Throwable t)
            {
                AppSettings.logAndShowException(t);
            }
        }
        return cancelButton;
    }


    static void onSmtpCheckToggled(final AvvocatoDialog dialog, final ActionEvent event)
    {
        // Only a change to checked asks for confirmation; unchecking is never questioned. Any
        // answer other than 0 from showConfirm reverts the box to unchecked, so the SMTP option
        // stays off unless the user accepts the message.
        if (dialog.smtpCheck.isSelected()
            && AppSettings.showConfirm(dialog,
                   "Durante l'invio del deposito al server SMTP sar\u00e0 necessario verificare\r\ndi avere questa funzionalit\u00e0 attiva tramite l'invio del codice fiscale del mittente.\r\nProseguire?",
                   0) != 0)
        {
            dialog.smtpCheck.setSelected(false);
        }
    }


    static void onTestSend(final AvvocatoDialog dialog, final ActionEvent event)
    {
        // The sender of the test message is the PEC field, which must contain "@" before anything
        // else is checked. The checks run in order (sender, host, then recipient), and the first
        // failure shows its own error message.
        final String from = dialog.getPecField().getText().trim();
        if (from != null && from.length() > 0 && from.contains("@"))
        {
            final String host = dialog.getHostCombo().getCode().trim();
            if (host != null && host.length() > 0)
            {
                // The prompt is pre-filled with the sender address. A null return means the dialog
                // was cancelled, and the method then returns without any message.
                final String to = JOptionPane.showInputDialog(dialog, "e-mail destinatario", from);
                if (to != null)
                {
                    if (to.length() <= 0 || !to.contains("@"))
                    {
                        AppSettings.showMessage("specificare un indirizzo e-mail destinatario valido", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // With no port selected, an empty string is passed, leaving the choice to
                    // MailSender.
                    String port = "";
                    final int portIdx = dialog.getPortCombo().getSelectedIndex();
                    if (portIdx >= 0)
                        port = PORT_VALUES[portIdx];
                    // The wait cursor is switched off after the try/catch, so it is restored
                    // whether the send succeeds or fails.
                    AppSettings.setWaitCursor(true, dialog);
                    try
                    {
                        MailSender.send(from, to, "prova pec da SL pct", "e-mail di prova da SL pct", host, port,
                                        dialog.getSmtpUserField().getText().trim(),
                                        dialog.getSmtpPasswordField().getPasswordText().trim(), null, null, null);
                        AppSettings.showMessage("pec di prova inviata con successo", JOptionPane.INFORMATION_MESSAGE);
                    }
                    catch(Throwable t)
                    {
                        // When the thrown error wraps another, the wrapped cause is the one logged
                        // and shown, since it usually carries the real mail error.
                        if (t.getCause() != null)
                            AppSettings.logAndShowException(t.getCause());
                        else
                            AppSettings.logAndShowException(t);
                    }
                    AppSettings.setWaitCursor(false, dialog);
                }
                return;
            }
            AppSettings.showMessage("specificare un server SMTP valido", JOptionPane.ERROR_MESSAGE);
            return;
        }
        AppSettings.showMessage("specificare un indirizzo pec mittente valido", JOptionPane.ERROR_MESSAGE);
    }


    static void onConfirm(final AvvocatoDialog dialog, final ActionEvent event)
    {
        // The checks form one chain in which only the first failing one reports. It shows its
        // message, moves focus to the field concerned and leaves valid false, so the dialog stays
        // open for correction.
        boolean valid;
        if (dialog.getSurnameField().getText().trim().length() == 0)
        {
            AppSettings.showMessage("Il cognome e' un campo obbligatorio", JOptionPane.ERROR_MESSAGE);
            dialog.getSurnameField().requestFocus();
            valid = false;
        }
        else if (dialog.getFirstNameField().getText().trim().length() == 0)
        {
            AppSettings.showMessage("Il nome e' un campo obbligatorio", JOptionPane.ERROR_MESSAGE);
            dialog.getFirstNameField().requestFocus();
            valid = false;
        }
        else if (dialog.getTaxCodeField().getText().trim().length() == 0)
        {
            AppSettings.showMessage("Il codice fiscale e' un campo obbligatorio", JOptionPane.ERROR_MESSAGE);
            dialog.getTaxCodeField().requestFocus();
            valid = false;
        }
        else if (AppSettings.relataMode && dialog.getPecField().getText().trim().length() == 0)
        {
            AppSettings.showMessage("L'indirizzo pec e' un campo obbligatorio", JOptionPane.ERROR_MESSAGE);
            dialog.getPecField().requestFocus();
            valid = false;
        }
        else if (!TaxCodes.isValid(dialog.getTaxCodeField().getText().trim())
                 && AppSettings.showConfirm(dialog, "Codice fiscale non valido. Proseguire comunque?", 0) != 0)
        {
            dialog.getTaxCodeField().requestFocus();
            valid = false;
        }
        else if (dialog.getSmtpCheck().isSelected())
        {
            if (dialog.getPecField().getText().trim().length() == 0)
            {
                AppSettings.showMessage("In caso di invio diretto al server SMTP l'indirizzo pec e' un campo obbligatorio", JOptionPane.ERROR_MESSAGE);
                dialog.getPecField().requestFocus();
                valid = false;
            }
            else if (!dialog.getSenderBox().isSelected())
            {
                AppSettings.showMessage("Solo un mittente pu\u00f2 utilizzare il protocollo SMTP", JOptionPane.ERROR_MESSAGE);
                dialog.getSenderBox().requestFocus();
                valid = false;
            }
            else if (dialog.getHostCombo().getCode().trim().length() == 0)
            {
                AppSettings.showMessage("Server SMTP non specificato", JOptionPane.ERROR_MESSAGE);
                dialog.getHostCombo().requestFocus();
                valid = false;
            }
            else if (dialog.getPortCombo().getSelectedIndex() < 0)
            {
                AppSettings.showMessage("Porta per il server SMTP non specificata", JOptionPane.ERROR_MESSAGE);
                dialog.getPortCombo().requestFocus();
                valid = false;
            }
            else if (dialog.getSmtpUserField().getText().trim().length() == 0)
            {
                AppSettings.showMessage("In caso di invio diretto al server SMTP \u00e8 necessario inserire l'username dell'account pec utilizzato", JOptionPane.ERROR_MESSAGE);
                dialog.getSmtpUserField().requestFocus();
                valid = false;
            }
            else if (dialog.getSmtpPasswordField().getPasswordText().trim().length() == 0)
            {
                AppSettings.showMessage("In caso di invio diretto al server SMTP \u00e8 necessario inserire la password dell'account pec utilizzato", JOptionPane.ERROR_MESSAGE);
                dialog.getSmtpPasswordField().requestFocus();
                valid = false;
            }
            else
            {
                valid = true;
            }
        }
        else
        {
            valid = true;
        }

        if (valid)
        {
            if (dialog.avvocato != null)
            {
                dialog.avvocato.sender = dialog.getSenderBox().isSelected();
                final int roleIdx = dialog.getRoleCombo().getSelectedIndex();
                // A role is stored only for a sender with a selection; in every other case notes
                // is set to an empty string, so an earlier role is cleared.
                if (dialog.avvocato.sender && roleIdx >= 0)
                    dialog.avvocato.notes = ROLE_CODES[roleIdx];
                else
                    dialog.avvocato.notes = "";
                dialog.avvocato.surname = dialog.getSurnameField().getText().trim();
                dialog.avvocato.firstName = dialog.getFirstNameField().getText().trim();
                dialog.avvocato.taxCode = dialog.getTaxCodeField().getText().trim();
                dialog.avvocato.store.street = dialog.getAddressField().getText().trim();
                dialog.avvocato.store.number = dialog.getCivicField().getText().trim();
                dialog.avvocato.store.postalCode = dialog.getPostalCodeField().getText().trim();
                dialog.avvocato.store.city = dialog.getCityField().getText().trim();
                dialog.avvocato.store.province = dialog.getProvinceField().getText().trim();
                // the country is set only when some part of the address was entered
                if (dialog.avvocato.store.street.length() <= 0 && dialog.avvocato.store.postalCode.length() <= 0
                    && dialog.avvocato.store.city.length() <= 0 && dialog.avvocato.store.province.length() <= 0)
                    dialog.avvocato.store.country = "";
                else
                    dialog.avvocato.store.country = "ITALIA";
                dialog.avvocato.title = dialog.getTitleField().getText().trim();
                // The write-back mirrors the constructor's loading: the SMTP flag goes into
                // deleted, the PEC address into city, the host code into postalCode, the port into
                // phone, the username into email and the trimmed password into cellPhone.
                dialog.avvocato.deleted = Boolean.valueOf(dialog.getSmtpCheck().isSelected());
                dialog.avvocato.city = dialog.getPecField().getText().trim();
                dialog.avvocato.postalCode = dialog.getHostCombo().getCode().trim();
                final int portIdx = dialog.getPortCombo().getSelectedIndex();
                // The port is saved as its text from PORT_VALUES, or as an empty string when none
                // is selected, which portIndex later turns back into -1.
                if (portIdx >= 0)
                    dialog.avvocato.phone = PORT_VALUES[portIdx];
                else
                    dialog.avvocato.phone = "";
                dialog.avvocato.email = dialog.getSmtpUserField().getText().trim();
                dialog.avvocato.cellPhone = dialog.getSmtpPasswordField().getPasswordText().trim();
            }
            // result is set only on this path, after all checks pass, so the caller can tell a
            // confirmed edit from one closed any other way.
            dialog.result = true;
            dialog.setVisible(false);
        }
    }


    // shows or hides the characters of the password field linked to the pressed button
    static void onTogglePasswordEcho(final AvvocatoDialog dialog, final ActionEvent event)
    {
        // Acts only when the button's linked component is a PasswordTextField. It switches the
        // echo character between '\0' and the character saved in the constructor, then returns
        // focus to the field so that typing can continue.
        final SizedButton source = (SizedButton)event.getSource();
        if (source.linked != null && source.linked instanceof PasswordTextField)
        {
            final PasswordTextField field = (PasswordTextField)source.linked;
            if (field.getEchoChar() == dialog.echoChar)
                field.setEchoChar('\0');
            else
                field.setEchoChar(dialog.echoChar);
            field.requestFocus();
        }
    }

    final void reset()
    {
    }


    final void save(final ActionEvent event)
    {
    }


    final void print(final ActionEvent event)
    {
    }
}
