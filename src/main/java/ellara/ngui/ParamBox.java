/*
 * Draws one component parameter on the canvas as a filled box of fixed height. The box holds the
 * parameter's name label, a small square switch that shows whether the parameter is local, and a
 * horizontal connector line whose length depends on the box's index and on the total count. The
 * editing panel writes name, type, dynamics, controlled and local changes straight into the
 * SxParam. The local flag can be toggled from the canvas state machine or from the panel, and each
 * path updates the switch position and the other view. Deleting the item removes the parameter
 * from the component model, from the canvas and from the parent box, in that order.
 */
package ellara.ngui;

import fr.lri.swingstates.canvas.CElement;
import fr.lri.swingstates.canvas.CPolyLine;
import fr.lri.swingstates.canvas.CRectangle;
import fr.lri.swingstates.canvas.CShape;
import fr.lri.swingstates.canvas.CStateMachine;
import fr.lri.swingstates.canvas.CText;
import fr.lri.swingstates.canvas.Canvas;
import fr.lri.swingstates.sm.State;
import fr.lri.swingstates.sm.Transition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ellara.SXEllara;
import ellara.SxComponent;
import ellara.SxElement;
import ellara.SxName;
import ellara.SxParam;

import utils.Utility;

public class ParamBox extends GItem implements Highlight {

	
	// CONSTANT FIELDS
	static final int MAPLINK_GAP = 10;
	/**
	 * Side length of the square local switch.
	 */
	static final int SWITCH_LOCAL_SIZE = 10;
	public static final int HEIGHT = 20;
	/**
	 * Inset of the label from the box's top-left corner.
	 */
	public static final int GAP = 3;

	public static final Color SWITCHLOCAL_UNHILITE = new Color( 190, 190, 190 );
	public static final Color SWITCHLOCAL_HILITE = Color.BLACK;
	
	/**
	 * Once the total reaches this count, connector lengths repeat every this many indices instead
	 * of growing with the total.
	 */
	public static final int VERTICAL_MODULO_CONNECTOR = 20;
	
	
	// INSTANCE FIELD
	private SxParam _param;
	private CRectangle _switchlocalbutton;
	private CText _label;
	private CPolyLine _connector;
	
	/**
	 * Position of this box among its parent's parameters and the number of parameters there;
	 * drawLink is the only reader of either.
	 */
	private int _index;
	private int _total;

	private ComponentParamsBox _parentbox;

	
	
	
	public ParamBox(Canvas c, SxParam param, double w, int index, ComponentParamsBox parentbox) {
		super(c);
		_parentbox = parentbox;

		// The bounding box must be set first because the label and the switch are placed from
		// getMinX, getMaxX and getCenterY.
		setBoundingBox(0, 0, w, HEIGHT);
		_index = index;
		_param = param;
		_switchlocalbutton = c.newRectangle(0, 0, SWITCH_LOCAL_SIZE, SWITCH_LOCAL_SIZE);
		_switchlocalbutton.setOutlined(true);
		_switchlocalbutton.addTag("switchlocalItem");

		_label = c.newText(0, 0, param.getName());
		_label.setOutlined(false);
		addChild(_switchlocalbutton);
		addChild(_label);
		// Clips the label to the box so that a long name never draws outside it.
		_label.setClip(this);
		_label.setReferencePoint(0, 0);
		_label.translateTo(getMinX() + GAP, getMinY() + GAP);
		// The label is not pickable, so mouse events fall through to the box underneath.
		_label.setPickable(false);

		setswitchlocalbutton();
		if(param.isALabel()) setFillPaint(MapBox.labelcolor);
		else setFillPaint(MapBox.symbolmapcolor);
		
		setOutlined(true);
		
		c.addShape(this);

		_connector = canvas.newPolyLine();
		addChild(_connector);
		// _total is still 0 here, so this length only holds until setTotal draws the connector
		// again.
		drawLink();
		
		
		addTag("parambox");
		
		addTag("highlightableItem");
		addTag(tagSelectItem);


	}
	
	
	
	@Override
	public JPanel getPanelEdit() {
		// A new panel is built on every call and kept in _panelEdit, so switchLocal can update the
		// checkbox of the panel shown most recently.
		_panelEdit = new PanelEditParam();
		return _panelEdit;
	}
	
