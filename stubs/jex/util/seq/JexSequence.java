// Stand-in for the JEX framework's sequence.
package jex.util.seq;

public interface JexSequence {

    /** 다음 번호, 최대값 자릿수만큼 0으로 채움 */
    String getSeqFormat();
}
