package GardaDex;

public class CommandLineParser {

	private CommandLine commandLine;
	
	//todo think if shared state is necessary
	private Options options;
	
	public CommandLineParser(){
	}
	
	/**
	 * Options are reset first because parsed values live on the shared Option objects; otherwise a
	 * second parse would keep earlier values.
	 */
	public CommandLine parse(Options options, String[] args) throws ParseException{
		
		//clean up state
		for (Option o : options.getOptions())
			o.reset();
		
		this.options = options;
		commandLine = new CommandLine();
		
		if (args == null)
			args = new String[]{};
		
		for (int i = 0; i < args.length; i++){
			//todo check options using an option table
			String token = args[i];
			// Tokens without a leading dash are skipped, not collected.
			if (!token.startsWith("--") && !token.startsWith("-"))
				continue;
			
			if (!options.hasOption(token))
				throw new ParseException("CommandLineParser", MessageFormatter.format(Messages.UNRECOGNIZED_OPTION, new String[]{token}));
			
			Option option = this.options.getOption(token);
			
			String value = null;
			boolean argumentExpected = option.hasArg();
			if (argumentExpected){
				// The next token becomes the argument unless it is a dash-prefixed registered
				// option, so an unknown "-x" is taken as a value.
				value = (i < args.length - 1)? args[i + 1]: null;
				
				//use the next token as the argument unless it is a known option
				boolean lookAhead = (value != null && (!value.startsWith("--") && !value.startsWith("-") || !options.hasOption(value)));
				
				//todo potential problem:
				//      if an option argument is designed to look like an option,
				//      i.e. -start --havemercy
				
				if (lookAhead){
					// Advancing here keeps the consumed argument from being read as an option.
					i++;
					option.addValue(ValueDecoder.decode(value));
				}
				else if (!option.isArgOptional())
					throw new ParseException("CommandLineParser", MessageFormatter.format(Messages.MISSING_ARGUMENT, new String[]{token}));
			}
			commandLine.addOption(option);
		}
		
		//check for required options
		for (Option option : this.options.getOptions())
			if (option.isRequired() && !commandLine.hasOption(option))
				throw new ParseException("CommandLineParser", MessageFormatter.format(Messages.MISSING_ARGUMENT, new String[]{option.getName()}));
		
		return commandLine;
	}
}
