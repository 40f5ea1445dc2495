/*
 * Contract shared by leaf conditions and AND/OR nodes for testing one raw record.
 */
package com.welbenex.pgm.sort.conditions;

import java.nio.charset.Charset;

interface ExpressionComponent {
    boolean evaluate(byte[] record, Charset charset);
}
