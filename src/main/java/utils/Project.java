package utils;

import java.io.InputStream;
import java.util.Properties;

/**
 * Facts about this build, read from project.properties, which the build stamps.
 */
public class Project {

	public static String getVersion() {
		// Looked up next to this class; when it is missing, load fails and "unknown" is returned.
		try (InputStream in = Project.class.getResourceAsStream("project.properties")) {
			Properties props = new Properties();
			props.load(in);
			return props.getProperty("version", "unknown");
		} catch (Exception e) {
			return "unknown";
		}
	}
}
