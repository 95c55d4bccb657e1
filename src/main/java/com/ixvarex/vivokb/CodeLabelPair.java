package com.ixvarex.vivokb;

/**
 * This class is used to associate a code with a label.
 */
public final class CodeLabelPair
{
	/**
	 * The code.
	 */
	private int code;
	
	/**
	 * The label.
	 */
	private String label;
	
	/**
	 * The constructor.
	 * 
	 * @param code
	 *            The code.
	 * @param label
	 *            The label.
	 */
	public CodeLabelPair(int code, String label)
	{
		// Both values are fixed after construction, and the label is stored as given, including
		// null.
		this.code = code;
		this.label = label;
	}
	
	/**
	 * Get the code.
	 * 
	 * @return The code.
	 */
	public final int getCode() {
		return code;
	}
	
	/**
	 * Get the label.
	 * 
	 * @return The label.
	 */
	public final String getLabel() {
		return label;
	}
}
