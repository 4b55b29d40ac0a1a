// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.canvas;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import fr.lri.swingstates.sm.State;
import fr.lri.swingstates.sm.Transition;

/**
 * A state machine written as an anonymous subclass: its states are its State fields, the first
 * declared being the initial one, and each state's transitions are the Transition fields of that
 * State, tried in declaration order (creation order, as field initialisers run in textual order).
 * Once attached to a canvas it receives the canvas's mouse events; for each event the first
 * transition of the current state that matches fires: its action(), then, if it names an output
 * state ">> name", the current state's leave() and that state's enter().
 */
public class CStateMachine {
	private TreeMap<State, String> states;
	private final Map<State, List<Transition>> transitionsOf = new IdentityHashMap<>();
	private State current;

	void start(boolean reset) {
		if (states == null) {
			states = fieldsOf(this, CStateMachine.class, State.class);
			for (State s : states.keySet()) {
				transitionsOf.put(s, new ArrayList<>(fieldsOf(s, State.class, Transition.class).keySet()));
			}
		}
		if ((reset || current == null) && !states.isEmpty()) {
			current = states.firstKey();
		}
	}

	/** The non-null fields of type T declared below the class stop, by creation order. */
	private static <T extends Comparable<T>> TreeMap<T, String> fieldsOf(Object o, Class<?> stop, Class<T> type) {
		TreeMap<T, String> found = new TreeMap<>();
		for (Class<?> c = o.getClass(); c != null && c != stop; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (type.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())) {
					try {
						f.setAccessible(true);
						T value = type.cast(f.get(o));
						if (value != null) {
							found.putIfAbsent(value, f.getName());
						}
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return found;
	}

	void handle(int id, Point2D p, int button, CShape target) {
		if (current == null) {
			return;
		}
		for (Transition t : transitionsOf.get(current)) {
			String out = t.fireOn(id, p, button, target);
			if (out != null) {
				if (!out.isEmpty()) {
					State next = stateNamed(out.replaceFirst("^\\s*>>", "").trim());
					current.leave();
					current = next;
					next.enter();
				}
				return;
			}
		}
	}

	private State stateNamed(String name) {
		for (Map.Entry<State, String> e : states.entrySet()) {
			if (e.getValue().equals(name)) {
				return e.getKey();
			}
		}
		throw new IllegalStateException("no state named '" + name + "' in " + getClass().getName());
	}

	/** The shape if it carries the tag name, else null. */
	private static CShape tagged(Object target, String tagName) {
		return target instanceof CShape && ((CShape) target).tagNames.contains(tagName) ? (CShape) target : null;
	}

	/** A pointer event of one kind (entered, exited) on a shape with the tag; getShape() is that shape. */
	static class OnTag extends Transition {
		private final String tagName;
		private final int eventId;
		private CShape found;

		OnTag(String tag, int eventId, String outState) {
			super(outState);
			tagName = tag;
			this.eventId = eventId;
		}

		@Override
		protected boolean accepts(int id, int button, Object target) {
			CShape s = tagged(target, tagName);
			if (id != eventId || s == null) {
				return false;
			}
			found = s;
			return true;
		}

		public CShape getShape() {
			return found;
		}
	}

	/** The pointer comes over a shape with the tag. */
	public static class EnterOnTag extends OnTag {
		public EnterOnTag(String tag, String outState) {
			super(tag, MouseEvent.MOUSE_ENTERED, outState);
		}
	}

	/** The pointer leaves a shape with the tag. */
	public static class LeaveOnTag extends OnTag {
		public LeaveOnTag(String tag, String outState) {
			super(tag, MouseEvent.MOUSE_EXITED, outState);
		}
	}

	/** A press of the button on a top-most shape with the tag; getShape() is that shape. */
	public static class PressOnTag extends Transition {
		private final String tagName;
		private final int pressButton;
		private CShape pressed;

		public PressOnTag(String tag, int button, String outState) {
			super(outState);
			tagName = tag;
			pressButton = button;
		}

		@Override
		protected boolean accepts(int id, int button, Object target) {
			CShape s = tagged(target, tagName);
			if (id != MouseEvent.MOUSE_PRESSED || button != pressButton || s == null) {
				return false;
			}
			pressed = s;
			return true;
		}

		public CShape getShape() {
			return pressed;
		}
	}
}
