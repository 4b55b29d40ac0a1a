/*
 * Reads a CSV property file and concatenates its rows into one expression string. Each row is
 * left, operator, right and an optional connective, and a three-column row ends the expression.
 * Every non-STATE left-hand name is also appended to output_variables, so that list grows across
 * calls on the same instance.
 */
package FenneNor;

import au.com.bytecode.opencsv.CSVReader;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class ECMLPropTranslator {

	public ArrayList<String> output_variables = new ArrayList<String>();
	
	public String translate( FileReader freader , String model_name , Map<String,ArrayList<String>> neg_loc_names, Map<String,String> convertedNames ){
		
		CSVReader reader = new CSVReader( freader );		
		
		String property = "";
		String[] nextLine;
		try{
			while( (nextLine = reader.readNext())!= null){
				boolean isState = false;

				String left = nextLine[0];
				// A left side of "STATE" makes the row a location test on model_name; any other
				// name is replaced by its entry in convertedNames when one exists.
				if( left.equals("STATE")){
					isState = true;
				}else{
					if( convertedNames.containsKey(left)){
						left =convertedNames.get(left);
					}
					property += left;
					this.output_variables.add( left );
				}	

				String operator = nextLine[1];
				// "=" is turned into "=="; other operators pass through unchanged.
				if( operator.equals("=") ){
					operator = "==";
				}

				if( ! isState){
					property += operator;
				}

				String right= nextLine[2];

				if( isState){
					ArrayList<String> neg_names = new ArrayList<String>();
						// neg_loc_names must hold an entry for the state name. With operator "==",
						// state "A", model "M" and negated names [A1, A2], the result is "(
						// loc(M)==A1 |  loc(M)==A2 )"; with no names it is "loc(M)==A_pass".
						neg_names.addAll( neg_loc_names.get(right) );

					if( neg_names.size() > 0){
						right = "( ";
						for( int i = 0 ; i < neg_names.size() ; i ++ ){
							if( i > 0 ){
								right += " | ";
							}
							right += " loc("+model_name+")" + operator +neg_names.get(i);
						}
						right +=" )";
					}else{
						right = "loc("+model_name+")" + operator +right + "_pass";
					}

				}

				property += right;


				if( nextLine.length == 4 ){
					String connective = nextLine[3];
					// An AND column adds "&" and an OR column adds "|"; any other value adds
					// nothing.
					if( connective.equals("AND")){
						property +="&";
					}
					else if(connective.equals("OR")){
						property += "|";
					}

				}else if( nextLine.length == 3 ){
					break;
				}else{
					// A row with a different column count is reported, and reading goes on with
					// the next row.
					System.err.println("cpv file Error");
				}

			}

		}catch(IOException e ){
			e.printStackTrace();
		}finally{
			try{
				reader.close();
			}catch(IOException e){}
		}
		// After an IOException the trace is printed and the string built so far is returned.
		return property;
	}
}
