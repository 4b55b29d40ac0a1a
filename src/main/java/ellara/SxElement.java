package ellara;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

import javax.swing.event.EventListenerList;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Parent;

/**
 * Wraps one JDOM element of a ellara model and keeps a separate GUI tree of child wrappers; the
 * GUI children are not the JDOM children, so adding or removing one leaves the XML unchanged.
 */
public class SxElement
{
	// elements in ellara document
	public static final String	ASSIGNEMENT_ELEMENT_NAME		= "assignment";
	public static final String	BIND_ELEMENT_NAME				= "bind";
	public static final String	COMPONENT_ELEMENT_NAME			= "component";
	public static final String	FLOW_ELEMENT_NAME				= "flow";
	public static final String	GUARD_ELEMENT_NAME				= "guard";
	public static final String	INVARIANT_ELEMENT_NAME			= "invariant";
	public static final String	LABEL_ELEMENT_NAME				= "label";
	public static final String	LABELPOSITION_ELEMENT_NAME		= "labelposition";
	public static final String	LOCATION_ELEMENT_NAME			= "location";
	public static final String	LOCATION_INITIAL_ELEMENT_NAME	= "initial";
	public static final String	MAP_ELEMENT_NAME				= "map";
	public static final String	MIDDLEPOINT_ELEMENT_NAME		= "middlepoint";
	public static final String	NOTE_ELEMENT_NAME				= "note";
	public static final String	PARAM_ELEMENT_NAME				= "param";
	public static final String	TRANSITION_ELEMENT_NAME			= "transition";
	public static final String	WAYPOINT_ELEMENT_NAME			= "waypoint";
	
	/** allow to listening event in GUI */
	protected EventListenerList	_listenerList					= new EventListenerList();
	
	/** parent ellara model */
	protected SXEllara		spaceex;
	
	/**
	 * The wrapped JDOM element; its name must equal the element name passed to the constructor.
	 */
	protected Element			element;
	
	private String				_elementName;
	
	/** warning display in GUI */
	private boolean				_warning						= false;
	
	/** parent element in GUI */
	private SxElement			_parent;
	
	/** list of child element in GUI */
	private List<SxElement>		_children						= new ArrayList<SxElement>();
	
	/** note element in ellara model */
	private SxElement			_note;
	
	/**
	 * @param spaceex SXEllara model
	 * @param elementName element name
	 */
	public SxElement(SXEllara spaceex, String elementName)
	{
		// Creates a fresh, detached element in the model namespace, so the wrapper starts outside
		// any document.
		this(spaceex, elementName, new Element(elementName, spaceex.getNamespace()));
	}
	
	/**
	 * @param spaceex SXEllara model
	 * @param elementName element name
	 * @param element element of the element name
	 */
	public SxElement(SXEllara spaceex, String elementName, Element element)
	{
		// Only checked when assertions are enabled; a mismatch otherwise goes through unnoticed.
		assert element.getName().equals(elementName);
		this.spaceex = spaceex;
		_elementName = elementName;
		this.element = element;
	}
	
	/**
	 * @return true if this element has warning or one of its child is in warning
	 */
	public boolean isWarning()
	{
		// Visits every GUI descendant even when this element already has its own warning set, so
		// the cost grows with the subtree size.
		boolean elemw = false;
		for (SxElement child : _children)
			elemw = elemw || child.isWarning();
		if (_warning || elemw)
			return true;
		else
			return false;
	}
	
	/**
	 * set warning in the warning display
	 */
	public void setWarning(boolean on)
	{
		_warning = on;
	}
	
	/**
	 * add a new element
	 */
	public void add(SxElement element)
	{
		// Only the GUI child list changes; the JDOM tree is untouched.
		_children.add(element);
	}
	
	/**
	 * @return true if success
	 */
	public boolean remove(SxElement element)
	{
		return _children.remove(element);
	}
	
	/** remove all child */
	public void clear()
	{
		_children.clear();
	}
	
	/**
	 * @return the element in ellara model
	 */
	public Element getElement()
	{
		return element;
	}
	
	/**
	 * @return parent of the element in ellara model
	 */
	public Parent getParent()
	{
		return element.getParent();
	}
	
	/**
	 * Moves the element under the new parent, placing it right after that parent's last child of
	 * the same name, or first if there is none.
	 */
	public void setParent(Element parent)
	{
		element.detach();
		addElement(element, parent);
		return;
	}
	
