/*
 * Calls a remote signing SOAP service to read the user's certificate and to sign a precomputed
 * SHA-256 hash. Each public method builds a message with a namespaced body element, adds the
 * credential block from addAuthElements, sends it through sendRequest, and checks the response's
 * return element with checkStatus before reading results. Credentials come from static fields of
 * RemoteSignLib and the test flag from AppSettings, so both must be set before either call.
 * Failures surface as exceptions rethrown through @SneakyThrows rather than as declared checked
 * exceptions.
 */
package appmain;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import lombok.SneakyThrows;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ArubaSignClient extends PctService
{
  /**
   * Every request goes to one fixed HTTPS endpoint. configureSsl runs on each call, before
   * sendMessage, and the checked exceptions of both propagate to the caller.
   */
  private static SOAPMessage sendRequest(SOAPMessage message) throws SigningException, PctException, KeyManagementException, NoSuchAlgorithmException
  //-----------------------------------
  {
    String url = "https://pteasb.actalis.it/ArubaSignService/ArubaSignService";
    if (url.toLowerCase().startsWith("https:"))
    {
      //configura la connessione https
      configureSsl(false, null, null, false);
    }
    return sendMessage(message, url);
  }

  /**
   * Passes silently when ret is null, when it has no status child, or when the status text is
   * exactly OK. Any other status text, including empty, throws an Exception whose message joins
   * return_code and description, prefixed by the parent element's local name and a CRLF. For
   * example, parent X, code 0001 and description errore give X, a line break, then 0001 - errore.
   * A missing code or description leaves that part empty, giving " - " at worst.
   */
  @SneakyThrows
  private static void checkStatus(Element ret)
  //---------------------------------------------------
  {
    String sValue, s, sName = "";
    Element status, sn;
    Element desc, rc;
    String description = "";
    String returnCode = "";

    if (ret == null)
    {
      return;
    }
    status = (Element)XmlUtils.getChildElement(ret, "status");
    if (status != null)
    {
      sValue = XmlUtils.getElementText(status);
      if (sValue == null || !sValue.equals("OK"))
      {
        sn = (Element)ret.getParentNode();
        if (sn != null)
        {
          sName = sn.getLocalName();
        }
        desc = (Element)XmlUtils.getChildElement(ret, "description");
        if (desc != null)
        {
          description =  XmlUtils.getElementText(desc);
        }
        rc = (Element)XmlUtils.getChildElement(ret, "return_code");
        if (rc != null)
        {
          returnCode =  XmlUtils.getElementText(rc);
        }
        s = returnCode + " - " + description;
        if (sName != null && sName.length() > 0) s = sName + ":\r\n" + s;
        throw new Exception(s);
      }
    }
  }

  /**
   * Adds under body a new element named by action, then fills it in this order with: the user
   * name, the PIN, a fixed HSM type, the OTP code and the OTP auth type. Returns the created
   * element.
   */
  private static SOAPElement addAuthElements(String action, SOAPElement body) throws SOAPException
  //------------------------------------------------------------------------------------
  {
    SOAPElement element, element2;
    String pin = RemoteSignLib.pin;
    String otp = RemoteSignLib.otpCode;
    String otpAuthType = "firma";

    // Test mode changes only the typeOtpAuth value. The rest of the block is the same in both
    // modes.
    if (AppSettings.remoteSignTestMode)
    {
      otpAuthType = "collaudo";
    }

    element = body.addChildElement(new QName(action));

    element2 = element.addChildElement(new QName("user"));
    element2.addTextNode(RemoteSignLib.username);

    element2 = element.addChildElement(new QName("userPWD"));
    element2.addTextNode(pin);

    element2 = element.addChildElement(new QName("typeHSM"));
    element2.addTextNode("COSIGN");

    element2 = element.addChildElement(new QName("otpPwd"));
    element2.addTextNode(otp);

    element2 = element.addChildElement(new QName("typeOtpAuth"));
    element2.addTextNode(otpAuthType);

    return element;
  }

  @SneakyThrows
  public static CertEntry listCertificates()
  //----------------------------------------------------
  {
    String method = "listCert";
    SOAPMessage soapMessage, response;
    MessageFactory messageFactory;
    SOAPBody soapBody;
    Element ret, certParent;
    NodeList list;
    Element element2;
    CertEntry cert = null;
    String value;

    messageFactory = MessageFactory.newInstance();
    soapMessage = messageFactory.createMessage();
    soapBody = soapMessage.getSOAPBody();

    // For listCert, the credential block is the only content of the body element.
    addAuthElements("Identity", soapBody.addBodyElement(new QName("http://arubasignservice.arubapec.it/", method, "ns1")));

    response = sendRequest(soapMessage);
    if (response != null)
    {
      soapBody = response.getSOAPBody();
      if (soapBody != null)
      {
        // A null response, body or return element makes the method return null without error.
        ret = (Element)XmlUtils.getChildElement(soapBody, "return");
        if (ret != null)
        {
          checkStatus(ret);
          // If app1 is present, a CertEntry is returned even when its id or value child is
          // missing, leaving that field null.
          certParent = (Element)XmlUtils.getChildElement(ret, "app1");
          if (certParent != null)
          {
            cert = new CertEntry();
            list = certParent.getChildNodes();
            if (list != null && list.getLength() > 0)
            {
              for (int i = 0; i < list.getLength(); i++)
              {
                // Only element children are read, so text nodes such as whitespace are skipped.
                // Unknown names are ignored, and a repeated name overwrites the earlier value.
                if (!(list.item(i) instanceof Element)) continue;
                element2 = (Element)list.item(i);
                switch (element2.getNodeName())
                {
                  case "id":
                  {
                    cert.id = XmlUtils.getElementText(element2);
                    break;
                  }
                  case "value":
                  {
                    value = XmlUtils.getElementText(element2);
                    // An empty certificate value is treated as an error rather than as a missing
                    // field.
                    if (value == null || value.length() <= 0)
                    {
                      throw new Exception(method + ": value vuoto");
                    }

                    cert.value = decodeBase64(value);
                    break;
                  }
                }
              }
            }
          }
        }
      }
    }

    return cert;
  }

  /**
   * Signs the given digest remotely and returns the raw signature bytes, or null when the response
   * lacks a return or signature element. The request declares hashtype SHA256, so hash must
   * already be a SHA-256 digest. It is sent base64-encoded, and the signature is base64-decoded on
   * return.
   */
  @SneakyThrows
  public static byte[] signHash(byte[] hash)
  //---------------------------------------------------
  {
    String method = "signhash";
    SOAPMessage soapMessage, response;
    MessageFactory messageFactory;
    SOAPBody soapBody;
    SOAPBodyElement soapBodyElement;
    SOAPElement element, requestElement;
    String value;
    Element ret, outElement;
    byte[] signature = null;

    messageFactory = MessageFactory.newInstance();
    soapMessage = messageFactory.createMessage();
    soapBody = soapMessage.getSOAPBody();

    soapBodyElement = soapBody.addBodyElement(new QName("http://arubasignservice.arubapec.it/", method, "ns1"));
    requestElement = soapBodyElement.addChildElement(new QName("SignHashRequest"));

    // Unlike in listCertificates, the credential block is nested inside SignHashRequest, with the
    // certificate id, hash and options added after it as siblings.
    addAuthElements("identity", requestElement);

    // The same fixed certificate id is sent with every signing request.
    element = requestElement.addChildElement(new QName("certID"));
    element.addTextNode("AS0");

    element = requestElement.addChildElement(new QName("hash"));
    element.addTextNode(encodeBase64(hash));

    element = requestElement.addChildElement(new QName("hashtype"));
    element.addTextNode("SHA256");

    element = requestElement.addChildElement(new QName("requirecert"));
    element.addTextNode("false");

    response = sendRequest(soapMessage);
    if (response != null)
    {
      soapBody = response.getSOAPBody();
      if (soapBody != null)
      {
        ret = (Element)XmlUtils.getChildElement(soapBody, "return");
        if (ret != null)
        {
          checkStatus(ret);
          outElement = (Element)XmlUtils.getChildElement(ret, "signature");
          if (outElement != null)
          {
            value = XmlUtils.getElementText(outElement);
            if (value == null || value.length() <= 0)
            {
              // An empty signature is an error, while a missing signature element only leads to a
              // null result.
              throw new Exception(method + ": signature vuoto");
            }

            signature = decodeBase64(value);
          }
        }
      }
    }

    return signature;
  }
}
