/*
 * Turns a solver's assignment back into gate and regulator facts for a network. It first parses
 * the description file args[0], whose colon-separated lines give gates as Function objects,
 * vertices with an optional fixed value in a map, and negation records as Not objects. It then
 * reads the solver output args[1] and pushes every literal of each v line into all Functions, all
 * Nots and the vertex map. Last, for each Function it prints one fact for its selected gate type
 * and one regulator fact per regulator, so printing must follow the whole assignment pass.
 */
package pt.solratra.tese;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

public class Main {
    /**
     * Each constant names a set of repair letters. isRepairG is true exactly for the constants
     * containing g, and isRepairI exactly for those containing i.
     */
    public static enum Repair {
        e, g, i, n, eg, ei, en, in, gn, gi, egi, ein, egn, gin, egin, lol
    }

    /**
     * Set once in main from the file name before parsing. Both predicates below throw
     * NullPointerException while it is still null, and Not.check reads them for every id literal.
     */
    public static Repair repair;

    public static boolean isRepairG() {
        return (repair.equals(Repair.g) || repair.equals(Repair.gn) || repair.equals(Repair.gi) || repair.equals(Repair.eg) || repair.equals(Repair.egn) || repair.equals(Repair.gin) || repair.equals(Repair.egin) || repair.equals(Repair.egi));
    }

    public static boolean isRepairI() {
        return (repair.equals(Repair.i) || repair.equals(Repair.in) || repair.equals(Repair.gi) || repair.equals(Repair.ei) || repair.equals(Repair.ein) || repair.equals(Repair.gin) || repair.equals(Repair.egin) || repair.equals(Repair.egi));
    }

