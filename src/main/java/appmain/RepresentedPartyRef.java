package appmain;

public final class RepresentedPartyRef
{
	public String name;
	public String value;

	public RepresentedPartyRef()
	{
		name = null;
		value = null;
	}
}
