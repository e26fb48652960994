/*
 * Contract for pooled objects: id, swap eligibility, usage stamp and swap-out.
 */
package com.pelrivan.sys.util;

public interface PoolEntry {

	public int getId();

	public boolean isSwappable();

	public int getUsageOrdinal();

	public void setUsageOrdinal(int ordinal);

	public void swapOut();
}
