package appmain;

//riga della griglia di scelta anagrafiche
final class RowEntry
{
  public String label = null;
  public ActParty document = null;
}
