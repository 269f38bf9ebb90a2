package com.ti.eps.nav.host.util;

import java.util.Comparator;

/**
 * Orders arrays of comparable elements element by element; when one array is a prefix of the
 * other, the shorter comes first. Two arrays compare as 0 only when they hold equal elements.
 */
public class ArrayComparator implements Comparator<Object[]>
{
	public int compare(Object[] a, Object[] b)
	{
		int n = Math.min(a.length, b.length);
		for (int i = 0; i < n; i++)
		{
			// Elements at the same index must be comparable to each other. A null element throws
			// at this line.
			int c = ((Comparable) a[i]).compareTo(b[i]);
			if (c != 0)
			{
				return c;
			}
		}
		// Equal prefix: the shorter array sorts first, e.g. {1} before {1, 2}.
		return a.length - b.length;
	}
}
