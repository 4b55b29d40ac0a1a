package FenneNor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Script{
	
	/**
	 * Writes a one-line shell command into batchFilePath and returns the file; a failed write is
	 * thrown.
	 */
	public File genFile(String batchFilePath, String configFileName, String spaceExModelName) throws IOException{
		File batchFile = new File(batchFilePath);
		FileOutputStream scr_fos = null;
		
		try{
			scr_fos = new FileOutputStream(batchFile);
			// The spaceex binary is expected in the parent of the working directory.
			String command = "../spaceex --config " + configFileName +
					" --model-file " + spaceExModelName;
			scr_fos.write(command.getBytes());
		}finally{
			if(scr_fos!=null){
				try{
					scr_fos.close();
				} catch(IOException e){}
			}
		}
		return batchFile;
	}
}
