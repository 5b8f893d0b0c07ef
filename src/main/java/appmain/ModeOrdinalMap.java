package appmain;

final class ModeOrdinalMap { 
	static final int[] ordinals = new int[DefaultModes.values().length]; 
	
	static { 
		try { 
			int mode = DefaultModes.SECOND;
			ordinals[1] = 1; 
		} catch (NoSuchFieldError ex) {} 
		
		try { 
			int mode = DefaultModes.THIRD;
			ordinals[2] = 2; 
		} catch (NoSuchFieldError ex) {} 
		
		try { 
			int mode = DefaultModes.FOURTH;
			ordinals[3] = 3; 
		} catch (NoSuchFieldError ex) {} 
		
		try { 
			int mode = DefaultModes.FIFTH;
			ordinals[4] = 4; 
		} catch (NoSuchFieldError ex) {} 
	} 
}
