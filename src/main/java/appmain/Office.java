package appmain;

import java.util.ArrayList;

public final class Office
{
	public String name;
	public String code;
	public ArrayList items;

	public Office()
	{
		name = null;
		code = null;
		items = null;
	}
}
