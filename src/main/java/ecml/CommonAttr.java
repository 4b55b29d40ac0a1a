package ecml;

import org.antlr.runtime.RecognitionException;

/**
 * Attributes every ECML entry carries: id, position, size, type and name.
 */
public class CommonAttr {
	/**
	 * id and name stay null until set; the numeric fields start at 0.
	 */
	private String id = null;
	private int x;
	private int y;
	private int width;
	private int height;
	private int type;
	private String name = null;

	public String getID() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	/**
	 * Subclasses that parse their name (StateFormula) throw when it does not parse.
	 */
	public void setName(String name) throws RecognitionException {
		this.name = name;
	}
}