	@SuppressWarnings("serial")
	private class PanelEditParam extends JPanel {
		private JTextField _nameText;
		private JCheckBox _localButton;
		private JPanel _typePanel;
		private JPanel _dynamicsPanel;
		private JCheckBox _controlledButton;
		
		
		/**
		 * Rejects the edit and restores the old text when the name is invalid or already used by
		 * another parameter of the parent component. Otherwise it renames both the model and the
		 * canvas label; an unchanged name does nothing.
		 */
		private void applyName(String newName) {
			String paramName = _param.getName();
			if(newName.equals(paramName)) return;
			
			if(!SxName.isValid(newName)) {
				_nameText.setText(paramName);
				return;
			}

			SxComponent sxComp = _parentbox.getComponent();

			if(!sxComp.isParamNameExists(newName)) {
				_param.setName(newName);
				_label.setText(newName);
			}
			else {
				Utility.printWarn(
						"in component '" + sxComp.getId() +
						"' a param with name '" + newName + "' already exist: >>> name unchanged '" + paramName + "'"
				);
				_nameText.setText(paramName);
			}
		}
		
		
		
		/**
		 * Used only for non-label parameters. The "int" and "explicit" choices are shown but
		 * disabled, so only "real", "const" and "any" can be picked.
		 */
		private void initSymbol() {
			JRadioButton radioInt = new JRadioButton("int");
			radioInt.setActionCommand("int");
			radioInt.setSelected(_param.getType().equals("int"));
			radioInt.setEnabled(false);
			radioInt.setToolTipText("(NOT YET IMPLEMENTED)");

			JRadioButton radioReal = new JRadioButton("real");
			radioReal.setActionCommand("real");
			radioReal.setSelected(_param.getType().equals("real"));
			
			ButtonGroup typeGroup = new ButtonGroup();
			typeGroup.add(radioInt);
			typeGroup.add(radioReal);
			
			ActionListener alType = new ActionListener() { 
				  public void actionPerformed(ActionEvent e) {
					_param.setType(e.getActionCommand());
				  }
				};
			radioInt.addActionListener(alType);
			radioReal.addActionListener(alType);			
			
			_typePanel = new JPanel(new GridLayout(0, 1));
			_typePanel.add(radioInt);
			_typePanel.add(radioReal);
			
			TitledBorder titleborder = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "type");
			titleborder.setTitleJustification(TitledBorder.LEFT);
			_typePanel.setBorder(titleborder);

			
			
			JRadioButton radioConst = new JRadioButton("const");
			radioConst.setActionCommand("const");
			radioConst.setSelected(_param.getDynamics().equals("const"));
			radioConst.setToolTipText("non-evolving");

			JRadioButton radioAny = new JRadioButton("any");
			radioAny.setActionCommand("any");
			radioAny.setSelected(_param.getDynamics().equals("any"));
			radioAny.setToolTipText("can evolve in any way");

			JRadioButton radioExplicit = new JRadioButton("explicit");
			radioExplicit.setActionCommand("explicit");
			radioExplicit.setSelected(_param.getDynamics().equals("explicit"));
			radioExplicit.setToolTipText("dynamics are always specified in (NOT YET IMPLEMENTED)");
			radioExplicit.setEnabled(false);
			
			ButtonGroup dynamicsGroup = new ButtonGroup();
			dynamicsGroup.add(radioConst);
			dynamicsGroup.add(radioAny);
			dynamicsGroup.add(radioExplicit);
			
			ActionListener alDynamics = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_param.setDynamics(e.getActionCommand());
					
