/*
 * Holds SpaceEx settings as Properties and writes them as key = value lines to
 * path/configFileName. The constructor fills in defaults. setForbiddenStates translates a .cpv
 * file and stores the forbidden-state string, the model name and the output variables, so it
 * should run before either writer. getFile writes a single output-variables line. getGenFile
 * writes one output-variables/output-file pair per variable, each paired with t_sx, and overwrites
 * those two properties as it goes.
 */
package FenneNor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public class SxConfiguration extends Properties {
	public static final String SYSTEM = "system";
	public static final String INITIALLY = "initially";
	public static final String SCENARIO = "scenario";
	public static final String DIRECTIONS = "directions";
	public static final String SAMPLING_TIME = "sampling-time";
	public static final String TIME_HORIZON = "time-horizon";
	public static final String ITER_MAX = "iter-max";
	public static final String OUTPUT_VARIABLES = "output-variables";
	public static final String OUTPUT_FORMAT = "output-format";
	public static final String OUTPUT_FILE = "output-file";
	public static final String REL_ERR = "rel-err";
	public static final String ABS_ERR = "abs-err";
	public static final String FORBIDDEN = "forbidden";
	public static final String MODEL_FILE = "model-file";
	public static final String VERBOSITY = "verbosity";
	public static final String SET_AGGREGATION = "set-aggregation";
	public static final String FLOWPIPE_TOLERANCE = "flowpipe-tolerance";
	public static final String FLOWPIPE_TOLERANCE_REL = "flowpipe-tolerance-rel";
	public static final String SIMU_INIT_SAMPLING_POINTS = "simu-init-sampling-points";
	public static final String OUTPUT_ERROR = "output-error";
	/**
	 * setForbiddenStates stores this value, but neither getFile nor getGenFile writes it.
	 */
	public static final String MODEL_NAME = "model_name";
	
	private File cfgfile = null;
	private static final long serialVersionUID = -3744170863046959147L;

	public SxConfiguration(String path, String configFileName) {
		super();
		this.setProperty(SCENARIO, "phaver");
		this.setProperty(REL_ERR, "1.0E-12");
		this.setProperty(ABS_ERR, "1.0E-15");
		this.setProperty(ITER_MAX, "1000");
		this.setProperty(DIRECTIONS, "box");
		this.setProperty(SET_AGGREGATION, "none");
		this.setProperty(SAMPLING_TIME, "1");
		this.setProperty(FLOWPIPE_TOLERANCE, "1");
		this.setProperty(FLOWPIPE_TOLERANCE_REL, "0");
		this.setProperty(SIMU_INIT_SAMPLING_POINTS, "0");
		this.setProperty(TIME_HORIZON, "5");
		this.setProperty(VERBOSITY, "m");
		this.setProperty(OUTPUT_ERROR, "0");
		this.setProperty(OUTPUT_FORMAT, "INTV");
		this.setProperty(OUTPUT_FILE, "IntvResult" + ".intv");
		// The parts are joined with the platform separator, so path out and name sx.cfg give
		// out/sx.cfg on Unix-like systems.
		cfgfile = new File(path + File.separator + configFileName);
	}
	
	public String fileName(){
		return cfgfile.getName();
	}
	
	public void convertInitially(){
		String initially = (String)this.get(INITIALLY);
	}

	/**
	 * The value comes from get, so a key that was never set, such as system, forbidden or
	 * initially without setForbiddenStates, is written as the text null, e.g. system = null.
	 */
	private String makeStringBuffer(String key, boolean needQuotes) {
		String string_buff = "";
		if (needQuotes)
			string_buff = key + " = \"" + this.get(key) + "\"\n";
		else
			string_buff = key + " = " + this.get(key) + "\n";
		return string_buff;
	}

	public File getGenFile() throws IOException {
		FileWriter fw = null;
		try {
			// The FileWriter truncates any existing file. If it cannot be opened, fw stays null
			// and the close in finally throws a NullPointerException that is swallowed, so the
			// original IOException still reaches the caller.
			fw = new FileWriter(this.cfgfile);
			fw.write(makeStringBuffer(SYSTEM, false));
			fw.write(makeStringBuffer(INITIALLY, true));
			fw.write(makeStringBuffer(FORBIDDEN, true));
			fw.write(makeStringBuffer(SCENARIO, false));
			fw.write(makeStringBuffer(DIRECTIONS, false));
			fw.write(makeStringBuffer(SET_AGGREGATION, true));
			fw.write(makeStringBuffer(SAMPLING_TIME, false));
			fw.write(makeStringBuffer(FLOWPIPE_TOLERANCE, false));
			fw.write(makeStringBuffer(FLOWPIPE_TOLERANCE_REL, false));
			fw.write(makeStringBuffer(SIMU_INIT_SAMPLING_POINTS, false));
			fw.write(makeStringBuffer(TIME_HORIZON, false));
			fw.write(makeStringBuffer(ITER_MAX, false));

			ArrayList<String> output_variables = new ArrayList<String>();
			// Unset when setForbiddenStates found no property: then there is no output variable.
			String outputVarProp = this.getProperty(OUTPUT_VARIABLES, "t_sx");
			for(String outputVar : outputVarProp.split(",")){
				output_variables.add(outputVar.trim());
			}
			// The last entry is assumed to be t_sx, which setForbiddenStates appends, and it is
			// dropped so it is not paired with itself. "a, b, t_sx" leaves a and b, and the
			// default "t_sx" leaves nothing, so no output lines are written.
			output_variables.remove(output_variables.size()-1);
			// Each variable gets its own pair of lines: a yields output-variables = "a, t_sx" and
			// output-file = "a.gen". The properties are left holding the last variable's values,
			// so a later getFile would write only that one.
			for(int i = 0;i < output_variables.size();i++){
				String outputVarSet = output_variables.get(i) + ", t_sx";
				this.setProperty(OUTPUT_VARIABLES, outputVarSet);
				this.setProperty(OUTPUT_FILE, output_variables.get(i) + ".gen");
				fw.write(makeStringBuffer(OUTPUT_VARIABLES, true));
				fw.write(makeStringBuffer(OUTPUT_FILE, true));
			}
			fw.write(makeStringBuffer(OUTPUT_FORMAT, false));
			fw.write(makeStringBuffer(VERBOSITY, false));
			fw.write(makeStringBuffer(OUTPUT_ERROR, false));
			fw.write(makeStringBuffer(REL_ERR, false));
			fw.write(makeStringBuffer(ABS_ERR, false));
		} finally {
			try {
				fw.close();
			} catch (Exception e) {}
		}
			return this.cfgfile;
	}
	
	/**
	 * Writes the same keys as getGenFile, but takes output-variables and output-file straight from
	 * the properties, one line each. The output file defaults to IntvResult.intv.
	 */
	public File getFile() throws IOException{
		FileWriter fw = null;
		
		try{
			fw = new FileWriter(this.cfgfile);
			fw.write(makeStringBuffer(SYSTEM, false));
			fw.write(makeStringBuffer(INITIALLY, true));
			fw.write(makeStringBuffer(FORBIDDEN, true));
			fw.write(makeStringBuffer(SCENARIO, false));
			fw.write(makeStringBuffer(DIRECTIONS, false));
			fw.write(makeStringBuffer(SET_AGGREGATION, true));
			fw.write(makeStringBuffer(SAMPLING_TIME, false));
			fw.write(makeStringBuffer(FLOWPIPE_TOLERANCE, false));
			fw.write(makeStringBuffer(FLOWPIPE_TOLERANCE_REL, false));
			fw.write(makeStringBuffer(SIMU_INIT_SAMPLING_POINTS, false));
			fw.write(makeStringBuffer(TIME_HORIZON, false));
			fw.write(makeStringBuffer(ITER_MAX, false));
			
			fw.write(makeStringBuffer(OUTPUT_VARIABLES, true));
			fw.write(makeStringBuffer(OUTPUT_FILE, true));
			fw.write(makeStringBuffer(OUTPUT_FORMAT, false));
			fw.write(makeStringBuffer(VERBOSITY, false));
			fw.write(makeStringBuffer(OUTPUT_ERROR, false));
			fw.write(makeStringBuffer(REL_ERR, false));
			fw.write(makeStringBuffer(ABS_ERR, false));
		} finally {
			try {
				fw.close();
			} catch (Exception e) {}
		}
			return this.cfgfile;
	}

	public void setForbiddenStates(String cpvFileName,
			Map<String, ArrayList<String>> neg_loc_names,
			Map<String, String> convertedNames) throws FileNotFoundException {
		String property_string = null;
		// A null or empty name leaves every property unchanged and returns without error.
		if (cpvFileName != null && cpvFileName.length() != 0) {
			try {
				FileReader reader = new FileReader(cpvFileName);
				// Takes the file's own name, then strips ".cpv" and maps '.' to '_'.
				String modelName = new File(cpvFileName).getName().replace(".cpv", "");
				modelName = modelName.replace(".", "_");
				this.put(MODEL_NAME, modelName);
				ECMLPropTranslator translator = new ECMLPropTranslator();
				property_string = translator.translate(reader, modelName, neg_loc_names, convertedNames);
				if (property_string != null && property_string.length() != 0) {
					this.put(FORBIDDEN, property_string);
					
					//Output variables collected by the translator, followed by t_sx
					String outputVars = "";
					// Translator variables v and w give "v, w, t_sx". With no variables the value
					// is just "t_sx", which getGenFile reduces to no output lines.
					for(int i = 0;i < translator.output_variables.size();i++)
						outputVars += translator.output_variables.get(i) + ", ";
					outputVars += "t_sx";
					this.put(OUTPUT_VARIABLES, outputVars);
				}
			} catch (FileNotFoundException e) {
				// The catch only rethrows, so a missing file reaches the caller before MODEL_NAME
				// is set.
				throw e;
			}
		}

	}

}
