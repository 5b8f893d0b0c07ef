package appmain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

/**
 * Firma PAdES di un file PDF (salvataggio incrementale, le firme precedenti restano valide)
 * con l'eventuale firma grafica, e lettura delle firme presenti.
 */
public final class PdfSigner {
    private String reason = null;
    private String signatureText = null;
    private byte[] image = null;
    private String signerName = null;

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSignatureText(String text) {
        this.signatureText = text;
    }

    public void setImage(byte[] png) {
        this.image = png;
    }

    public void setSignerName(String name) {
        this.signerName = name;
    }

    /**
     * @param page indice della pagina della firma grafica (-1 = prima pagina)
     */
    public void sign(File in, File out, boolean visible, PDRectangle rect, int page, Calendar when, SignatureInterface signer) throws IOException {
        PDDocument doc = PDDocument.load(in);
        SignatureOptions options = new SignatureOptions();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            PDSignature signature = new PDSignature();
            signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            signature.setSubFilter(PDSignature.SUBFILTER_ETSI_CADES_DETACHED);
            signature.setName(signerName);
            signature.setReason(reason);
            signature.setSignDate(when);
            options.setPreferredSignatureSize(SignatureOptions.DEFAULT_SIGNATURE_SIZE * 2);
            if (visible && rect != null) {
                int pageIndex = page >= 0 && page < doc.getNumberOfPages() ? page : 0;
                options.setVisualSignature(createAppearance(doc.getPage(pageIndex).getMediaBox(), rect));
                options.setPage(pageIndex);
            }
            doc.addSignature(signature, signer, options);
            doc.saveIncremental(fos);
        }
        finally {
            options.close();
            doc.close();
        }
    }

    // documento modello con il solo campo firma e il suo aspetto (testo e immagine)
    private InputStream createAppearance(PDRectangle mediaBox, PDRectangle rect) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(mediaBox);
            doc.addPage(page);
            PDAcroForm acroForm = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(acroForm);
            PDSignatureField field = new PDSignatureField(acroForm);
            PDAnnotationWidget widget = field.getWidgets().get(0);
            acroForm.setSignaturesExist(true);
            acroForm.setAppendOnly(true);
            acroForm.getCOSObject().setDirect(true);
            acroForm.getFields().add(field);
            widget.setRectangle(rect);
            widget.setPage(page);
            page.getAnnotations().add(widget);

            PDFormXObject form = new PDFormXObject(new PDStream(doc));
            form.setResources(new PDResources());
            form.setFormType(1);
            float w = rect.getWidth(), h = rect.getHeight();
            form.setBBox(new PDRectangle(w, h));
            PDAppearanceDictionary appearance = new PDAppearanceDictionary();
            appearance.getCOSObject().setDirect(true);
            PDAppearanceStream stream = new PDAppearanceStream(form.getCOSObject());
            appearance.setNormalAppearance(stream);
            widget.setAppearance(appearance);

            try (PDPageContentStream cs = new PDPageContentStream(doc, stream)) {
                if (image != null) {
                    PDImageXObject img = PDImageXObject.createFromByteArray(doc, image, "coccarda");
                    float ih = h, iw = img.getWidth() * h / Math.max(1, img.getHeight());
                    if (iw > w / 3) {
                        iw = w / 3;
                        ih = img.getHeight() * iw / Math.max(1, img.getWidth());
                    }
                    cs.drawImage(img, 0, (h - ih) / 2, iw, ih);
                }
                if (signatureText != null) {
                    String[] lines = signatureText.split("\n");
                    float left = image != null ? Math.min(w / 3, h) + 2 : 2;
                    float size = (h - 2) / (lines.length * 1.15f);
                    for (String line : lines) {
                        float tw = PDType1Font.HELVETICA.getStringWidth(line) / 1000;
                        if (tw > 0 && tw * size > w - left - 2)
                            size = (w - left - 2) / tw;
                    }
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, size);
                    cs.setLeading(size * 1.15f);
                    cs.newLineAtOffset(left, h - 1 - size);
                    for (String line : lines) {
                        cs.showText(line);
                        cs.newLine();
                    }
                    cs.endText();
                }
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            doc.save(baos);
            return new ByteArrayInputStream(baos.toByteArray());
        }
    }

    /**
     * Legge le firme del PDF: una voce per firma, con il controllo della firma sui byte coperti (ByteRange) se verify.
     */
    public static ArrayList<SignedFileInfo> readSignatures(String path, boolean verify) {
        ArrayList<SignedFileInfo> list = new ArrayList<SignedFileInfo>();
        try {
            byte[] pdf = SignerBase.readFile(path);
            try (PDDocument doc = PDDocument.load(pdf)) {
                for (PDSignature sig : doc.getSignatureDictionaries()) {
                    byte[] contents = sig.getContents(pdf);
                    byte[] signedContent = sig.getSignedContent(pdf);
                    CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signedContent), contents);
                    for (SignerInformation signer : cms.getSignerInfos().getSigners()) {
                        Collection matches = cms.getCertificates().getMatches(signer.getSID());
                        if (matches.isEmpty())
                            continue;
                        SignedFileInfo info = new SignedFileInfo();
                        info.certificate = new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) matches.iterator().next());
                        info.digestAlgOid = signer.getDigestAlgOID();
                        info.encryptionAlgOid = signer.getEncryptionAlgOID();
                        info.signatureAlgName = new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(info.digestAlgOid))
                                + "WITH" + new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(info.encryptionAlgOid));
                        Attribute st = signer.getSignedAttributes() != null ? signer.getSignedAttributes().get(CMSAttributes.signingTime) : null;
                        if (st != null)
                            info.signingTime = Time.getInstance(st.getAttrValues().getObjectAt(0)).getDate();
                        else if (sig.getSignDate() != null)
                            info.signingTime = sig.getSignDate().getTime();
                        if (verify) {
                            try {
                                info.verified = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(info.certificate));
                            }
                            catch (Exception ex) {
                                info.verified = false;
                            }
                        }
                        list.add(info);
                    }
                }
            }
        }
        catch (Exception ex) {
            AppSettings.logger.warning("Lettura firme del pdf " + path + ": " + ex);
        }
        return list;
    }
}
