// Stand-in for am.util.printer's PrintDataMaker: makes the bytes of one print job.
package am.util.printer;

import java.util.List;

public interface PrintDataMaker {
    List<byte[]> getPrintData(int type);
}
