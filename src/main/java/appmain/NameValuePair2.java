package appmain;

public final class NameValuePair2
{
	public String name;
	public String value;

	public NameValuePair2()
	{
		name = null;
		value = null;
	}
}