					// Choosing "const" greys out the controlled checkbox, and any other choice
					// enables it again. _controlledButton is created further down, but it exists
					// before any click can reach this listener.
					if(_param.getDynamics().equals("const")) 
						_controlledButton.setEnabled(false);
					else 
						_controlledButton.setEnabled(true);
				}
			};
			radioConst.addActionListener(alDynamics);
			radioAny.addActionListener(alDynamics);
			radioExplicit.addActionListener(alDynamics);
			
			_dynamicsPanel = new JPanel(new GridLayout(0, 1));
			_dynamicsPanel.add(radioConst);
			_dynamicsPanel.add(radioAny);
			_dynamicsPanel.add(radioExplicit);
			
			titleborder = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "dynamics");
			titleborder.setTitleJustification(TitledBorder.LEFT);
			_dynamicsPanel.setBorder(titleborder);

			_controlledButton = new JCheckBox("controlled");
			_controlledButton.setSelected(_param.isControlled());
			_controlledButton.setToolTipText("variables can be controlled or uncontrolled, which determines how they behave in parallel composition. Controlled if unspecified. (not defined for const)");

			
			ActionListener alControlled = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(_controlledButton.isSelected()) _param.setControlled(true);
					else _param.setControlled(false);
				}
			};
			_controlledButton.addActionListener(alControlled);
			// Sets the first enabled state to match the current dynamics, because the listener
			// above only runs on later changes.
			_controlledButton.setEnabled(!_param.getDynamics().equals("const"));
		}
		
		
		/**
		 * Brings the checkbox back in line with the model after the flag is toggled from the
		 * canvas switch.
		 */
		public void setLocal() {
			_localButton.setSelected(_param.isLocal());			
		}

		
		
		@SuppressWarnings("serial")
		public PanelEditParam() {
			super();
			
			
			TitledBorder titleborder = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "param");
			titleborder.setTitleJustification(TitledBorder.LEFT);
			setBorder(titleborder);
			
			
			_nameText = new JTextField(_param.getName());
			_nameText.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// With no action command set, a JTextField reports its current text,
							// so pressing Enter applies the typed name.
							applyName(e.getActionCommand());
						}
					}
			);
			JPanel panelName = new JPanel(new BorderLayout());
			titleborder = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "name");
			titleborder.setTitleJustification(TitledBorder.LEFT);
			panelName.setBorder(titleborder);
			panelName.add(_nameText, BorderLayout.CENTER);
			

			
			_localButton = new JCheckBox("local");
			_localButton.setSelected(_param.isLocal());
			_localButton.setToolTipText("true means non-interface variable; false means any composition of this component in another must specify the value of the variable");

			
			ActionListener alLocal = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(_localButton.isSelected()) _param.setLocal(true);
					else _param.setLocal(false);
					// Moves the canvas switch to the side that matches the new flag.
					setswitchlocalbutton();
				}
			};
			_localButton.addActionListener(alLocal);


			if(!_param.isALabel()) initSymbol();
			
			
			JButton apply_button = new JButton(
					new AbstractAction("Apply") {
						public void actionPerformed(ActionEvent e) {
							// Reads the field directly, so Apply and Enter go through the same
							// validation.
							applyName(_nameText.getText());
						}
					}
			);
			
			
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.anchor = GridBagConstraints.NORTHWEST;

			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1.0;
			add(panelName, c);

			c.weighty = 0.0;
			c.gridx = 0;
			c.gridy = 1;
			c.weightx = 0.0;
			// Row 1 is left empty, so the optional rows start at 2. For a symbol the rows are
			// dynamics 2, type 3, controlled 4, local 5, Apply 6 and strut 7. For a label they are
			// local 2, Apply 3 and strut 4.
			int cgridy = c.gridy + 1;

			if(!_param.isALabel())
			{
				c.gridy = cgridy++;
				add(_dynamicsPanel, c);

				c.gridy = cgridy++;
				add(_typePanel, c);
				
				c.gridy = cgridy++;
				add(_controlledButton, c);
			}
			
			c.gridy = cgridy++;
			add(_localButton, c);

			c.gridy = cgridy++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			add(apply_button, c);

			
			c.gridy = cgridy++;
			// Only this last strut takes vertical weight, so it soaks up the spare height and
			// keeps the controls packed at the top.
			c.weighty = 1.0;
			c.fill = GridBagConstraints.VERTICAL;
			add(Box.createHorizontalStrut(100),c);

			
			validate();
		}
	}
	
	
	
	/**
	 * Both setters draw the connector again at once, since its length depends on the index and the
	 * total.
	 */
	void setIndex(int index) {
		_index = index;
		drawLink();
	}
	
	void setTotal(int total) {
		_total = total;
		drawLink();
	}
	
	
	/**
	 * drawLink skips hidden connectors, so a connector shown again keeps its old shape until the
	 * next drawLink call.
	 */
	public void setDrawableLink(boolean d) {
		_connector.setDrawable(d);
	}
	
	public void drawLink() {
		
		if(_connector.isDrawable()) {
			// Example: with _total 5 and _index 2 the end x is 120 + (2+5-2)*10 = 170. With _total
			// 25 and _index 23 it is 120 + (2+20-3)*10 = 310. Lower indices get longer lines.
			_connector.reset(120, MAPLINK_GAP);
			
			// connector length wraps around every VERTICAL_MODULO_CONNECTOR params
			if(_total < VERTICAL_MODULO_CONNECTOR)
				_connector.lineTo(120 + (2 + _total - _index)*MAPLINK_GAP, MAPLINK_GAP);
			else
				_connector.lineTo(120 + ((2 + VERTICAL_MODULO_CONNECTOR - _index % VERTICAL_MODULO_CONNECTOR)) * MAPLINK_GAP, MAPLINK_GAP);
				
			// Sends the line behind all other shapes so it never covers the boxes.
			_connector.belowAll();
		}
	}
	
	
	/**
	 * A local parameter puts the switch's left-middle point on the box's right edge, so the square
	 * sits just outside on the right. A non-local one puts its right-middle point on the left
	 * edge, so it sits outside on the left.
	 */
	void setswitchlocalbutton() {
		if(_param.isLocal()) { 
			_switchlocalbutton.setReferencePoint(0, 0.5);
			_switchlocalbutton.translateTo(getMaxX(), getCenterY());
		} else { 
			_switchlocalbutton.setReferencePoint(1, .5);
			_switchlocalbutton.translateTo(getMinX(), getCenterY());
		}
	}	
	

	void switchLocal() {
		_param.setLocal(!_param.isLocal());
		setswitchlocalbutton();		
		if(_panelEdit != null) ((PanelEditParam) _panelEdit).setLocal();
	}
	
	
	
	
	// highlights the local switch on hover and toggles the param's local flag on press
	public static CStateMachine getSwitchLocalSM() {
		return new CStateMachine() {
			public State out = new State() {
				// Entering a shape with the switch tag fills it black; leaving it, in state in,
				// restores the grey fill.
				Transition hiliteItem = new CStateMachine.EnterOnTag("switchlocalItem", ">> in") {
					public void action() {
						getShape().setFillPaint(SWITCHLOCAL_HILITE);
					}
				};
			};

			public State in = new State() {
				Transition unhiliteItem = new CStateMachine.LeaveOnTag("switchlocalItem", ">> out") {
					public void action() {
						getShape().setFillPaint(SWITCHLOCAL_UNHILITE);
					}
				};

				// A left press goes back to state out and resets the fill, so the switch is
				// highlighted again only after the pointer leaves and re-enters.
				Transition pressOn = new CStateMachine.PressOnTag("switchlocalItem", MouseEvent.BUTTON1, ">> out") {
					public void action() {
						getShape().setFillPaint(SWITCHLOCAL_UNHILITE);
						CShape parent = getShape().getParent();
						// Only a switch whose parent is a ParamBox is toggled; a tagged shape
						// without such a parent just changes colour.
						if(parent != null && parent instanceof ParamBox) {
							ParamBox pbox = (ParamBox) parent;
							pbox.switchLocal();
							}
					}
				};
			};
		};
	}
	
	
	public SxParam getParam() {
		return _param;
	}

	public void update() {
		_label.setText(_param.getName());
	}

	
	@Override
	public CShape remove() {
		// The children are removed one by one before the box itself.
		_switchlocalbutton.remove();
		_label.remove();
		_connector.remove();
		super.remove();
		return this;
	}

	
	@Override
	public void highlight(boolean on) {
		// Highlighting outlines only the label, not the box.
		_label.setOutlined(on);
	}
	

	public CPolyLine getConnector() {
		return _connector;
	}
	
	@Override
	public CElement aboveAll() {
		super.aboveAll();
		// The label is raised after the box so it stays drawn on top of the fill.
		_label.aboveAll();
		return this;
	}
	
	
	@Override
	public void select() {
		setStroke(SELECTED_BASICSTROCKE);
	}

	@Override
	public void deselect() {
		setStroke(UNSELECTED_BASICSTROCKE);
	}
	

	@Override
	public String getItemName() {
		return _param.getName();
	}
	
	@Override
	public SxElement getNote() {
		return _param.getNote();
	}
	
	@Override
	public void setNote(String text) {
		_param.setNote(text);
	}
	
	@Override
	public String getTitleNote() {
		return "param " + getItemName();
	}
	
	
	
	@Override
	public void deleteItem(SxComponent sxcomponent) {
		// The parameter leaves the model first, then the canvas, then the parent's list; the
		// parent may be null.
		sxcomponent.remove(_param);
		remove();
		
		if(_parentbox != null)
			_parentbox.remove(this);
	}


	@Override
	public String getXml() {
		// Serializes the parameter's XML element with the shared outputter.
		return SXEllara.getXMLOutputter().outputString(_param.getElement());
	}
}
