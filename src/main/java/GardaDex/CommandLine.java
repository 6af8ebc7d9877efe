package GardaDex;

import java.util.ArrayList;

/** The options found on one command line, in order. */
public class CommandLine {
	private final ArrayList<Option> options = new ArrayList<Option>();

	void addOption(Option option){ options.add(option); }

	boolean hasOption(Option option){ return options.contains(option); }

	/** The first value of the named option, or null when the line lacks it. */
	public String getValue(String name){
		for (Option o : options)
			if (o.getName().equals(name) && o.getValues().size() > 0)
				return o.getValues().get(0);
		return null;
	}
}
