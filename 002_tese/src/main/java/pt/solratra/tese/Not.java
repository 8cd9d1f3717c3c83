/*
 * One negation record links origin, an intermediate temp, dest and an id variable with a not flag.
 * The three-argument check stores solver values; an id literal overwrites not under g repair, or
 * under i repair while not is false, and otherwise a differing value is reported.
 */
package pt.solratra.tese;

public class Not {
	String origin;
	private String temp;
	String dest;
	private String id;
	private boolean not;
	private boolean s_origin;
	boolean s_temp;
	private boolean s_dest;

	public Not(String origin, String temp, String dest, boolean not, String id) {
		this.origin = origin;
		this.temp = temp;
		this.dest = dest;
		this.not = not;
		this.id = id;
	}

	public void check(String s, boolean b, Main.Repair r) {
		if (s.equals(origin)) {
			s_origin = b;
		} else if (s.equals(temp)) {
			s_temp = b;
		} else if (s.equals(dest)) {
			s_dest = b;
		} else if (s.equals(id)) {
			if (Main.isRepairG() || (Main.isRepairI() && !not))
				not = b;
			else if (not != b)
				System.err.print("Hard clause broken");
		}
	}

	public boolean check(String s, Main.Repair r) {
		if (s.equals(temp)) {
			return true;
		}
		return false;
	}

}
