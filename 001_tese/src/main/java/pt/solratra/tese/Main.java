/*
 * Builds a weighted MaxSAT file from fact files: args[0] picks a Repair mode, args[1] a FUNC type,
 * and each later argument is read line by line for vertex, edge, obs_vlabel and obs_elabel facts.
 * One counter, i, hands out every variable number across all files. Edges of all files share one
 * map, while function objects are made per target in the first file and reused by later files for
 * a target of the same name. Clause totals gather in nclause as objects are built, then the .wcnf
 * and .convert files are written. The static repair must be set before edge methods run, since
 * they read it.
 */
package pt.solratra.tese;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class Main {
    /**
     * Weight of every hard clause and the top value in the header; edge keeps an equal copy, but
     * its clauses use this one.
     */
    public static final int HARD = 42000000;
    /**
     * Shared with edge, whose clause counts and clause text depend on it; it is set from args[0]
     * once per file, always to the same value.
     */
    public static Repair repair;
    public static FUNC typefunc;
    /**
     * Path of the file being read; after the loop it holds the last file argument, which names
     * both output files.
     */
    public static String name;

    /**
     * The predicates below test letters of the mode name: this one holds for the modes with g but
     * no n, and the next two for n without g and for both. A mode with neither letter, such as e,
     * i, ei or lol, fails all three.
     */
    static boolean isRepairGNotN() {
        return repair.equals(Repair.g) || repair.equals(Repair.gi) || repair.equals(Repair.eg) || repair.equals(Repair.egi);
    }

    static boolean isRepairNNotG() {
        return repair.equals(Repair.n) || repair.equals(Repair.in) || repair.equals(Repair.en) || repair.equals(Repair.ein);
    }

    static boolean isRepairGN() {
        return repair.equals(Repair.gn) || repair.equals(Repair.gin) || repair.equals(Repair.egn) || repair.equals(Repair.egin);
    }

    /**
     * Each of isRepairI, isRepairG and isRepairE is true exactly for the eight modes whose name
     * holds that letter.
     */
    public static boolean isRepairI() {
        return repair.equals(Repair.i) || repair.equals(Repair.in) || repair.equals(Repair.gi) || repair.equals(Repair.ei) || repair.equals(Repair.ein) || repair.equals(Repair.gin) || repair.equals(Repair.egin) || repair.equals(Repair.egi);
    }

    public static boolean isRepairG() {
        return repair.equals(Repair.g) || repair.equals(Repair.gn) || repair.equals(Repair.gi) || repair.equals(Repair.eg) || repair.equals(Repair.egn) || repair.equals(Repair.gin) || repair.equals(Repair.egin) || repair.equals(Repair.egi);
    }

    public static boolean isRepairE() {
        return repair.equals(Repair.e) || repair.equals(Repair.en) || repair.equals(Repair.eg) || repair.equals(Repair.ei) || repair.equals(Repair.ein) || repair.equals(Repair.egn) || repair.equals(Repair.egin) || repair.equals(Repair.egi);
    }

    /**
     * An unknown mode or function name makes valueOf throw IllegalArgumentException on the first
     * pass of the file loop.
     */
    public static void main(String[] args) throws IOException {
        // Next free variable number; each vertex, edge variable, function id and removal variable
        // takes i++ in reading order, so numbers start at 1 and are never reused.
        int i = 1;
        // One name-to-vertex map per file, in argument order; ver.get(0) is the first file's map
        // while later files are read.
        List<HashMap<String, vertex>> ver = new ArrayList<>();
        // Function per target, keyed by that target's code in the first file.
        Map<Integer, function> f = new HashMap<>();
        // Target code to origin code to edge, both as strings; one map serves all files, and keys
        // from different files do not collide because codes are unique.
        Map<String, HashMap<String, edge>> edges = new HashMap<>();
        List<List<Integer>> desty1 = new ArrayList<>();
        // Running total of clauses for the header, summed from each object's counts.
        int nclause = 0;

        int fileArg;
        // fileArg is declared outside the loop because the output step uses fileArg - 2 as the
        // number of files.
        for(fileArg = 2; fileArg < args.length; ++fileArg) {
            HashMap<String, vertex> ver1 = new HashMap<>();
            List<Integer> desty = new ArrayList<>();
            repair = Repair.valueOf(args[0]);
            typefunc = FUNC.valueOf(args[1]);
            name = args[fileArg];
            File file = new File(name);
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new FileReader(file));
                String text = null;

                while((text = reader.readLine()) != null) {
                    // Splitting on the bracket leaves the fact name in temp[0]; for vertex(a),
                    // temp[1] is a), trimmed to a below.
                    String[] temp = text.split("\\(");
                    if (temp[0].equals("vertex")) {
                        temp = temp[1].split("\\)");
                        // A repeated vertex keeps its first code.
                        if (!ver1.containsKey(temp[0])) {
                            vertex v = new vertex(temp[0], i++);
                            ver1.put(temp[0], v);
                        }
                    }

                    // For edge(a,b), temp becomes a and b), so a is the origin and b the target;
                    // both must already be vertices of this file, since getCode is called on the
                    // lookups.
                    if (temp[0].equals("edge")) {
                        temp = temp[1].split(",");
                        edge e = new edge(ver1.get(temp[0]).getCode(), ver1.get(temp[1].split("\\)")[0]).getCode());
                        if (!edges.containsKey("" + ver1.get(temp[1].split("\\)")[0]).getCode())) {
                            edges.put("" + ver1.get(temp[1].split("\\)")[0]).getCode(), new HashMap<>());
                        }

                        // A repeated edge line keeps the first edge object and its variables.
                        if (!edges.get("" + ver1.get(temp[1].split("\\)")[0]).getCode()).containsKey("" + ver1.get(temp[0]).getCode())) {
                            edges.get("" + ver1.get(temp[1].split("\\)")[0]).getCode()).put("" + ver1.get(temp[0]).getCode(), e);
                        }
                    }

                    // In obs_vlabel(x,v,s), temp[1] is the vertex and temp[2] is s); a value of 1
                    // sets sign 1 and any other sets 0, the vertex is made if unseen, and each
                    // such line counts one clause.
                    if (temp[0].equals("obs_vlabel")) {
                        temp = temp[1].split(",");
                        if (temp[2].split("\\)")[0].equals("1")) {
                            System.out.println(temp[2]);
                            if (ver1.get(temp[1]) != null) {
                                ver1.get(temp[1]).setSign(1);
                                ++nclause;
                            } else {
                                vertex v = new vertex(temp[1], i++);
                                v.setSign(1);
                                ver1.put(temp[1], v);
                                ++nclause;
                            }
                        } else if (ver1.get(temp[1]) != null) {
                            ver1.get(temp[1]).setSign(0);
                            ++nclause;
                        } else {
                            vertex v = new vertex(temp[1], i++);
                            v.setSign(0);
                            ver1.put(temp[1], v);
                            ++nclause;
                        }
                    }

                    // In obs_elabel(a,b,s), a is the origin and b the target, both looked up in
                    // this file. For s equal to 1 the edge must already exist; it stays unnegated
                    // and takes a variable pair only in i modes. Any other s makes the edge if
                    // missing, marks it negated and gives it a fresh tempVar and fnotid.
                    if (temp[0].equals("obs_elabel")) {
                        temp = temp[1].split(",");
                        if (temp[2].split("\\)")[0].equals("1")) {
                            edges.get("" + ver1.get(temp[1]).getCode()).get("" + ver1.get(temp[0]).getCode()).notSign = false;
                            if (isRepairI()) {
                                edges.get("" + ver1.get(temp[1]).getCode()).get("" + ver1.get(temp[0]).getCode()).tempVar = i++;
                                edges.get("" + ver1.get(temp[1]).getCode()).get("" + ver1.get(temp[0]).getCode()).fnotid = i++;
                                edges.get("" + ver1.get(temp[1]).getCode()).get("" + ver1.get(temp[0]).getCode()).notSign = false;
                            }
                        } else {
                            // No edge has this target yet, so the inner map and the edge are both
                            // made here.
                            if (edges.get("" + ver1.get(temp[1]).getCode()) == null) {
                                edge e = new edge(ver1.get(temp[0]).getCode(), ver1.get(temp[1]).getCode());
                                if (!edges.containsKey("" + ver1.get(temp[1]).getCode())) {
                                    edges.put("" + ver1.get(temp[1]).getCode(), new HashMap<>());
                                }

                                edges.get("" + ver1.get(temp[1]).getCode()).put("" + ver1.get(temp[0]).getCode(), e);
                            } else if (edges.get("" + ver1.get(temp[1]).getCode()).get("" + ver1.get(temp[0]).getCode()) == null) {
                                edge e = new edge(ver1.get(temp[0]).getCode(), ver1.get(temp[1]).getCode());
                                if (!edges.containsKey("" + ver1.get(temp[1]).getCode())) {
                                    edges.put("" + ver1.get(temp[1]).getCode(), new HashMap<>());
                                }

                                edges.get("" + ver1.get(temp[1]).getCode()).put("" + ver1.get(temp[0]).getCode(), e);
                            }

                            edges.get("" + ver1.get(temp[1]).getCode()).get("" + ver1.get(temp[0]).getCode()).notSign = true;
                            edges.get("" + ver1.get(temp[1]).getCode()).get("" + ver1.get(temp[0]).getCode()).tempVar = i++;
                            edges.get("" + ver1.get(temp[1]).getCode()).get("" + ver1.get(temp[0]).getCode()).fnotid = i++;
                        }

                        // count adds to the edge's totals rather than setting them; the loop below
                        // only counts edges still holding -4200, which keeps labeled edges from
                        // being counted twice.
                        edges.get("" + ver1.get(temp[1]).getCode()).get("" + ver1.get(temp[0]).getCode()).count();
                        nclause += edges.get("" + ver1.get(temp[1]).getCode()).get("" + ver1.get(temp[0]).getCode()).numberofHardClauses + edges.get("" + ver1.get(temp[1]).getCode()).get("" + ver1.get(temp[0]).getCode()).numberofSoftClauses;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                }
            }

            if (isRepairI()) {
                // every edge still without variables gets its own pair
                Iterator<Entry<String, HashMap<String, edge>>> edgeIt = edges.entrySet().iterator();

                while(edgeIt.hasNext()) {
                    Entry<String, HashMap<String, edge>> vertexI = edgeIt.next();
                    Iterator<Entry<String, edge>> originIt = vertexI.getValue().entrySet().iterator();

                    while(originIt.hasNext()) {
                        Entry<String, edge> eI = originIt.next();
                        // -4200 is the edge constructor's unset marker; edges from earlier files
                        // or from obs_elabel lines already have numbers and are left alone.
                        if (eI.getValue().tempVar == -4200) {
                            eI.getValue().tempVar = i++;
                            eI.getValue().fnotid = i++;
                            eI.getValue().count();
                            nclause += eI.getValue().numberofHardClauses + eI.getValue().numberofSoftClauses;
                        }
                    }
                }
            }

            // Each target in the shared map, including targets from earlier files, goes through
            // the step below.
            Iterator<Entry<String, HashMap<String, edge>>> destIt = edges.entrySet().iterator();

            while(destIt.hasNext()) {
                Entry<String, HashMap<String, edge>> vertexI = destIt.next();
                Iterator<Entry<String, edge>> originIt = vertexI.getValue().entrySet().iterator();
                // Slots for function ids; only the first file fills them, and a slot left at 0 is
                // unused.
                int[] id = new int[6];
                // Which slots get numbers depends on the mode: gn, gin, egn or egin fill slots 0
                // to 4; g without n fills 0 and 1; n without g fills 0 and 2 for AND, else 1 and
                // 3; any other mode fills only slot 0 for AND, else slot 1. For example, mode g
                // uses two new numbers per target.
                if (fileArg == 2) {
                    if (isRepairGNotN()) {
                        id[0] = i++;
                        id[1] = i++;
                    } else if (isRepairNNotG()) {
                        if (FUNC.AND.equals(typefunc)) {
                            id[0] = i++;
                            id[2] = i++;
                        } else {
                            id[1] = i++;
                            id[3] = i++;
                        }
                    } else if (isRepairGN()) {
                        id[0] = i++;
                        id[1] = i++;
                        id[2] = i++;
                        id[3] = i++;
                        id[4] = i++;
                    } else if (FUNC.AND.equals(typefunc)) {
                        id[0] = i++;
                    } else {
                        id[1] = i++;
                    }
                }

                // In modes with e, maps each origin input to its own fresh variable.
                Map<String, Integer> remove = new HashMap<>();
                function fun = null;
                // -42 means no target found yet.
                int dest = -42;
                // For a later file, finds the first-file vertex with the same name as this target,
                // and its code becomes dest.
                if (ver.size() > 0) {
                    for (Entry<String, vertex> entry : ver.get(0).entrySet()) {
                        for (Entry<String, vertex> entry1 : ver1.entrySet()) {
                            if (entry1.getValue().getCode() == Integer.parseInt(vertexI.getKey()) && entry1.getValue().getName().equals(entry.getValue().getName())) {
                                dest = entry.getValue().getCode();
                                break;
                            }
                        }

                        if (dest != -42) {
                            break;
                        }
                    }

                    // No namesake in the first file: a fresh number is used, which is never a key
                    // of f, so the target is skipped below.
                    if (dest == -42) {
                        dest = i++;
                        System.out.println(dest);
                    }
                } else {
                    // First file: the target's own code is dest.
                    dest = Integer.parseInt(vertexI.getKey());
                    System.out.println(dest);
                }

                // a later file's target runs through the function of the same vertex in the first file
                if (fileArg == 2 || f.containsKey(dest)) {
                    if (fileArg == 2) {
                        fun = new function(id);
                        desty.add(dest);
                    } else if (args[3] != null) {
                        fun = f.get(dest);
                        desty.add(dest);
                        fun.newList();
                    }

                    while(originIt.hasNext()) {
                        Entry<String, edge> eI = originIt.next();
                        edge e = eI.getValue();
                        // Each input is the origin's literal from getOriginI: tempVar in i modes
                        // or when negated, else the origin's code.
                        fun.addReg(e.getOriginI() + "");
                        if (isRepairE()) {
                            remove.put(e.getOriginI() + "", i++);
                        }
                    }

                    fun.setRemoveID(remove);
                    fun.setDest(vertexI.getKey());
                    // For later files this puts the same object back under the same key.
                    f.put(dest, fun);
                    fun.count();
                    nclause += fun.numberofHardClauses + fun.numberofSoftClauses;
                }
            }

            // Added only after the whole file is processed, so during the first file ver is empty
            // and the else branch above is taken.
            ver.add(ver1);
            desty1.add(desty);
        }

        // Both names come from the last file argument followed by the mode name, so mode g on file
        // x writes xg.wcnf and xg.convert.
        writer = new PrintWriter(name + repair + ".wcnf", "UTF-8");
        writer1 = new PrintWriter(name + repair + ".convert", "UTF-8");
        // i is one above the highest number handed out, e.g. 11 after numbers 1 to 10.
        writer.println("p wcnf " + i + " " + nclause + " " + HARD);

        // fileArg now equals args.length, so j runs over each file's index.
        for(int j = 0; j < fileArg - 2; ++j) {
            Iterator outIt = ver.get(j).entrySet().iterator();

            while(outIt.hasNext()) {
                Entry<String, vertex> vertexI = (Entry)outIt.next();
                writer.print(vertexI.getValue().toString());
                writer1.println(vertexI.getValue().printDecode());
            }

            outIt = edges.entrySet().iterator();

            // the edges of every file are in one map: written once
            while(j == 0 && outIt.hasNext()) {
                Entry<String, HashMap<String, edge>> vertexI = (Entry)outIt.next();
                Iterator<Entry<String, edge>> originIt = vertexI.getValue().entrySet().iterator();

                while(originIt.hasNext()) {
                    Entry<String, edge> eI = originIt.next();
                    edge e = eI.getValue();
                    writer.print(e.getPrint());
                    writer1.println(e.printDecode());
                }
            }

            // Each function is printed per file index j: the text of print(j) goes to standard
            // output and its decode line to the .convert file.
            Iterator<Entry<Integer, function>> funIt = f.entrySet().iterator();

            while(funIt.hasNext()) {
                Entry<Integer, function> entry1 = funIt.next();
                function f1 = entry1.getValue();
                System.out.println(f1.print(j));
                writer1.println(f1.printDecode(j));
            }
        }

        System.out.println("closing");
        writer.close();
        writer1.close();
    }

    /**
     * Mode names are combinations of e, g, i and n read by the predicates above; lol holds none of
     * them.
     */
    public static enum Repair {
        e,
        g,
        i,
        n,
        eg,
        ei,
        en,
        in,
        gn,
        gi,
        egi,
        ein,
        egn,
        gin,
        egin,
        lol;
    }

    static PrintWriter writer = null;
    static PrintWriter writer1 = null;

    /**
     * Only AND is tested by name, so OR, NOR and NAND take the same branches when ids are
     * allotted.
     */
    public static enum FUNC {
        AND,
        OR,
        NOR,
        NAND;
    }
}
