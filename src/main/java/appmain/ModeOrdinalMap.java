package appmain;

final class ModeOrdinalMap { 
	static final int[] ordinals = new int[ClientMode.values().length]; 
	
	static { 
		try { 
			int mode = ClientMode.SECOND;
			ordinals[1] = 1; 
		} catch (NoSuchFieldError ex) {} 
		
		try { 
			int mode = ClientMode.THIRD;
			ordinals[2] = 2; 
		} catch (NoSuchFieldError ex) {} 
		
		try { 
			int mode = ClientMode.FOURTH;
			ordinals[3] = 3; 
		} catch (NoSuchFieldError ex) {} 
		
		try { 
			int mode = ClientMode.FIFTH;
			ordinals[4] = 4; 
		} catch (NoSuchFieldError ex) {} 
	} 
}
