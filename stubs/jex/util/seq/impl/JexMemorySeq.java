// Stand-in for the JEX framework's in-memory sequence: wraps to 1 after max.
package jex.util.seq.impl;

import jex.util.seq.JexSequence;

public class JexMemorySeq implements JexSequence {

    private final long _max;
    private long _seq = 0;

    public JexMemorySeq(String name, long max) {
        _max = max;
    }

    public synchronized String getSeqFormat() {
        _seq = _seq >= _max ? 1 : _seq + 1;
        return String.format("%0" + String.valueOf(_max).length() + "d", _seq);
    }
}
