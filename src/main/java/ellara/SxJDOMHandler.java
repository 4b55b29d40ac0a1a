package ellara;

import static ellara.SXEllara.namespace;
import static ellara.SxElement.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import utils.Utility;

/**
 * Builds the ellara object model from a JDOM tree and writes it back. Entries that can't be
 * parsed are removed from the tree, so saving afterwards drops them.
 */
public class SxJDOMHandler
{
	/**
	 * parse location element from file
	 * 
	 * @param spaceex SpaceEx model
	 * @param elemLoc JDOM element for Location
	 * @param basecomp component where the location must be added
	 * @return SxLocation parsed
	 */
	private static SxLocation parseLocation(SXEllara spaceex, Element elemLoc, SxComponentBase basecomp)
	{
		assert elemLoc.getName().equals(LOCATION_ELEMENT_NAME);
		SxLocation location = new SxLocation(spaceex, elemLoc, basecomp);
		// note
		Element elemNote = elemLoc.getChild(NOTE_ELEMENT_NAME, namespace);
		if (elemNote != null)
			location.setNote(new SxElement(spaceex, NOTE_ELEMENT_NAME, elemNote));
		// invariant
		Element elemInvariant = elemLoc.getChild(INVARIANT_ELEMENT_NAME, namespace);
		if (elemInvariant != null)
			location.setInvariant(new SxElement(spaceex, INVARIANT_ELEMENT_NAME, elemInvariant));
		// flow
		Element elemFlow = elemLoc.getChild(FLOW_ELEMENT_NAME, namespace);
		if (elemFlow != null)
			location.setFlow(new SxElement(spaceex, FLOW_ELEMENT_NAME, elemFlow));
		// initial: made again by setInitial, which the location then knows of
		Element elemInitial = elemLoc.getChild(LOCATION_INITIAL_ELEMENT_NAME, namespace);
		if (elemInitial != null) {
			elemInitial.detach();
			location.setInitial(true);
		}
		return location;
	}
	
	private static SxTransition parseTransition(SXEllara spaceex, SxComponentBase basecomp, Element elemTrans)
	{
		assert elemTrans.getName().equals(TRANSITION_ELEMENT_NAME);
		SxTransition transition = new SxTransition(spaceex, elemTrans);
		// note
		Element elemNote = elemTrans.getChild(NOTE_ELEMENT_NAME, namespace);
		if (elemNote != null)
			transition.setNote(new SxElement(spaceex, NOTE_ELEMENT_NAME, elemNote));
		// label
		Element elemLabel = elemTrans.getChild(LABEL_ELEMENT_NAME, namespace);
		if (elemLabel != null)
		{
			String labeltext = elemLabel.getText();
			// With JDOM, getText returns an empty string rather than null for an element with no
			// text, so an empty label reaches the name check instead of this branch.
			if (labeltext != null)
			{
				if (SxName.isValid(labeltext))
					transition.setLabel(new SxElement(spaceex, LABEL_ELEMENT_NAME, elemLabel));
				else
				{
					Utility.printErr("in component '" + basecomp.getId() + "' the string '" + labeltext + "' doesn't match NAME pattern "
					        + SxName.NAME_PATTERN + " >>> element label removed");
					// Removing the label from the tree keeps an invalid name out of the saved
					// file.
					elemLabel.detach();
				}
			}
			else
			// empty label is removed
			{
				Utility.printErr("in component '" + basecomp.getId() + "' empty label" + " >>> element label removed");
				elemLabel.detach();
			}
		}
		// guard
		Element elemGuard = elemTrans.getChild(GUARD_ELEMENT_NAME, namespace);
		if (elemGuard != null)
			transition.setGuard(new SxElement(spaceex, GUARD_ELEMENT_NAME, elemGuard));
		// assignment
		Element elemAssign = elemTrans.getChild(ASSIGNEMENT_ELEMENT_NAME, namespace);
		if (elemAssign != null)
			transition.setAssignment(new SxElement(spaceex, ASSIGNEMENT_ELEMENT_NAME, elemAssign));
		// label position
		Element elemLabelPosition = elemTrans.getChild(LABELPOSITION_ELEMENT_NAME, namespace);
		if (elemLabelPosition != null)
			transition.setLabelPosition(new SxElementMovResiz(spaceex, LABELPOSITION_ELEMENT_NAME, elemLabelPosition));
		// middlepoint
		Element elemMidlepoint = elemTrans.getChild(MIDDLEPOINT_ELEMENT_NAME, namespace);
		if (elemMidlepoint != null)
			transition.setMiddlepoint(new SxElementMov(spaceex, MIDDLEPOINT_ELEMENT_NAME, elemMidlepoint));
		return transition;
	}
	
