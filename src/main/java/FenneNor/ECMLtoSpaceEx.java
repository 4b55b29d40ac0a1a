/*
 * Command-line entry point that runs the whole translation. It reads arguments through
 * ConsoleInput, derives a model name and an output folder from the source file, and prepares an
 * interval configuration and a "_gen" configuration. It then parses the ECML file and hands the
 * root model to SxFileGenerator. The gen configuration is written only when a cpv file is given,
 * and a batch script only when a batch name is given. Exit status 1 means a missing source or an
 * uncreatable folder; 3 means any failure during parsing or generation.
 */
package FenneNor;

import ecml.ECMLReader;
import ecml.StructuralModel;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.PropertyConfigurator;

public class ECMLtoSpaceEx {

	/**
	 * Parses arguments, derives the output folder and file names, parses the ECML model, writes
	 * the SpaceEx model and configurations, then prints timing and memory figures.
	 */
	public static void main(String[] args) throws IOException {

		long start = System.currentTimeMillis();

		File srcFile = null;	
		String modelName = null;
		File spaceExModelFile = null;
		ECMLReader e_reader = new ECMLReader();
		File fileFolder = null;
		
		// Loads the log4j settings from a classpath resource that sits beside this class.
		PropertyConfigurator.configure(ECMLtoSpaceEx.class.getResource("log4j.config"));
		ConsoleInput input = new ConsoleInput( args );

		srcFile = new File( input.getSrcFileName() );

		if( ! srcFile.exists() ){
			System.err.println("File not exists : "+ srcFile.getAbsolutePath());
			System.exit(1);
		}
		String abstFileName = srcFile.getName();
		String parent_name = srcFile.getAbsoluteFile().getParent();

			// A ".xml" or ".cbm" suffix is stripped, so "pump.cbm" gives model "pump" and folder
			// "<parent>/pump". Other names keep their full text and the folder gets a trailing
			// "_", because "<parent>/pump" would be the source file itself.
			if( abstFileName.endsWith(".xml") || abstFileName.endsWith(".cbm") ){
				modelName = abstFileName.substring(0, abstFileName.length() -4);
				fileFolder = new File( parent_name +  File.separator  + modelName );
			}
			else{
				modelName = abstFileName; 
				fileFolder  = new File( parent_name +  File.separator  + modelName + "_");
			}


		// The non-short-circuit | still calls mkdir when the folder exists; this passes if either
		// is true, and mkdir creates only one missing level.
		if( fileFolder.exists() | fileFolder.mkdir() ){

		}else{
			System.err.println("Cannot create folder : "+fileFolder.getAbsolutePath());
			System.exit(1);
		}
		
		
		File invFile = null;
		
		// An ext file path that does not exist silently becomes null.
		if( input.getExtName() != null ){
			invFile = new File(input.getExtName());
			if( ! invFile.exists() )
				invFile = null;
		}

		String sxFileName = input.getSxFileName();
		if (sxFileName == null || sxFileName.length() == 0)
			sxFileName = modelName + ".spaceex.xml";

		String outputPath = "";
		// When -o is given, all outputs go there, but the derived folder above is still created.
		if (input.getOutputName() != null)
			outputPath = input.getOutputName();
		else
			outputPath = fileFolder.getPath();



		spaceExModelFile = new File(outputPath + File.separator + sxFileName );

		String initial_condition = "";

		String configFileName = input.getConfigName();
		if( configFileName == null || configFileName.length() ==0)
			configFileName = modelName + "_intv.cfg";
		
		SxConfiguration config      = new SxConfiguration( outputPath , configFileName );
		String config_gen_name      = modelName + "_gen.cfg";
		SxConfiguration config_gen  = new SxConfiguration( outputPath , config_gen_name );
		

		// Both configurations name the model file without a directory.
		config.put("model-file", spaceExModelFile.getName());
			config_gen.put("model-file", spaceExModelFile.getName());


		
		if( initial_condition != null && initial_condition.length() != 0 )
			config.put("initially", initial_condition);


		/**
		 * input ECML
		 */

		StructuralModel csm = null;

		try{
			e_reader.parse( srcFile.getAbsolutePath() );
			csm = e_reader.get_root();

			SxFileGenerator   sxgen  = new SxFileGenerator( spaceExModelFile , config ); 
			sxgen.generate_SxFile( spaceExModelFile, csm , input.getcpvName() , invFile );

			if( input.getcpvName() != null ){
				SxFileGenerator sxgen_gen = new SxFileGenerator( spaceExModelFile , config_gen );
				// The gen configuration is built from the main interval configuration.
				sxgen_gen.makeGenFile ( config );
			}

			if( input.getBatchName() != null )
				new Script().genFile( outputPath + File.separator + input.getBatchName(), config.fileName(), spaceExModelFile.getName() );

		}
		catch(Exception ex){
			ex.printStackTrace();
			System.exit(3);
		}
		
		if( input.getcpvName() != null ){
			File[] filelist = new File[3];
			filelist[0] = spaceExModelFile;
			filelist[1] = config.getFile();
			filelist[2] = config_gen.getGenFile();

		}
		long end = System.currentTimeMillis();


		// Elapsed milliseconds as seconds, e.g. 1234 ms prints 1.234.
		System.out.println("running time : "+((end - start) / 1000.0));

		System.out.println("Total Memory : " + Runtime.getRuntime().totalMemory());
		System.out.println("Free Memory : " + Runtime.getRuntime().freeMemory());
		System.out.println("Used Memory : " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));

	}
}
