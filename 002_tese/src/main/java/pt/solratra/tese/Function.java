/*
 * Holds one gate record: a destination variable, four gate-type variables and the regulator names
 * from its input line. Main passes every solver literal to check() first, and only then calls the
 * getters, which return dest for the gate whose flag ended up true.
 */
package pt.solratra.tese;

import java.util.List;

public class Function {

	private String dest;
	private boolean s_dest;
	private String and;
	private boolean s_and;
	private String or;
	private boolean s_or;
	private String nor;
	private boolean s_nor;
	private String nand;
	private boolean s_nand;
	List<String> regulator;

	public Function(String dest, String and, String or, String nor, String nand, List<String> regulator) {
		this.dest = dest;
		this.and = and;
		this.or = or;
		this.nor = nor;
		this.nand = nand;
		this.regulator = regulator;
	}

	/**
	 * Returns true only when s matches a stored name. Names are tested in the order dest, and, or,
	 * nand, nor, so a name held by two fields sets only the earlier flag.
	 */
	public boolean check(String s, boolean sign) {
		if (s.equals(dest)) {
			s_dest = sign;
		} else if (s.equals(and)) {
			s_and = sign;
		} else if (s.equals(or)) {
			s_or = sign;
		} else if (s.equals(nand)) {
			s_nand = sign;
		} else if (s.equals(nor)) {
			s_nor = sign;
		} else {
			return false;
		}
		return true;
	}

	// Each getter exits if more than one gate type is set; "-42" means the gate is not selected.
	String getNorAndDest() {
		if ((s_nor && s_and) || (s_nor && s_nand) || (s_nor && s_or)) {
			System.exit(-1);
		}
		if (s_nor) {
			return dest;
		} else {
			return "-42";
		}
	}

	String getOrAndDest() {
		if ((s_or && s_and) || (s_or && s_nand) || (s_nor && s_or)) {
			System.exit(-1);
		}
		if (s_or) {
			return dest;
		} else {
			return "-42";
		}
	}

	String getAndAndDest() {
		if ((s_or && s_and) || (s_and && s_nand) || (s_nor && s_and)) {
			System.exit(-1);
		}
		if (s_and) {
			return dest;
		} else {
			return "-42";
		}
	}

	String getNandAndDest() {
		if ((s_or && s_nand) || (s_and && s_nand) || (s_nor && s_nand)) {
			System.exit(-1);
		}
		if (s_nand) {
			return dest;
		} else {
			return "-42";
		}
	}
}
