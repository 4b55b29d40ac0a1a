/*
 * Gathers the SpaceEx locations made for one ECML phase: negated locations, normal locations and
 * one asap location. It also keeps a precondition string and a list of Moore assignment trees for
 * each location, plus asap and discrete post-condition trees. Callers fill it through add and set
 * methods. The getters return new arrays copied from the internal lists, so changing a returned
 * array does not change the group.
 */
package FenneNor;

import ecml.Phase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.tree.Tree;

import ellara.SxLocation;
import ellara.SxTransition;

public class LocationGroup {

	private Phase phase = null;
	private List< SxLocation > negated_locations = new ArrayList< SxLocation > ();
	private SxLocation asap_location = null;
	
	
	/**
	 * Each location is a key in the two maps below, looked up through SxLocation's equals and
	 * hashCode.
	 */
	private List< SxLocation > normal_locations      = new ArrayList< SxLocation >();
	private List< SxTransition > internal_transitions = new ArrayList< SxTransition >();
	private Map< SxLocation , String > pre_condition   = new HashMap< SxLocation, String >();
	private Map< SxLocation , List< Tree > > moore_assign = new HashMap< SxLocation, List< Tree > >();

	private Tree asap_post_cond  = null;
	private Tree disc_post_cond = null;

	
	public void set_disc_post_cond( Tree disc_post_cond ){
		this.disc_post_cond = disc_post_cond;
	}
	
	public Tree get_disc_post_cond( ){
		return disc_post_cond;
	}
	
	/**
	 * Order is negated, then normal, then asap last; the asap entry is added even when unset, so
	 * the array may end with null.
	 */
	public SxLocation[] get_all_locations(){
		List<SxLocation> lists = new ArrayList< SxLocation >();
		lists.addAll( negated_locations );
		lists.addAll( normal_locations );
		lists.add(asap_location);
		return lists.toArray( new SxLocation[ lists.size() ] );
	}
	
	public SxLocation get_asap_location() {
		return asap_location;
	}

	public void set_asap_location(SxLocation asap_location) {
		this.asap_location = asap_location;
	}

	/**
	 * Creates the location's list on first use and appends to it after that, keeping call order.
	 */
	public void add_moore_assign( SxLocation location, Tree assign ){
		List<Tree> tree_list = null;
		if( ! moore_assign.containsKey( location )  )
			tree_list = new ArrayList< Tree >();
		else
			tree_list = moore_assign.get( location );
		tree_list.add(assign);
		moore_assign.put( location, tree_list );
	}
	/**
	 * A later call for the same location replaces the earlier condition.
	 */
	public void set_precondition( SxLocation location , String condition ){
		pre_condition.put( location , condition );
	}
	public void set_asap_post_cond( Tree cond ){
		asap_post_cond = cond;
	}
	public Tree get_asap_post_condition(){
		return asap_post_cond;
	}
	/**
	 * Returns null for a location with no precondition.
	 */
	public String get_precondition(SxLocation loccation ){
		return pre_condition.get(loccation);
	}

	/**
	 * Never returns null: a location with no assignments gives an empty array.
	 */
	public Tree[] get_moore_assign_list( SxLocation location ){
		List< Tree > assign_list = moore_assign.get(location);
		if( assign_list == null )
			assign_list = new ArrayList<Tree>();
		return assign_list.toArray(new Tree[ assign_list.size() ]);
	}

	public LocationGroup( Phase phase ){
		this.phase = phase;
	}

	public Phase get_phase(){
		return phase;
	}

	public SxLocation[] get_negated_locations(){
		return this.negated_locations.toArray( new SxLocation[ this.negated_locations.size() ]);
	}
	
	public void add_negated_location( SxLocation negative_location ){
		this.negated_locations.add( negative_location );
	}

	public SxLocation[] get_normal_locations(){
		return this.normal_locations.toArray( new SxLocation[ normal_locations.size() ]);
	}
	
	public void add_normal_location( SxLocation normal_location ){
		this.normal_locations.add( normal_location );
	}

	public void add_internal_transition( SxTransition transition ){
		this.internal_transitions.add(transition);
	}
}