	private static SxBind parseBind(Element elemBind, SxComponentNetwork network, SXEllara spaceex)
	{
		SxBind bind;
		try
		{
			bind = new SxBind(spaceex, network, elemBind);
		}
		catch (BindUndefinedTemplateException e)
		{
			Utility.printErr("in component '" + network.getId() + "' for bind '" + e.getBind().getAs() + "' template component '" + e.getBind().getTemplateId()
			        + "' is undefined >>> bind removed");
			bind = null;
		}
		if (bind != null)
		{
			// Called only for its effect; the return value is unused.
			bind.getTemplateComponent();
			Iterator<Element> itr = elemBind.getChildren(MAP_ELEMENT_NAME, namespace).iterator();
			if (itr.hasNext())
			{
				/** list of element not parsed needed later to be detach */
				List<Element> elementMapBadParse = new ArrayList<Element>();
				while (itr.hasNext())
				{
					final Element elementMap = itr.next();
					SxMap map;
					try
					{
						map = new SxMap(spaceex, bind, elementMap);
					}
					catch (MapUndefinedTemplateException e)
					{
						e.printStackTrace();
						Utility.printErr("in component '" + network.getId() + "' for bind '" + bind.getAs() + "' template param '" + e.getMap().getKey()
						        + "'is undefined >>> map removed");
						map = null;
					}
					if (map == null)
						elementMapBadParse.add(elementMap);
					else
						bind.add(map);
				}
				for (Element element : elementMapBadParse)
				{
					element.detach();
				}
			}
			else
			{
				// A bind with no map is kept; it only produces a warning.
				Utility.printWarn("in component '" + network.getId() + "' bind '" + bind.getAs() + "' have no map");
			}
			// note
			Element elemNote = elemBind.getChild(NOTE_ELEMENT_NAME, namespace);
			if (elemNote != null)
				bind.setNote(new SxElement(spaceex, NOTE_ELEMENT_NAME, elemNote));
		}
		return bind;
	}
	
	/**
	 * parse param element from file
	 * 
	 * @param spaceex SpaceEx model
	 * @param elemComp JDOM element for Component
	 * @param component where the param must be added
	 */
	public static void parseParam(SXEllara spaceex, Element elemComp, SxComponent component)
	{
		Iterator<Element> itr = elemComp.getChildren(PARAM_ELEMENT_NAME, namespace).iterator();
		if (!itr.hasNext())
			Utility.printWarn("component '" + component.getId() + "' have no params");
		while (itr.hasNext())
		{
			Element elemParam = itr.next();
			SxParam param = new SxParam(spaceex, elemParam, component);
			if (!param.isALabel())
				Utility.printDebug(">>> param '" + param.getName() +
				"': local='" + param.isLocal() + "', type='" + param.getType() + "', d1='" + param.getD1() + "', d2='" + param.getD2() + "', dynamics='"
				        + param.getDynamics() + "', controlled='" + param.isControlled() + "'");
			else
				Utility.printDebug(">>> param label '" + param.getName() +
				"': local='" + param.isLocal() + "'");
			component.add(param);
		}
	}
	
	/**
	 * parse component element from file and check if component is a base or network type and parse it
	 * 
	 * @param elemComp component element to parse
	 * @param spaceex SpaceEx model
	 * @return Sxcomponent parsed
	 */
	public static SxComponent parseComponent(Element elemComp, SXEllara spaceex)
	{
		SxComponent component = null;
		assert elemComp.getName().equals(COMPONENT_ELEMENT_NAME);
		// determine if it's a network or base component
		boolean isaBase = elemComp.getChildren(BIND_ELEMENT_NAME, namespace).isEmpty();
		// A component with no binds, locations or transitions is both kinds, and one with binds
		// and locations is neither; each case is treated as a network.
		boolean isaNetwork = elemComp.getChildren(LOCATION_ELEMENT_NAME, namespace).isEmpty() && elemComp.getChildren(TRANSITION_ELEMENT_NAME, namespace).isEmpty();
		if ((isaBase && isaNetwork) || (!isaBase && !isaNetwork))
		{
			Utility.printWarn("'" + elemComp.getAttributeValue("id") + "' is an ambigious component >>> interpreted as a network component");
			isaBase = false;
			isaNetwork = true;
		}
		if (isaNetwork)
		{
			Utility.printDebug(">>> component '" + elemComp.getAttributeValue("id") + "' is a network component");
			// component network
			SxComponentNetwork networkcomp = new SxComponentNetwork(spaceex, elemComp);
			// param
			parseParam(spaceex, elemComp, networkcomp);
			// bind
			Iterator<Element> itr = elemComp.getChildren(BIND_ELEMENT_NAME, namespace).iterator();
			/** list of element not parsed needed later to be detach */
			List<Element> elementBindnotparse = new ArrayList<Element>();
			while (itr.hasNext())
			{
				final Element elemBind = itr.next();
				SxBind bind = parseBind(elemBind, networkcomp, spaceex);
				if (bind != null)
					networkcomp.add(bind);
				else
					elementBindnotparse.add(elemBind);
			}
			// Detached after the loop for the same live-list reason as the maps.
			for (Element element : elementBindnotparse)
			{
				element.detach();
			}
			// Runs after every bind is added, so that all maps are seen.
			networkcomp.updateControlledAllParam();
			component = networkcomp;
		}
		else
		{
			Utility.printDebug(">>> component '" + elemComp.getAttributeValue("id") + "' is a base component");
			// component base
			SxComponentBase basecomp = new SxComponentBase(spaceex, elemComp);
			// param
			parseParam(spaceex, elemComp, basecomp);
			// location
			Iterator<Element> itr = elemComp.getChildren(LOCATION_ELEMENT_NAME, namespace).iterator();
			while (itr.hasNext())
			{
				// parse location
				final Element elemLoc = itr.next();
				SxLocation location = parseLocation(spaceex, elemLoc, basecomp);
				basecomp.add(location);
			}
			// transition
			itr = elemComp.getChildren(TRANSITION_ELEMENT_NAME, namespace).iterator();
			while (itr.hasNext())
			{
				// parse transition
				final Element elemTrans = itr.next();
				SxTransition transition = parseTransition(spaceex, basecomp, elemTrans);
				basecomp.add(transition);
			}
			component = basecomp;
		}
		// note
		Element elemNote = elemComp.getChild(NOTE_ELEMENT_NAME, namespace);
		if (elemNote != null)
			component.setNote(new SxElement(spaceex, NOTE_ELEMENT_NAME, elemNote));
		return component;
	}
	
