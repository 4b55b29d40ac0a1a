package ellara.ngui;

import fr.lri.swingstates.canvas.CNamedTag;
import fr.lri.swingstates.canvas.CRectangle;
import fr.lri.swingstates.canvas.CShape;
import fr.lri.swingstates.canvas.CStateMachine;
import fr.lri.swingstates.canvas.CTag;
import fr.lri.swingstates.canvas.Canvas;
import fr.lri.swingstates.sm.State;
import fr.lri.swingstates.sm.Transition;
import fr.lri.swingstates.sm.transitions.Drag;
import fr.lri.swingstates.sm.transitions.Release;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import ellara.SXEllara;
import ellara.SxBind;
import ellara.SxComponent;
import ellara.SxComponentNetwork;
import ellara.SxMap;
import ellara.SxParam;
import ellara.event.SxComponentEvent;
import ellara.event.SxComponentEventAdapter;

import utils.Utility;

public class PanelNetworkComponent extends JPanel {
    // constants
    private static final boolean IS_DOUBLE_BUFFERED = true;

    private final SXEllara _spaceex;
    private SxComponentNetwork _network;
    private List<BindBox> _bindboxs = new ArrayList<BindBox>();
    private SxComponentEventAdapter _networkListener;

    // canvas
    private MCanvas _canvas;
    private JSplitPane _splitPaneEditAndNote;
    private JScrollPane _canvasJScrollPane;
    
    // Note Panel
    private PanelNote _panelNote;

    // edit panel
    private JPanel _editPanel = new JPanel(new BorderLayout());
    private PanelEdit _paramPanel = new PanelEdit();

    // boxs
    private ComponentParamsBox _paramboxs;

    // menu pop-up
    private JPopupMenu _popupMenu;

    // tag
    public static final String HIGHLIGHTABLEITEM ="highlightableItem";
    public static final String MOVABLEITEM ="movableItem";
    public static final String SWITCHLOCALITEM ="switchlocalItem";
    public static final String MAPBOX ="mapbox";
    public static final String BINDBOX ="bindbox";
    public static final String PARAMBOX ="parambox";
    
    // split pane
    private static final boolean SPLITPanelEDIT=true;
    
    // custom tags
    private CNamedTag mapBoxCtag;
    private CNamedTag bindBoxCtag;
    private CTag paramBoxCtag;

    // item selected
    private GItem _selected;

    public PanelNetworkComponent(SxComponentNetwork component, SXEllara spaceex) {
        super(new BorderLayout(), IS_DOUBLE_BUFFERED);

        _network = component;
        _spaceex = spaceex;

        // TODO move all of that on a init method

        // MCanvas
        _canvas = new MCanvas();
        _canvas.setPreferredSize(new Dimension(1000, 2000));
        _canvas.setAntialiased(true);
        _canvas.setBackground(Color.lightGray);

        // add to scrollablecanvas
        _canvasJScrollPane = new JScrollPane(_canvas);
        // add to split pane canvas and param

        JSplitPane _splitPaneCanvasAndParam = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _canvasJScrollPane,
                _paramPanel);
        _splitPaneCanvasAndParam.setResizeWeight(0.9);
        _splitPaneCanvasAndParam.setOneTouchExpandable(true);
        _splitPaneCanvasAndParam.setContinuousLayout(true);

        // note
        _panelNote = new PanelNote(_network);
	
