package com.pelrivan.sys.util;

/**
 * Integer for the unscaled value of sys.util.BigDecimal. It holds a java.math.BigInteger and
 * offers only the constants DecimalValue uses.
 */
public class BigInteger {
    public static final BigInteger ZERO = new BigInteger(java.math.BigInteger.ZERO);
    public static final BigInteger ONE  = new BigInteger(java.math.BigInteger.ONE);

    final java.math.BigInteger m_value;

    BigInteger(java.math.BigInteger value) {
        m_value = value;
    }
}
