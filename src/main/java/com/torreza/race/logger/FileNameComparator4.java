/*
 * Orders File objects by name, ignoring case, so "b.txt" sorts before "C.txt"; both arguments must
 * be File instances.
 */
package com.torreza.race.logger;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator4 implements Comparator
{
	@Override
	public final int compare(final Object arg0, final Object arg1)
	{
		final File f0 = (File) arg0;
		final File f1 = (File) arg1;
		return f0.getName().compareToIgnoreCase(f1.getName());
	}
}
