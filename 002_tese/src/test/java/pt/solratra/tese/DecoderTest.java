/*
 * Tests decoding of solver answers back into gate facts. Each test writes a .convert mapping and a
 * Sat4j-style .sol answer into a temporary directory. It then runs Main in a separate JVM from
 * that directory with the two file names. Finally it checks the exit status, the printed functionX
 * and regulator facts, and the error stream.
 */
package pt.solratra.tese;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The .convert files and solver answers below are what the encoder and Sat4j wrote for net.txt:
// a=1, b=0 -> c=1 -> d=0, all three edges observed positive.
class DecoderTest {
	/**
	 * Each line ties a vertex name to its variable code and its observed value; c is code 3 with
	 * sign 1.
	 */
	static final String VERTICES = "originalvertexname:a:code:1:sign:1\n" + "originalvertexname:b:code:2:sign:0\n"
			+ "originalvertexname:c:code:3:sign:1\n" + "originalvertexname:d:code:4:sign:0\n";
	/**
	 * These edges carry no inversion variables, so every field except the two vertex codes is
	 * Notassign.
	 */
	static final String PLAIN_EDGES = "originvertex:1:functionid:Notassign:andisactive:false:temporaryvariableused:Notassign:destinevertex:3\n"
			+ "originvertex:2:functionid:Notassign:andisactive:false:temporaryvariableused:Notassign:destinevertex:3\n"
			+ "originvertex:3:functionid:Notassign:andisactive:false:temporaryvariableused:Notassign:destinevertex:4\n";
	/**
	 * Gate lines list the regulator codes, one variable per gate type (0 where unused) and the
	 * target vertex code.
	 */
	static final String N_AND = VERTICES + PLAIN_EDGES + "regulator:1:regulator:2:AND:5:OR:0:NAND:6:NOR:0:destino:3\n"
			+ "regulator:3:AND:7:OR:0:NAND:8:NOR:0:destino:4\n";

	@TempDir
	Path dir;

	/**
	 * Returns the exit status, stdout and stderr, in that order, as strings.
	 */
	String[] decode(String repair, String convert, String answer) throws Exception {
		Files.writeString(dir.resolve("net.txt" + repair + ".convert"), convert);
		Files.writeString(dir.resolve("net.txt" + repair + ".sol"), "c Sat4j\ns OPTIMUM FOUND\n" + answer + "\n");
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "pt.solratra.tese.Main",
				"net.txt" + repair + ".convert", "net.txt" + repair + ".sol").directory(dir.toFile()).start();
		String out = new String(p.getInputStream().readAllBytes());
		String err = new String(p.getErrorStream().readAllBytes());
		return new String[] { "" + p.waitFor(), out, err };
	}

	@Test
	void decodesNandGatesWithTheirRegulators() throws Exception {
		// Variables 6 and 8 (the NAND slots) are true and 5 and 7 false, so both c and d are
		// printed as NAND. True 1 and 3 match the observed signs of a and c.
		String[] r = decode("n", N_AND, "o 2\nv 1 -2 3 -4 -5 6 -7 8 0");
		assertEquals("0", r[0], r[2]);
		assertTrue(r[1].contains("functionNand(\"output_c\",c).\nregulator(\"output_c\",a).\nregulator(\"output_c\",b).\nfunctionNand(\"output_d\",d).\nregulator(\"output_d\",c).\n"), r[1]);
	}

	@Test
	void norGateIsPrintedAsNor() throws Exception {
		String convert = VERTICES + PLAIN_EDGES + "regulator:1:regulator:2:AND:0:OR:5:NAND:0:NOR:6:destino:3\n"
				+ "regulator:3:AND:0:OR:7:NAND:0:NOR:8:destino:4\n";
		// OR variable 5 is true for c and NOR variable 8 is true for d, so each gate type comes
		// from whichever slot the model sets.
		String[] r = decode("n", convert, "v 1 -2 3 -4 5 -6 -7 8 0");
		assertEquals("0", r[0], r[2]);
		assertTrue(r[1].contains("functionOr(\"output_c\",c)."), r[1]);
		assertTrue(r[1].contains("functionNor(\"output_d\",d)."), r[1]);
	}

	@Test
	void invertedEdgesNameTheirOriginAndBreakNoHardClause() throws Exception {
		// Here the gate lines name temporary variables 5, 7 and 9 instead of vertex codes. The
		// decoder must map them back through the edge lines to a, b and c.
		String convert = VERTICES
				+ "originvertex:1:functionid:6:andisactive:false:temporaryvariableused:5:destinevertex:3\n"
				+ "originvertex:2:functionid:8:andisactive:false:temporaryvariableused:7:destinevertex:3\n"
				+ "originvertex:3:functionid:10:andisactive:false:temporaryvariableused:9:destinevertex:4\n"
				+ "regulator:5:regulator:7:AND:11:OR:0:NAND:12:NOR:0:destino:3\n"
				+ "regulator:9:AND:15:OR:0:NAND:16:NOR:0:destino:4\n";
		// AND variables 11 and 15 are true, so both gates stay AND even though the edge variables
		// 10 and 14 vary.
		String[] r = decode("ein", convert, "v 1 -2 3 -4 5 -6 -7 -8 -9 10 11 -12 -13 14 15 -16 -17 0");
		assertEquals("0", r[0], r[2]);
		assertTrue(r[1].contains("functionAnd(\"output_c\",c).\nregulator(\"output_c\",a).\nregulator(\"output_c\",b).\n"), r[1]);
		assertTrue(r[1].contains("functionAnd(\"output_d\",d).\nregulator(\"output_d\",c).\n"), r[1]);
		assertFalse(r[2].contains("Hard clause broken"), r[2]);
	}

	@Test
	void flippedObservedVertexStops() throws Exception {
		// Literal -1 sets a to 0 although its sign is 1. The decoder then exits with status 255
		// and prints no function facts.
		String[] r = decode("n", N_AND, "v -1 -2 3 -4 -5 6 -7 8 0");
		assertEquals("255", r[0]);
		assertEquals("Hard constraint moved", r[2]);
		assertFalse(r[1].contains("function"), r[1]);
	}
}
