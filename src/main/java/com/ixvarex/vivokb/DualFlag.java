package com.ixvarex.vivokb;

/**
 * This class holds a flag value together with an active state, which is set
 * to <code>true</code> on construction.
 */
public final class DualFlag
{
	/**
	 * The value of the flag.
	 */
	private boolean flag;
	
	/**
	 * Whether the flag is active.
	 */
	private boolean active;
	
	/**
	 * The constructor. It will set its initial value according to the passed in
	 * parameter and set its active flag to be true.
	 * 
	 * @param flag
	 *            The flag's initial value.
	 */
	public DualFlag(boolean flag)
	{
		this.flag = flag;
		// Nothing here changes either field after construction, so active is always true.
		active = true;
	}
	
	/**
	 * Get the current flag's value.
	 * 
	 * @return Flag's current value.
	 */
	public final boolean getFlag() {
		return flag;
	}
	
	/**
	 * Return whether the flag is active or not.
	 * 
	 * @return <code>true</code> if the flag is active, or <code>false</code>
	 *         if it's not.
	 */
	public final boolean isActive() {
		return active;
	}
}