    public static void main(String[] args) {
        File file = new File(args[0]);
        List<Function> function = new ArrayList<Function>();
        List<Not> functionNot = new ArrayList<Not>();
        Map<String, Pair<String, Integer>> vertex = new HashMap<String, Pair<String, Integer>>();
        // For a name such as net.lp_gi, filename[1] is lp_gi and substring(3) gives gi, so repair
        // becomes Repair.gi. A suffix naming no constant makes valueOf throw
        // IllegalArgumentException.
        String[] filename = args[0].split("\\.");
        // The repair mode is encoded in the file extension after its first three characters
        repair = Repair.valueOf(filename[1].substring(3));

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String text = null;

            while ((text = reader.readLine()) != null) {
                // This is a fresh list for each line, and the same reference goes to every gate on
                // that line, so they all end up sharing all the regulators listed on it.
                List<String> regulator = new ArrayList<String>();
                String[] temp = text.split(":");

                for (int i = 0; i < temp.length; i++) {
                    // Consecutive regulator:name pairs are consumed two tokens at a time, which
                    // leaves i on the first token after them.
                    while (temp[i].equals("regulator")) {
                        regulator.add(temp[i + 1]);
                        i += 2;
                    }
                    if (temp[i].equals("AND")) {
                        // Fields sit at fixed offsets after the AND token: and at +1, or at +3,
                        // nand at +5, nor at +7 and dest at +9. The constructor takes them in the
                        // order dest, and, or, nor, nand.
                        Function f = new Function(temp[i + 9], temp[i + 1], temp[i + 3], temp[i + 7], temp[i + 5], regulator);
                        function.add(f);
                    }
                    if (temp[i].equals("originalvertexname")) {
                        Pair<String, Integer> pair;
                        // The map is keyed by the token at +3 and holds the name at +1 with the
                        // value at +5. Notgiven becomes -42, which marks a vertex the solver may
                        // still set.
                        if (temp[i + 5].equals("Notgiven"))
                            pair = new Pair<>(temp[i + 1], -42);
                        else
                            pair = new Pair<>(temp[i + 1], Integer.parseInt(temp[i + 5]));
                        vertex.put(temp[i + 3], pair);
                    }
                    if (temp[i].equals("originvertex")) {
                        // Offsets are origin +1, id +3, initial not flag +5, temp +7 and dest +9.
                        // parseBoolean gives true only for the text true, ignoring case.
                        functionNot.add(new Not(temp[i + 1], temp[i + 7], temp[i + 9], Boolean.parseBoolean(temp[i + 5]), temp[i + 3]));
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // A missing or unreadable description file is only reported, and the run goes on with
            // whatever lists were filled.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        file = new File(args[1]);
        System.out.println(args[1]);
        reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String text = null;

            while ((text = reader.readLine()) != null) {
                // Only lines whose first space-separated token is v carry assignments.
                String[] temp = text.split(" ");
                if (temp[0].equals("v")) {
                    for (int i = 1; i < temp.length; i++) {
                        if (temp[i].equals("0"))
                            continue; // the DIMACS terminator, not a variable
                        if (temp[i].startsWith("-")) {
                            // Splitting -12 on the minus sign gives an empty string and 12, so
                            // s[1] is the bare variable name.
                            String[] s = temp[i].split("-");
                            for (int j = 0; j < function.size(); j++) {
                                Function f = function.get(j);
                                // Every Function and every Not sees every literal, and each one
                                // ignores names it does not hold.
                                f.check(s[1], false);
                            }
                            if (vertex.containsKey(s[1])) {
                                // An unfixed vertex (-42) takes the value 0. A vertex fixed by the
                                // description must already be 0; for example, a vertex fixed at 1
                                // meeting literal -7 ends the run with status -1.
                                if (vertex.get(s[1]).getValue() == -42) {
                                    Pair<String, Integer> p = vertex.get(s[1]);
                                    vertex.put(s[1], new Pair<>(p.getKey(), 0));
                                } else if (vertex.get(s[1]).getValue() != 0) {
                                    System.err.print("Hard constraint moved");
                                    System.exit(-1);
                                }
                            }
                            for (int j = 0; j < functionNot.size(); j++) {
                                Not n = functionNot.get(j);
                                n.check(s[1], false, repair);
                            }
                        } else {
                            for (int j = 0; j < function.size(); j++) {
                                Function f = function.get(j);
                                f.check(temp[i], true);
                            }
                            if (vertex.containsKey(temp[i])) {
                                // The same rule applies to a positive literal: -42 becomes 1, and
                                // any other value than 1 ends the run.
                                if (vertex.get(temp[i]).getValue() == -42) {
                                    Pair<String, Integer> p = vertex.get(temp[i]);
                                    vertex.put(temp[i], new Pair<>(p.getKey(), 1));
                                } else if (vertex.get(temp[i]).getValue() != 1) {
                                    System.err.print("Hard constraint moved");
                                    System.exit(-1);
                                }
                            }
                            for (int j = 0; j < functionNot.size(); j++) {
                                Not n = functionNot.get(j);
                                n.check(temp[i], true, repair);
                            }
                        }
                    }
                }

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each getter call may end the process when its own gate flag is set together with
        // another. The four blocks below differ only in the getter and the printed gate name.
        for (int j = 0; j < function.size(); j++) {
            int i;
            Function f = function.get(j);
            if (!f.getNorAndDest().equals("-42")) {
                if (vertex.containsKey(f.getNorAndDest())) {
                    // N is the name stored for the destination vertex, so a vertex named x gives
                    // functionNor("output_x",x).
                    System.out.println("functionNor(\"output_" + vertex.get(f.getNorAndDest()).getKey() + "\"," + vertex.get(f.getNorAndDest()).getKey() + ").");
                    for (i = 0; i < f.regulator.size(); i++) {
                        // A regulator that is not a vertex is resolved through the first Not whose
                        // temp equals it, and the fact names that Not's origin vertex. When no Not
                        // matches, nothing is printed for that regulator.
                        if (!vertex.containsKey(f.regulator.get(i))) {
                            boolean b = false;
                            int k;
                            for (k = 0; k < functionNot.size(); k++) {
                                b = functionNot.get(k).check(f.regulator.get(i), repair);
                                if (b == true)
                                    break;
                            }
                            if (b == true)
                                System.out.println("regulator(\"output_" + vertex.get(f.getNorAndDest()).getKey() + "\"," + vertex.get(functionNot.get(k).origin).getKey() + ").");
                        } else
                            System.out.println("regulator(\"output_" + vertex.get(f.getNorAndDest()).getKey() + "\"," + vertex.get(f.regulator.get(i)).getKey() + ").");
                    }
                } else {
                    // A destination with no vertex entry gets only this stderr message and no
                    // facts.
                    System.err.printf("Erro?!");
                }
            }
            if (!f.getOrAndDest().equals("-42")) {
                if (vertex.containsKey(f.getOrAndDest())) {
                    System.out.println("functionOr(\"output_" + vertex.get(f.getOrAndDest()).getKey() + "\"," + vertex.get(f.getOrAndDest()).getKey() + ").");
                    for (i = 0; i < f.regulator.size(); i++) {
                        if (!vertex.containsKey(f.regulator.get(i))) {
                            boolean b = false;
                            int k;
                            for (k = 0; k < functionNot.size(); k++) {
                                b = functionNot.get(k).check(f.regulator.get(i), repair);
                                if (b == true)
                                    break;
                            }
                            if (b == true)
                                System.out.println("regulator(\"output_" + vertex.get(f.getOrAndDest()).getKey() + "\"," + vertex.get(functionNot.get(k).origin).getKey() + ").");
                        } else
                            System.out.println("regulator(\"output_" + vertex.get(f.getOrAndDest()).getKey() + "\"," + vertex.get(f.regulator.get(i)).getKey() + ").");
                    }
                } else {
                    System.err.printf("Erro?!");
                }
            }
            if (!f.getAndAndDest().equals("-42")) {
                if (vertex.containsKey(f.getAndAndDest())) {
                    System.out.println("functionAnd(\"output_" + vertex.get(f.getAndAndDest()).getKey() + "\"," + vertex.get(f.getAndAndDest()).getKey() + ").");
                    for (i = 0; i < f.regulator.size(); i++) {
                        if (!vertex.containsKey(f.regulator.get(i))) {
                            boolean b = false;
                            int k;
                            for (k = 0; k < functionNot.size(); k++) {
                                b = functionNot.get(k).check(f.regulator.get(i), repair);
                                if (b == true)
                                    break;
                            }
                            if (b == true)
                                System.out.println("regulator(\"output_" + vertex.get(f.getAndAndDest()).getKey() + "\"," + vertex.get(functionNot.get(k).origin).getKey() + ").");
                        } else
                            System.out.println("regulator(\"output_" + vertex.get(f.getAndAndDest()).getKey() + "\"," + vertex.get(f.regulator.get(i)).getKey() + ").");
                    }
                } else {
                    System.err.printf("Erro?!");
                }
            }
            if (!f.getNandAndDest().equals("-42")) {
                if (vertex.containsKey(f.getNandAndDest())) {
                    System.out.println("functionNand(\"output_" + vertex.get(f.getNandAndDest()).getKey() + "\"," + vertex.get(f.getNandAndDest()).getKey() + ").");
                    for (i = 0; i < f.regulator.size(); i++) {
                        if (!vertex.containsKey(f.regulator.get(i))) {
                            boolean b = false;
                            int k;
                            for (k = 0; k < functionNot.size(); k++) {
                                b = functionNot.get(k).check(f.regulator.get(i), repair);
                                if (b == true)
                                    break;
                            }
                            if (b == true)
                                System.out.println("regulator(\"output_" + vertex.get(f.getNandAndDest()).getKey() + "\"," + vertex.get(functionNot.get(k).origin).getKey() + ").");
                        } else
                            System.out.println("regulator(\"output_" + vertex.get(f.getNandAndDest()).getKey() + "\"," + vertex.get(f.regulator.get(i)).getKey() + ").");
                    }
                } else {
                    System.err.printf("Erro?!");
                }
            }
        }
    }

}
