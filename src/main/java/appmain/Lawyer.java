package appmain;

import java.util.ArrayList;
import java.util.Vector;

public final class Lawyer
{
	public boolean sender;
	public String addendumType;
	public Vector emailAddresses;
	public Vector phoneNumbers;
	public String surname;
	public String firstName;
	public String taxCode;
	public String notes;
	public String city;
	public Boolean deleted;
	public String address;
	public String postalCode;
	public String phone;
	public String email;
	public boolean active;
	public LawyerXmlCodec store;
	public ArrayList attachments;

	public Lawyer()
	{
		sender = false;
		addendumType = "";
		emailAddresses = null;
		phoneNumbers = null;
		surname = "";
		firstName = "";
		taxCode = "";
		this.notes = "";
		city = "";
		deleted = Boolean.FALSE;
		address = "";
		postalCode = "";
		phone = "";
		email = "";
		active = false;
		store = new LawyerXmlCodec();
		attachments = null;
	}
}
