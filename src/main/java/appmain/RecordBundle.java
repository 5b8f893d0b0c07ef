package appmain;

import java.util.ArrayList;

public final class RecordBundle
{
	public String name;
	public String code;
	public ArrayList items;

	public RecordBundle()
	{
		name = null;
		code = null;
		items = null;
	}
}
