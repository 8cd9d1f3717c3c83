/*
 * Tests the encoder end to end. Each test writes a small network of vertex, edge and observation
 * facts into a temporary directory and runs Main.main with a repair mode, a starting gate and one
 * or more files. It then reads the .convert and .wcnf files that appear beside the network file.
 * Sat4j's MaxSAT launcher solves each .wcnf in a separate JVM, and only its status line and final
 * cost are compared. The last test checks the header for each repair and gate pair, and that Sat4j
 * can read every clause.
 */
package pt.solratra.tese;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sat4j.maxsat.WeightedMaxSatDecorator;
import org.sat4j.maxsat.reader.WDimacsReader;
import org.sat4j.pb.SolverFactory;
import org.sat4j.specs.ContradictionException;

class EncoderTest {
    /**
     * Under this network a and b regulate c and c regulates d, with a=1, b=0, c=1, d=0 observed.
     * AND of 1 and 0 gives 0 where c is 1, and the AND of c=1 gives 1 where d is 0, so starting
     * from AND both c and d disagree with the observations.
     */
    static final String NET = "vertex(a).\nvertex(b).\nvertex(c).\nvertex(d).\n"
            + "edge(a,c).\nedge(b,c).\nedge(c,d).\n"
            + "obs_vlabel(p,a,1).\nobs_vlabel(p,b,0).\nobs_vlabel(p,c,1).\nobs_vlabel(p,d,0).\n"
            + "obs_elabel(a,c,1).\nobs_elabel(b,c,1).\nobs_elabel(c,d,1).\n";
    // c has three regulators, b->c is negative and e->c has no obs_elabel
    static final String NET3 = "vertex(a).\nvertex(b).\nvertex(e).\nvertex(c).\nvertex(d).\n"
            + "edge(a,c).\nedge(b,c).\nedge(e,c).\nedge(c,d).\n"
            + "obs_vlabel(p,a,1).\nobs_vlabel(p,b,1).\nobs_vlabel(p,e,1).\nobs_vlabel(p,c,1).\nobs_vlabel(p,d,0).\n"
            + "obs_elabel(a,c,1).\nobs_elabel(b,c,0).\nobs_elabel(c,d,1).\n";

    @TempDir
    Path dir;

    /**
     * Every call overwrites net.txt. The returned prefix is net.txt plus the repair name, and
     * callers append ".convert" or ".wcnf" to it, so outputs of different repairs sit side by
     * side.
     */
    String encode(String network, String repair, String gate) throws Exception {
        Path net = dir.resolve("net.txt");
        Files.writeString(net, network);
        Main.main(new String[] { repair, gate, net.toString() });
        return net + repair;
    }

    // what Sat4j's MaxSAT launcher prints for a .wcnf: its "s" line, and its last "o" line when it found one
    static String solve(String wcnf) throws Exception {
        // Starting a fresh JVM with the test's own classpath lets the launcher's printout be
        // captured. Stderr is merged into stdout so status lines printed on either stream are
        // seen.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "org.sat4j.maxsat.GenericOptLauncher", wcnf)
                .redirectErrorStream(true).start();
        String s = "", o = "";
        // The whole output is read before waitFor. The last "o" line gets a leading space so the
        // result reads like "s OPTIMUM FOUND o 2".
        for (String line : new String(p.getInputStream().readAllBytes()).split("\n")) {
            if (line.startsWith("s ")) s = line;
            if (line.startsWith("o ")) o = " " + line;
        }
        p.waitFor();
        return s + o;
    }

    @Test
    void encodesEveryTargetAndSat4jFindsTheOptimum() throws Exception {
        String out = encode(NET, "n", "AND");
        List<String> convert = Files.readAllLines(Path.of(out + ".convert"));
        // Vertices 1 and 2 (a, b) regulate 3 (c) through AND variable 5 and NAND variable 6. The
        // OR and NOR slots are 0 in both lines when starting from AND.
        assertTrue(convert.contains("regulator:1:regulator:2:AND:5:OR:0:NAND:6:NOR:0:destino:3"), convert.toString());
        assertTrue(convert.contains("regulator:3:AND:7:OR:0:NAND:8:NOR:0:destino:4"), convert.toString());
        assertEquals("s OPTIMUM FOUND o 2", solve(out + ".wcnf"));
    }

    @Test
    void optimumOfEachRepairOnTheAndNetwork() throws Exception {
        // Repairs i and gn also reach cost 2, while lol, g and e cannot explain NET at all.
        for (String repair : new String[] { "i", "gn" })
            assertEquals("s OPTIMUM FOUND o 2", solve(encode(NET, repair, "AND") + ".wcnf"), repair);
        for (String repair : new String[] { "lol", "g", "e" })
            assertEquals("s UNSATISFIABLE", solve(encode(NET, repair, "AND") + ".wcnf"), repair);
    }

    @Test
    void laterObservationFilesShareTheGatesOfTheFirst() throws Exception {
        Path net = dir.resolve("net.txt"), two = dir.resolve("two.txt");
        Files.writeString(net, NET);
        Files.writeString(two, NET);
        // The .wcnf checked is the one named after the second file, and its cost covers both
        // observations.
        Main.main(new String[] { "n", "AND", net.toString(), two.toString() });
        // both observations need the two NAND gates, paid once in each file
        assertEquals("s OPTIMUM FOUND o 4", solve(two + "n.wcnf"));
        Files.writeString(two, NET.replace("obs_vlabel(p,b,0)", "obs_vlabel(p,b,1)"));
        Main.main(new String[] { "n", "AND", net.toString(), two.toString() });
        // c must be NAND in the first and AND in the second: no one gate explains both
        assertEquals("s UNSATISFIABLE", solve(two + "n.wcnf"));
    }

    @Test
    void headerCountsTheClausesWrittenForEveryRepair() throws Exception {
        for (String network : new String[] { NET, NET3 })
            for (Main.Repair repair : Main.Repair.values())
                for (String gate : new String[] { "AND", "OR", "NAND", "NOR" }) {
                    // NAND and NOR start only the repairs that hold both g and n
                    if (gate.startsWith("N") && !(repair.name().contains("g") && repair.name().contains("n")))
                        continue;
                    String wcnf = encode(network, repair.name(), gate) + ".wcnf";
                    List<String> lines = Files.readAllLines(Path.of(wcnf));
                    // The variable count is copied from the header itself, so this checks only
                    // that the clause count equals the lines after the header and that the top
                    // weight is 42000000.
                    assertEquals("p wcnf " + lines.get(0).split(" ")[2] + " " + (lines.size() - 1) + " 42000000", lines.get(0), repair + " " + gate);
                    try {
                        // Parsing with WDimacsReader shows that every line is a well-formed
                        // weighted clause.
                        new WDimacsReader(new WeightedMaxSatDecorator(SolverFactory.newDefault())).parseInstance(wcnf);
                    } catch (ContradictionException unsatisfiable) {
                        // read whole, and already found unsatisfiable (lol, g, e)
                    }
                }
    }
}