	/**
	 * parse root element from file
	 * 
	 * @param spaceex SpaceEx model
	 * @param root root element in JDOM format
	 */
	public static void parseSXEllara(SXEllara spaceex, Element root)
	{
		assert root.getName().equals("sspaceex");
		Utility.printMsg("start parsing SpaceEx model from '" + spaceex.getFileName() + "'...");
		// retrieve only sub element with type 'component'
		Iterator<Element> itr = root.getChildren(COMPONENT_ELEMENT_NAME, namespace).iterator();
		while (itr.hasNext())
		{
			final Element elemComp = itr.next();
			SxComponent component = parseComponent(elemComp, spaceex);
			spaceex.add(component);
		}
		Utility.printMsg("... done parsing SpaceEx model from '" + spaceex.getFileName() + "'.");
	}
	
	/**
	 * Creates a new SpaceEx model from the given file, prints an error if the document is invalid
	 * 
	 * @param inputfile sspaceex input file
	 * @return a new SpaceEx model, or null if the file can't be loaded
	 */
	public static SXEllara newEllara(File inputfile)
	{
		SXEllara sys = null;
		Utility.printMsg("loading " + inputfile.getAbsolutePath());
		// create a JDOMBuilder to parse the XML document
		boolean validate = false;
		// No DTD validation is done; content is checked only by the parsing methods.
		SAXBuilder builder = new SAXBuilder(validate);
		// never resolve external entities
		builder.setEntityResolver(new EntityResolver()
		{
			// Every external entity resolves to empty input, so parsing never reads other files or
			// the network.
			public InputSource resolveEntity(String publicId, String systemId)
			{
				return new InputSource(new StringReader(""));
			}
		});
		Document doc = null;
		try
		{
			doc = builder.build(inputfile);
		}
		catch (JDOMException e)
		{
			e.printStackTrace();
			Utility.printErr(e.getMessage());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Utility.printErr(e.getMessage());
		}
		// After a parse error the document is null and the method returns null.
		if (doc != null)
		{
			Utility.printMsg(" ... done loading " + inputfile.getAbsolutePath());
			Element root = doc.getRootElement();
			if (!root.getName().equals("sspaceex"))
			{
				Utility.printErr(inputfile + " is not a valid xml sspaceex file:" + " root element name is " + root.getName() + ", should be " + "sspaceex");
			}
			else
				sys = new SXEllara(root, inputfile);
		}
		return sys;
	}
	
	public static void write(SXEllara ellara, File outputfile)
	{
		Utility.printMsg("writing file " + outputfile.getAbsolutePath());
		DataOutputStream dos;
		try
		{
			// Overwrites any existing file. If output fails, the stream is still closed by the
			// next block.
			dos = new DataOutputStream(new FileOutputStream(outputfile));
			XMLOutputter outputter = SXEllara.getXMLOutputter();
			try
			{
				outputter.output(ellara.getDocument(), dos);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Utility.printErr(e.getMessage());
			}
			try
			{
				dos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Utility.printErr(e.getMessage());
			}
		}
		catch (FileNotFoundException e1)
		{
			// Raised when the file can't be opened for writing; nothing is written.
			e1.printStackTrace();
			Utility.printErr(e1.getMessage());
		}
	}
}
