/*
 * Groups the courses and the choosing students of one subject-and-type pair, keyed "fach;art". The
 * optimal-size methods split students evenly: with 23 students and 3 courses each course gets 23/3
 * = 7. The first 23 % 3 = 2 courses in listK get one more, so 8.
 */
package galsanix;

import java.util.LinkedList;

public class D_FachArt {

    final String fach;
    final String art;
    final String fachart;

    
    final LinkedList<D_Kurs> listK = new LinkedList<>();
    final LinkedList<D_Schueler> listS = new LinkedList<>();
    public D_FachArt(String fach, String art) {
        this.fach = fach;
        this.art = art;
        this.fachart = fach + ";" + art;
    }

    @Override
    public String toString() {
        return fachart;
    }
    
    public boolean isLK() {
        return art.equals("LK");
    }
    
    int getOptMinSuS() {
        return listS.size() / listK.size();
    }
    
    int getOptMaxSuS(D_Kurs dk) {
        int rest = listS.size() % listK.size();
         for (int i=0;i< listK.size();++i) {
            if (listK.get(i)==dk) {
                int delta = i<rest ? 1 : 0;
                return listS.size() / listK.size() + delta;
            }
        }
        // should not be reachable: error
        System.out.println("WARNING getOptMaxSuS : SHOULD NOT BE REACHABLE");
        return getOptMinSuS()+1;
    }
    
    

}
