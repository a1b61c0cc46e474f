// Stand-in of the platform (kd.bos): a plain replacement of the host, only what the report plug-ins call.
package kd.bos.algo;

import java.util.ArrayList;

public class Algo {
    public static Algo create(String algoKey) {
        return new Algo();
    }

    public DataSet createDataSet(Input input) {
        return new DataSet(input.getRowMeta(), new ArrayList<>(input.getRows()));
    }
}
