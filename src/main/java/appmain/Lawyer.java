package appmain;

import java.util.ArrayList;
import java.util.Vector;

public final class Lawyer
{
	public boolean sender;
	public String addendumType;
	public Vector documents;
	public Vector assignedIds;
	public String surname;
	public String firstName;
	public String taxCode;
	public String notes;
	public String city;
	public Boolean deleted;
	public String title;
	public String postalCode;
	public String phone;
	public String email;
	public String cellPhone;
	public boolean specialist;
	public PostalAddress store;
	public ArrayList attachments;

	public Lawyer()
	{
		sender = false;
		addendumType = "";
		documents = null;
		assignedIds = null;
		surname = "";
		firstName = "";
		taxCode = "";
		this.notes = "";
		city = "";
		deleted = Boolean.FALSE;
		title = "";
		postalCode = "";
		phone = "";
		email = "";
		cellPhone = "";
		specialist = false;
		store = new PostalAddress();
		attachments = null;
	}
}
