package ellara;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import ellara.event.SxComponentEvent;
import ellara.event.SxComponentEventAdapter;

import utils.DAG;
import utils.FileChooser;
import utils.Utility;

/**
 * Root model of an ellara XML file: it keeps the list of components, the root element and the
 * dependency DAG in step. Base components come before networks, and a network follows every
 * component it binds.
 */
public class            SXEllara extends Observable {
    
    /* **************************************************************************************** */
    /*                                      NEED SAVE ENUM                                      */
    /* **************************************************************************************** */
    private enum NeedsSave {
        /**
         * Boolean wrapper for the needs-save flag.
         */
        TRUE(true), FALSE(false);
        final private boolean _toggle;
        boolean getValue()  { return _toggle; }

        NeedsSave(boolean aToggle) { _toggle = aToggle; }
    }

    /* **************************************************************************************** */
    /*                                         CONSTANTE                                        */
    /* **************************************************************************************** */
    public  static final String         ELEMENT_NAME                        = "sspaceex";
    /**
     * Never read within this class.
     */
    public  static final boolean        REMOVE_UNLINKED_PARAM               = true;
    
    public  static final String         ATTRIBUTE_XMLNS_NAME                = "xmlns";
    public  static final String         ATTRIBUTE_XMLNS_DEFAULT_VALUE       = "http://www-verimag.imag.fr/xml-namespaces/sspaceex";
    public  static final String         ATTRIBUTE_VERSION_NAME              = "version";
    public  static final String         ATTRIBUTE_VERSION_DEFAULT_VALUE     = "0.2";
    public  static final String         ATTRIBUTE_MATH_NAME                 = "math";
    public  static final String         ATTRIBUTE_MATH_DEFAULT_VALUE        = "SpaceEx";
    
    /**
     * Default namespace with an empty prefix, so child elements are written without a prefix.
     */
    public  static final Namespace      DEFAULT_NAMESPACE                   = Namespace.getNamespace("", ATTRIBUTE_XMLNS_DEFAULT_VALUE);
    public  static final String         UNTITLED_FILE                       = "untitled.xml";
    public  static final String         NEW_COMPONENT_NAMEPREFIX            = "new"; 

    private static final String         XML_ENCODING_FORMAT                 = "iso-8859-1";
    private static final String         XML_FORMAT_INDENT                   = "  ";
    private static final String         XML_FORMAT_LINESEPARATOR            = "\n";
    /**
     * Static and overwritten by every constructor, so it holds the namespace of the last model
     * built; the parsing run by the constructor reads it. A model's own namespace is its root's.
     */
    public static       Namespace      namespace                           ;
    
    /* **************************************************************************************** */
    /*                                          ATTRIBUTE                                       */
    /* **************************************************************************************** */
    private DefaultListModel            _components                         = new DefaultListModel();
    private DAG<SxComponent>            _dagComp                            = new DAG();
    private File                        _file;    
    private Element                     _element;
    /**
     * Starts as true, and nothing in this class clears it, so close() always asks whether to save.
     */
    private boolean                     _isModifed                          = true;

    private boolean                     _needsSave                            ;
    private boolean                     getNeedsSave()                      { return _needsSave; }
    /**
     * Also marks the Observable as changed, but observers are only told when notifyObservers is
     * called.
     */
    private void                        setNeedsSave(boolean aNeedsSave)    { _needsSave = aNeedsSave;
                                                                              setChanged();     }
    
    /* **************************************************************************************** */
    /*                                    CONSTRUCTOR DESTRUCTOR                                */
    /* **************************************************************************************** */    
    public SXEllara() {
        namespace = DEFAULT_NAMESPACE;
        // Builds an empty root with only version and math; xmlns comes from the namespace.
        _element = new Element(ELEMENT_NAME, namespace);
        _element.setAttribute(new Attribute(ATTRIBUTE_VERSION_NAME, ATTRIBUTE_VERSION_DEFAULT_VALUE, Attribute.CDATA_TYPE));
        _element.setAttribute(new Attribute(ATTRIBUTE_MATH_NAME, ATTRIBUTE_MATH_DEFAULT_VALUE, Attribute.CDATA_TYPE));  
        // on créé un Document possedant cet element racine
        new Document(_element);
    }
    
