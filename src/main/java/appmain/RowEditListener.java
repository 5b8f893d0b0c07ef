/*
 * RowTablePanel calls this at the start of buildRow, before its dialog opens.
 */
package appmain;

public interface RowEditListener {
    public void onChanged();
}
