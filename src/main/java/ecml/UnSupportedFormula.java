/*
 * Attribute holder whose name setter lets CommonAttr store the name first, then writes that name
 * to the debug log.
 */
package ecml;

import org.antlr.runtime.RecognitionException;
import org.apache.log4j.Logger;

public class UnSupportedFormula extends CommonAttr{
	
	private static Logger log = Logger.getLogger(UnSupportedFormula.class);

	public UnSupportedFormula() {
		super();
	}

	@Override
	public void setName(String name) throws RecognitionException {
		super.setName(name);
		log.debug(name);
	}	
}
