/*
 * Binds the EvoSLGateway interface to native code: every method is declared native, so the Java
 * class holds no fields or logic. Each call passes its arguments through JNI to a platform library
 * and returns whatever String or boolean that library produces.
 */
import appmain.EvoSLGateway;

public class AppToSLpct implements EvoSLGateway {

	/**
	 * Instances carry no state, so any number can be created and they all share the same native
	 * entry points.
	 */
	public AppToSLpct() { }

	/**
	 * Calling any of these methods before the library exporting its JNI symbol is bound throws
	 * UnsatisfiedLinkError instead of returning a value.
	 */
	@Override
	public native String EvoSLCalcolaIDSL(String tserver, String apppath);
	@Override
	public native boolean EvoSLInviaBustaByEMail(String server, String port,
                                                     String mailbox, String mpwd, String toAdd,
                                                     String ttl, String mtxt, boolean frmini,
                                                     String tppath, String [] attlst);
	@Override
	public native boolean EvoSLWriteDocRecord(String id, String sub, String ttl,
                                                  String op, String element,
                                                  String indri, String pthsl, String flsd,
	String textne,String ImgTest,String xXMLValidate, String [] file,
	String [] xfal);

	@Override
	public native String EvoSLCalcolaIDSLNew(String tserver, String apppath);
	@Override
	public native boolean EvoSLInviaBustaByEMailNew(String server, String port,
                                                        String mailbox, String mpwd, String toAdd,
                                                        String ttl, String mtxt, boolean frmini,
                                                        String tppath, String [] attlst);
	/**
	 * This overload adds from, ccs and bccs and drops mtxt. Because the name is overloaded, JNI
	 * resolves each variant to a symbol carrying its argument signature, so both variants must
	 * exist in the native library.
	 */
	@Override
	public native boolean EvoSLInviaBustaByEMailNew(String server, String port,
                                                        String mailbox, String mpwd,String from, String toAdd,
                                                        String ttl, String[] ccs, String[] bccs,boolean frmini,
                                                        String tppath, String [] attlst);
	@Override
	public native boolean EvoSLWriteDocRecordNew(String id, String sub, String ttl,
                                                     String op, String element,
                                                     String indri, String pthsl, String flsd,
                                                     String textne,String ImgTest,String xXMLValidate, String [] file,
	String [] xfal);

	@Override
	public native boolean InviaBustaByEMail(String server, String mailbox, String mpwd,String to, String[] from,String[] cc,String[] bcc);

	}
