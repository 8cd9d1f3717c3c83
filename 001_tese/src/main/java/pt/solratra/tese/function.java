/*
 * Builds the weighted clauses for one target node and its regulators, written to Main.writer as a
 * weight, signed integer literals and a closing 0; HARD marks hard clauses and 1 marks soft ones.
 * Regulators come in through addReg and edge-removal ids through setRemoveID. newList or print(0)
 * then stores the current regulator list, removal map and destination in the parallel lists
 * Allreg, Allrem and desty, so that print(position) and printDecode(position) can reload them. The
 * Main repair flags choose which clause families print writes, and count mirrors those choices to
 * tally clauses without writing them.
 */
package pt.solratra.tese;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static pt.solratra.tese.Main.FUNC.*;

public class function {
    /**
     * Read from Main.typefunc once, when the object is created; it picks which id funcPrint
     * prefers and which gate pair print writes.
     */
    private Main.FUNC type = Main.typefunc;
    /**
     * Number of regulators that every clause builder iterates over; it starts at 1 and equals
     * reg.size() after each addReg. print and printDecode keep it as it is, so it must equal the
     * length of the entry being printed.
     */
    private int size = 1;
    private String dest;
    /**
     * Indexes 0 to 3 are the AND, OR, NAND and NOR choice variables, as printDecode labels them;
     * index 4 is read only under the combined sign repair, which then needs five entries.
     */
    private int[] id;
    /**
     * Maps each regulator literal to its edge-removal variable; it is read only under edge repair,
     * and every regulator then needs an entry.
     */
    private Map<String, Integer> removeID;
    /**
     * Destinations stored at the same index as the matching Allreg and Allrem entries.
     */
    List<String> desty = new ArrayList<>();

    public void setRemoveID(Map<String, Integer> removeID) {
        this.removeID = removeID;
    }

    private List<String> reg = new ArrayList<>();
    /**
     * Weight written at the start of every hard clause; soft clauses use weight 1.
     */
    final static public int HARD = 42000000;


    int numberofSoftClauses = 0;
    int numberofHardClauses = 0;
    List<List<String>> Allreg = new ArrayList<>();
    List<Map<String, Integer>> Allrem = new ArrayList<>();

    public function(String dest, int[] id) {
        this.dest = dest;
        this.id = id;
    }
    public function(int[] id) {
        this.id = id;
    }

    public void updateCount(int hard, int soft) {
        numberofHardClauses += hard;
        numberofSoftClauses += soft;
    }


