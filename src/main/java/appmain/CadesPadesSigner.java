/*
 * Creates and checks CAdES envelopes (.p7m) and PAdES signatures in PDF files, and maps source
 * files to the names of their signed copies. signFiles drives the flow: it picks local or remote
 * credentials and the algorithms, then for each file it either signs the PDF through signPdf or
 * builds a CMS envelope. Local envelopes come from the Bouncy Castle generator in
 * createCadesSignature; remote ones are a hand-built detached PKCS#7 from createPkcs7Signature,
 * merged into the file by countersignCms. verifyFile and verifyPdfSignatures return one
 * description per signer under a fixed algorithm policy, and containsSignerCode, hasSignature and
 * isSignableFile build on them to skip work already done. An existing signed copy in the output
 * folder is reused as input, so new signatures are added next to earlier ones.
 */
package appmain;

import java.awt.Dialog;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;

import javax.naming.InvalidNameException;
import javax.swing.JOptionPane;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BEROctetString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.cert.X509AttributeCertificateHolder;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCRLStore;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.Store;

/**
 * Keeps no state of its own besides the inherited provider name; credentials, keystore handling
 * and helpers such as readFile, getTaxCode and describeSigner are inherited.
 */
public final class CadesPadesSigner extends SignerBase {
	public CadesPadesSigner() {
		// Adds the provider only when none named BC is registered, so building many signers
		// registers it once per JVM.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		provider = "BC";
	}

	
	/**
	 * Merges two SignedData structures into one attached envelope around originalSigContentBuf. It
	 * keeps every SignerInfo and digest algorithm of oldSignedData (which may be null) and of
	 * newSignedDataBuf, plus the union of their certificates, attribute certificates and CRLs.
	 * SignerInfos are copied as they are, so each keeps verifying only if it was computed over
	 * this same content. Example: an envelope with one signer merged with a detached one-signer
	 * structure gives two SignerInfos, the old one first.
	 */
	private static byte[] buildSignedDataWithCertificates(CMSSignedData oldSignedData, byte[] originalSigContentBuf, byte[] newSignedDataBuf) throws Exception {
		CMSSignedData newSignedData = new CMSSignedData(newSignedDataBuf);
		Store certs, attrCerts, crls;
		SignerInformationStore signerInforationStore;
		Collection collection;
		Iterator it;
		ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
		ASN1EncodableVector signerInfos = new ASN1EncodableVector();
		// contains() on these lists drops duplicates through the equals of X509Certificate,
		// X509CRL and the attribute-certificate holder.
		List realCerts = new ArrayList(), realAttrCerts = new ArrayList(), realCRLs = new ArrayList();
		
		//raccolta dei certificati presenti nell'oldSignedData
		if (oldSignedData != null) {
			certs = oldSignedData.getCertificates();
			attrCerts = oldSignedData.getAttributeCertificates();
			crls = oldSignedData.getCRLs();
			signerInforationStore = oldSignedData.getSignerInfos();
			for (SignerInformation signer : (Collection<SignerInformation>) signerInforationStore.getSigners()) {
				digestAlgorithms.add(signer.getDigestAlgorithmID());
				signerInfos.add(signer.toASN1Structure());
		
				// The stores are scanned again for every signer, and the contains checks keep the
				// repeated passes from adding duplicates; a null selector matches every entry.
				Collection certCollection = certs.getMatches(null);
				Iterator certIt = certCollection.iterator();
				while (certIt.hasNext()) {
					X509CertificateHolder cert = (X509CertificateHolder) certIt.next();
					// A certificate the converter rejects is left out of the merged set instead of
					// failing the whole merge.
					try {
						X509Certificate realCert = new JcaX509CertificateConverter().getCertificate(cert);
						if (!realCerts.contains(realCert))
							realCerts.add(realCert);
					}
					catch (Exception ignored) {
					}
				}
	
				collection = attrCerts.getMatches(null);
				it = collection.iterator();
				while (it.hasNext()) {
					X509AttributeCertificateHolder attrCert = (X509AttributeCertificateHolder) it.next();
					if (!realAttrCerts.contains(attrCert))
						realAttrCerts.add(attrCert);
				}
	
				collection = crls.getMatches(null);
				it = collection.iterator();
				while (it.hasNext()) {
					X509CRLHolder crl = (X509CRLHolder) it.next();
					try {
						X509CRL realCrl = new JcaX509CRLConverter().getCRL(crl);
						if (!realCRLs.contains(realCrl))
							realCRLs.add(realCrl);
					}
					catch (Exception ignored) {
					}
				}
			}
		}
		
		//raccolta dei certificati presenti nel newSignedData
		certs = newSignedData.getCertificates();

		attrCerts = newSignedData.getAttributeCertificates();

		crls = newSignedData.getCRLs();

		signerInforationStore = newSignedData.getSignerInfos();
		// Same collection for the new structure, appended after the old entries so the old signers
		// keep their place first.
		for (SignerInformation signer : (Collection<SignerInformation>) signerInforationStore.getSigners()) {
			digestAlgorithms.add(signer.getDigestAlgorithmID());
			signerInfos.add(signer.toASN1Structure());

			Collection certCollection = certs.getMatches(null);
			Iterator certIt = certCollection.iterator();
			while (certIt.hasNext()) {
				X509CertificateHolder cert = (X509CertificateHolder) certIt.next();
				try {
					X509Certificate realCert = new JcaX509CertificateConverter().getCertificate(cert);
					if (!realCerts.contains(realCert))
						realCerts.add(realCert);
				}
				catch (Exception ignored) {
				}
			}

			collection = attrCerts.getMatches(null);
			it = collection.iterator();
			while (it.hasNext()) {
				X509AttributeCertificateHolder attrCert = (X509AttributeCertificateHolder) it.next();
				if (!realAttrCerts.contains(attrCert))
					realAttrCerts.add(attrCert);
			}

			collection = crls.getMatches(null);
			it = collection.iterator();
			while (it.hasNext()) {
				X509CRLHolder crl = (X509CRLHolder) it.next();
				try {
					X509CRL realCrl = new JcaX509CRLConverter().getCRL(crl);
					if (!realCRLs.contains(realCrl))
						realCRLs.add(realCrl);
				}
				catch (Exception ignored) {
				}
			}
		}
		
		byte[] signedContentBuf = originalSigContentBuf;

		// The content is wrapped as id-data in a BER octet string, so the result carries the
		// content even when newSignedDataBuf was detached.
		ContentInfo encapInfo = new ContentInfo(CMSObjectIdentifiers.data, new BEROctetString(signedContentBuf));
		DERSet digestAlgorithmSet = new DERSet(digestAlgorithms);
		DERSet signerInforationStoreSet = new DERSet(signerInfos);
		
		// Certificates and CRLs are passed as null here and attached in a single step by
		// replaceCertificatesAndCRLs below.
		SignedData sign = new SignedData(
				digestAlgorithmSet,
				encapInfo,
				null,
				null,
				signerInforationStoreSet
				);

		ContentInfo contentInformation = new ContentInfo(
				PKCSObjectIdentifiers.signedData,
				sign
				);

		CMSSignedData newSignedDataTmp = new CMSSignedData(new CMSProcessableByteArray(signedContentBuf), contentInformation);

		newSignedDataTmp = CMSSignedData.replaceCertificatesAndCRLs(newSignedDataTmp, new JcaCertStore(realCerts),
				new CollectionStore(realAttrCerts), new JcaCRLStore(realCRLs));
		return newSignedDataTmp.getEncoded();
	}


	/**
	 * Combines the detached structure cms with the file bytes signedData. If signedData parses as
	 * CMS, its encapsulated content and its signers are kept; otherwise the raw bytes become the
	 * content and only the signer of cms is present. Returns null when either input is null, which
	 * is how signFiles skips a file that createPkcs7Signature reported as already signed.
	 */
	private byte[] countersignCms(byte[] signedData, byte[] cms) throws Exception {
		if (signedData == null || cms == null)
			return null;
		
		CMSSignedData oldSignedData;
		try {
			// Any parse failure sends the bytes down the raw-content path, not only input that is
			// plainly not CMS.
			oldSignedData = new CMSSignedData(signedData);
		}
		catch (Exception ex) {
			oldSignedData = null;
		}
		
		CMSProcessable data;
		if (oldSignedData != null)
			data = oldSignedData.getSignedContent();
		else
			data = new CMSProcessableByteArray(signedData);
		
		//read the signed content into a byte array
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The content is copied out so it can be encapsulated again in the merged structure.
		data.write(baos);
		byte[] originalSigContentBuf = baos.toByteArray();
		
		return buildSignedDataWithCertificates(oldSignedData, originalSigContentBuf, cms);
	}


