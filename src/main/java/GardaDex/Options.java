/*
 * Keeps options by name; getOptions walks them in the order they were first added.
 */
package GardaDex;

import java.util.Collection;
import java.util.LinkedHashMap;

/** The options a command line may hold, by name. */
public class Options {
	private final LinkedHashMap<String, Option> options = new LinkedHashMap<String, Option>();

	public Options addOption(Option option){
		// A second option with the same name replaces the first but keeps its place in the order;
		// returning this allows chained calls.
		options.put(option.getName(), option);
		return this;
	}

	public boolean hasOption(String name){ return options.containsKey(name); }

	public Option getOption(String name){ return options.get(name); }

	public Collection<Option> getOptions(){ return options.values(); }
}
