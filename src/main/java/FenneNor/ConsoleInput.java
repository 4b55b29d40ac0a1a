/*
 * Parses the command line with Apache Commons CLI into one required positional source file name
 * and six optional file-name options, all read back through getters. The constructor does all the
 * work, so the getters hold final values as soon as it returns. When parsing fails or the
 * positional count is not exactly one, it prints usage and exits the JVM with status 1, so a
 * caller never receives a half-filled object. An option that is absent leaves its field null.
 */
package FenneNor;

import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class ConsoleInput {

	 private String srcfilename;

	 public ConsoleInput( String[] args){

		  CommandLineParser parser = new GnuParser();  //Create the command line parser
		  Options options = new Options();
		  
		  // OptionBuilder keeps its settings in static state that create() consumes and resets, so
		  // each option's calls must finish with create() before the next option's calls begin.
		  OptionBuilder.withLongOpt("sxmodel-file");
		  OptionBuilder.withDescription("SpaceEx model file");
		  // hasArgs() with no count allows several values per option, but the getOptionValue calls
		  // below return only the first.
		  OptionBuilder.hasArgs( );
		  OptionBuilder.isRequired( false );
		  Option targetOption = OptionBuilder.create( 's');
		  options.addOption(targetOption);

		  OptionBuilder.withLongOpt("config-file");
		  OptionBuilder.withDescription("Configuration file name for spaceex");
		  OptionBuilder.hasArgs( );
		  OptionBuilder.isRequired( false );
		  Option configOption = OptionBuilder.create( 'c');
		  options.addOption(configOption);
		  
		  OptionBuilder.withLongOpt("batch-file");
		  OptionBuilder.withDescription("Batch file name for executing spaceex");
		  OptionBuilder.hasArgs( );
		  OptionBuilder.isRequired( false );
		  Option batchOption = OptionBuilder.create( 'b');
		  options.addOption(batchOption);

		 
		  OptionBuilder.withLongOpt("input-cpv-file");
		  OptionBuilder.withDescription("cpv file name for executing spaceex");
		  OptionBuilder.hasArgs( );
		  OptionBuilder.isRequired( false );
		  Option cpvOption = OptionBuilder.create( 'p');
		  options.addOption(cpvOption);


		  OptionBuilder.withLongOpt("ext-inv-file");
		  OptionBuilder.withDescription("ext-inv file name for define ext functions");
		  OptionBuilder.hasArgs( );
		  OptionBuilder.isRequired( false );
		  Option extOption = OptionBuilder.create( 'e');
		  options.addOption(extOption);

		  OptionBuilder.withLongOpt("output-file");
		  OptionBuilder.withDescription("output file path");
		  OptionBuilder.hasArgs( );
		  OptionBuilder.isRequired( false );
		  Option outputOption = OptionBuilder.create( 'o');
		  options.addOption(outputOption);


		  CommandLine line = null;
		  HelpFormatter formatter = new HelpFormatter();
		  
		  try {

		   line = parser.parse( options, args );
		   List<?> argList = line.getArgList();
		   // Whatever the parser did not bind to an option counts here: zero or two leftover names
		   // both fall into the usage path.
		   if ( argList.size() != 1){
		     throw new ParseException("Command is not valid.");
		   }
		   srcfilename = (String)argList.get(0);

		   sxFileName = line.getOptionValue( "s" );
		   configName = line.getOptionValue( "c" );
		   cpvFileName = line.getOptionValue( "p" );
		   batchFileName = line.getOptionValue( "b" );
		   extFileName = line.getOptionValue( "e" ); 
		   outputFileName = line.getOptionValue( "o" );
		  }
		  catch (ParseException e){
		   // Reached both by real CLI parse errors and by the count check above.
		   formatter.printHelp( "java -jar ECMLtoSpaceEx [CPS_FILE] [OPTION] [OPTION_FILE] ", options  );
		   System.exit( 1 );
		  }		 

	 }
	 
	 
	 public String getSrcFileName(){
		 return srcfilename;
	 }

	 /**
	  * Field initializers run before the constructor body, so these null initializers do not erase
	  * values parsed in the constructor.
	  */
	 private String sxFileName = null;
	 public String getSxFileName(){
		 return sxFileName;
	 }

	 private String configName = null;
	 public String getConfigName(){
		 return configName;
	 }
	 private String cpvFileName = null;
	 public String getcpvName(){
		 return cpvFileName;
	 }
	
	private String batchFileName = null;
	 public String getBatchName(){
		 return batchFileName;
	 }
	
	 private String extFileName = null;
	 public String getExtName(){
		 return extFileName;
	 }

	 
	 private String outputFileName = null;
	 public String getOutputName(){
		 return outputFileName;
	 }


}