    public void setDest(String dest) {
        this.dest = dest;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<String> getReg() {
        return reg;
    }

    public void addReg(String regulator) {
        reg.add(regulator);
        this.size = reg.size();
        System.out.println(this.size);
    }

    /**
     * Adds, term by term, the number of clauses print would write in the current mode. Under the
     * combined repair, the 12 hard clauses are four gate definitions, six pairwise exclusions, the
     * at-least-one clause and the unit clause on id[4]. The 2 soft clauses are the id[4] pair,
     * each size term is one per-regulator family, and the final soft clause is funcPrint's.
     */
    public void count() {
        //First we have the clauses of class 1: the number of clauses depends on many repairs we chose. Weather all functions become and function or become or, or only negative functions, or only positive
        if (Main.isRepairGNotN()) {
            // Two clauses making exactly one of the two choices hold, plus two gate definitions;
            // each size term counts one clause per regulator for one gate.
            updateCount(4, 0);
            updateCount(size, 0);
            updateCount(size, 0);
            ///id becomes positive
            updateCount(0, 1);
        } else if (Main.isRepairNNotG()) {
            updateCount(4, 0);
            updateCount(size, 0);
            updateCount(size, 0);
            updateCount(0, 1);
        } else if (Main.isRepairGN()) {
            updateCount(12, 2);
            updateCount(size, 0);
            updateCount(size, 0);
            updateCount(size, 0);
            updateCount(size, 0);
            updateCount(0, 1);
        } else {
            // Without sign repair there is one gate definition and one clause per regulator.
            updateCount(1, 0);
            updateCount(size, 0);
        }


        if (Main.isRepairE()) {
            // Sums C(size,i) for i from 1 to size-1, the number of subsets printCombination
            // visits; for size 3 that is 3 + 3 = 6.
            int temp = 0;
            for (int i = 1; i < size ; i++){
                System.out.println(i+" "+size+" "+getFact(size - i)+" "+getFact(34));
                temp += (int) (getFact(size) / (getFact(size - i)* getFact(i)));
            }
            // Each subset yields four clauses under the combined repair, two under either single
            // sign repair and one otherwise, matching combinationUtil.
            if (Main.isRepairGN())
                updateCount(4 * temp, 0);
            else if (Main.isRepairGNotN() || Main.isRepairNNotG())
                updateCount(2 * temp, 0);
            else
                updateCount(temp, 0);
            // One hard clause forbidding removal of every edge, plus one soft clause per
            // regulator, both from printRemoveEdge.
            updateCount(1, size);
        }


    }

    /**
     * Multiplies n down to 1 in a Long, so it returns 1 when n is 0 or below.
     */
    public Long getFact(int n) {
        Long  f = 1L;
        for (int i = n; i >= 1; i--) {
            f *= i;
            System.out.println(f);
        }

        return f;
    }

    /**
     * Soft unit clause of weight 1 on the id for the current type, so keeping the node's gate
     * costs nothing and any other choice costs 1. It returns empty when no sign repair is active,
     * because no choice variables are used then.
     */
    public String funcPrint() {
        //if we chose the same sign dont have to do nothing
        if (!Main.isRepairGNotN() && !Main.isRepairNNotG() && !Main.isRepairGN())
            return "";

        //if we chose to change every function to an and funtion or every function to an or function or every function to a positive funtion.
        if (type.equals(AND))
            return "1 " + id[0] + " 0\n";
        else if (type.equals(OR))
            return "1 " + id[1] + " 0\n";
        else if (type.equals(NAND))
            return "1 " + id[2] + " 0\n";
        else if (type.equals(NOR))
            return "1 " + id[3] + " 0\n";
        else return "";


    }

    /**
     * Position 0 first saves the live lists as a new entry; every position then reloads reg, dest
     * and removeID from its entry before writing. Clauses go straight to Main.writer and the
     * return value is always empty.
     */
    public String print(int position) {
        if (position == 0) {
            Allreg.add(reg);
            Allrem.add(removeID);
            desty.add(dest);
        }

        reg = Allreg.get(position);
        dest = desty.get(position);
        removeID = Allrem.get(position);

        Main.writer.print(funcPrint());
        if (Main.isRepairGNotN()) {
            //flag to negative or positive
            Main.writer.print(HARD + " -" + id[0] + " -" + id[1] + " 0\n");
            Main.writer.print(HARD + " " + id[0] + " " + id[1] + " 0\n");
            //and -> or
            //First Clause
            Main.writer.print(HARD + " -" + id[0] + " " + dest + printListAnd(-1) + " 0\n" + printListClausesAnd());
            //second clause
            Main.writer.print(HARD + " -" + id[1] + " -" + dest + printListOr(-1) + " 0\n" + printListClausesOr());


        } else if (Main.isRepairNNotG()) {
            // Only the node's own combiner is offered, kept or negated: AND against NAND, or OR
            // against NOR. The last two clauses make the pair exclusive and make one of them
            // required.
            if (type.equals(AND)) {

                Main.writer.print(HARD + " -" + id[0] + " " + dest + printListAnd(-1) + " 0\n" + printListClausesAnd());
                Main.writer.print(HARD + " -" + id[2] + " -" + dest + printListAnd(-1) + " 0\n" + printListClausesNand());
                Main.writer.print(HARD + " -" + id[0] + " -" + id[2] + " 0\n");
                Main.writer.print(HARD + " " + id[2] + " " + id[0] + " 0\n");
            } else {
                Main.writer.print(HARD + " -" + id[1] + " -" + dest + printListOr(-1) + " 0\n" + printListClausesOr());
                Main.writer.print(HARD + " -" + id[3] + " " + dest + printListOr(-1) + " 0\n" + printListClausesNor());
                Main.writer.print(HARD + " -" + id[1] + " -" + id[3] + " 0\n");
                Main.writer.print(HARD + " " + id[1] + " " + id[3] + " 0\n");
            }

        } else if (Main.isRepairGN()) {
            //and -> or
            Main.writer.print(HARD + " -" + id[0] + " " + dest + printListAnd(-1) + " 0\n" + printListClausesAnd());
            Main.writer.print(HARD + " -" + id[1] + " -" + dest + printListOr(-1) + " 0\n" + printListClausesOr());

            // The negated gates reuse the AND and OR regulator lists with dest flipped in
            // polarity.
            Main.writer.print(HARD + " -" + id[2] + " -" + dest + printListAnd(-1) + " 0\n" + printListClausesNand());
            Main.writer.print(HARD + " -" + id[3] + " " + dest + printListOr(-1) + " 0\n" + printListClausesNor());


            // These six clauses forbid every pair among the four choices; with the clause on
            // id[0..3] below, exactly one choice holds.
            Main.writer.print(HARD + " -" + id[0] + " -" + id[2] + " 0\n");
            Main.writer.print(HARD + " -" + id[3] + " -" + id[2] + " 0\n");
            Main.writer.print(HARD + " -" + id[0] + " -" + id[3] + " 0\n");
            Main.writer.print(HARD + " -" + id[0] + " -" + id[1] + " 0\n");
            Main.writer.print(HARD + " -" + id[1] + " -" + id[2] + " 0\n");
            Main.writer.print(HARD + " -" + id[1] + " -" + id[3] + " 0\n");

            // Soft pair tying id[4] to NOR for an AND node, or to NAND otherwise; id[4] is forced
            // false below, so the fully opposite gate costs 1 extra. For an AND node, keeping AND
            // costs 0, OR or NAND cost 1 through funcPrint, and NOR costs 2.
            if (type.equals(AND)) {
                Main.writer.print("1 " + id[3] + " -" + id[4] + " 0\n");
                Main.writer.print("1 -" + id[3] + " " + id[4] + " 0\n");
            } else {
                Main.writer.print("1 " + id[2] + " -" + id[4] + " 0\n");
                Main.writer.print("1 -" + id[2] + " " + id[4] + " 0\n");
            }

            Main.writer.print(HARD + " -" + id[4] + " 0\n");
            Main.writer.print(HARD + " " + id[0] + " " + id[1] + " " + id[2] + " " + id[3] + " 0\n");


        } else {
            // With no sign repair, dest is defined only by the node's current type, without a
            // choice literal.
            if (type.equals(AND))
                Main.writer.print(HARD + " " + dest + printListAnd(-1) + " 0\n" + printListClausesAnd());
            else
                Main.writer.print(HARD + "  -" + dest + printListOr(-1) + " 0\n" + printListClausesOr());

        }


        //if we chose to do repair edges we start the removeid cycle
        if (Main.isRepairE()) {
            printRemoveEdge();
        }


        return "";

    }

    /**
     * Loads an entry as print does, then builds a colon-separated decoding record of the size
     * regulators, the four choice ids and the destination.
     */
    String printDecode(int position) {
        if (position == 0) {
            Allreg.add(reg);
            Allrem.add(removeID);
            desty.add(dest);
        }

        reg = Allreg.get(position);
        dest = desty.get(position);
        removeID = Allrem.get(position);

        String s = "";


        for (int i = 0; i < size; i++) {
            s = s + "regulator:" + getReg().get(i) + ":";

        }

        return (s + "AND:" + id[0] + ":OR:" + id[1] + ":NAND:" + id[2] + ":NOR:" + id[3] + ":destino:" + dest);
    }

    /**
     * One clause per regulator: when id[0] holds, a true dest requires that regulator unless its
     * removal variable is true under edge repair. Without sign repair the id literal is left out.
     */
    private String printListClausesAnd() {
        String s = "";
        for (int i = 0; i < size; i++) {
            if (!Main.isRepairNNotG() && !Main.isRepairGNotN() && !Main.isRepairGN())
                s += HARD + " -" + dest;
            else
                s += HARD + " -" + id[0] + " -" + dest;
            s += " " + reg.get(i);

            if (Main.isRepairE())
                s += " " + removeID.get(reg.get(i));

            s += " 0\n";

        }

        return s;
    }

    /**
     * Per regulator: under id[2], a false regulator forces dest true unless the removal literal is
     * set.
     */
    private String printListClausesNand() {
        String s = "";
        for (int i = 0; i < size; i++) {
            if (!Main.isRepairNNotG() && !Main.isRepairGNotN() && !Main.isRepairGN()) {
                s += HARD + " " + dest;
            } else {
                s += HARD + " -" + id[2] + " " + dest;
            }
            s += " " + reg.get(i);
            if (Main.isRepairE())
                s += " " + removeID.get(reg.get(i));
            s += " 0\n";
        }

        return s;
    }

    /**
     * Per regulator: under id[1], a true regulator forces dest true unless the removal literal is
     * set.
     */
    private String printListClausesOr() {
        String s = "";
        for (int i = 0; i < size; i++) {
            if (!Main.isRepairNNotG() && !Main.isRepairGNotN() && !Main.isRepairGN())
                s += HARD + " " + dest;
            else
                s += HARD + " -" + id[1] + " " + dest;
            s += " -" + reg.get(i);
            if (Main.isRepairE())
                s += " " + removeID.get(reg.get(i));
            s += " 0\n";
        }

        return s;

    }

    /**
     * Per regulator: under id[3], a true regulator forces dest false unless the removal literal is
     * set.
     */
    private String printListClausesNor() {
        String s = "";
        for (int i = 0; i < size; i++) {
            if (!Main.isRepairNNotG() && !Main.isRepairGNotN() && !Main.isRepairGN())
                s += HARD + " -" + dest;
            else
                s += HARD + " -" + id[3] + " -" + dest;
            s += " -" + reg.get(i);
            if (Main.isRepairE())
                s += " " + removeID.get(reg.get(i));
            s += " 0\n";
        }

        return s;
    }

    /**
     * Each flagged edge costs 1 through a soft unit clause on the negated removal variable, and
     * one hard clause forbids flagging all of them. The subset clauses for sizes 1 to size-1 are
     * written first, in the loop below, and these clauses after them.
     */
    public String printRemoveEdge() {
        String s = "";
        String r = HARD + "";
        for (int i = 0; i < size; i++) {
            s = s + "1 -" + (removeID.get(reg.get(i))) + " 0\n";
            r = r + " -" + (removeID.get(reg.get(i)));

        }
        //add the hard clause for the reapair removing all f the edges
        s = s + r + " 0\n";

        for (int comb = 1; comb < size; comb++) {
            printCombination(size, comb);
        }
        Main.writer.print(s);

        return "";
    }


    /**
     * Recursively fills data with r regulators taken in index order between start and end. Once
     * data is full it writes that subset's gate clauses to Main.writer and returns empty. For
     * regulators a, b, c and r = 2 it visits {a,b}, {a,c} and {b,c}.
     */
    String combinationUtil(String[] data, int start, int end, int index, int r) {
        String[] arr = reg.toArray(new String[reg.size()]);
        if (index == r) {
            String s = "";
            if (Main.isRepairGNotN()) {
                Main.writer.print(HARD + " -" + id[0] + " " + dest + getANDREPAIRE(arr, data, r) + " 0\n");
                Main.writer.print(HARD + " -" + id[1] + " -" + dest + getORREPAIRE(arr, data, r) + " 0\n");

            } else if (Main.isRepairNNotG()) {

                if (type.equals(AND)) {
                    Main.writer.print(HARD + " -" + id[0] + " " + dest + getANDREPAIRE(arr, data, r) + " 0\n");
                    Main.writer.print(HARD + " -" + id[2] + " -" + dest + getANDREPAIRE(arr, data, r) + " 0\n");
                } else {
                    Main.writer.print(HARD + " -" + id[1] + " -" + dest + getORREPAIRE(arr, data, r) + " 0\n");
                    Main.writer.print(HARD + " -" + id[3] + " " + dest + getORREPAIRE(arr, data, r) + " 0\n");
                }

            } else if (Main.isRepairGN()) {
                Main.writer.print(HARD + " -" + id[0] + " " + dest + getANDREPAIRE(arr, data, r) + " 0\n");
                Main.writer.print(HARD + " -" + id[1] + " -" + dest + getORREPAIRE(arr, data, r) + " 0\n");
                Main.writer.print(HARD + " -" + id[2] + " -" + dest + getANDREPAIRE(arr, data, r) + " 0\n");
                Main.writer.print(HARD + " -" + id[3] + " " + dest + getORREPAIRE(arr, data, r) + " 0\n");
            } else if (type.equals(AND)) {

                s = HARD + " " + dest + " " + getANDREPAIRE(arr, data, r) + " 0\n";

                Main.writer.print(s);
            } else {
                s = HARD + " -" + dest + " " + getORREPAIRE(arr, data, r) + " 0\n";
                Main.writer.print(s);
            }

            return "";
        }

        // replace index with all
        // possible elements. The
        // condition "end-i+1 >= r-index"
        // makes sure that including one
        // element at index will make
        // a combination with remaining
        // elements at remaining positions
        String s = "";
        for (int i = start; i <= end &&
                end - i + 1 >= r - index; i++) {
            data[index] = arr[i];
            s = combinationUtil(data, i + 1, end, index + 1, r);
        }

        return s;
    }

    /**
     * For each chosen regulator, appends its removal literal and the negated regulator; getRepairE
     * then adds the positive removal literal of each regulator not chosen.
     */
    private String getANDREPAIRE(String[] arr, String[] data, int r) {
        String sr = "";
        for (int j = 0; j < r; j++) {
            sr += " -" + removeID.get(data[j]) + " -" + data[j] + " ";
        }

        sr = getRepairE(arr, data, r, sr);
        return sr;

    }

    /**
     * Appends the removal literal of every arr entry whose removal id matches none of the chosen
     * ones; k runs up to removeID.size(), so arr needs at least that many entries.
     */
    private String getRepairE(String[] arr, String[] data, int r, String sr) {
        boolean repeat = false;
        for (int k = 0; k < removeID.size(); k++) {
            for (int j = 0; j < r; j++) {
                if (removeID.get(arr[k]).equals(removeID.get(data[j])))
                    repeat = true;
            }
            if (!repeat)
                sr += " " + removeID.get(arr[k]) + " ";
            repeat = false;
        }
        return sr;
    }

    /**
     * Same as getANDREPAIRE, except that chosen regulators appear positive, matching the OR clause
     * polarity.
     */
    private String getORREPAIRE(String[] arr, String[] data, int r) {
        String sr = "";
        for (int j = 0; j < r; j++) {
            sr += " -" + removeID.get(data[j]) + " " + data[j] + " ";
        }
        sr = getRepairE(arr, data, r, sr);
        return sr;
    }

    // The main function that prints
    // all combinations of size r
    // in arr[] of size n. This function
    // mainly uses combinationUtil()
    String printCombination(int n, int r) {
        // A temporary array to store
        // all combination one by one
        String[] data = new String[r];

        // Print all combination using
        // temporary array 'data[]'
        return combinationUtil(data, 0, n - 1, 0, r);
    }

    /**
     * Literals for a gate's main clause: each regulator negated, followed by its positive removal
     * literal under edge repair. The regulator at index value gives only its negated removal
     * literal; print always passes -1, so no index is singled out.
     */
    public String printListAnd(int value) {
        String s = "";
        for (int i = 0; i < size; i++)
            if (i != value) {
                s += " -" + reg.get(i);
                if (Main.isRepairE())
                    s += " " + removeID.get(reg.get(i));
            } else
            if (Main.isRepairE())
                s += " -" + removeID.get(reg.get(i));


        return s;
    }

    /**
     * Mirror of printListAnd, with regulators kept positive.
     */
    public String printListOr(int value) {
        String s = "";
        for (int i = 0; i < size; i++)
            if (i != value) {
                s += " " + reg.get(i);
                if (Main.isRepairE()) {
                    s += " " + removeID.get(reg.get(i));
                }
            } else
            if (Main.isRepairE()) {
                s += " -" + removeID.get(reg.get(i));
            }

        return s;
    }

    @Override
    public String toString() {
        return "function{" +
                "type=" + type +
                ", size=" + size +
                ", reg=" + reg +
                '}';
    }

    /**
     * Saves the finished list, removal map and destination as a new entry and starts empty ones,
     * so later addReg calls build a separate list.
     */
    public void newList() {

        Allreg.add(reg);
        reg = new ArrayList<>();
        Allrem.add(removeID);
        removeID = new HashMap<>();
        desty.add(dest);
        //count() adds up: the next file's clauses are counted anew
        numberofHardClauses = 0;
        numberofSoftClauses = 0;
    }
}