    /**
     * The element must already be a ellara root; this is checked only when asserts are enabled.
     */
    public SXEllara(Element element) {
        assert element.getName().equals(SXEllara.ELEMENT_NAME);
        _element = element;
        if ( element.getDocument() == null ) {
            // on créé un Document possedant cet element racine
            new Document(element);
        }
        namespace = element.getNamespace();

    }

    public SXEllara(Element root, File inputfile) {
        // The constructor chain must run first so that _element and namespace are set before
        // parsing fills the components.
        this(root);
        _file = inputfile;
        // parsing de l'arbre pour remplir l'objet ellara de informations correspondantes
        SxJDOMHandler.parseSXEllara(this, root);
        
    }

    /* **************************************************************************************** */
    /*                                          COMPONENT                                       */
    /* **************************************************************************************** */  
 
    private void                add(int index, SxComponent component) {
        // Duplicates are ignored silently, and no listener is attached twice.
        if(!_components.contains(component)) {
            // Ajout du composant dans la liste
            _components.add(index, component);
            
            // Only networks depend on other components, so only they need to be moved down when a
            // bind is added.
            if ( component instanceof SxComponentNetwork ) {
                // EVENEMENT : à l'ajout d'un bind, descend le réseau après les composants dont il dépend
                SxComponentEventAdapter compListener = new SxComponentEventAdapter() {
                    @Override public void bindAdded(SxComponentEvent e, SxBind bind) {
                        downUntilNecessaryComponent((SxComponentNetwork)e.component());
                    }
                }; component.addComponentListener(compListener);
            }
        }
        
    }

    /**
     * Adds to the list model only; the XML element and the DAG are not touched here.
     */
    public void             add(SxComponent component) {
        add(_components.getSize(), component);
    }

    /**
     * Returns false when the component is not in the model. component.remove() runs before it
     * leaves the list, so its own cleanup can still find it.
     */
    public boolean          remove(SxComponent component) {
        if(_components.contains(component)) {
            // Supprime tous les elements du composant supprimé
            component.remove(); 

            // Supprime le composant dans la liste
            _components.removeElement(component);
            
            return true;
        }
        return false;
        
    }

    public boolean          isComponentIdExists(String id) {
        // Parcour tous les composants et vérifie l'existence par son nom
        for (int index=0; index<_components.getSize(); index++)
            if (((SxComponent)_components.get(index)).getId().equals(id) ) return true;
        return false;
        
    }

    /**
     * Returns the first free id from "new1" upward, for example "new3" when new1 and new2 already
     * exist.
     */
    public String           getNewComponentId() {
        int     c=1;
        String  s = NEW_COMPONENT_NAMEPREFIX+c;
        // Incrémente jusqu'à trouver un nom disponible
        while (isComponentIdExists(s)) s = NEW_COMPONENT_NAMEPREFIX+(++c);
        return s;
        
    }

    /**
     * Tries the bare prefix first, then prefix1, prefix2 and so on. The first suffix is 1 because
     * c++ is post-increment.
     */
    public String           getNewComponentId(String prefix) {
        int     c=1;
        String  s = prefix;
        // Incrémente jusqu'à trouver un nom disponible
        while (isComponentIdExists(s)) s = prefix+(c++);
        return s;
        
    }

    public DefaultListModel    getComponents() { return _components; }
    public int              getSize()   { return _components.getSize(); }

    /**
     * Returns the first component with this id, or null if there is none.
     */
    public SxComponent      getComponent(String id) {
        // Parcour tous les composants et vérifie la correspondance du nom, retourn s'il existe
        for (int index=0; index<_components.getSize(); index++)
            if (((SxComponent)_components.get(index)).getId().equals(id) ) return (SxComponent)_components.get(index);
        return null;
        
    }

    /**
     * A bad index is logged and gives null rather than an exception.
     */
    public SxComponent      getComponent(int index) {
        SxComponent component = null;
        
        try { component = (SxComponent)_components.get(index); }
        catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            Utility.printErr("index "+index+"OutOfBounds");
        }
        