	/**
	 * close() flushes the buffered stream into bOut before its bytes are read; without it the
	 * returned array could be short or empty.
	 */
	private static byte[] encodeDer(ASN1Encodable attr) throws IOException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		BufferedOutputStream bigOut = new BufferedOutputStream(bOut);
		ASN1OutputStream aOut = new ASN1OutputStream(bigOut);
		aOut.writeObject(attr);
		aOut.close();
		return bOut.toByteArray();
	}


	/**
	 * Builds the signed attributes for one signer: content type id-data, the current signing time
	 * (left out when simplifed is true), the messageDigest given by the caller, and a
	 * signing-certificate-v2 attribute naming signCert by its SHA-256 hash and its issuer plus
	 * serial. digest must already be computed with the algorithm the SignerInfo declares, since
	 * the content is not hashed here.
	 */
	private static ASN1EncodableVector buildSignedAttributes(boolean simplifed, Certificate signCert, byte[] digest) {
		try {
			ASN1EncodableVector signed = new ASN1EncodableVector();
		
			signed.add(new Attribute(CMSAttributes.contentType, new DERSet(PKCSObjectIdentifiers.data)));
			if (!simplifed)
				signed.add(new Attribute(CMSAttributes.signingTime, new DERSet(new DERUTCTime(new Date()))));
		
			signed.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(digest))));
		
			// Add Signing Certificate Attribute with 256 hash
			byte[] signCertBytes = signCert.getEncoded();
			// The certificate hash is SHA-256 whatever digest the signature uses, matching the
			// id_sha256 identifier placed next to it.
			MessageDigest dig = MessageDigest.getInstance("SHA-256");
			byte[] signCertHash256 = dig.digest(signCertBytes);
			ASN1InputStream s = new ASN1InputStream(signCertBytes);
			// The encoding is parsed again with Bouncy Castle types to read the issuer and the
			// serial number.
			org.bouncycastle.asn1.x509.Certificate cert = org.bouncycastle.asn1.x509.Certificate.getInstance(((ASN1Sequence) s.readObject()));
			s.close();
			X500Name x500name = cert.getIssuer();
			GeneralName generalName = new GeneralName(x500name);
			GeneralNames generalNames = new GeneralNames(generalName);
			ASN1Integer serialNumber = cert.getSerialNumber();
			IssuerSerial issuerSerial = new IssuerSerial(generalNames, serialNumber);
		
			AlgorithmIdentifier sha256Aid = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
			ESSCertIDv2 essCertid = new ESSCertIDv2(sha256Aid, signCertHash256, issuerSerial);
			SigningCertificateV2 scv2 = new SigningCertificateV2(new ESSCertIDv2[]{essCertid});
			signed.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(scv2)));
			
			return signed;
		}
		catch (Throwable t) {throw sneakyThrow(t);}
	}


	/**
	 * Derives the SignerId that CMS uses for signCert by building a throwaway SignerInfo keyed by
	 * the issuer and serial of the TBS certificate and reading its identifier back. The digest and
	 * the two algorithm identifiers only fill required fields and do not change the result.
	 * Because the identifier is an IssuerAndSerialNumber, isTagged() is false and the second
	 * branch returns.
	 */
	private SignerId buildSignerId(byte[] digest, X509Certificate signCert) {
		try {
			X509Certificate cert = signCert;
			byte[] digestVal = digest;
			
			AlgorithmIdentifier digAlgId = new AlgorithmIdentifier(new ASN1ObjectIdentifier(CMSSignedDataGenerator.DIGEST_SHA1), new DERNull());
			AlgorithmIdentifier encAlgId = new AlgorithmIdentifier(new ASN1ObjectIdentifier(CMSSignedDataGenerator.ENCRYPTION_RSA));
			
			DEROctetString encDigest = new DEROctetString(digestVal);
			ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(cert.getTBSCertificate()));
			TBSCertificate tbscert = TBSCertificate.getInstance(aIn.readObject());
			IssuerAndSerialNumber encSid = new IssuerAndSerialNumber(tbscert.getIssuer(), tbscert.getSerialNumber().getValue());
	
			SignerInfo info;
			SignerIdentifier sid;
	
			info = new SignerInfo(new SignerIdentifier(encSid), digAlgId, (ASN1Set) null, encAlgId, encDigest, (ASN1Set) null);
	
			try {
				sid = info.getSID();
				if (sid.isTagged()) {
					ASN1OctetString octs = ASN1OctetString.getInstance(sid.getId());
					return new SignerId(octs.getOctets());
				}
				else {
					IssuerAndSerialNumber iAnds = IssuerAndSerialNumber.getInstance(sid.getId());
					return new SignerId(iAnds.getName(), iAnds.getSerialNumber().getValue());
				}
			}
			catch (Exception e) {
				throw new IllegalArgumentException("Invalid sid in buildSignerId:\n" + e.toString());
			}
		}
		catch (Throwable t) {throw sneakyThrow(t);}
	}
	
	
	/**
	 * True when a top-level signer of newSignedData has the same issuer and serial as cert. The
	 * store lookup matches on the SignerId alone, so outDig has no effect, and signers in nested
	 * envelopes or countersignatures are not seen.
	 */
	private boolean isAlreadySignedBy(CMSSignedData newSignedData, byte[] outDig, Certificate cert) {
		SignerId si2 = buildSignerId(outDig, (X509Certificate) cert);
		
		SignerInformationStore signers = newSignedData.getSignerInfos();
		SignerInformation signer = signers.get(si2);
		if (signer != null)
			return true;
		
		return false;
	}

	
	/**
	 * Builds by hand a detached PKCS#7 SignedData with one SignerInfo. It hashes
	 * originalFileContent, or when that is null the encapsulated content of signedFileContent if
	 * it parses as CMS, else its raw bytes. Returns null when that envelope already has a signer
	 * with the issuer and serial of signCert. digestAlg and encryptionAlg must be dotted OIDs
	 * because they go into ASN1ObjectIdentifier, and digestAlg must also be accepted by
	 * MessageDigest.getInstance.
	 */
	public final byte[] createPkcs7Signature(boolean simplifedSignature, byte[] signedFileContent, byte[] originalFileContent, 
			PrivateKey pk, Certificate signCert, Certificate[] realChainCert, String digestAlg, String encryptionAlg, String signatureAlg) {
		try {
			byte[] digest;
			
			byte[] encodingContent;
			if (originalFileContent != null)
				encodingContent = originalFileContent;
			else {
				CMSSignedData oldSignedData;
				try {
					oldSignedData = new CMSSignedData(signedFileContent);
				}
				catch (Exception ex) {
					oldSignedData = null;
				}
				
				CMSProcessable data;
				if (oldSignedData != null) {
					if (isAlreadySignedBy(oldSignedData, signedFileContent, signCert)) {
						System.out.println("Signature already present");
						return null;
					}
						
					data = oldSignedData.getSignedContent();
				}
				else
					data = new CMSProcessableByteArray(signedFileContent);
				
				//read the signed content into a byte array
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				data.write(baos);
				encodingContent = baos.toByteArray();
			}
			
			// This hash of the content only fills the messageDigest attribute; the signature
			// itself covers the encoded attributes.
			digest = MessageDigest.getInstance(digestAlg).digest(encodingContent);
			
			byte[] outp = null;
			
			ASN1EncodableVector s = buildSignedAttributes(simplifedSignature, signCert, digest);
			
			DERSet attr = new DERSet(s);
			// The attributes are encoded as a SET, the form the signature is computed over; the
			// same attr is later placed, implicitly tagged [0], in the SignerInfo, so the signed
			// bytes and the stored attributes stay identical.
			outp = encodeDer(attr);

			byte[] signed = null;
			// With a local key the JCA Signature hashes and signs outp itself; without one, outp
			// is hashed here and the hash is signed by RemoteSignLib.pkcs1SignHash, so
			// signatureAlg plays no part on that path.
			if (pk != null) {
				Signature sig = Signature.getInstance(signatureAlg);
				sig.initSign(pk);
				sig.update(outp);
				signed = sig.sign();
			}
			else {
				digest = MessageDigest.getInstance(digestAlg).digest(outp);
				signed = RemoteSignLib.pkcs1SignHash(digest);
			}
			
			ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
			ASN1EncodableVector digestAlgorithm = new ASN1EncodableVector();
			digestAlgorithm.add(new ASN1ObjectIdentifier(digestAlg));
			digestAlgorithm.add(DERNull.INSTANCE);
			digestAlgorithms.add(new DERSequence(digestAlgorithm));

			ASN1EncodableVector contentinfo = new ASN1EncodableVector();
			ASN1EncodableVector signerinfo = new ASN1EncodableVector();

			// The content info holds only the id-data type and no content, which makes the
			// signature detached; countersignCms adds the content afterwards.
			contentinfo.add(new ASN1ObjectIdentifier(PKCSObjectIdentifiers.data.getId()));
			ASN1Sequence content = new DERSequence(contentinfo);
			
			ASN1EncodableVector vCerts = new ASN1EncodableVector();
			
			int i;
			// Every chain certificate is parsed into an ASN.1 object; the signing certificate
			// appears in the set only if the chain contains it.
			for (i = 0; i < realChainCert.length; i++) {
				vCerts.add(new ASN1InputStream(new ByteArrayInputStream(realChainCert[i].getEncoded())).readObject());
			}
			
			DERSet dercertificates = new DERSet(vCerts);
	
			// Version 1 matches the IssuerAndSerialNumber identifier built next.
			signerinfo.add(new ASN1Integer(1));
			ASN1EncodableVector issuerAndSerialNumber = new ASN1EncodableVector();
			
			X509Certificate x509SignCert = (X509Certificate) signCert;
			byte[] signCertEncoded = x509SignCert.getTBSCertificate();
			ASN1InputStream aIn = new ASN1InputStream(new BufferedInputStream(new ByteArrayInputStream(signCertEncoded)));
			ASN1Sequence seqa = (ASN1Sequence) aIn.readObject();
			// the issuer follows the serial number, shifted by one when the explicit version tag is present
			int pos = seqa.getObjectAt(0) instanceof ASN1TaggedObject ? 3 : 2;
			
			Object o = seqa.getObjectAt(pos);
			
			issuerAndSerialNumber.add((ASN1Primitive) o);
			issuerAndSerialNumber.add(new ASN1Integer(((X509Certificate) signCert).getSerialNumber()));
			signerinfo.add(new DERSequence(issuerAndSerialNumber));
			
			// Add the digestAlgorithm
			ASN1EncodableVector digestAlgorithm2 = new ASN1EncodableVector();
			digestAlgorithm2.add(new ASN1ObjectIdentifier(digestAlg));
			digestAlgorithm2.add(DERNull.INSTANCE);
			signerinfo.add(new DERSequence(digestAlgorithm2));
			
			// Add the authenticatedAttributes, field [0] of the SignerInfo
			signerinfo.add(new DERTaggedObject(false, 0, attr));
		
			// Add the digestEncryptionAlgorithm
			ASN1EncodableVector digestEncryptionAlgorithm = new ASN1EncodableVector();
			digestEncryptionAlgorithm.add(new ASN1ObjectIdentifier(encryptionAlg));
			digestEncryptionAlgorithm.add(DERNull.INSTANCE);
			signerinfo.add(new DERSequence(digestEncryptionAlgorithm));
		
			// Add the encrypted digest
			signerinfo.add(new DEROctetString(signed));
		
			// Finally build the body out of all the components above
			ASN1EncodableVector body = new ASN1EncodableVector();
			// Version, digest algorithms, content info, certificates as implicit [0] and the
			// signer set follow in the order the PKCS#7 syntax fixes.
			body.add(new ASN1Integer(1));
			body.add(new DERSet(digestAlgorithms));
			
			body.add(content);
			body.add(new DERTaggedObject(false, 0, dercertificates));
			
			// Only allow one signerInfo
			body.add(new DERSet(new DERSequence(signerinfo)));
		
			// Now we have the body, wrap it in it's PKCS7Signed shell
			// and return it
			ASN1EncodableVector whole = new ASN1EncodableVector();
			whole.add(new ASN1ObjectIdentifier(PKCSObjectIdentifiers.signedData.getId()));
			// The outer [0] is explicit, unlike the implicit tags inside the body.
			whole.add(new DERTaggedObject(0, new DERSequence(body)));
		
			return encodeDer(new DERSequence(whole));
		}
		catch (Throwable ex) {throw sneakyThrow(ex);}
	}

	
	/**
	 * Produces an attached CAdES envelope with the Bouncy Castle generator. If signedContentBuf is
	 * already CMS, the new signer is added next to its signers, certificates, attribute
	 * certificates and CRLs over the same encapsulated content; otherwise the bytes become the
	 * content. Returns null when signCert already signs the top level, and wraps failures of
	 * generate in SigningException with the cause text appended.
	 */
	private byte[] createCadesSignature(byte[] signedContentBuf, PrivateKey pk, Certificate signCert, 
			Certificate[] chain, String digestAlgorithm, String signatureAlgorithm) {
		try {
			CMSSignedData oldSignedData;
			try {
				oldSignedData = new CMSSignedData(signedContentBuf);
			}
			catch (Exception ex) {
				oldSignedData = null;
			}
			
			if (oldSignedData != null && isAlreadySignedBy(oldSignedData, signedContentBuf, signCert)) {
				System.out.println("Signature already present");
				return null;
			}
			
			org.bouncycastle.asn1.x509.Certificate cert = org.bouncycastle.asn1.x509.Certificate.getInstance(signCert.getEncoded());
			
			ArrayList realChainList = new ArrayList();
			realChainList.addAll(Arrays.asList(chain));
			JcaCertStore chainStore = new JcaCertStore(realChainList);

			JcaSignerInfoGeneratorBuilder b = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build());
			// Keys other than DSA get the attribute set from buildSignedAttributes, which needs
			// the content digest computed first; DSA keys keep the default attribute table of the
			// generator.
			if (!(pk instanceof DSAPrivateKey)) {
				CMSProcessable data;
				
				if (oldSignedData != null)
					data = oldSignedData.getSignedContent();
				else
					data = new CMSProcessableByteArray(signedContentBuf);

				// The content written through DigestOutputStream supplies the messageDigest value,
				// computed with the same digestAlgorithm name the caller passes.
				MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
				DigestOutputStream digestOutputStream = new DigestOutputStream(digest);
				data.write(digestOutputStream);
				
				ASN1EncodableVector s = buildSignedAttributes(false, signCert, digest.digest());
				b.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(s)));
			}

			ContentSigner signer = new JcaContentSignerBuilder(signatureAlgorithm).build(pk);
			CMSSignedData newSignedData;

			CMSSignedDataGenerator cmsGen = new CMSSignedDataGenerator();

			cmsGen.addSignerInfoGenerator(b.build(signer, new X509CertificateHolder(cert)));
			
			cmsGen.addCertificates(chainStore);

			CMSTypedData signedData;
			
			// Carrying over the old certificates, CRLs and signers keeps the earlier signatures in
			// the output; the chain store was added above, so the two certificate sources may
			// overlap.
			if (oldSignedData != null) {
				Store certificates;
				Store attrCert;
				Store crls;
				certificates = oldSignedData.getCertificates();
				crls = oldSignedData.getCRLs();
				attrCert = oldSignedData.getAttributeCertificates();
				
				cmsGen.addCertificates(certificates);
				cmsGen.addAttributeCertificates(attrCert);
				cmsGen.addCRLs(crls);

				cmsGen.addSigners(oldSignedData.getSignerInfos());

				signedData = oldSignedData.getSignedContent();
			}
			else
				signedData = new CMSProcessableByteArray(signedContentBuf);

			try {
				// true encapsulates the content, so the result is a self-contained .p7m.
				newSignedData = cmsGen.generate(signedData, true);
			}
			catch (Throwable t) {
				String errmsg = t.toString();
				Throwable tCause = t.getCause();
				if (tCause != null)
					errmsg += "\r\n\r\nCausa:\r\n" + t.getCause();
				throw new SigningException(errmsg, t);
			}
			
			return newSignedData.getEncoded();
		}
		catch (Throwable t) {throw sneakyThrow(t);}
	}


	/**
	 * Signs each entry of filePaths into outputPath; returns false when the user cancels or no
	 * credentials are chosen, true when the loop completes. Both arrays are changed in place:
	 * filePaths entries are redirected to existing signed copies, and signedFilePaths, when its
	 * length matches, receives each output path. PDFs that already carry a signature, or every PDF
	 * when signAlreadySigned is set, get a PAdES signature in name_signed.pdf, other files a CAdES
	 * .p7m, and a failure on any file stops the batch.
	 */
	public final boolean signFiles(Dialog parentDialog, String[] filePaths, String[] signedFilePaths, String outputPath, 
			boolean batchMode, boolean autoSelectOnly, boolean remoteSigning, boolean signAlreadySigned, 
			boolean usePdfSignature, boolean selectPdfSignatureArea, ArrayList pdfSignatureCodFiscList, 
			boolean reuseParamProvider) throws SigningException {
		if (outputPath == null || outputPath.length() <= 0)
			throw new SigningException("signFile(): percorso destinazione per i file firmati non specificato");
		
		outputPath = AppSettings.withTrailingSeparator(outputPath);
		
		//prepara il file su cui apporre la firma
		String destFilePath;
		// Redirects each input to its .p7m in outputPath when one exists, so a file signed before
		// gets one more signature instead of a new envelope; a .p7m input is first copied there
		// when no copy exists. Example: with outputPath /out/, a.txt maps to /out/a.txt.p7m, and
		// a.p7m keeps its name because addP7mExtension leaves it alone.
		for (int i=0; i<filePaths.length; i++) {
			destFilePath = outputPath + addP7mExtension(AppSettings.getFileName(filePaths[i]));
			if (filePaths[i].toLowerCase().endsWith(".p7m")) {
				if (AppSettings.fileExists(filePaths[i]) && !AppSettings.fileExists(destFilePath)) {
					AppSettings.copyFileSafely(filePaths[i], destFilePath);
					if (signedFilePaths != null && signedFilePaths.length == filePaths.length)
						signedFilePaths[i] = destFilePath;
				}
			}
			if (AppSettings.fileExists(destFilePath))
				filePaths[i] = destFilePath;
		}
		
		//verifica se tutti i file sono leggibili
		for (int i=0; i<filePaths.length; i++)
			if (!AppSettings.fileExists(filePaths[i]))
				throw new SigningException("Can not read the file for signing " + filePaths[i] + ".");

		try {
			SigningCredentials signingCredentials;
			
			// Remote signing has no local private key: the certificate comes from the service, the
			// chain holds only that certificate, and a signer code read from it is required.
			if (remoteSigning) {
				boolean ok;
				try {ok = RemoteSignLib.initUserPwd(parentDialog, reuseParamProvider);}
				catch (Throwable t) {
					throw new SigningException(t.toString() + "\n\n", t);
				}
				if (!ok)
					return false;
				
				AppSettings.remoteSignatureUsed = true;
				
				signingCredentials = new SigningCredentials();
				signingCredentials.privateKey = null;
				signingCredentials.certificate = null;
				signingCredentials.certificateChain = null;
				signingCredentials.reason = null;
				signingCredentials.signerCode = null;
				
				byte[] payload = null;
				try {
					payload = RemoteSignLib.getSignerCert();
				}
				catch (Throwable t) {
					throw new SigningException(t.toString() + "\n\n", t);
				}
				if (payload == null)
					throw new SigningException("Firma remota: impossibile leggere il certificato di firma");
				
				X509Certificate cert = SignerBase.parseCertificate(payload);
				Certificate[] chain = new Certificate[1];
				chain[0] = cert;
				
				signingCredentials.certificate = cert;
				
				signingCredentials.certificateChain = chain;
				signingCredentials.signerCode = getTaxCode(cert, false);
				if (signingCredentials.signerCode == null || signingCredentials.signerCode.length() <= 0)
					throw new SigningException("Firma remota: impossibile leggere il codice fiscale dal certificato di firma");
				
				//inserimento del nome del firmatario (o del codice fiscale) nell'etichetta dell'utente remoto
				if (RemoteSignLib.saveDevice && RemoteSignLib.usernames != null) {
					String subjCN = "";
					try {subjCN = getCommonName(cert.getSubjectDN().getName());}
					catch (Exception ignored) {}
					if (subjCN == null || subjCN.length() <= 0)
						subjCN = signingCredentials.signerCode;
					String certLabel = RemoteSignLib.username + " (" + subjCN + ")";
					RemoteSignLib.usernames.set(0, certLabel);
					AppSettings.setPropertyInFile(AppSettings.getSlpctIniPath(), "FirmaRemotaUsername", certLabel);
				}
			}
			else {
				// Reuses lastCredentials from an earlier call instead of asking again.
				if (reuseParamProvider) {
					AppSettings.logger.log(Level.INFO, "signFile(): riutilizzo delle credenziali di firma");
					signingCredentials = reuseCredentials(parentDialog, batchMode, autoSelectOnly, true, null, lastCredentials.privateKey,
							lastCredentials.certificate, lastCredentials.certificateChain, lastCredentials.reason, lastCredentials.signerCode);
				}
				else
					signingCredentials = selectCredentials(parentDialog, batchMode, autoSelectOnly, true);
					
				if (signingCredentials == null)
					return false;
			}

			// These defaults also apply to remote signing, where privateKey is null, and to keys
			// that are neither RSA nor DSA; only a local DSA key switches to SHA-1 with DSA.
			String digAlgOID = CMSSignedDataGenerator.DIGEST_SHA256; //"2.16.840.1.101.3.4.2.1"
			String encryptAlgOID = CMSSignedDataGenerator.ENCRYPTION_RSA; //"1.2.840.113549.1.1.1"
			String signatureAlgOID = "SHA256withRSA";
			if (signingCredentials.privateKey != null) {
				if ((signingCredentials.privateKey instanceof RSAPrivateKey) || "RSA".equalsIgnoreCase(signingCredentials.privateKey.getAlgorithm())) {
					digAlgOID = CMSSignedDataGenerator.DIGEST_SHA256;
					encryptAlgOID = CMSSignedDataGenerator.ENCRYPTION_RSA;
					signatureAlgOID = "SHA256withRSA";
				}
				else if ((signingCredentials.privateKey instanceof DSAPrivateKey) || "DSA".equalsIgnoreCase(signingCredentials.privateKey.getAlgorithm())) {
					digAlgOID = CMSSignedDataGenerator.DIGEST_SHA1;
					encryptAlgOID = CMSSignedDataGenerator.ENCRYPTION_DSA;
					signatureAlgOID = "SHA1withDSA";
				}
			}

			// The remote session is opened lazily and once, before the first file that really
			// needs a signature, so a run where every file is already signed never opens it.
			boolean openRemoteSession = false;
			for (int i=0; i<filePaths.length; i++) {
				try {
					// A PDF with no signature goes to the CAdES branch unless signAlreadySigned is
					// set.
					boolean explicitPades = filePaths[i].toLowerCase().endsWith(".pdf") && (signAlreadySigned || hasSignature(filePaths[i]));
					if (explicitPades) {
						String rilevatoPercorsoCadesPades = null;
						destFilePath = outputPath + toSignedPdfName(AppSettings.getFileName(filePaths[i]));
						
						// Placement checks run only for visible signatures and only when the
						// source is not already the signed copy. With area selection, an earlier
						// copy already signed by this signer is deleted when the user's choice
						// returns 0, so the signature can be placed again; otherwise a warning is
						// prepared when the source is signed by someone else.
						if (usePdfSignature && !destFilePath.toLowerCase().equals(filePaths[i].toLowerCase())) {
							if (selectPdfSignatureArea) {
								if (!containsSignerCode(filePaths[i], signingCredentials.signerCode)) {
									if (AppSettings.fileExists(destFilePath) && containsSignerCode(destFilePath, signingCredentials.signerCode)) {
										int res = AppSettings.askChoiceSimple(parentDialog, "Il file risulta già firmato da \"" + signingCredentials.signerCode + "\":\r\n" 
												+ "annullare le firme per riposizionare la firma grafica?", 0, 0);
										if (res == 0)
											AppSettings.deleteFile(destFilePath);
									}
								}
							}
							else if (hasSignature(filePaths[i]) && !containsSignerCode(filePaths[i], signingCredentials.signerCode)) {
								rilevatoPercorsoCadesPades = "ATTENZIONE:\r\n"
									+ "il file \"" + AppSettings.getFileName(filePaths[i]) + "\" risulta già firmato da altri:\r\n"
									+ "visualizzare questo file pdf per verificare eventuali sovrapposizioni dell'area di firma\r\n"
									+ "e nel caso si desideri posizionare da altra parte la firma grafica\r\n"
									+ "firmare di nuovo questo file tramite il pulsante 'Firma'";
							}
						}
							
						// Signing works on the copy in outputPath: an existing copy becomes the
						// input, otherwise the source is copied there first.
						if (AppSettings.fileExists(destFilePath))
							filePaths[i] = destFilePath;
						else
							AppSettings.copyFileSafely(filePaths[i], destFilePath);
						
						if (signedFilePaths != null && signedFilePaths.length == filePaths.length)
							signedFilePaths[i] = destFilePath;
						
						// A copy that already holds this signer code is left as it is and only
						// logged.
						if (containsSignerCode(filePaths[i], signingCredentials.signerCode))
							AppSettings.logger.log(Level.INFO, "File \"{0}\" GIA'' firmato PADES da {1} (\"{2}\")",
									new Object[] {filePaths[i], signingCredentials.signerCode, destFilePath});
						else {
							PDRectangle pdfRectangle = null;
							int pdfSigPage = -1;
							
							//calcola il rettangolo del pdf da usare per la firma
							if (usePdfSignature) {
								// Default box in PDF units with y growing upward: x from 30 to 115
								// and y from 780 to 820; pdfSigPage stays -1 unless the dialog
								// picks a page.
								int rectX = 30;
								int rectYTop = 820;
								int rectWidth = 85;
								int rectHeight = 40;
								
								if (selectPdfSignatureArea) { //l'utente seleziona l'area di firma
									boolean doingSign = false;
									try {
										SignatureAreaDialog dlg = new SignatureAreaDialog(parentDialog, filePaths[i]);
										try {
											if (dlg.display(false)) {
												doingSign = true;
												
												pdfSigPage = dlg.pageIndex;
												
												rectX = dlg.signatureArea.x;
												// The rectangle built below then has lower-left y
												// equal to the dialog's y and upper-right y equal to
												// y plus height.
												rectYTop = dlg.signatureArea.y + dlg.signatureArea.height;
												rectWidth = dlg.signatureArea.width;
												rectHeight = dlg.signatureArea.height;
											}
										}
										finally {
											dlg.dispose();
										}
									}
									catch (Exception ex) {
										AppSettings.logAndShowException(ex);
									}
									
									if (!doingSign)
										throw new SigningException("procedimento di firma interrotto da utente\n\n");
								}
								else if (pdfSignatureCodFiscList != null && signingCredentials.signerCode != null && signingCredentials.signerCode.length() > 0) { //cerca di distribuire le firme grafiche nella pagina
									// Each distinct signer code gets a slot in
									// pdfSignatureCodFiscList, which the caller keeps between
									// calls, and each slot shifts the box 105 points right: slot 0
									// at x 30, slot 2 at 240, slot 5 would be 555 and is clamped
									// to 500.
									int sigNum = -1;
									String codFisc;
									for (int j=0; j<pdfSignatureCodFiscList.size(); j++) {
										codFisc = (String)pdfSignatureCodFiscList.get(j);
										if (signingCredentials.signerCode.equals(codFisc)) {
											sigNum = j;
											break;
										}
									}
									if (sigNum < 0) {
										pdfSignatureCodFiscList.add(signingCredentials.signerCode);
										sigNum = pdfSignatureCodFiscList.size() - 1;
									}
									rectX = 30 + 105 * sigNum;
									if (rectX > 500)
										rectX = 500;
								}
								
								pdfRectangle = new PDRectangle();
								pdfRectangle.setLowerLeftX(rectX);
								pdfRectangle.setUpperRightX(rectX + rectWidth);
								pdfRectangle.setLowerLeftY(rectYTop - rectHeight);
								pdfRectangle.setUpperRightY(rectYTop);
							}
							
							if (remoteSigning && !openRemoteSession)
								openRemoteSession = RemoteSignLib.initSession(parentDialog, filePaths.length);
							
							// Output goes to a temporary file that is then copied over the
							// destination, and the temporary file is removed even on failure;
							// source and destination can be the same file at this point.
							File tmpFile = File.createTempFile("sltmp", ".pdf");
							try {
								signPdf(signingCredentials.privateKey, signingCredentials.certificate, signingCredentials.certificateChain, 
										digAlgOID, encryptAlgOID, signatureAlgOID, filePaths[i], tmpFile.getAbsolutePath(), 
										null, usePdfSignature, pdfRectangle, pdfSigPage, null);
								AppSettings.copyFileSafely(tmpFile.getAbsolutePath(), destFilePath);
								AppSettings.logger.log(Level.INFO, "File \"{0}\" firmato PADES con successo (\"{1}\")",
										new Object[] {filePaths[i], destFilePath});
							} finally {
								tmpFile.delete();
							}

							if (rilevatoPercorsoCadesPades != null && rilevatoPercorsoCadesPades.length() > 0)
								AppSettings.showMessageDefault(rilevatoPercorsoCadesPades, JOptionPane.WARNING_MESSAGE);
						}
					}
					else if (containsSignerCode(filePaths[i], signingCredentials.signerCode)) {
						// A file whose signers already include this code counts as signed, and its
						// own path is reported as the output.
						if (signedFilePaths != null && signedFilePaths.length == filePaths.length)
							signedFilePaths[i] = filePaths[i];
						AppSettings.logger.log(Level.INFO, "File \"{0}\" GIA'' firmato CADES da {1})",
								new Object[] {filePaths[i], signingCredentials.signerCode});
					}
					else {
						if (remoteSigning && !openRemoteSession)
							openRemoteSession = RemoteSignLib.initSession(parentDialog, filePaths.length);
						
						// The whole file is read into memory and replaced by the new envelope
						// bytes.
						byte[] originalSigContentBuf = readFile(filePaths[i]);

						// Remote signing cannot use the generator's content signer, so a detached
						// PKCS#7 carrying the remote signature is built and merged with the file
						// by countersignCms. A null from either route means this signer is already
						// present, and nothing is written.
						if (remoteSigning) {
							originalSigContentBuf = countersignCms(originalSigContentBuf, createPkcs7Signature(false, originalSigContentBuf, null, null,
									signingCredentials.certificate, signingCredentials.certificateChain,
									digAlgOID, encryptAlgOID, signatureAlgOID));
						}
						else {
							originalSigContentBuf = createCadesSignature(originalSigContentBuf, signingCredentials.privateKey,
									signingCredentials.certificate, signingCredentials.certificateChain, digAlgOID, signatureAlgOID);
						}
						
						if (originalSigContentBuf != null) {
							destFilePath = outputPath + addP7mExtension(AppSettings.getFileName(filePaths[i]));
							writeFile(originalSigContentBuf, destFilePath);
								
							if (signedFilePaths != null && signedFilePaths.length == filePaths.length)
								signedFilePaths[i] = destFilePath;
								
							AppSettings.logger.log(Level.INFO, "File \"{0}\" firmato CADES con successo (\"{1}\")",
									new Object[] {filePaths[i], destFilePath});
						}
					}
				}
				catch (Throwable t) {
					// A message containing "azione annullata" counts as cancellation and returns
					// false; interactive local runs get a hint appended, the keystore-mode hint
					// for the incorrect-parameter text, otherwise a device hint unless the user
					// interrupted.
					String errmsg = t.toString();
					if (errmsg.toLowerCase().contains("azione annullata"))
						return false;
					else if (!batchMode && !autoSelectOnly && !remoteSigning) {
						if (errmsg.toLowerCase().contains("parametro non corretto") || errmsg.toLowerCase().contains("parameter is incorrect"))
							errmsg += "\n\nRiprovare a firmare dopo aver impostato la modalità 'Keystore PKCS11' spuntando 'Keystore PKCS11' dal menu File - Impostazioni.";
						else if (!errmsg.toLowerCase().contains("interrotto da utente"))
							errmsg += "\n\nChiudere eventuali altri programmi che utilizzano il dispositivo di firma.";
					}
					errmsg = "Errore durante la firma del file " + filePaths[i] + ":\n" + errmsg;
					throw new SigningException(errmsg + "\n\n", t);
				}
			}
		}
		finally {
			// The local keystore is closed whatever the outcome; remote signing has none to close.
			if (!remoteSigning)
				closeKeystore(false);
		}
		
		return true;
	}
	

	/**
	 * Returns the text appended to a signer description, empty for a valid signature with an
	 * unexpired certificate. isExpired is called first with null and, when that reports expiry,
	 * again with signingTime. Example: a certificate expired today but valid at signing adds the
	 * "SCADUTO ma VALIDO" note and no invalid mark, while one already expired at signing also
	 * forces " - FIRMA NON VALIDA".
	 */
	private static String buildSignatureStatus(String filePath, String signerCode, X509Certificate cert, Date signingTime, boolean isValid) {
		String statusInfo = "";
		
		X509Certificate forcedCert = cert;
		if (SignerBase.isExpired(cert, null)) {
			if (signingTime != null) {
				if (isExpired(cert, signingTime)) {
					if (isValid) {
						isValid = false;
					}
					statusInfo += " - CERTIFICATO SCADUTO";
					AppSettings.logger.log(Level.WARNING, statusInfo + ": file: {0}, codFisc: {1}", new String[] {filePath, signerCode});
				}
				else {
					statusInfo += " - CERTIFICATO SCADUTO ma VALIDO alla data di firma (" + XmlUtils.formatTimestamp(XmlUtils.fromDate(signingTime)) + ")";
					AppSettings.logger.log(Level.WARNING, statusInfo + ": file: {0}, codFisc: {1}", new String[] {filePath, signerCode});
				}
			}
			else {
				statusInfo += " - CERTIFICATO SCADUTO (data di firma non disponibile)";
				AppSettings.logger.log(Level.WARNING, statusInfo + ": file: {0}, codFisc: {1}", new String[] {filePath, signerCode});
			}
		}
		if (!isValid)
			statusInfo += " - FIRMA NON VALIDA";
		
		return statusInfo;
	}


	/**
	 *  Verifica i paramentri DigestAlgorithm, EncryptionAlgorithm e SignatureAlgorithm : sono del tipo "a priori" richiesto ?
	 */
	public static Vector verifyFile(String filePath, boolean[] verifySigns, boolean[] isNested, boolean[] hasCounterSign, boolean includeStatusAndType) {
		// Returns one description per signer of the CMS file, or of the PDF through
		// verifyPdfSignatures, and an empty Vector when the file is missing or not CMS. The
		// one-element arrays are out flags, reset to false first. With a non-empty verifySigns the
		// loop goes into nested envelopes, adding their signers to the same list and clearing
		// verifySigns[0] when any level has a signer failing the policy or the cryptographic
		// check; with verifySigns null only the outer level is listed.
		try {
			Vector signedByList = new Vector();
			CMSSignedData cmsSignedData;
			boolean isValid;
			byte[] signhFileContent;
			
			if (verifySigns != null && verifySigns.length > 0)
				verifySigns[0] = false;
			if (isNested != null && isNested.length > 0)
				isNested[0] = false;
			if (hasCounterSign != null && hasCounterSign.length > 0)
				hasCounterSign[0] = false;
			
			if (!AppSettings.fileExists(filePath))
				return signedByList;

			if (filePath.toLowerCase().endsWith(".pdf"))
				return verifyPdfSignatures(filePath, verifySigns, includeStatusAndType);

			byte[] cmsData;
			try {cmsData = readFile(filePath);}
			catch (IOException e) {
				throw new SigningException("Can not read the file for verifying " + filePath + ":\n" + e.toString(), e);
			}
			
			try {cmsSignedData = new CMSSignedData(cmsData);}
			catch (Exception ex) {
				return signedByList;
			}
			
			if (verifySigns != null && verifySigns.length > 0)
				verifySigns[0] = true;
			
			// Each pass handles one envelope level; another level exists only when the
			// encapsulated content itself parses as CMS.
			for(;;) {
				Store certStore = cmsSignedData.getCertificates();
				SignerInformationStore signerStore = cmsSignedData.getSignerInfos();
				Collection c = signerStore.getSigners();
		
				int countTotSigs = 0, countValidSigs = 0;
		
				// countTotSigs is increased in the loop header, so every signer counts even when
				// its checks fail.
				for (Iterator it = c.iterator(); it.hasNext(); countTotSigs++) {
					SignerInformation signer = (SignerInformation) it.next();
					Collection certCollection = certStore.getMatches(signer.getSID());
					
					// Takes the first certificate matching the signer's issuer and serial; when
					// there is none, next() throws and the error reaches the caller.
					X509CertificateHolder certHolder = (X509CertificateHolder)certCollection.iterator().next();
					
					X509Certificate cert = new JcaX509CertificateConverter().getCertificate(certHolder);
					
					String msg = describeSigner(cert);
					isValid = true;
					// Policy: the digest must be the SHA-256 OID, the encryption OID one of the
					// two accepted values, and the certificate's signature algorithm name must
					// contain SHA256. The first failing rule marks the signer invalid and is
					// logged, and a null OID passes.
					if (verifySigns != null || includeStatusAndType) {
						String oid = signer.getDigestAlgOID();
						if (oid != null && !oid.equals(CMSSignedDataGenerator.DIGEST_SHA256)) {
							isValid = false;
							AppSettings.logger.log(Level.WARNING, "Firma non valida: file: {0}, codFisc: {1}, digestAlg: {2}", new String[] {filePath, msg, oid});
						}
						oid = signer.getEncryptionAlgOID();
						if (isValid && oid != null && !oid.equals(CMSSignedDataGenerator.ENCRYPTION_RSA) && !oid.equals("1.2.840.113549.1.1.11")) {
							isValid = false;
							AppSettings.logger.log(Level.WARNING, "Firma non valida: file: {0}, codFisc: {1}, encryptAlg: {2}", new String[] {filePath, msg, oid});
						}
						oid = cert.getSigAlgName();
						if (isValid && oid != null && !oid.toUpperCase().contains("SHA256")) {
							isValid = false;
							AppSettings.logger.log(Level.WARNING, "Firma non valida: file: {0}, codFisc: {1}, signatureAlg: {2}", new String[] {filePath, msg, oid});
						}
					}
					
					if (includeStatusAndType) {
						Date sigDate = null;
						AttributeTable signedAttrTable = signer.getSignedAttributes();
						if (signedAttrTable != null) {
							Attribute attr = signedAttrTable.get(CMSAttributes.signingTime);
							if (attr != null) {
								// Reads the first value of the signing-time attribute; without it
								// sigDate stays null and an expired certificate is reported with
								// the date unavailable.
								Time signingTime = Time.getInstance(attr.getAttrValues().getObjectAt(0).toASN1Primitive());
								sigDate = signingTime.getDate();
							}
						}
						msg += buildSignatureStatus(filePath, msg, cert, sigDate, isValid);
					}
				   
					// Cryptographic verification runs only for signers that passed the policy; a
					// false result just leaves the signer uncounted.
					if (verifySigns != null && isValid && signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert)))
						countValidSigs++;
					
					signedByList.add(msg);

					if (hasCounterSign != null && hasCounterSign.length > 0 && signer.getCounterSignatures().size() > 0)
						hasCounterSign[0] = true;
				}
		
				if (verifySigns == null || verifySigns.length <= 0)
					return signedByList;
				
				// Once cleared, the flag is never set back to true at deeper levels.
				if (verifySigns[0] && countValidSigs != countTotSigs)
					verifySigns[0] = false;
				
				CMSProcessable sc = cmsSignedData.getSignedContent();
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				sc.write(baos);
				signhFileContent = baos.toByteArray();
				
				// Example: for a.pdf.p7m.p7m the outer signers are listed, then the inner ones,
				// and the loop stops when the PDF bytes fail to parse, with isNested[0] set to
				// true.
				try {
					cmsSignedData = new CMSSignedData(signhFileContent);
					if (isNested != null && isNested.length > 0)
						isNested[0] = true;
				}
				catch (Exception ex) {
					break;
				}
			}
		   
			return signedByList;
		}
		catch (Throwable t) {throw sneakyThrow(t);}
	}


	/**
	 * ritorna true se una delle firme del file contiene signerCode, altrimenti false
	 */
	public final boolean containsSignerCode(String filePath, String signerCode) {
		// Looks for signerCode as a substring of each description from verifyFile, which lists
		// only the outer CMS level here because verifySigns is null; a null or empty code gives
		// false.
		if (signerCode == null || signerCode.length() <= 0)
			return false;
		
		Vector signaturesInfo = verifyFile(filePath, (boolean[]) null, (boolean[]) null, (boolean[]) null, false);
		
		String entry;
		for (int i=0; i<signaturesInfo.size(); i++) {
			entry = (String)signaturesInfo.elementAt(i);
			if (entry == null || entry.length() <= 0)
				continue;
			
			if (entry.contains(signerCode))
				return true;
		}
		
		return false;
	}


	/**
	 * estrae il contenuto originale di un file firmato CAdES, anche con firme annidate
	 */
	public static byte[] extractSignedContent(String filePath) {
		// Unwraps nested envelopes until the content no longer parses as CMS, at most 100 levels,
		// and returns those innermost bytes; null when the file is missing or not CMS. Example:
		// with two envelopes, the first pass yields the inner envelope and i becomes 1, the second
		// yields the document, whose parse fails and ends the loop.
		try {
			if (!AppSettings.fileExists(filePath))
				return null;
			
			byte[] originalFileContent;
			try {originalFileContent = readFile(filePath);}
			catch (IOException e) {
				throw new SigningException("Can not read the file " + filePath + ":\n" + e.toString(), e);
			}
			
			CMSSignedData cmsSignedData = null;
			try {cmsSignedData = new CMSSignedData(originalFileContent);} 
			catch (Exception ignored) {}
			
			if (cmsSignedData == null)
				return null;
			
			byte[] signhFileContent = null;
			int i = 0;
			while (i < 100) {
				CMSProcessable sc = cmsSignedData.getSignedContent();
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				sc.write(baos);
				signhFileContent = baos.toByteArray();
				
				try {
					cmsSignedData = new CMSSignedData(signhFileContent);
					i++;
				}
				catch (Exception ex) {
					break;
				}
			}
			
			return signhFileContent;
		}
		catch (Throwable t) {throw sneakyThrow(t);}
	}


	/**
	 * ritorna true se il file ha almeno una firma, oppure false
	 */
	public static boolean hasSignature(String filePath) throws InvalidNameException {
		// For PDFs, true when verifyPdfSignatures lists at least one signature; for other files,
		// true when the bytes parse as CMS, whatever signers it holds.
		if (AppSettings.fileExists(filePath)) {
			if (filePath.toLowerCase().endsWith(".pdf")) {
				Vector signaturesInfo = verifyPdfSignatures(filePath, null, false);
				return signaturesInfo.size() > 0;
			}
			else {
				byte[] signedFileContent = extractSignedContent(filePath);
				return signedFileContent != null;
			}
		}
		return false;
	}
	
	
	/**
	 * Applies the policy and output format of verifyFile to the signatures returned by
	 * PdfSigner.readSignatures, asking for cryptographic checks only when verifySigns is
	 * non-empty. verifySigns[0] starts true and turns false unless every signature is both
	 * policy-valid and marked verified, so a PDF with no signatures leaves it true.
	 */
	private static Vector verifyPdfSignatures(String filePath, boolean[] verifySigns, boolean includeStatusAndType) throws InvalidNameException {
		Vector signaturesInfo = new Vector();
		String codFiscFirmatario, msg;
		SignedFileInfo sfi;
		boolean fileValid;
		
		if (verifySigns != null && verifySigns.length > 0)
			verifySigns[0] = true;
		
		int countValidSigs = 0;
		ArrayList signedFileInfoList = PdfSigner.readSignatures(filePath, verifySigns != null && verifySigns.length > 0);
		for (int i=0; i<signedFileInfoList.size(); i++) {
			sfi = (SignedFileInfo)signedFileInfoList.get(i);
			codFiscFirmatario = describeSigner(sfi.certificate);
			fileValid = true;
			msg = codFiscFirmatario;
			
			if (includeStatusAndType || verifySigns != null) {
				String oid = sfi.digestAlgOid;
				if (oid != null && !oid.equals(CMSSignedDataGenerator.DIGEST_SHA256)) {
					fileValid = false;
					AppSettings.logger.log(Level.WARNING, "Firma non valida: file: {0}, codFisc: {1}, digestAlg: {2}", new String[] {filePath, codFiscFirmatario, oid});
				}
				oid = sfi.encryptionAlgOid;
				if (fileValid && oid != null && !oid.equals(CMSSignedDataGenerator.ENCRYPTION_RSA) && !oid.equals("1.2.840.113549.1.1.11")) {
					fileValid = false;
					AppSettings.logger.log(Level.WARNING, "Firma non valida: file: {0}, codFisc: {1}, encryptAlg: {2}", new String[] {filePath, codFiscFirmatario, oid});
				}
				oid = sfi.signatureAlgName;
				if (fileValid && oid != null && !oid.toUpperCase().contains("SHA256")) {
					fileValid = false;
					AppSettings.logger.log(Level.WARNING, "Firma non valida: file: {0}, codFisc: {1}, signatureAlg: {2}", new String[] {filePath, codFiscFirmatario, oid});
				}
			}
			
			if (includeStatusAndType)
				msg += buildSignatureStatus(filePath, codFiscFirmatario, sfi.certificate, sfi.signingTime, fileValid);
			
			if (verifySigns != null && fileValid && sfi.verified)
				countValidSigs++;
			
			signaturesInfo.add(msg);
		}

		if (verifySigns != null && verifySigns.length > 0 && verifySigns[0] && countValidSigs != signedFileInfoList.size())
			verifySigns[0] = false;
		
		return signaturesInfo;
	}
	
	
	/**
	 * Signs src into dest through PdfSigner, handing the key, chain and algorithms to a
	 * SignatureSigner that also receives this instance. The current time is both the signing time
	 * passed to sign and the time shown in the visible text.
	 */
	private void signPdf(PrivateKey pk, Certificate signCert, Certificate[] chain, 
			String digestAlg, String encryptionAlg, String signatureAlg, String src, String dest, 
			String reason, boolean visibleSignature, PDRectangle signatureRectangle, int page, Calendar signDate) {
		try {
			File file = new File(src);

			if (!file.exists() || !file.canRead())
				throw new Exception("The file '" + file.getAbsolutePath() + "' doesn't exist.");
			
			File outFile = new File(dest);
			Calendar now = Calendar.getInstance();

			PdfSigner pdfSigner = new PdfSigner();
			
			pdfSigner.setReason(null);
			
			if (visibleSignature) {
				X509Certificate x509Cert = (X509Certificate) signCert;
				String x509SubjName = getCommonName(x509Cert.getSubjectDN().getName());
				String cn = getTaxCode(x509Cert, false); //cerca il codice fiscale dal certificato
		
				// A common name made of parts separated by '/' keeps only the parts before the
				// first tax-code token, never the last part; a single part is kept whole. Example:
				// the parts "A B", a tax code and an id give "A B".
				String[] cnParts = x509SubjName.split("\\/");
				if (cnParts.length > 1) {
					String cn2 = "";
					for (int i=0; i<cnParts.length-1 && !isTaxCodeToken(cnParts[i]); i++)
						cn2 += cnParts[i] + " ";
					x509SubjName = cn2.trim();
				}
				
				StringBuilder cnInfo = new StringBuilder();
				cnInfo.append("Firmato digitalmente da\n");
				cnInfo.append(x509SubjName).append('\n');
				if (cn.length() > 0) {
					cnInfo.append(cn).append('\n');
				}
				
				// The visible text ends with the time in UTC as dd-MM-yyyy HH:mm.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				cnInfo.append(sdf.format(now.getTime()));
				cnInfo.append(" UTC");
		
				pdfSigner.setSignatureText(cnInfo.toString());
				
				// A missing image only logs a warning and a read error is ignored, so signing goes
				// on either way.
				URL jimage = AppSettings.getResourceUrl("images/coccarda.png");
				try {
					if (jimage != null) {
						InputStream image = jimage.openStream();
						if (image != null) {
							try {pdfSigner.setImage(readStream(image));} finally {image.close();}
						}
					}
					else {
						String msg = "Impossibile leggere dalle risorse: images/coccarda.png";
						AppSettings.logger.log(Level.WARNING, msg);
					}
				}
				catch (IOException ignored) {}
			}
			
			pdfSigner.setSignerName(getCommonName(((X509Certificate) signCert).getSubjectDN().getName()));

			SignatureSigner signatureSigner = new SignatureSigner(this, pk, signCert, chain, digestAlg, encryptionAlg, signatureAlg);
			pdfSigner.sign(file, outFile, visibleSignature, signatureRectangle, page, now, signatureSigner);
		}
		catch (Throwable t) {throw sneakyThrow(t);}
	}


	//ritorna true se il filePath è firmabile con firma CAdES o PAdES, altrimenti ritorna false
	public static boolean isSignableFile(String filePath) {
		// True for any .p7m name without reading the file, false for names other than .pdf, and
		// for a PDF true only when it already has a signature; any exception gives false.
		try {
			if (filePath.toLowerCase().endsWith(".p7m"))
				return true;
			
			if (!filePath.toLowerCase().endsWith(".pdf"))
				return false;
			
			return hasSignature(filePath); //ritorna true se il file ha almeno una firma, oppure false
		}
		catch (Throwable t) {return false;}
	}


	//ritorna il path per il file con l'estensione del firmato
	public static String addP7mExtension(String filePath) {
		// The check ignores case, so doc.P7M stays as is while doc.pdf becomes doc.pdf.p7m.
		String retval = filePath;
		if (!retval.toLowerCase().endsWith(".p7m"))
			retval += ".p7m";
		return retval;
	}
	

	//ritorna il path per il file pdf firmato
	public static String toSignedPdfName(String filePath) {
		// Example: report.pdf becomes report_signed.pdf and a.b.pdf becomes a.b_signed.pdf; a name
		// already ending in _signed.pdf, or with no dot, comes back unchanged. Any extension is
		// replaced, not only .pdf.
		String retval = filePath;
		if (!retval.toLowerCase().endsWith("_signed.pdf")) {
			int lastDotPos = retval.lastIndexOf(".");
			if (lastDotPos >= 0) {
				retval = retval.substring(0, lastDotPos);
				retval += "_signed.pdf";
			}
		}
		return retval;
	}
	
	//ritorna il path per il file senza l'estensione p7m
	public static String stripP7mExtension(String filePath) {
		// Removes every trailing .p7m whatever its case: x.pdf.p7m.P7M becomes x.pdf.
		String retval = filePath;
		while (retval.toLowerCase().endsWith(".p7m"))
			retval = retval.substring(0, retval.length()-4);
		return retval;
	}

	
	/**
	 * Ritorna il path per il cades o il pades firmato distinguendo tra pdf e file normale
	 */
	public static String signedOutputPath(String outputPath, String filePath) {
		// A PDF is expected as _signed.pdf when PAdES signing is configured or it already has a
		// signature, otherwise as .p7m, and every other file as .p7m. outputPath is joined as
		// given, so it must end with a separator.
		String fileName = AppSettings.getFileName(filePath);
		String signedFilePath;
		if (fileName.toLowerCase().endsWith(".pdf")) {
			if (AppSettings.padesSignature || isSignableFile(filePath))
				signedFilePath = outputPath+toSignedPdfName(fileName);
			else
				signedFilePath = outputPath+addP7mExtension(fileName);
		}
		else
			signedFilePath = outputPath+addP7mExtension(fileName);
		
		return signedFilePath;
	}
	
	/**
	 * Ritorna il path completo per il file firmato se esiste.
	 */
	public static String findExistingSignedFile(String outputPath, String originalFilePath) {
		// When the expected path is absent, tries the .p7m copy and then the _signed.pdf copy, the
		// latter winning if both exist; when none exists the expected path is returned anyway, so
		// callers must check existence.
		String signedFilePath = signedOutputPath(outputPath, originalFilePath);
		if (!AppSettings.fileExists(signedFilePath)) {
			String fileName = AppSettings.getFileName(originalFilePath);
			String candidate = outputPath + addP7mExtension(fileName);
			if (AppSettings.fileExists(candidate))
				signedFilePath = candidate;
			if (fileName.toLowerCase().endsWith(".pdf")) {
				candidate = outputPath + toSignedPdfName(fileName);
				if (AppSettings.fileExists(candidate))
					signedFilePath = candidate;
			}
		}
		return signedFilePath;
	}
	
	/**
	 * Ritorna il path del firmato se esiste, altrimenti il path di partenza.
	 */
	public static String resolveSignedFile(String outputPath, String originalFilePath) {
		// Falls back to the original path when no signed copy exists.
		String candidate = findExistingSignedFile(outputPath, originalFilePath);
		return AppSettings.fileExists(candidate) ? candidate : originalFilePath;
	}
	
	/**
	 * Ritorna il nome del file firmato (solo nome, senza path).
	 */
	public static String getFileName(String signedFilePath) {
		return AppSettings.getFileName(signedFilePath);
	}
	
	
	/**
	 * Deletes the .p7m copy and, for a PDF, the _signed.pdf copy, each only if present.
	 */
	public static void deleteSignedCopies(String outputPath, String sourceFilePath) {
		String fileName = AppSettings.getFileName(sourceFilePath);
		String candidate = outputPath + addP7mExtension(fileName);
		if (AppSettings.fileExists(candidate))
			AppSettings.deleteFile(candidate);
		if (fileName.toLowerCase().endsWith(".pdf")) {
			candidate = outputPath + toSignedPdfName(fileName);
			if (AppSettings.fileExists(candidate))
				AppSettings.deleteFile(candidate);
		}
	}

	
	/**
	 * Example: with outputPath /out/, /in/a.pdf.p7m maps to /out/a.pdf; a path not ending in .p7m
	 * comes back unchanged, directory included.
	 */
	public static String originalFilePath(String outputPath, String p7mPath) {
		String dest = p7mPath;
		if (p7mPath.toLowerCase().endsWith(".p7m")) {
			dest = outputPath + stripP7mExtension(AppSettings.getFileName(p7mPath));
		}
		return dest;
	}


	/**
	 * ritorna true se il certificato (.cer, DER o PEM) risulta scaduto
	 */
	public static boolean isCertificateExpired(String cerPath) {
		// CertificateFactory reads both DER and PEM; an unreadable file or one that is not a
		// certificate is logged and reported as not expired.
		try (InputStream in = new java.io.FileInputStream(cerPath)) {
			X509Certificate cert = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in);
			return isExpired(cert, null);
		}
		catch (Exception ex) {
			AppSettings.logger.log(Level.WARNING, "Certificato {0} non leggibile: {1}", new Object[] {cerPath, ex.toString()});
			return false;
		}
	}


	/**
	 * ritorna true se il valore e' un codice fiscale (16 caratteri) o una partita IVA (11 cifre) validi
	 */
	public static boolean isValidCode(String code) {
		// Checks the check character of an 11-digit number or a 16-character code after trimming
		// and upper-casing. Example for 11 digits: in 12345678903 the odd-index digits 2, 4, 6, 8,
		// 0 double to 4, 8, 12, 16, 0 and reduce to 4, 8, 3, 7, 0, sum 22; adding 1+3+5+7+9 = 25
		// gives 47, and (10 - 7) % 10 = 3 matches the last digit.
		if (code == null)
			return false;
		code = code.trim().toUpperCase();
		if (code.matches("[0-9]{11}")) {
			int sum = 0;
			for (int i = 0; i < 10; i++) {
				int c = code.charAt(i) - '0';
				if (i % 2 == 1) {
					c *= 2;
					if (c > 9)
						c -= 9;
				}
				sum += c;
			}
			return (10 - sum % 10) % 10 == code.charAt(10) - '0';
		}
		if (!isTaxCodeToken(code) || code.length() != 16)
			return false;
		// For 16 characters, digits count 0 to 9 and letters 0 to 25; positions 0, 2, 4 and so on
		// go through odd, the others add their value directly, and the last character must equal
		// 'A' plus the sum modulo 26.
		final int[] odd = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23};
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			char ch = code.charAt(i);
			int v = Character.isDigit(ch) ? ch - '0' : ch - 'A';
			sum += i % 2 == 0 ? odd[v] : v;
		}
		return code.charAt(15) == (char) ('A' + sum % 26);
	}


	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased and T is inferred as an unchecked type at each call site, so
		// checked exceptions pass without a throws clause; the RuntimeException return type only
		// lets callers write throw sneakyThrow(t) to end a branch.
		throw (T) thrown;
	}
}
