/*
 * Builds a single shared read-only HTML about pane once, in a static initializer, with the project
 * version inserted into the text. When a link in the pane is activated, it is opened in the
 * system's default browser.
 */
package ellara.ngui;

import java.awt.Color;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import utils.Project;

public class ViewAbout {

	/**
	 * Every caller gets this same instance, so a background set through getAboutView(Color) stays
	 * for all later callers.
	 */
	static JEditorPane about;
	
	static final String adr = "toolhome.example/";
	static final String httpadr = "http://" + adr;  
		
	static {
		
		String html = "<html><i>SpaceEx - Model Editor (" + Project.getVersion() + ")</i>" +
				"<br><b>Academic and non-commercial use only</b>" +
				"<br>Copyright &copy; 2010-2011 Example Research Lab, Example University" +
				"<hr>" +
				"<p>The SpaceEx model editor is a tool to create and edit SpaceEx model files</p>" +
				"<p>Information about SpaceEx can be found at " +
					"<a href='" + httpadr + "'/>http:&#47;&#47;" + adr + "</a>." +
				"</p>" +
				"<p>&nbsp;</p>" +
				""
				+ "</html>";
		
		about = new JEditorPane();
		about.setContentType("text/html");
		about.setText(html);
		about.setEditable(false);
		about.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only click activation opens the browser; hover enter and exit events are
				// ignored.
				if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					try {
						Desktop.getDesktop().browse(new URI(e.getURL().toString()));
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}
		
	static JEditorPane getAboutView() {
		return about;
	}
	 
	static JEditorPane getAboutView(Color bg) {
		// This changes the shared pane, not a copy of it.
		about.setBackground(bg);
		return getAboutView();
	}
	
}
