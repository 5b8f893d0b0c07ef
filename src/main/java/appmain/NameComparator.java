/*
 * Orders NameComparator objects by their key strings, using String's natural, case-sensitive
 * order.
 */
package appmain;

import java.util.Comparator;

public final class NameComparator implements Comparator {
	public String key;
	public String label;

	public NameComparator(FormPanel owner) {
	}

	@Override
	public final int compare(Object first, Object second) {
		return ((NameComparator) first).key.compareTo(((NameComparator) second).key);
	}
}
