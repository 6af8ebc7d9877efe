/*
 * Holds one option's definition (whether it takes an argument, whether that argument may be left
 * out, whether the option is required) and the values a parse collected for it.
 */
package GardaDex;

import java.util.ArrayList;

/** A command line option such as "--url", and the values a parse gave it. */
public class Option {
	private final String name;
	private final boolean hasArg;
	private final boolean argOptional;
	private final boolean required;
	private final ArrayList<String> values = new ArrayList<String>();

	public Option(String name, boolean hasArg, boolean argOptional, boolean required){
		this.name = name;
		this.hasArg = hasArg;
		this.argOptional = argOptional;
		this.required = required;
	}

	public String getName(){ return name; }

	public boolean hasArg(){ return hasArg; }

	public boolean isArgOptional(){ return argOptional; }

	public boolean isRequired(){ return required; }

	/**
	 * Returns the live list rather than a copy, so values added later by addValue show up here.
	 */
	public ArrayList<String> getValues(){ return values; }

	void addValue(String value){ values.add(value); }

	void reset(){ values.clear(); }
}