        _splitPaneEditAndNote = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _splitPaneCanvasAndParam, _panelNote);
        _splitPaneEditAndNote.setResizeWeight(0.9);
        _splitPaneEditAndNote.setOneTouchExpandable(true);
        _splitPaneEditAndNote.setContinuousLayout(true);

        add(_splitPaneEditAndNote);

        // popup action
        MouseListener popupListener = new MouseListener() {
            private CShape cshape;

            Point pclick;

            static final String valueCommandString = "value";
            static final String linkCommandString = "link";

            private JPopupMenu newpopupMenuOnCanvas() {
            	// var
	        JPopupMenu pmenu = new JPopupMenu("MenuOnCanvas");

	        // Add a bind
	        JMenu addmenu = new JMenu("Add Bind");

	        // The click position is captured when the menu is built, so a bind added from the menu
	        // lands where the right-click happened, not where the menu item was chosen;
	        // getMousePosition returns null if the mouse has left the canvas.
	        pclick = _canvas.getMousePosition();
		
	        JMenuItem removeUnlink=new JMenuItem("Clean");
	  
	        ActionListener alremoveUnlink = new ActionListener() {
	            @Override
	            public void actionPerformed(ActionEvent e) {
	        	_network.removeUnlinkedParam();
	        	updateLinks();
	        	updateCanvasBBox();
	            }
	        };

	        removeUnlink.addActionListener(alremoveUnlink);
	        
	        ActionListener alAddBind = new ActionListener() {
	            @Override
	            public void actionPerformed(ActionEvent e) {
	        	JMenuItem source = (JMenuItem) e.getSource();
	        	addNewBind(source.getText(), pclick.x, pclick.y);
	        	updateLinks();
	        	updateCanvasBBox();
	            }
	        };

	        List<SxComponent> listComponent = _spaceex.getPotentialBindComponent(_network);
	        // pop up item... and triggers
	        for (SxComponent comp : listComponent) {
	            JMenuItem menuItem = new JMenuItem(comp.getId());
	            menuItem.addActionListener(alAddBind);
	            addmenu.add(menuItem);
	        }

	        // add to the main pmenu
	        pmenu.add(addmenu);
	        pmenu.add(removeUnlink);
	        
	        return pmenu;
            }

            private JPopupMenu newpopupMenuOnParamBox(ParamBox parambox) {
		// creation
		// item
		final JPopupMenu pmenu = new JPopupMenu("MenuOnParamBox");

		// ================ ITEM =========================
		JMenuItem renameItem = new JMenuItem("Rename");
		JMenuItem removeItem = new JMenuItem("Remove");
		JMenuItem upParam = new JMenuItem("Up");
		JMenuItem downParam = new JMenuItem("Down");

		ActionListener alParamRename = new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
			SxParam param = ((ParamBox) cshape).getParam();
			String oldName = param.getName();

			String newName = JOptionPane.showInputDialog("Param name:", oldName);
			// A cancelled dialog returns null and leaves the name unchanged; a name already in the
			// network is refused with a warning instead of creating a duplicate.
			if (newName != null) {
			    if (!_network.isParamNameExists(newName)) {
				// rename
				param.setName(newName);
				((ParamBox) cshape).update();
				// Map boxes linked by the old name are relinked to the new one, otherwise their
				// links would point at a name that no longer exists.
				updateLinkTo(oldName, newName);
			    } else {
				// warning the name already exist: NO SET
				Utility.printWarn("in component '" + _network.getId() + "' a param with name '"
					+ newName + "' already exist: >>> name unchanged '" + oldName + "'");
			    }
			}
		    }
		};

		ActionListener alParamRemove = new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
			ParamBox parambox = (ParamBox) cshape;
			removeGuiParamBox(parambox);
		    }
		};

		ActionListener alUpParam = new ActionListener() {

		    @Override
		    public void actionPerformed(ActionEvent e) {
			// The ParamBox moves only if the model accepted the move, keeping box order equal to
			// param order; at the first or last position nothing changes.
			if (_network.upParam(parambox.getParam())) {
			    // up with success -> move ParamBox
			    _paramboxs.upPbox(parambox);
			    PanelNetworkComponent.this.updateLinks();
			}
		    }

		};

		ActionListener alDownParam = new ActionListener() {

		    @Override
		    public void actionPerformed(ActionEvent e) {
			if (_network.downParam(parambox.getParam())) {
			    // down with success -> move ParamBox
			    _paramboxs.downPbox(parambox);
			    PanelNetworkComponent.this.updateLinks();
			}
		    }

		};

		// set the listeners
		renameItem.addActionListener(alParamRename);
		removeItem.addActionListener(alParamRemove);
		upParam.addActionListener(alUpParam);
		downParam.addActionListener(alDownParam);

		// add item to
		pmenu.add(renameItem);
		pmenu.add(removeItem);
		pmenu.add(upParam);
		pmenu.add(downParam);
		return pmenu;
            }
           
            
            private JPopupMenu newpopupMenuOnBindBox(BindBox bindbox) {
		// creation
		// item
		final JPopupMenu pmenu=new JPopupMenu("MenuOnBindBox");
					
		// ================ ITEM =========================
		JMenuItem renameItem=new JMenuItem("Rename");
				
		JMenuItem removeItem=new JMenuItem("Remove");
				
		ActionListener alBindRename=new ActionListener(){
		    @Override
		    public void actionPerformed(ActionEvent e) {
			SxBind sxbind=((BindBox)cshape).getSxbind();

			String nameAS=sxbind.getAs();

			String res=JOptionPane.showInputDialog("Bind name:", nameAS);
							
			if(res!=null){
			    if(sxbind.getNetwork().isBindAsUnique(res)){
				// rename
				sxbind.setAs(res);
				((BindBox)cshape).update();
			    } else{
				// warning the name already exist: NO SET
				Utility.printWarn("a bind with name '"+res+"' already exist : " +
						">>> unchanged name "+nameAS);
			    }
			}
		    }
		};
						
		ActionListener alBindRemove=new ActionListener(){
		    @Override
		    public void actionPerformed(ActionEvent e) {
			BindBox bindbox=((BindBox)cshape);
			SxBind sxbind=bindbox.getSxbind();
									
			int choice=javax.swing.JOptionPane.showConfirmDialog(null, "Delete this bind?", sxbind.getAs(), JOptionPane.YES_NO_OPTION);
									
			// The model bind is removed before its box; this may also fire bindRemoved, which
			// looks the box up again and warns if it was already taken out.
			if(choice==JOptionPane.YES_OPTION){
			    // user ok
			    _network.remove(bindbox.getSxbind());
			    removeBindBox(bindbox);
			}
		    }
		};
						
		// set the listeners
		renameItem.addActionListener(alBindRename);
		removeItem.addActionListener(alBindRemove);

		// add item to 
		pmenu.add(renameItem);
		pmenu.add(removeItem);
		return pmenu;
            }
            
            private JPopupMenu newpopupMenuOnMapBox(MapBox mapbox) {
		// creation
		// item
		final JPopupMenu pmenu=new JPopupMenu("MenuOnMapBox");
					
		// ================ ITEM =========================			
		ActionListener alSwitchValueLink=new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
			SxMap sxmap=((MapBox)cshape).getMap();
				    		
			// The Link radio sets symbol mode and refreshes the box and its param link; the Value
			// radio clears symbol mode and opens the value editor right away.
			if(e.getActionCommand().equals(linkCommandString)){
			    sxmap.setIsASymbolMap(true);
			    // call update -> update also the parambox link
			    ((MapBox)cshape).update();
			} else {
			    sxmap.setIsASymbolMap(false);
			    ((MapBox)cshape).editValue();
			}
		    }
		};
	    	
		ActionListener alEditValue=new ActionListener() {
			
		    @Override
		    public void actionPerformed(ActionEvent e) {
			((MapBox)cshape).editValue();
		    }
		};
					
		ActionListener alLinkTo = new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
			// set the name to the link and set it to valid
			// get the source
			JMenuItem source = ((JMenuItem) e.getSource());
			// get the map
			SxMap map=((MapBox)cshape).getMap();
			// set the link
			map.setLinkValid(source.getText());
			// tell to other
			PanelNetworkComponent.this.linkTo(((MapBox)cshape),source.getText());
			// finally update changes
			PanelNetworkComponent.this.updateLinks();
		    }
		};

		// this listener permit to add a parameter
		ActionListener alLinkToNew=new ActionListener(){
		    @Override
		    public void actionPerformed(ActionEvent e) {
			// get the source
			JMenuItem source = ((JMenuItem) e.getSource());
									
			// get the sxmap through mapbox
			SxMap sxmap = ((MapBox) cshape).getMap();
									
			// get the templat parameter
			SxParam templateParam = sxmap.getTemplateParam();
			
			// the bind associated to the map
			SxBind bind = sxmap.getBind();
									
			// get the network associated to the bind
			SxComponent comp=bind.getNetwork();
			
			// check if not null
			if(templateParam!=null){
			    // get a clone to be modified if needed
			    SxParam newParam=(SxParam)templateParam.clone();
										
			    // check if a parameter with the same name already exist
			    if(comp.isParamNameExists(newParam.getName())){
				// generate a new name
				newParam.setName(comp.genParamName(newParam.getName()));
			    }
										
			    // add to the component network
			    comp.add(newParam);
								
			    // set the link of the map
			    sxmap.setLinkValid(newParam.getName());
										
			    // create the graphical stuff
			    ParamBox pbox=_paramboxs.addParam(newParam);
										
			    // linkTo -> it will not edit the value of the sxmap but only the graphical 'REF'
			    PanelNetworkComponent.this.linkTo(((MapBox)cshape),pbox.getParam().getName());
			    PanelNetworkComponent.this.updateLinks();
			    PanelNetworkComponent.this.updateCanvasBBox();
			}
		    }
		};
						
		boolean isSymbolMap=mapbox.getMap().isASymbolMap();
	    	boolean isLabel=mapbox.getMap().isALabel();
					
    		// Labels return early: they get only the link menu, without the value/link radio pair.
    		if(isLabel) {
    			JMenu linkToItem=new JMenu("Link to");
    			JMenuItem newItem=new JMenuItem("New");
    			newItem.addActionListener(alLinkToNew);
    			linkToItem.add(newItem);
    			linkToItem.addSeparator();
    			// add to all parameter registered to component
    			for(SxParam param:_network.getParams()){
    				if( param.isALabel()){
    					JMenuItem menuItem=new JMenuItem(param.getName());
    					menuItem.addActionListener(alLinkTo);
    					linkToItem.add(menuItem);
					}
				}
    			pmenu.add(linkToItem);
    			// labels get no value/link switch
    			return pmenu;
			} else {
	    		if(isSymbolMap){
					JMenu linkToItem=new JMenu("Link to");
			// add the new element
			JMenuItem newItem = new JMenuItem("New");
			newItem.addActionListener(alLinkToNew);
			linkToItem.add(newItem);
			linkToItem.addSeparator();
			
			// get templateParameter to check if compatible
			SxParam sxParamMap = ((MapBox)cshape).getMap().getTemplateParam();
			if(sxParamMap!=null){
			    // add to all parameter registered to component
			    for(SxParam param:_network.getParams()){
				// Only params compatible with the template param are offered as link targets;
				// without a template param the submenu holds only "New".
				if(sxParamMap.isCompatible(param)){
				    JMenuItem menuItem=new JMenuItem(param.getName());
				    menuItem.addActionListener(alLinkTo);
				    linkToItem.add(menuItem);
				}
			    }
			}
			else {
			    Utility.printWarn("No parameter define in the template");
			}	
	    			pmenu.add(linkToItem);

				} else {
	    			JMenuItem editValueItem=new JMenuItem("Edit");
	    			editValueItem.addActionListener(alEditValue);
				pmenu.add(editValueItem);
				}
			}

			// create the two button
			pmenu.addSeparator();
		
			JRadioButtonMenuItem valueButton = new JRadioButtonMenuItem("Value");
			JRadioButtonMenuItem linkButton = new JRadioButtonMenuItem("Link");
		
			valueButton.setMnemonic(KeyEvent.VK_V);
			linkButton.setMnemonic(KeyEvent.VK_L);
		
			valueButton.setActionCommand(valueCommandString);
			linkButton.setActionCommand(linkCommandString);
		
			ButtonGroup group = new ButtonGroup();
			group.add(valueButton);
			group.add(linkButton);
		
			valueButton.setSelected(!isSymbolMap);
			linkButton.setSelected(isSymbolMap);
		
			// set the actionListener
			// switch between value and symbolic number (used as a link)
			valueButton.addActionListener(alSwitchValueLink);
			linkButton.addActionListener(alSwitchValueLink);
		
			// add them to the menu
			pmenu.add(valueButton);
			pmenu.add(linkButton);

			
			return pmenu;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Both press and release call maybeShowPopup because isPopupTrigger is true on
                // press on some platforms and on release on others; _popupMenu was built on the
                // press, or is null when the press was on a shape that has no menu.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    maybeShowPopup(e);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // The popup is rebuilt on every right press so it reflects the current params,
                // binds and map state; cshape is remembered here because the menu actions read it
                // later, not at menu-build time.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    _popupMenu = null;
                    cshape = _canvas.pick(e.getPoint());
                    if (cshape == null) {
			_popupMenu = newpopupMenuOnCanvas(); 
                        maybeShowPopup(e);
                        
                    } else { // not null -> find out mapbox, bindbox, parambox
                        if (cshape.hasTag(mapBoxCtag)) { // is a mapbox
                            _popupMenu = newpopupMenuOnMapBox((MapBox)cshape);
                            maybeShowPopup(e);
                        } else if (cshape.hasTag(bindBoxCtag)) { // is a bindbox
                            _popupMenu = newpopupMenuOnBindBox((BindBox) cshape);
                            maybeShowPopup(e);
                        }
                        else if (cshape.hasTag(paramBoxCtag)) { // is a parambox
                            _popupMenu = newpopupMenuOnParamBox((ParamBox)cshape);
                            maybeShowPopup(e);
                        }
                    }
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseClicked(MouseEvent e) {
            }

            private void maybeShowPopup(MouseEvent e) {
                if (e.isPopupTrigger() && _popupMenu != null) {
                    _popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };

        // highlight state machine
        CStateMachine highlightCSMachine = newHighlightMachine();

        // move CSaM
        CStateMachine moveCSMachine = new CStateMachine() {

            private double mouseX = 0, mouseY = 0;
            private CShape shape = null;

            public State idle = new State() {
                Transition onMouseDown = new PressOnTag(MOVABLEITEM, MouseEvent.BUTTON1, ">> dragging") {

                    @Override
                    public void action() {
                        // pick the items
                        shape = getShape();
                        
                        // Map boxes and bind boxes handle raising their own parts; any other
                        // movable shape is raised together with its children so the dragged group
                        // is drawn over everything else.
                        if(shape instanceof MapBox) {
                            // to be sure the box will be at the AboveAll
                            MapBox mb=(MapBox)shape;
                            mb.aboveAll();
                        }
                        else if(!(shape instanceof BindBox)){
                            shape.aboveAll();
                            // to be sure the box will be at the AboveAll
                            for (CShape cs : shape.getChildren()) {
                                cs.aboveAll();
                            }
                        } else {
			    BindBox bb=(BindBox)shape;
			    bb.aboveAll();
			}

                        // update the last point position
                        mouseX = getPoint().getX();
                        mouseY = getPoint().getY();

                    }
                };
            };

            public State dragging = new State() {

                @Override
                public void enter() {
                    // make the dragged shape translucent
                    if(shape instanceof MapBox) {
                        MapBox mb=(MapBox)shape;
                        mb.setTransparencyFill((float) 0.6);
                        mb.setPickable(false);
                    }
                   	
                    else if(shape instanceof BindBox){
                                               	
                        BindBox bb=(BindBox)shape;
                        bb.setTransparencyFill((float) 0.6);
                        // Bind boxes stay pickable while dragged, unlike map boxes and other
                        // shapes, which are made unpickable so picks under the cursor pass through
                        // them.
                        bb.setPickable(true);
                    } else {
			shape.setTransparencyFill((float) 0.6);
			shape.setPickable(false);
		    }

                }

                Transition onMouseUp = new Release(MouseEvent.BUTTON1, ">> idle") {

                    @Override
                    public void action() {
			PanelNetworkComponent.this.updateCanvasBBox();
                    }
                };

                Transition onMouseMove = new Drag(MouseEvent.BUTTON1) {

                    @Override
                    public void action() {

                        // see the different between last point
                        double newMouseX = getPoint().getX();
                        double newMouseY = getPoint().getY();

                        double minx = shape.getMinX();
                        double miny = shape.getMinY();

                        double dx = newMouseX - mouseX;
                        double dy = newMouseY - mouseY;

                        // Each axis is clamped separately: a move that would push the shape's left
                        // or top edge below zero is dropped for that axis only, so with minX 5 and
                        // dx -8 the shape keeps its x while still following dy.
                        if (minx + dx < 0) {
                            dx = 0;
                        }

                        if (miny + dy < 0) {
                            dy = 0;
                        }

                        shape.translateBy(dx, dy);

                        // update last point positon
                        mouseX = newMouseX;
                        mouseY = newMouseY;

                    }

                };

                @Override
                public void leave() {
                    // restore opacity and pickability
                    if(shape instanceof MapBox) {
                        MapBox mb=(MapBox)shape;
                        mb.setTransparencyFill((float) 1);
                        mb.setPickable(true);
                    }
                    else if(shape instanceof BindBox){
                    	
                        BindBox bb=(BindBox)shape;
                        bb.setTransparencyFill((float) 1);
                        bb.setPickable(true);
                        // Only a bind box writes its final canvas position back into its SxBind,
                        // which is what the constructor reads back on the next open.
                        bb.setSxPosition();
                    } else {
			shape.setTransparencyFill((float) 1);
			shape.setPickable(true);
		    }
                }
            };

        };

        _paramboxs = new ComponentParamsBox(_canvas, component);
        _paramboxs.translateBy(10, 0);
        _paramboxs.setGlued(true);

        // set visible
        setVisible(true);

        int index = 0;
        for (SxBind bind : _network.getBinds()) {
            // Default layout for binds without a stored position: each one steps 10 right and 30
            // down, so the third bind (index 2) goes to paramboxes' maxX + 120, y 70.
            double x = _paramboxs.getMaxX() + 100 + (index * 10);
            double y = 10 + ((index) * 30);

            // check if valid position
            if (bind.getPosition() != null) {
                double xx = bind.getPosition().getX();
                double yy = bind.getPosition().getY();

                // Each stored coordinate is used only if non-negative, so a bind may take its
                // stored x and the default y.
                if (xx >= 0)
                    x = xx;
                if (yy >= 0)
                    y = yy;
            }

            addGuiBind(bind, x, y);
            index++;
        }

        // after adding all useful item
        // add everything to a bounded box
        updateCanvasBBox();

        // After adding stuff the canvas
        // particularly in the canvas after updatingboundbox
        // add the tag for each item group to a tag behaviour
        // create tag
        _canvas.newTag(MOVABLEITEM);
        // set behaviours
        _canvas.attachSM(moveCSMachine, true);

        _canvas.newTag(SWITCHLOCALITEM);
        _canvas.attachSM(ParamBox.getSwitchLocalSM(), true);

        // change the color for each highlightable item
        _canvas.newTag(HIGHLIGHTABLEITEM);
        _canvas.attachSM(highlightCSMachine, true);

        // custom tag
        mapBoxCtag = _canvas.newTag(MAPBOX);
        bindBoxCtag = _canvas.newTag(BINDBOX);
        paramBoxCtag = _canvas.newTag(PARAMBOX);

        // add listener
        _canvas.addMouseListener(popupListener);

        // a left press selects the item under it, or clears the selection
        _canvas.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1)
                    selectItem(_canvas.itemAt(e.getPoint()));
            }
        });

        // set and add listener of stuff
        setListener();
        
        _panelNote.setGraphicItem(_selected);
        
    }

    // highlight state machine, shared with PanelBaseComponent
    static CStateMachine newHighlightMachine() {
        return new CStateMachine() {
            public State out = new State() {
                Transition highlightItem = new EnterOnTag(HIGHLIGHTABLEITEM, ">> in") {

                    @Override
                    public void action() {
                        CShape cshape = getShape();
                        if (cshape instanceof Highlight) {
                            ((Highlight) cshape).highlight(true);
                        }
                    }
                };
            };

            public State in = new State() {
                Transition unhighlightItem = new LeaveOnTag(HIGHLIGHTABLEITEM, ">> out") {

                    @Override
                    public void action() {
                        CShape cshape = getShape();
                        if (cshape instanceof Highlight) {
                            ((Highlight) cshape).highlight(false);
                        }
                    }
                };
            };
        };
    }

    private void setListener() {
        assert (_network != null);

        _networkListener = new SxComponentEventAdapter() {

            @Override
            public void paramRemoved(SxComponentEvent e, SxParam param) {
                // search parambox from _paramboxs
                ParamBox pb = _paramboxs.getParamBox(param.getName());
                Utility.printDebug("EVENT: in " + PanelNetworkComponent.class.getName() + " '" + _network.getId()
                        + "', remove parambox '" + param.getName() + "'");

                // Assumes a box exists for every removed param; the box is removed from the canvas
                // and from the box list before links and bounds are refreshed.
                pb.remove();
                _paramboxs.remove(pb);

                // update links
                updateLinks();
                updateCanvasBBox();
            }

            @Override
            public void bindRemoved(SxComponentEvent e, SxBind bind) {
                Utility.printDebug("EVENT: in " + PanelNetworkComponent.class.getName() + "of network '" + _network.getId()
                        + "', bind '" + bind.getAs() + "' REMOVED");
                removeBind(bind);
            }
        };

        _network.addComponentListener(_networkListener);
    }

    private void addNewBind(String component_name, double x, double y) {
        // search the template of this name
        SxComponent template = _spaceex.getComponent(component_name);
        if (template != null) {
            // generate a new name
            String as = _network.newUniqueBindName(template.getId()); // first
                                                                      // guess
                                                                      // of the
                                                                      // name

            // create a new bind
            SxBind bind = new SxBind(_spaceex, _network, template, as);

            // add to the network
            _network.add(bind);

            // find the corresponding name in the network if not found add
            // clone of the parameter
            for (SxParam param : template.getParams()) {
                // create a link only if param is not local
                if(!param.isLocal()) {
                    String templateParameName = param.getName();
                    String linkName = templateParameName;
                
                    SxParam sameNameParam = _network.getParam(param.getName());
                    if (sameNameParam == null) {
                        // no name named ref found clone param and add to the network
                        Utility.printDebug("in component '" + _network.getId() + "' no param named '" + templateParameName
                            + "' founded, add a param clone of '" + templateParameName + "'");
       	    
                        // clone
                        SxParam cloneParam = (SxParam) param.clone();
                        // add to the network
                        _network.add(cloneParam);
                        // add to the guiParam
                        _paramboxs.addParam(cloneParam);
                    } else { // found a parame in the network with the same name
                        if (!sameNameParam.isCompatible(param)) {
                            // generate a new name
                            // - clone
                            // - new name
                            Utility.printDebug("in component '" + _network.getId() + "' a Uncompatible param named '"
                                        + templateParameName + "' has been found");
                       	
                            SxParam cloneParam = (SxParam) param.clone();
                            cloneParam.setName(_network.genParamName(cloneParam.getName()));
                       	
                            // add to the network
                            _network.add(cloneParam);
                            // add to the guiparam
                            _paramboxs.addParam(cloneParam);
                       	
                            // change the linkage
                            linkName = cloneParam.getName();
                        } else { // is Compatible
                            Utility.printDebug("in component '" + _network.getId() + "' a Compatible param named '"
                                    + templateParameName + "' has been found");
                        }
                    }
                    // add the linkage
                    SxMap map = new SxMap(_spaceex, bind, param, linkName);
                    bind.add(map);
                }
            }

            // recreate the guibind
            addGuiBind(bind, x, y);
            // Runs after the bind and all its maps are in the network, so controlled flags are
            // computed with the new bind included.
            _network.checkAndUpdateControlledForAllParam();
        } else {
            Utility.printErr("addNewBind: can't find component name '" + component_name + "' in spaceex");
        }
    }

    /**
     * Call all bindbox for update each boxs
     */
    private void updateLinks() {
        for (BindBox bb : _bindboxs) {
            bb.updateLink();
        }
    }

    private void removeGuiParamBox(ParamBox parambox) {
        // Maps pointing at this param are unmapped first so no map box keeps a reference to a
        // removed box.
        unLinkTo(parambox.getParam().getName());

        // auto managed
        parambox.deleteItem(_network);

        // update the links
        updateLinks();
        updateCanvasBBox();
    }

    private void removeBind(SxBind bind) {
        Utility.printDebug("remove SxBind " + bind.getAs());
        // SxBind find
        BindBox bboxfinded = null;
        // Finding the corresponding bind box
        for (BindBox bb : _bindboxs) {
            // The loop does not stop at a match; if several boxes share the bind, the last one is
            // removed.
            if (bb.getSxbind().equals(bind)) {
                bboxfinded = bb;
            }
        }
        if (bboxfinded != null) {
            removeBindBox(bboxfinded);
        } else {
            Utility.printWarn(" doesn't find bindBox that match with removed bind " + bind.getAs());
        }
    }

    /**
     * Creates a bind box and adds it to _bindboxs
     */
    private BindBox newBindBox(Canvas c, SxBind bind) {
        BindBox bb = new BindBox(c, bind, this);
        _bindboxs.add(bb);
        return bb;
    }

    private void removeBindBox(BindBox bindbox) {
        Utility.printDebug("remove bindbox " + bindbox.getSxbind().getAs());
        _bindboxs.remove(bindbox);
        bindbox.remove();

        // update the links
        updateLinks();
        updateCanvasBBox();
    }

    private void addGuiBind(SxBind bind, double x, double y) {
        // new instance
        BindBox bindbox = newBindBox(_canvas, bind);

        // set the reference of the corner
        bindbox.setReferencePoint(0, 0);

        // translate to xy
        bindbox.translateTo(x, y);

        // add tag -> this makes the box movable
        bindbox.addTag(MOVABLEITEM);
        
        // put it above all
        bindbox.aboveAll();

        // update the bound
        updateCanvasBBox();
    }

    // =======================================================
    //  LINK METHOD
    // =======================================================
    
    public void linkTo(MapBox mboxFrom, String nameTo) {
        // linkTo a parameter with the name ~from a bindbox -> mapbox~ ->
        // parameter named "to"
        // search in ParamBox
        ParamBox paramb = _paramboxs.getParamBox(nameTo);
        // Changes only which box the map box draws its link to; the map's link value is set by the
        // caller.
        if (paramb != null) {
            // set the ref of the paramb
            // there is only graphical stuff
            // the corresponding paramBox in the come from the mapBox which is
            // modify
            // by another method
            mboxFrom.setParamBox(paramb);
            // update
            mboxFrom.update();
        }
    }
    
    // unlink every mapbox of each bindbox that is linked to the given name
    private void unLinkTo(String nomore_name) {
        // for each bindbox
        for (BindBox bb : _bindboxs) {
            // for each mapbox
            for (MapBox mb : bb.getMapBoxs()) {
                // check if link is non null and link value equals the term
                // nomore_name
                String linkvalue = mb.getMap().getLinkValue();
                if (linkvalue != null) {
                    if (mb.getMap().getLinkValue().equals(nomore_name)) {
                        // set to unmap
                        mb.getMap().setLinkUnmapped();
                        // delete the linkage
                        mb.unsetParamBox();
                        // finally update
                        mb.update(); // update the link in mapbox GUI
                    }
                }
            }
        }
    }
    
    /**
     * Renames the link of every mapbox linked to old_name and refreshes all linked mapboxes
     * @param old_name the old name
     * @param new_name the new name
     */
    public void updateLinkTo(String old_name, String new_name) {

        // for each bindbox
        for (BindBox bb : _bindboxs) {
            // for each mapbox
            for (MapBox mb : bb.getMapBoxs()) {
                // check if link is non null and link value equals the term
                // old_name
                String linkvalue = mb.getMap().getLinkValue();
                if (linkvalue != null) {
                    // Only links equal to old_name are renamed, but every map box with any link is
                    // refreshed.
                    if (mb.getMap().getLinkValue().equals(old_name)) {
                        // change the value to ne
                        mb.getMap().setLinkValid(new_name);
                    } // else not change
                    // finally update
                    mb.update(); // update the link in mapbox GUI
                }
            }
        }

    }
    
    public SxComponent getComponent() {
        return _network;
        
    }

    public void selectItem(GItem gitem) {
	// A null argument clears any selection; selecting the item already selected does nothing, so
	// select() and the editor refresh are not repeated.
	if(gitem==null) {
	    // gitem is not and has been deselected
	    if(_selected!=null){
		// deselect
		_selected.deselect();
		// deselect
		_selected=null;
		// none to selection
		_paramPanel.noSelection();
		// remove selection of note too
		_panelNote.setGraphicItem(_selected);
	    }
	}
	else {
	    // inserting a new graphic item
	    if(_selected==null) {
		// nothing selected retrieve
		_selected=gitem;
		_selected.select();
		// editer with the new item
		_paramPanel.editItem(gitem);
		// change selected item in the note
		_panelNote.setGraphicItem(_selected);
	    }
	    else { // global select contains something
		if(!_selected.equals(gitem)) {
		    // set actual selection to deselected
		    _selected.deselect();
		    // new selection
		    _selected=gitem;
		    // select
		    _selected.select();
		    // editor the new item
		    _paramPanel.editItem(gitem);
		    // change selected item in the note
		    _panelNote.setGraphicItem(_selected);
		}
		// else nothing because it's has already select (it may launch a select many time which is not good or optimal to do)
	    }
	}
    }


    // this permit to fix the scroll max
    private void updateCanvasBBox() {
	// update the canvas bound box
	CRectangle bbox = _canvas.getBoundingBox();

	// add a 5% border to width and height
	_canvas.setPreferredSize(new Dimension((int) Math.round(1.05 * bbox.getWidth()), (int) (Math.round(1.05 * bbox.getHeight()))));

	// re-set the new canvas
	_canvasJScrollPane.setViewportView(_canvas);

	// update
	_canvasJScrollPane.validate();
    }

    
    @Override
    public void removeAll() {
        // remove stuff
        super.removeAll();
        
        // to be sure the graphic binbox are well removed
        for(BindBox bb:_bindboxs)
            bb.remove();
        
        // stop listening updating if exist
        if(_network != null && _networkListener!=null) {
            _network.removeComponentListener(_networkListener);
        }
    }
}
