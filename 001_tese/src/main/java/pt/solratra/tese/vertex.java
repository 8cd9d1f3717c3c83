/*
 * Holds a node's name, variable code and optional sign. A known sign becomes one hard unit clause,
 * with code negated for 0 and positive otherwise, which count tallies; printDecode gives the
 * colon-separated decoding record.
 */
package pt.solratra.tese;

public class vertex {

    private String name;
    private int code;
    //1 = ativador
    //0 = repressor
    //-1 = nao anotado
    private int sign = -1;
    final static public int Hard = 42000000;


    public int numberofHardClauses = 0;
    public int numberofSoftClauses = 0;

    public void updateCount(int hard, int soft) {
        numberofHardClauses += hard;
        numberofSoftClauses += soft;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public vertex(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Counts one hard clause exactly when toString writes one.
     */
    public void count() {
        if (getSign() != -1)
            updateCount(1, 0);
    }

    @Override
    public String toString() {
        // An unannotated vertex (-1) produces no clause.
        if (getSign() != -1) {
            if (getSign() == 0)
                return Hard + " -" + code + " 0\n";
            else return Hard + " " + code + " 0\n";
        } else return "";
    }

    String printDecode() {
        return ("originalvertexname:" + name + ":code:" + code + ":sign:" + (getSign() != -1 ? sign : "Notgiven"));
    }
}