	public Content detach()
	{
		return element.detach();
	}
	
	public String getText()
	{
		return element.getText();
	}
	
	public Element setText(String text)
	{
		return element.setText(text);
	}
	
	/**
	 * Pops names from the stack until one has a child under the parent, then returns the position
	 * just after that name's last child. With an empty stack it returns 0. Example: with children
	 * [param, param, location] and "location" popped, the last location sits at 2, so the result
	 * is 3.
	 */
	private static int getIndex(Stack<String> predStack, Element parentElement, String elementName)
	{
		if (predStack.isEmpty())
			return 0;
		else
		{
			// The first pop is the name of the element being added, so it goes after existing
			// siblings of its own kind before falling back to earlier names.
			String name = predStack.pop();
			List<Element> children = parentElement.getChildren(name, parentElement.getNamespace());
			if (children.isEmpty())
				return getIndex(predStack, parentElement, elementName);
			else
			{
				Element elementToAddItAfter = children.get(children.size() - 1);
				// XXX before test if child is not detached to parent because
				// this can cause exception
				return 1 + parentElement.getChildren().indexOf(elementToAddItAfter);
			}
		}
	}
	
	/**
	 * Inserts the element into this element's children in the order set by the name list. When the
	 * element's name is not in the list, every name is pushed and the last listed name that is
	 * present decides the position.
	 */
	public void addElement(Element elementToAdd, List<String> orderedElementName)
	{
		Stack<String> predStack = new Stack<String>();
		ListIterator<String> iterator = orderedElementName.listIterator();
		boolean found = false;
		while (iterator.hasNext() && !found)
		{
			String name = iterator.next();
			predStack.push(name);
			found = name.equals(elementToAdd.getName());
		}
		int index = getIndex(predStack, element, elementToAdd.getName());
		// Must run before the index is used: a JDOM element with a parent can't be added again.
		// Detaching a current child can also shift the index just computed.
		elementToAdd.detach();
		element.getChildren().add(index, elementToAdd);
		return;
	}
	
	/**
	 * add the element after the children with same name
	 * 
	 * @param elementToAdd the element to add
	 * @param parentElement parent's element where the new element is added
	 */
	private static void addElement(Element elementToAdd, Element parentElement)
	{
		// look for child with the same name of the element to add
		Element elementToAddItAfter = null;
		// Only children in the model namespace count as same-name siblings.
		List<Element> sameNameElementChildren = parentElement.getChildren(elementToAdd.getName(), parentElement.getNamespace());
		if (!sameNameElementChildren.isEmpty())
		{
			elementToAddItAfter = sameNameElementChildren.get(sameNameElementChildren.size() - 1);
		}
		// add after the last same name element or first position if this name
		// doesn't exist
		List<Element> allChildren = parentElement.getChildren();
		// With no same-name sibling the index stays -1, so the element goes in at position 0.
		int index = -1;
		if (elementToAddItAfter != null)
			index = allChildren.indexOf(elementToAddItAfter);
		allChildren.add(index + 1, elementToAdd);
	}
	
	public SxElement getNote()
	{
		return _note;
	}
	
	/**
	 * set comment of the element
	 * 
	 * @param note comment element to set
	 * @param orderedElementName the list of element that must be before the
	 *            comment
	 */
	public void setNote(SxElement note, List<String> orderedElementName)
	{
		// Detaches only the XML of the old note; the previous wrapper object itself is dropped.
		if (_note != null) // remove previous comment if exist
			_note.detach();
		_note = note;
		// add note if the comment doesn't already exist in the model
		if (note.getParent() != element)
		{
			// Runs only for a note not yet under this element, so a note parsed from the file
			// stays where it is.
			addElement(_note.getElement(), orderedElementName);
		}
	}
	
	public void setNote(String text, List<String> orderedElementName)
	{
		// Empty text deletes the note rather than keeping an empty note element.
		if (text.length() != 0)
		{
			if (_note != null) // note already exist
				_note.setText(text);
			else
			// create a new note
			{
				SxElement note;
				note = new SxElement(spaceex, NOTE_ELEMENT_NAME);
				// The note is created and placed first so that setting the text afterwards goes to
				// the stored note.
				setNote(note, orderedElementName);
				_note.setText(text);
			}
		}
		else
		{
			if (_note != null)
			// remove existing comment
			{
				_note.detach();
				_note = null;
			}
		}
	}
}
