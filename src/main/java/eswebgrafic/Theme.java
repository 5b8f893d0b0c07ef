package eswebgrafic;

import java.awt.Color;

// sfondo personalizzato delle finestre di dialogo con l'interfaccia web
public final class Theme {

	private Theme() { }

	public static boolean customBackground = false;

	public static Color backgroundColor = new Color(0xF4, 0xF6, 0xF9);
}
