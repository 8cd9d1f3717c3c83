/*
 * Holds one edge between two vertex codes and produces its weighted clauses, whose shape depends
 * on Main.repair and on notSign. Main fills tempVar and fnotid from its counter, calls count once
 * to add the clause totals, then writes getPrint and printDecode. -4200 marks a variable not yet
 * assigned.
 */
package pt.solratra.tese;

public class edge {
    int originI;
    int destInt;
    public int fnotid;
    /**
     * True when an obs_elabel value other than 1 was read.
     */
    boolean notSign;
    public int tempVar;
    int numberofSoftClauses = 0;
    int numberofHardClauses = 0;
    public static final int HARD = 42000000;

    public void updateCount(int hard, int soft)
    {
        numberofHardClauses += hard;
        numberofSoftClauses += soft;
    }

    String printDecode()
    {
        return "originvertex:"+originI+":functionid:"+((fnotid==-4200)?"Notassign":fnotid)+":andisactive:"+notSign+":temporaryvariableused:"+((tempVar==-4200)?"Notassign":tempVar)+":destinevertex:"+destInt;
    }

    public edge(int originI, int destInt) {
        this.originI = originI;
        this.destInt=destInt;
        this.fnotid =-4200;
        this.notSign = false;
        this.tempVar = -4200;
    }

    /**
     * The literal Main feeds into the target's function: tempVar in i modes or when negated, else
     * the origin code.
     */
    public int getOriginI()
    {
        if(Main.isRepairI()){return tempVar;}
        if(notSign){return tempVar;}
        return originI;
    }

    /**
     * Must match getPrint: a negated edge in g mode gives 4 hard and 1 soft, an unnegated edge in
     * i mode the same, other negated edges 3 hard, and the rest none.
     */
    public void count()
    {
        if((Main.isRepairG())&&(notSign)){updateCount(4,0);}
        else if((Main.isRepairI())&&(!notSign)){updateCount(4,0);}
        else if((notSign)){updateCount(2,0);}

        if((Main.isRepairG())&&(notSign)){updateCount(0,1);}
        else if((Main.isRepairI())&&(!notSign)){updateCount(0,1);}
        else if((notSign)){updateCount(1,0);}
    }



    /**
     * The four clauses make fnotid true exactly when originI and tempVar differ; the two-clause
     * form only forces them to differ when fnotid is true.
     */
    @Override
    public String toString() {
        if((Main.isRepairG())&&(notSign)) {
            return Main.HARD+" -"+fnotid+" -"+originI+" -"+tempVar+" 0\n"+
                    Main.HARD+" -"+fnotid+" "+originI+" "+tempVar+" 0\n"+
                    Main.HARD+" "+fnotid+" -"+originI+" "+tempVar+" 0\n"+
                    Main.HARD+" "+fnotid+" "+originI+" -"+tempVar+" 0\n";
        }
        else if((Main.isRepairI())&&(!notSign)) {
            return Main.HARD+" -"+fnotid+" -"+originI+" -"+tempVar+" 0\n"+
                    Main.HARD+" -"+fnotid+" "+originI+" "+tempVar+" 0\n"+
                    Main.HARD+" "+fnotid+" -"+originI+" "+tempVar+" 0\n"+
                    Main.HARD+" "+fnotid+" "+originI+" -"+tempVar+" 0\n";
        }
        else if((notSign)) {
            return Main.HARD + " -" + fnotid + " -" + originI + " -" + tempVar + " 0\n" +
                    Main.HARD + " -" + fnotid + " " + originI + " " + tempVar + " 0\n";
        }
        else{return "";}
    }

    /**
     * A hard unit fnotid forces tempVar to the negated origin; in g mode that is only preferred at
     * cost 1, and unnegated edges in i mode prefer fnotid false, so tempVar equals the origin.
     */
    public String getPrint() {

        if(!notSign) {
            if(Main.isRepairI()){
                return "1 -"+fnotid+" 0\n"+toString();
            }
            return "";
        }
        else{
            if(Main.isRepairG()) {
                return "1 " + fnotid + " 0\n" + toString();
            }
            else {
                return Main.HARD + " " + fnotid + " 0\n" + toString();
            }
        }
    }

    public int getDes() {
        return destInt;
    }

}