        return component;
    }
    
    /**
     * Builds the string but never prints or returns it.
     */
    public void             printComponentsAL() {
        String outp = "";

        for (int index=0; index<_components.getSize(); index++) {
            outp += "[" + index + ":" + ((SxComponent)_components.get(index)).getId() + "]";
        }
    }
    
    public SxComponentBase  newComponentBase() {
        return newComponentBase(getNewComponentId());
        
    }

    public SxComponentNetwork   newComponentNetwork() {
        return newComponentNetwork(getNewComponentId());
        
    }
    
    /**
     * The new base component starts with one location whose name is "new" plus its location id.
     */
    public SxComponentBase      newComponentBase(String uniqId) {
        // Vérifie que le nom est disponible
        assert !isComponentIdExists(uniqId);
        
        // Nouvelle instance de composant
        SxComponentBase component = new SxComponentBase(this, uniqId);
        
        //    --- Nouvelle localisation pour ce nouveau composant ---
        // Création d'un ID pour la nouvelle localisation
        int newId = component.genNewLocationId();
        // Création de la nouvelle localisé avec comme attributs l'ID crée juste avant et le nom correspondant et le parent; le nom est du type "newXX" où XX est l'ID
        SxLocation newlocation = new SxLocation(this, newId, NEW_COMPONENT_NAMEPREFIX+newId, component);
        // Ajout de cette nouvelle localisation dans la liste des localisations de ce nouveau composant
        component.add(newlocation);
        
        return attachComponentBase(component);
        
    }
    /**
     * Inserts a base component just before the first network in the XML, or at the end if there is
     * none. Using the same index in the list model keeps the list and the XML children in the same
     * order.
     */
    public SxComponentBase      attachComponentBase(SxComponentBase component) {
        // Var contenant l'index où doit se retrouver le nouveau composant
        // si c'est le premier alors index = 0
        // sinon on parcours la liste des composants du namespace "sspaceex" du premier jusqu'à rencontrer un SxComponentNetwork, l'index sera donc à la bonne place (ainsi qu'à la fin si aucun SxComponentNetwork n'est trouvé)
        int index = 0;
        
        /// RECUPERE LES COMPOSANTS DU NAMESPACE /////
        List<Element> componentChildren = _element.getChildren("component", getNamespace());
        
        // SI IL Y A AU MOINS UN COMPOSANT UTILISATEUR
        if (!componentChildren.isEmpty()) {

            // Récupère l'ID du composant en fonction de l'index
            String id = componentChildren.get(index).getAttribute("id").getValue();

            // le composant est-il un SxComponentBase?
            boolean isABaseComponent = getComponent(id) instanceof SxComponentBase;

            // On avance jusqu'à arriver à un SxComponentNetwork ou trouver l'index correspondant au nouveau SxComponentNetwork
            while (isABaseComponent) {
                // A-t-on traversé tous les éléments ?
                if (++index >= componentChildren.size()) {
                    break;
                }

                // Récupère l'ID du composant en fonction de l'index
                id = componentChildren.get(index).getAttribute("id").getValue();

                // le composant est-il un SxComponentBase?
                isABaseComponent = getComponent(id) instanceof SxComponentBase;
            }

            // Ajouter le composant correspondant à l'index à l'element racine (SxEllara) de ce composant
            _element.getChildren().add(index, component.getElement());
        }
        else {
            // Ajout du composant en tant qu'enfant dans l'element racine (SxEllara) de ce composant
            component.setParent(_element);
        }
        
        // This index is only right if the list order matches the XML component children, and if
        // the root's only children are component elements.
        add(index,component);
        _dagComp.add(component.getDag());
        return component;
        
    }
    
    /**
     * Appends the network at the end, after every component it could bind.
     */
    public SxComponentNetwork   attachComponentNetwork(SxComponentNetwork component) {
        add(component);
        _dagComp.add(component.getDag());
        // Ajout du composant en tant qu'enfant dans l'element racine (SxEllara) de ce composant
        component.setParent(_element);
                
        return component;
        
    }
    
    /**
     * The caller must pick an index after all the components this network binds. The XML child
     * goes in at the same index, so the XML order stays the list order.
     */
    public SxComponentNetwork   attachComponentNetwork(int index, SxComponentNetwork component) {
        add(index, component);
        _dagComp.add(component.getDag());
        // Ajout du composant en tant qu'enfant dans l'element racine (SxEllara) de ce composant
        component.detach();
        _element.getChildren().add(index, component.getElement());
                
        return component;
    }
    
    public SxComponentNetwork   newComponentNetwork(String uniqId) {
        // Vérifie que le nom est disponible
        assert !isComponentIdExists(uniqId);
        
        // Nouvelle instance de composant
        SxComponentNetwork component = new SxComponentNetwork(this, uniqId);
        
        return attachComponentNetwork(component);
        
    }

    /**
     * Index in the list by equals, or -1.
     */
    public int                  getIndexComponent(SxComponent component) {
        for (int index=0; index<_components.getSize(); index++)
            if (_components.get(index).equals(component) ) return index;
        return -1;        
    }

    public Document            getDocument() {
        return _element.getDocument();
    }

    public Namespace           getNamespace() {
        return _element.getNamespace();
    }

    /**
     * Moves the network to just after the furthest component it binds that sits below it. For
     * example, a network at 2 that binds components at 4 and 1 moves to 4. The XML child is moved
     * the same way, and the networks it passed then move below their own dependencies, so those
     * that depend on it follow it down.
     */
    private void                downUntilNecessaryComponent(SxComponentNetwork network) {
        final int index = getIndexComponent(network);
        int newindex = index;
        for (DAG<SxComponent> dag : network.getDag().getChildren()) {
            SxComponent comp = dag.getValue();
            int compindex = getIndexComponent(comp);
            if (index < compindex)
                if (newindex < compindex)
                    newindex = compindex;
        }
        // After remove(index), every later slot shifts up by one, so the network ends up just
        // after the dependency that had been at newindex.
        if (newindex > index) {
            List<SxComponent> passed = new ArrayList<>();
            for (int i = index + 1; i <= newindex; i++) passed.add(getComponent(i));
            _components.remove(index);
            _components.add(newindex, network);
            network.detach();
            _element.getChildren().add(newindex, network.getElement());
            for (SxComponent comp : passed)
                if (comp instanceof SxComponentNetwork) downUntilNecessaryComponent((SxComponentNetwork) comp);
        }
            
    }
    
    /**
     * Returns the new index, or the old one if the move is not allowed. A base component can
     * always move up. A network can only pass a network it does not depend on, so it never goes
     * above a base or above one of its own dependencies.
     */
    public int                 upComponent(int index) {
        SxComponent theComponent = getComponent(index);
        if (theComponent instanceof SxComponentBase) {
            if (index > 0) {
                // remove from DefaultListModel
                _components.remove(index);
                // move
                index--;
                // add to DefaultListModel
                _components.add(index, theComponent);

                // remove from Element
                theComponent.detach();
                // add to Element
                _element.getChildren().add(index, theComponent.getElement());
            }
        }
        else {
            // The check is against the network just above; if that network is one this one depends
            // on, the move is refused.
            if (index > 0 && getComponent(index-1) instanceof SxComponentNetwork) {
                if (!theComponent.getDag().contains(getComponent(index-1).getDag())) {
                    // remove from DefaultListModel
                    _components.remove(index);
                    // move
                    index--;
                    // add to DefaultListModel
                    _components.add(index, theComponent);

                    // remove from Element
                    theComponent.detach();
                    // add to Element
                    _element.getChildren().add(index, theComponent.getElement());
                }
            }
        }
        return index;
    }
    
    /**
     * Mirror of upComponent. A network cannot pass one that depends on it, and a base component
     * can only swap with another base component.
     */
    public int                 downComponent(int index) {
        SxComponent theComponent = getComponent(index);
        if (theComponent instanceof SxComponentNetwork) {
            if (index < _components.getSize()-1 
                    && !getComponent(index+1).getDag().contains(theComponent.getDag())) {
                // remove from DefaultListModel
                _components.remove(index);
                // move
                index++;
                // add to DefaultListModel
                _components.add(index, theComponent);

                // remove from Element
                theComponent.detach();
                // add to Element
                _element.getChildren().add(index, theComponent.getElement());
            }
        }
        else {
            if (index < _components.getSize()-1 && getComponent(index+1) instanceof SxComponentBase) {
                // remove from DefaultListModel
                _components.remove(index);
                // move
                index++;
                // add to DefaultListModel
                _components.add(index, theComponent);

                // remove from Element
                theComponent.detach();
                // add to Element
                _element.getChildren().add(index, theComponent.getElement());
            }
        }
        return index;
    }
    
    /**
     * Says whether upComponent would move the component. For networks it does not check the
     * dependency, so it can say true where the move is then refused.
     */
    public boolean              canBeUp(String componentId) {
        SxComponent aComponent = getComponent(componentId);
        if (aComponent == null) return false;
        
        // -1 cannot happen here, because getComponent found the component in the same list.
        final int currentIndex = _components.indexOf(aComponent);

        if (aComponent instanceof SxComponentBase) {
            if (currentIndex > 0) return true;
            return false;
        }
        
        if (currentIndex == 0) return false;
        
        if ( getComponent(currentIndex-1) instanceof SxComponentNetwork ) return true;
        
        return false;
            
    }
    
    /**
     * Always false whatever the argument.
     */
    public boolean              canBeDown(SxComponent aComponent) {
        return false;
        
    }
    
    /* **************************************************************************************** */
    /*                                             XML                                          */
    /* **************************************************************************************** */ 
    
    public final String     getXml() {
        XMLOutputter xmlOutputter = getXMLOutputter();
        return xmlOutputter.outputString(getDocument());
        
    }
    
    public static final XMLOutputter  getXMLOutputter() {
        Format format = Format.getPrettyFormat();
        format.setLineSeparator(XML_FORMAT_LINESEPARATOR);
        format.setIndent(XML_FORMAT_INDENT);
        format.setEncoding(XML_ENCODING_FORMAT);
        
        return new XMLOutputter(format);
        
    }
    
    /* **************************************************************************************** */
    /*                                             FILE                                         */
    /* **************************************************************************************** */ 
    
    public boolean      isModifed() { return _isModifed; }
    
    /**
     * Without a file this asks the user through saveAs. If the user cancels, nothing is written.
     */
    public void         save() {
        if (_file != null) SxJDOMHandler.write(this, _file);
        else saveAs();
        
    }
    
    /**
     * Returns the chosen file, or the previous one (possibly null) when the user cancels.
     */
    public File         saveAs() {
        String oldFileName = getFileName();
        
        File nfile =  FileChooser.getSaveFile();   
        if ( nfile != null ) {
            _file = nfile;
            Utility.printMsg("EllaRa Save '"+oldFileName+"' As '"+getFileName()+"'");
            save();
        }   
        return _file;
    }

    /**
     * "untitled.xml" is shown until a file is set.
     */
    public String       getFileName() {
        if (_file != null) {
            return _file.getName();
        }
        return UNTITLED_FILE;
        
    }
    
    /**
     * Returns false when the dialog is dismissed, or when Save As is cancelled for a model that
     * has no file yet.
     */
    public boolean      close() {
        boolean isClosed = true;
        final String closedFileName = getFileName();
        
        if (isModifed()) {
            String fileName = getFileName();
            int answer = JOptionPane.showConfirmDialog(new JFrame(),
                    "'" + fileName + "' may have been modified. Save changes?",
                    "Save Model", JOptionPane.YES_NO_OPTION);
            switch (answer) {
                case JOptionPane.YES_OPTION:
                    if (_file != null) {
                        this.save();
                        isClosed = true;
                    }
                    else {
                        isClosed = (this.saveAs() != null);
                    }
                    break;
                case JOptionPane.NO_OPTION:
                    isClosed = true;
                    break;
                default:
                    isClosed = false;
                    break;
            }
        }

        if (isClosed) Utility.printMsg("'"+closedFileName+"' has been closed");
        
        return isClosed;
        
    }
    
    public File         getFile() {
        return _file; 
        
    }
    
    /* **************************************************************************************** */
    /*                                           MAPPING                                        */
    /* **************************************************************************************** */
    /* Determine le lien de mapping qu'on peut realiser entre le template d'un SxComponentNetwork 
     * avec un SxComponent  
     */
    public List<SxComponent> getPotentialBindComponent(SxComponentNetwork sxcomponent) {
       // Lists the components the network may bind. It leaves out the network itself and any
       // component whose DAG already contains the network, since binding either would make a
       // cycle.
       List<SxComponent> lcomp = new ArrayList<>();
       for (int index=0; index<_components.getSize(); index++) {
           SxComponent comp = (SxComponent)_components.get(index);
           // Lier un composant template avec lui-même est interdit
           if (!comp.equals(sxcomponent)) {
               // Recupère l'Arbre de dépendance du Composant à comparer
               DAG<SxComponent> dag = comp.getDag();
               // Si l'arbre n'a pas d'enfant, alors linkage possible
               if (dag.getChildren().isEmpty()) lcomp.add(comp);
               else if (!dag.contains(sxcomponent.getDag()))
                   // sinon si L'arbre du template composant n'est pas contenue dans l'arbre du composant à comparer, alors linkage possible
                   lcomp.add(comp);
           }
       }
       return lcomp;
    }
}
