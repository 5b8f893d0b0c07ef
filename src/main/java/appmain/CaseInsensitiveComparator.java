/*
 * Orders CaseInsensitiveComparator objects by label, upper-casing both labels first so letter case
 * is ignored.
 */
package appmain;

import java.util.Comparator;

public final class CaseInsensitiveComparator implements Comparator {
	public String key;
	public String label;

	public CaseInsensitiveComparator(FormPanel owner) {
	}

	@Override
	public final int compare(Object first, Object second) {
		return ((CaseInsensitiveComparator) first).label.toUpperCase().compareTo(
				((CaseInsensitiveComparator) second).label.toUpperCase());
	}
}
