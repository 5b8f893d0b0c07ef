package appmain;

// client di posta: generico, thunderbird, outlook, apple mail, evolution
public enum ClientMode
{
   GENERIC, APOCOPE, APOFIRMA, ATTO, DECRETO;
}
