package appmain;

/**
 * Postal address of a professional or of a party.
 */
public final class PostalAddress
{
	public String street = "";
	public String number = "";
	public String postalCode = "";
	public String city = "";
	public String province = "";
	public String country = "";
}
