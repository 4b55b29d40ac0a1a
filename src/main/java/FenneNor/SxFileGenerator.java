/*
 * Writes the XML that Translator produces for a structural model to a file and records in the held
 * configuration the system name, the initial condition and the forbidden states for that model.
 * The configuration passed to the constructor is held by reference and changed in place.
 * generate_SxFile sets "system" and "initially", and makeGenFile overwrites "system", "initially"
 * and other keys from another configuration, so whichever of the two runs later decides the shared
 * keys.
 */
package FenneNor;

import ecml.StructuralModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

import ellara.SXEllara;

public class SxFileGenerator {
    private SxConfiguration config;
    private static Logger log = Logger.getLogger(SxFileGenerator.class);

    public SxFileGenerator(File location, SxConfiguration spaceConfig){
        this.config = spaceConfig;
    }

    /**
     * Switches the held configuration to GEN output and copies four keys from the given one,
     * replacing whatever values it held before; forbidden and output-variables are copied only
     * when set, since a cpv file may give no property.
     */
    public void makeGenFile(SxConfiguration config){
        this.config.setProperty("output-format", "GEN");
        this.config.setProperty("initially", config.getProperty("initially"));
        if (config.getProperty("forbidden") != null)
            this.config.setProperty("forbidden", config.getProperty("forbidden"));
        this.config.setProperty("system", config.getProperty("system"));
        if (config.getProperty("output-variables") != null)
            this.config.setProperty("output-variables", config.getProperty("output-variables")); 
    }
    /**
     * A failure to translate, to read the invariants or the cpv file, or to write is thrown to the
     * caller.
     */
    public File generate_SxFile(File location, StructuralModel sm, String fileName, File invFile) throws Exception{
        Translator translator = new Translator();
        ByteArrayInputStream sx_bais = null;
        FileOutputStream sx_fos = null;
      
        try {
			InvariantList invList = null;
			// File.length() is 0 for a missing file as well as for an empty one, so in both cases
			// the translator gets a null invariant list.
			if(invFile != null && invFile.length() > 0)
				invList = new InvariantList(invFile.getAbsolutePath());
			SXEllara ssex = translator.translate(sm, invList);
			
			// This is set before the file is opened, so the system name stays in the configuration
			// even if writing fails below.
			this.config.put("system", sm.get_name());

			sx_fos = new FileOutputStream(location);
			String result = ssex.getXml();

			// The XML string goes to the file in 512-byte chunks until read returns -1; getBytes
			// uses the platform default charset.
			byte[] buffer = new byte[512];
			sx_bais = new ByteArrayInputStream(result.getBytes());

			int readcount = 0;
			while (true) {
				readcount = sx_bais.read(buffer);
				if (readcount == -1)
					break;
				sx_fos.write(buffer, 0, readcount);
			}
			
			// Without a file name only the XML and the system name are produced, and the initial
			// condition and forbidden states keep their old values.
			if(fileName == null)
				return location;
			
			String loc_initial_condition =  translator.getInitialCondition(sm);
			loc_initial_condition = translator.convert_boolean(loc_initial_condition);
			log.debug("initial cond : " +  loc_initial_condition);
			ArrayList<String> initConds = new ArrayList<String>();
			// Conjuncts containing "loc(" go to the location list and all others to the variable
			// list; for "x=0&loc(a)=l1&loc(b)=l2" the variable list is ["x=0"] and the location
			// list holds the other two.
			String[] splittedInits = loc_initial_condition.split("&");
			
			for(String splittedInit : splittedInits)
				initConds.add(splittedInit);
			
            ArrayList<String> defined_var_list = new ArrayList<String>();
            ArrayList<String> defined_loc_list = new ArrayList<String>();
            for(String initCon : initConds){
            	if(!initCon.contains("loc(")){
            		defined_var_list.add(initCon);
            	}else{
            		defined_loc_list.add(initCon);
            	}
            }
            String var_initial_condition = translator.get_variable_list(sm, defined_var_list);
            String loc_init = "";
            for (Iterator<String> iterator = defined_loc_list.iterator(); iterator.hasNext();){
            	String defined_loc = iterator.next();
            	// Each conjunct gets " &" appended and the last "&" is cut, so the example becomes
            	// "loc(a)=l1 &loc(b)=l2 " with its trailing space kept.
            	loc_init +=defined_loc +" &";
            }
            if(loc_init.endsWith("&"))
            	loc_init = loc_init.substring(0, loc_init.length()-1);
            // With no location conjuncts there is nothing to join.
            String initial_condition = loc_init.isEmpty() ? var_initial_condition : var_initial_condition +" & "+loc_init;
            this.config.put("initially", initial_condition);
            // no variable name is converted
            this.config.setForbiddenStates(fileName, translator.get_neg_loc_names(), new HashMap<String, String>());
		} finally {
			// Only the output stream is closed here, and a close failure is printed rather than
			// rethrown, so an earlier exception still reaches the caller.
			if (sx_fos != null) {
				try {
					sx_fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        return location;
    } 
}
