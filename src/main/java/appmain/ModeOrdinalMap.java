/*
 * Builds a table sized to the ClientMode constants, setting slots 1 to 4 to the values 1 to 4 when
 * APOCOPE, APOFIRMA, ATTO and DECRETO resolve. A slot whose constant raises NoSuchFieldError stays
 * 0.
 */
package appmain;

final class ModeOrdinalMap { 
	static final int[] ordinals = new int[ClientMode.values().length]; 
	
	static { 
		try { 
			int mode = ClientMode.APOCOPE.ordinal();
			ordinals[1] = 1; 
		} catch (NoSuchFieldError ex) {} 
		
		try { 
			int mode = ClientMode.APOFIRMA.ordinal();
			ordinals[2] = 2; 
		} catch (NoSuchFieldError ex) {} 
		
		try { 
			int mode = ClientMode.ATTO.ordinal();
			ordinals[3] = 3; 
		} catch (NoSuchFieldError ex) {} 
		
		try { 
			int mode = ClientMode.DECRETO.ordinal();
			ordinals[4] = 4; 
		} catch (NoSuchFieldError ex) {} 
	} 
}
